/*
 * Turns the start, end and error callbacks of NetSubscriber into Handler messages and, when
 * enableOutput is set, strings passed to c.a. onStart sends REQUEST_START with getRequestString()
 * as obj, and onCompleted sends REQUEST_END when autoFinish is set. Fatal errors become a
 * RESULT_FATAL_ERROR message. Logic errors send RESULT_NO_MORE for rc 2007 or REQUEST_END
 * otherwise, and rc 2000 is treated as an expired session. onSessionExpired runs clear and then
 * next, which end the request, wipe stored preferences and start LoginActivity in a fresh task.
 */
package com.obdevo.nortavel.net.subscriber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;

import retrofit2.adapter.rxjava.HttpException;

public abstract class NetHandleSubscriber extends NetSubscriber {

    private static final String TAG = "NetHandleSubscriber";

    private Handler handler;
    private Context context;
    /**
     * enableOutput guards each c.a call in this class, while Handler messages are sent either way;
     * the shorter constructors set it and autoFinish to true.
     */
    private boolean enableOutput;
    /**
     * When false, onCompleted sends no REQUEST_END.
     */
    private boolean autoFinish;

    public NetHandleSubscriber(Handler handler, Context context) {
        this(handler, context, true);
    }

    public NetHandleSubscriber(Handler handler, Context context, boolean enableOutput) {
        this(handler, context, enableOutput, true);
    }

    public NetHandleSubscriber(Handler handler, Context context, boolean enableOutput, boolean autoFinish) {
        super(context);
        this.handler = handler;
        // The context is kept here as well because NetSubscriber's own copy is private; it is used
        // for strings, preferences and starting LoginActivity.
        this.context = context;
        this.enableOutput = enableOutput;
        this.autoFinish = autoFinish;
    }

    /**
     * Maps a server result code to a string resource. Unknown codes, including the -1 passed by
     * onNetworkError, fall back to default_response.
     */
    private String getResponse(int resultCode) {
        int msgId;
        // Codes match exactly, e.g. 2016 or 4011 have no case and fall to default_response.
        switch (resultCode) {
            case 1000:
                msgId = R.string.rc_1000;
                break;
            case 1001:
                msgId = R.string.rc_1001;
                break;
            case 2001:
                msgId = R.string.rc_2001;
                break;
            case 2002:
                msgId = R.string.rc_2002;
                break;
            case 2003:
                msgId = R.string.rc_2003;
                break;
            case 2004:
                msgId = R.string.rc_2004;
                break;
            case 2005:
                msgId = R.string.rc_2005;
                break;
            case 2006:
                msgId = R.string.rc_2006;
                break;
            case 2007:
                msgId = R.string.rc_2007;
                break;
            case 2008:
                msgId = R.string.rc_2008;
                break;
            case 2009:
                msgId = R.string.rc_2009;
                break;
            case 2010:
                msgId = R.string.rc_2010;
                break;
            case 2011:
                msgId = R.string.rc_2011;
                break;
            case 2012:
                msgId = R.string.rc_2012;
                break;
            case 2013:
                msgId = R.string.rc_2013;
                break;
            case 2014:
                msgId = R.string.rc_2014;
                break;
            case 2015:
                msgId = R.string.rc_2015;
                break;
            case 2000:
                msgId = R.string.rc_2000;
                break;
            case 3000:
                msgId = R.string.rc_3000;
                break;
            case 4000:
                msgId = R.string.rc_4000;
                break;
            case 4001:
                msgId = R.string.rc_4001;
                break;
            case 4002:
                msgId = R.string.rc_4002;
                break;
            case 4003:
                msgId = R.string.rc_4003;
                break;
            case 4004:
                msgId = R.string.rc_4004;
                break;
            case 4005:
                msgId = R.string.rc_4005;
                break;
            case 4006:
                msgId = R.string.rc_4006;
                break;
            case 4007:
                msgId = R.string.rc_4007;
                break;
            case 4008:
                msgId = R.string.rc_4008;
                break;
            case 4009:
                msgId = R.string.rc_4009;
                break;
            case 4010:
                msgId = R.string.rc_4010;
                break;
            case 5000:
                msgId = R.string.rc_5000;
                break;
            case 5001:
                msgId = R.string.rc_5001;
                break;
            case 6000:
                msgId = R.string.rc_6000;
                break;
            case 6001:
                msgId = R.string.rc_6001;
                break;
            case 7000:
                msgId = R.string.rc_7000;
                break;
            default:
                msgId = R.string.default_response;
                break;
        }
        return this.context.getString(msgId);
    }


    /**
     * 属于：客户端跳转，清除本地数据（可能不需要清除，依业务而定）
     */
    protected void clear() {
        // REQUEST_END is sent before the stored preferences are cleared, so the session-expired
        // path also ends the request for the handler.
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        PreferenceUtils.getInstance(context).clear();
        PreferenceUtils.getInstance(context).clear();
    }

    /**
     * 子类选择哪个加载文字的标识
     */
    protected String getRequestString() {
        // Null by default, so REQUEST_START carries a null obj unless a subclass overrides this.
        return null;
    }

    /**
     * 属于：客户端跳转
     */
    protected void next() {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-Activity context, and together with CLEAR_TASK it
        // removes the task's existing activities, leaving LoginActivity as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCompleted() {
        // NetSubscriber's onCompleted is empty, so the optional REQUEST_END is the only effect.
        super.onCompleted();
        if (autoFinish) {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
    }

    @Override
    protected void onFatalError(int rc, String msg, JsonElement data, String requestId) {
        // The Bundle carries the request id under simple_data and the message under
        // not_simple_data, with the code in arg1, and data is dropped; e.g. a 500 response with
        // body {"rc":3001,"msg":"x"} arrives with arg1 3001 and message x.
        Message message = handler.obtainMessage(Constant.MessageCode.RESULT_FATAL_ERROR);
        message.arg1 = rc;
        Bundle bundle = new Bundle();
        bundle.putString("simple_data", requestId);
        bundle.putString("not_simple_data", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    protected void onLogicError(int rc, String msg, JsonElement data) {
        // rc 2007 sends RESULT_NO_MORE instead of REQUEST_END and still passes msg to c.a when
        // enableOutput is set.
        if (rc == 2007) {
            handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
        } else if (rc == 2000) {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
            if (enableOutput) {
                c.a("登录已经过期，请重新登录");
            }
            onSessionExpired();
            return;
        } else {
            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        }
        if (enableOutput) {
            c.a(msg);
        }
    }

    @Override
    protected void onNetworkError(Throwable e) {
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        if (enableOutput) {
            String response;
            // An HttpException reaching here can only be a 400 whose body was empty, unparsable or
            // matched no case in NetSubscriber, so the text carries that status, 400; other
            // throwables get getResponse(-1), which is default_response.
            if (e instanceof HttpException) {
                response = "请求服务器失败！错误代码：" + Integer.valueOf(((HttpException) e).code());
            } else {
                response = getResponse(-1);
            }
            c.a(response);
        }
        e.printStackTrace();
    }

    @Override
    protected void onSessionExpired() {
        // clear runs first and sends REQUEST_END, so the handler gets the end message before
        // startActivity is called.
        clear();
        next();
    }

    /**
     * Left empty, so the error text NetSubscriber passes from a 400 body with an error field is
     * discarded here.
     */
    @Override
    protected void onToastExpired(String msg) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Message message = handler.obtainMessage(Constant.MessageCode.REQUEST_START);
        message.obj = getRequestString();
        handler.sendMessage(message);
    }
}
