/*
 * Shows the confirmation screen for changing a booked flight ticket to another flight and cabin,
 * then sends the change to the server. onCreate calls initViews, which binds the views and calls
 * fillData. fillData reads five serializable intent extras, fills the flight, passenger and price
 * views, and builds the two request maps. Tapping the pay button runs validateAndSubmit: a
 * validation request is sent first, and only its approval triggers the submit request, whose
 * success opens BookingOrderPayedActivity. Tapping the bottom bar toggles an animated price-detail
 * pop, which hidePop, onBackPressed and a tap on its backdrop close.
 */
package com.obdevo.nortavel.order.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.model.FlightPassenger;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is both the scroll listener for scrollView and the click listener for popLayout,
 * rlBottom and toPayView, so onScrollChange and onClick receive all of those events.
 */
public class OrderSingChangedPayingActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {
    private View popLayout;
    private TextView titleView, startTimeView, endTimeView, endTimeLabelView, startPlaceView, endPlaceView, airTimeView;
    private ImageView airlineLogo;
    private TextView flightTipView;
    private TextView ticketPriceView, ticketCountView, taxPriceView, totalPriceView, totalCountView;
    private NestedScrollView scrollView;
    private View popContent;
    private AppBarLayout appBarLayout;
    private TextView passengerNameView, passengerIdView;
    private EditText phoneInput, emailInput;
    private TextView payedTypeView;
    private View rlBottom;
    private TextView priceTotalView;
    private TextView serviceAmountView, serviceTipView;
    private ImageView showDetail;
    private TextView toPayView;
    /**
     * Holds exactly one Traveller, built from the order's passenger in fillData and passed to the
     * next screen as an extra.
     */
    private ArrayList<Traveller> travellers = new ArrayList<>(1);

