/*
 * Reads the hotel, room, product, application and stay dates from the intent. It then lays out
 * four lists: room counts, guests, arrival time slots and per-night prices. roomCount is the state
 * they share: a room tap parses it, pushes it to the price list and recomputes the total, and
 * submitOrder sends it. Submit checks guests, phone and arrival time, then posts a
 * HotelOrderRequest on an IO thread and handles the reply on the main thread. The reply's order id
 * and amount, plus room and hotel details gathered here, make up the PayInfo for the payment
 * screen.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.booking.adapter.CheckInDetailAdapter;
import com.obdevo.nortavel.booking.adapter.CheckRoomAdapter;
import com.obdevo.nortavel.booking.adapter.HotelTimeAdapter;
import com.obdevo.nortavel.booking.adapter.PersonAdapter;
import com.obdevo.nortavel.booking.bean.PayInfo;
import com.obdevo.nortavel.booking.entity.BreakfastInfo;
import com.obdevo.nortavel.booking.model.HotelInfo;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.booking.model.HotelOrderRequest;
import com.obdevo.nortavel.booking.model.HotelRoomInfo;
import com.obdevo.nortavel.booking.model.RoomProduct;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hotel order form for the room product chosen on the detail screen: rooms, guests (the
 * application's travellers), arrival time and contact phone, with the per-night prices. Submit
 * creates the order ("hotel/open/hotel/order/apply") and opens BookingHotelPayment with the
 * created order under orderPaymentKey, and the stay, hotel, application, guests and staff that the
 * paid page shows after the payment.
 */
