/*
 * Shows the given advice text as a read-only message under a fixed title, with one confirm button
 * that closes it.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.obdevo.nortavel.R;

/**
 * 查看审批意见
 */
public class CheckAdviceDialog extends AlertDialog {

    public CheckAdviceDialog(@NonNull Context context, boolean cancelable, String advice) {
        super(context);
        // The flag only decides whether touching outside the dialog closes it.
        setCanceledOnTouchOutside(cancelable);
        setTitle(R.string.check_advice);
        setMessage(advice);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
