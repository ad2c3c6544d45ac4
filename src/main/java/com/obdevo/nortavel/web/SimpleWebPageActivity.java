/*
 * Loads the URL from the "simple_data" extra into a WebView with its default settings, under which
 * JavaScript stays off. The screen title is set to each page title as it arrives.
 */
package com.obdevo.nortavel.web;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

/**
 * Shows the page whose URL comes as "simple_data"; the title follows the page's title.
 */
public class SimpleWebPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle("", true);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // This keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        // A missing extra leaves the view empty.
        String url = getIntent().getStringExtra("simple_data");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
