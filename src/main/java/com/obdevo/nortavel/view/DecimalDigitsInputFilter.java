/*
 * Rebuilds the text an edit would produce and vetoes the edit when too many places follow the dot.
 */
package com.obdevo.nortavel.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects input that would leave more than digits places after the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With digits 2, typing "45" after "12.3" gives "12.345", and 6-2-1=3 > 2, so "" drops the
        // edit. Returning null keeps the edit, and text without a dot always passes.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && result.length() - dot - 1 > digits) {
            return "";
        }
        return null;
    }
}
