/*
 * Copies a context's display metrics into static fields of DensityUtils, both in pixels and,
 * through px2dp, in dp, so other code can read the screen size without a Context. A null context
 * leaves every field untouched.
 */
package com.obdevo.nortavel.zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obdevo.nortavel.zxing.DensityUtils;

public class ScreenMetricsUtils {

    public static void updateScreenMetrics(Context context) {
        if (context == null) {
            return;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 获取屏幕信息
        DensityUtils.density = dm.density;        // 屏幕密度（0.75 / 1.0 / 1.5）
        DensityUtils.densityDpi = dm.densityDpi;      // 屏幕密度DPI（120 / 160 / 240）
        DensityUtils.screenWidth = dm.widthPixels;   // 屏幕宽（像素，如：480px）
        DensityUtils.screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
        DensityUtils.screenWidthDp = DensityUtils.px2dp(context, dm.widthPixels);   // 屏幕宽（dp，如：320dp)
        DensityUtils.screenHeightDp = DensityUtils.px2dp(context, dm.heightPixels);   // 屏幕高（dp，如：533dp)
    }
}
