/*
 * Lets the user pick a hotel-booking city and returns it to the calling screen. loadCities reads
 * the hotel-city table in pages on an I/O thread and sorts the rows by pinyinName. It then builds
 * cityList with a hot-city group at index 0, the history group next when start_type is 9, and the
 * sorted cities after them. A letter index bar jumps into that list. Once location permission is
 * held, locateCity looks the device city up in the same table and inserts it at the top, while a
 * submitted search filters a copy of cityList in the background.
 */
package com.obdevo.nortavel.booking.city;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nortavel.dao.HotelCityDao;
import com.nortavel.dao.entity.City;
import com.nortavel.dao.manager.DbManager;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.booking.view.CityLetterView;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.city.entity.MultiTypeCity;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * description:城市列表选择界面
 */

public class CityListChooseHotelActivity extends BaseActivity {

    /**
     * Shared by the posted permission check and by the CommonSubscriber that receives the loaded
     * cities.
     */
    protected Handler handler = new Handler(this);
    String tag = "CityListChooseHotelActivity";

    /**
     * 城市列表View
     */
    private RecyclerView recyclerView;

    /**
     * 城市列表数据适配器
     */
    private CityListAdapter cityAdapter;
    /**
     * 城市列表布局管理器
     */
    private LinearLayoutManager layoutManager;
    /**
     * 首字母导航View
     */
    private CityLetterView letterIndexBar;
    /**
     * 当前滑动到的首字母Item显示View
     */
    private TextView letterOverlay;

    /**
     * 是否在滑动的标记
     */

    private boolean scrollPending = false;

    /**
     * 当前选中的位置
     */

    private int selectedPosition = 0;

    /*************************************搜索部分逻辑*************************************/
    /**
     * 搜索组件
     */
    private SearchView searchView;

