/*
 * Inflates an edit field into an alert dialog whose title and hint depend on whether the advice
 * agrees or disagrees. The positive button sends that same agree flag, with the trimmed field
 * text, to the listener, which may be null. The negative button just closes the dialog.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obdevo.nortavel.R;

/**
 * 审批意见对话框：填写同意或拒绝的意见后回调
 */
public class CheckDialog extends AlertDialog {

    public CheckDialog(@NonNull Context context, final boolean agree, final OnAdviceListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_advice, null);
        // Kept final so the positive button handler can read the text when the button is tapped,
        // not when the dialog is built.
        final EditText adviceText = (EditText) view.findViewById(R.id.et_check_advice);
        adviceText.setHint(agree ? R.string.hint_check_agree : R.string.hint_check_disagree);
        setView(view);
        setTitle(agree ? R.string.check_agree : R.string.check_disagree);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The advice can be an empty string after trimming; nothing here rejects it.
                if (listener != null)
                    listener.onAdviceDecided(agree, adviceText.getText().toString().trim());
            }
        });
    }

    public interface OnAdviceListener {
        void onAdviceDecided(boolean agree, String advice);
    }
}
