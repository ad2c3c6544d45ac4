/*
 * A TextInputLayout subclass that adds no behaviour of its own; each of its three constructors
 * hands its arguments straight to the matching superclass constructor.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * The labelled input fields of the traveller forms.
 */
public class InputLayout extends TextInputLayout {

    public InputLayout(Context context) {
        super(context);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
