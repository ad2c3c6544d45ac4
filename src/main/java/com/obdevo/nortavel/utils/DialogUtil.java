/*
 * Builds and shows a titled alert with a positive button and an optional negative one, and returns
 * the dialog already on screen so the caller can dismiss it later.
 */
package com.obdevo.nortavel.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obdevo.nortavel.R;

/**
 * A tip dialog that the user leaves only through its buttons.
 */
public class DialogUtil {

    public static AlertDialog showTip(Context context, String message, String positiveText,
                                      DialogInterface.OnClickListener positiveListener,
                                      boolean showNegative, String negativeText,
                                      DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_tip_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener);
        // When showNegative is false, negativeText and negativeListener are ignored and the dialog
        // has the positive button alone.
        if (showNegative) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.show();
    }
}
