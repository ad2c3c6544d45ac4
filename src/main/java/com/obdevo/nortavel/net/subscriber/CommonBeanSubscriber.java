/*
 * Base RxJava subscriber for CommonBean results that signals request start and end to a Handler
 * and passes outcomes to subclass hooks. REQUEST_START in onStart and REQUEST_END in onCompleted
 * or onError are sent only when useDefaultProgress is set. onNext forwards to onSuccess while
 * subscribed. With autoHandleExp the default_response string goes to c.a and onException is never
 * called; without it, onException gets the error.
 */
package com.obdevo.nortavel.net.subscriber;

import android.content.Context;
import android.os.Handler;

import com.coder.zzq.smartshow.a.c;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.utils.Constant;

import rx.Subscriber;

public abstract class CommonBeanSubscriber extends Subscriber<CommonBean> {

    protected Context context;
    protected Handler handler;
    protected boolean autoHandleExp;
    protected boolean useDefaultProgress;

    public CommonBeanSubscriber(Context context, Handler handler) {
        // The two-argument form turns on both autoHandleExp and useDefaultProgress.
        this(context, handler, true, true);
    }

    public CommonBeanSubscriber(Context context, Handler handler, boolean autoHandleExp, boolean useDefaultProgress) {
        this.context = context;
        this.handler = handler;
        this.autoHandleExp = autoHandleExp;
        this.useDefaultProgress = useDefaultProgress;
    }

    @Override
    public void onCompleted() {
        if (useDefaultProgress) {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (useDefaultProgress) {
            // REQUEST_END goes out before either error branch runs.
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
        if (autoHandleExp) {
            c.a(context.getString(R.string.default_response));
        } else {
            onException(e);
        }
    }

    public abstract void onException(Throwable e);


    @Override
    public void onNext(CommonBean commonBean) {
        if (!isUnsubscribed()) {
            onSuccess(commonBean);
        }
    }

    public abstract void onSuccess(CommonBean commonBean);

    @Override
    public void onStart() {
        super.onStart();
        if (useDefaultProgress) {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_START);
        }
    }
}
