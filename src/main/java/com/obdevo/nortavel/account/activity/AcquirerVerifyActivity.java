/*
 * Shows a QR code built from an access token the receipts service issues for the current company,
 * and replaces it when the token expires. onCreate reads the company id, binds the views and
 * starts the first loadQrCode call. Each successful response schedules the next call on
 * refreshHandler after the token's lifetime, so the code keeps renewing while the activity lives.
 * onDestroy removes the pending runnable so no reload runs after the screen is gone.
 */
package com.obdevo.nortavel.account.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.WriterException;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ReceiptsService;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.utils.BarCode;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.zxing.DensityUtils;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AcquirerVerifyActivity extends BaseActivity {
    private String companyId;
    private Handler refreshHandler = new Handler();
    private ImageView qrImage;
    private TextView expirationText;
    /**
     * Posted by loadQrCode after each successful load; running it starts the next load, which
     * posts it again, forming the refresh loop.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadQrCode();
        }
    };

    private void initViews() {
        setTitle("二维码登录");
        qrImage = (ImageView) findViewById(R.id.im_rooms);
        expirationText = (TextView) findViewById(R.id.tv_right_main);
    }

    private void loadQrCode() {
        // Without a current company nothing is requested and no refresh is scheduled.
        if (companyId == null) {
            return;
        }
        subscriptions.add(NetUtils.getInstance(this).getReceiptsRetrofit()
                .create(ReceiptsService.class)
                .getGenerate(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler) {
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onSuccess(CommonBean stringCommonBean) {
                        // Only rc 0 with data renders a code; any other outcome posts no refresh,
                        // so the loop stops there.
                        if (stringCommonBean.getData() == null) {
                            return;
                        }
                        switch (stringCommonBean.getRc()) {
                            case 0:
                                if (stringCommonBean.getData() != null) {
                                    JsonObject data = new Gson().fromJson(stringCommonBean.getData(), JsonObject.class);
                                    Bitmap bitmap = null;
                                    try {
                                        // The drAccessToken value is encoded at 400dp converted to
                                        // pixels, with the launcher icon as logo; if encoding
                                        // throws WriterException the bitmap stays null and the
                                        // image gets a drawable without a bitmap.
                                        bitmap = BarCode.createQRCodeWithLogoNoBorder(data.get("drAccessToken").getAsString(),
                                                DensityUtils.dpToPx(AcquirerVerifyActivity.this, 400.0F),
                                                BitmapFactory.decodeResource(AcquirerVerifyActivity.this.getResources(), R.mipmap.ic_launcher));
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    } finally {
                                        Log.i("AcquirerVerifyActivity", " : ");
                                    }

                                    qrImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    // expiration is in seconds: 300 shows 5 minutes and reloads
                                    // after 300000 ms; integer division rounds down, so 90 shows 1
                                    // minute while the reload still waits 90000 ms.
                                    int exp = data.get("expiration").getAsInt();
                                    int expMinute = exp / 60;
                                    long time = TimeUnit.MILLISECONDS.convert(exp, TimeUnit.SECONDS);
                                    expirationText.setText("当前二维码可用时间" + expMinute + "分钟");
                                    refreshHandler.postDelayed(refreshRunnable, time);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        companyId = PreferenceUtils.getInstance(this).getCurrentCompanyId();
        initViews();
        loadQrCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh so the handler does not call loadQrCode on a destroyed
        // activity.
        refreshHandler.removeCallbacks(refreshRunnable);
    }
}
