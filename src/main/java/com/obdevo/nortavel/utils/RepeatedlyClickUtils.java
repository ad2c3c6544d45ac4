package com.obdevo.nortavel.utils;

import android.os.SystemClock;

/**
 * Drops clicks that come within MIN_CLICK_DELAY_TIME of the last accepted one.
 */
public class RepeatedlyClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 500L;

    private static long lastClickTime;

    public static boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
