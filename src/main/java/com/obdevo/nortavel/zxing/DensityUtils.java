/*
 * Converts between dp and pixels using the context's display density, rounding to the nearest
 * integer by adding 0.5 before truncating.
 */
package com.obdevo.nortavel.zxing;

import android.content.Context;

/**
 * dp/px conversions. The static screen fields are filled by ScreenMetricsUtils.updateScreenMetrics.
 */
public class DensityUtils {

    public static float density;
    public static int densityDpi;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenWidthDp;
    public static int screenHeightDp;

    /**
     * For example, 10 dp at density 3.0 gives 30.5, which truncates to 30, while 10.2 dp gives
     * 31.1, which becomes 31.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives the same result as dp2px.
     */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * For example, 31 px at density 3.0 gives 10.33 + 0.5, which becomes 10.
     */
    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
