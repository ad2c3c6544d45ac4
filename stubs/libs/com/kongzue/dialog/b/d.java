// Stand-in for the Kongzue dialog library (not served): MessageDialog; a support AlertDialog with an ok and a cancel button.
package com.kongzue.dialog.b;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.kongzue.dialog.a.c;
import com.kongzue.dialog.util.a_2;

public class d extends a_2 {

    private c okListener;
    private c cancelListener;

    /** Shows a message dialog at once and returns it, so its listeners can be set. */
    public static d a(AppCompatActivity activity, String title, String message, String okText, String cancelText) {
        final d messageDialog = new d();
        messageDialog.dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .create();
        messageDialog.dialog.show();
        messageDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.click(messageDialog.okListener, v);
            }
        });
        messageDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.click(messageDialog.cancelListener, v);
            }
        });
        return messageDialog;
    }

    private void click(c listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            c();
        }
    }

    /** Button style; the plain dialog keeps its own. */
    public d b(int style) {
        return this;
    }

    /** Ok button listener. */
    public d a(c listener) {
        this.okListener = listener;
        return this;
    }

    /** Cancel button listener. */
    public d b(c listener) {
        this.cancelListener = listener;
        return this;
    }
}
