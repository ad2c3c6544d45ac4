package com.obdevo.nortavel.booking.activity.h5Booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.PreferenceUtils;

/**
 * 神州专车: logs the current company's staff in through the partner's free login and shows the
 * car page the server returns (its URL is the data of the reply). The callers only open it when
 * the staff has a phone number.
 */
public class ShenZhouCar extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_common);
        setTitle(R.string.special_car, true);

        initViews();
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        webView = (WebView) findViewById(R.id.wv_common);
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    protected void initData() {
        String staffId = PreferenceUtils.getInstance(this).getCurrentCompany() != null ? PreferenceUtils.getInstance(this).getCurrentCompany().getStaff().getStaffId() : "";
        if (TextUtils.isEmpty(staffId)) {
            c.a(getString(R.string.wrong_param_retry));
            finish();
            return;
        }
        subscriptions.add(NetUtils.getInstance(this).szzcLogin(staffId, new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(JsonElement data) {
                webView.loadUrl(data.getAsString());
            }

            @Override
            protected void onNetworkError(Throwable e) {
                super.onNetworkError(e);
                finish();
            }

            @Override
            protected void onFatalError(int code, String msg, JsonElement data, String moreMsg) {
                ShenZhouCar.this.onFatal(code, msg, moreMsg);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onFatal(int errorCode, String errorMsg, String moreMsg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        intent.putExtra("simple_data", errorCode);
        intent.putExtra("not_simple_data", errorMsg);
        intent.putExtra("just_complex_data", moreMsg);
        setResult(RESULT_OK, intent);
        finish();
    }
}
