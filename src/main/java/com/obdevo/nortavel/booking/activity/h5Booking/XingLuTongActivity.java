/*
 * Resolves the booking type and the application from the intent, then titles the screen by that
 * type. It then checks for a staff id and logs in with the staff id, the type and the application
 * id. The reply's data is a URL, which is loaded into the inherited web view. The title is set
 * before the check, so it is already in place when a missing parameter closes the screen. A
 * network error closes the screen, and a fatal server error hands its code and messages back
 * through PartnerWebActivity.onFatal.
 */
package com.obdevo.nortavel.booking.activity.h5Booking;

import android.text.TextUtils;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.model.Order;

/**
 * 行旅通: logs the application's staff in at the partner for the booking type in "start_type"
 * (an Order type) and the application in "delivery_entity", then shows the booking page the
 * server returns (its URL is the data of the reply).
 */
public class XingLuTongActivity extends PartnerWebActivity {
    private int startType;
    private ApplyForDocument deliveryEntity;

    @Override
    protected void initData() {
        // A missing extra gives the plane type, which both picks the plane title below and is sent
        // to the login.
        startType = getIntent().getIntExtra("start_type", Order.Companion.getTYPE_PLANE());
        deliveryEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        // Train and hotel get their own titles; any other value, the default included, gets the
        // plane title.
        if (startType == Order.Companion.getTYPE_TRAIN()) {
            setTitle(R.string.train_ticket, true);
        } else if (startType == Order.Companion.getTYPE_HOTEL()) {
            setTitle(R.string.stay, true);
        } else {
            setTitle(R.string.plane_ticket, true);
        }
        // Without an application or its staff id there is nothing to log in with, so the screen
        // closes before any request.
        if (deliveryEntity == null || TextUtils.isEmpty(deliveryEntity.getStaffId())) {
            c.a(getString(R.string.wrong_param_retry));
            finish();
            return;
        }
        subscriptions.add(NetUtils.getInstance(this).xltkjLogin(deliveryEntity.getStaffId(), startType, deliveryEntity.getApplyId(),
                new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        // The reply's data is read as a single string and opened as a URL.
                        webView.loadUrl(data.getAsString());
                    }

                    @Override
                    protected void onNetworkError(Throwable e) {
                        super.onNetworkError(e);
                        // After the base handling runs, the screen closes because no page was
                        // loaded.
                        finish();
                    }

                    @Override
                    protected void onFatalError(int code, String msg, JsonElement data, String moreMsg) {
                        // The code and messages go back to the caller as result extras, and the
                        // screen then finishes.
                        XingLuTongActivity.this.onFatal(code, msg, moreMsg);
                    }
                }));
    }
}
