// Stand-in for the Kongzue dialog library (not served): BaseDialog; wraps a support AlertDialog.
package com.kongzue.dialog.util;

import android.support.v7.app.AlertDialog;

public class a_2 {

    protected AlertDialog dialog;

    /** Dismisses the dialog. */
    public void c() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
