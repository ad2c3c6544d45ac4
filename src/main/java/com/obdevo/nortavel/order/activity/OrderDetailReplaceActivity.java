/*
 * Shows the details of one plane or train order passed in the "COMMON_ENTITY" extra, and lets the
 * user act on it. initData reads the order and a start type, which decides whether showPlaneOrder
 * or showTrainOrder fills the shared header and hides the other mode's sections. Pull-to-refresh
 * and a successful return from the account screen both fetch the order again by oid, replace the
 * order field and call the same show method. Buttons lead to refund, change, rule, stop-station,
 * dial and convert-to-account flows, which read the fields that the show methods fill. initViews
 * must run before any of these, because it binds the views, builds the request maps and creates
 * the progress dialog.
 */
package com.obdevo.nortavel.order.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.model.FlightPassenger;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.model.Passenger;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.activity.sscl.train.ChooseTrainListActivity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.fragment.PlaneRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainStopStationDialog;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.CustomerProgressDialog;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单详情页面
 */
public class OrderDetailReplaceActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /* 根据 startType 决定显示内容 */
    private int startType;
    /**
     * Current order; it is cast to PlaneOrder or TrainOrder according to startType, and each
     * successful refresh replaces it with a freshly parsed instance.
     */
    private Order order;

    /**
     * 机票详情实体
     */
    private Flight flight;
    /**
     * Cabin of a plane order, set by showPlaneOrder; it feeds the rule fragment and the supplierId
     * refund parameter.
     */
    private CabinEntity cabin;
    /**
     * Plane passenger set by showPlaneOrder; its phone and email fill the booker rows.
     */
    private FlightPassenger flightPassenger;
    /**
     * 火车票详情实体
     */
    private TrainInfo trainInfo;
    /**
     * Seat of a train order; its price is added to the train's service amount for the displayed
     * fare.
     */
    private TrainInfo.TrainSeat trainSeat;
    /**
     * Train passenger; when null, the passenger and seat texts are cleared.
     */
    private Passenger trainPassenger;

    /* 查询火车站停靠站时用到的数据 */
    private Map<String, Object> stopStationParams;

    /* 查询退票权限时需要的数据 */
    private Map params;

    /**
     * 生成账单按钮
     */
    private FloatingActionButton addAccountFab;

    /**
     * Pull-to-refresh container whose spinner is driven by onStartRequest and onEndRequest.
     */
    private ColoredSwipe swipeLayout;
    private TextView trainTicketNumText;
    private TextView planeTicketNumText;
    private TextView trainOrderNumText;
    /**
     * Loading dialog created only in initData's plane or train branch, each with its own drawable;
     * the request subscribers show and dismiss it.
     */
    private CustomerProgressDialog progressDialog;

    /* 退票 && 改签按钮 */
    private Button backButton;
    private Button singChangeButton;
    /**
     * Button whose visibility the show methods and onClick change according to the order state.
     */
    private Button orderListButton;
    private TextView orderNumberText;
    private TextView bookTimeText;
    private TextView priceText;
    private ImageView stateImage;
    private TextView stateText;
    private TextView orderIdText;
    /**
     * Container of the refund, change and order-list buttons; it is visible only when the show
     * method decides the order is actionable.
     */
    private View todoView;

    private RelativeLayout trainTripLayout;
    private TextView trainNumText;
    private TextView trainStartPlaceText;
    private TextView trainEndPlaceText;
    private TextView trainStartTimeText;
    private TextView trainArriveTimeText;
    private TextView trainOverDayText;
    private TextView trainDurationText;
    private TextView trainStartDateText;
    private TextView trainEndDateText;
    private View trainBottomView;
    private ImageView trainScheduleImage;

    private RelativeLayout trainPassengerLayout;
    private TextView changingPassengerNameText;
    private TextView changingPassengerIdText;
    private TextView changingSeatInfoText;
    private TextView changingSeatTypeText;
    private TextView changingPriceText;
    private TextView changingStatusText;

    private RelativeLayout planeTripLayout;
    private TextView planeNumText;
    private TextView planeStartTimeOrderText;
    private TextView planeArriveTimeText;
    private TextView planeDepartText;
    private View planeBottomView;

    private RelativeLayout planePassengerLayout;
    private TextView planePassengerNameText;
    private TextView planePassengerIdText;
    private TextView ticketRuleText;

    private RecyclerView bookersRecyclerView;
    private TextView bookerPhoneText;
    private TextView orderEmailText;
    private TextView bookerEmailText;
    /**
     * Stops parsed from the last successful stop-station query.
     */
    private ArrayList<StopStation> stopStations;
    private TrainStopStationDialog stopStationFragment;
    private TextView sellerNameText;
    private RelativeLayout trainOrderIdLayout;

    /**
     * Pay account whose packageId matches the order, or null; it supplies the service phone number
     * for the dial action.
     */
    private PayAccount payAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_replace);
        initViews();
    }

    @Override
    protected void onStartRequest(String action) {
        // The base class handles the request start first; then the pull-to-refresh spinner is
        // shown as the loading indicator.
        super.onStartRequest(action);
        swipeLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        super.onEndRequest();
        // The spinner is turned off only when it is on, so repeated end events leave it unchanged.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Binds every view and registers this activity as click and long-click listener; initData
     * comes last because it writes into the bound views.
     */
    private void initViews() {
        statusBar.setBackgroundResource(R.color.transparent);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        ViewCompat.setElevation(toolbar, 0);

        stateImage = findViewById(R.id.iv_ticket_out);
        stateText = findViewById(R.id.tv_ticket_out);
        priceText = findViewById(R.id.tv_ticket_price);
        // This id comes from a different R class than the other views.
        orderNumberText = findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_number);
        bookTimeText = findViewById(R.id.tv_order_book_time);

        orderListButton = findViewById(R.id.btn_booking_order_list);
        orderListButton.setOnClickListener(this);

        backButton = findViewById(R.id.bnt_book_back);
        backButton.setOnClickListener(this);
        singChangeButton = findViewById(R.id.btn_book_sing_change);
        singChangeButton.setOnClickListener(this);

        swipeLayout = findViewById(R.id.cs_order_info);
        todoView = findViewById(R.id.ll_order_todo);

        planeTripLayout = findViewById(R.id.rl_plane_trip_order);
        planeTicketNumText = findViewById(R.id.tv_plane_ticket_num_order);
        // A long press copies the plane ticket number to the clipboard through onLongClick.
        planeTicketNumText.setOnLongClickListener(this);
        planeNumText = findViewById(R.id.tv_plane_num_order);
        planeStartTimeOrderText = findViewById(R.id.tv_plane_start_time_order);
        planeArriveTimeText = findViewById(R.id.tv_plane_arrive_time_order);
        planeDepartText = findViewById(R.id.tv_plane_start_time);
        planeBottomView = findViewById(R.id.ll_plane_trip_bottom_order);
        planeBottomView.setOnClickListener(this);

        planePassengerLayout = findViewById(R.id.rl_plane_passenger_order);
        planePassengerNameText = findViewById(R.id.tv_plane_passager_name_order);
        planePassengerIdText = findViewById(R.id.tv_plane_passager_id_order);

        trainTripLayout = findViewById(R.id.rl_train_trip_order);
        trainTicketNumText = findViewById(R.id.tv_train_ticket_num_order);
        trainTicketNumText.setOnClickListener(this);
        trainStartPlaceText = findViewById(R.id.tv_train_start_place_order);
        trainEndPlaceText = findViewById(R.id.tv_train_end_place_order);
        trainNumText = findViewById(R.id.tv_train_num_order);
        trainScheduleImage = findViewById(R.id.iv_train_schedule_order);
        // Tapping the schedule icon starts the stop-station query.
        trainScheduleImage.setOnClickListener(this);
        trainStartTimeText = findViewById(R.id.tv_train_start_time_order);
        trainArriveTimeText = findViewById(R.id.tv_train_arrive_time_order);
        trainOverDayText = findViewById(R.id.tv_train_over_day_order);
        trainDurationText = findViewById(R.id.tv_train_duration_order);
        trainStartDateText = findViewById(R.id.tv_train_start_date_order);
        trainEndDateText = findViewById(R.id.tv_train_end_date_order);
        trainBottomView = findViewById(R.id.ll_train_trip_bottom_order);
        // Both trip bottom bars open the dialer with the service phone number.
        trainBottomView.setOnClickListener(this);

        trainPassengerLayout = findViewById(R.id.rl_train_passager_order);
        changingPassengerNameText = findViewById(R.id.tv_passager_name_changing);
        changingPassengerIdText = findViewById(R.id.tv_passager_id_changing);
        changingSeatInfoText = findViewById(R.id.tv_seat_info_changing);
        changingSeatTypeText = findViewById(R.id.tv_seat_type_changing);
        changingPriceText = findViewById(R.id.tv_train_price_changing);
        changingStatusText = findViewById(R.id.tv_ticket_status_changing);
        ticketRuleText = findViewById(R.id.tv_plane_ticket_rule);
        // Opens the plane or train rule fragment according to startType.
        ticketRuleText.setOnClickListener(this);

        bookersRecyclerView = findViewById(R.id.rv_order_bookers);
        bookersRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        bookerPhoneText = findViewById(R.id.tv_booker_phone);
        orderEmailText = findViewById(R.id.tv_order_email);
        bookerEmailText = findViewById(R.id.tv_booker_email);
        sellerNameText = findViewById(R.id.tv_order_plane_seller_name);
        orderIdText = findViewById(R.id.tv_order_plane_id_txt);

        addAccountFab = findViewById(R.id.fab_order_add_account);
        // Starts convertToAccount; its visibility follows the same source and accountsId checks
        // that convertToAccount makes.
        addAccountFab.setOnClickListener(this);

        trainOrderIdLayout = findViewById(R.id.rl_orderId_train);
        trainOrderNumText = findViewById(R.id.tv_order_num_train);
        trainOrderNumText.setOnLongClickListener(this);

        // Runs after every view is bound, since the show methods it calls set text and visibility
        // on them.
        initData();
    }

    /**
     * 初始化數據
     */
    private void initData() {
        // Without START_TYPE the order's own type is used. The branches below handle only the
        // plane type, the train type and 1198401.
        startType = getIntent().getIntExtra("START_TYPE", ((Order) getIntent().getSerializableExtra("COMMON_ENTITY")).getOrderType());

        // Plane branch: the order extra is read as a PlaneOrder, and only this branch creates the
        // refund-check parameter map.
        if (startType == Order.Companion.getTYPE_PLANE()) {
            setTitle("机票订单");

            order = (PlaneOrder) getIntent().getSerializableExtra("COMMON_ENTITY");

            // Only the plane flow creates the map that validateZteRefund2 sends; the initial
            // capacity of 7 has no effect on behavior.
            params = new HashMap(7);

            // The separate train order-number row is not used for plane orders.
            trainOrderIdLayout.setVisibility(View.GONE);
            showPlaneOrder();
            // The dialog is created after showPlaneOrder, so it exists before any refresh or query
            // can start.
            progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        } else {
            // Train branch, entered for the train type or for start type 1198401; either way the
            // extra is read as a TrainOrder.
            if (startType == Order.Companion.getTYPE_TRAIN() || 1198401 == startType) {
                setTitle("火车订单");
                ticketRuleText.setText("退票改签须知");
                // The train ticket-number row is hidden from the start; the order number appears
                // in its own row instead.
                trainTicketNumText.setVisibility(View.GONE);
                order = (TrainOrder) getIntent().getSerializableExtra("COMMON_ENTITY");
                showTrainOrder();
                progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);
            }
        }
        // The built-in spinner is cleared at once, and the progress dialog shows the loading state
        // instead. Only the plane type and the train type reload; for start type 1198401 neither
        // branch matches, so the pull only clears the spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
                if (startType == Order.Companion.getTYPE_PLANE()) {
                    refreshPlaneOrder();
                } else if (startType == Order.Companion.getTYPE_TRAIN()) {
                    refreshTrainOrder();
                }
            }
        });

        // Finds the company's stored pay accounts and keeps the first one whose packageId equals
        // the order's. If the list is empty or nothing matches, payAccount stays null and the
        // dialer falls back to the resource number.
        ArrayList<PayAccount> payAccounts = PreferenceUtils.getInstance(this).getPayAccount(order.getCompanyId());
        if (!CommonUtils.INSTANCE.isListEmpty(payAccounts)) {
            for (PayAccount payAccount1 : payAccounts) {
                // getPackageId() is called on the stored account, so the order's packageId may be
                // null without an exception here.
                if (payAccount1.getPackageId().equals(order.getPackageId())) {
                    payAccount = payAccount1;
                    break;
                }
            }
        }
    }

    /**
     * Fetches the order again by oid. The dialog is shown in onStart and dismissed on error or
     * success, and a successful response is parsed into a new TrainOrder that is passed back
     * through showTrainOrder.
     */
    private void refreshTrainOrder() {
        subscriptions.add(NetUtils.getInstance(this)
                .orderInfo(order.getOid(), new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed before the base class handles the error, so it
                        // never stays open over an error message.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onStart() {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(CommonBean success) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Replaces the order field, so later clicks act on the refreshed data.
                        order = gson.fromJson(success.getData(), TrainOrder.class);
                        showTrainOrder();
                    }
                }));
    }

    /**
     * Fills the shared header and the train sections, and hides the plane-only trip, passenger and
     * email views. It also rebuilds the stop-station parameters from the current train info.
     */
    private void showTrainOrder() {

        planeTripLayout.setVisibility(View.GONE);
        planePassengerLayout.setVisibility(View.GONE);
        orderEmailText.setVisibility(View.GONE);
        orderEmailText.setVisibility(View.GONE);
        bookerEmailText.setVisibility(View.GONE);
        changingStatusText.setVisibility(View.GONE);

        //初始化订单状态
        stateImage.setImageResource(CommonUtils.INSTANCE.getTrainOrderStateDrawble(order.getOrderState()));
        stateText.setText(CommonUtils.INSTANCE.getTrainOrderState(order.getOrderState()));

        // Actions are shown only when the order is in the train refundable state and its type code
        // is not "T". For example, refundable with code "O" shows both refund and change;
        // refundable with any other non-"T" code shows only refund.
        if (Order.Companion.getTRAIN_STATE_REFUNDABLE() == order.getOrderState() && !"T".equals(order.getOrderTypeCode())) {
            todoView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            if ("O".equals(order.getOrderTypeCode())) {
                singChangeButton.setVisibility(View.VISIBLE);
            } else {
                singChangeButton.setVisibility(View.GONE);
            }
        } else {
            orderListButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            singChangeButton.setVisibility(View.GONE);
            todoView.setVisibility(View.GONE);
        }

        // Corporate orders get a "(对公)" prefix in front of the custom order number.
        if (order.getCorpAccounts()) {
            orderNumberText.setText(String.format("(对公)订单号：%s", order.getCustomId()));
        } else {
            orderNumberText.setText(String.format("订单号：%s", order.getCustomId()));
        }

        // Reformats the booking time from second precision to minute precision.
        bookTimeText.setText(String.format("预订时间：%s", DateUtils.getShortDate(order.getOrderTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));

        // The total is formatted with two decimals, for example 123.4 becomes "￥123.40", and the
        // span shrinks only the first character, the currency sign, to 70% size.
        String price = "￥" + String.format("%1$.2f", order.getTotal());
        SpannableString spannableString = new SpannableString(price);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceText.setText(spannableString);

        // The add-account button is shown only when the order has no account yet and its source is
        // 1, the same conditions convertToAccount checks.
        if (TextUtils.isEmpty(order.getAccountsId()) && 1 == order.getSource()) {
            addAccountFab.setVisibility(View.VISIBLE);
        } else {
            addAccountFab.setVisibility(View.GONE);
        }

        // Train info may be null; the trip fields and the stop-station parameters are filled only
        // when it is present.
        trainInfo = ((TrainOrder) order).getTrain();
        if (trainInfo != null) {
            trainNumText.setText(trainInfo.getTrainNo());
            trainStartPlaceText.setText(trainInfo.getFromStation());
            trainEndPlaceText.setText(trainInfo.getToStation());
            trainStartTimeText.setText(trainInfo.getFromTime());
            trainArriveTimeText.setText(trainInfo.getToTime());

            /* 判断该火车票是否跨天，跨天则显示天数，否则隐藏 */
            if (!DateUtils.sameDay(DateUtils.getLongTime(trainInfo.getDepartureDate()), DateUtils.getLongTime(trainInfo.getArriveDate()))) {
                trainOverDayText.setVisibility(View.VISIBLE);
                int overDays = CommonUtils.INSTANCE.getTrainOverDays(trainInfo);
                trainOverDayText.setText("+" + overDays + "天");
            } else {
                trainOverDayText.setVisibility(View.GONE);
            }

            // The run time is stored as a string of a whole number and is parsed to int before
            // getHumanTime turns it into display text.
            if (!TextUtils.isEmpty(trainInfo.getRunTimeSpan())) {
                trainDurationText.setText(DateUtils.getHumanTime(Integer.parseInt(trainInfo.getRunTimeSpan())));
            }

            /* 填充車票日期，格式 MM-dd 星期X */
            trainStartDateText.setText(DateUtils.getShortDate(trainInfo.getDepartureDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd") + "  " + DateUtils.getWeek2(DateUtils.getLongTime(trainInfo.getDepartureDate())));
            trainEndDateText.setText(DateUtils.getShortDate(trainInfo.getArriveDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd") + "  " + DateUtils.getWeek2(DateUtils.getLongTime(trainInfo.getArriveDate())));
        } else {
            planeNumText.setText("");
            planeStartTimeOrderText.setText("");
            planeArriveTimeText.setText("");
            planeDepartText.setText("");
        }

        // The seller row shows the corporate account name, or stays blank.
        if (!CommonUtils.INSTANCE.isTextEmpty(order.getCorpAccountsName())) {
            sellerNameText.setText(order.getCorpAccountsName());
        } else {
            sellerNameText.setText("");
        }


        trainPassenger = ((TrainOrder) order).getPassenger();
        trainSeat = ((TrainOrder) order).getTrainSeat();
        /*填充乘客信息&&座位信息*/
        if (trainPassenger != null) {
            changingPassengerNameText.setText(trainPassenger.getPassengerName());
            // Builds the ID line as card type name, two spaces, card number, and skips any empty
            // part; with only a number present the line is just the number.
            StringBuffer idBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(trainPassenger.getCardTypeName())) {
                idBuffer.append(trainPassenger.getCardTypeName());
                idBuffer.append("  ");
            }
            if (!TextUtils.isEmpty(trainPassenger.getCardNum())) {
                idBuffer.append(trainPassenger.getCardNum());
            }
            changingPassengerIdText.setText(idBuffer.toString());

            // The seat-number view is hidden, not blanked, when the seat number is empty.
            String seatNo = ((TrainOrder) order).getSeatNo();
            if (!CommonUtils.INSTANCE.isTextEmpty(seatNo)) {
                changingSeatInfoText.setText(seatNo);
            } else {
                changingSeatInfoText.setVisibility(View.GONE);
            }
            changingSeatTypeText.setText(trainSeat != null ? trainSeat.getSeatName() : "");
            // The fare shown is seat price plus the train's service amount, for example 100.0 +
            // 5.0 gives "￥105.00"; it is blank unless both seat and train info exist.
            changingPriceText.setText(trainSeat != null && trainInfo != null ? String.format("￥%.2f", trainSeat.getPrice() + trainInfo.getServiceAmount()) : "");
        } else {
            changingPassengerNameText.setText("");
            changingPassengerIdText.setText("");
            changingSeatInfoText.setText("");
            changingSeatTypeText.setText("");
            changingPriceText.setText("");
            changingStatusText.setText("");
        }

        // The booker phone comes from the order itself; plane orders take it from the passenger
        // instead.
        if (!CommonUtils.INSTANCE.isTextEmpty(order.getPhone())) {
            bookerPhoneText.setText(order.getPhone());
        } else {
            bookerPhoneText.setText("");
        }

        // The literal string "null" is treated the same as an empty custom id, and both
        // order-number rows are hidden in that case.
        if (!CommonUtils.INSTANCE.isTextEmpty(order.getCustomId()) && !"null".equals(order.getCustomId())) {
            trainOrderNumText.setText(order.getCustomId());
        } else {
            trainTicketNumText.setVisibility(View.GONE);
            trainOrderNumText.setVisibility(View.GONE);
        }

        // A new map is built on every render, so values from a previous order never carry over;
        // without train info the query is sent with an empty map.
        stopStationParams = new HashMap(7);
        if (trainInfo != null) {
            stopStationParams.put("trainNo", trainInfo.getTrainNo());
            stopStationParams.put("fromStation", trainInfo.getFromStation());
            stopStationParams.put("toStation", trainInfo.getToStation());
            stopStationParams.put("trainDate", trainInfo.getTrainDate());
        }

    }

    /**
     * <p>更新飞机票状态</p>
     */
    private void showPlaneOrder() {

        // Hides the train-only trip, passenger and bottom bar, then fills the shared header and
        // the plane sections.
        trainTripLayout.setVisibility(View.GONE);
        trainPassengerLayout.setVisibility(View.GONE);
        trainBottomView.setVisibility(View.GONE);

        //初始化订单状态
        stateImage.setImageResource(CommonUtils.INSTANCE.getOrderStateDrawble(order.getOrderState()));
        stateText.setText(CommonUtils.INSTANCE.getOrderState(order.getOrderState()));

        // Refund and change are shown in the plane refundable state; the source check further down
        // can still hide them afterwards.
        if (Order.Companion.getPLANE_STATE_REFUNDABLE() == order.getOrderState()) {
            todoView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            singChangeButton.setVisibility(View.VISIBLE);
        } else {
            orderListButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            singChangeButton.setVisibility(View.GONE);
            todoView.setVisibility(View.GONE);
        }

        if (order.getCorpAccounts()) {
            orderNumberText.setText(String.format("(对公)订单号：%s", order.getCustomId()));
        } else {
            orderNumberText.setText(String.format("订单号：%s", order.getCustomId()));
        }

        bookTimeText.setText(String.format("预订时间：%s", DateUtils.getShortDate(order.getOrderTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));

        String price = "￥" + String.format("%1$.2f", order.getTotal());
        SpannableString spannableString = new SpannableString(price);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);

        flight = ((PlaneOrder) order).getFlight();
        cabin = ((PlaneOrder) order).getCabin();
        if (flight != null && cabin != null) {
            // Flight number and cabin grade are joined with two spaces; the trip and seller rows
            // are filled only when both flight and cabin exist.
            planeNumText.setText(String.format("%s  %s", flight.getFlightNum(), cabin.getCabinGrade()));
            planeStartTimeOrderText.setText(flight.getTakeOffCityName());
            planeArriveTimeText.setText(flight.getToCityName());
            planeDepartText.setText(String.format("出发时间：%s", DateUtils.getShortDate(flight.getTakeOffTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
            sellerNameText.setText(cabin.getSupplierName());
        } else {
            planeNumText.setText("");
            planeStartTimeOrderText.setText("");
            planeArriveTimeText.setText("");
            planeDepartText.setText("");
            sellerNameText.setText("");
        }

        flightPassenger = ((PlaneOrder) order).getPassenger();
        if (flightPassenger != null) {
            planePassengerNameText.setText(flightPassenger.getPassengerName());
            // The ID type is a numeric string, parsed to int and mapped to a display name, then
            // followed by two spaces and the ID number.
            planePassengerIdText.setText(CommonUtils.INSTANCE.getTravellerIdType2(Integer.parseInt(flightPassenger.getIdType())) + "  " + flightPassenger.getIdNumber());
            bookerPhoneText.setText(flightPassenger.getPassengerMobile());
            bookerEmailText.setText(flightPassenger.getPassengerEmail());
        } else {
            planePassengerNameText.setText("");
            planePassengerIdText.setText("");
            bookerPhoneText.setText("");
            bookerEmailText.setText("");
        }

        // Same rule as for train orders: the add-account button is shown only when there is no
        // account yet and the source is 1.
        if (TextUtils.isEmpty(order.getAccountsId()) && 1 == order.getSource()) {
            addAccountFab.setVisibility(View.VISIBLE);
        } else {
            addAccountFab.setVisibility(View.GONE);
        }

        // Runs after the state check, so orders with source 1 never show the action buttons, even
        // when refundable.
        if (1 == order.getSource()) {
            orderListButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            singChangeButton.setVisibility(View.GONE);
            todoView.setVisibility(View.GONE);
        }

        // Refills the refund-check parameters on every render; put overwrites the earlier values
        // after a refresh.
        params.put("orderNumber", order.getCustomId());
        params.put("ticketNum", ((PlaneOrder) order).getTicketNum());
        params.put("applyForId", order.getApplyId());
        /* 供应商ID */
        if (cabin != null) {
            // supplierId is removed when the cabin is missing, so a value left from an earlier
            // render is not sent.
            params.put("supplierId", cabin.getSupplierId());
        } else {
            params.remove("supplierId");
        }

        /* 显示出票号，如果没有则不显示 */
        if (CommonUtils.INSTANCE.isTextEmpty(((PlaneOrder) order).getTicketNum()) || "null".equals(((PlaneOrder) order).getTicketNum())) {
            planeTicketNumText.setVisibility(View.GONE);
        } else {
            planeTicketNumText.setText(String.format(getResources().getString(R.string.txt_order_ticket_num), ((PlaneOrder) order).getTicketNum()));
        }
    }

    /**
     * Same flow as refreshTrainOrder, but the result is parsed as a PlaneOrder, a null response is
     * skipped, and the dialog is dismissed after rendering.
     */
    private void refreshPlaneOrder() {
        subscriptions.add(NetUtils.getInstance(this)
                .orderInfo(order.getOid(), new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onStart() {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(CommonBean success) {
                        if (success != null) {
                            order = gson.fromJson(success.getData(), PlaneOrder.class);
                            showPlaneOrder();
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Asks the platform booking service for the train's stops, using the parameters built by
     * showTrainOrder, on the io scheduler, and handles the result on the main thread.
     */
    private void queryStopStations() {

        // Clears any pull-to-refresh spinner, since the progress dialog shows this request's
        // loading state.
        swipeLayout.setRefreshing(false);
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .searchZiRuStopStation(stopStationParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, false, false) {

                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onStart() {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(CommonBean success) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (success != null) {
                            // Only rc 0 with non-null data opens the dialog; any other response
                            // shows the server message as a toast.
                            if (success.getRc() == 0 && success.getData() != null) {
                                // The data is parsed into a list of stops, which is shown together
                                // with the current train info.
                                stopStations = gson.fromJson(success.getData(), new TypeToken<ArrayList<StopStation>>() {
                                }.getType());
                                stopStationFragment = TrainStopStationDialog
                                        .newInstance(stopStations, trainInfo);
                                // This dialog goes through the framework fragment manager, while
                                // the rule fragments use the support manager.
                                stopStationFragment.show(getFragmentManager(), "stopStationFragment");
                            } else {
                                Toast.makeText(context, success.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }));
    }

    /**
     * Returns the last non-empty "/"-separated segment, for example "北京/首都机场/" gives "首都机场". Text
     * that is empty or has no "/" is returned unchanged, and so is "/", because splitting it
     * yields no segments.
     */
    private String lastSegment(String param) {
        if (!TextUtils.isEmpty(param) && param.contains("/")) {
            String[] segments = param.split("/");
            for (int i = segments.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(segments[i])) {
                    param = segments[i];
                    break;
                }
            }
        }
        return param;
    }

    /**
     * Maps any cabin name containing 经济舱, 公务舱 or 头等舱, tested in that order, to that bare term, for
     * example "经济舱特价" becomes "经济舱"; other names, null and empty are returned unchanged.
     */
    private String normalizeCabinClass(String cabinClass) {
        if (!TextUtils.isEmpty(cabinClass)) {
            if (cabinClass.contains("经济舱")) {
                cabinClass = "经济舱";
            } else if (cabinClass.contains("公务舱")) {
                cabinClass = "公务舱";
            } else if (cabinClass.contains("头等舱")) {
                cabinClass = "头等舱";
            }
        }
        return cabinClass;
    }

    /**
     * Plane orders open OrderSingChangeActivity with SING_TYPE 538446105. Train orders open the
     * train list with the stations, the order, the departure time in milliseconds and start type
     * 1198401. The train branch reads trainInfo directly, so it needs the train info loaded.
     */
    private void goToSingChange() {
        Intent intent = null;
        if (startType == Order.Companion.getTYPE_PLANE()) {
            intent = new Intent(this, OrderSingChangeActivity.class);
            intent.putExtra("SING_TYPE", 538446105);
            intent.putExtra("COMMON_ENTITY", order);
        } else if (startType == Order.Companion.getTYPE_TRAIN() || 1198401 == startType) {
            intent = new Intent(this, ChooseTrainListActivity.class);
            intent.putExtra("SIMPLE_DATA", trainInfo.getFromStation());
            intent.putExtra("SIMPLE_DATA_SUB", trainInfo.getToStation());
            intent.putExtra("SIMPLE_ENTITY_SUB", order);
            intent.putExtra("SIMPLE_DATA_THIRD", DateUtils.getLongTime(trainInfo.getDepartureDate()));
            intent.putExtra("START_TYPE", 1198401);
        }
        // For any other start type no intent is built and nothing starts.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Plane refunds first go through server validation; train refunds open
     * OrderTrainRefundActivity directly, with the order and ORDER_REFUND_TRAIN set to 1202502.
     */
    private void onBackButtonClick() {
        if (startType == Order.Companion.getTYPE_PLANE()) {
            validateZteRefund2();
        } else if (startType == Order.Companion.getTYPE_TRAIN() || 1198401 == startType) {
            Intent intent = new Intent(this, OrderTrainRefundActivity.class);
            intent.putExtra("ORDER_REFUND_TRAIN", 1202502);
            intent.putExtra("ORDER_REFUND_DATA", order);
            startActivity(intent);
        }
    }

    /**
     * 显示机票退改规则
     */
    private void showFlightDetail() {
        // Builds a new rule fragment from the current flight and cabin each time, so isAdded is
        // false and the add-and-commit branch runs, which places it in fl_order_content on the
        // back stack.
        PlaneRuleFragment ruleFragment = PlaneRuleFragment.newInstance(flight, cabin
                , null, false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        if (ruleFragment.isAdded()) {
            ft.show(ruleFragment);
        } else {
            ft.add(R.id.fl_order_content, ruleFragment);
            ft.commit();
        }
    }

    /**
     * Train rules are shown only for the train type; for start type 1198401 neither branch
     * matches.
     */
    private void showRuleFragment() {

        /* 显示规则的内容时，通过type来判断 */
        if (startType == Order.Companion.getTYPE_PLANE()) {
            showFlightDetail();
        } else if (startType == Order.Companion.getTYPE_TRAIN()) {

            TrainRuleFragment trainRuleFragment = TrainRuleFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            if (trainRuleFragment.isAdded()) {
                transaction.show(trainRuleFragment);
            } else {
                transaction.add(R.id.fl_order_content, trainRuleFragment);
                transaction.commit();
            }
        }
    }

    /**
     * 校验订单能否退票，可以则跳转到退票页面
     */
    private void validateZteRefund2() {
        // Sends the refund-check parameters. When rc is "0" and data.flag is "Y", it opens
        // OrderSingChangeActivity with SING_TYPE 538446112; any other flag shows a toast. When rc
        // is "1", it shows the message and a failure toast, then opens OrderActivity 2000 ms
        // later. Any other rc shows only the message.
        NetUtils.getInstance(this).validateZteRefund(params, new CommonSubscriber(this, actionHandler) {
            @Override
            protected void onSuccess(JsonObject result) {
                // rc is read as a string and compared with "0" and "1", so a numeric rc in the
                // JSON still matches through getAsString.
                if ("0".equals(result.get("rc").getAsString())) {
                    if ("Y".equals(result.getAsJsonObject("data").get("flag").getAsString())) {
                        Intent intent = new Intent(OrderDetailReplaceActivity.this, OrderSingChangeActivity.class);
                        intent.putExtra("SING_TYPE", 538446112);
                        intent.putExtra("COMMON_ENTITY", order);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "该订单无法退票", Toast.LENGTH_SHORT).show();
                    }
                } else if ("1".equals(result.get("rc").getAsString())) {
                    Toast.makeText(context, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "出票失败", Toast.LENGTH_SHORT).show();
                    actionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(OrderDetailReplaceActivity.this, OrderActivity.class);
                            startActivity(intent);
                        }
                    }, 2000);
                } else {
                    Toast.makeText(context, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 将订单转为账单，跳转到{@link AccountCalculatorActivityReplace}中
     */
    private void convertToAccount() {

        // Three guards come before any work: source 0 orders cannot be converted, orders that
        // already have an accountsId are rejected, and orders from a company other than the
        // current one are refused.
        if (order.getSource() == 0) {
            Toast.makeText(OrderDetailReplaceActivity.this, R.string.only_billing_order_can_convert_to_account, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(order.getAccountsId())) {
            Toast.makeText(OrderDetailReplaceActivity.this, R.string.order_already_accounted, Toast.LENGTH_SHORT).show();
            return;
        }

        // When no current company is stored, the company check is skipped.
        if (!TextUtils.isEmpty(PreferenceUtils.getInstance(this).getCurrentCompanyId())
                && !order.getCompanyId().equals(PreferenceUtils.getInstance(this).getCurrentCompanyId())) {
            Toast.makeText(OrderDetailReplaceActivity.this, R.string.order_not_belongs_to_current_company, Toast.LENGTH_SHORT).show();
            return;
        }

        // The account starts from the order's oid and total; the fields for each order type are
        // filled by the switch below.
        Account account = new Account();
        account.setOid(order.getOid());
        account.setAccountsSumMoney(order.getTotal());

        // Order type 1 is train, 2 plane, 3 hotel and 4 car; any other value leaves the
        // type-specific fields unset and still opens the calculator.
        switch (order.getOrderType()) {
            case 1: {
                TrainOrder trainOrder = (TrainOrder) order;
                account.setAccountsRemarks(getString(R.string.format_plane_passenger, trainOrder.getNumber(), trainOrder.getPackageId(), trainOrder.getUserName()));
                account.setAccountsType(Constant.AccountType.TRAIN);
                account.setAccountsStartData(trainOrder.getFromPlace());
                account.setAccountsEndData(trainOrder.getToPlace());
                account.setAccountDate(trainOrder.getDepatureTime());
                account.setAuditInfo(trainOrder.getSeat());

                // City depth paths come from the local city database, keyed by account type and
                // place name; the destination fills depthPath and the origin fills
                // departDepthPath.
                account.setDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getAccountsEndData()));
                account.setDepartDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getAccountsStartData()));
                account.setNetPrice(((TrainOrder) order).getFace());
                account.setService(((TrainOrder) order).getService());
                account.setAlteration(((TrainOrder) order).getRefund());
                break;
            }
            case 2: {
                PlaneOrder flight = (PlaneOrder) order;
                account.setAccountsRemarks(getString(R.string.format_plane_passenger, flight.getNumber(), flight.getPackageId(), flight.getUserName()));
                account.setAccountsType(Constant.AccountType.PLANE);//机票
                // Plane places may be "/"-separated paths, so only their last segment is kept as
                // the origin and destination.
                account.setAccountsStartData(lastSegment(flight.getFromPlace()));
                account.setAccountsEndData(lastSegment(flight.getToPlace()));
                // The second departure time is used when it is present, otherwise the first.
                account.setAccountDate(TextUtils.isEmpty(flight.getDepatureTime2()) ? flight.getDepatureTime() : flight.getDepatureTime2());
                account.setAuditInfo(normalizeCabinClass(flight.getShippingClassName()));

                // "机场" is removed before the lookup, so for example "首都机场" is looked up as "首都".
                account.setDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getAccountsEndData().replace("机场", "")));
                account.setDepartDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getAccountsStartData().replace("机场", "")));
                account.setNetPrice(((PlaneOrder) order).getNetPrice());
                account.setFlightOilTax(((PlaneOrder) order).getOilTax());
                account.setFlightTax(order.getTax());
                // Other price is premium plus service, for example 20 + 30 gives 50.
                account.setOtherPrice(((PlaneOrder) order).getPremium() + ((PlaneOrder) order).getService());
                account.setAlteration(((PlaneOrder) order).getAlteration());
                break;
            }
            case 3: {
                com.obdevo.nortavel.order.model.HotelOrder hotel = (com.obdevo.nortavel.order.model.HotelOrder) order;
                account.setAccountsRemarks(getString(R.string.format_hotel_passenger, hotel.getPackageId(), hotel.getUserName()));
                account.setAccountsType(Constant.AccountType.HOTEL);//酒店
                // Hotel start and end are stored as millisecond timestamps written as strings.
                account.setAccountsStartData(String.valueOf(DateUtils.getLongTime(hotel.getStartTime())));
                account.setAccountsEndData(String.valueOf(DateUtils.getLongTime(hotel.getEndTime())));
                account.setCity(hotel.getHotelCity());
                account.setAccountsDescription(hotel.getHotelName());
                account.setDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getCity()));
                break;
            }
            case 4: {
                com.obdevo.nortavel.order.model.CarOrder car = (com.obdevo.nortavel.order.model.CarOrder) order;
                account.setAccountsRemarks(getString(R.string.format_hotel_passenger, car.getPackageId(), car.getUserName()));
                account.setAccountsType(22);//用车
                account.setAccountsStartData(car.getFromPlace());
                account.setAccountsEndData(car.getToPlace());
                account.setAccountDate(car.getStartTime());
                account.setCity(car.getCity());
                account.setAuditInfo(car.getRemark());
                account.setDepthPath(CityDBHelper.getInstance(this).getCityDepthPath(account.getAccountsType(), account.getCity()));
                // A car order has a single city, so the departure path is the same as the
                // destination path.
                account.setDepartDepthPath(account.getDepthPath());
                break;
            }
            default:
                break;
        }

        // Fields common to every order type are copied after the switch.
        account.setPackageId(order.getPackageId());
        // The company id and corporate account number are copied only for corporate orders.
        if (order.getCorpAccounts()) {
            account.setCorpAccounts(true);
            account.setCompanyId(order.getCompanyId());
            account.setCorpAccountsNum(order.getCorpAccountsNum());
        } else {
            account.setCorpAccounts(false);
        }
        account.setTax(order.getTax());
        account.setTaxRate(order.getTaxRate());
        account.setPreTaxTotal(order.getPreTaxTotal());
        account.setStaffId(order.getCustomStaffId());
        account.setTaxDeduct(true);
        // The account is marked as a service account when the order type code is "S", ignoring
        // case.
        account.setServiceAccount("S".equalsIgnoreCase(order.getOrderTypeCode()));
        if (order.getOrderTypeCodeName() != null && !TextUtils.isEmpty(order.getOrderTypeCodeName())) {
            account.setCostDesc(order.getOrderTypeCodeName());
        }
        if (order.getCorpAccountsName() != null && !TextUtils.isEmpty(order.getCorpAccountsName())) {
            account.setCorpAccountsName(order.getCorpAccountsName());
        }
        // The calculator's result returns to onActivityResult under ACCOUNT_OPERATOR, which
        // reloads the order.
        Intent intent = new Intent(OrderDetailReplaceActivity.this, AccountCalculatorActivityReplace.class);
        intent.putExtra("start_type", 0);
        intent.putExtra("delivery_entity", account);
        intent.putExtra("delivery_entity_sub", order);
        startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);

    }

    /* 生成账单返回后重新加载订单状态 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful account operation reloads the order, so the new accountsId hides the
        // add-account button.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.StartResult.ACCOUNT_OPERATOR) {
                if (startType == Order.Companion.getTYPE_PLANE()) {
                    refreshPlaneOrder();
                } else if (startType == Order.Companion.getTYPE_TRAIN() || 1198401 == startType) {
                    refreshTrainOrder();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // When the screen was started with type 1198401, the order list opens before this screen
        // finishes.
        if (startType == 1198401) {
            Intent intent = new Intent(this, OrderActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too close after the previous one are ignored.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent;
            switch (view.getId()) {
                // In the ignored state a click does nothing; in the show-list state the button
                // stays; in any other state the click hides the button.
                case R.id.btn_booking_order_list:
                    //该状态不做任何处理
                    if (Order.Companion.getSTATE_IGNORE_LIST_CLICK() == order.getOrderState()) {
                        return;
                    } else if (Order.Companion.getSTATE_SHOW_LIST_BUTTON() == order.getOrderState()) {
                    } else {//其他状态隐藏这个按钮
                        orderListButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_booking_order_list:
                    break;
                case R.id.bnt_book_back:
                    onBackButtonClick();
                    break;
                case R.id.btn_book_sing_change:
                    goToSingChange();
                    break;
                case R.id.tv_plane_ticket_rule:
                    /* 显示退票改签规则 */
                    showRuleFragment();
                    break;
                case R.id.iv_train_schedule_order:
                    /* 显示车票停靠站信息 */
                    queryStopStations();
                    break;
                case R.id.ll_train_trip_bottom_order:
                case R.id.ll_plane_trip_bottom_order:
                    // Dials the pay account's service number when one is set. Otherwise the
                    // resource text is parsed as the whole URI, without the "tel:" prefix that
                    // this branch adds.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    if (payAccount != null && !TextUtils.isEmpty(payAccount.getServiceTelphone())) {
                        intent.setData(Uri.parse("tel:" + payAccount.getServiceTelphone()));
                    } else {
                        intent.setData(Uri.parse(getResources().getString(R.string.zyrf_customer_service_tel)));
                    }
                    startActivity(intent);
                    break;
                case R.id.fab_order_add_account:
                    convertToAccount();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        View targetView;

        int id = view.getId();
        boolean result;
        // Copying needs the clipboard service; without it the method returns false and shows no
        // toast.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cmb != null) {
            // Only the plane ticket number and the train order number are copied; a long press on
            // any other view copies nothing.
            if (id == R.id.tv_plane_ticket_num_order) {
                targetView = planeTicketNumText;
            } else if (id == R.id.tv_order_num_train) {
                targetView = trainOrderNumText;
            } else {
                targetView = null;
            }
            if (targetView != null) {
                // The plane ticket text carries a four-character label, which is not copied; the train
                // order number stands alone.
                String ticketNum = ((TextView) targetView).getText().toString().trim();
                if (targetView == planeTicketNumText) ticketNum = ticketNum.substring(4);
                cmb.setText(ticketNum);
            }
            // The method returns true and shows the copied toast whenever the clipboard exists,
            // even if no target view matched.
            result = true;
            Toast.makeText(this, "已复制票号到剪切板", Toast.LENGTH_SHORT).show();
        } else {
            result = false;
        }
        return result;
    }
}
