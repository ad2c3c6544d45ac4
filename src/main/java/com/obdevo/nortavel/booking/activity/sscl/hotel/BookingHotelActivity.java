/*
 * An Android screen that gathers hotel search criteria and opens the hotel list with them. The
 * criteria are a city (picked from a list, or found with the AMap location client and matched
 * against the local hotel city table), a stay range, a keyword, a price range and star levels. All
 * state lives in fields shared by the click handlers, the activity results for request codes 1 to
 * 4, the sticky EventBus subscribers, the price/star popup and the location callback. startSearch
 * copies those fields into a HotelSearchParams and posts it as a sticky event. The list screen
 * hands its final filters back through request code 4. onCreate must bind views and run initData
 * before registering with EventBus, because sticky events write straight into the views.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nortavel.dao.HotelCityDao;
import com.nortavel.dao.entity.City;
import com.nortavel.dao.manager.DbManager;
import com.coder.zzq.smartshow.a.c;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.model.HotelKeyword;
import com.obdevo.nortavel.booking.model.HotelSearchParams;
import com.obdevo.nortavel.booking.city.CityListChooseHotelActivity;
import com.obdevo.nortavel.booking.view.HotelPriceAndStarView;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.rangeSeekBar.OnRangeChangedListener;
import com.obdevo.nortavel.view.rangeSeekBar.RangeSeekBar;
import com.obdevo.nortavel.view.rangedate.RangeDateUtils;
import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the single click listener for every view wired in bindViews; onClick dispatches on the
 * view id.
 */