    /**
     * Rows of allCities whose name equals a hot-city entry; it becomes the content of the type-1
     * group at the head of cityList.
     */
    private ArrayList<Serializable> matchedCities = new ArrayList<>();
    /**
     * 存放所有城市的集合
     */
    private ArrayList<Serializable> cityList = new ArrayList<>();
    /**
     * Holds every table row with pinyinName filled in, sorted by PinyinComparator. It is filled on
     * an I/O thread by loadCities and then read on the main thread in onSuccess, which also gives
     * it to the letter index bar.
     */
    private ArrayList<City> allCities = new ArrayList<>();
    /**
     * Read from the start_type extra with a default of 4; only the value 9 changes anything here,
     * by adding the history group.
     */
    private int startType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission check is posted, so it runs after onCreate returns and the views exist.
        // Location lookup starts from that posted check when permission is already held, or once
        // the permission is granted.
        super.onCreate(savedInstanceState);
        requestLocationPermission();
        setContentView(R.layout.activity_citylist_choosehotel);
        // 获取传递进来的参数
        startType = getIntent().getIntExtra("start_type", 4);
        // 初始化布局
        initViews();
        // 加载所有支持酒店预定的城市
        loadCities();
    }

    /**
     * 请求获取定位权限
     */
    private void requestLocationPermission() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // There are three paths. If permission is held, locateCity runs at once. If a
                // rationale should be shown, a dialog explains why and the request is made only
                // from its button. Otherwise the request is made directly. Both request paths end
                // in onRequestPermissionsResult.
                if (!PermissionUtils.isGranted(CityListChooseHotelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int requestCode = Constant.StartResult.PERMISSION_RESULT;

                    String requestPermissionTitle = getString(R.string.request_location_permission);
                    String requestPermissionMessage = getString(R.string.request_location_permission_for_auto_location);
                    if (PermissionUtils.shouldRationale(CityListChooseHotelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionUtils.showRationale(CityListChooseHotelActivity.this, requestPermissionTitle, requestPermissionMessage,
                                null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(CityListChooseHotelActivity.this, new
                                                String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, Constant.StartResult.PERMISSION_RESULT);
                                    }
                                });
                        // Returning here keeps the direct request below from also firing while the
                        // rationale dialog is showing.
                        return;
                    }
                    ActivityCompat.requestPermissions(CityListChooseHotelActivity.this, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, requestCode);
                } else {
                    // Starts the current-city lookup when permission is already held.
                    locateCity();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks the location permission itself rather than grantResults, so lookup starts
        // only if that specific permission ended up granted.
        if (requestCode == Constant.StartResult.PERMISSION_RESULT && PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locateCity();
        }
    }

    /**
     * 滚动到选中的位置
     *
     * @param position 选中的位置
     */
    private void selectPosition(int position) {
        // Positions outside the adapter show a toast instead of scrolling; on an empty adapter
        // every position falls in this case.
        if (position >= 0 && position < cityAdapter.getItemCount()) {
            // selectedPosition is kept for the scroll listener, which finishes far jumps, and
            // stopScroll cancels any fling so the new scroll starts from rest.
            selectedPosition = position;
            recyclerView.stopScroll();
            scrollToItem(position);
        } else {
            Toast.makeText(CityListChooseHotelActivity.this, "超出范围了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 搜索设置
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // 获取到搜索框组件
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // 设置搜索框
        searchView.setQueryHint("北京/bj/beijing");
        // 设置搜索框最大宽度
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // 搜索框回调监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves typing to the SearchView itself; filtering happens only on
            // submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterCities(query);
                // 搜索框清空
                searchView.setQuery("", false);
                // Collapses the search box back to its icon. Clearing the query does not submit
                // it, so the filtered list stays in the adapter until the next search.
                searchView.setIconified(true);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * 根据关键词筛选城市列表
     *
     * @param keyword 关键词
     */
    private void filterCities(String keyword) {
        ArrayList<Serializable> results = new ArrayList<>();
        // An empty query restores cityList right away without starting a background task.
        if (TextUtils.isEmpty(keyword)) {
            // 如果关键词为空，显示所有城市
            cityAdapter.setDataList(cityList);
            return;
        }
        // For example, "BJ" becomes "bj". The task matches names against this lowercase form and
        // the pinyin keys against its uppercase form, "BJ".
        keyword = keyword.toLowerCase(Locale.getDefault());
        // The task scans a copy taken here on the main thread, so entries inserted into cityList
        // later, such as the located city, do not change the list being scanned.
        results.addAll(cityList);
        new CityFilterTask(keyword, results).execute();
    }

    /**
     * 在后台按关键词筛选城市
     */
    private class CityFilterTask extends AsyncTask<Void, Void, Void> {

        private String keyword;
        private ArrayList<Serializable> sourceList;
        /**
         * Kept separate from sourceList and holds only the matches. It replaces the adapter data
         * in onPostExecute.
         */
        private ArrayList<Serializable> results = new ArrayList<>();

        public CityFilterTask(String keyword, ArrayList<Serializable> sourceList) {
            this.keyword = keyword;
            this.sourceList = sourceList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each entry type supplies a display name, a short key and a long key. An entry of
            // none of these four types leaves all three null and can never match.
            for (int i = 0; i < sourceList.size(); i++) {
                Serializable city = sourceList.get(i);
                String name = null;
                String namePinyin = null;
                String fullPinyin = null;
                if (city instanceof StateZone) {//station type
                    name = ((StateZone) city).getName();
                    namePinyin = ((StateZone) city).getShortName();
                    fullPinyin = ((StateZone) city).getAllName();
                } else if (city instanceof AirportCity) {
                    name = ((AirportCity) city).getCityName();
                    // For airport cities, both keys come from com.github.b.a.a_2.a applied to only
                    // the first character of the name; the short key is the first character of
                    // that result.
                    namePinyin = com.github.b.a.a_2.a(((AirportCity) city).getCityName().charAt(0)).substring(0, 1);
                    fullPinyin = com.github.b.a.a_2.a(((AirportCity) city).getCityName().charAt(0));
                } else if (city instanceof TrainStation2) {
                    name = ((TrainStation2) city).getTrainName();
                    // Train stations use their uppercased English name as both keys.
                    namePinyin = ((TrainStation2) city).getTrainNameEn().toUpperCase();
                    fullPinyin = ((TrainStation2) city).getTrainNameEn().toUpperCase();
                } else if (city instanceof City) {//city type
                    name = ((City) city).getCityName();
                    // Same derivation as for airport cities, taken from the first character of the
                    // city name.
                    fullPinyin = com.github.b.a.a_2.a(((City) city).getCityName().charAt(0));
                    namePinyin = fullPinyin.substring(0, 1);
                }
                // Any one of three tests is enough: the name contains the lowercase keyword, or
                // either key starts with the uppercase keyword. For example, keyword "b" is tested
                // as "B", so any entry whose key starts with "B" matches.
                if (((name != null) && (name.contains(keyword)))
                        || ((namePinyin != null) && (namePinyin.startsWith(keyword.toUpperCase())))
                        || ((fullPinyin != null) && (fullPinyin.startsWith(keyword.toUpperCase())))) {
                    // Entries whose short key starts with the 历史 or 热门 markers are dropped even
                    // when they match.
                    if (!((namePinyin != null) && (namePinyin.startsWith("历史")))
                            && !((namePinyin != null) && (namePinyin.startsWith("热门")))) {
                        results.add(city);
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the adapter is only changed from the UI
            // thread.
            cityAdapter.setDataList(results);
        }
    }

    /**
     * 加载所有支持酒店预定的城市
     */
    private void loadCities() {
        final PinyinComparator pinyinComparator = new PinyinComparator();
        // 添加历史选择城市
        if (startType == 9) {
            ArrayList<City> historyCities = getHistoryCities();
            if (!CommonUtils.INSTANCE.isListEmpty(historyCities)) {
                MultiTypeCity multiTypeCity = new MultiTypeCity();
                multiTypeCity.setCities((List) historyCities);
                // In this screen, type 0 marks the history group and type 1 the hot group.
                multiTypeCity.setType(0);
                cityList.add(0, multiTypeCity);
            }
        }
        Observable
                .create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object object) {
                        Subscriber<? super JsonObject> subscriber = (Subscriber<? super JsonObject>) object;
                        HotelCityDao hotelCityDao = DbManager.getSession().getHotelCityDao();
                        // Reads pages of 200 rows ordered by CityName, at offsets 0, 200, 400 and
                        // so on, until a page comes back empty. A table of 450 rows therefore
                        // takes three non-empty pages plus one empty query.
                        int offset = 0;
                        while (true) {
                            ArrayList<City> results = new ArrayList<>(hotelCityDao.queryBuilder().orderAsc(HotelCityDao.Properties.CityName).offset(offset).limit(200).list());
                            if (CommonUtils.INSTANCE.isListEmpty(results)) {
                                break;
                            }
                            allCities.addAll(results);

                            // PinyinComparator calls equals on pinyinName, so a missing value is
                            // filled in via CityListAdapter.toPinyin first. The fill and the sort
                            // run over every row gathered so far, not only the new page.
                            for (City city : allCities) {
                                if (city.getPinyinName() == null) {
                                    city.setPinyinName(CityListAdapter.toPinyin(city.getCityName()));
                                }
                            }
                            // After sorting, names equal to "@" come first, "#" last, and all
                            // others are in string order.
                            Collections.sort(allCities, pinyinComparator);
                            offset += 200;
                        }

                        // The emitted value is null; the loaded data reaches onSuccess through the
                        // allCities field instead.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(this, handler) {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        //添加热门城市
                        ArrayList<City> hotCities = getHotCities();
                        //取出hotCities和allCities匹配 进行添加热门城市的内容
                        for (ListIterator cityIter = allCities.listIterator(); cityIter.hasNext(); ) {
                            City city = (City) cityIter.next();
                            for (ListIterator hotIter = hotCities.listIterator(); hotIter.hasNext(); ) {
                                City hotCity = (City) hotIter.next();
                                if (hotCity.getCityName().equals(city.getCityName())) {
                                    matchedCities.add(city);
                                }
                            }
                        }
                        // The sorted cities go after anything already in cityList, and the hot
                        // group is then inserted ahead of everything at index 0.
                        cityList.addAll(allCities);
                        MultiTypeCity multiTypeCity = new MultiTypeCity();
                        multiTypeCity.setType(1);
                        multiTypeCity.setCities(matchedCities);
                        cityList.add(0, multiTypeCity);
                        cityAdapter.setDataList(cityList);
                        // 设置滑动城市索引Bar数据
                        if (allCities.size() > 1) {
                            letterIndexBar.setDataList(allCities);
                        }
                    }
                });
    }

    /**
     * 平滑滚动到指定位置
     *
     * @param position 目标位置
     */
    private void scrollToItem(int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisiblePosition) {// 如果跳转位置在第一个可见项之前，使用smoothScrollToPosition可以平滑的滚动到指定位置
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisiblePosition) { // 跳转位置在第一个可见位置之后
            // Converts the adapter position to a child index. With rows 10 to 20 visible, position
            // 13 is child 3, and scrolling by that child's top moves it to the top edge.
            int visiblePosition = position - firstVisiblePosition;
            View child = recyclerView.getChildAt(visiblePosition);
            int top = child.getTop();
            recyclerView.smoothScrollBy(0, top);
        } else { // 如果跳转位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            recyclerView.smoothScrollToPosition(position);
            // smoothScrollToPosition only brings the row into view. The flag tells the scroll
            // listener to finish by aligning that row to the top once scrolling stops.
            scrollPending = true;
        }
    }

    /**
     * 初始化布局
     */
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.country_rv);
        // The adapter starts with cityList while it is still empty; the data arrives later through
        // setDataList.
        cityAdapter = new CityListAdapter(this, cityList);
        recyclerView.setAdapter(cityAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        letterOverlay = (TextView) findViewById(R.id.tv_letter_overlay);
        letterIndexBar = (CityLetterView) findViewById(R.id.city_letter_index_bar);
        letterIndexBar.setTextView(letterOverlay);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Finishes a far jump from scrollToItem. When the scroll settles, the selected row
                // is on screen and is moved to the top by its offset; if it is still off screen,
                // nothing more happens.
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPending = false;
                    int n = selectedPosition - layoutManager.findFirstVisibleItemPosition();
                    if (n >= 0 && n < recyclerView.getChildCount()) {
                        recyclerView.smoothScrollBy(0, recyclerView.getChildAt(n).getTop());
                    }
                }
            }
        });
    }

    /**
     * 检查并请求定位权限
     */
    private void ensureLocationPermission() {
        if (!PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            int requestCode = Constant.StartResult.PERMISSION_RESULT;
            String requestPermissionTitle = getString(R.string.request_location_permission);
            String requestPermissionMessage = getString(R.string.request_location_permission_for_auto_location);
            if (PermissionUtils.shouldRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.showRationale(this, requestPermissionTitle, requestPermissionMessage, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CityListChooseHotelActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constant.StartResult.PERMISSION_RESULT);
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        }
    }

    /**
     * 定位当前城市并添加到列表顶部
     */
    private void locateCity() {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object object) {
                final Subscriber<? super String> subscriber = (Subscriber<? super String>) object;
                try {
                    // Each call makes a new client for a single high-accuracy reading with no
                    // cache. The listener stops and destroys the client after its first callback,
                    // whether it succeeds or fails.
                    AMapLocationClient client = new AMapLocationClient(CityListChooseHotelActivity.this);
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
                    option.setOnceLocationLatest(true); //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
                    option.setLocationCacheEnable(false); //可选，设置是否使用缓存定位，默认为true
                    client.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            // A null result or a non-zero error code ends the stream with a null
                            // error. onErrorReturn below turns that into a null city name.
                            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                                client.stopLocation();
                                client.onDestroy();
                                subscriber.onError(null);
                            } else {
                                client.stopLocation();
                                // Emits the city name as the location service reports it, which
                                // may end in 市 or 县; the lookup below handles that suffix.
                                subscriber.onNext(aMapLocation.getCity());
                                client.onDestroy();
                            }
                        }
                    });
                    client.setLocationOption(option);
                    client.stopLocation();
                    client.startLocation();
                } catch (Exception e) {
                    Log.e("AMapLocationClient", "Error: " + e.getMessage());
                    subscriber.onError(e);
                }
            }
        }).onErrorReturn(new Func1() {
            @Override
            public Object call(Object throwable) {
                // Any failure while locating becomes a null name, so the flatMap below decides the
                // outcome instead of the error going straight to the subscriber.
                return null;
            }
        }).flatMap(new Func1<String, Observable<City>>() {
            @Override
            public Observable<City> call(String cityName) {
                // Tries the full name first. If no row matches and the name contains 市, it retries
                // with every 市 removed; otherwise, if it contains 县, it retries without 县. A name
                // holding both characters is only retried without 市.
                if (cityName != null) {
                    HotelCityDao hotelCityDao = DbManager.getSession().getHotelCityDao();
                    City city = hotelCityDao.queryBuilder().where(HotelCityDao.Properties.CityName.like(cityName)).limit(1).unique();
                    if (city == null && cityName.contains("市")) {
                        city = hotelCityDao.queryBuilder().where(HotelCityDao.Properties.CityName.like(cityName.replace("市",""))).limit(1).unique();
                    } else if (city == null && cityName.contains("县")) {
                        city = hotelCityDao.queryBuilder().where(HotelCityDao.Properties.CityName.like(cityName.replace("县",""))).limit(1).unique();
                    }
                    if (city != null) {
                        return Observable.just(city);
                    }
                }
                // When there is no name or no matching row, the result is an error with a null
                // throwable, which onError below ignores without printing.
                return Observable.error(null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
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
                    public void onNext(Object object) {
                        City city = (City) object;
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(city.getCityName());
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0x8A000000);
                        spannableStringBuilder.setSpan(colorSpan, city.getCityName().length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        AbsoluteSizeSpan wordSizeSpan = new AbsoluteSizeSpan(12, true);
                        spannableStringBuilder.setSpan(wordSizeSpan, city.getCityName().length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (city != null) {
                            // Inserts the City's toString() text at index 0, ahead of both groups,
                            // and refreshes the adapter with the whole list.
                            cityList.add(0, city.toString());
                            cityAdapter.setDataList(cityList);
                            Log.i(tag, "onNext: 定位城市  " + city.toString());
                        }
                    }
                });
    }

    /**
     * 获取城市选择历史记录
     *
     * @return 城市选择历史记录
     */
    private ArrayList<City> getHistoryCities() {
        // The double cast through Object returns the stored history as ArrayList<City> without a
        // compile-time check, so the element types depend on what PreferenceUtils stored.
        return (ArrayList<City>) (Object) PreferenceUtils.getInstance(this).getBookHotelCityHistory();
    }

    /**
     * 获取热门城市
     *
     * @return 热门城市列表
     */
    private ArrayList<City> getHotCities() {
        // Each entry of the hot_hotel_city array is parsed as JSON into a City; loadCities
        // compares only the city names.
        String[] cities = getResources().getStringArray(R.array.hot_hotel_city);
        ArrayList<City> results = new ArrayList<>();
        for (String cityString : cities) {
            results.add(gson.fromJson(cityString, City.class));
        }
        return results;
    }

    /**
     * 设置索引栏滑动监听和城市点击监听
     */
    private void onClick() {
        // Runs from every onStart, so it repeats each time the screen becomes visible.
        // layoutManager must be the manager attached to recyclerView, because scrollToItem and the
        // scroll listener read visible positions from that field.
        if (cityAdapter != null) {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            letterIndexBar.setOnSlidingListener(new CityLetterView.OnLetterSlideListener() {
                @Override
                public void onLetterSelected(String letter) {
                    // Maps the first character of the touched letter to the first adapter position
                    // of that section. A result of -1 means no city has that letter, so nothing
                    // scrolls.
                    int position = cityAdapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        selectPosition(position);
                    }
                }
            });
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            letterIndexBar.setOnSlidingListener(new CityLetterView.OnLetterSlideListener() {
                @Override
                public void onLetterSelected(String letter) {
                    int position = cityAdapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        selectPosition(position);
                    }

                }
            });
            cityAdapter.setClickListener(new CityListAdapter.OnCityClickListener() {
                @Override
                public void onCityClick(City city, int position, String cityName) {
                    // Records the choice in history before returning it, so a later start with
                    // type 9 shows it in the history group.
                    PreferenceUtils.getInstance(CityListChooseHotelActivity.this).addBookHotelCityHistory(city);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller receives the City under simple_data and the display name under
                    // city_name.
                    bundle.putSerializable("simple_data", city);
                    bundle.putString("city_name", cityName);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onClick();
    }
}
