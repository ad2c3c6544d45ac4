/*
 * Opens the URL given in the "COMMON_URL" extra in a WebView with JavaScript and DOM storage
 * turned on. The screen title follows each page's title, and back steps through the page history
 * before it leaves the screen. webView is kept as a field so that onBackPressed can reach it.
 */
package com.obdevo.nortavel.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

/**
 * Shows the page given as "COMMON_URL" with JavaScript on; the title follows the page's title and
 * back walks the page history first.
 */
public class JsWebPagerActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle("", true);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        // Without the extra, nothing is loaded.
        String url = getIntent().getStringExtra("COMMON_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while there is one, and only closes the activity when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
