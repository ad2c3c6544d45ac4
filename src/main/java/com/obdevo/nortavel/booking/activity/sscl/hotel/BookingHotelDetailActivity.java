/*
 * Shows one hotel's details and bookable rooms for the stay dates passed in, then opens the
 * booking check screen for the room product the user picks. onCreate registers with EventBus
 * before initViews, so sticky ApplyForDocument and HotelInfo2 events can fill companyInfo and
 * hotelInfo before bindHotel reads them. bindHotel fills the header from HotelInfo2, builds the
 * room adapter, sets the dates, builds the detail request and starts loading. The RxJava/Retrofit
 * response is parsed into hotelDetail, which fills the remaining labels and is handed to the brief
 * and map screens. The dates and start type come from intent extras and are forwarded to the check
 * screen unchanged.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.booking.model.HotelRoomInfo;
import com.obdevo.nortavel.booking.model.HotelInfo;
import com.obdevo.nortavel.booking.model.HotelDetailRequest;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.booking.model.RoomProduct;
import com.obdevo.nortavel.booking.adapter.HotelDetailAdapter;
import com.obdevo.nortavel.booking.adapter.HotelListAdapter;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.utils.SystemStatusManager;
import com.obdevo.nortavel.view.TranslucentScrollView;
import com.obdevo.nortavel.view.TranslucentToolBar;
import com.obdevo.nortavel.view.rangedate.RangeDateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *酒店详情页面
 */
public class BookingHotelDetailActivity extends BaseActivity implements View.OnClickListener, TranslucentScrollView.TranslucentChangedListener, TranslucentToolBar.TranslucentToolBarClickListener {


    /**
     * Fades in as the page scrolls; onTranslucentChanged swaps its title visibility and back icon
     * by alpha.
     */
    private TranslucentToolBar toolBar;

    private TranslucentScrollView scrollView;
    private View headerView;
    private TextView commentView;
    private TextView scoreView;
    private TextView numberDaysView;
    private TextView inDateView;
    private TextView outDateView;
    private ExpandableListView roomListView;

    /**
     * Created in bindHotel; updateDates, setupListeners and onSuccess all use it, so they depend
     * on bindHotel having run first.
     */
    private HotelDetailAdapter roomAdapter;

    /**
     * Starts as an empty object and is replaced by the parsed response in onSuccess, so a brief or
     * map tap before loading finishes passes this empty HotelInfo.
     */
    public HotelInfo hotelDetail = new HotelInfo();

    /**
     * Key for hotelDetail when opening the brief and map screens.
     */
    public static String detailDateKey = "detail_date";
    /**
     * Despite its name, this key carries the HotelInfo2 list entry in the check screen bundle.
     */
    public static String checkDateKey = "check_date";
    public static String checkOrderKey = "check_order";
    public static String checkRoomDataKey = "check_room_data";
    public static String detailRoomsKey = "detail_rooms";
    public static String detailHotelDataKey="detail_hoteldetail_data";

    /**
     * Replaced by the sticky ApplyForDocument event; its company id goes into the detail request.
     */
    public ApplyForDocument companyInfo = new ApplyForDocument();

    private ImageView hotelImage;//酒店图片
    private TextView nameView;//名字
    private TextView starsView;//星级
    private TextView addressView;//地址
    private TextView briefView;
    private TextView surroundingView;
    private TextView surroundingsView;
    private TextView inWeekView;
    private TextView outWeekView;
    private LinearLayout dateLayout;


    private String logTag = "BookingHotelDetailActivity";

    /**
     * Room types from the detail response; an empty list closes the page as sold out.
     */
    private List<HotelRoomInfo> rooms = new ArrayList<>();

    /**
     * Replaced by the sticky HotelInfo2 event; supplies the header, the request's hotel id and
     * dates, and the score label.
     */
    private HotelInfo2 hotelInfo = new HotelInfo2();

