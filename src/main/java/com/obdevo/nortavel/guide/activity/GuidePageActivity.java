/*
 * Runs the first-launch flow: on a first launch it shows a swipeable guide of image pages ending
 * in a finish page, and on later launches it forwards straight to SplashActivity. Until the user
 * accepts once, a privacy consent dialog sits over the guide. Its text is read from an asset
 * through readAsset and readStream, and two title phrases in it become links that open
 * JsWebPagerActivity. Acceptance is stored in PreferenceUtils and passed on to the location and
 * push libraries.
 */
package com.obdevo.nortavel.guide.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.obdevo.nortavel.PushHelper;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.guide.adapter.GuidePagerAdapter;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.web.JsWebPagerActivity;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class GuidePageActivity extends BaseActivity {
    private ViewPager pager;
    private TabLayout tabLayout;

    /**
     * Decodes the stream as UTF-8 line by line and rejoins it with a newline after every line,
     * including the last, so "a\r\nb" comes back as "a\nb\n". A read error is printed and the text
     * read so far is returned; closing the stream is left to readAsset.
     */
    public static String readStream(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuffer buffer = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Builds a modal consent dialog whose body is replaced by R.layout.dialog after show(); only
     * its two buttons close it.
     */
    private void showPrivacyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Back presses and outside touches cannot dismiss it, so the user must choose cancel or
        // agree.
        dialog.setCancelable(false);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setContentView(R.layout.dialog);
            win.setGravity(Gravity.CENTER);
            // A transparent background lets the layout draw its own shape. Assigning flags below
            // replaces any existing window flags with FLAG_DIM_BEHIND alone, dimming the guide to
            // half.
            win.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            win.setAttributes(lp);
            TextView textView = (TextView) win.findViewById(R.id.tv_1);
            TextView tv_cancel = (TextView) win.findViewById(R.id.tv_cancel);
            TextView tv_agree = (TextView) win.findViewById(R.id.tv_agree);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the dialog and the guide itself; nothing is stored, so the
                    // dialog appears again on the next launch.
                    dialog.cancel();
                    finish();
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores acceptance so onCreate skips the dialog from now on, then reports
                    // consent to the location library and starts push setup only after agreement.
                    PreferenceUtils.getInstance(GuidePageActivity.this).setFirstPrivacyPolicy(true);
                    AMapLocationClient.updatePrivacyAgree(GuidePageActivity.this, true);
                    PushAgent.getInstance(GuidePageActivity.this);
                    PushHelper.initPush(getApplicationContext());
                    dialog.cancel();
                }
            });
            String s = readAsset("privacy_policy.txt");
            textView.setText(s);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(s);
            String service = "《服务协议》";
            // The service span covers the first occurrence of its title and the privacy span below
            // covers the last occurrence of its own title.
            int index = s.indexOf(service);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(GuidePageActivity.this, JsWebPagerActivity.class);
                    intent.putExtra("COMMON_URL", "https://www.travel-app.example/privacy/");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Calling super keeps ClickableSpan's default link colour and underline.
                    super.updateDrawState(ds);
                }
            }, index, index + service.length(), 0);
            String privacy = "《隐私政策》";
            int index2 = s.lastIndexOf(privacy);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(GuidePageActivity.this, JsWebPagerActivity.class);
                    intent.putExtra("COMMON_URL", "https://www.travel-app.example/privacy_statements/");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, index2, index2 + privacy.length(), 0);
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Opens the named asset, reads it through readStream and closes the stream in finally; returns
     * null if the asset cannot be opened.
     */
    public String readAsset(String fileName) {
        InputStream is = null;
        String res = null;
        try {
            is = getAssets().open(fileName);
            res = readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On later launches, finish plus return stops this activity before it builds any layout.
        if (!PreferenceUtils.getInstance(this).isFirstUse()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_guide_page);
        // Until consent is stored, the location library is told the notice is shown, and the
        // dialog opens while the guide still loads behind it.
        if (!PreferenceUtils.getInstance(this).isFirstPrivacyPolicy()) {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            showPrivacyDialog();
        }
        pager = (ViewPager) findViewById(R.id.pager);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4});
        pager.setAdapter(guidePagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 4 is the finish page for the four images passed above, so the tabs hide
                // there and reappear when swiping back.
                if (4 == position) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
