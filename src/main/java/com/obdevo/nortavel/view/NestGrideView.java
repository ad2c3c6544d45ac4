/*
 * A GridView that measures itself tall enough for all of its rows, so a scrolling parent shows the
 * whole grid instead of one scrolling row.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView shown at its full height inside a scrolling list.
 */
public class NestGrideView extends GridView {

    public NestGrideView(Context context) {
        super(context);
    }

    public NestGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and a huge limit, the GridView measures every row. The shift by 2 keeps the
        // size inside the 30 bits a MeasureSpec keeps beside its mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
