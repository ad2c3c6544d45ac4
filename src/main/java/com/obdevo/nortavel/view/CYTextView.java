/*
 * Adds no behaviour of its own: each of the three constructors passes straight to the matching
 * AppCompatTextView constructor, so it renders exactly as that class does.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The hotel name text of the hotel list rows.
 */
public class CYTextView extends AppCompatTextView {

    public CYTextView(Context context) {
        super(context);
    }

    public CYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