public class BookingHotelCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the PayInfo passed to BookingHotelPayment; it is public and static, so other
     * classes can read the same key.
     */
    public static String orderPaymentKey = "order_payment";

    private HotelInfo2 hotelInfo;
    private ApplyForDocument applyEntity;
    private RoomProduct product;
    private HotelRoomInfo roomInfo;
    private HotelInfo hotelDetail;
    /**
     * Stay days from the "indate" and "outdate" extras. They drive the date line, the night count
     * and the payment details, but the request itself sends the check-in and check-out dates of
     * hotelInfo.
     */
    private long inDate, outDate;

    /**
     * Starts at one room; a room tap replaces it, and every total is multiplied by it.
     */
    private int roomCount = 1;
    /**
     * Stays null until a time slot is tapped, and submit refuses while it is null.
     */
    private String arrivalTime;
    /**
     * Holds the application's travellers, or an empty list. No guest can be added on this screen,
     * so an application without travellers can never be submitted.
     */
    private ArrayList<Traveller> guests;

    private CheckRoomAdapter roomAdapter;
    private HotelTimeAdapter timeAdapter;
    private CheckInDetailAdapter priceAdapter;
    private EditText phoneEdit;
    private TextView totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_hotel_check);
        setTitle(R.string.hotel_check_title, true);

        Bundle extras = getIntent().getExtras();
        hotelInfo = (HotelInfo2) extras.getSerializable(BookingHotelDetailActivity.checkDateKey);
        applyEntity = (ApplyForDocument) extras.getSerializable(BookingHotelDetailActivity.checkOrderKey);
        product = (RoomProduct) extras.getSerializable(BookingHotelDetailActivity.checkRoomDataKey);
        roomInfo = (HotelRoomInfo) extras.getSerializable(BookingHotelDetailActivity.detailRoomsKey);
        hotelDetail = (HotelInfo) extras.getSerializable(BookingHotelDetailActivity.detailHotelDataKey);
        // Bundle.getLong gives 0 for a missing extra.
        inDate = extras.getLong("indate");
        outDate = extras.getLong("outdate");
        guests = applyEntity != null && applyEntity.getTravellers() != null ? applyEntity.getTravellers() : new ArrayList<Traveller>();

        initViews();
    }

    /**
     * Fills the header from the extras, then builds the lists. The room listener uses
     * priceAdapter, which is assigned further down in this method; that is before any tap can fire
     * the listener.
     */
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_check_hotel_name)).setText(hotelInfo.getHotelName());
        ((TextView) findViewById(R.id.tv_check_room_name)).setText(roomInfo.getRoomName() + "  " + product.getBedType() + "  " + product.getBreakfastDesc());
        ((TextView) findViewById(R.id.tv_check_dates)).setText(DateUtils.getCustomDate(inDate, "M月d日") + " " + DateUtils.getDateToChinese(inDate) + " 入住 - "
                + DateUtils.getCustomDate(outDate, "M月d日") + " " + DateUtils.getDateToChinese(outDate) + " 离店  共" + DateUtils.getDaysBetween(inDate, outDate) + "晚");
        ((TextView) findViewById(R.id.tv_check_cancel_rule)).setText(product.getCancelRule());

        RecyclerView roomRecycler = (RecyclerView) findViewById(R.id.rv_check_rooms);
        // Room choices scroll horizontally in a single row.
        roomRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        roomAdapter = new CheckRoomAdapter(this);
        roomAdapter.setListener(new CheckRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(TextView textView, String[] rooms, int position, String room) {
                // Each label must begin with the count followed by '间'; for example, "3间" gives
                // roomCount 3.
                roomCount = Integer.parseInt(room.substring(0, room.indexOf("间")));
                roomAdapter.setSelectedPosition(position);
                roomAdapter.notifyDataSetChanged();
                // Both the price list and the total read roomCount, so both are refreshed after it
                // changes.
                priceAdapter.setRoomCount(roomCount);
                priceAdapter.notifyDataSetChanged();
                showTotal();
            }
        });
        roomRecycler.setAdapter(roomAdapter);

        RecyclerView personRecycler = (RecyclerView) findViewById(R.id.rv_check_persons);
        personRecycler.setLayoutManager(new LinearLayoutManager(this));
        personRecycler.setAdapter(new PersonAdapter(this, roomCount + "间", guests));

        phoneEdit = (EditText) findViewById(R.id.et_check_phone);
        // Pre-fills the contact phone with the stored staff's phone when a company and staff
        // exist; otherwise the field starts empty.
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        if (company != null && company.getStaff() != null) {
            phoneEdit.setText(company.getStaff().getStaffUserPhone());
        }

        RecyclerView timeRecycler = (RecyclerView) findViewById(R.id.rv_check_time);
        // Arrival slots are laid out four to a row.
        timeRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        timeAdapter = new HotelTimeAdapter(this, null);
        timeAdapter.setOnTimeSelectedListener(new HotelTimeAdapter.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time, int position) {
                // Only the tapped slot's string is kept, and it is sent as arrivalTime.
                arrivalTime = time;
                timeAdapter.setSelectedPosition(position);
                timeAdapter.notifyDataSetChanged();
            }
        });
        timeRecycler.setAdapter(timeAdapter);

        RecyclerView priceRecycler = (RecyclerView) findViewById(R.id.rv_check_prices);
        priceRecycler.setLayoutManager(new LinearLayoutManager(this));
        priceAdapter = new CheckInDetailAdapter(this, product.getProductPrices());
        // The room count is set before the adapter is attached, so the first layout uses one room.
        priceAdapter.setRoomCount(roomCount);
        priceRecycler.setAdapter(priceAdapter);

        totalView = (TextView) findViewById(R.id.tv_check_total);
        findViewById(R.id.btn_check_submit).setOnClickListener(this);
        // The first total is computed with one room.
        showTotal();
    }

    /**
     * The sum of the nights' prices times the rooms; without per-night prices, the average price
     * times the nights and the rooms.
     */
    private double getTotal() {
        double night = 0;
        // A null or empty price list falls back to the average price. Prices are strings, so text
        // that does not parse as a number throws NumberFormatException. For example, "300" and
        // "320" with two rooms give 620 × 2 = 1240. Without a price list, an average of "310" over
        // two nights also gives 620 before the rooms are applied.
        if (product.getProductPrices() != null && !product.getProductPrices().isEmpty()) {
            for (BreakfastInfo price : product.getProductPrices()) {
                night += Double.parseDouble(price.getPrice());
            }
        } else {
            night = Double.parseDouble(product.getAvgPrice()) * DateUtils.getDaysBetween(inDate, outDate);
        }
        return night * roomCount;
    }

    private void showTotal() {
        // Shows two decimals after the yuan sign, so 1240 appears as ￥1240.00.
        totalView.setText(String.format("￥%.2f", getTotal()));
    }

    @Override
    public void onClick(View v) {
        // Acts only on the submit button, and only when RepeatedlyClickUtils.isNotFastClick lets
        // the tap through.
        if (v.getId() == R.id.btn_check_submit && RepeatedlyClickUtils.isNotFastClick()) {
            String phone = phoneEdit.getText().toString().trim();
            // The checks run in this order: guests, phone, arrival time. Only the first one that
            // fails shows its message, and nothing is sent.
            if (guests.isEmpty()) {
                Toast.makeText(this, R.string.hotel_check_no_guest, Toast.LENGTH_SHORT).show();
            } else if (!CheckUtils.isPhone(phone)) {
                Toast.makeText(this, R.string.hotel_check_wrong_phone, Toast.LENGTH_SHORT).show();
            } else if (arrivalTime == null) {
                Toast.makeText(this, R.string.hotel_check_no_time, Toast.LENGTH_SHORT).show();
            } else {
                submitOrder(phone);
            }
        }
    }

    private void submitOrder(final String phone) {
        HotelOrderRequest request = new HotelOrderRequest();
        // applyEntity cannot be null here: without it guests would be empty, and onClick would
        // have stopped earlier.
        request.setCompanyId(applyEntity.getCompanyId());
        request.setApplyId(applyEntity.getApplyId());
        request.setHotelId(hotelInfo.getHotelId());
        request.setProductId(product.getProductId());
        // These dates come from the hotel record, not from inDate and outDate.
        request.setCheckinDate(hotelInfo.getCheckinDate());
        request.setCheckoutDate(hotelInfo.getCheckoutDate());
        request.setRoomCount(roomCount);
        request.setArrivalTime(arrivalTime);
        ArrayList<String> names = new ArrayList<>();
        for (Traveller traveller : guests) {
            names.add(traveller.getName());
        }
        request.setGuests(names);
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        // The contact name is the stored staff's name, or else the first guest's; guests is
        // non-empty here, so get(0) exists.
        request.setContactName(company != null && company.getStaff() != null ? company.getStaff().getStaffUserName() : names.get(0));
        request.setContactPhone(phone);

        // Built on the hotel platform's Retrofit service. The request runs on an IO thread and the
        // reply arrives on the main thread, where the callback reads views and starts the next
        // screen.
        subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit().create(HotelService.class)
                .getOrderApply(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        // The reply's data must be an object that carries orderId and totalAmount.
                        JsonObject order = data.getAsJsonObject();
                        PayInfo.CheckInfo checkInfo = new PayInfo.CheckInfo();
                        checkInfo.setOrderId(order.get("orderId").getAsString());
                        checkInfo.setTotalAmount(order.get("totalAmount").getAsString());
                        checkInfo.setRoomsNumber(roomCount);
                        // Uses the room's first image when the room has any, else the hotel's big
                        // picture.
                        if (roomInfo.getImages() != null && !roomInfo.getImages().isEmpty()) {
                            checkInfo.setBigPicUrl(roomInfo.getImages().get(0).getBigPicUrl());
                        } else {
                            checkInfo.setBigPicUrl(hotelInfo.getBigPicture());
                        }
                        checkInfo.setHotelName(hotelInfo.getHotelName());
                        // Uses the detail record's address when it is non-empty, else the address
                        // from the list record.
                        checkInfo.setHotelAddress(hotelDetail != null && !TextUtils.isEmpty(hotelDetail.getAddress()) ? hotelDetail.getAddress() : hotelInfo.getAddress());
                        checkInfo.setHotelRoomsName(roomInfo.getRoomName());
                        checkInfo.setCheckFacilityType(product.getBedType() + "  " + product.getBreakfastDesc() + "  " + product.getWindowType());
                        checkInfo.setCheckPersonPhone(phone);
                        checkInfo.setCancelRule(product.getCancelRule());
                        checkInfo.setStartDate(DateUtils.getCustomDate(inDate, "M月d日"));
                        checkInfo.setStartWeek(DateUtils.getDateToChinese(inDate));
                        checkInfo.setEndDate(DateUtils.getCustomDate(outDate, "M月d日"));
                        checkInfo.setEndWeek(DateUtils.getDateToChinese(outDate));
                        // For example, check-out two days after check-in gives "2晚".
                        checkInfo.setBookDays(DateUtils.getDaysBetween(inDate, outDate) + "晚");

                        Intent intent = new Intent(BookingHotelCheckActivity.this, BookingHotelPayment.class);
                        // PayInfo bundles the summary, the product and the guests for the payment
                        // screen.
                        intent.putExtra(orderPaymentKey, new PayInfo(checkInfo, product, guests));
                        // What the paid page (BookingOrderPayedActivity) shows of the stay, handed on by the payment
                        intent.putExtra("indate", inDate);
                        intent.putExtra("outdate", outDate);
                        intent.putExtra("COMMON_DATA", hotelInfo);
                        intent.putExtra("COMMON_ENTITY_SUB", applyEntity);
                        intent.putExtra("COMMON_DATA_SUB2", guests);
                        // company is the value read before the request was sent; a null company
                        // gives a null staff extra.
                        intent.putExtra("COMMON_DATA_SUB", company != null ? company.getStaff() : null);
                        startActivity(intent);
                    }
                }));
    }
}
