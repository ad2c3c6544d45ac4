/*
 * Hosts a booking web page inside a WebView. On create it sets up the view, then reads the launch
 * extras to work out the staff ID and start type. It then either sends the apply document to the
 * partner first or goes straight to the login request, whose HTML response is loaded into the
 * WebView. The WebView clients update the title and progress bar, answer location prompts and
 * close the screen on one URL prefix. Back presses ask for confirmation and fire a callback
 * request before closing. Fatal server errors end the screen with the status, message and cookie
 * packed into the result Intent.
 */
package com.obdevo.nortavel.booking.activity.h5Booking;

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
import android.widget.Toast;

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
 * Every request is added to subscriptions. Most error paths either post REQUEST_END to
 * actionHandler and show a toast, or end the screen through finish or onFatal.
 */
public class CTripBizActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Selects the title, the initial page and the flow. Values 0 to 2 may send the apply document
     * first, and 3 to 5 log in directly. Any other value sets no title and sends no request.
     */
    private int startType;
    /**
     * Optional apply document read from the launch extras. When it is null the login is sent with
     * corpPayType private, and the staff ID is taken from stored preferences.
     */
    private ApplyForDocument deliveryEntity;
    /**
     * Must be non-empty once initData has run, since it is inserted into the login callback path
     * and sent by the back-press callback.
     */
    private String staffId;
    /**
     * Optional order ID, added to the login parameters only when not empty.
     */
    private String orderId;

    /**
     * Sends the apply document's ID to the partner and continues to the login request only on
     * success, so the WebView is filled only after both calls succeed. Needs deliveryEntity to be
     * non-null, which initData checks before calling it.
     */
    private void sendToPartner2() {
        subscriptions.add(NetUtils.getInstance(CTripBizActivity.this)
                .sendToPartner(deliveryEntity.getApplyId(), new NetHandleSubscriber(actionHandler, this) {

                    @Override
                    protected void onSuccess(JsonElement mainData) {
                        loginCtrip();
                    }

                    @Override
                    protected void onNetworkError(Throwable e) {
                        // Lets the base handler report the error, then closes the screen, since no
                        // page can be loaded.
                        super.onNetworkError(e);
                        finish();
                    }

                    @Override
                    protected void onLogicError(int status, String message, JsonElement errorSource) {
                        // Known statuses show a specific toast and leave the screen open with an
                        // empty WebView; unknown ones fall back to the base handling.
                        switch (status) {
                            case 1001:
                                //申请单发送给合作商失败
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(CTripBizActivity.this, R.string.no_permission_send_apply, Toast.LENGTH_SHORT).show();
                                break;
                            case 1000:
                                // 公司没有可用合作商
                                Toast.makeText(CTripBizActivity.this, R.string.company_no_available_partner, Toast.LENGTH_SHORT).show();
                                break;
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                //申请列表为空
                                Toast.makeText(CTripBizActivity.this, R.string.apply_list_empty, Toast.LENGTH_SHORT).show();
                                break;
                            case 2018:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(CTripBizActivity.this, R.string.staff_has_no_card, Toast.LENGTH_SHORT).show();
                                break;
                            case 2017:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(CTripBizActivity.this, R.string.apply_state_cannot_send, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                super.onLogicError(status, message, errorSource);
                                break;

                        }
                    }

                    @Override
                    protected void onFatalError(int status, String message, JsonElement errorSource, String cookie) {
                        // Status 3003 gets a two-button dialog in which both buttons close the
                        // screen. Every other status goes to onFatal, which returns the status to
                        // the caller.
                        switch (status) {
                            case 3003:
                                DialogUtil.showTip(CTripBizActivity.this, "员工未开卡，请联系客服人员 ", "010-12345678", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_DIAL);
                                        // The dial intent takes its number from a string resource.
                                        // ACTION_DIAL only opens the dialer, so the user still
                                        // confirms the call.
                                        intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                                        startActivity(intent);
                                        dialogInterface.dismiss();
                                        // Finishing right after starting the dialer means that
                                        // returning from the dialer lands on the previous screen,
                                        // not this one.
                                        finish();
                                    }
                                }, true, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                break;
                            default:
                                onFatal(status, message, cookie);
                        }
                    }
                }));
    }

    /**
     * 携程企业登录
     */
    private void loginCtrip(){
        // With no deliveryEntity, applyId is sent as an empty string and corpPayType as private.
        // With one, applyId comes from the document and corpPayType is public.
        HashMap<String, String> map = new HashMap<>();
        map.put("applyId",deliveryEntity!=null?deliveryEntity.getApplyId():"");
        map.put("staffId", staffId);
        map.put("corpPayType", deliveryEntity == null ? "private" : "public");
        map.put("loginType", "false");
        map.put("initPage",getInitPage());
        // The staff ID replaces the placeholder, so staff ID 42 yields a path ending in
        // callback/42. staffId is non-empty here because initData returns early otherwise.
        map.put("callBack","https://api.travel.example/"+"v3/order/service/ctrip/callback/{staffId}".replace("{staffId}",staffId));
        if (!TextUtils.isEmpty(orderId)) {
            map.put("oid", orderId);
        }

        subscriptions.add(NetUtils.getInstance(this).ctripBizLogin(map,new StringSubscriber(actionHandler,this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finish();
            }

            @Override
            protected void onSuccess(String mainData) {
                // The response body is HTML, loaded with a null base URL, so the page runs with
                // about:blank as its origin.
                webView.loadDataWithBaseURL(null, mainData, "text/html", "UTF-8", null);
            }

            @Override
            protected void onLogicError(int status, String message, JsonElement errorSource) {
                // Statuses 1001, 2007 and 2009 post REQUEST_END and show a toast, leaving the
                // WebView empty; others go to the base handler.
                switch (status){
                    case 1001:
                        //无携程权限
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(CTripBizActivity.this, R.string.no_ctrip_permission, Toast.LENGTH_SHORT).show();
                        break;
                    case 2007:
                        //公司无携程合同
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(CTripBizActivity.this, R.string.company_no_ctrip_contract, Toast.LENGTH_SHORT).show();
                        break;
                    case 2009://携程服务异常
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast toast = Toast.makeText(CTripBizActivity.this, R.string.server_exception, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    default:
                        super.onLogicError(status, message, errorSource);
                        break;

                }
            }

            @Override
            protected void onFatalError(int status, String message, JsonElement errorSource, String cookie) {
                // Unlike sendToPartner2, this rebuilds the message from the status and error
                // source with recreateMsg before handing it to onFatal.
                onFatal(status, CommonUtils.INSTANCE.recreateMsg(status,message,errorSource), cookie);
            }

        }));
    }

    /**
     * Maps startType to the page the login opens on. The default label sits before cases 3 to 5,
     * but those still match exactly: startType 4 returns a single space, while 0 or an unlisted
     * value such as 9 returns FlightSearch.
     */
    private String getInitPage(){
        switch (startType){
            case 1:
                return "TrainSearch";
            case 2:
                return "HotelSearch";
            case 0:
            default:
                return "FlightSearch";
            case 3:
            case 4:
            case 5:
                return " ";
        }
    }

    protected void initData() {
        // When start_type is absent it falls back to 0, which gives the flight title and page.
        startType = getIntent().getIntExtra("start_type", 0);
        deliveryEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        // The simple_data extra carries the company ID. If it is empty and an apply document was
        // passed, the document's company ID is used instead.
        String companyId = getIntent().getStringExtra("simple_data");
        orderId = getIntent().getStringExtra("not_simple_data");

        if(TextUtils.isEmpty(companyId) && deliveryEntity != null)
        {
            companyId = deliveryEntity.getCompanyId();
        }

        //单独出差
        staffId = deliveryEntity == null ? PreferenceUtils.getInstance(this).getCompany(companyId).getStaff().getStaffId(): deliveryEntity.getStaffId();
        // staffId comes from the document when one was passed, otherwise from the stored staff of
        // that company. An empty result ends the screen before any request is sent.
        if (TextUtils.isEmpty(staffId)){
            Toast.makeText(this, R.string.wrong_param_retry, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //H5预订，未必经过发送给合作商
        switch (startType) {
            // Cases 0 to 2 send the apply document first when one exists, so the login follows its
            // success. Cases 3 to 5 skip that step.
            case 0:
                setTitle(R.string.plane_ticket);
                if (deliveryEntity == null)
                    loginCtrip();
                else
                    sendToPartner2();
                break;
            case 1:
                setTitle(R.string.train_ticket);
                if (deliveryEntity == null)
                    loginCtrip();
                else
                    sendToPartner2();
                break;
            case 2:
                setTitle(R.string.stay);
                if (deliveryEntity == null)
                    loginCtrip();
                else
                    sendToPartner2();
                break;
            case 3://改签机票
                setTitle(R.string.plane_ticket_change);
                loginCtrip();
                break;
            case 5://改签酒店
                setTitle(R.string.stay_ticket_change);
                loginCtrip();
                break;
            case 4://改签火车
                setTitle(R.string.train_ticket_change);
                loginCtrip();
                break;
        }
    }

    /**
     * Wires the WebView clients and settings, switching on JavaScript, DOM storage, databases and
     * file access for the booking page.
     */
    protected void initViews() {
        webView = (WebView) this.findViewById(R.id.wv_common);
        progressBar = (ProgressBar) this.findViewById(R.id.pb_web);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Navigation to this fixed URL prefix closes the screen, so the page itself can
                // end the booking flow.
                if (url.startsWith("https://clurl.cn")) {
                    finish();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
        // 设置缓存数据库
        WebSettings settings = webView.getSettings();
        // 10 × 1024 × 1024 = 10,485,760 bytes of application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 10);//设置缓存大小  10M
        // getDir with MODE_PRIVATE creates the directory if it is missing, keeping the cache and
        // database files in the app's private storage.
        String cacheDirPath = getDir("cache", Context.MODE_PRIVATE).getPath();//设置缓存路径
        settings.setAppCachePath(cacheDirPath);

        //设置数据库路径
        settings.setDatabasePath(getDir("database", Context.MODE_PRIVATE).getPath());

        // 能与Js交互
        webView.getSettings().setJavaScriptEnabled(true);

        // 启用缓存与DOM存储
        settings.setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // 启用数据库
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);//是否保存表单数据
        settings.setSavePassword(true);// 是否保存密码

        //允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //开启FileScheme
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);

        // Set after the first chrome client, it adds location prompts and progress handling and
        // also repeats the title update.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled, so the user must pick a button and the callback
                // is invoked either way.
                new AlertDialog.Builder(CTripBizActivity.this)
                        .setTitle("是否允许获取您的位置？")
                        .setMessage(origin)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The third argument false means the answer is not retained, so
                                // the page's next location request prompts again.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and shown again while a later page loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("确定退出吗？")
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // The callback request is queued with the staff ID, and the screen closes
                        // right after without waiting for its result.
                        subscriptions.add(NetUtils.getInstance(CTripBizActivity.this)
                                .ctripBizCallback(staffId, new NetHandleSubscriber(actionHandler,CTripBizActivity.this) {
                                    // An empty onStart replaces the base start handling for this
                                    // request.
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    protected void onSuccess(JsonElement mainData) {
                                    }

                                    @Override
                                    protected void onLogicError(int status, String message, JsonElement errorSource) {
                                        // Known statuses post REQUEST_END and show a toast; these
                                        // results arrive after the screen has started closing.
                                        switch (status) {
                                            case 1000:
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                Toast.makeText(CTripBizActivity.this, R.string.application_exception, Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2007:
                                                //员工不存在
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                Toast.makeText(CTripBizActivity.this, R.string.staff_not_exist, Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2015://结算单已存在
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                Toast.makeText(CTripBizActivity.this, R.string.settlement_already_exist, Toast.LENGTH_SHORT).show();
                                                break;
                                            case 10003://无预订资源
                                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                                Toast.makeText(CTripBizActivity.this, R.string.no_booking_resourse, Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                super.onLogicError(status, message, errorSource);
                                                break;

                                        }
                                    }
                                }));
                        // The qualified super call reaches the activity's own back handling from
                        // inside the anonymous listener, rather than showing this dialog again.
                        CTripBizActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_common);
        // initViews comes first because initData may start the login request, whose success writes
        // into webView.
        initViews();
        initData();
    }

    @Override
    protected void onFatal(int status, String message, String cookie) {
        // Dismisses any showing dialog so that it does not outlive the finishing activity.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        Intent data = new Intent();
        // The result extras reuse the launch keys with other meanings: simple_data holds the int
        // status, not_simple_data the message, and just_complex_data the cookie.
        data.putExtra("simple_data", status);
        data.putExtra("not_simple_data", message);
        data.putExtra("just_complex_data", cookie);
        setResult(RESULT_OK, data);
        finish();
    }
}
