/*
 * Shows a remote privacy page in a shared web view layout, with a progress bar that follows page
 * loading and disappears once loading is complete. The chrome client drives the progress bar, and
 * the default view client keeps navigation inside the view.
 */
package com.obdevo.nortavel.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_common);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_web);
        WebView webView = (WebView) findViewById(R.id.wv_common);
        assert webView != null;
        webView.loadUrl("https://www.travel-app.example/privacy");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100, and the bar is hidden only at exactly 100. Nothing
                // here makes it visible again, so it stays hidden if a later load starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // A default WebViewClient makes links open inside this WebView instead of being handed to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
    }
}
