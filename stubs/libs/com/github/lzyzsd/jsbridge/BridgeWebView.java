// Stand-in for JsBridge (not served): a WebView whose page sends messages through window.WebViewJavascriptBridge.send(data, callbackName); the default handler gets them and its answer goes to that JS function.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Page messages arrive through a Java object registered as WebViewJavascriptBridge, and answers go
 * back by evaluating the named JS function, unlike JsBridge, which passes messages through URL
 * loads.
 */
public class BridgeWebView extends WebView {

    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String data, final String callbackName) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(data, callbackName);
                    }
                });
            }
        }, "WebViewJavascriptBridge");
    }

    private void dispatch(String data, final String callbackName) {
        defaultHandler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackName != null && !callbackName.isEmpty()) {
                    evaluateJavascript(callbackName + "(" + JSONObject.quote(answer) + ")", null);
                }
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }
}
