package com.obdevo.nortavel.booking.activity.h5Booking;

import android.text.TextUtils;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.PreferenceUtils;

/**
 * 神州专车: logs the current company's staff in through the partner's free login and shows the
 * car page the server returns (its URL is the data of the reply). The callers only open it when
 * the staff has a phone number.
 */
public class ShenZhouCar extends PartnerWebActivity {

    @Override
    protected void initData() {
        setTitle(R.string.special_car, true);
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
}
