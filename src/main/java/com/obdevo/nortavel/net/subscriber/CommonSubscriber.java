/*
 * Base RxJava subscriber for JsonObject results that always sends REQUEST_START in onStart and
 * REQUEST_END in onCompleted or onError. Each item received while subscribed is forwarded to
 * onSuccess. On error the default_response string is passed to c.a only when enable is set, and
 * onNetworkError, empty unless overridden, is called in both cases.
 */
package com.obdevo.nortavel.net.subscriber;

import android.content.Context;
import android.os.Handler;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.Constant;

import rx.Subscriber;

public abstract class CommonSubscriber extends Subscriber<JsonObject> {

    private static final String TAG = "CommonSubscriber";
    protected Context context;
    protected Handler handler;
    /**
     * Controls only the c.a call in onError; the Handler messages and onNetworkError do not depend
     * on it.
     */
    protected boolean enable;

    public CommonSubscriber(Context context, Handler handler) {
        // enable defaults to true here.
        this(context, handler, true);
    }

    public CommonSubscriber(Context context, Handler handler, boolean enable) {
        this.context = context;
        this.handler = handler;
        this.enable = enable;
    }

    @Override
    public void onCompleted() {
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
    }

    @Override
    public void onError(Throwable e) {
        if (enable) {
            c.a(context.getString(R.string.default_response));
        }
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        onNetworkError(e);
    }

    /**
     * 发生网络错误的回调（如果要处理，请子类实现）
     */
    protected void onNetworkError(Throwable e) {
    }

    @Override
    public void onNext(JsonObject resultModel) {
        if (!isUnsubscribed()) {
            onSuccess(resultModel);
        }
    }

    protected abstract void onSuccess(JsonObject jsonObject);

    @Override
    public void onStart() {
        super.onStart();
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_START);
    }
}
