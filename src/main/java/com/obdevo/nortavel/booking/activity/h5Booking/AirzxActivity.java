/*
 * Reads the booking type and the application from the intent and stops early when there is no
 * staff id. Otherwise it posts a JSON login body and writes the HTML string in the reply straight
 * into the inherited web view. PartnerWebActivity calls initData only after initViews has set up
 * webView, so the success callback always has a view to load into. The request is kept in the
 * inherited subscriptions. A network failure just closes the screen, while a fatal server error
 * goes through onFatal.
 */
package com.obdevo.nortavel.booking.activity.h5Booking;

import android.text.TextUtils;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.StringSubscriber;
import com.obdevo.nortavel.order.model.Order;

/**
 * 中航(airzx) flight booking: logs the application's staff in at the partner for the booking type
 * in "start_type" (an Order type) and the application in "delivery_entity", then loads the HTML
 * page the server returns, as CTripActivity does.
 */
public class AirzxActivity extends PartnerWebActivity {
    private int startType;
    private ApplyForDocument deliveryEntity;

    @Override
    protected void initData() {
        setTitle(R.string.plane_ticket, true);
        // Without the extra, the booking type falls back to the plane type, and it is sent
        // unchanged as businessType.
        startType = getIntent().getIntExtra("start_type", Order.Companion.getTYPE_PLANE());
        deliveryEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        // The staff id is the login key, so a missing application or an empty id closes the screen
        // before any request is made.
        if (deliveryEntity == null || TextUtils.isEmpty(deliveryEntity.getStaffId())) {
            c.a(getString(R.string.wrong_param_retry));
            finish();
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("staffId", deliveryEntity.getStaffId());
        param.addProperty("applyId", deliveryEntity.getApplyId());
        param.addProperty("businessType", startType);
        param.addProperty("isPhone", true);
        subscriptions.add(NetUtils.getInstance(this).zhxLogin(param, new StringSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(String page) {
                // The reply is the page markup itself rather than a URL, so it is loaded as data.
                webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
            }

            @Override
            protected void onNetworkError(Throwable e) {
                super.onNetworkError(e);
                // After the base handling runs, the screen closes because there is no page to
                // show.
                finish();
            }

            @Override
            protected void onFatalError(int code, String msg, JsonElement data, String moreMsg) {
                // PartnerWebActivity.onFatal puts the code and both messages in the result extras,
                // sets RESULT_OK and finishes.
                AirzxActivity.this.onFatal(code, msg, moreMsg);
            }
        }));
    }
}
