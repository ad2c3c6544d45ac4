/*
 * Shows a hotel order that is ready to pay, from a PayInfo taken from the launching intent or from
 * a sticky EventBus event, and on the pay button asks the server to reserve it. initView looks up
 * every view before bindBooking fills them, and bindBooking can run again whenever a newer PayInfo
 * arrives. The bookingBean field is shared: binding writes from it, and the pay click reads the
 * order id and total amount from it. The four price and detail views open and close a breakdown
 * panel through toggleOrderPop. A successful reservation rebuilds the task with the main screen,
 * the order list and the paid page, then closes this screen.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.bean.PayInfo;
import com.obdevo.nortavel.booking.adapter.CheckInDetailAdapter;
import com.obdevo.nortavel.booking.adapter.PersonAdapter;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own clicks, so onClick tells its sources apart by view id.
 */
public class BookingHotelPayment extends BaseActivity implements View.OnClickListener {

    private ImageView hotelRoomTypeImage;
    private TextView startDateView, startWeekView, bookDaysView, endDateView, endWeekView;
    private TextView hotelNameView, hotelAddressView, facilityTypeView, roomsNameView, roomsNumberView;
    private TextView cancelRuleView, personPhoneView;
    private RecyclerView personRecycler;
    private NestedScrollView scrollView;
    private LinearLayout payPicLayout, chargesDetailsLayout;
    private LinearLayout orderPopLayout, orderPopContent;
    private TextView priceView, chargesDetailsView, payButton;
    private TextView totalPricePeopleView, checkInDaysView;

