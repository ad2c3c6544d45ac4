/*
 * Shows the confirmation screen after a booking is paid or changed, filling one of three trip
 * cards (flight, train or hotel) from Serializable extras of the launching Intent. onCreate
 * inflates the layout and calls initViews, which binds the views and then calls initShowLayout.
 * initShowLayout reads START_TYPE and picks the card and the one init method that parses the
 * extras, computes the paid total and fills the traveller list. Fields set during that setup
 * (startType, planeTicket, flightInfo, applyEntity, changeApplyEntity, loadingDialog) are read
 * later by the click handlers, searchRule and the back navigation, so setup must finish before any
 * of them run. onRuleShow and onRuleHide record whether the rule fragment is up, and that decides
 * what the back key does.
 */
package com.obdevo.nortavel.booking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelCheckActivity;
import com.obdevo.nortavel.booking.bean.PayInfo;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.booking.model.SeatOrder;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.activity.sscl.plane.BookingPlaneTicketActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.BookingTrainTicketActivity;
import com.obdevo.nortavel.booking.adapter.TravellerAdapter;
import com.obdevo.nortavel.booking.fragment.PlaneRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainRuleListener;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.CustomerProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener for the action texts registered in initViews, and
 * TrainRuleListener so that a PlaneRuleFragment given this activity through setCallback can toggle
 * ruleVisible.
 */
public class BookingOrderPayedActivity extends BaseActivity implements View.OnClickListener, TrainRuleListener {


    private ImageView topBgImage;
    private TextView bookBackText, contactServiceText, orderListText;
    private TextView payedMoneyText, payingStatusText, ticketOutText, trainTicketOutTipText;
    private RelativeLayout trainTripLayout, planeTripLayout, hotelTripLayout;
    private LinearLayout shadowLayout;
    private TextView startPlaceText, endPlaceText, planeStartTimeText, planeEndTimeText, planeEndTimeLabelText, planeTotalTimeText, startAirPlaceText, endAirPlaceText, planeTipText, planeTicketRuleText;
    private TextView trainFromToText, trainInfoDetailText;
    private TextView hotelNameText, hotelDateInText, hotelDateOutText, hotelDayCountText, hotelRoomTypeText, hotelAddressText;
    private RecyclerView bookersRecycler;
    private ImageView airLineLogo, planeSmallIcon;
    private TextView passText, bookerPhoneText, orderEmailText, bookerEmailText, orderPayedTypeText, bookHotelText, bookingPeoplesText;
    private View planeDivider, trainTicketDivider;

    /**
     * Contact order taken from COMMON_ENTITY_SUB2 in the train flow; its phone replaces the staff
     * phone when startType is 1198401.
     */
    private TrainOrder bookerContact;
    private Flight flightInfo;
    /**
     * Cabin chosen for the flight; searchRule overwrites its refund, sign and change policies
     * before handing it to the rule fragment.
     */
    private CabinEntity planeTicket;
    private ApplyForDocument applyEntity;
    /**
     * Change application passed in the plane flow; its apply id is sent instead of applyEntity's
     * when startType is 538446105.
     */
    private PlaneOrder changeApplyEntity;
    private SeatOrder trainTicket;
    private TrainInfo trainOrder;
    private StaffInfo staffData;
    /**
     * Amount shown in payedMoneyText; each init method recomputes it and sets it to 0 when the
     * traveller list is empty or missing.
     */
    private double totalPrice;
    private ArrayList<Traveller> bookers;
    /**
     * startType is the START_TYPE extra, -1 when absent, and steers layout, pricing and
     * navigation; airportFee is the per-person airport plus fuel charge truncated to whole units.
     */
    private int startType, airportFee;
    private ChangeReason changeReason;
    private CustomerProgressDialog loadingDialog;
    private TravellerAdapter bookerAdapter;

    /**
     * True while the rule fragment is up; written only by onRuleShow and onRuleHide and read by
     * onBackPressed.
     */
    private boolean ruleVisible;

    /**
     * Must run after setContentView, since every lookup is made against the inflated layout.
     */
    private void initViews() {
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Large);

        topBgImage = findViewById(R.id.iv_top_bg);
        shadowLayout = findViewById(R.id.ll_shadow_payed);

        payedMoneyText = findViewById(R.id.tv_order_payed_money);
        payingStatusText = findViewById(R.id.tv_booking_paying_status_txt);
        ticketOutText = findViewById(R.id.tv_ticket_out_txt);
        trainTicketOutTipText = findViewById(R.id.tv_train_ticket_out_tip);

