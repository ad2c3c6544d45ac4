/*
 * A pull-to-refresh layout that differs from SwipeRefreshLayout only in giving its spinner five
 * colours from resources, set in both constructors.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.obdevo.nortavel.R;

/**
 * 下拉刷新布局，仅仅是设置不同颜色的指示器
 */

public class ColoredSwipe extends SwipeRefreshLayout {

    private static final String TAG = "ColoredSwipe";

    public ColoredSwipe(Context context) {
        super(context);
        initSpinner(context);
    }

    public ColoredSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner(context);
    }

    private void initSpinner(Context context) {
        // The spinner steps through these colours in the order they are listed.
        setColorSchemeResources(R.color.account_color_allowance, R.color.account_color_plane,
                R.color.account_color_train, R.color.account_color_coach, R.color.account_color_food);
    }

}
