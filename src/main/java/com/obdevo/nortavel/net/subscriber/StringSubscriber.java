/*
 * A base RxJava subscriber for string responses that reports each request's lifecycle to a Handler
 * and sorts failures into user-facing outcomes. onStart posts REQUEST_START, and onCompleted or
 * the error hooks post REQUEST_END. onError reads the HTTP status and the JSON error body ("rc",
 * "msg", "data") and calls onLogicError, onFatalError, onSessionExpired or onNetworkError.
 * onSessionExpired clears stored preferences and then opens LoginActivity as a fresh task.
 * Subclasses supply onSuccess and may override getRequestString and the error hooks.
 */
package com.obdevo.nortavel.net.subscriber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;

import okhttp3.Headers;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class StringSubscriber extends Subscriber<String> {

    private Context context;
    private Handler handler;
    /**
     * When false, onLogicError and onNetworkError skip their c.a calls, but handler messages are
     * still sent.
     */
    private boolean enableOutput;
    /**
     * When false, onCompleted posts no REQUEST_END, so the request stays open until another path
     * ends it.
     */
    private boolean autoFinish;

    /**
     * Chained constructors default both enableOutput and autoFinish to true.
     */
    public StringSubscriber(Handler handler, Context context) {
        this(handler, context, true);
    }

    public StringSubscriber(Handler handler, Context context, boolean enableOutput) {
        this(handler, context, enableOutput, true);
    }

    public StringSubscriber(Handler handler, Context context, boolean enableOutput, boolean autoFinish) {
        this.handler = handler;
        this.context = context;
        this.enableOutput = enableOutput;
        this.autoFinish = autoFinish;
    }

    /**
     * Maps a server rc to a string resource. Any unlisted code goes to default_response, for
     * example the -1 that onNetworkError passes.
     */
    private String getResponse(int result) {

        switch (result) {
            case 1000:
                return this.context.getString(R.string.rc_1000);
            case 1001:
                return this.context.getString(R.string.rc_1001);
            case 2000:
                return this.context.getString(R.string.rc_2000);
            case 2001:
                return this.context.getString(R.string.rc_2001);
            case 2002:
                return this.context.getString(R.string.rc_2002);
            case 2003:
                return this.context.getString(R.string.rc_2003);
            case 2004:
                return this.context.getString(R.string.rc_2004);
            case 2005:
                return this.context.getString(R.string.rc_2005);
            case 2006:
                return this.context.getString(R.string.rc_2006);
            case 2007:
                return this.context.getString(R.string.rc_2007);
            case 2008:
                return this.context.getString(R.string.rc_2008);
            case 2009:
                return this.context.getString(R.string.rc_2009);
            case 2010:
                return this.context.getString(R.string.rc_2010);
            case 2011:
                return this.context.getString(R.string.rc_2011);
            case 2012:
                return this.context.getString(R.string.rc_2012);
            case 2013:
                return this.context.getString(R.string.rc_2013);
            case 2014:
                return this.context.getString(R.string.rc_2014);
            case 2015:
                return this.context.getString(R.string.rc_2015);
            case 3000:
                return this.context.getString(R.string.rc_3000);
            case 4000:
                return this.context.getString(R.string.rc_4000);
            case 4001:
                return this.context.getString(R.string.rc_4001);
            case 4002:
                return this.context.getString(R.string.rc_4002);
            case 4003:
                return this.context.getString(R.string.rc_4003);
            case 4004:
                return this.context.getString(R.string.rc_4004);
            case 4005:
                return this.context.getString(R.string.rc_4005);
            case 4006:
                return this.context.getString(R.string.rc_4006);
            case 4007:
                return this.context.getString(R.string.rc_4007);
            case 4008:
                return this.context.getString(R.string.rc_4008);
            case 4009:
                return this.context.getString(R.string.rc_4009);
            case 4010:
                return this.context.getString(R.string.rc_4010);
            case 5000:
                return this.context.getString(R.string.rc_5000);
            case 5001:
                return this.context.getString(R.string.rc_5001);
            case 6000:
                return this.context.getString(R.string.rc_6000);
            case 6001:
                return this.context.getString(R.string.rc_6001);
            case 7000:
                return this.context.getString(R.string.rc_7000);
            default:
                return this.context.getString(R.string.default_response);
        }
    }

    /**
     * REQUEST_END is posted before the stored preferences are wiped, so the handler closes the
     * request even though the session is being dropped.
     */
    protected void clear() {
        this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        PreferenceUtils.getInstance(this.context).clear();
        PreferenceUtils.getInstance(this.context).clear();
    }

    /**
     * Returns null by default, so the REQUEST_START message carries a null obj unless a subclass
     * overrides this.
     */
    protected String getRequestString() {
        return null;
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes the existing back stack, so LoginActivity becomes
     * the task root. NEW_TASK also allows starting it from a Context that is not an Activity.
     */
    protected void next() {
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    @Override
    public void onCompleted() {
        if (autoFinish) {
            this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
    }

    @Override
    public void onError(Throwable e) {
        // set to false once the error has been handled and no network error should be reported
        boolean flag = true;
        // Errors that are not an HttpException skip the switch, keep flag true, and end in
        // onNetworkError.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            switch (code) {
                // Every 401 outcome sets flag false. Only rc 2000 goes to onLogicError, which
                // itself ends in onSessionExpired. Any other rc, a missing rc, an empty body or a
                // parse failure calls onSessionExpired directly.
                case 401:
                    try {
                        String errorBody = ((HttpException) e).response().errorBody().string();
                        if (!TextUtils.isEmpty(errorBody)) {
                            Gson gson = new Gson();
                            JsonObject jsonObject = gson.fromJson(errorBody, JsonObject.class);
                            if (jsonObject.has("rc")) {
                                int rc = jsonObject.get("rc").getAsInt();
                                if (rc == 2000) {
                                    onLogicError(rc, jsonObject.get("msg").getAsString(), null);
                                } else {
                                    onSessionExpired();
                                }
                            } else {
                                onSessionExpired();
                            }
                        } else {
                            onSessionExpired();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        onSessionExpired();
                    }
                    flag = false;
                    break;
                // A body mentioning the missing userId cookie counts as an expired session. A JSON
                // body with "rc" goes to onLogicError, and one with only "error" goes to
                // onSessionExpired. An empty body, JSON with neither key, or an exception leaves
                // flag true, so onNetworkError runs after the switch.
                case 400:
                    try {
                        String errorBody = ((HttpException) e).response().errorBody().string();
                        if (!TextUtils.isEmpty(errorBody)) {
                            if (errorBody.contains("Missing cookie 'userId'")) {
                                onSessionExpired();
                                flag = false;
                            } else {
                                Gson gson = new Gson();
                                JsonObject jsonObject = gson.fromJson(errorBody, JsonObject.class);
                                if (jsonObject.has("rc")) {
                                    int rc = jsonObject.get("rc").getAsInt();
                                    if (jsonObject.has("data")) {
                                        onLogicError(rc, jsonObject.get("msg").getAsString(), jsonObject.get("data"));
                                    } else {
                                        onLogicError(rc, jsonObject.get("msg").getAsString(), null);
                                    }
                                    flag = false;
                                } else if (jsonObject.has("error")) {
                                    onSessionExpired();
                                    flag = false;
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // rc 1000 or anything from 3000 to 3999 is fatal. For example, rc 3005 goes to
                // onFatalError and rc 4002 goes to onLogicError. An empty body goes straight to
                // onNetworkError. A body without "rc" throws here, leaves flag true, and also ends
                // in onNetworkError.
                default:
                    try {
                        Response<?> response = ((HttpException) e).response();
                        String errorBody = response.errorBody().string();
                        // id stays "" only when there are no headers. With headers but no
                        // RequestId entry, okhttp's Headers.get returns null.
                        String id = "";
                        Headers headers = response.headers();
                        if (headers != null) {
                            id = headers.get("RequestId");
                        }
                        if (!TextUtils.isEmpty(errorBody)) {
                            Gson gson = new Gson();
                            JsonObject jsonObject = gson.fromJson(errorBody, JsonObject.class);
                            int rc = jsonObject.get("rc").getAsInt();
                            if (rc == 1000 || (rc >= 3000 && rc < 4000)) {
                                onFatalError(rc, jsonObject.get("msg").getAsString(), jsonObject.get("data"), id);
                                flag = false;
                            } else if (jsonObject.has("data")) {
                                onLogicError(rc, jsonObject.get("msg").getAsString(), jsonObject.get("data"));
                                flag = false;
                            } else {
                                onLogicError(rc, jsonObject.get("msg").getAsString(), null);
                                flag = false;
                            }
                        } else {
                            onNetworkError(e);
                            flag = false;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
            }
        } else {
            e.printStackTrace();
        }
        if (flag) {
            onNetworkError(e);
        }
    }

    /**
     * The handler receives rc in arg1, the request id under "simple_data" and the message under
     * "not_simple_data". The data argument is not placed in the message.
     */
    protected void onFatalError(int rc, String message, JsonElement data, String id) {
        Message msg = handler.obtainMessage(Constant.MessageCode.RESULT_FATAL_ERROR);
        msg.arg1 = rc;
        Bundle bundle = new Bundle();
        bundle.putString("simple_data", id);
        bundle.putString("not_simple_data", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * rc 2007 posts RESULT_NO_MORE instead of REQUEST_END and still outputs the message. rc 2000
     * posts REQUEST_END, outputs a fixed text, and returns after onSessionExpired.
     * onSessionExpired posts REQUEST_END once more through clear, and the server message is never
     * output.
     */
    protected void onLogicError(int rc, String message, JsonElement data) {
        if (rc == 2007) {
            this.handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
        } else if (rc == 2000) {
            this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
            if (enableOutput) {
                c.a("登录已经过期，请重新登录");
            }
            onSessionExpired();
            return;
        } else {
            this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
        if (enableOutput) {
            c.a(message);
        }
    }

    /**
     * HTTP failures show the status code, for example 503. Other throwables show getResponse(-1),
     * which falls to the default case and yields default_response.
     */
    protected void onNetworkError(Throwable e) {
        this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        if (enableOutput) {
            c.a(e instanceof HttpException ? "请求服务器失败！错误代码：" + ((HttpException) e).code() : getResponse(-1));
        }
        e.printStackTrace();
    }

    @Override
    public void onNext(String t) {
        // Responses arriving after unsubscription are dropped, so onSuccess never runs for a
        // detached caller.
        if (!isUnsubscribed()) {
            onSuccess(t);
        }
    }

    /**
     * clear runs before next, so preferences are already empty when LoginActivity starts.
     */
    protected void onSessionExpired() {
        clear();
        next();
    }

    @Override
    public void onStart() {
        // super.onStart runs first, then REQUEST_START is posted, before any onNext or onError for
        // this subscription.
        super.onStart();
        Message message = handler.obtainMessage(Constant.MessageCode.REQUEST_START);
        message.obj = getRequestString();
        handler.sendMessage(message);
    }

    protected abstract void onSuccess(String response);
}
