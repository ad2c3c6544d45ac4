/*
 * Runs the refund screen for one train order. It reads a TrainOrder from the launching intent,
 * fills the passenger, seat and price views, and on confirmation posts the order's oid to the
 * refund endpoint. refundParams is built once in initData and shared by every submission, so a
 * verification code added later goes with any resubmission. A response with rc 1 whose data
 * carries code -2 opens a dialog that collects the code, stores it in refundParams and resubmits,
 * while rc 0 opens OrderActivity. onCreate must set the layout before bindViews, which chains view
 * lookup, listener wiring, intent reading and display in that order.
 */
package com.obdevo.nortavel.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.model.Passenger;
import com.obdevo.nortavel.booking.fragment.TrainRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainRuleListener;
import com.obdevo.nortavel.booking.view.CustomEditTextDialog;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderTrainRefundActivity extends BaseActivity implements View.OnClickListener, TrainRuleListener {

    private int startType;
    private TextView passengerNameView, passengerIdView, seatInfoView,
            originalPriceView, refundPriceView, expectPriceView, confirmButton, ruleView;
    private Passenger passenger;
    private TrainInfo.TrainSeat trainSeat;
    /**
     * Declared as Order, but initData casts the extra to TrainOrder, so it always holds a
     * TrainOrder here; fillOrderInfo casts it back to reach the train, passenger and seat.
     */
    private Order refundOrder;
    private TrainInfo train;
    /**
     * Body of every refund call: it always holds oid, and it holds verificationCode only between a
     * successful code entry and a cancel of the code dialog.
     */
    private Map<String, Object> refundParams;
    private String verificationCode;
    /**
     * Set to true when the server answers code -2 and reset to false on cancel;
     * validateVerificationCode reads it together with verificationCode.
     */
    private boolean verificationRequired;

    /**
     * Builds the request on the IO scheduler and delivers the result on the main thread, so
     * onSuccess can start activities and show dialogs; the subscription is kept in the inherited
     * subscriptions collection.
     */
    private void submitRefund(Map<String, Object> refundParams) {
        NetUtils netUtils = NetUtils.getInstance(this);
        subscriptions.add(netUtils.getPlatformRetrofit()
                .create(BookingService.class)
                .refundZiRuTrainOrder(refundParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler) {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onSuccess(CommonBean bean) {
                        // rc 0 means the refund went through; OrderActivity is started without
                        // finishing this screen.
                        if (bean.getRc() == 0) {
                            Intent intent = new Intent(OrderTrainRefundActivity.this, OrderActivity.class);
                            OrderTrainRefundActivity.this.startActivity(intent);
                        } else if (bean.getData() != null && bean.getRc() == 1) {
                            try {
                                JsonObject json = OrderTrainRefundActivity.this.gson.fromJson(bean.getData(), JsonObject.class);
                                if (json.has("code")) {
                                    int status = json.get("code").getAsInt();
                                    // -2: the refund needs a verification code from 12306
                                    if (status == -2) {
                                        showVerificationDialog();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("TAG", "onSuccess: " + e.getMessage());
                            }
                        } else {
                            com.coder.zzq.smartshow.a.c.a(bean.getMsg());
                        }
                    }
                }));
    }

    /**
     * Needs the layout set by onCreate first, because every findViewById would otherwise return
     * null.
     */
    private void bindViews() {
        passengerNameView = (TextView) findViewById(R.id.tv_passager_name_refund);
        passengerIdView = (TextView) findViewById(R.id.tv_passager_id_refund);
        seatInfoView = (TextView) findViewById(R.id.tv_seat_info_refund);
        originalPriceView = (TextView) findViewById(R.id.tv_orignal_price_value_refund);
        refundPriceView = (TextView) findViewById(R.id.tv_refund_price_value_refund);
        expectPriceView = (TextView) findViewById(R.id.tv_expect_price_refund);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_train_refund);
        ruleView = (TextView) findViewById(R.id.tv_train_refund_rule);
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(OrderTrainRefundActivity.this);
        ruleView.setOnClickListener(OrderTrainRefundActivity.this);

        toolbar.setBackgroundResource(R.color.transparent);

        initData();
    }

    private void initData() {
        setTitle("申请退票", false);

        // The value read here is kept in startType.
        startType = this.getIntent().getIntExtra("START_TYPE", 1185097);
        // The launcher must supply ORDER_REFUND_DATA as a TrainOrder: a missing extra fails at
        // getOid below, and another Order subtype fails this cast.
        refundOrder = (TrainOrder) this.getIntent().getSerializableExtra("ORDER_REFUND_DATA");

        refundParams = new HashMap<>(7);
        refundParams.put("oid", refundOrder.getOid());

        fillOrderInfo();
    }

    /**
     * The expected refund is shown as the full seat price, and the service amount is shown
     * separately, with no subtraction done here.
     */
    private void fillOrderInfo() {
        train = ((TrainOrder) refundOrder).getTrain();
        passenger = ((TrainOrder) refundOrder).getPassenger();
        trainSeat = (((TrainOrder) refundOrder).getTrainSeat());

        if (passenger != null) {
            passengerNameView.setText(passenger.getPassengerName());
            passengerIdView.setText(passenger.getCardNum());
            seatInfoView.setText(((TrainOrder) refundOrder).getSeatNo());
        } else {
            passengerNameView.setText("");
            passengerIdView.setText("");
            seatInfoView.setText("");
        }

        if (trainSeat != null) {
            originalPriceView.setText(String.valueOf(trainSeat.getPrice()));
            expectPriceView.setText(String.valueOf(trainSeat.getPrice()));
        } else {
            // refundPriceView is cleared here, but the service-amount check below always sets it
            // again.
            originalPriceView.setText("");
            refundPriceView.setText("");
            expectPriceView.setText("");
        }
        // A positive service amount is shown after the currency sign; zero or a negative amount
        // shows ￥0.
        if (train.getServiceAmount() > 0) {
            refundPriceView.setText("￥" + train.getServiceAmount());
        } else {
            refundPriceView.setText("￥0");
        }
    }

    private void showRefundRuleFragment() {
        TrainRuleFragment fragment = TrainRuleFragment.newInstance();
        fragment.setListener(OrderTrainRefundActivity.this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Putting the transaction on the back stack lets the Back key remove the rule fragment
        // again.
        transaction.addToBackStack(null);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.cl_order_train_refund, fragment);
            transaction.commit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_train_refund);
        bindViews();
    }


    /**
     * Returns false only when a code is required but empty; when a code is required and present,
     * it is copied into refundParams as a side effect.
     */
    private boolean validateVerificationCode() {
        if (verificationRequired && TextUtils.isEmpty(verificationCode)) {
            Toast.makeText(OrderTrainRefundActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (verificationRequired && !TextUtils.isEmpty(verificationCode)) {
            refundParams.put("verificationCode", verificationCode);
        }

        return true;
    }

    /**
     * The rule fragment calls these while it shows and hides, so the toolbar is hidden exactly
     * while the rules cover the screen.
     */
    @Override
    public void onRuleShow() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onRuleHide() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void showVerificationDialog() {
        // Set before the dialog appears, so validateVerificationCode demands a code for any
        // submission made through it.
        verificationRequired = true;
        final CustomEditTextDialog dialog = new CustomEditTextDialog(OrderTrainRefundActivity.this);
        final TextView titleTextView = (TextView) dialog.getTitleView();
        // Tapping the title opens the SMS composer addressed to the number in the hint, with a
        // fixed body, so the user can request a code.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", "12306");
                sendIntent.putExtra("sms_body", "666");
                startActivity(sendIntent);
            }
        });
        final EditText editText = (EditText) dialog.getEditText();
        editText.setHint("请输入12306返回的验证码");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input clears the stored code and leaves the dialog open.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    com.coder.zzq.smartshow.a.c.a("请填写验证码");
                    verificationCode = "";
                } else {
                    verificationCode = editText.getText().toString().trim();
                    // The code is non-empty here, so validation passes, puts it in refundParams,
                    // and the refund is resubmitted before the dialog closes.
                    if (validateVerificationCode()) {
                        submitRefund(refundParams);
                        dialog.dismiss();
                    }
                }
            }
        });
        // Cancel undoes all code state, so the next confirm sends the plain oid-only request.
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCode = "";
                verificationRequired = false;
                refundParams.remove("verificationCode");
                dialog.dismiss();
            }
        });
        dialog.setTitleText(getString(R.string.hint_verification_code));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are ignored, which keeps double taps from
        // opening two dialogs.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            switch (v.getId()) {
                case R.id.tv_confirm_train_refund:
                    new AlertDialog.Builder(OrderTrainRefundActivity.this)
                            .setTitle("确定要退票吗？")
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitRefund(refundParams);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    break;
                // Only ruleView shares this listener besides the confirm button, so every other
                // click opens the rules.
                default:
                    showRefundRuleFragment();
            }
        }
    }
}
