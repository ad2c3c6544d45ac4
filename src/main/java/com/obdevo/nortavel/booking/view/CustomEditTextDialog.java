/*
 * Builds a dialog that cannot be cancelled from the my_dialog layout, with a title, an edit field
 * and confirm and cancel buttons. The constructor inflates the views, so setTitleText and the
 * listener setters work straight after construction. Nothing here dismisses the dialog on a button
 * tap, so the listeners passed to setConfirmListener and setCancelListener must do it.
 */
package com.obdevo.nortavel.booking.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevo.nortavel.R;

public class CustomEditTextDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private EditText editText;
    private TextView cancelButton, confirmButton;

    public CustomEditTextDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initView();
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public CustomEditTextDialog setTitleText(String text ) {
        titleView.setText(text);
        return this;
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title);
        editText = (EditText) view.findViewById(R.id.edittext);
        confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_sure);
        cancelButton = (TextView) view.findViewById(R.id.dialog_confirm_cancle);

        // Blocks dismissal by the back key and by touches outside the dialog.
        setCancelable(false);
        super.setContentView(view);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Returned as a plain View; callers cast it to EditText to read the input.
     */
    public View getEditText() {
        return editText;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public View getTitleView() {
        return titleView;
    }
}
