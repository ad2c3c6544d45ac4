/*
 * Hosts booking H5 pages in one of two WebViews and gives their JavaScript native services:
 * location, device and system info, clipboard, title and system-bar control, opening and closing
 * windows, and control of the back key. onCreate sets the layout, picks which WebView loads the
 * URL from the launching Intent, then checks location and phone permissions. Once location is
 * allowed, startLocation builds an AMap location client whose successful fixes are cached as JSON
 * in cachedLocation, which getCurrentLocation hands back. The location fields are shared by
 * startLocation and the start/stop continuous-location bridge methods, and gestureBackEnabled, set
 * from the page, decides how the back key is handled.
 */
package com.obdevo.nortavel.booking.activity.h5Booking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DeviceIDUtils;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.SystemUtil;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GaoDeCarActivity extends Activity {
    /**
     * Bridge-enabled view: it alone gets the JavaScript interface and the custom WebViewClient,
     * and every back-navigation check looks at its history.
     */
    private BridgeWebView mapWebView;
    /**
     * Plain view used for long URLs from the content extra; no bridge interface or WebViewClient
     * is attached to it.
     */
    private WebView webView;
    /**
     * Created with the Activity, so it posts onto the main looper; checkPermissions uses it so the
     * checks run after onCreate has returned.
     */
    private Handler handler = new Handler();
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Last successful fix as a JSON object with error, longitude and latitude; null until the
     * first fix arrives.
     */
    private JsonObject cachedLocation;
    /**
     * When false the listener stops and destroys its client after the first fix, giving a
     * single-shot lookup; startContinuousLocation sets it and stopContinuousLocation clears it.
     */
    private boolean continuousLocation = false;
    /**
     * Milliseconds between fixes handed to the location option; replaced by callbackInterval from
     * startContinuousLocation.
     */
    private long locationInterval = 5000;
    private String logTag = "MainActivity";
    /**
     * When false the back key is consumed and ignored; backPress clears it and setGestureBack sets
     * it either way.
     */
    private boolean gestureBackEnabled = true;

    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWebViews() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String U_URL = intent.getStringExtra("COMMON_URL");
        String content = intent.getStringExtra("content");


        mapWebView = (BridgeWebView) findViewById(R.id.amap);
        webView = (WebView) findViewById(R.id.webview);

        /**
         * 允许访问H5 本地资源
         */

        WebSettings mapSettings = mapWebView.getSettings();
        WebSettings webSettings = webView.getSettings();
        mapSettings.setJavaScriptEnabled(true);
        mapSettings.setAllowContentAccess(true);
        mapSettings.setDatabaseEnabled(true);
        mapSettings.setDomStorageEnabled(true);
        mapSettings.setBlockNetworkImage(false);
        mapSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mapSettings.setAllowUniversalAccessFromFileURLs(false);
        mapSettings.setLoadsImagesAutomatically(true);
        mapWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // COMMON_URL wins when present and content is then ignored, leaving both views at their
        // layout visibility; with neither extra nothing is loaded.
        if (U_URL != null) {
            mapWebView.loadUrl(U_URL);
        } else {
            if (content != null) {
                String fronturl = new Gson().fromJson(content, JsonObject.class).get("url").getAsString();
                String title = new Gson().fromJson(content, JsonObject.class).get("param").getAsJsonObject().get("defaultTitle").getAsString();
                // The URL length alone picks the view: a 35-character https address goes to the
                // plain webView and hides mapWebView, while one of 20 characters or fewer goes to
                // the bridge view.
                if (fronturl.length() > 20) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(fronturl);
                    mapWebView.setVisibility(View.GONE);
                } else {
                    mapWebView.setVisibility(View.VISIBLE);
                    mapWebView.loadUrl(fronturl);
                    webView.setVisibility(View.GONE);
                }
                getActionBar().setTitle(title);
            }
        }


        // Pages shown in webView get none of these bridge methods, because only mapWebView
        // registers the Activity.
        mapWebView.addJavascriptInterface(this, "sqkbgdjsbridge");
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-applied after each finished page so images stay enabled for the next load.
                mapWebView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors without a description are ignored; otherwise the bridge default handler
                // is reset to a plain DefaultHandler, replacing the location-answering handler
                // that getCurrentLocation installs.
                if (error.getDescription() == null) {
                    return;
                }
                mapWebView.setDefaultHandler(new DefaultHandler());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // ACTION_DIAL only opens the dialer with the number filled in, so it does not need
                // CALL_PHONE; returning true keeps the WebView from loading the tel: link.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                    return true;
                } else if (openExternalUrl(view, url)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns true only when the URL was handed to another app. http(s) and ftp links stay in the
     * WebView; anything else, such as a mailto: link, is parsed as an intent URI, which for a
     * plain URI yields an ACTION_VIEW intent carrying it as data.
     */
    private boolean openExternalUrl(WebView view, String url) {

        if (url.startsWith("http") || url.startsWith("https")) {
            // web URLs are loaded by the WebView itself
            return false;
        } else if (url.startsWith("ftp")) {
            return false;
        } else {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                // An unparsable URI falls back to the WebView rather than failing the navigation.
                return false;
            }
            // drop any explicit component named by the page
            intent.setComponent(null);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setSelector(null);
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // When no app handles the link, false lets the WebView try to load it.
                return false;
            }
        }
    }

    /**
     * Shared by the back key, the Up button and popWindow. The builder's buttons are null, so only
     * the layout's tv_cancel and tv_sure react: cancel just closes the dialog, confirm closes it
     * and finishes the Activity.
     */
    private void showExitDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_ensure_layout, null);
        AlertDialog dialog = (new AlertDialog.Builder(this)).setCustomTitle(dialogView)
                .setPositiveButton(null, null).setNegativeButton(null, null).create();
        dialog.show();
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText("确认是否要离开");
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        cancelView.setTextColor(Color.BLACK);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * If location is already granted, a location run starts at once; otherwise the request also
     * asks for READ_CONTACTS under the same code, and onRequestPermissionsResult starts location
     * later. Location is listed first, so grantResults[0] there is the location answer.
     */
    private void checkPermissions() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PermissionUtils.isGranted(GaoDeCarActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (PermissionUtils.shouldRationale(GaoDeCarActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // The rationale dialog has no negative action; only its positive button
                        // goes on to request the permissions.
                        PermissionUtils.showRationale(GaoDeCarActivity.this, getString(R.string.request_location_permission), getString(R.string.request_location_permission_for_auto_location), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(GaoDeCarActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, Constant.StartResult.PERMISSION_RESULT);
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(GaoDeCarActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, Constant.StartResult.PERMISSION_RESULT);
                    }
                } else {
                    startLocation();
                }
                // Checked separately from location, under request code 502, which
                // onRequestPermissionsResult drops in its default branch.
                if (!PermissionUtils.isGranted(GaoDeCarActivity.this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(GaoDeCarActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 502);
                }
            }
        });
    }

    /**
     * The OnSubscribe body runs on Schedulers.io() when subscribed, while fixes reach the
     * subscriber on the main thread. Each call destroys the previous client first, so the field
     * holds at most one. The local client is captured so the listener tears down its own client,
     * and the identity check keeps it from nulling a newer client created by a later call.
     */
    private void startLocation() {
        rx.Observable.create(new rx.Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(final Subscriber<? super JsonObject> subscriber) {
                try {
                    if (locationClient != null) {
                        locationClient.onDestroy();
                    }
                    locationClient = new AMapLocationClient(GaoDeCarActivity.this);
                    final AMapLocationClient client = locationClient;
                    locationOption = new AMapLocationClientOption();
                    // The option itself asks for repeating fixes (not once-location) at
                    // locationInterval with a 30000 ms HTTP timeout, addresses and no cache;
                    // single-shot behaviour comes from the listener checking continuousLocation.
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    locationOption.setInterval(locationInterval);
                    locationOption.setHttpTimeOut(30000);
                    locationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
                    locationOption.setGpsFirst(false);
                    locationOption.setWifiScan(true);
                    locationOption.setNeedAddress(true);
                    locationOption.setOnceLocation(false);
                    locationOption.setOnceLocationLatest(false);
                    locationOption.setLocationCacheEnable(false);
                    locationClient.setLocationOption(locationOption);
                    locationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {
                            // An error code of 0 marks a usable fix; in single-shot mode the
                            // client is stopped before the result is published so no second fix
                            // follows.
                            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                                if (!continuousLocation) {
                                    client.stopLocation();
                                }

                                double longitude = amapLocation.getLongitude();
                                double latitude = amapLocation.getLatitude();
                                String cityCode = "";
                                String desc = "";
                                int error = 0;
                                if (amapLocation.getCityCode() != null) {
                                    cityCode = amapLocation.getCityCode();
                                }
                                if (amapLocation.getCity() != null) {
                                    desc = amapLocation.getCity();
                                }
                                if (amapLocation.getErrorCode() != 0) {
                                    error = amapLocation.getErrorCode();
                                }
                                // Published shape, e.g.
                                // {"error":0,"longitude":116.39,"latitude":39.9}; it is passed to
                                // the subscriber as is.
                                JsonObject loc = new JsonObject();
                                loc.addProperty("error", error);
                                loc.addProperty("longitude", longitude);
                                loc.addProperty("latitude", latitude);
                                subscriber.onNext(loc);
                                if (!continuousLocation) {
                                    client.onDestroy();
                                    if (locationClient == client) {
                                        locationClient = null;
                                    }
                                }
                            } else if (!continuousLocation) {
                                client.stopLocation();
                                client.onDestroy();
                                if (locationClient == client) {
                                    locationClient = null;
                                }
                                subscriber.onError(null);
                            }
                        }
                    });
                    // Stopping before starting makes the client begin a fresh run with the option
                    // just applied.
                    locationClient.setLocationOption(locationOption);
                    locationClient.stopLocation();
                    locationClient.startLocation();
                } catch (Exception ex) {
                    // Creation failures are only logged; the subscriber gets no callback, so
                    // cachedLocation keeps its previous value.
                    Log.e("AMapLocationClient", "Error: " + ex.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed single-shot fix reports a null Throwable, so only real exceptions are
                // printed.
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(JsonObject s) {
                if (s == null) {
                    return;
                }
                // In continuous mode each fix replaces the previous one, so callers always read
                // the newest.
                cachedLocation = s;
            }
        });
    }

    /**
     * Only View.GONE (8) hides the bars; any other value, such as the 0 that setTitle passes,
     * shows them again. API levels 12 to 18 get plain fullscreen and hidden navigation, which the
     * system clears on the next touch; API 19 and up get sticky immersive mode, where a swipe
     * shows the bars only briefly. API 11 and below are left unchanged.
     */
    public void setSystemUiMode(Activity activity, int mode) {
        View decorView = activity.getWindow().getDecorView();

        //设置
        if (View.GONE == mode) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                int uiMode = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiMode);
            }
            //解除
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @JavascriptInterface
    public void backPress() {
        // Only a later setGestureBack call can turn back handling on again.
        gestureBackEnabled = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is caught here before onBackPressed: disabled means consumed, mapWebView
        // history means passing it on so onBackPressed goes back a page, and otherwise the exit
        // dialog asks first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 这里重写返回键
            if (!gestureBackEnabled) return true;
            if (mapWebView.canGoBack()) {
                return super.dispatchKeyEvent(event);
            }
            showExitDialog();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @JavascriptInterface
    public String getCurrentLocation() {
        if (cachedLocation == null) {
            startLocation();
        }
        mapWebView.setDefaultHandler(new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                super.handler(data, function);
                function.onCallBack(cachedLocation == null ? null : cachedLocation.toString());
            }
        });
        return cachedLocation == null ? null : cachedLocation.toString();
    }

    @JavascriptInterface
    public String getDeviceId_2() {
        // Returns whatever DeviceIDUtils produces for this context, without change.
        return DeviceIDUtils.getDeviceId(this);
    }

    @JavascriptInterface
    public String getSystemInfo() {
        JSONObject systemInfo = new JSONObject();
        try {
            systemInfo.put("model", SystemUtil.getSystemModel());
            systemInfo.put("version", SystemUtil.getVersionCode(this));
            systemInfo.put("brand", SystemUtil.getDeviceBrand());
            systemInfo.put("system", SystemUtil.getSystemVersion().toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return systemInfo.toString();
    }

    @JavascriptInterface
    public void hideTopBar() {
        // Bridge methods are called on a WebView thread, not the UI thread, so the system-UI
        // change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSystemUiMode(GaoDeCarActivity.this, View.GONE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Walks back through mapWebView history before closing the Activity.
        if (mapWebView.canGoBack()) {
            mapWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebViews looks up the views, and permissions are
        // checked after the bridge is registered.
        this.setContentView(R.layout.activity_gaode_car);
        this.initWebViews();
        this.checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Releases the client so no fixes are delivered after the Activity is gone.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes back a page or asks to leave; unlike the back key, it ignores
        // gestureBackEnabled.
        if (item.getItemId() == android.R.id.home) {
            if (mapWebView.canGoBack()) {
                mapWebView.goBack();
            } else {
                showExitDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two location request codes can reach startLocation. E.g. a denied location
        // answer gives grantResults[0] as PERMISSION_DENIED, which opens the settings prompt and
        // returns; code 502 for CALL_PHONE falls to default and returns.
        switch (requestCode) {
            case Constant.StartResult.PERMISSION_RESULT://location permission
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The settings prompt is tagged PERMISSION_SETTING_RESULT, which the next case
                    // handles.
                    PermissionUtils.showSetting(this, getString(R.string.request_location_permission), getString(R.string.manul_offer_permission_for_auto_locate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, Constant.StartResult.PERMISSION_SETTING_RESULT);
                    return;
                }
                break;
            case Constant.StartResult.PERMISSION_SETTING_RESULT:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(GaoDeCarActivity.this, "定位失败，请打开定位权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                return;
        }
        startLocation();
    }

    @JavascriptInterface
    public void popWindow() {
        // Closing from the page still goes through the user's confirmation.
        showExitDialog();
    }

    @JavascriptInterface
    public void pushWindow(String msg) {
        Intent intent = new Intent(this, GaoDeCarActivity.class);
        intent.putExtra("content", msg);
        startActivity(intent);
    }

    @JavascriptInterface
    public void setClipboard(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String str = (String) json.get("text");
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(getApplicationContext(), "请输入内容！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Simple test", str));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setGestureBack(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Expects JSON such as {"val":false}, where val is a JSON boolean.
            gestureBackEnabled = (boolean) json.get("val");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setTitle(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSystemUiMode(GaoDeCarActivity.this, View.SYSTEM_UI_FLAG_VISIBLE);
                String title = new Gson().fromJson(json, JsonObject.class).get("title").getAsString();
                getActionBar().setTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void startContinuousLocation(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            int min = (int) json.get("callbackInterval");
            locationInterval = min;
            continuousLocation = true;
            if (locationClient == null) {
                startLocation();
                return;
            }
            locationOption.setInterval(min);
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void stopContinuousLocation() {

        // The last fix stays in cachedLocation, so getCurrentLocation keeps returning it without
        // starting a new run.
        continuousLocation = false;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @JavascriptInterface
    public void tradePay(String msg) {
        // Only shows msg as a short toast; a null msg shows the text "null".
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }
}
