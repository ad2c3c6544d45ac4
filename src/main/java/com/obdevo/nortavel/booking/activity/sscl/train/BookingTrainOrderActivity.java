/*
 * Lets a user book a train ticket for the travellers on a travel application and submit the order
 * with the user's own 12306 account. onCreate runs a fixed chain: initViews, then setListeners,
 * then initData, then fillTrainInfo and updatePrices, so the views, the intent entities and the
 * bookerParams map are ready before any click can arrive. The traveller list, the optional seat
 * picker and the price panel stay in step through an adapter data observer. Submitting goes
 * checkOrderInput, then a confirm dialog, then submitTrainOrder; a rc of 1 whose data has code -2
 * opens a verification-code dialog that re-runs the same check-and-submit path.
 */
package com.obdevo.nortavel.booking.activity.sscl.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.model.Account12306;
import com.obdevo.nortavel.booking.model.Passenger;
import com.obdevo.nortavel.booking.model.SeatOrder;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.adapter.TrainSeatAdapter;
import com.obdevo.nortavel.booking.adapter.TravellerAdapter;
import com.obdevo.nortavel.booking.fragment.TrainStopStationDialog;
import com.obdevo.nortavel.booking.view.CustomEditTextDialog;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.traveller.activity.TravellerListActivity;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.CustomerProgressDialog;
import com.obdevo.nortavel.web.JsWebPagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts the booking screen and handles its clicks itself; it also listens to the scroll view so it
 * can recolour the toolbar.
 */
public class BookingTrainOrderActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {

    /**
     * Selected train, read from the "ENTITY" extra; it supplies times, stations, train number,
     * date and service fee, and is dereferenced without a null check.
     */
    @Nullable
    private TrainInfo bookingEntity;
    /**
     * Seat order from "ENTITY_SUB_APPLY": seating code, seating name, ticket amount as text, and
     * the booked seat whose id and supplier id go into bookerParams.
     */
    private SeatOrder subApplyEntity;
    /**
     * Travel application from "COMMENT_DATA_APPLY"; it supplies the allowed travellers, company
     * id, staff id and application id.
     */
    @Nullable
    private ApplyForDocument applyEntity;
    /**
     * Booker staff record, found first in the company staff cache and otherwise fetched by
     * loadBookerStaff; its phone is overwritten by whatever number is submitted.
     */
    private StaffInfo staffEntity;
    /**
     * Read from the "START_TYPE" extra, with a fixed default when the extra is missing.
     */
    private int startType;

    private NestedScrollView scrollView;
    private LinearLayout popLayout;
    private RelativeLayout popDetailLayout;
    private AppBarLayout appBarLayout;
    private ImageView planeDetailIcon;

    private TextView trainStartTimeView;
    private TextView trainDurationView;
    private TextView trainEndTimeView;
    private TextView trainOverDayView;
    private ImageView trainScheduleIcon;
    private TextView trainStartPlaceView;
    private TextView trainNumView;
    private TextView trainEndPlaceView;
    private TextView seatPriceView;
    private TextView noSeatView;
    private RecyclerView seatsRecyclerView;
    private TextView seatSelectionNumberView;
    private RelativeLayout seatsLayout;
    private TextView ticketRestView;
    private Button addTakerButton;
    private View divider1View;

    private RecyclerView buyersRecyclerView;
    private TextView customerView;
    private TextView customerPhoneTipView;
    private EditText customerPhoneEdit;
    private TextView customerPhoneListView;
    private EditText customerUserEdit;
    private EditText customerPasswordEdit;
    private TextView agreementView;
    private CheckBox authCheckBox;
    private TextView authorizationView;

    private TextView trainNumPopView;
    private TextView seatTypeView;
    private TextView priceTipView;
    private TextView pricePopView;
    private TextView buyersView;

    private TextView orderTotalPriceView;
    private TextView orderServicePriceView;
    private TextView orderServiceTxtView;

    private RelativeLayout bottomLayout;
    private TextView toPayView;

    /**
     * Request body for submitTrainOrder. The same map is reused for every attempt, so a key put by
     * an earlier call stays until it is put again or removed.
     */
    private Map<String, Object> bookerParams;
    private CustomerProgressDialog progressDialog;
    /**
     * Set from the last successful stop-station response and handed to TrainStopStationDialog.
     */
    @Nullable
    private ArrayList<StopStation> stopStations;
    /**
     * Query for the stop-station lookup (train number, from and to stations, train date), built
     * once in initData.
     */
    private Map<String, Object> stopStationParams;

    private TrainStopStationDialog stopStationDialog;

    /**
     * Holds the chosen travellers; it stays null when the application has no travellers until the
     * traveller picker returns a result.
     */
    private TravellerAdapter travellerAdapter;

