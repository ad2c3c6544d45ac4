/*
 * Runs the screen where a user confirms moving an existing train order onto another train, then
 * submits that change. initData reads the order, the optional chosen seat and the new train from
 * the intent, and builds two parameter maps: orderParams for the change request and trainParams
 * for the stop-station query. fillViews then shows the new train and the passenger. Confirming
 * goes through validateInput, which adds a verification code and any picked seats to orderParams,
 * and then through submitChangeOrder. A reply with rc 1 and code -2 opens showVerificationDialog,
 * which sets verificationRequired and resubmits the same orderParams once a code is typed.
 */
package com.obdevo.nortavel.booking.activity.sscl.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.model.Passenger;
import com.obdevo.nortavel.booking.model.SeatOrder;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.adapter.TrainSeatAdapter;
import com.obdevo.nortavel.booking.fragment.TrainRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainRuleListener;
import com.obdevo.nortavel.booking.fragment.TrainStopStationDialog;
import com.obdevo.nortavel.booking.view.CustomEditTextDialog;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.CustomerProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookingTrainOrderPayingActivity extends BaseActivity implements View.OnClickListener, TrainRuleListener {

    /**
     * Read from the START_TYPE extra in initData, with 1184037 when the extra is absent.
     */
    private int startType;

    /**
     * Declared as Order but always filled by casting the extra to TrainOrder, so the TrainOrder
     * casts elsewhere in the class hold.
     */
    private Order order;

    private TrainSeatAdapter seatAdapter;

    /**
     * changeTrain is the train being changed to, from ORDER_CHANGE_TRAIN; orderTrain is the train
     * already on the order.
     */
    private TrainInfo changeTrain, orderTrain;

    /**
     * May be null; when null, no trainSeatId is sent, no seat picker is built and the change price
     * is left unset.
     */
    private SeatOrder ticketSeat;

    private Passenger passenger;

    private TrainInfo.TrainSeat trainSeat;

    /**
     * orderParams is the request body for the change and is edited in place by validateInput
     * before each submit; trainParams only feeds the stop-station query.
     */
    private Map<String, Object> orderParams, trainParams;

    private CustomerProgressDialog progressDialog;

    // 经停站
    private TrainStopStationDialog stopStationDialog;
    private ArrayList<StopStation> stopStations;

    /**
     * Set from the verification dialog; checked by validateInput only while verificationRequired
     * is true.
     */
    private String verificationCode;
    /**
     * Turned on when the server asks for a code and turned off only by the dialog's cancel button.
     */
    private boolean verificationRequired;

    /**
     * The company pay account whose package matches the order; when none matches it stays null and
     * callService dials the default number.
     */
    private PayAccount payAccount;

    private ImageView topBgImage, payTypeImage, scheduleLogo;

    private TextView titleView, payStatusText, changePriceText, outTipText, trainNumText,
            startPlaceText, startTimeText, endPlaceText, endTimeText, overDaysText,
            durationText, startDateText, endDateText, passengerNameText,
            passengerIdText,
            seatInfoText,
            seatTypeText,
            priceText,
            ticketStatusText,
            changeTipText, cancelButton, confirmButton;

    private RecyclerView seatRecyclerView;

    private RelativeLayout seatLayout;

    private LinearLayout serviceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs as a chain, initViews then bindListeners then initData then fillViews, so
        // every view is found before any text is set.
        setContentView(R.layout.activity_order_train_change_paying);
        initViews();
    }

    private void initViews() {
        topBgImage = (ImageView) findViewById(R.id.iv_topbg_train_changing);
        titleView = (TextView) findViewById(R.id.tv_title);

        payTypeImage = (ImageView) findViewById(R.id.iv_train_pay_type);

        payStatusText = (TextView) findViewById(R.id.tv_booking_paying_status_txt);
        changePriceText = (TextView) findViewById(R.id.tv_train_ticket_change_price);
        outTipText = (TextView) findViewById(R.id.tv_train_ticket_out_tip);
        trainNumText = (TextView) findViewById(R.id.tv_train_num_changing);
        startPlaceText = (TextView) findViewById(R.id.tv_train_start_place_changing);
        endPlaceText = (TextView) findViewById(R.id.tv_train_end_place_changing);
        scheduleLogo = (ImageView) findViewById(R.id.iv_schedule_logo);
        startTimeText = (TextView) findViewById(R.id.tv_train_start_time_changing);
        endTimeText = (TextView) findViewById(R.id.tv_train_end_time_changing);
        overDaysText = (TextView) findViewById(R.id.tv_train_over_changing);
        durationText = (TextView) findViewById(R.id.tv_train_duration_changing);
        startDateText = (TextView) findViewById(R.id.tv_train_start_date);
        endDateText = (TextView) findViewById(R.id.tv_train_end_date);
        passengerNameText = (TextView) findViewById(R.id.tv_passager_name_changing);
        passengerIdText = (TextView) findViewById(R.id.tv_passager_id_changing);
        seatInfoText = (TextView) findViewById(R.id.tv_seat_info_changing);
        seatTypeText = (TextView) findViewById(R.id.tv_seat_type_changing);
        priceText = (TextView) findViewById(R.id.tv_train_price_changing);
        ticketStatusText = (TextView) findViewById(R.id.tv_ticket_status_changing);
        seatRecyclerView = (RecyclerView) findViewById(R.id.rv_chooseseats);
        seatLayout = (RelativeLayout) findViewById(R.id.rl_chooseseats);
        changeTipText = (TextView) findViewById(R.id.tv_train_change_tip);
        serviceLayout = (LinearLayout) findViewById(R.id.ll_service_changing);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_train_changing);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_train_changing);
        bindListeners();
    }

    private void bindListeners() {
        scheduleLogo.setOnClickListener(this);
        changeTipText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // toolbar is inherited from BaseActivity and made transparent so the top background image
        // shows through.
        toolbar.setBackgroundResource(R.color.transparent);
        payStatusText.setTextColor(getResources().getColor(R.color.flight_price_color));

        initData();
    }

    private void initData() {
        setTitle("改签确认", false);

        startType = getIntent().getIntExtra("START_TYPE", 1184037);
        // The cast throws ClassCastException if the extra is not a TrainOrder.
        order = (TrainOrder) getIntent().getSerializableExtra("ORDER_CHANGE_DATA");
        ticketSeat = (SeatOrder) getIntent().getSerializableExtra("ORDER_CHANGE_SEAT");
        changeTrain = (TrainInfo) getIntent().getSerializableExtra("ORDER_CHANGE_TRAIN");

        // The original train, passenger and seat type all come from the order itself, not from
        // intent extras.
        orderTrain = ((TrainOrder) order).getTrain();
        passenger = ((TrainOrder) order).getPassenger();
        trainSeat = ((TrainOrder) order).getTrainSeat();

        orderParams = new HashMap<>(7);
        orderParams.put("oid", order.getOid());
        orderParams.put("trainId", changeTrain.getId());
        // Only sent when a seat was chosen on the previous screen.
        if (ticketSeat != null)
            orderParams.put("trainSeatId", ticketSeat.getBookSeat().getId());

        trainParams = new HashMap<>(7);
        trainParams.put("trainNo", changeTrain.getTrainNo());
        trainParams.put("fromStation", changeTrain.getFromStation());
        trainParams.put("toStation", changeTrain.getToStation());
        trainParams.put("trainDate", changeTrain.getTrainDate());

        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);

        fillViews();

        // Takes the first stored account for the order's company whose packageId equals the
        // order's; later matches are ignored.
        ArrayList<PayAccount> payAccountList = PreferenceUtils.getInstance(this).getPayAccount(order.getCompanyId());
        if (!CommonUtils.INSTANCE.isListEmpty(payAccountList))
            for (PayAccount payAccount : payAccountList)
                if (payAccount.getPackageId().equals(order.getPackageId())) {
                    this.payAccount = payAccount;
                    break;
                }
    }

    /**
     * The price, seat-info and ticket-status rows start hidden, and nothing later in this class
     * shows them again.
     */
    private void fillViews() {
        priceText.setVisibility(View.GONE);
        seatInfoText.setVisibility(View.GONE);
        ticketStatusText.setVisibility(View.GONE);
        if (ticketSeat != null) {
            // Only these four seating codes get the in-page seat picker; any other code leaves
            // seatLayout as the layout defines it.
            if ("M".equals(ticketSeat.getSeating()) || "O".equals(ticketSeat.getSeating())
                    || "P".equals(ticketSeat.getSeating()) || "9".equals(ticketSeat.getSeating())) {
                seatLayout.setVisibility(View.VISIBLE);
                seatAdapter = new TrainSeatAdapter(this, ticketSeat.getSeating(), 1);
                seatRecyclerView.setAdapter(seatAdapter);
                seatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                // Starts with no seat ticked, so validateInput sends no chooseSeats unless the
                // user picks one.
                seatAdapter.setAllChecked(false);
            }

            String ticketAmount = ticketSeat.getTicketAmount();
            double ticketAmountD;
            // An empty amount shows as ￥0.00 instead of failing in parseDouble.
            if (CommonUtils.INSTANCE.isTextEmpty(ticketAmount))
                ticketAmountD = 0;
            else ticketAmountD = Double.parseDouble(ticketAmount);
            // For an amount of "128.5" this builds "￥128.50"; the span covers only index 0, so the
            // currency sign is drawn at half size.
            SpannableString span = new SpannableString(String.format("￥%.2f", ticketAmountD));
            span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changePriceText.setText(span);
        }

            trainNumText.setText(changeTrain.getTrainNo());
            startPlaceText.setText(changeTrain.getFromStation());
            endPlaceText.setText(changeTrain.getToStation());
            startTimeText.setText(changeTrain.getFromTime());
            endTimeText.setText(changeTrain.getToTime());
            // The +N days badge appears only when departure and arrival fall on different calendar
            // days.
            if (!DateUtils.sameDay(DateUtils.getLongTime(changeTrain.getDepartureDate()), DateUtils.getLongTime(changeTrain.getArriveDate()))) {
                overDaysText.setVisibility(View.VISIBLE);
                int overDays = CommonUtils.INSTANCE.getTrainOverDays(changeTrain);
                overDaysText.setText("+" + overDays + "天");
            } else
                overDaysText.setVisibility(View.GONE);
            // runTimeSpan must be a numeric string, because Integer.parseInt throws on anything
            // else.
            durationText.setText(DateUtils.getHumanTime(Integer.parseInt(changeTrain.getRunTimeSpan())));
            // Turns the "yyyy-MM-dd HH:mm:ss" departure time into "MM-dd" and appends the weekday,
            // with two spaces between them.
            startDateText.setText(DateUtils.getShortDate(changeTrain.getDepartureDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd")
                    + "  " + DateUtils.getWeek2(DateUtils.getLongTime(changeTrain.getDepartureDate())));
            endDateText.setText(DateUtils.getShortDate(changeTrain.getArriveDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd")
                    + "  " + DateUtils.getWeek2(DateUtils.getLongTime(changeTrain.getArriveDate())));

        if (passenger != null) {
            passengerNameText.setText(passenger.getPassengerName());
            passengerIdText.setText(passenger.getCardTypeName() + "  " + passenger.getCardNum());
            // The seat type comes from the original order's seat, not from ticketSeat.
            seatTypeText.setText(trainSeat.getSeatName());
        } else {
            passengerNameText.setText("");
            passengerIdText.setText("");
            seatInfoText.setText("");
            seatTypeText.setText("");
            priceText.setText("");
            ticketStatusText.setText("");
        }
    }

    /**
     * Opens the order detail screen with the task cleared, so pressing back cannot return to this
     * confirmation.
     */
    private void cancelChange() {
        Intent intent = new Intent(this, OrderDetailReplaceActivity.class);
        intent.putExtra("START_TYPE", 1198401);
        intent.putExtra("COMMON_ENTITY", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * ACTION_DIAL only fills in the dialer, and the user still has to place the call.
     */
    private void callService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The account's number gets a "tel:" prefix, but the fallback string resource is parsed
        // unchanged and so must be a full URI itself.
        intent.setData(Uri.parse(payAccount != null && !TextUtils.isEmpty(payAccount.getServiceTelphone())
                ? "tel:" + payAccount.getServiceTelphone() :
                getResources().getString(R.string.zyrf_customer_service_tel)));
        startActivity(intent);
    }

    /**
     * Sends the change request on the io scheduler and handles the reply on the main thread; the
     * subscription is kept in subscriptions.
     */
    private void submitChangeOrder(final Map<String, Object> params) {
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .changeZiRuTrainOrder(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The isShowing guard keeps a second call from showing the same progress
                        // dialog twice.
                        if (!progressDialog.isShowing()) progressDialog.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                    }

                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();

                        // On rc 0 the single passenger becomes a one-item Traveller list for the
                        // paid screen, and this activity finishes.
                        if (commonBean.getRc() == 0) {
                            ArrayList<Traveller> travellers = new ArrayList<>(1);
                            Traveller traveller = new Traveller();
                            traveller.setIdNumber(passenger.getCardNum());
                            traveller.setName(passenger.getPassengerName());
                            // The train card type is mapped to an id type name with
                            // getIdTypeNameByTrain before it is handed on.
                            traveller.setIdType(CommonUtils.INSTANCE.getIdTypeNameByTrain(passenger.getCardType()));
                            travellers.add(traveller);

                            Intent intent = new Intent(BookingTrainOrderPayingActivity.this, BookingOrderPayedActivity.class);
                            intent.putExtra("START_TYPE", 1198401);
                            intent.putExtra("COMMON_DATA", changeTrain);
                            intent.putExtra("COMMON_DATA_SUB2", travellers);
                            // The seat is forwarded only when one exists, so the next screen must
                            // accept a missing COMMON_ENTITY.
                            if (ticketSeat != null) intent.putExtra("COMMON_ENTITY", ticketSeat);
                            intent.putExtra("COMMON_ENTITY_SUB2", order);
                            startActivity(intent);
                            finish();
                        } else if (commonBean.getData() != null && commonBean.getRc() == 1) {
                            try {
                                JsonObject mapData = gson.fromJson(commonBean.getData(), JsonObject.class);
                                if (mapData.has("code")) {
                                    if (mapData.get("code").getAsInt() == -2) {
                                        showVerificationDialog();
                                    }
                                }
                            } catch (Exception e) {
                                // A body that will not parse as a JSON object, or a code that is
                                // not an int, ends here with only a log line.
                                Log.i("TAG", "onSuccess: " + e.getMessage());
                            }
                        } else Toast.makeText(context, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Returns false only when a code is required but empty; otherwise it updates orderParams as a
     * side effect and returns true.
     */
    private boolean validateInput() {
        if (verificationRequired && TextUtils.isEmpty(verificationCode)) {
            Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Once a code is put in the map it stays there for later submits, because this branch
        // never removes it.
        if (verificationRequired && !TextUtils.isEmpty(verificationCode))
            orderParams.put("verificationCode", verificationCode);

        // 可能选择了座位
        if (seatAdapter != null && seatAdapter.getSeatTags() != null && seatAdapter.getSeatTags().length > 0 && seatAdapter.getSeatTags()[0] != null) {
            // Joins the seat tags with nothing between them: tags {"1A","2B"} give "[1A, 2B]",
            // then "[1A2B]", then "1A2B" once the brackets are cut off.
            String seatStr = Arrays.toString(seatAdapter.getSeatTags()).replace(", ", "");
            orderParams.put("chooseSeats", seatStr.substring(1, seatStr.length() - 1));
        } else {
            // Removing the key keeps a seat choice from an earlier attempt from being sent again.
            orderParams.remove("chooseSeats");
        }

        return true;
    }

    /**
     * Adds TrainRuleFragment over the cl_order_train_change container and puts it on the back
     * stack, so back removes it; this activity is its listener.
     */
    private void showChooseSeatFragment() {
        TrainRuleFragment fragment = TrainRuleFragment.newInstance();
        fragment.setListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        if (fragment.isAdded())
            transaction.show(fragment);
        else {
            transaction.add(R.id.cl_order_train_change, fragment);
            transaction.commit();
        }
    }

    private void showStopStations() {
        stopStationDialog = TrainStopStationDialog.newInstance(stopStations, changeTrain);
        // This uses the framework fragment manager, not the support one used for
        // TrainRuleFragment.
        stopStationDialog.show(getFragmentManager(), "stopStationFragment");
    }

    /**
     * Fetches the stop list for changeTrain using trainParams, then shows it in a dialog.
     */
    private void queryStopStations() {
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .searchZiRuStopStation(trainParams)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onStart() {
                        // Here the progress dialog is shown before super.onStart(), where
                        // submitChangeOrder shows it after.
                        if (!progressDialog.isShowing()) progressDialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        if (commonBean != null) {
                            // The data is parsed into stopStations only when rc is 0 and data
                            // exists, and that list is what the dialog gets.
                            if (commonBean.getRc() == 0 && commonBean.getData() != null) {
                                stopStations = gson.fromJson(commonBean.getData(), new TypeToken<ArrayList<StopStation>>() {
                                }.getType());
                                showStopStations();
                            } else
                                Toast.makeText(context, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    @Override
    public void onRuleShow() {
        // Hides the toolbar while the rule fragment is showing, and onRuleHide brings it back.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onRuleHide() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets verificationRequired before the dialog opens, so from then on every confirm needs a
     * code until the user cancels the dialog.
     */
    public void showVerificationDialog() {
        verificationRequired = true;
        final CustomEditTextDialog dialog = new CustomEditTextDialog(this);
        TextView textView = (TextView) dialog.getTitleView();
        // Tapping the dialog title opens an SMS composer with a preset address and body.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", "12306");
                intent.putExtra("sms_body", "666");
                startActivity(intent);
            }
        });
        final EditText verificationInput = (EditText) dialog.getEditText();
        verificationInput.setHint("请输入12306返回的验证码");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank entry clears the stored code and keeps the dialog open.
                if (TextUtils.isEmpty(verificationInput.getText().toString().trim())) {
                    com.coder.zzq.smartshow.a.c.a("请填写验证码");
                    verificationCode = "";
                } else {
                    verificationCode = verificationInput.getText().toString().trim();
                    // A non-empty code goes through validateInput, which also refreshes
                    // chooseSeats, before the same orderParams is submitted again.
                    if (validateInput()) {
                        submitChangeOrder(orderParams);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears both fields, so the next confirm submits without a code.
                verificationCode = "";
                verificationRequired = false;
                dialog.dismiss();
            }
        });
        dialog.setTitleText(getString(R.string.hint_verification_code));
        dialog.show();
    }

    /**
     * Sends each click to its action by view id; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.iv_schedule_logo == vId) {
            queryStopStations();
        } else if (R.id.tv_train_change_tip == vId) {
            showChooseSeatFragment();
        } else if (R.id.ll_service_changing == vId) {
            callService();
        } else if (R.id.tv_cancel_train_changing == vId) {
            cancelChange();
        } else if (R.id.tv_confirm_train_changing == vId) {
            // Confirming asks once more before submitting; validateInput puts the chosen seats
            // into orderParams first.
            new AlertDialog.Builder(this).setTitle("确定要改签吗？")
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // validateInput fails only when a code is required but missing, and
                            // then it shows a toast without submitting.
                            if (validateInput())
                                submitChangeOrder(orderParams);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }
}
