// Stand-in for Android-PickerView (not served): the picker base; a support AlertDialog with a confirm button.
package com.bigkoo.pickerview.f;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public abstract class BasePickerView {

    protected final Context context;
    protected AlertDialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    protected abstract AlertDialog createDialog();

    /** Shows the picker. */
    public void d() {
        dialog = createDialog();
        dialog.show();
    }

    /** Whether the picker shows. */
    public boolean e() {
        return dialog != null && dialog.isShowing();
    }

    /** Dismisses the picker. */
    public void f() {
        if (e()) {
            dialog.dismiss();
        }
    }
}
