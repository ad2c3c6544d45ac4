/*
 * Runs a picker screen that lists cities, airports, train stations or hotel cities, chosen by the
 * "start_type" extra. It returns the picked entry to the caller through setResult, with
 * "simple_data" and "delivery_entity" extras. handleData first seeds localList and
 * internationalList with hot and history wrappers and sets up the tabs. loadData then pages rows
 * from the local databases on an io thread into those lists and the ListView adapter, and
 * handleMessage sorts them into lettered section maps for the RecyclerView and the SideBar. Once
 * location permission is granted, a lookup tries to match the current address to a loaded entry
 * and offers it as a one-tap choice, while search filters both lists together on a background
 * AsyncTask.
 */
package com.obdevo.nortavel.city;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.obdevo.nortavel.city.entity.MultiTypeCity;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.HanziToPinyin;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uses actionHandler and gson, which are not declared here and so come from BaseActivity;
 * handleMessage overrides the base method to receive the message loadData sends after each load
 * finishes.
 */
public class CityListReplace2 extends BaseActivity {

    /**
     * Values of the "start_type" extra read in onCreate, defaulting to TYPE_INTERNATIONAL. Each
     * national value is its international counterpart minus 3: TYPE_INTERNATIONAL 4 − 3 gives
     * TYPE_NATIONAL 1, and TYPE_INTERNATIONAL_AIRPORT 6 − 3 gives TYPE_NATIONAL_AIRPORT 3. The
     * history calls use that difference to pick the domestic history slot.
     */
    public static final int TYPE_NATIONAL = 1;
    public static final int TYPE_NATIONAL_TRAIN = 2;
    public static final int TYPE_NATIONAL_AIRPORT = 3;
    public static final int TYPE_INTERNATIONAL = 4;
    public static final int TYPE_APPLAYCITY_MUNICIPAL = 5;
    public static final int TYPE_INTERNATIONAL_AIRPORT = 6;
    public static final int TYPE_BOOK_AIRPORT = 7;
    public static final int TYPE_BOOK_TRAINSTATION = 8;
    public static final int TYPE_BOOK_HOTEL_CITY = 9;

    /**
     * Fixed for the life of the screen; it decides the tabs, which store loadData pages, which hot
     * and history sections handleData builds and which history store a pick is written to.
     */
    private int bookingType;

    private SearchView searchView;
    private SortAdapterReplace2 adapter;

    private ListView sortListView;
    private ProgressDialog loadDialog;

    /**
     * inSearch is true from the moment the search field gains focus until back or close leaves
     * search; while set, tab changes do not replace the list and back leaves search before closing
     * the screen. inQuery only guards the restore in the search close listener.
     */
    private boolean inSearch = false, inQuery = false;
    private boolean inInternation = false;

    private View layoutLocate;
    private TextView tvShow, tvLocate;

    private RecyclerView mRecyclerview;
    private CitySortAdapter citySortAdapter;

    private SideBar sb_city_index;
    private TextView tv_city_index;

    private TabLayout tabLayout;

    /**
     * Entry matched to the current address by autoLocateByAMap; it stays null until a match
     * arrives, and the locate row ignores clicks while it is null.
     */
    private Serializable selectZone = null;

    /**
     * Flat lists behind the ListView adapter. Index 0 holds the history wrapper when history
     * exists, then the hot wrapper, then database rows appended page by page; internationalList is
     * only filled by loads started when tabs are shown.
     */
    private ArrayList<Serializable> localList = new ArrayList<>();
    private ArrayList<Serializable> internationalList = new ArrayList<>();
    private String chooseCityType;

    /**
     * Set true when handleMessage builds the domestic sections and false when it builds the
     * international ones; the onSuccess runnable reads it when deciding whether to send the build
     * message.
     */
    private volatile boolean isCNCity = false;

    List domesticCityAlpha = new ArrayList();      //字母列表
    List internationalCityAlpha = new ArrayList();

    /**
     * Letter lists handed to the SideBar for each tab; the tab listener only pushes them when they
     * are non-empty.
     */
    List internationalAlpha = new ArrayList();
    List domesticAlpha = new ArrayList();

    /**
     * Section key to entries for the RecyclerView. Insertion order is kept, so the hot key put in
     * handleData comes before the history key, followed by the keys handleMessage merges in after
     * sorting.
     */
    private LinkedHashMap<String, List<Serializable>> domesticCityMap = new LinkedHashMap<>();
    private LinkedHashMap<String, List<Serializable>> internationalCityMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // bookingType must be read before initView, which uses it for setShowExtend. initView must
        // run before initData because handleData adds tabs and reads their visibility.
        // checkPermission comes last, so the locate views exist before showLocate touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);