    private PersonAdapter personAdapter;
    /**
     * Starts as the intent extra and is replaced by each sticky PayInfo event; the pay click reads
     * the order id and amount from whichever one came last.
     */
    private PayInfo bookingBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_hotel_payment);
        // The extra may be absent, in which case the field stays null until a sticky event
        // supplies a PayInfo.
        bookingBean = (PayInfo) getIntent().getSerializableExtra(BookingHotelCheckActivity.orderPaymentKey);

        initView();
    }

    private void initView() {
        // The toolbar comes from BaseActivity; making it transparent lets toggleOrderPop dim it
        // later with setAlpha.
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Large);
        setTitle("确认支付订单", false);

        //订单信息
        hotelRoomTypeImage = (ImageView) findViewById(R.id.hotel_room_type_im);
        startDateView = (TextView) findViewById(R.id.check_start_date);
        startWeekView = (TextView) findViewById(R.id.check_start_week);
        bookDaysView = (TextView) findViewById(R.id.check_book_days);
        endDateView = (TextView) findViewById(R.id.check_end_date);
        endWeekView = (TextView) findViewById(R.id.check_end_week);
        hotelNameView = (TextView) findViewById(R.id.hotel_name);
        hotelAddressView = (TextView) findViewById(R.id.hotel_address);
        roomsNameView = (TextView) findViewById(R.id.hotel_rooms_name);
        facilityTypeView = (TextView) findViewById(R.id.check_facility_type);
        personRecycler = (RecyclerView) findViewById(R.id.hotel_check_person_recycler);
        personPhoneView = (TextView) findViewById(R.id.hotel_check_person_phone_tv);
        scrollView = (NestedScrollView) findViewById(R.id.nv_scroll);

        totalPricePeopleView = (TextView) findViewById(R.id.tv_hotel_total_price_people);
        checkInDaysView = (TextView) findViewById(R.id.tv_hotel_check_in_days);

        roomsNumberView = (TextView) findViewById(R.id.rooms_number);

        //支付栏
        View payLayout = findViewById(R.id.pay_layout);
        payPicLayout = (LinearLayout) findViewById(R.id.ll_pay_pic);
        priceView = (TextView) payLayout.findViewById(R.id.check_price);
        chargesDetailsLayout = (LinearLayout) payLayout.findViewById(R.id.check_ll_details_charges);
        chargesDetailsView = (TextView) payLayout.findViewById(R.id.check_details_charges);
        payButton = (TextView) payLayout.findViewById(R.id.check_pay);

        // 确认支付的位置
        payButton.setText("确认支付");
        payButton.setBackgroundResource(R.color.hotel_payment_background);

        //退票底板
        cancelRuleView = (TextView) findViewById(R.id.back_that_content);

        //支付信息底板
        orderPopLayout = (LinearLayout) findViewById(R.id.ll_order_pop);
        orderPopContent = (LinearLayout) findViewById(R.id.cl_order_pop);

        //支付信息默认 隐藏状态
        orderPopLayout.setVisibility(View.GONE);

        //事件点击
        orderPopLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        chargesDetailsView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        payPicLayout.setOnClickListener(this);

        //绑定数据
        if (bookingBean != null) {
            Log.i("BookingHotelPayment", "messageEventBus:*** " + bookingBean.toString());
            bindBooking(bookingBean);
        }
    }

    /**
     * 绑定数据
     *
     * @param bookingBean
     */
    private void bindBooking(PayInfo bookingBean) {
        // Glide shows the placeholder drawable until the room picture has loaded.
        Glide.with(this).load(bookingBean.getCheckInfo().getBigPicUrl())
                .placeholder(R.drawable.ic_supplier_plane_bar)
                .into(hotelRoomTypeImage);
        startDateView.setText(bookingBean.getCheckInfo().getStartDate());
        startWeekView.setText(bookingBean.getCheckInfo().getStartWeek());
        bookDaysView.setText(bookingBean.getCheckInfo().getBookDays());
        endDateView.setText(bookingBean.getCheckInfo().getEndDate());
        endWeekView.setText(bookingBean.getCheckInfo().getEndWeek());
        hotelNameView.setText(bookingBean.getCheckInfo().getHotelName());
        hotelAddressView.setText(bookingBean.getCheckInfo().getHotelAddress());
        roomsNameView.setText(bookingBean.getCheckInfo().getHotelRoomsName());
        facilityTypeView.setText(bookingBean.getCheckInfo().getCheckFacilityType());
        personPhoneView.setText(bookingBean.getCheckInfo().getCheckPersonPhone());
        priceView.setText(bookingBean.getCheckInfo().getTotalAmount());

        // The same total is shown twice: bare in the pay bar and with a yuan sign in the panel,
        // e.g. "128" becomes "￥128".
        totalPricePeopleView.setText("￥" + bookingBean.getCheckInfo().getTotalAmount());
        checkInDaysView.setText(bookingBean.getCheckInfo().getBookDays());

        // Appending "" turns the int count into text, so 2 rooms gives "共2间".
        String rooms = bookingBean.getCheckInfo().getRoomsNumber() + "";
        roomsNumberView.setText("共" + rooms + "间");

        // The one room count is handed to both adapters, to the detail list as a number and to the
        // guest list as a label such as "2间".
        final int roomCount = bookingBean.getCheckInfo().getRoomsNumber();
        // The cancellation rule is only written when present, so otherwise the layout's own text
        // stays.
        if (bookingBean.getCheckInfo() != null && bookingBean.getCheckInfo().getCancelRule() != null) {
            cancelRuleView.setText(bookingBean.getCheckInfo().getCancelRule());
        }

        RecyclerView checkInDetailList = (RecyclerView) findViewById(R.id.hotel_check_in_detail);
        // The per-night price rows come from the room product rather than from the check-in info.
        CheckInDetailAdapter checkInDetailAdapter = new CheckInDetailAdapter(this, bookingBean.getRoomsProductsBean().getProductPrices());
        checkInDetailAdapter.setRoomCount(roomCount);
        checkInDetailList.setLayoutManager(new FullyLinearLayoutManager(this));
        checkInDetailList.setAdapter(checkInDetailAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The guest list gets the persons and the room label in its constructor and again through
        // the setters below.
        personAdapter = new PersonAdapter(this, roomCount + "间", bookingBean.getPersonLis());
        personAdapter.setEditable(true);
        personRecycler.setLayoutManager(manager);
        personRecycler.setAdapter(personAdapter);
        personAdapter.setPersons(bookingBean.getPersonLis());
        personAdapter.setRoomNumber(roomCount + "间");
    }

    /**
     * Sends a JSON body such as {"orderId": "...", "totalAmount": "..."} to the reserve endpoint.
     * The call runs on the io scheduler and its results are delivered on the main thread. The
     * subscription is kept in the base class's subscriptions collection.
     */
    private void reserveOrder(String orderId, String totalAmount) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", orderId);
        jsonObject.addProperty("totalAmount", totalAmount);

        subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit().create(HotelService.class)
                .getOrderReserve(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the base class's loading indicator when the request starts;
                        // onEndRequest on completion, error and success takes it down.
                        BookingHotelPayment.this.onStartRequest(getString(R.string.message_loading));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        BookingHotelPayment.this.onEndRequest();
                    }

                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Toast toast;
                        // An HTTP failure shows its status code, e.g. 500 gives
                        // "请求服务器失败！错误代码：500"; any other error gets the generic network message.
                        if (e instanceof HttpException) {
                            toast = Toast.makeText(BookingHotelPayment.this, "请求服务器失败！错误代码：" + ((HttpException) e).code(), Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(BookingHotelPayment.this, "数据加载失败，请检查网络后退出重新尝试", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        BookingHotelPayment.this.onEndRequest();
                    }

                    @Override
                    public void onSuccess(final CommonBean commonBean) {
                        BookingHotelPayment.this.onEndRequest();
                        // observeOn already delivers here on the main thread, so runOnUiThread
                        // runs the toast immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast;
                                toast = Toast.makeText(BookingHotelPayment.this, commonBean.getMsg(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        Intent intent1 = new Intent(BookingHotelPayment.this, MainReplaceActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the current task's activities,
                        // so the main screen becomes the root and this page cannot be returned to.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        Intent intent = new Intent(BookingHotelPayment.this, OrderActivity.class);
                        // A sticky Boolean stays in EventBus, so a subscriber that registers after
                        // OrderActivity starts still receives true.
                        EventBus.getDefault().postSticky(true);
                        startActivity(intent);
                        // The paid page, over the orders, shows the stay the order form handed on
                        Intent payed = new Intent(BookingHotelPayment.this, BookingOrderPayedActivity.class);
                        // Copying the whole launching intent carries the PayInfo across under the
                        // same extra key.
                        payed.putExtras(getIntent());
                        payed.putExtra("START_TYPE", 572000544);
                        startActivity(payed);
                        finish();
                    }
                }));
    }

    //切换订单信息布局
    private void toggleOrderPop() {
        // The panel's visibility is the only state here: GONE means show it, anything else means
        // hide it.
        if (orderPopLayout.getVisibility() == View.GONE) {
            // 读取滚动位置，但结果未被使用
            scrollView.getScrollY();
            orderPopLayout.setVisibility(View.VISIBLE);
            // The toolbar is dimmed to half opacity while the panel is up and restored to 1 only
            // after the exit animation ends.
            toolbar.setAlpha(0.5f);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_enter);
            animation.setDuration(300);
            orderPopContent.setVisibility(View.VISIBLE);
            orderPopContent.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    orderPopContent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Hiding waits for onAnimationEnd so the exit animation stays visible. Until then the
            // panel is still VISIBLE, so tapping again during those 300 ms replays the exit.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dailog_attachment_pop_exit);
            animation.setDuration(300);
            orderPopContent.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    orderPopContent.setVisibility(View.GONE);
                    orderPopLayout.setVisibility(View.GONE);
                    toolbar.setAlpha(1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 接收支付数据并绑定
     *
     * @param bookingBean
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(PayInfo bookingBean) {
        if (bookingBean != null) {
            Log.i("BookingHotelPayment", "messageEventBus: " + bookingBean.toString());
            this.bookingBean = bookingBean;
            bindBooking(bookingBean);
        }
    }

    @Override
    public void onClick(View v) {
        // The four panel ids fall through to the same toggle.
        switch (v.getId()) {
            case R.id.ll_pay_pic://支付信息
            case R.id.ll_order_pop:
            case R.id.check_details_charges:
            case R.id.check_price:
                toggleOrderPop();
                break;
            case R.id.check_pay:
                // A reservation needs both the order id and the total amount; if either is null no
                // request is sent.
                if (bookingBean.getCheckInfo().getOrderId() != null
                        && bookingBean.getCheckInfo().getTotalAmount() != null) {
                    reserveOrder(bookingBean.getCheckInfo().getOrderId(), bookingBean.getCheckInfo().getTotalAmount());
                } else {
                    c.a("缺少必要的参数或者字段");
                }
                break;

            default:
                break;
        }
    }

}
