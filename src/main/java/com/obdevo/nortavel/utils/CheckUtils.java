package com.obdevo.nortavel.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks for account names, passwords and pins.
 */
public class CheckUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 8-20 characters of letters and digits, with at least one of each. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}$");
    /** The 6-digit SMS verification code. */
    private static final Pattern PIN = Pattern.compile("^\\d{6}$");

    public static boolean isEmail(String s) {
        return !TextUtils.isEmpty(s) && EMAIL.matcher(s).matches();
    }

    public static boolean isPhone(String s) {
        return !TextUtils.isEmpty(s) && PHONE.matcher(s).matches();
    }

    public static boolean checkPassword(String s) {
        return !TextUtils.isEmpty(s) && PASSWORD.matcher(s).matches();
    }

    public static boolean checkPin(String s) {
        return !TextUtils.isEmpty(s) && PIN.matcher(s).matches();
    }
}