        bookingType = getIntent().getIntExtra("start_type", TYPE_INTERNATIONAL);
        initView();
        initData();
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void filterData(String filterStr) {
        // An empty query restores the full list of the visible tab, which is the international
        // list only when tabs show and the second one is selected. Otherwise both lists are copied
        // into one, local first, and filtered off the main thread by CityFilterTask, which sets
        // both adapters when done.
        ArrayList<Serializable> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            //recovery
            adapter.setData(tabLayout.getVisibility() == View.VISIBLE && tabLayout.getSelectedTabPosition() == 1 ? internationalList : localList);
        } else {
            // The query is lowercased here for the name check; CityFilterTask also compares an
            // uppercased copy against short and full names.
            String searchString = filterStr.toLowerCase(Locale.getDefault());

            filterDateList.addAll(localList);

            if (!CommonUtils.INSTANCE.isListEmpty(internationalList)) {
                filterDateList.addAll(internationalList);
            }

            new CityFilterTask(searchString, filterDateList).execute();

        }
    }

    /**
     * Returns true only for a non-null string of one or more ASCII letters, so "" and "B1" both
     * give false. The RecyclerView click handler uses it to decide whether a clicked string should
     * scroll to a section.
     */
    public boolean isAlpha(String name) {
        if (name == null) {
            return false;
        } else {
            return name.matches("[a-zA-Z]+");
        }
    }

    private void initView() {
        // The user cannot cancel the loading dialog; only clearLoad dismisses it, and that also
        // drops the reference.
        loadDialog = new ProgressDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.setMessage(getString(R.string.message_loading));

        tabLayout = (TabLayout) findViewById(R.id.tab);
        // Swaps the RecyclerView to the section map and key list of the chosen tab, and does
        // nothing during search so a tab change does not replace search results. The maps already
        // hold hot and history keys from handleData, so the adapter switches even before loading
        // finishes, while the SideBar is only updated once that tab's letter list is non-empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (inSearch) {
                    return;
                }
                switch (tab.getPosition()) {
                    case 0:
                        if (domesticCityAlpha.size() > 0) {
                            sb_city_index.setDataList(domesticAlpha);
                        }
                        if (domesticCityMap.size() > 0) {
                            mRecyclerview.setAdapter(citySortAdapter);
                            citySortAdapter.setSectionMap(domesticCityMap);
                            citySortAdapter.setData(domesticCityAlpha);
                        }
                        break;
                    case 1:
                        if (internationalAlpha.size() > 0) {
                            sb_city_index.setDataList(internationalAlpha);
                        }
                        if (internationalCityMap.size() > 0) {
                            mRecyclerview.setAdapter(citySortAdapter);
                            citySortAdapter.setSectionMap(internationalCityMap);
                            citySortAdapter.setData(internationalCityAlpha);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        layoutLocate = findViewById(R.id.layout_city_locate);
        layoutLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectZone is only set by a successful location match, so clicks before that do
                // nothing.
                if (selectZone == null) {
                    return;
                }
                // Returns the located entry with the same two extras the list clicks use: the
                // display name under "simple_data" and the entry itself under "delivery_entity".
                Intent intent = new Intent();
                if (selectZone instanceof StateZone) {
                    StateZone stateZone = (StateZone) selectZone;
                    intent.putExtra("simple_data", stateZone.getName());
                    intent.putExtra("delivery_entity", stateZone);
                } else if (selectZone instanceof AirportCity) {
                    AirportCity airportCity = (AirportCity) selectZone;
                    intent.putExtra("simple_data", airportCity.getCityName());
                    intent.putExtra("delivery_entity", airportCity);
                } else if (selectZone instanceof TrainStation2) {
                    TrainStation2 trainStation2 = (TrainStation2) selectZone;
                    intent.putExtra("simple_data", trainStation2.getTrainName());
                    intent.putExtra("delivery_entity", trainStation2);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvShow = (TextView) findViewById(R.id.tv_city_locate_show);
        tvLocate = (TextView) findViewById(R.id.tv_city_locate);

        mRecyclerview = (RecyclerView) findViewById(R.id.list_cyclerview);

        citySortAdapter = new CitySortAdapter(this);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(manager);
        // Handles clicks on the sectioned RecyclerView. A String payload scrolls so that the
        // section starting with its first letter sits at the top. Any other payload is a pick: it
        // is checked against the booking type, recorded in the matching history store and returned
        // to the caller.
        citySortAdapter.setMultiTypeOnItemClickListener(new CitySortAdapter.MultiTypeCityOnItemClickListener() {
            @Override
            public void onClick(int groupPosition, int childPosition, Serializable info) {
                if (info instanceof String) {
                    String name = (String) info;
                    if (isAlpha(name)) {
                        // getPositionForSection returns -1 when no section starts with that
                        // character, and then nothing scrolls.
                        int position = citySortAdapter.getPositionForSection(name.charAt(0));
                        if (position != -1) {
                            manager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                } else {

                    // National booking types may not return an international entry, so the pick is
                    // refused with a toast when the second tab is selected.
                    switch (bookingType) {
                        case TYPE_NATIONAL:
                        case TYPE_NATIONAL_TRAIN:
                        case TYPE_NATIONAL_AIRPORT:
                            if (tabLayout.getSelectedTabPosition() == 1) {
                                Toast.makeText(CityListReplace2.this, R.string.domestic_travel_can_not_choose_international_city, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                    }

                    // On the first tab of a tabbed screen, a StateZone is stored under bookingType
                    // − 3, the national slot: TYPE_INTERNATIONAL 4 stores under 1 and
                    // TYPE_INTERNATIONAL_AIRPORT 6 under 3. Airports, stations and hotel cities go
                    // to their own history lists whatever the tab.
                    if (tabLayout.getVisibility() == View.VISIBLE && tabLayout.getSelectedTabPosition() == 0) {
                        if (!(info instanceof StateZone)) {
                            if (info instanceof AirportCity) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookAirPlaneHistory((AirportCity) info);
                            } else if (info instanceof TrainStation2) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookTrainStationHistory((TrainStation2) info);
                            }else if (info instanceof City) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookHotelCityHistory((City) info);
                            }
                        } else {
                            PreferenceUtils.getInstance(CityListReplace2.this).addCityHistory2(bookingType - 3, (StateZone) info);
                        }
                    } else {
                        if ((info instanceof StateZone)) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addCityHistory2(bookingType, (StateZone) info);
                        } else {
                            if (info instanceof AirportCity) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookAirPlaneHistory((AirportCity) info);
                            } else if (info instanceof TrainStation2) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookTrainStationHistory((TrainStation2) info);
                            }else if (info instanceof City) {
                                PreferenceUtils.getInstance(CityListReplace2.this).addBookHotelCityHistory((City) info);
                            }
                        }
                    }

                    // Fills "simple_data" from whichever name field belongs to the entry's type
                    // and puts the entry itself under "delivery_entity".
                    Intent intent = new Intent();
                    if (info instanceof StateZone) {
                        StateZone stateZone = (StateZone) info;
                        intent.putExtra("simple_data", stateZone.getName());
                        intent.putExtra("delivery_entity", stateZone);
                    } else if (info instanceof AirportCity) {
                        AirportCity airportCity = (AirportCity) info;
                        intent.putExtra("simple_data", airportCity.getCityName());
                        intent.putExtra("delivery_entity", airportCity);
                    } else if (info instanceof TrainStation2) {
                        TrainStation2 trainStation2 = (TrainStation2) info;
                        intent.putExtra("simple_data", trainStation2.getTrainName());
                        intent.putExtra("delivery_entity", trainStation2);
                    }else if (info instanceof City) {
                        City city = (City) info;
                        intent.putExtra("simple_data", city.getCityName());
                        intent.putExtra("delivery_entity", city);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        // The ListView adapter starts with null data; loadData appends pages to it and search
        // swaps its contents. Both adapters get setShowExtend false only for TYPE_NATIONAL_TRAIN.
        adapter = new SortAdapterReplace2(null, this);
        adapter.setShowExtend(bookingType != TYPE_NATIONAL_TRAIN);
        citySortAdapter.setShowExtend(bookingType != TYPE_NATIONAL_TRAIN);

        sortListView.setAdapter(adapter);
        // Handles clicks on the flat list, which search results also fill. It repeats the refusal,
        // history and result steps of the RecyclerView handler for the item at the clicked
        // position.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (bookingType) {
                    case TYPE_NATIONAL:
                    case TYPE_NATIONAL_TRAIN:
                    case TYPE_NATIONAL_AIRPORT:
                        if (tabLayout.getSelectedTabPosition() == 1) {
                            Toast.makeText(CityListReplace2.this, R.string.domestic_travel_can_not_choose_international_city, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                }
                // The item is read again further down for the result; both reads take the same
                // position from the adapter's current data.
                Serializable stateZone = adapter.getItem(position);

                if (tabLayout.getVisibility() == View.VISIBLE && tabLayout.getSelectedTabPosition() == 0) {
                    if (!(stateZone instanceof StateZone)) {
                        if (stateZone instanceof AirportCity) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookAirPlaneHistory((AirportCity) stateZone);
                        } else if (stateZone instanceof TrainStation2) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookTrainStationHistory((TrainStation2) stateZone);
                        }else if (stateZone instanceof City) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookHotelCityHistory((City) stateZone);
                        }
                    } else {
                        PreferenceUtils.getInstance(CityListReplace2.this).addCityHistory2(bookingType - 3, (StateZone) stateZone);
                    }
                } else {
                    if ((stateZone instanceof StateZone)) {
                        PreferenceUtils.getInstance(CityListReplace2.this).addCityHistory2(bookingType, (StateZone) stateZone);
                    } else {
                        if (stateZone instanceof AirportCity) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookAirPlaneHistory((AirportCity) stateZone);
                        } else if (stateZone instanceof TrainStation2) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookTrainStationHistory((TrainStation2) stateZone);
                        }else if (stateZone instanceof City) {
                            PreferenceUtils.getInstance(CityListReplace2.this).addBookHotelCityHistory((City) stateZone);
                        }
                    }
                }

                Intent intent = new Intent();
                Serializable zone = adapter.getItem(position);
                if (zone instanceof StateZone) {
                    StateZone pickedZone = (StateZone) zone;
                    intent.putExtra("simple_data", pickedZone.getName());
                    intent.putExtra("delivery_entity", pickedZone);
                } else if (zone instanceof AirportCity) {
                    AirportCity airportCity = (AirportCity) zone;
                    intent.putExtra("simple_data", airportCity.getCityName());
                    intent.putExtra("delivery_entity", airportCity);
                } else if (zone instanceof TrainStation2) {
                    TrainStation2 trainStation2 = (TrainStation2) zone;
                    intent.putExtra("simple_data", trainStation2.getTrainName());
                    intent.putExtra("delivery_entity", trainStation2);
                }else if (zone instanceof City) {
                    City city = (City) zone;
                    intent.putExtra("simple_data", city.getCityName());
                    intent.putExtra("delivery_entity", city);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        sb_city_index = (SideBar) findViewById(R.id.sb_city_index);
        tv_city_index = (TextView) findViewById(R.id.tv_city_index);
        // tv_city_index is handed to the SideBar before the touch listener is attached.
        sb_city_index.setTextView(tv_city_index);

        //设置右侧SideBar触摸监听
        sb_city_index.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // Scrolls only when the letter's first row from the adapter equals the letter's index
            // in the visible tab's key list: if "C" is key index 4 and getPositionForSection gives
            // 4, the list scrolls to row 4. Otherwise, when the last row is already fully visible,
            // the layout is switched to stack from the end.
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = citySortAdapter.getPositionForSection(s.charAt(0));
                // without tabs the list is the domestic one
                if (tabLayout.getVisibility() != View.VISIBLE || tabLayout.getSelectedTabPosition() == 0) {
                    if (position != -1 && domesticCityAlpha.indexOf(s) == position) {
                        manager.scrollToPositionWithOffset(position, 0);
                    } else {
                        int itemCount = manager.getItemCount();
                        if (manager.findLastCompletelyVisibleItemPosition() == itemCount - 1) {
                            manager.setStackFromEnd(true);
                        }
                    }
                } else {
                    if (position != -1 && internationalCityAlpha.indexOf(s) == position) {
                        manager.scrollToPositionWithOffset(position, 0);
                    } else {
                        int itemCount = manager.getItemCount();
                        if (manager.findLastCompletelyVisibleItemPosition() == itemCount - 1) {
                            manager.setStackFromEnd(true);
                        }
                    }
                }
                // The history and hot keys also move the ListView to rows 0 and 1. When history
                // exists, handleData leaves the history wrapper at index 0 and the hot wrapper at
                // index 1.
                if (s.contains("历史")) {
                    sortListView.setSelection(0);
                    return;
                }
                if (s.contains("热门")) {
                    sortListView.setSelection(1);
                }
            }
        });


    }

    /**
     * Starts locating right away when fine location is already granted. Otherwise it requests the
     * permission, first showing the rationale dialog when PermissionUtils says one is due; the
     * answer arrives in onRequestPermissionsResult with PERMISSION_RESULT.
     */
    private void checkPermission() {
        if (!PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionUtils.shouldRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.showRationale(this, getString(R.string.request_location_permission), getString(R.string.request_location_permission_for_auto_location), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CityListReplace2.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constant.StartResult.PERMISSION_RESULT);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constant.StartResult.PERMISSION_RESULT);
            }
        } else {
            showLocate(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of the first request opens the settings prompt from PermissionUtils, and that
        // prompt's button hides the locate row. The PERMISSION_SETTING_RESULT case just shows or
        // hides the row by the new result. An empty grantResults counts as a denial in both cases.
        switch (requestCode) {
            case Constant.StartResult.PERMISSION_RESULT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocate(true);
                } else {
                    PermissionUtils.showSetting(this, getString(R.string.request_location_permission), getString(R.string.manul_offer_permission_for_auto_locate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLocate(false);
                        }
                    }, Constant.StartResult.PERMISSION_SETTING_RESULT);
                }
                return;
            }
            case Constant.StartResult.PERMISSION_SETTING_RESULT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocate(true);
                } else {
                    showLocate(false);
                }
            }
        }
    }

    /**
     * true shows the locate row with the locating text and starts a lookup; false hides the row,
     * which is also what every lookup failure ends in.
     */
    private void showLocate(boolean enable) {
        if (enable) {
            layoutLocate.setVisibility(View.VISIBLE);
            tvShow.setText(R.string.locating);
            autoLocateByAMap();
        } else {
            layoutLocate.setVisibility(View.GONE);
        }
    }

    private void autoLocateByAMap() {

        // The location client is created inside the subscribe call, so it is built on the io
        // scheduler set further down. It asks for one fresh, high-accuracy fix with the location
        // cache off, then stops and destroys itself in its first callback, whether that callback
        // succeeded or not.
        Observable.create(new Observable.OnSubscribe<String>() {
                         @Override
                         public void call(final Subscriber<? super String> subscriber) {
                             try {
                                 final AMapLocationClient mLocationClient = new AMapLocationClient(CityListReplace2.this);
                                 AMapLocationClientOption option = new AMapLocationClientOption();
                                 option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                                 option.setOnceLocationLatest(true);
                                 option.setLocationCacheEnable(false);

                                 mLocationClient.setLocationListener(new AMapLocationListener() {
                                     @Override
                                     public void onLocationChanged(AMapLocation aMapLocation) {
                                         // A non-null location with error code 0 delivers its
                                         // address; any other result is sent on as an error, which
                                         // onErrorReturn turns into a null address.
                                         if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                                             mLocationClient.stopLocation();
                                             subscriber.onNext(aMapLocation.getAddress());
                                             mLocationClient.onDestroy();
                                         } else {
                                             mLocationClient.stopLocation();
                                             subscriber.onError(null);
                                             mLocationClient.onDestroy();
                                         }
                                     }
                                 });
                                 mLocationClient.setLocationOption(option);
                                 mLocationClient.stopLocation();
                                 mLocationClient.startLocation();
                             } catch (Exception e) {
                                 Log.e("AMapLocationClient", "Error: " + e.getMessage());
                                 subscriber.onError(e);
                             }
                         }
                     }
        ).
                onErrorReturn(new Func1<Throwable, String>() {
                      @Override
                      public String call(Throwable throwable) {
                          return null;
                      }
                  }
                ).flatMap(new Func1<String, Observable<Serializable>>() {
                        @Override
                        public Observable<Serializable> call(String address) {
                            if (address != null) {
                                for (Serializable stateZone : adapter.getData()) {
                                    if (stateZone instanceof StateZone) {
                                        if (((StateZone) stateZone).getName().equals(address) || address.replaceAll("市", "").replaceAll("县", "").equals(((StateZone) stateZone).getName()) || address.startsWith(((StateZone) stateZone).getName()) || address.contains(((StateZone) stateZone).getName())) {
                                            return Observable.just(stateZone);
                                        }
                                    } else if (stateZone instanceof AirportCity) {
                                        if (address.contains(((AirportCity) stateZone).getCityName()) || address.replaceAll("市", "").replaceAll("县", "").equals(((AirportCity) stateZone).getCityName()) || address.startsWith(((AirportCity) stateZone).getCityName())) {
                                            return Observable.just(stateZone);
                                        }
                                    } else if (stateZone instanceof TrainStation2) {
                                        if (address.contains(((TrainStation2) stateZone).getTrainName()) || address.replaceAll("市", "").replaceAll("县", "").equals(((TrainStation2) stateZone).getTrainName()) || address.startsWith(((TrainStation2) stateZone).getTrainName())) {
                                            return Observable.just(stateZone);
                                        }
                                    }else if (stateZone instanceof City) {
                                        if (address.contains(((City) stateZone).getCityName()) || address.replaceAll("市", "").replaceAll("县", "").equals(((City) stateZone).getCityName()) || address.startsWith(((City) stateZone).getCityName())) {
                                            return Observable.just(stateZone);
                                        }
                                    }
                                }
                            }
                            return Observable.error((Throwable) null);
                        }
                    }
                )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Serializable>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLocate(false);
                    }

                    @Override
                    public void onNext(Serializable stateZone) {

                        // Shows the matched entry in tvLocate and keeps it in selectZone for the
                        // row click. A StateZone shows its name, followed in brackets by its depth
                        // name up to the last comma: name "N" with depth name "P,Q,N" gives
                        // lastIndexOf 3 and the text "N(P,Q)". An airport city adds its country in
                        // brackets.
                        if (stateZone == null) {

                            showLocate(false);

                        } else {
                            tvShow.setText(R.string.auto_locate);
                            String name = null;
                            String depthName = null;

                            if (stateZone instanceof StateZone) {
                                StateZone zone = (StateZone) stateZone;
                                name = zone.getName();
                                depthName = zone.getDepthName();
                                int index = depthName.lastIndexOf(",");
                                SpannableStringBuilder builder = new SpannableStringBuilder(name + "(" + (index == -1 ? zone.getDepthName() : zone.getDepthName().substring(0, index)) + ")");
                                // Both spans start right after the name, so only the bracketed
                                // part gets the colour span and the 12 dp size.
                                builder.setSpan(new ForegroundColorSpan(0x8A000000), zone.getName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(12, true), zone.getName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvLocate.setText(builder);
                                selectZone = zone;

                            } else if (stateZone instanceof AirportCity) {

                                AirportCity airportCity = (AirportCity) stateZone;
                                SpannableStringBuilder builder = new SpannableStringBuilder(airportCity.getCityName() + "(" + airportCity.getCountry() + ")");
                                builder.setSpan(new ForegroundColorSpan(0x8A000000), airportCity.getCityName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(12, true), airportCity.getCityName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvLocate.setText(builder);
                                selectZone = airportCity;

                            } else if (stateZone instanceof TrainStation2) {

                                TrainStation2 station = (TrainStation2) stateZone;
                                // A station or hotel city shows only its name, so its spans start
                                // at the text's end and cover nothing.
                                SpannableStringBuilder builder = new SpannableStringBuilder(station.getTrainName());
                                builder.setSpan(new ForegroundColorSpan(0x8A000000), station.getTrainName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(12, true), station.getTrainName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvLocate.setText(builder);
                                selectZone = station;

                            }else if (stateZone instanceof City) {

                                City city = (City) stateZone;
                                SpannableStringBuilder builder = new SpannableStringBuilder(city.getCityName());
                                builder.setSpan(new ForegroundColorSpan(0x8A000000), city.getCityName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(12, true), city.getCityName().length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvLocate.setText(builder);
                                selectZone = city;

                            }

                            // The locate text gets its click background only once a match has been
                            // shown.
                            tvLocate.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_click_common_withstroke));

                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // While searching, back restores the visible tab's full list, collapses the search view
        // and resets the title instead of closing the screen.
        if (inSearch) {
            inSearch = false;
            //recovery
            adapter.setData(tabLayout.getVisibility() == View.VISIBLE && tabLayout.getSelectedTabPosition() == 1 ? internationalList : localList);
            searchView.setIconified(true);
            setTitle(R.string.city_search);
        } else {
            super.onBackPressed();
        }
    }

    private void initData() {
        // handleData must come first: it adds the tabs whose visibility decides whether the
        // international load runs, and it seeds both lists with the wrappers that loadData appends
        // rows after. Each load runs in its own subscription on the io scheduler.
        handleData();
        loadData(false);
        if (tabLayout.getVisibility() == View.VISIBLE) {
            loadData(true);
        }
    }

    /**
     * Returns the stored StateZone history for a slot. When nothing is stored, it falls back to
     * older name arrays for slots 1, 2, 3, 4 and 6. From those it keeps the StateZones of
     * localList (national slots) or internationalList (others) whose name equals one of the stored
     * names. For any other slot, or with no older data, the result is null. Every returned zone
     * gets the "历史" short name, which CityFilterTask excludes.
     */
    private ArrayList<StateZone> getHistory(int type) {
        ArrayList<StateZone> items = PreferenceUtils.getInstance(this).getCityHistory(type);
        if (items == null) {
            String[] data = null;
            switch (type) {
                case TYPE_NATIONAL:
                    data = PreferenceUtils.getInstance(this).getExpensePlanHistoryHotelData();
                    break;
                case TYPE_NATIONAL_TRAIN:
                    data = PreferenceUtils.getInstance(this).getExpensePlanHistoryTrainData();
                    break;
                case TYPE_NATIONAL_AIRPORT:
                    data = PreferenceUtils.getInstance(this).getExpensePlanHistoryPlanData();
                    break;
                case TYPE_INTERNATIONAL:
                    data = PreferenceUtils.getInstance(this).getExpensePlanHistoryForeignHotelData();
                    break;
                case TYPE_INTERNATIONAL_AIRPORT:
                    data = PreferenceUtils.getInstance(this).getExpensePlanHistoryForeignPlaneData();
                    break;
            }
            if (data != null) {
                items = new ArrayList<>();
                // Each list entry is added at most once and in list order, because the inner loop
                // breaks on the first equal name.
                if (type == TYPE_NATIONAL || type == TYPE_NATIONAL_AIRPORT || type == TYPE_NATIONAL_TRAIN) {
                    for (Serializable item : localList) {
                        if (item instanceof StateZone) {
                            StateZone stateZone = (StateZone) item;
                            for (String str : data) {
                                if (stateZone.getName().equals(str)) {
                                    items.add(stateZone);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (Serializable item : internationalList) {
                        if (item instanceof StateZone) {
                            StateZone stateZone = (StateZone) item;
                            for (String str : data) {
                                if (stateZone.getName().equals(str)) {
                                    items.add(stateZone);
                                    break;
                                }
                            }
                        }
                    }
                }
                // After a migration that matched entries, the older value is overwritten with an empty string.
                if (!items.isEmpty()) switch (type) {
                    case TYPE_NATIONAL:
                        PreferenceUtils.getInstance(this).setExpensePlanHistoryHotelData("");
                        break;
                    case TYPE_NATIONAL_TRAIN:
                        PreferenceUtils.getInstance(this).setExpensePlanHistoryTrainData("");
                        break;
                    case TYPE_NATIONAL_AIRPORT:
                        PreferenceUtils.getInstance(this).setExpensePlanHistoryPlanData("");
                        break;
                    case TYPE_INTERNATIONAL:
                        PreferenceUtils.getInstance(this).setExpensePlanHistoryForeignHotelData("");
                        break;
                    case TYPE_INTERNATIONAL_AIRPORT:
                        PreferenceUtils.getInstance(this).setExpensePlanHistoryForeignPlaneData("");
                        break;
                }
            }
        }
        if (items != null) {
            for (StateZone stateZone : items) {
                stateZone.setShortName("历史");
                stateZone.setAllName(CharacterParser.getInstance().getSellingHead(stateZone.getName()));
            }
        }
        return items;
    }

    /**
     * Parses each JSON string of the chosen resource array into a StateZone and fills its all-name
     * from CharacterParser. The domestic case reads the same hot_train_cn array as getTrainHot,
     * which skips the all-name step.
     */
    private ArrayList<StateZone> getHot(boolean international) {
        String[] zones = international ? getResources().getStringArray(R.array.hot_city_foreign) : getResources().getStringArray(R.array.hot_train_cn);
        ArrayList<StateZone> items = new ArrayList<>();
        for (String str : zones) {
            StateZone stateZone = gson.fromJson(str, StateZone.class);
            stateZone.setAllName(CharacterParser.getInstance().getSellingHead(stateZone.getName()));
            items.add(stateZone);
        }
        return items;
    }

    private ArrayList<StateZone> getTrainHot(boolean empty) {
        // Passing true yields an empty list without reading resources; handleData always passes
        // false.
        String[] zones = empty ? new String[0] : getResources().getStringArray(R.array.hot_train_cn);

        ArrayList<StateZone> items = new ArrayList<>();
        for (String str : zones) {
            StateZone stateZone = gson.fromJson(str, StateZone.class);
            items.add(stateZone);
        }
        return items;
    }

    private ArrayList<AirportCity> getBookHistory() {
        // Passed straight through from PreferenceUtils with a raw cast; handleData checks it with
        // isListEmpty before using it as a section.
        return (ArrayList) PreferenceUtils.getInstance(this).getBookAirPlaneHistory();
    }

    private ArrayList<AirportCity> getBookHot(boolean empty) {
        // Passing true yields an empty list; otherwise each JSON string of book_hot_airport_cn
        // becomes an AirportCity.
        String[] zones = empty ? new String[0] : getResources().getStringArray(R.array.book_hot_airport_cn);

        ArrayList<AirportCity> items = new ArrayList<>();
        for (String str : zones) {
            AirportCity airportCity = gson.fromJson(str, AirportCity.class);
            items.add(airportCity);
        }
        return items;
    }

    private ArrayList<TrainStation2> getBookTrainStationHistory() {
        return (ArrayList) PreferenceUtils.getInstance(this).getBookTrainStationHistory();
    }

    private ArrayList<TrainStation2> getBookTrainHot() {
        // Each JSON string of hot_train_stations becomes a TrainStation2, kept in array order.
        String[] zones = getResources().getStringArray(R.array.hot_train_stations);

        ArrayList<TrainStation2> items = new ArrayList<>();
        for (String str : zones) {
            TrainStation2 trainStation2 = gson.fromJson(str, TrainStation2.class);
            items.add(trainStation2);
        }
        return items;
    }

    private ArrayList<City> getBookHotelCityHistory() {
        return (ArrayList) PreferenceUtils.getInstance(this).getBookHotelCityHistory();
    }

    private ArrayList<City> getBookHotelCityHot() {
        // Each JSON string of hot_hotel_city becomes a City, kept in array order.
        String[] zones = getResources().getStringArray(R.array.hot_hotel_city);

        ArrayList<City> items = new ArrayList<>();
        for (String str : zones) {
            City city = gson.fromJson(str, City.class);
            items.add(city);
        }
        return items;
    }

    /**
     * Sets the tabs by booking type, then builds one history wrapper (type 0) and one hot wrapper
     * (type 1) and puts them at the head of the flat lists and into the section maps. The hot
     * wrapper is inserted at index 0 first and the history wrapper after it, so localList reads
     * [history, hot] while the map order is hot, then history. Every branch adds the hot section;
     * history is added only when non-empty.
     */
    private void handleData() {
        switch (bookingType) {
            case TYPE_NATIONAL:
            case TYPE_NATIONAL_TRAIN:
            case TYPE_NATIONAL_AIRPORT:
                tabLayout.setVisibility(View.GONE);
                break;
            case TYPE_INTERNATIONAL:
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.addTab(tabLayout.newTab().setText(R.string.domestic_city));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.international_city));
                break;
            case TYPE_INTERNATIONAL_AIRPORT:
            case TYPE_BOOK_AIRPORT:
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.addTab(tabLayout.newTab().setText(R.string.domestic_airport));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.international_airport));
                break;
            case TYPE_BOOK_TRAINSTATION:
            case TYPE_BOOK_HOTEL_CITY:
            case TYPE_APPLAYCITY_MUNICIPAL:
                tabLayout.setVisibility(View.GONE);
                break;
        }
        // type 0 holds the history entries, type 1 the hot entries
        MultiTypeCity historyCity = new MultiTypeCity();
        historyCity.setType(0);
        MultiTypeCity hotCity = new MultiTypeCity();
        hotCity.setType(1);
        // Tabbed city and airport screens build both sides. The domestic hot and history use
        // history slot bookingType − 3; the international side then gets fresh wrappers and
        // history slot bookingType, because the first wrappers already sit in localList.
        if (bookingType == TYPE_INTERNATIONAL || bookingType == TYPE_INTERNATIONAL_AIRPORT) {
            //第一tab为本地城市
            ArrayList<StateZone> hots = getHot(false);
            hotCity.setCities((List) hots);
            if (bookingType != TYPE_NATIONAL_TRAIN) {
                localList.add(0, hotCity);
                domesticCityMap.put("热门", (List) hots);
            }
            ArrayList<StateZone> historys = getHistory(bookingType - 3);
            historyCity.setCities((List) historys);
            if (!CommonUtils.INSTANCE.isListEmpty(historys)) {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) historys);
            }

            //第二tab为国际城市
            ArrayList<StateZone> internationalHotList = getHot(true);
            hotCity = new MultiTypeCity();
            hotCity.setType(1);
            hotCity.setCities((List) internationalHotList);

            internationalList.add(0, hotCity);
            internationalCityMap.put("热门", (List) internationalHotList);

            ArrayList<StateZone> internationalHistoryList = getHistory(bookingType);
            historyCity = new MultiTypeCity();
            historyCity.setType(0);
            historyCity.setCities((List) internationalHistoryList);
            if (!CommonUtils.INSTANCE.isListEmpty(internationalHistoryList)) {
                internationalList.add(0, historyCity);
                internationalCityMap.put("历史", (List) internationalHistoryList);
            }

        } else if (bookingType == TYPE_BOOK_AIRPORT) {
            ArrayList<AirportCity> airportCities = getBookHot(false);
            hotCity.setCities((List) airportCities);
            if (bookingType != TYPE_NATIONAL_TRAIN) {
                localList.add(0, hotCity);
                domesticCityMap.put("热门", (List) airportCities);
            }
            ArrayList<AirportCity> hist = getBookHistory();
            historyCity.setCities((List) hist);
            if (!CommonUtils.INSTANCE.isListEmpty(hist)) {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) hist);
            }
        } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
            ArrayList<TrainStation2> trainStation2s = getBookTrainHot();
            hotCity.setCities((List) trainStation2s);
            localList.add(0, hotCity);
            domesticCityMap.put("热门", (List) trainStation2s);
            ArrayList<TrainStation2> hist = getBookTrainStationHistory();
            historyCity.setCities((List) hist);
            if (CommonUtils.INSTANCE.isListEmpty(hist)) {
            } else {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) hist);
            }
        } else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
            ArrayList<City> cityList = getBookHotelCityHot();
            hotCity.setCities((List) cityList);
            localList.add(0, hotCity);
            domesticCityMap.put("热门", (List) cityList);
            ArrayList<City> hist = getBookHotelCityHistory();
            historyCity.setCities((List) hist);
            if (CommonUtils.INSTANCE.isListEmpty(hist)) {
            } else {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) hist);
            }
        } else if (bookingType == TYPE_NATIONAL_TRAIN) {
            ArrayList<StateZone> hots = getTrainHot(false);
            hotCity.setCities((List) hots);
            localList.add(0, hotCity);
            domesticCityMap.put("热门", (List) hots);


            ArrayList<StateZone> historys = getHistory(bookingType);
            historyCity.setCities((List) historys);
            if (!CommonUtils.INSTANCE.isListEmpty(historys)) {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) historys);
            }
        } else {
            ArrayList<StateZone> hots = getHot(false);
            hotCity.setCities((List) hots);
            if (bookingType != TYPE_NATIONAL_TRAIN) {
                localList.add(0, hotCity);
                domesticCityMap.put("热门", (List) hots);
            }
            ArrayList<StateZone> historys = getHistory(bookingType);
            historyCity.setCities((List) historys);
            if (!CommonUtils.INSTANCE.isListEmpty(historys)) {
                localList.add(0, historyCity);
                domesticCityMap.put("历史", (List) historys);
            }
        }
    }

    /**
     * Shows the dialog only if it exists and is hidden; once clearLoad has run the field is null
     * and this does nothing.
     */
    private void startLoad() {
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    /**
     * Dismisses the dialog and drops the reference; any exception thrown while doing so is
     * swallowed.
     */
    private void clearLoad() {
        try {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
                loadDialog = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Filters a snapshot of both flat lists in doInBackground, then hands the matches to both
     * adapters in onPostExecute.
     */
    private class CityFilterTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Serializable> filterDateList;
        private String filterStr;
        private ArrayList<Serializable> result = new ArrayList<>();

        public CityFilterTask(String filterStr, ArrayList<Serializable> filterDateList) {
            this.filterStr = filterStr;
            this.filterDateList = filterDateList;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Derives a display name, a short name and a full name by type. StateZone uses its
            // stored fields, and TrainStation2 uses the uppercased English name for both.
            // AirportCity and City use com.github.b.a.a_2.a of the name's first character, with
            // the short name being that result's first character. Any other object keeps all three
            // null and never matches.
            for (int i = 0; i < filterDateList.size(); i++) {
                String name = null, short_name = null, full_name = null;
                Serializable serializable = filterDateList.get(i);
                if (serializable instanceof StateZone) {
                    StateZone city = (StateZone) serializable;
                    name = city.getName();
                    short_name = city.getShortName();
                    full_name = city.getAllName();
                } else if (serializable instanceof AirportCity) {
                    AirportCity city = (AirportCity) serializable;
                    name = city.getCityName();
                    short_name = com.github.b.a.a_2.a(city.getCityName().charAt(0)).substring(0, 1);
                    full_name = com.github.b.a.a_2.a(city.getCityName().charAt(0));
                } else if (serializable instanceof TrainStation2) {
                    TrainStation2 city = (TrainStation2) serializable;
                    name = city.getTrainName();
                    short_name = city.getTrainNameEn().toUpperCase();
                    full_name = city.getTrainNameEn().toUpperCase();
                } else if (serializable instanceof City) {
                    City city = (City)serializable;
                    name = city.getCityName();
                    full_name = com.github.b.a.a_2.a(city.getCityName().charAt(0));
                    short_name = full_name.substring(0, 1);
                }




                // An entry matches when its name contains the lowercased query or its short or
                // full name starts with the uppercased query, unless its short name starts with
                // "历史" or "热门". For example, "Bei" arrives as "bei"; a station whose English name
                // is "Beijing" has full name "BEIJING", which starts with "BEI", so it is kept.
                if (((name != null && name.contains(filterStr)) || (short_name != null && short_name.startsWith(filterStr.toUpperCase())) || (full_name != null && full_name.startsWith(filterStr.toUpperCase()))) && (short_name == null || !short_name.startsWith("历史")) && (short_name == null || !short_name.startsWith("热门"))) {
                    result.add(serializable);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Puts the flat matches on the ListView adapter, then sorts a copy and rebuilds the
            // RecyclerView sections from HanziToPinyin's map. With no matches both the section map
            // and the key list are empty, and the key list is the map's keys in insertion order.
            adapter.setData(result);
            ArrayList resultList = new ArrayList();
            LinkedHashMap resultMap = new LinkedHashMap();
            if (result.size() == 0) {
                resultMap.clear();
            } else {
                resultList.addAll(result);
                HanziToPinyin.getInstance().sortList(resultList);
                resultMap.putAll(HanziToPinyin.getInstance().getMap());
            }
            citySortAdapter.setSectionMap(resultMap);
            citySortAdapter.setData(new ArrayList<>(resultMap.keySet()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Message 1 comes from onSuccess after a load, with obj telling which side finished. That
        // list is sorted, its sections are merged into the tab's map after the hot and history
        // keys, and its letters are added for the SideBar. The RecyclerView is switched to it only
        // when that tab is on screen, or, for the domestic side, when there are no tabs.
        if (msg.what == 1) {

            boolean international = (boolean) msg.obj;

            if (!international) {
                // size > 1 needs more than the hot wrapper that handleData always puts here, so a
                // list holding only [hot] is left unsorted.
                if (localList.size() > 1) {
                    isCNCity = true;

                    // getMap and getValueCollection are read from the same HanziToPinyin instance
                    // right after sortList, so these three calls must stay together and in this
                    // order.
                    domesticCityAlpha.addAll(HanziToPinyin.getInstance().sortList(localList));

                    domesticCityMap.putAll(HanziToPinyin.getInstance().getMap());

                    domesticAlpha.add(HanziToPinyin.getInstance().getValueCollection());

                    //判断当前界面显示的tab，只有当为当前tab时才加载


                    if (tabLayout.getVisibility() == View.VISIBLE) {

                        if (tabLayout.getSelectedTabPosition() == 0) {
                            mRecyclerview.setAdapter(citySortAdapter);
                            citySortAdapter.setSectionMap(domesticCityMap);
                            citySortAdapter.setData(domesticCityAlpha);

                            sb_city_index.setDataList(domesticAlpha);
                        }
                    } else if (tabLayout.getVisibility() == View.GONE) {
                        mRecyclerview.setAdapter(citySortAdapter);
                        citySortAdapter.setSectionMap(domesticCityMap);
                        citySortAdapter.setData(domesticCityAlpha);

                        sb_city_index.setDataList(domesticAlpha);

                    }
                }
            } else {
                if (internationalList.size() > 1) {
                    isCNCity = false;

                    internationalCityAlpha.addAll(HanziToPinyin.getInstance().sortList(internationalList));

                    internationalCityMap.putAll(HanziToPinyin.getInstance().getMap());

                    internationalAlpha.add(HanziToPinyin.getInstance().getValueCollection());


                    if (tabLayout.getVisibility() == View.VISIBLE) {

                        if (tabLayout.getSelectedTabPosition() == 1) {
                            mRecyclerview.setAdapter(citySortAdapter);
                            citySortAdapter.setSectionMap(internationalCityMap);
                            citySortAdapter.setData(internationalCityAlpha);

                            sb_city_index.setDataList(internationalAlpha);
                        }
                    }
                }
            }

        }

        // Every message, handled here or not, is also passed to the base class.
        return super.handleMessage(msg);
    }

    /**
     * Pages rows for one side from the store that matches bookingType, 200 at a time, on the io
     * scheduler. Each page is appended to localList or internationalList; when that side is on
     * screen, the append and adapter.addData are posted to actionHandler together. The loop ends
     * on the first empty page by emitting a single null and completing, which is the only value
     * emitted.
     */
    private void loadData(final boolean international) {
        Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                int offset = 0;
                ArrayList<Serializable> zones = null;
                ArrayList<TrainStation2> trainStations = null;
                ArrayList<AirportCity> airportCities = null;
                ArrayList<City> cities = null;
                HotelCityDao hotelCityDao = DbManager.getSession().getHotelCityDao();

                // read the data page by page (200 rows each) until a page comes back empty
                while (true) {
                    // The CityDBHelper city and airport reads take !international, so the domestic
                    // load passes true; the train station and municipal reads always pass true.
                    if (bookingType == TYPE_NATIONAL || bookingType == TYPE_INTERNATIONAL) {
                        zones = CityDBHelper.getInstance(CityListReplace2.this).getCities(!international, offset);
                    } else if (bookingType == TYPE_INTERNATIONAL_AIRPORT || bookingType == TYPE_NATIONAL_AIRPORT) {
                        zones = CityDBHelper.getInstance(CityListReplace2.this).getAirportCities(!international, offset);
                    } else if (bookingType == TYPE_NATIONAL_TRAIN) {
                        zones = CityDBHelper.getInstance(CityListReplace2.this).getTrainStation(true, offset);
                    } else if (bookingType == TYPE_BOOK_AIRPORT) {
                        airportCities = (ArrayList) CacheDatabaseHelper.getInstance(CityListReplace2.this).getAirportsPage(!international, offset);
                    } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
                        trainStations =(ArrayList) CacheDatabaseHelper.getInstance(CityListReplace2.this).getTrainStationsPage(!international, offset);
                    }else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
                        // Hotel cities come from HotelCityDao sorted by city name, with the same
                        // 200-row offset paging and no domestic or international split.
                        cities = new ArrayList<>(hotelCityDao.queryBuilder()
                        .orderAsc(HotelCityDao.Properties.CityName)
                        .offset(offset)
                        .limit(200)
                        .list());
                    } else if (bookingType == TYPE_APPLAYCITY_MUNICIPAL) {
                        zones = CityDBHelper.getInstance(CityListReplace2.this).getCityMunicipal(true, offset);
                    }

                    // Copies into final locals so the posted Runnables keep this page's lists; the
                    // next pass reassigns the outer variables.
                    final ArrayList<Serializable> finalZones = zones;
                    final ArrayList<TrainStation2> finalTrainStations = trainStations;
                    final ArrayList<AirportCity> finalAirportCities = airportCities;
                    final ArrayList<City> finalCities = cities;

                    // Each type checks the list its own source fills. With 450 rows and up to 200
                    // per page, the reads at offsets 0, 200 and 400 return 200, 200 and 50 rows,
                    // and the empty read at 600 ends the loop.
                    if (bookingType != TYPE_BOOK_AIRPORT && bookingType != TYPE_BOOK_TRAINSTATION && bookingType != TYPE_BOOK_HOTEL_CITY && CommonUtils.INSTANCE.isListEmpty(finalZones)) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    } else if (bookingType == TYPE_BOOK_AIRPORT && CommonUtils.INSTANCE.isListEmpty(finalAirportCities)) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    } else if (bookingType == TYPE_BOOK_TRAINSTATION && CommonUtils.INSTANCE.isListEmpty(finalTrainStations)) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }else if (bookingType == TYPE_BOOK_HOTEL_CITY && CommonUtils.INSTANCE.isListEmpty(finalCities)) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    } else {
                        if (!international) {

                            // When the side is on screen, the list append and adapter.addData run
                            // together in a Runnable posted to actionHandler, in page order.
                            // Otherwise only the backing list grows, and handleMessage or the tab
                            // listener shows it later.
                            if (tabLayout.getVisibility() == View.GONE || tabLayout.getSelectedTabPosition() == 0) {

                                actionHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bookingType == TYPE_BOOK_AIRPORT) {
                                            localList.addAll(finalAirportCities);
                                            adapter.addData(finalAirportCities);
                                        } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
                                            localList.addAll(finalTrainStations);
                                            adapter.addData(finalTrainStations);
                                        }else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
                                            localList.addAll(finalCities);
                                            adapter.addData(finalCities);
                                        } else {
                                            localList.addAll(finalZones);
                                            adapter.addData(finalZones);
                                        }
                                    }
                                });

                            } else {
                                if (bookingType == TYPE_BOOK_AIRPORT) {
                                    localList.addAll(finalAirportCities);
                                } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
                                    localList.addAll(finalTrainStations);
                                }else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
                                    localList.addAll(finalCities);
                                } else {
                                    localList.addAll(finalZones);
                                }
                            }
                        } else {

                            // Tabs are always visible when this branch runs, because initData only
                            // starts the international load then.
                            if (tabLayout.getSelectedTabPosition() == 1) {

                                actionHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bookingType == TYPE_BOOK_AIRPORT) {
                                            adapter.addData(finalAirportCities);
                                            internationalList.addAll(finalAirportCities);
                                        } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
                                            adapter.addData(finalTrainStations);
                                            internationalList.addAll(finalTrainStations);
                                        }else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
                                            adapter.addData(finalCities);
                                            localList.addAll(finalCities);
                                        } else {
                                            adapter.addData(finalZones);
                                            internationalList.addAll(finalZones);
                                        }
                                    }
                                });

                            } else {
                                if (bookingType == TYPE_BOOK_AIRPORT) {
                                    internationalList.addAll(finalAirportCities);
                                } else if (bookingType == TYPE_BOOK_TRAINSTATION) {
                                    internationalList.addAll(finalTrainStations);
                                }else if (bookingType == TYPE_BOOK_HOTEL_CITY) {
                                    internationalList.addAll(finalCities);
                                } else {
                                    internationalList.addAll(finalZones);
                                }
                            }
                        }

                    }


                    // Advances by the page size the reads above use.
                    offset += 200;

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber(this, actionHandler) {

            // Opens the loading dialog when the subscription starts; both loads call this, and
            // startLoad ignores the call when the dialog is already showing.
            @Override
            public void onStart() {
                startLoad();
            }

            @Override
            protected void onSuccess(JsonObject response) {

                // Posting puts the send behind the page Runnables that loadData has already posted
                // to actionHandler. localList always holds the hot wrapper, so this check passes
                // for both loads, and the obj flag decides which list handleMessage builds.
                actionHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (localList.size() > 0 || (internationalList.size() > 0 && !isCNCity)) {

                            Message message = new Message();
                            message.what = 1;
                            message.obj = international;
                            actionHandler.sendMessage(message);
                        }

                    }
                });

                // 550 ms later the dialog closes only if each tab's map has more than one key.
                // With two tabs, a domestic map holding hot, history and letters but an
                // international map holding only its hot key keeps the dialog open.
                actionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (tabLayout.getTabCount() == 2) {
                            if (domesticCityMap.size() > 1 && internationalCityMap.size() > 1) {
                                clearLoad();
                            }
                        } else {
                            if (domesticCityMap.size() > 1) {
                                clearLoad();
                            }
                        }

                    }
                }, 550);
            }

        });
    }

    /**
     * Submitting runs filterData and collapses the field, gaining focus empties the ListView and
     * enters search, and closing restores the visible tab's list unless inQuery is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setQueryHint("北京/bj/beijing");
        // Integer.MAX_VALUE lets the expanded field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterData(query);
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only a submitted query does.
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Clears the list only when a search starts, so focusing the field again keeps
                    // results already shown.
                    if (!inSearch) {
                        adapter.clear();
                        inSearch = true;
                    }
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                inSearch = false;
                //restore data
                if (!inQuery) {
                    adapter.setData(tabLayout.getVisibility() == View.VISIBLE && tabLayout.getSelectedTabPosition() == 1 ? internationalList : localList);

                    setTitle(R.string.city_search);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