    /**
     * Read from the "indate" and "outdate" extras; Bundle.getLong gives 0 when a key is absent,
     * which bindHotel treats as no dates.
     */
    private long inDate;
    private long outDate;
    /**
     * -1 when the intent has no "start_type" extra; passed to the adapter and the check screen.
     */
    private int startType;

    private RangeDateView rangeDateView;
    private TextView dateTitleView;
    private TextView cancelDateView;

    //带入酒店查询
    private HotelDetailRequest hotelRequest;

    /**
     * Fills the date labels and night count, and gives the same range to the adapter so room rows
     * use these dates.
     */
    private void updateDates(long inDate, long outDate) {

        DateUtils.getAccountDate(inDate);
        DateUtils.getAccountDate(outDate);

        String inDateLabel = DateUtils.getCustomDate(inDate, "M月d日");
        String outDateLabel = DateUtils.getCustomDate(outDate, "M月d日");
        // The night count is whatever DateUtils.getDaysBetween returns for the two timestamps,
        // shown with the "晚" suffix.
        int days = DateUtils.getDaysBetween(inDate, outDate);
        String inWeek = DateUtils.getDateToChinese(inDate);
        String outWeek = DateUtils.getDateToChinese(outDate);
        inDateView.setText(inDateLabel);
        outDateView.setText(outDateLabel);
        // Weekday text plus a check-in or check-out suffix.
        inWeekView.setText(inWeek + " 入住");
        outWeekView.setText(outWeek + " 离店");

        numberDaysView.setText(days + "晚");
        roomAdapter.setDateRange(inDate, outDate);
    }

    /**
     * Builds the adapter before updateDates and setupListeners because both call into roomAdapter.
     */
    private void bindHotel(HotelInfo2 info) {
        if (info != null) {
            nameView.setText(info.getHotelName());
            toolBar.tvTitle.setText(info.getHotelName());
            // The address is cut at the first full-width comma, else the first full-width period;
            // for "某路1号，近地铁" the label becomes "某路1号". The comma is checked first, so it wins even
            // when a period comes earlier.
            if (info.getAddress().contains("，")) {
                addressView.setText(info.getAddress().substring(0, info.getAddress().indexOf("，")));
            } else if (info.getAddress().contains("。")) {
                addressView.setText(info.getAddress().substring(0, info.getAddress().indexOf("。")));
            } else {
                addressView.setText(info.getAddress());
            }
            // Header image from the list entry; onSuccess reloads it with the picture from the
            // detail response.
            com.bumptech.glide.Glide.with(this).load(info.getPicture()).placeholder(R.drawable.ic_supplier_plane_bar).into(hotelImage);
        }
        roomAdapter = new HotelDetailAdapter(this, roomListView);


        if (companyInfo != null) {
            roomAdapter.setOrderContext(companyInfo, info, startType);
            roomListView.setAdapter(roomAdapter);
            // Opens the first group so its rows show without a tap.
            roomListView.expandGroup(0);
        }

        // With no date extras, the date labels keep their layout text and the adapter gets no
        // range.
        if (inDate != 0 && outDate != 0) {
            updateDates(inDate, outDate);
        }

        //房型数据根据hotel计算
        hotelRequest = new HotelDetailRequest();
        // Hotel id and dates come from HotelInfo2, not from the inDate and outDate extras.
        hotelRequest.setHotelId(info.getHotelId());
        hotelRequest.setCheckinDate(info.getCheckinDate());
        hotelRequest.setCheckoutDate(info.getCheckoutDate());
        hotelRequest.setCompanyId(companyInfo.getCompanyId());

        // The request starts before the product listener is set; the listener only fires on a user
        // tap, so the order does not matter for the response.
        loadHotelDetail();
        setupListeners();
    }

