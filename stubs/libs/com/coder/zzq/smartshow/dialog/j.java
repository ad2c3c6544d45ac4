// Stand-in for the SmartShow library (not served): SmartDialog, the base of its dialogs; wraps a support AlertDialog.
package com.coder.zzq.smartshow.dialog;

import android.support.v7.app.AlertDialog;

public class j {

    protected AlertDialog dialog;

    /** Dismisses the dialog when it shows. */
    public void i() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