        trainTicketDivider = findViewById(R.id.view_train_ticket_divider);
        trainTicketDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bookBackText = findViewById(R.id.tv_book_back);
        bookBackText.setOnClickListener(this);

        contactServiceText = findViewById(R.id.tv_contact_customer_service);
        contactServiceText.setOnClickListener(this);

        orderListText = findViewById(R.id.tv_booking_order_list);
        orderListText.setOnClickListener(this);

        trainTripLayout = findViewById(R.id.rl_train_trip_book);
        trainFromToText = findViewById(R.id.tv_train_from_to);
        trainInfoDetailText = findViewById(R.id.tv_train_info_detail);

        planeTripLayout = findViewById(R.id.rl_plane_trip_order);
        startPlaceText = findViewById(R.id.tv_start_place);
        endPlaceText = findViewById(R.id.tv_end_place);
        planeStartTimeText = findViewById(R.id.tv_plane_start_time);
        planeEndTimeText = findViewById(R.id.tv_plane_end_time);
        planeEndTimeLabelText = findViewById(R.id.tv_plane_end_time_lable);
        planeTotalTimeText = findViewById(R.id.tv_plane_total_time);
        startAirPlaceText = findViewById(R.id.tv_start_air_place);
        endAirPlaceText = findViewById(R.id.tv_end_air_place);
        airLineLogo = findViewById(R.id.iv_air_line_logo);
        passText = findViewById(R.id.tv_plane_pass);
        planeSmallIcon = findViewById(R.id.iv_plane_small);
        planeDivider = findViewById(R.id.view_divier);
        planeDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        planeTipText = findViewById(R.id.tv_plane_tip1);
        planeTicketRuleText = findViewById(R.id.tv_plane_ticket_rule);
        planeTicketRuleText.setOnClickListener(this);

        bookersRecycler = findViewById(R.id.rv_order_bookers);
        bookersRecycler.setLayoutManager(new LinearLayoutManager(this));

        bookerPhoneText = findViewById(R.id.tv_booker_phone);

        orderEmailText = findViewById(R.id.tv_order_email);

        bookerEmailText = findViewById(R.id.tv_booker_email);

        orderPayedTypeText = findViewById(R.id.tv_order_payed_type);
        orderPayedTypeText.setOnClickListener(this);

        bookHotelText = findViewById(R.id.tv_book_hotel);
        bookHotelText.setOnClickListener(this);

        bookingPeoplesText = findViewById(R.id.tv_booking_plane_peoples);