    /**
     * Created only for seating codes that allow picking seats; everywhere else it stays null,
     * which checkOrderInput treats as no seat choice.
     */
    private TrainSeatAdapter seatSelectionAdapter;

    private View divider2View;

    /**
     * Kept as a field so the confirm path can dismiss an open verification dialog before
     * submitting again.
     */
    private CustomEditTextDialog verificationDialog;

    /**
     * Posts bookerParams on an IO thread and handles the reply on the main thread. A rc of 0 opens
     * the paid-order screen and finishes this one; any other rc shows the server message.
     * needVerifyCode is cleared after every reply and turned on again only when rc is 1 and the
     * data carries code -2.
     */
    private void submitTrainOrder(Map<String, Object> params) {
        subscriptions.add(NetUtils.getInstance(this)
                .getPlatformRetrofit()
                .create(BookingService.class)
                .submitZiRuTrainOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, false, false) {

                    // progressDialog is created at the end of initData, so this request can only
                    // run after setup has finished.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (commonBean != null) {
                            if (commonBean.getRc() == 0)
                                openOrderPayed();
                            else
                                com.coder.zzq.smartshow.a.c.b(commonBean.getMsg());
                            // Clearing here means a later attempt asks for a code only when the
                            // server asks again.
                            needVerifyCode = false;
                            // The data element is parsed as a JSON object; any parse or type error
                            // is logged and the reply is otherwise ignored.
                            if (commonBean.getData() != null && commonBean.getRc() == 1) {
                                try {
                                    JsonObject data = gson.fromJson(commonBean.getData(), JsonObject.class);
                                    // code -2: a verification code is required
                                    if (data.has("code") && data.get("code").getAsInt() == -2) {
                                        showVerificationCodeDialog();
                                    }
                                } catch (Exception e) {
                                    Log.i("TAG", "onSuccess: " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed here as well so a failed request does not leave the loading
                        // dialog on screen.
                        super.onError(e);
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Binds every view by id, then goes on to setListeners and, through it, initData, so nothing
     * can be read before the layout is set.
     */
    private void initViews() {
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        trainStartTimeView = (TextView) findViewById(R.id.tv_train_start_time);
        trainDurationView = (TextView) findViewById(R.id.tv_train_duration);
        trainEndTimeView = (TextView) findViewById(R.id.tv_train_end_time);
        trainOverDayView = (TextView) findViewById(R.id.tv_train_over_day);
        trainScheduleIcon = (ImageView) findViewById(R.id.iv_train_schdeule);
        trainStartPlaceView = (TextView) findViewById(R.id.tv_train_start_place);
        trainNumView = (TextView) findViewById(R.id.tv_train_num);
        trainEndPlaceView = (TextView) findViewById(R.id.tv_train_end_place);
        seatPriceView = (TextView) findViewById(R.id.tv_seat_price);
        noSeatView = (TextView) findViewById(R.id.tv_has_no_seat);
        seatsRecyclerView = (RecyclerView) findViewById(R.id.rv_chooseseats);
        seatSelectionNumberView = (TextView) findViewById(R.id.tv_seat_selection_number);
        seatsLayout = (RelativeLayout) findViewById(R.id.rl_chooseseats);
        ticketRestView = (TextView) findViewById(R.id.tv_train_ticket_rest);
        addTakerButton = (Button) findViewById(R.id.btn_train_taker_add);
        divider1View = findViewById(R.id.view_divider1);
        buyersRecyclerView = (RecyclerView) findViewById(R.id.rv_train_ticket_buyers);
        divider2View = findViewById(R.id.view_divider2);
        customerView = (TextView) findViewById(R.id.tv_order_train_customer);
        customerPhoneTipView = (TextView) findViewById(R.id.tv_customer_phone_tip);
        customerPhoneEdit = (EditText) findViewById(R.id.tv_customer_phone_txt);
        customerPhoneListView = (TextView) findViewById(R.id.tv_customer_phone_list);
        customerUserEdit = (EditText) findViewById(R.id.tv_customer_user_txt);
        customerPasswordEdit = (EditText) findViewById(R.id.tv_customer_password_edtxt);
        authCheckBox = (CheckBox) findViewById(R.id.cb_authorization);
        authorizationView = (TextView) findViewById(R.id.tv_authorization);
        agreementView = (TextView) findViewById(R.id.tv_train_agreement);
        trainNumPopView = (TextView) findViewById(R.id.tv_train_num_pop);
        seatTypeView = (TextView) findViewById(R.id.tv_train_seat_type);
        priceTipView = (TextView) findViewById(R.id.tv_train_price_tip);
        pricePopView = (TextView) findViewById(R.id.tv_train_price_pop);
        buyersView = (TextView) findViewById(R.id.tv_train_ticket_buyers);
        popLayout = (LinearLayout) findViewById(R.id.ll_train_pop);
        popDetailLayout = (RelativeLayout) findViewById(R.id.rl_pop_detail);
        orderTotalPriceView = (TextView) findViewById(R.id.tv_order_price_total);
        orderServicePriceView = (TextView) findViewById(R.id.tv_order_service_price);
        orderServiceTxtView = (TextView) findViewById(R.id.tv_order_service_txt);
        planeDetailIcon = (ImageView) findViewById(R.id.iv_order_plane_detail_show);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_order_bottom);
        toPayView = (TextView) findViewById(R.id.tv_order_to_pay);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Must come after all the lookups above, because setListeners and initData use these view
        // fields.
        setListeners();
    }

    /**
     * Wires the click and scroll handlers and sets the starting UI state, then loads the data.
     */
    private void setListeners() {
        scrollView.setOnScrollChangeListener(this);
        trainScheduleIcon.setOnClickListener(this);
        noSeatView.setOnClickListener(this);
        addTakerButton.setOnClickListener(this);
        customerPhoneListView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        popLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        toPayView.setOnClickListener(this);
        authorizationView.setOnClickListener(this);
        // The disclaimer consent box starts ticked; checkOrderInput refuses to submit if the user
        // unticks it.
        authCheckBox.setChecked(true);
        // The app bar stays hidden until the price detail panel opens while the page is scrolled
        // down.
        appBarLayout.setVisibility(View.GONE);
        // The toolbar starts transparent; onScrollChange gives it the primary colour once the page
        // scrolls.
        toolbar.setBackgroundResource(R.color.transparent);
        buyersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    /**
     * Reads the intent entities, builds the traveller list and optional seat picker, and prepares
     * both request maps. bookerParams must exist before fillTrainInfo, because fillTrainInfo
     * writes the booker fields into it.
     */
    private void initData() {
        // The default is used only when the caller sent no START_TYPE extra.
        startType = getIntent().getIntExtra("START_TYPE", 403838032);
        bookingEntity = (TrainInfo) getIntent().getSerializableExtra("ENTITY");
        subApplyEntity = (SeatOrder) getIntent().getSerializableExtra("ENTITY_SUB_APPLY");
        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("COMMENT_DATA_APPLY");
        // The title is the train date reformatted from yyyy-MM-dd to a month/day form, followed by
        // its weekday.
        setTitle(DateUtils.getShortDate(bookingEntity.getTrainDate(), "yyyy-MM-dd", ("MM月dd日")) + "  " + DateUtils.getWeek2(DateUtils.getAccountTime(bookingEntity.getTrainDate())), false);
        // A null traveller list shows a message and leaves travellerAdapter null; an empty list
        // only leaves it null.
        if (applyEntity.getTravellers() != null) {
            if (applyEntity.getTravellers().size() != 0) {
                // The adapter gets its own copy, so removing a traveller does not change
                // applyEntity's list.
                travellerAdapter = new TravellerAdapter(this, new ArrayList<>(applyEntity.getTravellers()));
                // Only seating codes "M", "O", "P" and "9" show the seat picker, with one pick
                // allowed per traveller.
                if ("M".equals(subApplyEntity.getSeating()) || "O".equals(subApplyEntity.getSeating()) || "P".equals(subApplyEntity.getSeating()) || "9".equals(subApplyEntity.getSeating())) {
                    seatsLayout.setVisibility(View.VISIBLE);
                    seatSelectionAdapter = new TrainSeatAdapter(this, subApplyEntity.getSeating(), travellerAdapter.getItemCount());
                    seatsRecyclerView.setAdapter(seatSelectionAdapter);
                    seatsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    // Runs before the traveller adapter gets its observer, so it only sets up the
                    // first seat limit and label.
                    updateSeatSelection();
                }
                // Must run before the adapter is attached so that deletes and data changes already
                // refresh prices and seats.
                bindTravellerAdapter();
                buyersRecyclerView.setAdapter(travellerAdapter);
            }
        } else {
            com.coder.zzq.smartshow.a.c.a("出差申请单中出行人信息不完整，请联系公司管理员");
        }
        // These four ids stay the same for the whole screen; checkOrderInput and the staff lookup
        // add the rest.
        bookerParams = new HashMap<>(7);
        bookerParams.put("supplierId", subApplyEntity.getBookSeat().getSupplierId());
        bookerParams.put("applyForId", applyEntity.getApplyId());
        bookerParams.put("trainId", bookingEntity.getId());
        bookerParams.put("trainSeatId", subApplyEntity.getBookSeat().getId());

        stopStationParams = new HashMap<>(7);
        stopStationParams.put("trainNo", bookingEntity.getTrainNo());
        stopStationParams.put("fromStation", bookingEntity.getFromStation());
        stopStationParams.put("toStation", bookingEntity.getToStation());
        stopStationParams.put("trainDate", bookingEntity.getTrainDate());
        // Emptied first; fillTrainInfo or loadBookerStaff fills in the booker's phone when one is
        // known.
        customerPhoneEdit.setText("");
        fillTrainInfo();
        // Created last; only the two network calls started by clicks use it.
        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);
    }

    /**
     * Clears every picked seat and sets the limit to the current traveller count, because the
     * count may have changed. With three travellers the label is formatted with "3" and up to
     * three seats can be picked.
     */
    private void updateSeatSelection() {
        seatSelectionAdapter.setAllChecked(false);
        if (travellerAdapter != null) {
            seatSelectionAdapter.setSeatLimit(travellerAdapter.getItemCount());
            seatSelectionNumberView.setText(String.format(getString(R.string.tv_seat_selection_sum), travellerAdapter.getItemCount() + ""));
            // With no travellers the seat area is disabled, since no seat can be assigned.
            if (travellerAdapter.getItemCount() == 0) {
                seatsLayout.setEnabled(false);
            } else {
                seatsLayout.setEnabled(true);
            }
        }
    }

    /**
     * Hooks delete handling and price refresh onto travellerAdapter; it is called once per adapter
     * instance.
     */
    private void bindTravellerAdapter() {
        travellerAdapter.setDeleteListener(new TravellerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removal goes by item, looked up from the clicked position.
                travellerAdapter.removeItem(travellerAdapter.getItem(position));
                if (seatsLayout.getVisibility() == View.VISIBLE) {
                    updateSeatSelection();
                }
            }
        });
        // Every change, insert or removal in the traveller list recomputes prices, so the totals
        // follow the traveller count.
        travellerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshPrices();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                refreshPrices();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                refreshPrices();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                refreshPrices();
            }
        });
    }

    /**
     * Called from the traveller observer and just forwards to updatePrices.
     */
    private void refreshPrices() {
        updatePrices();
    }

    /**
     * Writes the unit price into the detail panel and the passenger count and totals into the
     * bottom bar. For a ticket amount of "120.5", three travellers and a service amount of 5.0,
     * the total shows "￥361.5" and the service line "+15.00".
     */
    private void updatePrices() {
        // Counts as zero while there is no traveller adapter, so the totals show zero.
        int passengersCount = travellerAdapter != null ? travellerAdapter.getItemCount() : 0;
        int color = getResources().getColor(R.color.flight_price_color);
        // The currency sign is drawn at half size and the digits after it in bold, all in the
        // price colour.
        SpannableString infoPrice = new SpannableString("￥" + subApplyEntity.getTicketAmount());
        infoPrice.setSpan(new ForegroundColorSpan(color), 0, infoPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoPrice.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoPrice.setSpan(new StyleSpan(Typeface.BOLD), 1, infoPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pricePopView.setText(infoPrice);
        buyersView.setText(String.format("共%d人", passengersCount));
        // An empty ticket amount counts as 0; any other text is parsed as a double.
        double ticketPrice = CommonUtils.INSTANCE.isTextEmpty(subApplyEntity.getTicketAmount()) ? 0 : Double.parseDouble(subApplyEntity.getTicketAmount());
        // The total covers tickets only, to one decimal place; the service fee is shown on its own
        // line.
        double totalPrice = ticketPrice * passengersCount;
        SpannableString totalPriceTxt = new SpannableString("￥" + String.format("%.1f", totalPrice));
        totalPriceTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceTxt.setSpan(new ForegroundColorSpan(color), 0, totalPriceTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderTotalPriceView.setText(totalPriceTxt);
        int serviceVisibility = View.VISIBLE;
        // The service fee is per passenger and shown to two decimals; a fee of zero or less hides
        // both service views.
        if (bookingEntity.getServiceAmount() > 0) {
            orderServicePriceView.setText(
                    "+" + String.format("%.2f", bookingEntity.getServiceAmount() * passengersCount));
        } else {
            serviceVisibility = View.GONE;
            orderServicePriceView.setVisibility(serviceVisibility);
        }
        orderServiceTxtView.setVisibility(serviceVisibility);
    }

    /**
     * Fills the train header, the remaining-seat count and the booker contact, then draws the
     * prices.
     */
    private void fillTrainInfo() {
        seatPriceView.setText(subApplyEntity.getSeatingName() + "  ￥" + subApplyEntity.getTicketAmount());
        trainStartTimeView.setText(bookingEntity.getFromTime());
        // runTimeSpan is parsed as an integer before formatting, so its text must be numeric.
        trainDurationView.setText(DateUtils.getHumanTime(Integer.parseInt(bookingEntity.getRunTimeSpan())));
        trainEndTimeView.setText(bookingEntity.getToTime());
        // Departure and arrival are parsed as yyyy-MM-dd HH:mm; if they fall on different days the
        // label shows "+N天", with N from CommonUtils.getTrainOverDays.
        if (!DateUtils.sameDay(DateUtils.getCustomTime(bookingEntity.getDepartureDate(), "yyyy-MM-dd HH:mm"), DateUtils.getCustomTime(bookingEntity.getArriveDate(), "yyyy-MM-dd HH:mm"))) {
            trainOverDayView.setVisibility(View.VISIBLE);
            int overDays = CommonUtils.INSTANCE.getTrainOverDays(bookingEntity);
            trainOverDayView.setText("+" + overDays + "天");
        } else {
            trainOverDayView.setVisibility(View.GONE);
        }
        trainStartPlaceView.setText(bookingEntity.getFromStation());
        trainNumView.setText(bookingEntity.getTrainNo());
        trainEndPlaceView.setText(bookingEntity.getToStation());
        // The span starts at index 4, the opening bracket, so only the bracketed note is greyed
        // and drawn at 0.8 size.
        SpannableString customer = new SpannableString("乘车人 (只限申请单内人员)");
        customer.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.flight_txt_color)), 4, customer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customer.setSpan(new RelativeSizeSpan(0.8f), 4, customer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customerView.setText(customer);
        TrainInfo.TrainSeat bookSeat = subApplyEntity.getBookSeat();
        // The count is hidden when it is empty, contains the not-yet-on-sale text, or is 99 or
        // more; for "12" the label reads "余票12张".
        if (CommonUtils.INSTANCE.isTextEmpty(bookSeat.getSeatNum()) || bookSeat.getSeatNum().contains("未开放预售") || Integer.parseInt(bookSeat.getSeatNum()) >= 99) {
            ticketRestView.setVisibility(View.GONE);
        } else {
            ticketRestView.setText("余票" + bookSeat.getSeatNum() + "张");
        }
        // A cached staff list for the company avoids a network call; the booker is matched by the
        // application's staff id.
        ArrayList<StaffInfo> backup = PreferenceUtils.getInstance(this).getCompanyStaffs(applyEntity.getCompanyId());
        if (!CommonUtils.INSTANCE.isListEmpty(backup)) {
            staffEntity = CommonUtils.INSTANCE.getStaff(applyEntity.getStaffId(), backup);
        }
        // A cached staff member with no phone fills nothing, and the network lookup is not tried
        // either.
        if (staffEntity != null) {
            if (!TextUtils.isEmpty(staffEntity.getStaffUserPhone())) {
                customerPhoneEdit.setText(staffEntity.getStaffUserPhone());
                bookerParams.put("bookerNum", staffEntity.getStaffId());
                bookerParams.put("bookerName", staffEntity.getStaffUserName());
                bookerParams.put("bookerMobile", staffEntity.getStaffUserPhone());
                bookerParams.put("bookerEmail", staffEntity.getStaffUserEmail());
            }
        } else {
            /**
             * 无备份记录则网络查询
             */
            loadBookerStaff();
        }
        trainNumPopView.setText(bookingEntity.getTrainNo());
        seatTypeView.setText(subApplyEntity.getSeatingName());
        updatePrices();
    }

    /**
     * Asks the server for the application's staff member with the body {"select":[staffId]}. The
     * first result is cached under its company id, so the next visit finds it in fillTrainInfo,
     * and its contact details go into bookerParams.
     */
    private void loadBookerStaff() {
        JsonObject jsonObject = new JsonObject();
        List<String> staffId = new ArrayList<>(1);
        staffId.add(applyEntity.getStaffId());
        JsonElement jsonElement = gson.toJsonTree(staffId);
        jsonObject.add("select", jsonElement);
        NetUtils.getInstance(this)
                .getStaffs(applyEntity.getCompanyId(), jsonObject, new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement object) {
                        // The response element is turned into a staff list; a null or empty list
                        // leaves staffEntity as it was.
                        ArrayList<StaffInfo> staffs = gson.fromJson(object, new TypeToken<ArrayList<StaffInfo>>() {
                        }.getType());
                        if (!CommonUtils.INSTANCE.isListEmpty(staffs)) {
                            staffEntity = staffs.get(0);
                            PreferenceUtils.getInstance(BookingTrainOrderActivity.this).addCompanyStaff(staffEntity.getCompanyId(), staffEntity);
                        }
                        // A staff member found here or earlier fills the phone field and the
                        // booker fields; otherwise the phone field is cleared.
                        if (staffEntity != null) {
                            customerPhoneEdit.setText(staffEntity.getStaffUserPhone());
                            bookerParams.put("bookerNum", staffEntity.getStaffId());
                            bookerParams.put("bookerName", staffEntity.getStaffUserName());
                            bookerParams.put("bookerMobile", staffEntity.getStaffUserPhone());
                            bookerParams.put("bookerEmail", staffEntity.getStaffUserEmail());
                        } else {
                            customerPhoneEdit.setText("");
                        }
                    }
                });
    }

    /**
     * Checks the form in order: phone, travellers, verification code, account, password, consent.
     * Only when all pass does it write the account, phone, passengers and seats into bookerParams
     * and return true. Each failure shows one hint and returns false, leaving the map as it was.
     */
    private boolean checkOrderInput() {
        String customerPhone = customerPhoneEdit.getText().toString();
        // The phone is checked first, so a bad number hides every other problem.
        if (!CheckUtils.isPhone(customerPhone)) {
            Toast.makeText(this, R.string.error_phone_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        String hint = "";
        List<Passenger> list = new ArrayList<>(7);
        ArrayList<Traveller> travellers = travellerAdapter != null ? travellerAdapter.getItems() : null;
        // A null adapter and an empty list both give the same "select traveller" hint.
        if (CommonUtils.INSTANCE.isListEmpty(travellers)) {
            hint = String.format(getResources().getString(R.string.tip_select_info), "出行人");
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Each traveller becomes a Passenger, with the id type mapped to the train card type and
        // name.
        for (Traveller traveller : travellers) {
            Passenger passenger = new Passenger();
            passenger.setCardType(CommonUtils.INSTANCE.getIdTypeByTrain(traveller.getIdType()));
            passenger.setCardTypeName(CommonUtils.INSTANCE.getIdTypeNameByTrain(traveller.getIdType()));
            passenger.setPassengerName(traveller.getName());
            passenger.setCardNum(traveller.getIdNumber());
            // Gender 0 is sent as "1" and any other value as "2".
            passenger.setGender(traveller.getGender() == 0 ? "1" : "2");
            list.add(passenger);
        }
        // The code is required only while the server has asked for one, that is after
        // showVerificationCodeDialog has run.
        if (needVerifyCode && TextUtils.isEmpty(verificationCode)) {
            hint = "请填写验证码";
        } else if (TextUtils.isEmpty(customerUserEdit.getText().toString().trim())) {
            hint = "请填写12306账号";
        } else if (TextUtils.isEmpty(customerPasswordEdit.getText().toString().trim())) {
            hint = "请填写12306密码";
        } else if (!authCheckBox.isChecked()) {
            hint = "请先阅读并同意《账户授权免责声明》";
        } else {
            // All checks passed; from here on bookerParams is changed.
            Account12306 account = new Account12306();
            if (needVerifyCode && !TextUtils.isEmpty(verificationCode)) {
                account.setVerificationCode(verificationCode);
            }
            account.setPwd12306(customerPasswordEdit.getText().toString().trim());
            account.setAccount12306(customerUserEdit.getText().toString().trim());
            // The 12306 account object is stored in the request map as a whole, with the
            // verification code attached only when one is needed.
            bookerParams.put("train12306Account", account);
            // The submitted phone also replaces the staff record's phone, which is passed on to
            // the paid-order screen.
            if (staffEntity != null)
                staffEntity.setStaffUserPhone(customerPhone);
            bookerParams.put("bookerMobile", customerPhone);
            // The traveller check above means the list has at least one passenger here.
            if (list.size() > 0)
                bookerParams.put("passengers", list);
            // Seat tags are used only when the first one is set. For tags "1A" and "1B", "[1A,
            // 1B]" becomes "[1A1B]" and then "1A1B".
            if (seatSelectionAdapter != null && seatSelectionAdapter.getSeatTags() != null && seatSelectionAdapter.getSeatTags().length > 0 && seatSelectionAdapter.getSeatTags()[0] != null) {
                // join the seat tags without separators or brackets
                String seats = Arrays.toString(seatSelectionAdapter.getSeatTags()).replace(", ", "");
                bookerParams.put("chooseSeats", seats.substring(1, seats.length() - 1));
            } else {
                // Removed so that seats from an earlier attempt do not stay in the reused map.
                bookerParams.remove("chooseSeats");
            }
        }
        // An empty hint means every check passed.
        if (TextUtils.isEmpty(hint))
            return true;
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Passes the train, staff, application, chosen travellers and seat order to
     * BookingOrderPayedActivity, then finishes, so the back key does not return to this form.
     */
    private void openOrderPayed() {
        Intent intent = new Intent(this, BookingOrderPayedActivity.class);
        intent.putExtra("START_TYPE", 403838745);
        intent.putExtra("COMMON_DATA", bookingEntity);
        intent.putExtra("COMMON_DATA_SUB", staffEntity);
        intent.putExtra("COMMON_ENTITY_SUB", applyEntity);
        if (travellerAdapter != null) {
            intent.putExtra("COMMON_DATA_SUB2", travellerAdapter.getItems());
        }
        intent.putExtra("COMMON_ENTITY", subApplyEntity);
        startActivity(intent);
        finish();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar is opaque once the page has scrolled 34 pixels or more, and transparent
        // above that.
        toolbar.setBackgroundResource(scrollY >= 34 ? R.color.colorPrimary : R.color.transparent);
    }

    /**
     * Looks up the train's stops with stopStationParams and, on rc 0 with data, shows them in
     * TrainStopStationDialog; any other reply shows the server message.
     */
    private void loadStopStations() {
        subscriptions.add(NetUtils.getInstance(this)
                .getPlatformRetrofit()
                .create(BookingService.class)
                .searchZiRuStopStation(stopStationParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, false, false) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (commonBean != null) {
                            // A non-null rc 0 reply parses its data into a stop list and replaces
                            // stopStations before the dialog opens.
                            if (commonBean.getRc() == 0 && commonBean.getData() != null) {
                                stopStations = gson.fromJson(commonBean.getData(), new TypeToken<ArrayList<StopStation>>() {
                                }.getType());
                                stopStationDialog = TrainStopStationDialog.newInstance(stopStations, bookingEntity);
                                stopStationDialog.show(getFragmentManager(), "stopStationFragment");
                            } else
                                Toast.makeText(context, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Only the loading dialog is closed on failure; no message is shown.
                    @Override
                    public void onException(Throwable e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Sends every click that setListeners registered on this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_train_schdeule:
                loadStopStations();
                break;
            case R.id.tv_has_no_seat:
                break;
            // Opens the traveller picker with the application's travellers as the allowed set and
            // the current picks as preselected; the result comes back in onActivityResult.
            case R.id.btn_train_taker_add:
                Intent intent = new Intent(this, TravellerListActivity.class);
                // Both extras are optional; the company id, start type and display flags are
                // always sent.
                if (applyEntity.getTravellers() != null && applyEntity.getTravellers().size() != 0) {
                    intent.putExtra("delivery_entity_sub", applyEntity.getTravellers());
                }
                if (travellerAdapter != null) {
                    intent.putExtra("delivery_entity", travellerAdapter.getItems());
                }
                intent.putExtra("simple_data", applyEntity.getCompanyId());
                intent.putExtra("start_type", 3);
                intent.putExtra("COMMON_TYPE_CREATE", false);
                intent.putExtra("COMMON_TYPE_BTNSHOW", false);
                intent.putExtra("COMMON_TYPE_IVNEXTSHOW", false);
                intent.putExtra("FROM_TYPE", Order.Companion.getTYPE_TRAIN());
                startActivityForResult(intent, Constant.StartResult.TRAVELLER_CHOOSE);
                break;
            case R.id.tv_customer_phone_list:
                break;
            case R.id.tv_train_agreement:
                break;
            // Tapping the dimmed panel closes it; the return skips any further handling.
            case R.id.ll_train_pop:
                if (popLayout.getVisibility() == View.VISIBLE) {
                    hideDetailPop();
                    return;
                }
                break;
            // The bottom bar opens or closes the price detail panel.
            case R.id.rl_order_bottom:
                toggleDetailPop();
                break;
            // Opens the account authorisation disclaimer in JsWebPagerActivity.
            case R.id.tv_authorization:
                intent = new Intent(this, JsWebPagerActivity.class);
                intent.putExtra("COMMON_URL", "https://www.travel-policy.example/policies/12306-policy/");
                startActivity(intent);
                break;
            // Validation runs before the confirm dialog, so bookerParams is already filled when
            // the user confirms.
            case R.id.tv_order_to_pay:
                if (checkOrderInput()) {
                    new AlertDialog.Builder(this).setTitle("确定要预定吗？").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A verification dialog left open from an earlier attempt is closed
                            // before the new submit.
                            if (verificationDialog != null && verificationDialog.isShowing())
                                verificationDialog.dismiss();
                            submitTrainOrder(bookerParams);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                }
                break;
        }
    }

    /**
     * Flips the arrow icon, then shows or hides the detail panel with a 300 ms animation. Opening
     * dims the toolbar and shows a semi-transparent app bar when the page is scrolled 34 pixels or
     * more. Closing hides the views only when the exit animation ends.
     */
    private void toggleDetailPop() {
        // The icon swaps between 0 and 180 degrees on each call.
        planeDetailIcon.setRotation(180f == planeDetailIcon.getRotation() ? 0 : 180);
        if (popLayout.getVisibility() == View.GONE) {
            if (scrollView.getScrollY() >= 34) {
                appBarLayout.setVisibility(View.VISIBLE);
                appBarLayout.setAlpha(0.9f);
            }
            popLayout.setVisibility(View.VISIBLE);
            toolbar.setAlpha(0.5f);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_enter);
            animation.setDuration(300);
            popDetailLayout.startAnimation(animation);
            // The listener is set after startAnimation; the detail layout is made visible when the
            // enter animation ends.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popDetailLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_exit);
            animation.setDuration(300);
            popDetailLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // Hiding at the end keeps the panel drawn while it slides out, and restores the
                // toolbar's full opacity.
                @Override
                public void onAnimationEnd(Animation animation) {
                    appBarLayout.setVisibility(View.GONE);
                    popDetailLayout.setVisibility(View.GONE);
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
     * Closes the detail panel with the same exit animation as toggleDetailPop; the icon flips even
     * when the panel is already hidden.
     */
    private void hideDetailPop() {
        planeDetailIcon.setRotation(180f == planeDetailIcon.getRotation() ? 0 : 180);
        if (popLayout.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_exit);
            animation.setDuration(300);
            popDetailLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appBarLayout.setVisibility(View.GONE);
                    popDetailLayout.setVisibility(View.GONE);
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
     * Back closes an open detail panel first and leaves the screen only when it is closed.
     */
    @Override
    public void onBackPressed() {
        if (popLayout.getVisibility() == View.VISIBLE) {
            hideDetailPop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_train_order);
        // Starts the whole setup chain: views, listeners, data, train info, prices.
        initViews();
    }

    /**
     * Set when the server asks for a code, and cleared by each submit reply or by cancelling the
     * code dialog.
     */
    private boolean needVerifyCode;
    /**
     * The code typed into the verification dialog; checkOrderInput attaches it to the 12306
     * account.
     */
    private String verificationCode;

    /**
     * Builds a new code dialog on each call. Confirming stores the code, re-runs checkOrderInput
     * and submits, and closes the dialog only when the check passes. Cancelling clears both the
     * code and the flag, so the next check no longer asks for a code.
     */
    public void showVerificationCodeDialog() {
        // Set first, so checkOrderInput requires a code from now on.
        needVerifyCode = true;
        verificationDialog = new CustomEditTextDialog(
                BookingTrainOrderActivity.this);
        TextView messageView = (TextView) verificationDialog.getTitleView();
        // Tapping the title opens the SMS composer, addressed to 12306 with a prefilled body.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", "12306");
                intent.putExtra("sms_body", "666");
                startActivity(intent);
            }
        });
        final EditText codeEdit = (EditText) verificationDialog.getEditText();
        codeEdit.setHint("请输入12306返回的验证码");
        verificationDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry clears the stored code and leaves the dialog open.
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    com.coder.zzq.smartshow.a.c.a("请填写验证码");
                    verificationCode = "";
                } else {
                    verificationCode = codeEdit.getText().toString().trim();
                    // The check is re-run so the new code is written into the account object in
                    // bookerParams before submitting.
                    if (checkOrderInput()) {
                        submitTrainOrder(bookerParams);
                        verificationDialog.dismiss();
                    }
                }

            }
        });
        // Cancelling leaves bookerParams unchanged; the next checkOrderInput rebuilds the account
        // without a code.
        verificationDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCode = "";
                needVerifyCode = false;
                verificationDialog.dismiss();
            }
        });
        verificationDialog.setTitleText(getString(R.string.hint_verification_code));
        verificationDialog.show();
    }

    /**
     * Handles only a successful traveller-picker result, replacing the traveller list and then
     * resetting the seat picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.TRAVELLER_CHOOSE:
                    // The picker returns the full new selection under "delivery_entity", which
                    // replaces the current list.
                    ArrayList<Traveller> deliveryEntities = (ArrayList<Traveller>)
                            data.getSerializableExtra("delivery_entity");
                    // With an adapter in place, the reset fires the observer, which recomputes
                    // prices.
                    if (travellerAdapter != null) {
                        travellerAdapter.resetItems(deliveryEntities);
                    } else {
                        travellerAdapter = new TravellerAdapter(this, new ArrayList<>(deliveryEntities));
                        bindTravellerAdapter();
                        travellerAdapter.resetItems(deliveryEntities);
                        buyersRecyclerView.setAdapter(travellerAdapter);
                    }
                    // Seat picks are cleared and the limit reset only when the seat picker is
                    // shown.
                    if (seatsLayout.getVisibility() == View.VISIBLE) {
                        updateSeatSelection();
                    }
                    break;
            }
        }
        // The superclass is called for every result, including those not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
