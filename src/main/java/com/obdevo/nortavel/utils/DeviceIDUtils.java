package com.obdevo.nortavel.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id for partner pages: its Android id.
 */
public class DeviceIDUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
