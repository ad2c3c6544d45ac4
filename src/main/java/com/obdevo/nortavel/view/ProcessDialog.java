package com.obdevo.nortavel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.obdevo.nortavel.utils.Constant;

/**
 * The request progress dialog of BaseActivity and BaseFragment. Cancelling it sends message 1001
 * (end of request) to the owner's handler.
 */
public class ProcessDialog extends ProgressDialog {

    private final Handler handler;

    public ProcessDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (handler != null) {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
    }
}
