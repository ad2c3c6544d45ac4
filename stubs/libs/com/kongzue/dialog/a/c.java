// Stand-in for the Kongzue dialog library (not served): OnDialogButtonClickListener.
package com.kongzue.dialog.a;

import android.view.View;

import com.kongzue.dialog.util.a_2;

public interface c {
    /** Returns true to keep the dialog open. */
    boolean onClick(a_2 baseDialog, View v);
}