    /**
     * 强制返回
     * String message
     */
    private void finishWithMessage(final String message) {
        // Waits 100 ms on actionHandler, then passes the message on, ends the loading state and
        // closes; the "" prefix turns a null message into "null".
        actionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                c.a("" + message);
                onEndRequest();
                finish();
            }
        }, 100);
    }

    /**
     * The date picker views come from a separately inflated layout; everything else is found in
     * the content view set in onCreate.
     */
    protected void initViews() {

        View view = getLayoutInflater().inflate(R.layout.hotel_select_date, null);
        dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
        rangeDateView = (RangeDateView) view.findViewById(R.id.range_date_view);
        dateTitleView = (TextView) view.findViewById(R.id.date_title);
        cancelDateView = (TextView) view.findViewById(R.id.date_cancel);


        headerView = findViewById(R.id.header_rl);

        toolBar = (TranslucentToolBar) findViewById(R.id.translucent_action_bar);
        toolBar.setNeedTranslucent();
        // The toolbar is offset by the status bar height because onCreate lets content draw behind
        // the status bar.
        toolBar.setStatusBarHeight(getStatusBarHeight());
        toolBar.setListener(this);

        scrollView = (TranslucentScrollView) findViewById(R.id.translucent_scroll_view);
        // The scroll view drives the toolbar's fade, tints it with colorAccent and zooms the
        // header on pull.
        scrollView.setTranslucentChangedListener(this::onTranslucentChanged);
        scrollView.setTransView(toolBar);
        scrollView.setTransColor(getResources().getColor(R.color.colorAccent));
        scrollView.setPullZoomView(headerView);

        hotelImage = (ImageView) findViewById(R.id.detail_im);
        nameView = (TextView) findViewById(R.id.hotel_detail_name);
        starsView = (TextView) findViewById(R.id.hotel_detail_stars);
        addressView = (TextView) findViewById(R.id.hotel_detail_address);
        briefView = (TextView) findViewById(R.id.hotel_detail_brief);
        // Brief and surrounding taps are handled in onClick.
        briefView.setOnClickListener(this);
        surroundingView = (TextView) findViewById(R.id.hotel_detail_surrounding);
        surroundingView.setOnClickListener(this);
        commentView = (TextView) findViewById(R.id.hotel_detail_commen);

        scoreView = (TextView) findViewById(R.id.hotel_score);
        surroundingsView = (TextView) findViewById(R.id.hotel_detail_surroundings);
        numberDaysView = (TextView) findViewById(R.id.hotel_detail_numberdays);
        inDateView = (TextView) findViewById(R.id.hotel_detail_indate);
        outDateView = (TextView) findViewById(R.id.hotel_detail_outdate);
        inWeekView = (TextView) findViewById(R.id.hotel_in_week);
        outWeekView = (TextView) findViewById(R.id.hotel_out_week);

        roomListView = (ExpandableListView) findViewById(R.id.hotel_detail_list);

        // hotelInfo is the sticky-event value if one was delivered during register, otherwise the
        // empty default.
        if (hotelInfo != null) {
            bindHotel(hotelInfo);
        }

    }

    private void setupListeners() {
        // On a product tap, bundles the stay and selection for the check screen.
        roomAdapter.setProductListener(new HotelDetailAdapter.OnProductSelectListener() {
            @Override
            public void onProductSelected(RoomProduct product, HotelRoomInfo rooms, HotelInfo info) {
                Intent intent = new Intent(BookingHotelDetailActivity.this, BookingHotelCheckActivity.class);
                Bundle bundle = new Bundle();
                // The serializable objects go in only when both hotelInfo and companyInfo are set;
                // start type and dates are always added.
                if (hotelInfo != null&&companyInfo!=null) {
                    bundle.putSerializable(BookingHotelDetailActivity.checkDateKey, hotelInfo);
                    bundle.putSerializable(BookingHotelDetailActivity.checkOrderKey, companyInfo);
                    bundle.putSerializable(BookingHotelDetailActivity.checkRoomDataKey, product);
                    bundle.putSerializable(BookingHotelDetailActivity.detailRoomsKey, rooms);
                    bundle.putSerializable(BookingHotelDetailActivity.detailHotelDataKey,info);
                }
                bundle.putInt("start_type", startType);
                bundle.putLong("indate", inDate);
                bundle.putLong("outdate", outDate);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Calls the hotel platform on the io scheduler, inspects the result code in flatMap, then
     * delivers on the main thread to the subscriber below.
     */
    private void loadHotelDetail() {
        if (hotelRequest != null) {
            subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit().create(HotelService.class)
                    .getHotelDetail(hotelRequest)
                    .subscribeOn(Schedulers.io()).flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        public Observable<CommonBean> processResponse(final CommonBean response) {
                            // Result code 1 closes the page: with no data it reports sold out,
                            // otherwise it toasts any server message, and either way it finishes
                            // after 200 ms. The response is still emitted downstream.
                            if (response != null && response.getRc() == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.getData() == null) {
                                            c.a("酒店房间已售空，请重新查询");
                                        } else {
                                            if (response.getMsg() != null) {
                                                Toast.makeText(BookingHotelDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        actionHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                onEndRequest();
                                                finish();
                                            }
                                        }, 200);

                                    }
                                });
                            } else if (response != null && response.getRc() == 0) {
                                return Observable.just(response);
                            }
                            return Observable.just(response);
                        }

                        @Override
                        public Observable<CommonBean> call(CommonBean o) {
                            return processResponse(o);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetHandleSubscriber(actionHandler, this) {

                        // onStart and onNext only defer to NetHandleSubscriber.
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(CommonBean commonBean) {
                            super.onNext(commonBean);
                        }

                        // An HttpException reports its status code, for example 500 gives
                        // "…错误代码：500"; any other error gives the network message. The loading
                        // state ends but the page stays open.
                        @Override
                        public void onError(Throwable e) {

                            String errorMessage;

                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                errorMessage = "请求服务器失败！错误代码：" + httpException.code();
                            } else {
                                errorMessage = "数据加载失败，请检查网络后退出重新尝试";
                            }
                            c.a(errorMessage);
                            onEndRequest();
                        }

                        @Override
                        protected void onSuccess(@Nullable JsonElement data) {
                            if (data != null) {
                                try {
                                    // Any exception while parsing or binding is logged and ends
                                    // the loading state, and the views keep whatever they showed
                                    // before.
                                    hotelDetail = gson.fromJson(data, new TypeToken<HotelInfo>() {
                                    }.getType());

                                    if (hotelDetail != null) {
                                        roomAdapter.setBookingInfo(hotelDetail);
                                        // If getRooms returns null, rooms.size() throws inside the
                                        // try and lands in the catch below.
                                        rooms = hotelDetail.getRooms();
                                        if (rooms.size() > 0) {
                                            onEndRequest();
                                            // The traffic guide is cut at the first full-width
                                            // period, else the first full-width comma, the reverse
                                            // of the address order; "距机场20公里。步行5分钟" gives
                                            // "距机场20公里". With neither mark the view keeps its
                                            // layout text.
                                            if (hotelDetail.getTrafficGuide() != null) {
                                                if (hotelDetail.getTrafficGuide().contains("。")) {
                                                    surroundingsView.setText(
                                                            hotelDetail.getTrafficGuide().substring(0, hotelDetail.getTrafficGuide().indexOf("。"))
                                                    );
                                                } else if (hotelDetail.getTrafficGuide().contains("，")) {
                                                    surroundingsView.setText(
                                                            hotelDetail.getTrafficGuide().substring(0, hotelDetail.getTrafficGuide().indexOf("，"))
                                                    );
                                                }
                                            }

                                            String openTime = "";
                                            // An open time of 0 leaves openTime empty, so no "开业"
                                            // part is added.
                                            if (hotelDetail.getOpenTime() != 0) {
                                                openTime = DateUtils.getCustomDate(hotelDetail.getOpenTime(), "yyyy年M月d日") + "开业";
                                            }

                                            if (hotelDetail.getStars() != null) {
                                                String tempStars = null;
                                                // A star value of "0" falls back to the category for
                                                // the label; that branch also appends two trailing
                                                // spaces before any " | " opening date.
                                                if (!hotelDetail.getStars().equals("0")) {
                                                    tempStars = HotelListAdapter.starLabel(hotelDetail.getStars()) + "酒店";
                                                } else {
                                                    tempStars = HotelListAdapter.starLabel(hotelDetail.getCategory()) + "酒店  ";
                                                }
                                                if (!openTime.equals("")) {
                                                    tempStars = tempStars + " | " + openTime;
                                                }
                                                starsView.setText(tempStars);
                                            }
                                            com.bumptech.glide.Glide.with(BookingHotelDetailActivity.this).load(hotelDetail.getPicture()).placeholder(R.drawable.ic_supplier_plane_bar).into(hotelImage);
                                            String temp = "暂无评价";
                                            // The score comes from the HotelInfo2 list entry, not
                                            // the response; null or "0.00%" shows "暂无评价", while
                                            // "95.00%" shows "95.00%好评".
                                            if (hotelInfo.getScore() != null && !hotelInfo.getScore().equals("0.00%")) {
                                                temp = hotelInfo.getScore() + "好评";
                                            }
                                            scoreView.setText(temp);
                                        } else {
                                            // An empty room list closes the page after the 100 ms
                                            // delay in finishWithMessage.
                                            finishWithMessage("酒店房间已售完");
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: From JAon " + e.getMessage());
                                    onEndRequest();
                                }
                            }
                        }
                    }));
        } else {
            finishWithMessage("酒店房间已售完");
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if it is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sticky, so a document posted before this activity existed is delivered when onCreate
     * registers; null events are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(ApplyForDocument info) {
        if (info != null) {
            companyInfo = info;
        }
    }

    /**
     * Same sticky delivery for the hotel list entry; null events keep the current value.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(HotelInfo2 info) {
        if (info != null) {
            hotelInfo = info;
        }
    }

    @Override
    public void onClick(View v) {

        // Drops taps that RepeatedlyClickUtils treats as too fast, so one double tap cannot open
        // two screens.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.hotel_detail_brief:
                // hotelDetail becomes null only if gson returns null for the response.
                if (hotelDetail == null) {
                    return;
                }

                Intent i = new Intent(this, BookingHotelBriefActivity.class);
                i.putExtra(detailDateKey, hotelDetail);
                startActivity(i);
                break;
            case R.id.hotel_detail_surrounding:
                if (hotelDetail == null) {
                    return;
                }

                Intent intent = new Intent(this, HotelMapActivity.class);
                intent.putExtra(detailDateKey, hotelDetail);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        // On KitKat the status bar is made translucent and tinted; on Lollipop and later that flag
        // is cleared again and the content is laid out behind a transparent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorAccent);
            getWindow().getDecorView().setFitsSystemWindows(true);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Lay the content out behind a transparent status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        // Must come before initViews, because sticky events delivered here set the fields that
        // initViews binds.
        EventBus.getDefault().register(this);
        Bundle b = getIntent().getExtras();
        startType = getIntent().getIntExtra("start_type", -1);
        inDate = b.getLong("indate");
        outDate = b.getLong("outdate");
        initViews();
    }


    /**
     * No action for the right title button.
     */
    @Override
    public void onTitleRightClick() {

    }

    @Override
    public void onIconLeftClick() {
        finish();
    }

    @Override
    public void onTranslucentChanged(int alpha) {
        // Above an alpha of 88 the title shows and the grey icon replaces the white back icon; at
        // 100 the title shows, at 50 it is hidden.
        toolBar.tvTitle.setVisibility(alpha > 88 ? View.VISIBLE : View.GONE);
        toolBar.iconLeft.setBackgroundResource(alpha > 88 ? R.drawable.icon_dropdown_grey : R.drawable.icon_back_white_large);
    }


}