    private Flight flightInfo;
    private CabinEntity cabinInfo;
    private ApplyForDocument applyForInfo;
    private ChangeReason refundReason;
    private PlaneOrder orderInfo;
    /**
     * Price state set in fillData and read by refreshPriceDisplay; totalPrice is recomputed there
     * from ticketPrice and taxPrice.
     */
    private double ticketPrice;
    private int taxPrice;
    private double totalPrice;
    private StaffInfo staffUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads this layout's ids and then calls fillData, so the content view must be
        // set before it.
        setContentView(R.layout.activity_order_sing_changed_paying);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_sing_change_title);
        startTimeView = (TextView) findViewById(R.id.tv_plane_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_plane_end_time);
        endTimeLabelView = (TextView) findViewById(R.id.tv_plane_end_time_lable);
        startPlaceView = (TextView) findViewById(R.id.tv_start_air_place);
        endPlaceView = (TextView) findViewById(R.id.tv_end_air_place);
        airTimeView = (TextView) findViewById(R.id.tv_air_time);
        airlineLogo = (ImageView) findViewById(R.id.iv_air_line_logo);
        flightTipView = (TextView) findViewById(R.id.tv_plane_tip1);
        scrollView = (NestedScrollView) findViewById(R.id.nv_scroll);
        // Scroll changes drive the toolbar background through onScrollChange.
        scrollView.setOnScrollChangeListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        popLayout = findViewById(R.id.ll_order_pop);
        popLayout.setOnClickListener(this);
        popContent = findViewById(R.id.cl_order_pop);

        ticketPriceView = (TextView) findViewById(R.id.tv_plane_ticket_price);
        ticketCountView = (TextView) findViewById(R.id.tv_plane_ticket_people);
        taxPriceView = (TextView) findViewById(R.id.tv_plane_ticket_oil_price);
        totalPriceView = (TextView) findViewById(R.id.tv_plane_ticket_total_price);
        totalCountView = (TextView) findViewById(R.id.tv_plane_ticket_total_people);

        // The price-detail pop starts hidden; togglePopAnimation and hidePop test this
        // GONE/VISIBLE state to decide whether to open or close it.
        popLayout.setVisibility(View.GONE);
        passengerNameView = (TextView) findViewById(R.id.tv_passager_name);
        passengerIdView = (TextView) findViewById(R.id.tv_passager_id);
        phoneInput = (EditText) findViewById(R.id.tv_booker_phone);
        emailInput = (EditText) findViewById(R.id.tv_booker_email);
        payedTypeView = (TextView) findViewById(R.id.tv_order_payed_type);
        rlBottom = findViewById(R.id.rl_order_bottom);
        rlBottom.setOnClickListener(this);
        priceTotalView = (TextView) findViewById(R.id.tv_order_price_total);
        serviceAmountView = (TextView) findViewById(R.id.tv_order_service_price);
        serviceTipView = (TextView) findViewById(R.id.tv_order_service_txt);
        showDetail = (ImageView) findViewById(R.id.iv_order_plane_detail_show);
        toPayView = (TextView) findViewById(R.id.tv_order_to_pay);
        toPayView.setOnClickListener(this);

        fillData();
    }

    /**
     * Passes the message to c.a, then after 2000 ms opens MainReplaceActivity with the ORDERLIST
     * extra and finishes this screen. Both the validation and submit handlers use it when the
     * server answers rc "1".
     */
    private void showMessageAndGoHome(String toastMessage) {
        c.a(toastMessage);
        // actionHandler comes from BaseActivity; the delay runs on it, so the navigation happens
        // after the call returns.
        actionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OrderSingChangedPayingActivity.this, MainReplaceActivity.class);
                intent.putExtra("ORDERLIST", "ORDERLIST");
                startActivity(intent);
                finish();
            }
        }, 2000L);
    }

    /**
     * Reads the extras, renders the flight and passenger, computes prices and fills validateParams
     * and submitParams. The extras are read and dereferenced without null checks, so every one of
     * the five keys must be supplied by the caller.
     */
    private void fillData() {
        toolbar.setBackgroundResource(R.color.transparent);
        setTitle("改签确认");
        cabinInfo = (CabinEntity) getIntent().getSerializableExtra("COMMON_ENTITY");
        applyForInfo = (ApplyForDocument) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");
        flightInfo = (Flight) getIntent().getSerializableExtra("COMMON_DATA");
        orderInfo = (PlaneOrder) getIntent().getSerializableExtra("COMMON_DATA_SUB");
        refundReason = (ChangeReason) getIntent().getSerializableExtra("COMMON_DATA_SUB2");

        // The flight date is parsed with pattern yyyy-MM-dd and reused for both the short date and
        // the weekday in the title, followed by the two city names and the cabin grade.
        long startTime = DateUtils.getCustomTime(flightInfo.getFlightDate(), "yyyy-MM-dd");
        titleView.setText(DateUtils.getShortDateInCN(startTime) + "  " + DateUtils.getWeek2(startTime) + "  " + flightInfo.getTakeOffCityName()
                + " - " + flightInfo.getToCityName() + "  " + cabinInfo.getCabinGrade());

        startTimeView.setText(DateUtils.getPlaneHour(flightInfo.getTakeOffTime()));
        // Take-off and landing times are parsed as yyyy-MM-dd HH:mm; when they fall on different
        // days the extra end-time label is shown, otherwise it is hidden.
        if (!DateUtils.sameDay(DateUtils.getCustomTime(flightInfo.getTakeOffTime(), "yyyy-MM-dd HH:mm")
                , DateUtils.getCustomTime(flightInfo.getLandingTime(), "yyyy-MM-dd HH:mm"))) {
            String endTime = DateUtils.getTravelHour(flightInfo.getLandingTime());
            SpannableString ss = new SpannableString(endTime);
            ss.setSpan(new SuperscriptSpan(), endTime.length()
                    , ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), endTime.length()
                    , ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endTimeView.setText(ss);
            endTimeLabelView.setVisibility(View.VISIBLE);
        } else {
            endTimeView.setText(DateUtils.getTravelHour(flightInfo.getLandingTime()));
            endTimeLabelView.setVisibility(View.GONE);
        }
        // The terminal is appended directly to the port name only when it is non-empty and not the
        // literal text "null"; for example port PORT with terminal T2 shows PORTT2, and terminal
        // "null" shows just PORT.
        startPlaceView.setText(!CommonUtils.INSTANCE.isTextEmpty(flightInfo.getTakeOffTerminal()) && !"null".equals(flightInfo.getTakeOffTerminal())
                ? flightInfo.getTakeOffPortname() + flightInfo.getTakeOffTerminal() : flightInfo.getTakeOffPortname());
        endPlaceView.setText(!CommonUtils.INSTANCE.isTextEmpty(flightInfo.getToTerminal()) && !"null".equals(flightInfo.getToTerminal())
                ? flightInfo.getLandingPortName() + flightInfo.getToTerminal() : flightInfo.getLandingPortName());
        // The flight duration is shown with a fixed prefix character in front of it.
        airTimeView.setText("约" + flightInfo.getFlightTime());

        // The airline logo is cached on disk but not in memory.
        Glide.with(this).load(flightInfo.getFlightImg()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(airlineLogo);

        // Both branches build the same airline, flight number and plane text; only the meal suffix
        // differs, chosen by whether getMeal is empty.
        flightTipView.setText(TextUtils.isEmpty(flightInfo.getMeal()) ? flightInfo.getAirlineName() + flightInfo.getFlightNum() + "  |  " + flightInfo.getPlaneType() + flightInfo.getPlaneSize() + "  |  无餐饮"
                : flightInfo.getAirlineName() + flightInfo.getFlightNum() + "  |  " + flightInfo.getPlaneType() + flightInfo.getPlaneSize() + "  |  有餐饮");

        // The order's single passenger supplies the Traveller, the StaffInfo and the read-only
        // contact fields.
        FlightPassenger passenger = orderInfo.getPassenger();
        Traveller traveller = new Traveller();
        traveller.setName(passenger.getPassengerName());
        traveller.setPhone(passenger.getPassengerMobile());
        traveller.setEmail(passenger.getPassengerEmail());
        // getIdType must be a numeric string here and again for the id-type label below, since
        // Integer.parseInt throws on anything else.
        traveller.setIdType(Integer.parseInt(passenger.getIdType()));
        traveller.setIdNumber(passenger.getIdNumber());
        travellers.add(traveller);

        // staffUser is built from the passenger rather than the logged-in user and is passed on as
        // the booker on success.
        staffUser = new StaffInfo();
        staffUser.setStaffUserPhone(passenger.getPassengerMobile());
        staffUser.setStaffUserEmail(passenger.getPassengerEmail());
        staffUser.setStaffUserName(passenger.getPassengerName());
        phoneInput.setText(passenger.getPassengerMobile());
        emailInput.setText(passenger.getPassengerEmail());
        passengerNameView.setText(passenger.getPassengerName());
        passengerIdView.setText(CommonUtils.INSTANCE.getTravellerIdType2(Integer.parseInt(passenger.getIdType()))
                + "  " + passenger.getIdNumber());

        // Phone and email are shown but not editable, because neither focus mode is allowed.
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
        emailInput.setFocusable(false);
        emailInput.setFocusableInTouchMode(false);

        // getFinallyPrice, getAdultAirportPrice and getAdultFuelPrice must parse as numbers.
        ticketPrice = Double.parseDouble(cabinInfo.getFinallyPrice());
        // The airport and fuel fees are summed and then truncated to int, for example 50 + 60.5
        // gives taxPrice 110.
        taxPrice = (int) (Double.parseDouble(flightInfo.getAdultAirportPrice()) + Double.parseDouble(flightInfo.getAdultFuelPrice()));
        // Needs ticketPrice and taxPrice set just above, since it recomputes totalPrice from them.
        refreshPriceDisplay();

        // Both maps are rebuilt on each fillData call; validateAndSubmit relies on them being
        // filled before the pay button can fire.
        validateParams = new HashMap(7);
        submitParams = new HashMap(7);

        // The validation request carries route, date, flight, supplier, cabin, order number,
        // ticket number and applyForId.
        validateParams.put("fromCity", flightInfo.getTakeOffCity());
        validateParams.put("toCity", flightInfo.getToCity());
        validateParams.put("flightDate", DateUtils.getNiDingDate(flightInfo.getTakeOffTime()));
        validateParams.put("flightNum", cabinInfo.getFlightNum());
        validateParams.put("supplierId", cabinInfo.getSupplierId());
        validateParams.put("cabinId", cabinInfo.getId());
        validateParams.put("orderNumber", orderInfo.getCustomId());
        validateParams.put("ticketNum", orderInfo.getTicketNum());
        validateParams.put("applyForId", orderInfo.getApplyId());

        // The submit request carries the same keys as validation plus the change reason.
        submitParams.put("fromCity", flightInfo.getTakeOffCity());
        submitParams.put("toCity", flightInfo.getToCity());
        submitParams.put("applyForId", orderInfo.getApplyId());
        submitParams.put("supplierId", cabinInfo.getSupplierId());
        submitParams.put("flightDate", DateUtils.getNiDingDate(flightInfo.getTakeOffTime()));
        submitParams.put("flightNum", cabinInfo.getFlightNum());
        submitParams.put("orderNumber", orderInfo.getCustomId());
        submitParams.put("ticketNum", orderInfo.getTicketNum());
        submitParams.put("cabinId", cabinInfo.getId());
        // The reason's dictValue and dictName travel as number and explanation; refundReason must
        // therefore be present in the intent.
        submitParams.put("refundOrChangeReasonNumber", refundReason.getDictValue());
        submitParams.put("refundOrChangeReasonExplain", refundReason.getDictName());
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar turns opaque once scrolled 34 px or more and transparent below that;
        // togglePopAnimation uses the same threshold.
        toolbar.setBackgroundResource(scrollY >= 34 ? R.color.colorPrimary : R.color.transparent);
    }

    /**
     * Opens the pop when popLayout is GONE and closes it otherwise; onClick rotates the arrow
     * before calling it, unlike hidePop, which rotates it itself.
     */
    private void togglePopAnimation() {
        Animation animation;
        if (popLayout.getVisibility() == View.GONE) {
            // Only when the page is scrolled past the toolbar threshold is the app bar shown
            // dimmed behind the pop.
            if (scrollView.getScrollY() >= 34) {
                appBarLayout.setVisibility(View.VISIBLE);
                appBarLayout.setAlpha(0.4f);
            }
            popLayout.setVisibility(View.VISIBLE);
            // The toolbar is dimmed while the pop is open and restored to full alpha when the exit
            // animation ends.
            toolbar.setAlpha(0.5f);
            animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_enter);
            animation.setDuration(300);
            popContent.startAnimation(animation);
            // The listener is attached after startAnimation; popContent becomes VISIBLE only in
            // onAnimationEnd.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popContent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The exit path plays the exit animation and defers hiding the app bar, content and
            // backdrop to its end, so the content stays visible while it animates out.
            animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_exit);
            animation.setDuration(300);
            popContent.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appBarLayout.setVisibility(View.GONE);
                    popContent.setVisibility(View.GONE);
                    popLayout.setVisibility(View.GONE);
                    toolbar.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Does nothing if the pop is already hidden; otherwise plays the same exit sequence as
     * togglePopAnimation.
     */
    private void hidePop() {
        if (popLayout.getVisibility() == View.VISIBLE) {
            Animation animation;
            animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_exit);
            animation.setDuration(300);
            popContent.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appBarLayout.setVisibility(View.GONE);
                    popContent.setVisibility(View.GONE);
                    popLayout.setVisibility(View.GONE);
                    toolbar.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The arrow flips between 0 and 180 degrees here, so callers must not rotate it again.
            showDetail.setRotation(180 == showDetail.getRotation() ? 0 : 180);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open pop; only a second press with the pop hidden leaves the
        // screen.
        if (popLayout.getVisibility() == View.VISIBLE) {
            hidePop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only when RepeatedlyClickUtils.isNotFastClick returns true, which
        // gates all three buttons, including pay.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            switch (view.getId()) {
                case R.id.ll_order_pop:
                    hidePop();
                    break;
                case R.id.rl_order_bottom:
                    // Any rotation other than 180 becomes 180, and 180 becomes 0, keeping the
                    // arrow in step with the toggle.
                    showDetail.setRotation(180 == showDetail.getRotation() ? 0 : 180);
                    togglePopAnimation();
                    break;
                case R.id.tv_order_to_pay:
                    validateAndSubmit();
                    break;
            }
        }
    }

    /**
     * Raw maps filled in fillData; they share most keys, and submitParams adds the two reason
     * fields.
     */
    private Map validateParams, submitParams;

    // validates the change first and only submits it when the ticket may be changed
    private void validateAndSubmit() {
        // The request chain runs on the io scheduler, so the flatMap body is off the main thread
        // and UI work inside it goes through runOnUiThread; only the final result is observed on
        // the main thread.
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .validateZteSingChange(validateParams).flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(final JsonObject jsonObject) {
                        // rc "0" means the validation call answered; the nested data.flag decides
                        // whether the change is allowed.
                        if ("0".equals(jsonObject.get("rc").getAsString())) {
                            if ("Y".equals(jsonObject.getAsJsonObject("data").get("flag").getAsString())) {
                                // With flag "Y" the submit request replaces the validation result,
                                // so onSuccess only ever sees the submit response.
                                return NetUtils.getInstance(OrderSingChangedPayingActivity.this).getPlatformRetrofit().create(BookingService.class).submitZteSingChange(submitParams);
                            } else {
                                // Any flag other than "Y" shows a fixed message and falls through
                                // to the empty observable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        c.a("机票不可改期");
                                    }
                                });
                            }
                        } else if ("1".equals(jsonObject.get("rc").getAsString())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessageAndGoHome(jsonObject.get("msg").getAsString());
                                }
                            });
                        } else {
                            // For any other rc the message is shown only if non-empty; msg must
                            // still exist in the response, since getAsString is called on it.
                            if (!CommonUtils.INSTANCE.isTextEmpty(jsonObject.get("msg").getAsString())) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        c.a(jsonObject.get("msg").getAsString());
                                    }
                                });
                            }
                        }
                        // Every non-approved case ends here; the empty observable completes
                        // without emitting, so onSuccess is not called for it.
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(OrderSingChangedPayingActivity.this, actionHandler) {
                    @Override
                    protected void onSuccess(JsonObject object) {
                        // Submit rc "0" opens BookingOrderPayedActivity with the cabin, order,
                        // flight, booker, traveller list and reason, then finishes this screen.
                        if ("0".equals(object.get("rc").getAsString())) {
                            Intent intent = new Intent(OrderSingChangedPayingActivity.this, BookingOrderPayedActivity.class);
                            // The start type is a fixed int value that the next screen receives
                            // under START_TYPE.
                            intent.putExtra("START_TYPE", 538446105);
                            intent.putExtra("COMMON_ENTITY", cabinInfo);
                            intent.putExtra("COMMON_ENTITY_SUB2", orderInfo);
                            intent.putExtra("COMMON_DATA", flightInfo);
                            intent.putExtra("COMMON_DATA_SUB", staffUser);
                            intent.putExtra("COMMON_DATA_SUB2", travellers);
                            intent.putExtra("COMMON_REASON", refundReason);
                            startActivity(intent);
                            finish();
                        } else if ("1".equals(object.get("rc").getAsString())) {
                            showMessageAndGoHome(object.get("msg").getAsString());
                        }
                    }
                }));
    }

    /**
     * Renders the bottom total and the price-detail pop from ticketPrice, taxPrice and the cabin
     * service amount.
     */
    private void refreshPriceDisplay() {
        // For example ticketPrice 1230.5 and taxPrice 110 give totalPrice 1340.5, shown as 1340
        // because it is cast to int below.
        totalPrice = ticketPrice + taxPrice;

        // The currency sign is coloured and drawn at half size, then joined with the bold,
        // coloured integer total.
        SpannableString adultPriceInfo = new SpannableString("￥");
        int color = getResources().getColor(R.color.flight_price_color);
        adultPriceInfo.setSpan(new ForegroundColorSpan(color), 0, adultPriceInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        adultPriceInfo.setSpan(new RelativeSizeSpan(0.5f), 0, adultPriceInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString dollor = new SpannableString(String.valueOf((int) totalPrice));
        dollor.setSpan(new ForegroundColorSpan(color), 0, dollor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dollor.setSpan(new StyleSpan(Typeface.BOLD), 0, dollor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The service amount line and tip are shown only when the amount is non-empty and does not
        // start with "0.0"; for example "25.00" shows "+￥25.00", while "0.00" hides both.
        if (!TextUtils.isEmpty(cabinInfo.getServiceAmount()) && !cabinInfo.getServiceAmount().startsWith("0.0")) {
            priceTotalView.setText(TextUtils.concat(adultPriceInfo, dollor));
            serviceAmountView.setVisibility(View.VISIBLE);
            serviceAmountView.setText("+￥" + cabinInfo.getServiceAmount());
            serviceTipView.setVisibility(View.VISIBLE);
        } else {
            priceTotalView.setText(TextUtils.concat(adultPriceInfo, dollor));
            serviceAmountView.setVisibility(View.GONE);
            serviceTipView.setVisibility(View.GONE);
        }

        // The span covers only index 0, the currency sign, shrinking it to 0.75 of the price text
        // size.
        adultPriceInfo = new SpannableString("￥" + (int) ticketPrice);
        adultPriceInfo.setSpan(new RelativeSizeSpan(0.75f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketPriceView.setText(adultPriceInfo);
        // Passenger counts are fixed at one, matching the single entry in travellers.
        ticketCountView.setText(String.format("x%d人", 1));
        taxPriceView.setText("￥" + taxPrice);
        adultPriceInfo = new SpannableString("￥" + (int) totalPrice);
        adultPriceInfo.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(adultPriceInfo);
        totalCountView.setText(String.format("共%d人", 1));
    }
}