public class BookingHotelActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCity;
    private View flLocation;
    private View rlDay;
    private TextView tvStartDay;
    private TextView tvEndDay;
    private TextView tvStartDayDesc;
    private TextView tvEndDayDesc;
    private TextView tvBookDays;
    private View rlKeyword;
    private TextView keywordTv;
    private ImageView ivArrowKeyWords;
    private ImageView ivArrowKeyClose;
    private TextView priceTv;
    private ImageView ivArrowPrice;
    private ImageView ivArrowPriceClose;
    private View rlPriceStar;
    private Button btnSearch;
    /**
     * Range object handed to the date picker; replaced on every setDateRange call.
     */
    private SelectDateInfo dateInfo;
    /**
     * Formatted by DateUtils.getAccountDate in setDateRange; the search button only proceeds when
     * checkoutDate is non-null, which initData guarantees.
     */
    private String checkinDate;
    private String checkoutDate;
    private String keywordTitle;
    private String startDateText;
    private String endDateText;
    /**
     * Replaced by the "delivery_entity" intent extra in initData. Its apply start date is the
     * earliest allowed check-in; it goes to the date picker as the limit and to the list as a
     * sticky event.
     */
    static ApplyForDocument applyEntity = new ApplyForDocument();
    /**
     * Starts as an empty City whose id is null, which blocks both the keyword screen and the
     * search until a city is picked or located.
     */
    public City city = new City();
    /**
     * Check-in and check-out as epoch millis; startSearch only sends them when both are non-zero.
     */
    private long startTime;
    private long endTime;
    private String tag = "BookingHotelActivity";
    private HotelKeyword keyword = new HotelKeyword();
    /**
     * Star values from the popup's confirm (arrNums); null means no star filter is sent.
     */
    private String stars;
    /**
     * The pair 0 and 1000 means no price filter: price fields go into the search params only when
     * either bound differs, for example 200 and 1000.
     */
    private int priceStart = 0;   //价格最小区间
    private int priceEnd = 1000;  //价格最大区间
    /**
     * True after the location row is tapped, so the search runs around the current position. A
     * city pick or a keyword selection sets it back to false.
     */
    private boolean locating = false;
    /**
     * Gates whether startSearch reads the keyword object at all; clearing the keyword only drops
     * this flag and the title.
     */
    private boolean keywordSelected = false;
    private boolean pendingFlag = false;

    private String starData;
    private String priceText;
    /**
     * True between onPause and the next onStart.
     */
    private boolean paused = false;
    /**
     * Written by the location listener on every callback with a non-null location, even one with
     * an error code; startSearch treats 0 as "no fix".
     */
    private double longitude;
    private double latitude;
    /**
     * Copied unchanged into the search params.
     */
    private boolean keywordNotData = false;

    /**
     * Precondition: the bound views must exist, because setDateRange writes them, and the intent
     * must carry "delivery_entity". The stay begins at the later of now and the apply start date
     * and lasts one night. Example: now is day D at 10:00 and the apply start is D+3 at 08:00,
     * giving start D+3 08:00 and end D+4 08:00. If the apply start has already passed, start is
     * now and end is the same time tomorrow.
     */
    protected void initData() {
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Large);
        setTitle("酒店预订", false);

        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        // currentTimeMillis is also moved to the apply start, so the calendar below adds the day
        // to the chosen start rather than to the clock.
        if (currentTimeMillis > applyEntity.getApplyStartDate()) {
            startTime = currentTimeMillis;
        } else {
            startTime = applyEntity.getApplyStartDate();
            currentTimeMillis = applyEntity.getApplyStartDate();
        }
        calendar.setTimeInMillis(currentTimeMillis);

        calendar.add(Calendar.DAY_OF_MONTH, 1);//加一天

        endTime = calendar.getTime().getTime();
        //默认选择时间
        setDateRange(startTime, endTime);
    }

    /**
     * Derives every date field and label from two millis. dateInfo is rebuilt from the default
     * selection and then given these dates, so the picker opens on the current range. The night
     * count comes from DateUtils.getDaysBetween. Example: a 2-night range shows "2晚", and
     * startSearch later turns that label text into "共2晚".
     */
    private void setDateRange(long startTime, long endTime) {
        this.dateInfo = RangeDateUtils.Companion.getDefaultSelectDate();
        this.dateInfo.setEndDate(endTime);
        this.dateInfo.setStartDate(startTime);
        this.dateInfo.setHourDate(startTime);
        this.checkinDate = DateUtils.getAccountDate(startTime);
        this.checkoutDate = DateUtils.getAccountDate(endTime);
        this.startDateText = DateUtils.getCustomDate(startTime, "M月d日");
        this.endDateText = DateUtils.getCustomDate(endTime, "M月d日");
        String startWeek = DateUtils.getWeek(startTime);
        String endWeek = DateUtils.getWeek(endTime);
        int days = DateUtils.getDaysBetween(startTime, endTime);

        this.tvStartDay.setText(startDateText);
        this.tvEndDay.setText(endDateText);
        this.tvStartDayDesc.setText(startWeek);
        this.tvEndDayDesc.setText(endWeek);
        this.tvBookDays.setText(days + "晚");
    }

    /**
     * Exactly one of the two keyword icons is visible: the clear icon while a keyword is shown,
     * the arrow otherwise.
     */
    private void setKeywordArrows(boolean showClearIcon) {
        if (showClearIcon) {
            ivArrowKeyClose.setVisibility(View.VISIBLE);
            ivArrowKeyWords.setVisibility(View.GONE);
        } else {
            ivArrowKeyClose.setVisibility(View.GONE);
            ivArrowKeyWords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before initData and before EventBus registration. Each arrow and clear icon is
     * routed to the same onClick as its row, so tapping an icon acts like tapping the row or its
     * clear action.
     */
    private void bindViews() {
        tvCity = (TextView) findViewById(R.id.tv_city);
        flLocation = findViewById(R.id.fl_location);
        rlDay = findViewById(R.id.rl_day);
        tvStartDay = (TextView) findViewById(R.id.tv_start_day);
        tvEndDay = (TextView) findViewById(R.id.tv_end_day);
        tvStartDayDesc = (TextView) findViewById(R.id.tv_start_day_desc);
        tvEndDayDesc = (TextView) findViewById(R.id.tv_end_day_desc);
        tvBookDays = (TextView) findViewById(R.id.tv_book_days);
        rlKeyword = findViewById(R.id.rl_keyword);
        keywordTv = (TextView) findViewById(R.id.keyword_tv);
        ivArrowKeyWords = (ImageView) findViewById(R.id.iv_arrow_key_words);
        ivArrowKeyClose = (ImageView) findViewById(R.id.iv_arrow_key_close);
        priceTv = (TextView) findViewById(R.id.price_tv);
        ivArrowPrice = (ImageView) findViewById(R.id.iv_arrow_price);
        ivArrowPriceClose = (ImageView) findViewById(R.id.iv_arrow_price_close);
        rlPriceStar = findViewById(R.id.rl_price_star);
        btnSearch = (Button) findViewById(R.id.btn_search);

        tvCity.setOnClickListener(this);
        flLocation.setOnClickListener(this);
        rlDay.setOnClickListener(this);
        rlKeyword.setOnClickListener(this);
        rlPriceStar.setOnClickListener(this);
        ivArrowPrice.setOnClickListener(this);
        ivArrowKeyWords.setOnClickListener(this);
        ivArrowKeyClose.setOnClickListener(this);
        ivArrowPriceClose.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    /**
     * Exactly one of the two price icons is visible: the clear icon while a price or star filter
     * is shown.
     */
    private void setPriceArrows(boolean showClearIcon) {
        if (showClearIcon) {
            ivArrowPriceClose.setVisibility(View.VISIBLE);
            ivArrowPrice.setVisibility(View.GONE);
        } else {
            ivArrowPriceClose.setVisibility(View.GONE);
            ivArrowPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the search from the shared fields in a fixed order, and later blocks overwrite
     * earlier ones. Keyword location comes first, then zone ids, which cancel coordinates, then
     * the current location, which wins while locating.
     */
    private void startSearch() {
        HotelSearchParams params = new HotelSearchParams();
        //城市Id
        params.setCityId(city.getId());
        //城市名字
        params.setCityName(city.getCityName());
        //入住日期
        params.setCheckinDate(checkinDate);
        params.setCheckoutDate(checkoutDate);//离开日期
        //几晚
        params.setNumberDays("共" + tvBookDays.getText().toString());
        if (keywordSelected) {
            if (keyword != null) {
                // A coordinate keyword searches around its point. A 5000 radius is set only when
                // the keyword has no type, and zone ids are blanked so the point alone applies.
                if (keyword.getLon() != null && keyword.getLat() != null) {
                    params.setLatitude(keyword.getLat());//纬度
                    params.setLongitude(keyword.getLon());//经度
                    if (keyword.getType() == null) {
                        //半径
                        params.setRadius(5000);
                    }
                    params.setBusinessZoneId("");
                    params.setDistrictZoneId("");
                } else {
                    params.setLatitude("");//纬度
                    params.setLongitude("");//经度
                    params.setRadius(0);//半径
                }
                // Runs after the coordinate block, so a zone id wins over coordinates: lat, lon
                // and radius are cleared. An idType other than the two names keeps earlier zone
                // ids but still clears coordinates.
                if (keyword.getId() != null && keyword.getIdType() != null) {
                    //区ID
                    if (keyword.getIdType().equals("districtZoneId")) {
                        params.setDistrictZoneId(keyword.getId());
                        params.setBusinessZoneId("");
                        //商圈ID
                    } else if (keyword.getIdType().equals("businessZoneId")) {
                        params.setBusinessZoneId(keyword.getId());
                        params.setDistrictZoneId("");
                    }
                    params.setLatitude("");//纬度
                    params.setLongitude("");//经度
                    params.setRadius(0);//半径
                }
                // The keyword name is sent as a hotel name only when its type is "1" or absent.
                if (keyword.getName() != null && (keyword.getType() != null && keyword.getType().equals("1") || keyword.getType() == null)) {
                    //酒店名字
                    params.setHotelName(keyword.getName());
                }
            }
        }

        if (stars != null) {
            //星级
            params.setStars(stars);
        }
        // Example: a range of 0 to 1000 sends no price, while 0 to 800 sends both bounds.
        if (priceStart != 0 || priceEnd != 1000) {
            //最小价格
            params.setRoomPriceStart(priceStart);
            //最大价格
            params.setRoomPriceEnd(priceEnd);
        }

        // While locating, the search is always a 5000 radius around the user. When either
        // coordinate is still 0, lat and lon keep whatever the keyword block set.
        if (locating) {
            params.setLocateName("我的周边");
            params.setLocate(true);
            params.setRadius(5000);

            if (longitude == 0 || latitude == 0) {
            } else {
                params.setLatitude(String.valueOf(latitude));
                params.setLongitude(String.valueOf(longitude));
                params.setCurrentLatitude(String.valueOf(latitude));
                params.setCurrentLongitude(String.valueOf(longitude));
            }
        } else {
            params.setCurrentLatitude(String.valueOf(latitude));
            params.setCurrentLongitude(String.valueOf(longitude));
        }

        if (startTime != 0 && endTime != 0) {
            //入住时间
            params.setStartTime(startTime);
            //离开时间
            params.setEndTime(endTime);
        }

        // With no stored title, the label text is sent, which may be the placeholder text.
        params.setKeywordTitle(keywordTitle != null ? keywordTitle : keywordTv.getText().toString());

        if (starData != null) {
            //星级文字
            params.setStarData(starData);
        }
        // priceText is only forwarded with a non-default range, so stale text from an earlier
        // popup is ignored once the range is reset.
        if (priceStart != 0 || priceEnd != 1000) {
            if (priceText != null) {
                //价格文字
                params.setPic(priceText);
            }
        }
        //标识是否有过滤词条
        params.setKeyWordNotData(keywordNotData);

        // The list receives params and applyEntity through sticky events rather than intent
        // extras. Request code 4 routes its reply to the case 4 branch of onActivityResult.
        Intent dataIntent = new Intent(this, BookingHotelListActivity.class);
        // The keyword events are already taken into params; the list must not receive them again
        // on registering, before its views exist.
        EventBus.getDefault().removeStickyEvent(String.class);
        EventBus.getDefault().removeStickyEvent(HotelKeyword.class);
        EventBus.getDefault().postSticky(params);
        EventBus.getDefault().postSticky(applyEntity);
        Bundle bundle = new Bundle();
        // The same start_type value is sent both inside the bundle and as a top-level extra.
        bundle.putInt("start_type", 572000537);
        dataIntent.putExtra("start_type", 572000537);
        dataIntent.putExtra("bundle", bundle);
        startActivityForResult(dataIntent, 4);
    }

    /**
     * Slider positions while the popup is open. They are copied into priceStart and priceEnd only
     * on confirm, so dismissing the popup leaves the active filter unchanged.
     */
    int tempPriceStart = 0;   //价格最小区间
    int tempPriceEnd = 1000;  //价格最大区间

    /**
     * Opens the price/star popup below the price row. Star chips are preselected from the current
     * price label text and the slider starts at the active range. The slider listener is attached
     * after setProgress.
     */
    private void showPriceStarPopup() {
        final View popView = getLayoutInflater().inflate(R.layout.pop_hotel_price_star, null);
        final HotelPriceAndStarView starView = (HotelPriceAndStarView) popView.findViewById(R.id.hotel_price_star);
        final RangeSeekBar bar = (RangeSeekBar) starView.findViewById(R.id.range_seek_bar);

        popView.findViewById(R.id.price_star).setVisibility(View.VISIBLE);
        final TextView tvPriceStart = (TextView) popView.findViewById(R.id.tv_price_start);
        final String text = priceTv.getText().toString();
        if (text != null) {
            starView.setArrString(text);
        }
        tvPriceStart.setText("￥" + priceStart + " - " + priceEnd);

        bar.setProgress(priceStart, priceEnd);
        bar.setIndicatorTextDecimalFormat("0￥");
        bar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Float slider values are truncated, for example 349.8 becomes 349.
                tempPriceStart = (int) leftValue;
                tempPriceEnd = (int) rightValue;
                tvPriceStart.setText("￥" + tempPriceStart + " - " + tempPriceEnd);

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        starView.setStarOnClickListener(new HotelPriceAndStarView.StarClickListener() {
            @Override
            public void onClear() {
                tempPriceStart = 0;   //价格最小区间
                tempPriceEnd = 1000;  //价格最大区间
                stars = null;
                starData = null;
                bar.setProgress(0, 1000f);
            }

            @Override
            public void onConfirm(String arrString, String arrNums) {
                if (!TextUtils.isEmpty(arrString)) {
                    stars = arrNums;
                    starData = arrString;
                    //显示星级
                    priceTv.setText(arrString);
                    priceTv.setTextColor(Color.parseColor("#de000000"));
                    setPriceArrows(true);
                } else {
                    stars = null;
                    starData = null;
                    setPriceArrows(false);
                    priceTv.setText(R.string.hotel_price);
                    priceTv.setTextColor(Color.parseColor("#3d000000"));
                }
                priceStart = tempPriceStart; //价格最小区间
                priceEnd = tempPriceEnd;   //价格最大区间

                // A default range keeps the star-only or reset label set just above.
                if (tempPriceStart == 0 && tempPriceEnd == 1000) {

                } else {
                    setPriceArrows(true);
                    // Kept so startSearch can forward the exact range text as pic.
                    priceText = tvPriceStart.getText().toString().trim();
                    if (!TextUtils.isEmpty(arrString)) {
                        priceTv.setText(priceText + "," + starData);
                    } else {
                        priceTv.setTextColor(Color.parseColor("#de000000"));
                        priceTv.setText(priceText);
                    }
                }
                PopMenuUtil.dismissPopMenu();
            }
        });
        PopMenuUtil.showPopMenu(popView, rlPriceStar, null, Gravity.BOTTOM);
    }

    /**
     * Posted through actionHandler rather than run inline. There are three outcomes. If the
     * permission is granted, locateCity runs. If a rationale is due, a dialog appears whose
     * negative button shows a failure text in the city label and whose positive button makes the
     * request. Otherwise the request is made directly. Requests ask for fine location and
     * READ_CONTACTS together under PERMISSION_RESULT, and onRequestPermissionsResult decides on
     * the first result only.
     */
    private void checkLocationPermission() {
        actionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!PermissionUtils.isGranted(BookingHotelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (PermissionUtils.shouldRationale(BookingHotelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionUtils.showRationale(BookingHotelActivity.this, getString(R.string.request_location_permission)
                                , getString(R.string.request_location_permission_for_auto_location), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tvCity.setText("定位失败");
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(BookingHotelActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.READ_CONTACTS}, Constant.StartResult.PERMISSION_RESULT);
                                    }
                                });
                    } else {
                        ActivityCompat.requestPermissions(BookingHotelActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_CONTACTS}, Constant.StartResult.PERMISSION_RESULT);
                    }
                } else {
                    locateCity();
                }
            }
        });
    }

    /**
     * 定位城市
     */
    private void locateCity() {
        // Creates a continuous AMap client (5000 ms interval, cache off). The first non-null
        // callback stops and destroys it, so only one fix is used. A success emits the city name,
        // which is matched against the hotel city table. Every failure path ends as a null name,
        // then as an error that the subscriber only prints.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    final AMapLocationClient locationClient = new AMapLocationClient(BookingHotelActivity.this);
                    AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
                    //设置定位模式
                    locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置定位时间间隔
                    locationClientOption.setInterval(5000);
                    //设置联网超时
                    locationClientOption.setHttpTimeOut(30 * 1000);
                    //设置返回地址语言
                    locationClientOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
                    locationClientOption.setGpsFirst(false);
                    //设置是否强制刷新WIFI
                    locationClientOption.setWifiScan(true);
                    //设置是否返回地址信息（默认返回地址信息）
                    locationClientOption.setNeedAddress(true);
                    locationClientOption.setOnceLocation(false);
                    //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位
                    locationClientOption.setOnceLocationLatest(false);
                    //设置是否使用缓存定位,默认为true
                    locationClientOption.setLocationCacheEnable(false);
                    locationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            // Coordinates are stored before the error code is checked, so a failed
                            // fix can still leave values here.
                            if (aMapLocation != null) {
                                //获取经度
                                longitude = aMapLocation.getLongitude();
                                //获取纬度
                                latitude = aMapLocation.getLatitude();

                                // An error code of 0 marks a successful fix in AMap; any other
                                // code ends the stream with an error.
                                if (aMapLocation.getErrorCode() == 0) {
                                    locationClient.stopLocation();
                                    subscriber.onNext(aMapLocation.getCity());
                                    locationClient.onDestroy();
                                } else {
                                    locationClient.stopLocation();
                                    locationClient.onDestroy();
                                    subscriber.onError(null);
                                    Log.e("AmapError", "location Error, ErrCode:"
                                            + aMapLocation.getErrorCode() + ", errInfo:"
                                            + aMapLocation.getErrorInfo());
                                }
                                // While locating, the city label shows the street-level address
                                // built from city, district, street and AOI name. Missing parts
                                // become empty strings, so the address may be partial.
                                if (locating) {
                                    String cityName = "";
                                    String region = "";
                                    String roadName = "";
                                    String poiName = "";
                                    if (aMapLocation.getCity() != null) {
                                        cityName = aMapLocation.getCity();
                                    }
                                    if (aMapLocation.getDistrict() != null) {
                                        region = aMapLocation.getDistrict();
                                    }
                                    if (aMapLocation.getStreet() != null) {
                                        roadName = aMapLocation.getStreet();
                                    }
                                    if (aMapLocation.getAoiName() != null) {
                                        poiName = aMapLocation.getAoiName();
                                    }
                                    tvCity.setText(cityName + region + roadName + poiName);
                                }
                            } else {
                                locationClient.stopLocation();
                                locationClient.onDestroy();
                                subscriber.onError(null);
                            }
                        }
                    });
                    locationClient.setLocationOption(locationClientOption);
                    locationClient.stopLocation();
                    locationClient.startLocation();
                } catch (Exception e) {
                    Log.e("AMapLocationClient", "Error: " + e.getMessage());
                    subscriber.onError(e);
                    return;
                }
            }
        }).onErrorReturn(new Func1<Throwable, String>() {
            @Override
            public String call(Throwable throwable) {
                return null;
            }
        }).flatMap(new Func1<String, Observable<City>>() {
            @Override
            public Observable<City> call(String cityName) {
                if (cityName != null) {
                    HotelCityDao dao = DbManager.getSession().getHotelCityDao();
                    City city = dao.queryBuilder()
                            .where(HotelCityDao.Properties.CityName.like(cityName))
                            .limit(1).unique();
                    if (city == null && cityName.contains("市")) {
                        city = dao.queryBuilder()
                                .where(HotelCityDao.Properties.CityName.like(cityName.replace("市", "")))
                                .limit(1).unique();
                    } else if (city == null && cityName.contains("县")) {
                        city = dao.queryBuilder()
                                .where(HotelCityDao.Properties.CityName.like(cityName.replace("县", "")))
                                .limit(1).unique();
                    }
                    if (city != null) return Observable.just(city);
                }
                return Observable.error(new IllegalStateException("no matching hotel city"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<City>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(City cit) {
                        if (cit != null) {
                            city = cit;
                            if (city.getCityName() != null && !locating) {
                                if (!locating) {
                                    tvCity.setText(city.getCityName());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives sticky String events. Empty text or the placeholder clears the keyword selection
     * and resets the row. Real text selects it and ends locating. The location check then runs
     * again with locating false, so its result puts the city name back in place of the address.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hotelEventBus(String key) {
        if (key == null || key.equals("") || key.equals("关键字/位置/品牌/酒店名")) {
            keywordSelected = false;
            keywordTitle = null;
            setKeywordArrows(false);
            keywordTv.setText("关键字/位置/品牌/酒店名");
            keywordTv.setTextColor(Color.parseColor("#3d000000"));

            return;
        }
        keywordSelected = true;
        if (locating) {
            locating = false;
            checkLocationPermission();
        }
        keywordTv.setText(key);
        keywordTv.setTextColor(getResources().getColor(R.color.black_78));
        keywordTitle = key;
        setKeywordArrows(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(String message) {
        if (message == null || message.equals("") || message.equals("关键字/位置/品牌/酒店名"))
            return;
        keywordTv.setText(message);
        keywordTv.setTextColor(getResources().getColor(R.color.black_78));
        setKeywordArrows(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens, or screens that return no data, change nothing.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //返回城市
            case 1:
                // A picked city ends locating and drops any keyword selection. The keyword object
                // itself is kept but ignored while keywordSelected is false.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    city = (City) extras.getSerializable("simple_data");
                    String cityName = extras.getString("city_name");
                    tvCity.setText(cityName);
                    locating = false;
                    if (keywordSelected) {
                        keywordSelected = false;
                        keywordTitle = null;
                        keywordTv.setText("关键字/位置/品牌/酒店名");
                        keywordTv.setTextColor(Color.parseColor("#3d000000"));
                        setKeywordArrows(false);
                    }
                }
                break;
            case 2:
                // Assumes the picker always returns the bundle. The returned range is then rebuilt
                // by setDateRange on top of the default selection.
                Bundle bundle = data.getBundleExtra("simple_data");
                this.dateInfo = bundle.getParcelable("simple_data");
                startTime = dateInfo.getStartDate();
                endTime = dateInfo.getEndDate();
                setDateRange(startTime, endTime);
                break;
            case 3:
                // The keyword object is replaced even when its name is empty or the placeholder,
                // but then the label and selection are left alone.
                HotelKeyword hotelKeyword = (HotelKeyword) data.getSerializableExtra("keyword_data");
                if (hotelKeyword != null) {
                    keyword = hotelKeyword;
                    if (keyword.getName() == null || keyword.getName().equals("") || keyword.getName().equals("关键字/位置/品牌/酒店名"))
                        break;
                    keywordTitle = keyword.getName();
                    keywordTv.setText(keyword.getName());
                    keywordTv.setTextColor(getResources().getColor(R.color.black_78));
                    setKeywordArrows(true);
                    keywordSelected = true;
                    if (locating) {
                        locating = false;
                        checkLocationPermission();
                    }
                }
                break;
            case 4:
                // Restores the list screen's final filters into the shared fields and labels,
                // starting with the dates.
                Bundle bundleData = data.getBundleExtra("bundle");
                //价格文字
                String pricestarData = bundleData.getString("pricestar");
                //价格值
                String pricestarSeek = bundleData.getString("priceSeek");
                //星级数据
                String pricestarNumber = bundleData.getString("pricestar_number");
                //输入关键字
                String keyword_title = bundleData.getString("keyword_title");
                //经度
                String longitude = bundleData.getString("keyword_hotel_longitude");
                //纬度
                String latitude = bundleData.getString("keyword_hotel_latitude");
                //酒店名字
                String hotelName = bundleData.getString("keyword_hotel_name");
                //酒店类型
                String idType = bundleData.getString("keyword_hotel_idtype");
                //ID
                String hotelId = bundleData.getString("keyword_hotel_id");

                startTime = bundleData.getLong("START_DATE");
                endTime = bundleData.getLong("END_DATE");
                setDateRange(startTime, endTime);
                // Zone id and coordinates exclude each other. Because the coordinate block runs
                // second, coordinates win when both are returned: the id is cleared.
                if (hotelId != null && idType != null) {
                    keyword.setIdType(idType);
                    keyword.setId(hotelId);
                    keyword.setLat(null);
                    keyword.setLon(null);
                } else {
                    keyword.setId(null);
                    keyword.setIdType(null);
                }
                if (longitude != null && latitude != null) {
                    keyword.setLat(latitude);
                    keyword.setLon(longitude);

                    keyword.setId(null);
                    keyword.setIdType(null);
                } else {
                    keyword.setLat(null);
                    keyword.setLon(null);
                }

                if (hotelName != null) {
                    keyword.setName(hotelName);
                } else {
                    keyword.setName(null);
                }
                boolean hasKeyword;
                // An empty or placeholder title clears the selection. A real title updates the
                // label but leaves keywordSelected as it was.
                if (keyword_title == null || keyword_title.equals("") || keyword_title.equals("关键字/位置/品牌/酒店名")) {
                    keywordTv.setText("关键字/位置/品牌/酒店名");
                    keywordTv.setTextColor(Color.parseColor("#3d000000"));
                    keywordTitle = null;
                    keywordSelected = false;
                    hasKeyword = false;
                } else {
                    keywordTitle = keyword_title;
                    keywordTv.setText(keyword_title);
                    keywordTv.setTextColor(getResources().getColor(R.color.black_78));
                    hasKeyword = true;
                }
                setKeywordArrows(hasKeyword);
                // Star text drives the star filter; pricestar_number becomes the star values sent
                // to the search.
                if (pricestarData == null || pricestarData.equals("")) {
                    starData = null;
                    stars = null;
                    setPriceArrows(false);
                    priceTv.setTextColor(Color.parseColor("#3d000000"));
                    priceTv.setText(R.string.hotel_price);

                } else {
                    starData = pricestarData;
                    stars = pricestarNumber;
                    priceTv.setTextColor(Color.parseColor("#de000000"));
                    priceTv.setText(pricestarData);
                    setPriceArrows(true);

                }
                // No range text resets the range. The label is reset only if no star text came
                // back at all, since an empty star text was already handled above.
                if (pricestarSeek == null || pricestarSeek.equals("")) {
                    priceStart = 0;
                    priceEnd = 1000;
                    if (pricestarData == null) {
                        setPriceArrows(false);
                        priceTv.setTextColor(Color.parseColor("#3d000000"));
                        priceTv.setText(R.string.hotel_price);
                    }
                } else {
                    // Range text has the form "￥start - end". substring(1) drops the currency
                    // sign, so "￥200 - 800" gives 200 and 800. Text without " - " leaves the range
                    // as it was.
                    if (pricestarSeek.contains(" - ")) {
                        String[] split = pricestarSeek.split(" - ");
                        priceStart = Integer.parseInt(split[0].substring(1));
                        priceEnd = Integer.parseInt(split[1]);
                        if (priceStart != 0 || priceEnd != 1000) {
                            priceText = pricestarSeek;
                            priceTv.setTextColor(Color.parseColor("#de000000"));
                            priceTv.setText(pricestarSeek);
                            setPriceArrows(true);
                        }
                    }

                }
                // With both range and star text present, the label shows them joined by a comma.
                if (pricestarData != null && pricestarSeek != null && !pricestarData.equals("") && !pricestarSeek.equals("")) {
                    priceTv.setText(pricestarSeek + "," + pricestarData);
                    setPriceArrows(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped by RepeatedlyClickUtils.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_city:
                    // City list opened with start_type 9; its reply arrives as request code 1.
                    intent = new Intent(this, CityListChooseHotelActivity.class);
                    intent.putExtra("start_type", 9);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.fl_location:
                    // Starts locating, shows a progress text in the city label, and drops any
                    // keyword selection, because keyword and current location are alternative
                    // search centres.
                    locating = true;
                    tvCity.setText("正在获取当前位置");
                    checkLocationPermission();
                    if (keywordSelected) {
                        keywordSelected = false;
                        keywordTitle = null;
                        keywordTv.setText("关键字/位置/品牌/酒店名");
                        keywordTv.setTextColor(Color.parseColor("#3d000000"));
                        setKeywordArrows(false);
                    }
                    break;
                case R.id.iv_arrow_key_words:
                case R.id.rl_keyword:
                    // The keyword screen needs a city id. Without one the tap does nothing. With
                    // one, the current title is passed along when present.
                    if (city.getId() != null) {
                        intent = new Intent(this, BookingHotelKeywordActivity.class);
                        intent.putExtra("city_id", city.getId());
                        if (keywordTitle != null) {
                            intent.putExtra("keyword_title", keywordTitle);
                            startActivityForResult(intent, 3);
                        } else {
                            startActivityForResult(intent, 3);
                        }
                    }
                    break;
                case R.id.iv_arrow_key_close:
                    // Only the selection flag and title are cleared; the keyword object stays
                    // until replaced.
                    setKeywordArrows(false);
                    keywordSelected = false;
                    keywordTitle = null;
                    keywordTv.setText("关键字/位置/品牌/酒店名");
                    keywordTv.setTextColor(Color.parseColor("#3d000000"));
                    break;
                case R.id.rl_day:
                    // The picker gets the current range and applyEntity as its day limit; its
                    // reply arrives as request code 2.
                    intent = new Intent(this, BookingHotelDateSelectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("simple_data", dateInfo);
                    bundle.putSerializable("START_TYPE_LIMIT_DAYS", applyEntity);
                    intent.putExtras(bundle);
                    intent.putExtra("START_TYPE", 0);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.iv_arrow_price:
                case R.id.rl_price_star:
                    //价格星级弹框
                    showPriceStarPopup();
                    break;
                case R.id.iv_arrow_price_close:
                    // Resets price and stars to "no filter". priceText is left as is but is not
                    // sent while the range is default.
                    priceStart = 0;
                    priceEnd = 1000;
                    stars = null;
                    starData = null;
                    setPriceArrows(false);
                    priceTv.setText(R.string.hotel_price);
                    priceTv.setTextColor(Color.parseColor("#3d000000"));
                    break;
                case R.id.btn_search:
                    // Without a city id the search cannot start, so the location check runs again
                    // to try to obtain a city; locating stays unchanged, so a match updates the
                    // label with the city name.
                    if (city.getId() != null && checkoutDate != null){
                        startSearch();
                    }else{
                        checkLocationPermission();
                    }
                    break;

            }

        }
    }

    /**
     * The location check is posted before the layout is set. Views are bound before initData,
     * because setDateRange writes them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLocationPermission();
        setContentView(R.layout.activity_booking_hotel);
        bindViews();
        initData();
        // Registered once the views exist, because sticky keyword events are delivered at once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriptions made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HotelKeyword h) {
        keyword = h;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * An empty grantResults array, as when the request is cancelled, is ignored. Only the first
     * result, fine location, decides. A denial under PERMISSION_RESULT opens the settings prompt,
     * which uses PERMISSION_SETTING_RESULT as its code, and a grant under either code starts
     * locating.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case Constant.StartResult.PERMISSION_RESULT:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showSetting(BookingHotelActivity.this, getString(R.string.request_location_permission),
                            getString(R.string.manul_offer_permission_for_auto_locate), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, Constant.StartResult.PERMISSION_SETTING_RESULT);
                } else {
                    locateCity();
                }
                break;
            case Constant.StartResult.PERMISSION_SETTING_RESULT:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    c.a("定位失败，请打开定位权限");
                } else {
                    locateCity();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        // Clears the paused flag set in onPause.
        super.onStart();
        paused = false;
    }
}
