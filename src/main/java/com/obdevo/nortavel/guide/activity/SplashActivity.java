/*
 * Shows a splash screen, then opens LoginActivity: one second with the default image, or three
 * seconds with a remote image when the stored "splashes" key value is enabled. A delayed message
 * 302 posted to the inherited actionHandler drives navigation in handleMessage. The skip label
 * removes that message and navigates at once, while a countdown timer updates the label. During
 * the splash it fetches fresh key values into PreferenceUtils, and the remote image is the URL
 * whose encoded size ratio best matches the screen.
 */
package com.obdevo.nortavel.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends BaseActivity {
    private ImageView splashImage;
    private TextView skipText;
    private TextView copyrightText;
    private String splashUrl;

    /**
     * Parses a JSON array of URLs, keeps those containing digits, "x", digits and a dot, takes the
     * first number over the second and sorts by distance to height/width. Example: on a screen
     * 1000 wide and 2000 high (aspect 2.0), "1600x900.png" gives 1.78 (distance 0.22) and
     * "1200x900.png" gives 1.33 (0.67), so the first wins. URLs without the pattern are dropped,
     * and with none left it returns null.
     */
    private String pickSplashUrl(String urls) {
        JsonArray array = gson.fromJson(urls, JsonArray.class);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double aspect = metrics.heightPixels * 1.0 / metrics.widthPixels;
        ArrayList<Pair<Double, String>> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            String url = array.get(i).getAsString();
            Matcher matcher = Pattern.compile("\\d+x\\d+\\.").matcher(url);
            if (matcher.find()) {
                String[] ratio = matcher.group().replace(".", "").split("x");
                double ratioValue = Double.valueOf(ratio[0]) / Double.valueOf(ratio[1]);
                list.add(new Pair<>(ratioValue, url));
            }
        }
        Collections.sort(list, new Comparator<Pair<Double, String>>() {
            @Override
            public int compare(Pair<Double, String> first, Pair<Double, String> second) {
                return Double.compare(Math.abs(first.first - aspect), Math.abs(second.first - aspect));
            }
        });
        // url whose ratio is closest to the screen's
        return list.isEmpty() ? null : list.get(0).second;
    }

    /**
     * Stores the fetched list in PreferenceUtils; onCreate calls showSplash before this, so the
     * current launch uses values stored on an earlier run.
     */
    private void loadKeyValues() {
        NetUtils.getInstance(SplashActivity.this).onlineKeyValues(new NetHandleSubscriber(actionHandler, SplashActivity.this, false) {
            @Override
            protected void onSuccess(JsonElement data) {
                ArrayList<KeyValue> keyValues = gson.fromJson(data, new TypeToken<ArrayList<KeyValue>>() {
                }.getType());
                PreferenceUtils.getInstance(SplashActivity.this).setKeyValues(keyValues);
            }
        });
    }

    private void showSplash(boolean init) {
        long time = 1000L;
        KeyValue keyValue = PreferenceUtils.getInstance(this).getKeyValue("splashes");
        if (keyValue == null || !keyValue.isEnable() || "default".equals(keyValue.getValue())) {
            splashImage.setImageResource(R.drawable.splash_default);
        } else {
            copyrightText.setVisibility(View.GONE);
            time = 3000L;
            skipText.setVisibility(View.VISIBLE);
            // Reuses the URL chosen in onCreate and picks again only if that was null; the default
            // drawable covers loading, errors and a null URL.
            Glide.with(SplashActivity.this).load(splashUrl == null ? pickSplashUrl(keyValue.getValue()) : splashUrl).placeholder(R.drawable.splash_default).error(R.drawable.splash_default).fallback(R.drawable.splash_default).into(splashImage);
        }
        // The countdown runs one second longer than the delayed message, ticking once a second.
        new SplashCountDownTimer((time + 1000), 1000).start();
        // On a repeated call, the pending message is removed first so only one navigation stays
        // queued.
        if (!init) {
            actionHandler.removeMessages(302);
        }
        actionHandler.sendEmptyMessageDelayed(302, time);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 302:
                //go login
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        splashImage = (ImageView) findViewById(R.id.iv_loading);
        skipText = (TextView) findViewById(R.id.iv_skip);
        copyrightText = (TextView) findViewById(R.id.tv_copyright);
        KeyValue keyValue = PreferenceUtils.getInstance(this).getKeyValue("splashes");
        if (keyValue != null && keyValue.isEnable() && !"default".equals(keyValue.getValue())) {
            splashUrl = pickSplashUrl(keyValue.getValue());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeat taps are ignored, and removing message 302 before navigating keeps
                // the delayed handler from opening LoginActivity a second time.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    actionHandler.removeMessages(302);
                    //go login
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        showSplash(true);
        loadKeyValues();
        PreferenceUtils.getInstance(this).setUpdateShowed(false);
    }

    @Override
    protected void onStartRequest(String apiUrl) {

    }

    @Override
    protected void onEndRequest() {

    }

    class SplashCountDownTimer extends CountDownTimer {

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, formatted into the skip string.
            skipText.setText(getString(R.string.skip, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            skipText.setText("正在跳转");
        }
    }
}