        hotelTripLayout = findViewById(R.id.rl_hotel_trip_book);
        hotelNameText = findViewById(R.id.tv_order_hotel_name_tv);
        hotelDateInText = findViewById(R.id.tv_order_hotel_date_in_tv);
        hotelDateOutText = findViewById(R.id.tv_order_hotel_date_out_tv);
        hotelDayCountText = findViewById(R.id.tv_order_hotel_date_day_tv);
        hotelRoomTypeText = findViewById(R.id.tv_order_hotel_room_type_tv);
        hotelAddressText = findViewById(R.id.tv_order_hotel_address);
        // Called last because the branch code writes into the views bound above.
        initShowLayout();
    }

    //初始化
    private void initShowLayout() {
        // Read once and cached; initTrainView, searchRule and the navigation methods all branch on
        // this field, so it must be set before the init methods run.
        startType = getIntent().getIntExtra("START_TYPE", -1);

        // Each branch hides the cards that do not apply, calls one init method and then creates
        // loadingDialog with a plane or train image; any unmatched value, including the -1
        // default, falls to the last branch.
        if (startType == 572000544) {//酒店支付成功
            setTitle("支付成功", false);
            shadowLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.comment_margin_120), 0, 0);
            topBgImage.setImageResource(R.drawable.ic_train_payed_top);
            planeTripLayout.setVisibility(View.GONE);
            trainTripLayout.setVisibility(View.GONE);
            planeTicketRuleText.setVisibility(View.GONE);
            initHotelView();
            loadingDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        } else if (startType == 538446105) {//改签
            setTitle("改签成功", false);
            ticketOutText.setVisibility(View.GONE);
            payingStatusText.setText("改签成功");
            trainTripLayout.setVisibility(View.GONE);
            hotelTripLayout.setVisibility(View.GONE);
            initPlaneView();
            loadingDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        } else if (startType == 403838745) {//火车支付成功
            setTitle("支付成功", false);
            shadowLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.comment_margin_120), 0, 0);
            topBgImage.setImageResource(R.drawable.ic_train_payed_top);
            ticketOutText.setText("出票中");
            trainTicketOutTipText.setText("正在出票中请耐心等待，稍后会短信及消息通知 若出票失败，票款将原路退回");
            planeTripLayout.setVisibility(View.GONE);//飞机隐藏
            planeTicketRuleText.setVisibility(View.GONE);//飞机隐藏退规签规
            orderEmailText.setVisibility(View.GONE);
            bookerEmailText.setVisibility(View.GONE);//常用邮箱
            trainTripLayout.setVisibility(View.VISIBLE);//火车展示
            hotelTripLayout.setVisibility(View.GONE);//酒店隐藏
            bookingPeoplesText.setText("乘车人");
            contactServiceText.setText("咨询客服");
            orderListText.setText("查看订单");
            initTrainView();
            loadingDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);
        } else if (1198401 == startType) {//火车改签
            setTitle("改签成功", false);
            shadowLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.comment_margin_120), 0, 0);
            topBgImage.setImageResource(R.drawable.ic_train_payed_top);
            ticketOutText.setText("出票中");
            trainTicketOutTipText.setText("正在出票中请耐心等待，稍后会短信及消息通知 若出票失败，票款将原路退回");
            planeTripLayout.setVisibility(View.GONE);//飞机隐藏
            planeTicketRuleText.setVisibility(View.GONE);//飞机隐藏退规签规
            orderEmailText.setVisibility(View.GONE);
            bookerEmailText.setVisibility(View.GONE);//常用邮箱
            trainTripLayout.setVisibility(View.VISIBLE);//火车展示
            hotelTripLayout.setVisibility(View.GONE);//酒店隐藏
            bookingPeoplesText.setText("乘车人");
            contactServiceText.setText("咨询客服");
            orderListText.setText("查看订单");
            initTrainView();
            loadingDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);
        } else {//飞机支付成功
            setTitle("支付成功", false);
            trainTripLayout.setVisibility(View.GONE);
            hotelTripLayout.setVisibility(View.GONE);
            initPlaneView();
            loadingDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        }
    }

    //初始化飞机相关界面
    private void initPlaneView() {
        // The same COMMON_ENTITY key holds a CabinEntity here but a SeatOrder in initTrainView, so
        // the cast only holds when startType routes to this method.
        planeTicket = (CabinEntity) getIntent().getSerializableExtra("COMMON_ENTITY");
        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");//申请单
        changeApplyEntity = (PlaneOrder) getIntent().getSerializableExtra("COMMON_ENTITY_SUB2");//改签申请单
        flightInfo = (Flight) getIntent().getSerializableExtra("COMMON_DATA");
        staffData = (StaffInfo) getIntent().getSerializableExtra("COMMON_DATA_SUB");
        bookers = (ArrayList<Traveller>) getIntent().getSerializableExtra("COMMON_DATA_SUB2");
        changeReason = (ChangeReason) getIntent().getSerializableExtra("COMMON_REASON");

        // Double.parseDouble throws on null or non-numeric text, so the cabin price, airport price
        // and fuel price extras must all be numeric strings.
        double basePrice = Double.parseDouble(planeTicket.getFinallyPrice());
        double airportPrice = Double.parseDouble(flightInfo.getAdultAirportPrice());//机建
        double airportFuelPrice = Double.parseDouble(flightInfo.getAdultFuelPrice());//燃油

        // The int cast drops the fraction of the summed fees: airport 50 and fuel 20.5 give 70.5,
        // stored as 70.
        airportFee = (int) (airportPrice + airportFuelPrice);
        totalPrice = basePrice + airportFee; //单人价格
        // Example: base 500 plus fee 70 is 570 per person; with 2 travellers that is 1140, and a
        // service amount of 20 adds 20 × 2 = 40 for a total of 1180.
        if (!CommonUtils.INSTANCE.isListEmpty(bookers)) {
            totalPrice = totalPrice * bookers.size();
            // Service amounts that are empty or start with 0.0 (such as 0.0 or 0.00) are skipped
            // instead of parsed.
            if (!TextUtils.isEmpty(planeTicket.getServiceAmount()) && !planeTicket.getServiceAmount().startsWith("0.0")) {
                double serviceAmount = Double.parseDouble(planeTicket.getServiceAmount());
                serviceAmount = serviceAmount * bookers.size();
                totalPrice += serviceAmount;
            }
        } else {
            totalPrice = 0;
        }

        // Format to two decimals, then shrink only the first character, the currency sign, to half
        // size: 1180 renders as ￥1180.00 with a small ￥.
        SpannableString spannableString = new SpannableString("￥" + String.format("%.2f", totalPrice));
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payedMoneyText.setText(spannableString);

        startPlaceText.setText(flightInfo.getTakeOffCityName());
        endPlaceText.setText(flightInfo.getToCityName());
        // A stopover is shown when stops is non-empty and not 0; only the first stop's name is
        // used, and the literal string null counts as no name.
        if (!TextUtils.isEmpty(flightInfo.getStops()) && !"0".equals(flightInfo.getStops())) {
            planeSmallIcon.setVisibility(View.GONE);
            passText.setVisibility(View.VISIBLE);
            List<Flight.FlightStop> list = flightInfo.getStopDesc();
            if (!CommonUtils.INSTANCE.isListEmpty(list)) {
                Flight.FlightStop stop = list.get(0);
                if ("null".equals(stop.getName()) || TextUtils.isEmpty(stop.getName())) {
                    passText.setText("经停");
                } else {
                    passText.setText("经停·" + stop.getName());
                }
            } else {
                passText.setText("经停");
            }
        } else {
            passText.setVisibility(View.GONE);
            planeSmallIcon.setVisibility(View.VISIBLE);
        }
        planeStartTimeText.setText(DateUtils.getTravelHour(flightInfo.getTakeOffTime()));
        // Both times are parsed with yyyy-MM-dd HH:mm; when landing falls on a different calendar
        // day than take-off, the extra end-time label is shown, otherwise it is hidden.
        if (!DateUtils.sameDay(DateUtils.getCustomTime(flightInfo.getTakeOffTime(), "yyyy-MM-dd HH:mm"),
                DateUtils.getCustomTime(flightInfo.getLandingTime(), "yyyy-MM-dd HH:mm"))) {
            String time = DateUtils.getTravelHour(flightInfo.getLandingTime());
            SpannableString span = new SpannableString(time);
            span.setSpan(new SuperscriptSpan(), time.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), time.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planeEndTimeText.setText(span);
            planeEndTimeLabelText.setVisibility(View.VISIBLE);
        } else {
            planeEndTimeText.setText(DateUtils.getTravelHour(flightInfo.getLandingTime()));
            planeEndTimeLabelText.setVisibility(View.GONE);
        }
        planeTotalTimeText.setText("约" + flightInfo.getFlightTime());
        // The terminal is appended to the airport name unless it is empty or the literal string
        // null; the same rule applies to the arrival side below.
        if (!CommonUtils.INSTANCE.isTextEmpty(flightInfo.getTakeOffTerminal()) && !"null".equals(flightInfo.getTakeOffTerminal())) {
            startAirPlaceText.setText(flightInfo.getTakeOffPortname() + flightInfo.getTakeOffTerminal());
        } else {
            startAirPlaceText.setText(flightInfo.getTakeOffPortname());
        }
        if (!CommonUtils.INSTANCE.isTextEmpty(flightInfo.getToTerminal()) && !"null".equals(flightInfo.getToTerminal())) {
            endAirPlaceText.setText(flightInfo.getLandingPortName() + flightInfo.getToTerminal());
        } else {
            endAirPlaceText.setText(flightInfo.getLandingPortName());
        }

        // The airline logo is cached on disk by Glide but kept out of the memory cache.
        Glide.with(this).load(flightInfo.getFlightImg()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(airLineLogo);
        // The meal field only decides between 无餐饮 when empty and 有餐饮 otherwise; its content is not
        // displayed.
        if (TextUtils.isEmpty(flightInfo.getMeal())) {
            planeTipText.setText(flightInfo.getAirlineName() + flightInfo.getFlightNum() + "  |  " + flightInfo.getPlaneType() + flightInfo.getPlaneSize() + "  |  " + "无餐饮");
        } else {
            planeTipText.setText(flightInfo.getAirlineName() + flightInfo.getFlightNum() + "  |  " + flightInfo.getPlaneType() + flightInfo.getPlaneSize() + "  |  " + "有餐饮");
        }
        // The traveller list is read-only on this screen, so the delete control is turned off.
        bookerAdapter = new TravellerAdapter(this, bookers);
        bookerAdapter.setShowDelete(false);
        bookersRecycler.setAdapter(bookerAdapter);
        // The contact shown is the staff member's phone and email from COMMON_DATA_SUB.
        bookerPhoneText.setText(staffData.getStaffUserPhone());
        bookerEmailText.setText(staffData.getStaffUserEmail());
        orderPayedTypeText.setText("对公支付");
    }

    //初始化火车的相关界面
    private void initTrainView() {
        // Train extras reuse the plane keys with other types: COMMON_DATA is a TrainInfo here and
        // COMMON_ENTITY a SeatOrder.
        trainOrder = (TrainInfo) getIntent().getSerializableExtra("COMMON_DATA");
        staffData = (StaffInfo) getIntent().getSerializableExtra("COMMON_DATA_SUB");
        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");
        bookerContact = (TrainOrder) getIntent().getSerializableExtra("COMMON_ENTITY_SUB2");
        bookers = (ArrayList<Traveller>) getIntent().getSerializableExtra("COMMON_DATA_SUB2");
        trainTicket = (SeatOrder) getIntent().getSerializableExtra("COMMON_ENTITY");
        trainFromToText.setText(trainOrder.getFromStation() + " - " + trainOrder.getToStation());
        // The train date, given as yyyy-MM-dd, is reformatted to MM月dd日 with the weekday in
        // brackets, followed by the departure time.
        trainInfoDetailText.setText(trainOrder.getTrainNo() + "  " + DateUtils.getShortDate(trainOrder.getTrainDate(), "yyyy-MM-dd", "MM月dd日") + "(" + DateUtils.getWeek2(DateUtils.getCustomTime(trainOrder.getTrainDate(), "yyyy-MM-dd")) + ")" + "  " + trainOrder.getFromTime() + "  " + "发车");

        // Per-person cost is the order's service amount plus the seat's ticket amount: service 5
        // and ticket 100.5 with 3 travellers give 105.5 × 3 = 316.5; a non-numeric ticket amount
        // throws.
        if (!CommonUtils.INSTANCE.isListEmpty(bookers)) {
            totalPrice = (trainOrder.getServiceAmount() + Double.parseDouble(trainTicket.getTicketAmount())) * bookers.size();
        } else {
            totalPrice = 0;
        }
        SpannableString spannableString = new SpannableString("￥" + String.format("%.2f", totalPrice));
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payedMoneyText.setText(spannableString);
        bookerAdapter = new TravellerAdapter(this, bookers);
        bookerAdapter.setShowDelete(false);
        bookersRecycler.setAdapter(bookerAdapter);

        // Only the 1198401 start uses the passed contact order's phone; the other train start
        // shows the staff phone.
        if (1198401 == startType) {
            bookerPhoneText.setText(bookerContact.getPhone());
        } else {
            bookerPhoneText.setText(staffData.getStaffUserPhone());
        }
        orderPayedTypeText.setText("对公支付");
    }

    //酒店的相关界面展示
    private void initHotelView() {
        // Check-in and check-out arrive as long values, with -1 as the default when an extra is
        // missing.
        long startDate = getIntent().getLongExtra("indate", -1);
        long endDate = getIntent().getLongExtra("outdate", -1);
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra(BookingHotelCheckActivity.orderPaymentKey);
        // Hotel name, room type and address are filled only when COMMON_DATA is a HotelInfo2;
        // otherwise those views keep their layout text.
        if (getIntent().getSerializableExtra("COMMON_DATA") != null && getIntent().getSerializableExtra("COMMON_DATA") instanceof HotelInfo2) {
            HotelInfo2 hotelEntity = (HotelInfo2) getIntent().getSerializableExtra("COMMON_DATA");
            hotelNameText.setText(hotelEntity.getHotelName());
            hotelRoomTypeText.setText(payInfo.getCheckInfo().getHotelRoomsName());
            hotelAddressText.setText(hotelEntity.getAddress());
        }


        staffData = (StaffInfo) getIntent().getSerializableExtra("COMMON_DATA_SUB");
        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");
        bookers = (ArrayList<Traveller>) getIntent().getSerializableExtra("COMMON_DATA_SUB2");

        String startTime = DateUtils.getAccountDate(startDate);
        String endTime = DateUtils.getAccountDate(endDate);
        // The night count comes from DateUtils.getDaysBetween on the same two values used for the
        // displayed dates.
        int days = DateUtils.getDaysBetween(startDate, endDate);
        hotelDateInText.setText(startTime);
        hotelDateOutText.setText(endTime);
        hotelDayCountText.setText(days + "晚" + "  ");

        // Unlike the flight and train flows, the total is taken as is from the payment info and
        // not multiplied by traveller count; the traveller list only decides between that total
        // and 0.
        if (!CommonUtils.INSTANCE.isListEmpty(bookers)) {
            totalPrice = Double.parseDouble(payInfo.getCheckInfo().getTotalAmount());
        } else {
            totalPrice = 0;
        }
        SpannableString spannableString = new SpannableString("￥" + String.format("%.2f", totalPrice));
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payedMoneyText.setText(spannableString);
        bookerAdapter = new TravellerAdapter(this, bookers);
        bookerAdapter.setShowDelete(false);
        bookersRecycler.setAdapter(bookerAdapter);
        if (1198401 == startType) {
            bookerPhoneText.setText(bookerContact.getPhone());
        } else {
            bookerPhoneText.setText(staffData.getStaffUserPhone());
        }
        orderPayedTypeText.setText("对公支付");
    }

    /**
     * Asks the server for the flight's refund and change rules and opens PlaneRuleFragment with
     * the answer; it reads flightInfo and planeTicket set by initPlaneView and is started only
     * from the plane ticket rule link.
     */
    private void searchRule() {
        Map<String, Object> map = new HashMap<>(10);
        map.put("airline", flightInfo.getAirline());
        map.put("takeOffPort", flightInfo.getTakeOffPort());
        map.put("landingPort", flightInfo.getLandingPort());
        map.put("flightDate", flightInfo.getFlightDate());
        map.put("flightNum", flightInfo.getFlightNum());
        map.put("cabin", planeTicket.getCabin());
        map.put("initTicketPrice", planeTicket.getInitTicketPrice());
        map.put("productType", planeTicket.getProductType());
        // For a change start the apply id comes from the change application, otherwise from
        // applyEntity.
        map.put("applyForId", startType == 538446105 ? changeApplyEntity.getApplyId() : applyEntity.getApplyId());
        map.put("supplierId", planeTicket.getSupplierId());
        // The request runs on the io scheduler and its callbacks on the main thread, so the dialog
        // and fragment code below can touch views.
        Subscription subscription = NetUtils.getInstance(this).getPlatformRetrofit().
                create(BookingService.class)
                .searchZteFlightRules(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onStart() {
                        // The dialog is shown only when it is not already showing, so repeated
                        // requests do not stack it.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // An rc of 0 with data present counts as success; anything else shows the
                        // server message as a long toast.
                        if (commonBean.getRc() == 0 && commonBean.getData() != null) {
                            JsonObject result = gson.fromJson(commonBean.getData(), JsonObject.class);
                            // When flag is Y, each policy is replaced by the returned field, or
                            // cleared to null if that field is missing; with any other flag the
                            // ticket keeps its earlier policies and the fragment still opens.
                            if ("Y".equals(result.get("flag").getAsString())) {
                                if (result.has("refund")) {
                                    planeTicket.setBackPolicy(result.get("refund").getAsString());
                                } else {
                                    planeTicket.setBackPolicy(null);
                                }
                                if (result.has("sign")) {
                                    planeTicket.setSignPolicy(result.get("sign").getAsString());
                                } else {
                                    planeTicket.setSignPolicy(null);
                                }
                                if (result.has("change")) {
                                    planeTicket.setChangePolicy(result.get("change").getAsString());
                                } else {
                                    planeTicket.setChangePolicy(null);
                                }
                            }
                            //改签政策
                            PlaneRuleFragment fragment;
                            // A change start passes the change application, start type and change
                            // reason; other starts pass the plain application.
                            if (startType == 538446105) {
                                fragment = PlaneRuleFragment.newInstance(flightInfo, planeTicket, changeApplyEntity, false, startType, changeReason);
                            } else {
                                fragment = PlaneRuleFragment.newInstance(flightInfo, planeTicket, applyEntity, false);
                            }
                            // Registering this activity lets the fragment call onRuleShow and
                            // onRuleHide, which onBackPressed relies on.
                            fragment.setCallback(BookingOrderPayedActivity.this);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            // The back-stack entry means a back press while the rules are up pops
                            // the fragment instead of leaving the screen.
                            transaction.addToBackStack(null);
                            if (fragment.isAdded()) {
                                transaction.show(fragment);
                            } else {
                                transaction.add(R.id.fl_order_content, fragment);
                                transaction.commit();
                            }
                        } else {
                            Toast.makeText(BookingOrderPayedActivity.this, commonBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed on error too, before the base subscriber handles
                        // the throwable.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onException(Throwable error) {

                    }

                });
        // Kept in the inherited subscriptions collection rather than discarded.
        subscriptions.add(subscription);
    }

    //返回预订页面
    private void toPlaneDetail() {
        // Handles the book-back link by restarting a booking flow: train starts go to the train
        // booking screen, and all others, hotel included, go to the plane booking screen.
        Intent intent;
        // When no application was passed in, the cached application for the current company id
        // from PreferenceUtils is used instead.
        if (applyEntity == null) {
            applyEntity = PreferenceUtils.getInstance(this).getApplyCached(PreferenceUtils.getInstance(this).getCurrentCompanyId());
        }

        if (startType == 403838745 || 1198401 == startType) {//火车支付成功
            intent = new Intent(this, BookingTrainTicketActivity.class);
            intent.putExtra("delivery_entity", applyEntity);
            intent.putExtra("START_TYPE", 0);
            // NEW_TASK with CLEAR_TASK discards the existing task, so the train booking screen
            // becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // The main screen first becomes the root of a fresh task, then the plane booking
            // screen is started on top of it, so backing out of booking returns to main.
            Intent intentMain = new Intent(this, MainReplaceActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMain);
            intent = new Intent(this, BookingPlaneTicketActivity.class);
            intent.putExtra("delivery_entity", applyEntity);
            // START_TYPE is -1 here but 0 in the train branch above.
            intent.putExtra("START_TYPE", -1);
        }
        startActivity(intent);
    }

    //返回键时的跳转
    private void navigateBack() {
        // Chooses where the back key leads when no rule fragment is up: the order list for a plane
        // change, the plane booking screen for other non-train starts, and main plus train booking
        // for train starts.
        Intent intent;
        if (startType == 538446105) {
            intent = new Intent(this, OrderActivity.class);
        } else {
            if (startType != 403838745 && 1198401 != startType) {
                intent = new Intent(this, BookingPlaneTicketActivity.class);
                // This branch uses applyEntity as the init method left it, with no cached
                // fallback, and clears the task so plane booking becomes root.
                intent.putExtra("delivery_entity", applyEntity);
                intent.putExtra("START_TYPE", -1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                // The train branch falls back to the cached application, as toPlaneDetail does.
                if (applyEntity == null) {
                    applyEntity = PreferenceUtils.getInstance(this).getApplyCached(PreferenceUtils.getInstance(this).getCurrentCompanyId());
                }
                Intent intentMain = new Intent(this, MainReplaceActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentMain);
                intent = new Intent(this, BookingTrainTicketActivity.class);
                intent.putExtra("START_TYPE", -1);
                intent.putExtra("delivery_entity", applyEntity);
            }
        }
        startActivity(intent);
    }

    @Override
    public void onRuleShow() {
        ruleVisible = true;
    }

    @Override
    public void onRuleHide() {
        ruleVisible = false;
    }

    @Override
    public void onBackPressed() {
        // With the rules up, the base handler pops the fragment's back-stack entry; otherwise the
        // target screen is started first and the base handler then closes this activity.
        if (ruleVisible) {
            super.onBackPressed();
        } else {
            navigateBack();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when RepeatedlyClickUtils.isNotFastClick returns true.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_book_back:
                    toPlaneDetail();
                    break;
                case R.id.tv_contact_customer_service://联系客服
                    intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number from a string resource; it does
                    // not place the call itself.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                    startActivity(intent);
                    break;
                case R.id.tv_booking_order_list:
                    // Main becomes the root of a fresh task and the order list opens above it, so
                    // backing out of the list lands on main.
                    Intent intentMain = new Intent(this, MainReplaceActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentMain);
                    intent = new Intent(this, OrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_plane_ticket_rule:
                    searchRule();
                    break;
                case R.id.tv_order_payed_type:
                    break;
                case R.id.tv_book_hotel:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view and triggers the
        // START_TYPE-driven setup.
        setContentView(R.layout.activity_booking_order_payed);
        initViews();
    }
}
