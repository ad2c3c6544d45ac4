/*
 * Hosts a booking web page inside a WebView, opened for a mode passed in the start intent (plane,
 * train or stay, or a change of one of them). initData reads the intent and works out the staff
 * ID. When an application document is passed in, it first sends that application through
 * sendApplyToPartner and only on success calls loginCtrip; otherwise it calls loginCtrip directly.
 * loginCtrip posts the login parameters and renders the returned HTML in the WebView. Leaving
 * through the back button asks for confirmation and notifies the server through cTripCallback,
 * while server-side fatal errors end the screen through onFatal with the error returned as the
 * activity result.
 */
package com.obdevo.nortavel.booking.activity.h5Booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.net.subscriber.StringSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DialogUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * 携程；
 */
public class CTripActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Mode read from the start_type extra, defaulting to 0; values 0 to 5 choose the title and
     * request flow in initData and the initPage value in getInitPage.
     */
    private int startType;
    /**
     * Application document from the delivery_entity extra; it may be null. When it is non-null,
     * modes 0 to 2 send the application first, and the login is marked as public pay with its
     * applyId.
     */
    private ApplyForDocument deliveryEntity;
    /**
     * Set once in initData and never empty afterwards, because an empty value ends the screen
     * before any request; loginCtrip and onBackPressed both put it into their requests.
     */
    private String staffId;
    /**
     * Sent as oid only when non-empty, so a null or empty extra leaves oid out of the login
     * parameters.
     */
    private String orderId; //携程订单id，作为oid传入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold wv_common and pb_web, because initViews looks both up by ID.
        setContentView(R.layout.layout_webview_common);

        // Views must be set up before initData, because a request started there can load HTML into
        // webView when it succeeds.
        initViews();

        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        //实例化webView
        webView = (WebView) findViewById(R.id.wv_common);
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check runs when a navigation starts, so a page under this prefix is never
                // shown; finishing here skips the onBackPressed confirmation and the cTripCallback
                // request.
                if (url.startsWith("https://clurl.cn")) {
                    //关闭此页面，由此控制返回处理逻辑
                    finish();
                }
            }
        });
        // A second setWebChromeClient call further down in this method replaces this client, and
        // that later client also sets the title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });

        WebSettings webSettings = webView.getSettings();
        //缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        // getDir creates the private directory if it is missing, so both the cache path and the
        // database path exist before the WebView uses them.
        String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        String dbCachePath = getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbCachePath);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
        //记住密码
        webSettings.setSavePassword(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        //定位
        webView.setWebChromeClient(new WebChromeClient() {
            // The dialog cannot be cancelled, so the user must tap one of the two buttons and the
            // callback is always invoked; the false third argument means the answer is not kept,
            // and the next request from the origin prompts again.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(CTripActivity.this)
                        .setMessage("是否允许 " + origin + " 获取您的位置？")
                        .setCancelable(false)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // Progress runs 0 to 100. The bar is hidden at 100 and shown again while a later
                // page loads.
                if (progress == 100) progressBar.setVisibility(View.GONE);
                else progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
    }

    protected void initData() {
        // All values come from the starting intent, so a missing extra gives 0 or null here rather
        // than an exception.
        startType = getIntent().getIntExtra("start_type", 0);
        deliveryEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        String companyId = getIntent().getStringExtra("simple_data");
        orderId = getIntent().getStringExtra("not_simple_data");

        // The companyId fallback to the document applies only when the simple_data extra is empty
        // and a document exists.
        if (TextUtils.isEmpty(companyId) && deliveryEntity!=null) {
            companyId = deliveryEntity.getCompanyId();
        }
        // With no current company, currentStaffId is "", so a start without a document then fails
        // the empty check below and the screen closes.
        String currentStaffId = PreferenceUtils.getInstance(this).getCurrentCompany() != null ? PreferenceUtils.getInstance(this).getCurrentCompany().getStaff().getStaffId() : "";
        // The document's staff ID takes priority; for example, a document with staff ID "42" gives
        // "42" even when the current company has a different staff member.
        staffId = (deliveryEntity!=null ? deliveryEntity.getStaffId() :currentStaffId);
        // The return stops initData after finish(), so no request is started without a staff ID.
        if (TextUtils.isEmpty(staffId)) {
            c.a(getString(R.string.wrong_param_retry));
            finish();
            return;
        }

        // Modes 0 to 2 differ only in title: with a document they send the application first, and
        // without one they log in at once. Modes 3 to 5 always log in directly, and any other
        // value sets no title and starts no request.
        switch (startType) {
            case 0:
                setTitle(R.string.plane_ticket);
                if (deliveryEntity == null) {
                    loginCtrip(); //权限验证；
                } else {
                    sendApplyToPartner(); //通知携程开始；
                }
                break;
            case 1:
                setTitle(R.string.train_ticket);
                if (deliveryEntity == null) {
                    loginCtrip(); //权限验证；
                } else {
                    sendApplyToPartner(); //通知携程开始；
                }
                break;
            case 2:
                setTitle(R.string.stay);
                if (deliveryEntity == null) {
                    loginCtrip(); //权限验证；
                } else {
                    sendApplyToPartner(); //通知携程开始；
                }
                break;
            case 3:
                setTitle(R.string.plane_ticket_change);
                loginCtrip();
                break;
            case 4:
                setTitle(R.string.train_ticket_change);
                loginCtrip();
                break;
            case 5:
                setTitle(R.string.stay_ticket_change);
                loginCtrip();
                break;
        }
    }

    /**
     * 登录携程进行首次dispatch；
     */
    private void loginCtrip() {
        HashMap<String, String> params = new HashMap<>();
        // With no document, applyId is sent as an empty string rather than being left out.
        params.put("applyId", deliveryEntity != null ? deliveryEntity.getApplyId() : "");

        if (staffId != null && !staffId.equals("")) {
            params.put("staffId", staffId);
        } else {
            c.a("员工系统ID");
        }

        // A null document means private pay and a non-null one means public pay; this matches the
        // split in initData between direct login and sending the application first.
        params.put("corpPayType", deliveryEntity == null ? "private" : "public"); //公费支付；
        params.put("loginType", "false");

        // For change modes 3 to 5, getInitPage returns a single space, not an empty string.
        params.put("initPage", getInitPage());
        // The {staffId} placeholder in the path is replaced by the staff ID, so staff ID "42"
        // gives a path ending in callback/42.
        params.put("callBack", "https://api.booking.example/" + "v3/order/service/ctrip/callback/{staffId}".replace("{staffId}", staffId));

        //携程-修改订单；
        if (!TextUtils.isEmpty(orderId)) {
            params.put("oid", orderId);
        }

        subscriptions.add(NetUtils.getInstance(CTripActivity.this).ctripLogin(params
                , new StringSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(String stringBean) {
                        //加载携程页面；
                        webView.loadDataWithBaseURL(null, stringBean, "text/html", "UTF-8", null);
                    }

                    @Override
                    protected void onLogicError(int code, String msg, JsonElement data) {
                        // A stringRes of 0 means no case matched: only the listed codes choose a
                        // message and send REQUEST_END, and every other code goes to the
                        // superclass handler.
                        int stringRes = 0;
                        switch (code) {
                            case 1001:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.no_ctrip_permission;
                                break;
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.company_no_ctrip_contract;
                                break;
                            case 2009:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.server_exception;
                                break;
                            default:
                                super.onLogicError(code, msg, data);
                                break;
                        }
                        if (stringRes != 0) {
                            c.a(CTripActivity.this.getString(stringRes));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any error reaching this handler closes the screen after the superclass
                        // has handled it.
                        finish();
                    }

                    @Override
                    protected void onFatalError(int code, String msg, JsonElement data, String moreMes) {
                        // The fatal message is rebuilt from the code, message and data before
                        // onFatal returns it as the activity result.
                        CTripActivity.this.onFatal(code, CommonUtils.INSTANCE.recreateMsg(code, msg, data), moreMes);
                    }
                }));
    }

    /**
     * Any value outside 0 to 5 falls back to FlightSearch, the same page as mode 0.
     */
    private String getInitPage() {
        //initPage可取值：FlightSearch (机酒)、TrainSearch（火车）、HotelSearch（酒店）
        String page = "";
        switch (startType) {
            case 0:
                page = "FlightSearch";
                break;
            case 1:
                page = "TrainSearch";
                break;
            case 2:
                page = "HotelSearch";
                break;
            case 3:
            case 4:
            case 5:
                page = " ";
                break;
            default:
                page = "FlightSearch";
                break;
        }
        return page;
    }

    /**
     * 下单，进行首次派单；
     */
    private void sendApplyToPartner() {
        // Called only when deliveryEntity is non-null, so getApplyId cannot be reached here with a
        // null document.
        subscriptions.add(NetUtils.getInstance(CTripActivity.this).sendToPartner(deliveryEntity.getApplyId()
                , new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        // The login starts only after the application is accepted; any error path
                        // here leaves the WebView empty.
                        loginCtrip();
                    }

                    @Override
                    protected void onNetworkError(Throwable t) {
                        super.onNetworkError(t);
                        finish();
                    }

                    @Override
                    protected void onFatalError(int code, String msg, JsonElement data, String moreMsg) {
                        // Code 3003 shows a dialog in which both buttons finish the activity; any
                        // other fatal code goes to onFatal, which also finishes it.
                        if (code == 3003) {
                            DialogUtil.showTip(CTripActivity.this, "员工未开卡，请联系客服人员 ", "010-00000000", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);//android.intent.action.DIAL
                                            // ACTION_DIAL only fills in the dialer with the number
                                            // from a string resource, so no call permission is
                                            // needed; the number shown in the message text is a
                                            // separate literal.
                                            intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }
                                    , true, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            CTripActivity.this.onFatal(code, msg, moreMsg);
                        }
                    }

                    @Override
                    protected void onLogicError(int code, String msg, JsonElement data) {
                        // Code 1000 picks its message without sending REQUEST_END, while the other
                        // listed codes send it; codes that are not listed go to the superclass
                        // handler.
                        int stringRes = 0;
                        switch (code) {
                            case 1000:
                                stringRes = R.string.company_no_available_partner;
                                break;
                            case 1001:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.no_permission_send_apply;
                                break;
                            case 2017:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.apply_state_cannot_send;
                                break;
                            case 2018:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.staff_has_no_card;
                                break;
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                stringRes = R.string.apply_list_empty;
                                break;
                            default:
                                super.onLogicError(code, msg, data);
                                break;
                        }
                        if (stringRes != 0) {
                            c.a(CTripActivity.this.getString(stringRes));
                        }
                    }
                }));
    }

    /**
     * 返回时需要通知携程结束当前相关操作
     * 退出、取消操作
     */
    @Override
    public void onBackPressed() {
        // The cancel button has a null listener, so it only closes the dialog and the screen stays
        // open.
        new AlertDialog.Builder(this)
                .setTitle("确定退出吗？")
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback request is started and added to subscriptions, but
                        // super.onBackPressed runs straight after it without waiting, so the
                        // result handlers may run after the screen has begun to close.
                        subscriptions.add(NetUtils.getInstance(CTripActivity.this).cTripCallback(staffId
                                , new NetHandleSubscriber(actionHandler, CTripActivity.this) {
                                    // The empty onStart body replaces whatever the base subscriber
                                    // does when the request starts.
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    protected void onSuccess(JsonElement data) {

                                    }

                                    @Override
                                    protected void onLogicError(int code, String msg, JsonElement data) {
                                        // The same stringRes-of-zero pattern applies: only 1000,
                                        // 2007, 2015 and 10003 send REQUEST_END and choose a
                                        // message.
                                        int stringRes = 0;
                                        switch (code) {
                                            case 1000:
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                stringRes = R.string.application_exception;
                                                break;
                                            case 2007:
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                stringRes = R.string.staff_not_exist;
                                                break;
                                            case 2015:
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                stringRes = R.string.settlement_already_exist;
                                                break;
                                            case 10003:
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                stringRes = R.string.no_booking_resourse;
                                                break;
                                            default:
                                                super.onLogicError(code, msg, data);
                                                break;
                                        }
                                        if (stringRes != 0) {
                                            c.a(CTripActivity.this.getString(stringRes));
                                        }
                                    }
                                }));
                        // The qualified super call is needed inside the listener, because a plain
                        // onBackPressed call would run this override again and show the dialog
                        // once more.
                        CTripActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onFatal(int errorCode, String errorMsg, String moreMsg) {
        // The dialog field is only closed when it is showing, so calling this method with no
        // dialog or a hidden dialog is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        // The extra keys that carried the input are reused for the output: the error code goes in
        // as an int under simple_data and the messages as strings under the other two keys.
        intent.putExtra("simple_data", errorCode);
        intent.putExtra("not_simple_data", errorMsg);
        intent.putExtra("just_complex_data", moreMsg);
        // The result is RESULT_OK even though it reports an error, so the caller must check these
        // extras to tell a failure apart.
        setResult(RESULT_OK, intent);
        finish();
    }
}
