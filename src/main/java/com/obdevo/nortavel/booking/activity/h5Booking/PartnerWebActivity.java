package com.obdevo.nortavel.booking.activity.h5Booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

/**
 * What the partner booking pages share (AirzxActivity, ShenZhouCar, XingLuTongActivity): a web view
 * with a progress bar, going back through the pages it has shown, and failures handed back to the
 * caller as the result extras CTripActivity uses. Each page logs its staff in at the partner in initData.
 */
public abstract class PartnerWebActivity extends BaseActivity {
    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_common);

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

    /** Sets the title and logs in at the partner, then loads the page it answers. */
    protected abstract void initData();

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
