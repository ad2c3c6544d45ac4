/*
 * Maps the results of a CommonBean request onto abstract callbacks: onNext passes the bean's data,
 * or null, to onSuccess, and onError classifies failures. A Retrofit HttpException is sorted by
 * status code and by its JSON error body. For 400 it looks for a missing userId cookie, an rc code
 * or an error field. For 401, rc 2000 goes to onLogicError and everything else to
 * onSessionExpired. Other statuses end in onFatalError or onLogicError depending on rc. Throwables
 * that are not HttpException, and 400 responses that fall through every case, reach
 * onNetworkError.
 */
package com.obdevo.nortavel.net.subscriber;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class NetSubscriber extends Subscriber<CommonBean> {

    private Context context;

    public NetSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Only HttpException carries a status and error body; anything else skips to
        // onNetworkError after its stack trace is printed.
        if (e instanceof HttpException) {

            int code = ((HttpException) e).code();

            switch (code) {

                case 400:
                    try {
                        // string() reads the whole error body and closes it, so it can be read
                        // once; a null error body throws here and, like any parse failure below,
                        // is caught and falls through to onNetworkError.
                        String responseString = ((HttpException) e).response().errorBody().string();
                        if (!TextUtils.isEmpty(responseString)) {
                            Gson gson = new Gson();

                            // Checked on the raw text before parsing, so this case works even when
                            // the body is not JSON.
                            if (responseString.contains("Missing cookie 'userId'")) {
                                onSessionExpired();
                                return;
                            } else {

                                // 先将错误信息解析出来
                                JsonObject jsonObject = gson.fromJson(responseString, JsonObject.class);

                                // 如果当前的JsonObject包含有返回码
                                if (jsonObject.has("rc")) {
                                    // A non-numeric rc or a missing msg throws here, which the
                                    // catch turns into onNetworkError; e.g. {"rc":2001,"msg":"m"}
                                    // calls onLogicError(2001, "m", null).
                                    int rc = jsonObject.get("rc").getAsInt();
                                    // 如果有错误信息
                                    if (jsonObject.has("data")) {
                                        onLogicError(rc, jsonObject.get("msg").getAsString(), jsonObject.get("data"));
                                    } else {
                                        onLogicError(rc, jsonObject.get("msg").getAsString(), null);
                                    }
                                    return;

                                } else {
                                    // 没有包含返回码
                                    if (jsonObject.has("error")) {
                                        // onSessionExpired runs before onToastExpired receives the
                                        // error text.
                                        onSessionExpired();
                                        onToastExpired(jsonObject.get("error").getAsString());
                                        return;
                                    }
                                }

                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Reached when the body is empty, is not a JSON object, lacks both rc and
                    // error, or failed to read.
                    break;

                case 401:
                    try {
                        String responseStr = ((HttpException) e).response().errorBody().string();
                        if (!TextUtils.isEmpty(responseStr)) {
                            Gson gson = new Gson();
                            JsonObject jsonObject = gson.fromJson(responseStr, JsonObject.class);
                            // Only rc 2000 goes to onLogicError; any other 401 body, an empty one,
                            // or a read or parse failure ends in onSessionExpired.
                            if (jsonObject.has("rc")) {
                                int rc = jsonObject.get("rc").getAsInt();
                                if (rc == 2000) {
                                    onLogicError(rc, jsonObject.get("msg").getAsString(), null);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    onSessionExpired();
                    return;

                default:
                    // Every status other than 400 and 401 returns from this branch without calling
                    // onNetworkError.
                    Response<?> response = ((HttpException) e).response();
                    String responseString = null;
                    try {
                        ResponseBody responseBody = response.errorBody();
                        if (responseBody != null) {
                            responseString = responseBody.string();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    // id stays empty when headers is null, and Headers.get gives null when
                    // RequestId is absent.
                    String id = "";
                    Headers headers = response.headers();
                    if (headers != null) {
                        id = headers.get("RequestId");
                    }
                    // An empty body, including one left null by an IOException or a missing error
                    // body, is reported as fatal code 3000.
                    if (TextUtils.isEmpty(responseString)) {
                        onFatalError(3000, null, null, id);
                    } else {
                        // 先同意将错误信息解析出来
                        JsonObject jsonObject;
                        try {
                            // A parse failure is also reported as fatal code 3000.
                            jsonObject = new Gson().fromJson(responseString, JsonObject.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onFatalError(3000, null, null, id);
                            return;
                        }

                        // 如果当前的JsonObject包含有返回码
                        if (jsonObject.has("rc")) {
                            int rc;
                            String msg;
                            try {
                                rc = jsonObject.get("rc").getAsInt();
                                // Unlike the 400 branch, msg is optional here and becomes null
                                // when absent.
                                msg = jsonObject.has("msg") ? jsonObject.get("msg").getAsString() : null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                onFatalError(3000, null, null, id);
                                return;
                            }
                            // rc 1000 and 3000 to 3999 are fatal, e.g. rc 3500 goes to
                            // onFatalError with its data, while rc 2007 or 4001 go to
                            // onLogicError; data is null when absent.
                            if (rc == 1000 || (rc >= 3000 && rc < 4000)) {
                                onFatalError(rc, msg, jsonObject.get("data"), id);
                            } else {
                                // 如果有错误信息
                                if (jsonObject.has("data")) {
                                    onLogicError(rc, msg, jsonObject.get("data"));
                                } else {
                                    onLogicError(rc, msg, null);
                                }
                            }
                        } else {
                            // 没有包含返回码
                            onLogicError(3000, jsonObject.toString(), null);
                        }
                    }
                    return;
            }

        } else {
            e.printStackTrace();
        }
        // Reached for non-HTTP throwables and for 400 responses not handled above.
        onNetworkError(e);
    }

    /**
     * 严重的错误（网络中断、服务器断开连接，服务器内部错误等（包括无网络请求服务器的异常））
     */
    protected abstract void onFatalError(int rc, String msg, JsonElement data, String id);

    /**
     * 逻辑错误（登录过期、密码错误等）
     */
    protected abstract void onLogicError(int rc, String msg, @Nullable JsonElement data);

    /**
     * 网络错误
     */
    protected abstract void onNetworkError(Throwable e);

    @Override
    public void onNext(CommonBean commonBean) {
        if (!isUnsubscribed()) {
            // A null CommonBean gives onSuccess(null), as the @Nullable parameter allows.
            onSuccess(commonBean != null ? commonBean.getData() : null);
        }
    }

    /**
     * 会话过期，需要重新登录，这时候会调用onSessionExpired
     */
    protected void onSessionExpired() {

    }

    /**
     * 需要弹出的消息,若不要弹出，请子类实现
     *
     * @param msg 消息
     */
    protected void onToastExpired(String msg) {

    }

    protected abstract void onSuccess(@Nullable JsonElement data);
}
