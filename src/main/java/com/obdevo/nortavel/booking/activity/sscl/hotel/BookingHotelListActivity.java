/*
 * Shows a paged list of hotels for one city and date range, which the user can narrow with a
 * drop-down filter menu, a keyword screen and a date screen; on back it hands the final choices to
 * the caller. All search state lives in one HotelSearchParams that arrives as a sticky EventBus
 * event during register in onCreate. The filter, keyword and date handlers edit that object and
 * usually finish by calling loadHotels. loadHotels turns the object's non-empty fields into a JSON
 * body, requests 50 hotels per page, and appends the results to HotelListAdapter, clearing the
 * list first when refreshRequested is set. A second request fetches the city's hot keywords, which
 * bindLocationData turns into location menu groups added after the distance group that initViews
 * builds.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.booking.model.MenuGroup;
import com.obdevo.nortavel.booking.model.SubwayLine;
import com.obdevo.nortavel.booking.model.LocationInfo;
import com.obdevo.nortavel.booking.model.TradeArea;
import com.obdevo.nortavel.booking.model.TrainStation;
import com.obdevo.nortavel.booking.model.AirportInfo;
import com.obdevo.nortavel.booking.model.CityItem;
import com.obdevo.nortavel.booking.model.BrandInfo;
import com.obdevo.nortavel.booking.model.BusStop;
import com.obdevo.nortavel.booking.model.DistrictInfo;
import com.obdevo.nortavel.booking.model.HotKeywordData;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.booking.model.HotelSearchParams;
import com.obdevo.nortavel.booking.model.HotelKeyword;
import com.obdevo.nortavel.booking.adapter.HotelFilterAdapter;
import com.obdevo.nortavel.booking.adapter.HotelListAdapter;
import com.obdevo.nortavel.booking.adapter.DetailTypeAdapter;
import com.obdevo.nortavel.booking.view.DropDownMenu;
import com.obdevo.nortavel.booking.view.SearchView;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;
import com.obdevo.nortavel.view.rangedate.RangeDateUtils;
import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements FilterActionListener, so HotelFilterAdapter reports menu choices, resets and popup
 * openings back here. The activity also stays an EventBus subscriber from onCreate until
 * onDestroy.
 */
public class BookingHotelListActivity extends BaseActivity implements HotelFilterAdapter.FilterActionListener {

    /**
     * Log tag used when a hotel is clicked.
     */
    public static String TAG = "BookingHotelListActivity";

    public static String orderApplyKey = "hotel_order_apply";

    /**
     * Location groups handed to the filter adapter. initViews adds the distance group first, and
     * bindLocationData appends one group per non-empty hot-keyword list; the list is only ever
     * appended to, never cleared.
     */
    ArrayList<MenuGroup> menuGroups = new ArrayList<>();
    /**
     * Raw hot-keyword items of all kinds in one list. It is rebuilt on each bindLocationData call
     * and stays null until the hot-keyword request succeeds.
     */
    ArrayList<Serializable> allLocationItems;

    private ColoredSwipe refreshLayout;
    private LoadMoreRecyclerView hotelRecycler;
    private HotelListAdapter hotelListAdapter;

    private SearchView searchBar;
    private DropDownMenu dropDownMenu;
    private HotelFilterAdapter menuAdapter;
    private DetailTypeAdapter recommendAdapter;

    /**
     * Tab titles, kept so that loadHotKeywords can build a new adapter with the same tabs.
     */
    private String[] menuTitles;
    /**
     * Read from the "start_type" extra, with 231 when the extra is absent.
     */
    private int startType;
    /**
     * The single mutable search state. Only the sticky HotelSearchParams handler assigns it; every
     * other handler and loadHotels read and edit this same object, so each change carries over to
     * later requests.
     */
    private HotelSearchParams searchParams;
    /**
     * Selection passed to and returned from the date screen. It stays null when the params carry
     * no start or end time.
     */
    private SelectDateInfo selectDateInfo;
    private HotKeywordData hotKeywordData;
    /**
     * Check-in and check-out times from the params or the date screen. A value of 0 means not
     * chosen, and then neither the detail screen nor the back result gets dates.
     */
    private long startTime, endTime;
    private HotelInfo2 selectedHotel = new HotelInfo2();
    /**
     * Current keyword choice. It is seeded from the params and replaced by the keyword screen or a
     * sticky HotelKeyword, and onBackPressed returns its fields.
     */
    private HotelKeyword keywordInfo = new HotelKeyword();
    /**
     * checkinDate and checkoutDate hold the text written by updateDates. starLevel and priceRange
     * hold the labels of the current star and price choice, used to restore the menu and returned
     * on back. keyword is the current search-bar keyword.
     */
    private String checkinDate, checkoutDate, starLevel, priceRange, keyword;
    /**
     * Starts as a default instance, so loadHotels can read it before any sticky ApplyForDocument
     * arrives. Its company id goes into every hotel request, and it is forwarded as a sticky event
     * when a hotel is opened.
     */
    private ApplyForDocument dateLimit = new ApplyForDocument();
    /**
     * Next page to request, starting at 1. Every filter, keyword or date change resets it to 1 and
     * clears the list.
     */
    private int pageIndex = 1;
    private boolean dateChosen = false;
    /**
     * Set to true once a distance, location or station filter has been applied.
     */
    private boolean locationFilterApplied = false;
    /**
     * Copied from the params in onCreate. When true, the list shows the empty message, and
     * refresh, load-more, sorting and the price/star filter send no request.
     */
    private boolean noKeywordData = false;

    /**
     * refreshRequested makes onNext clear the list before appending. Pull-to-refresh sets it and
     * load-more clears it.
     */
    boolean locationReady, hotelDataReady, refreshRequested = false;

    /**
     * EventBus.register delivers sticky events at once, and because the subscribers use MAIN mode
     * and this runs on the main thread, searchParams is already set by the time of the null check.
     * Sticky String and HotelKeyword events delivered in the same call find searchBar and
     * hotelListAdapter still null, so they return.
     */
    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_booking_hotel_list);

        startType = getIntent().getIntExtra("start_type", 231);

        // With no sticky HotelSearchParams the activity keeps its bare layout: no views are wired
        // and no request is sent.
        if (searchParams == null) {
            return;
        }

        // Order matters: initViews creates hotelRecycler, refreshLayout, dropDownMenu and
        // menuAdapter, which the following calls use.
        initViews(searchParams);
        loadHotKeywords(searchParams);
        setupListeners(searchParams);

        // When the params already say there is no keyword data, no hotel request is made and the
        // list shows the empty message.
        noKeywordData = searchParams.isKeyWordNotData();
        if (!searchParams.isKeyWordNotData()) {
            loadHotels(searchParams, 1);
        } else {
            hotelRecycler.setEmpty("暂无更多数据");
        }

    }

    private void initViews(final HotelSearchParams params) {

        searchBar = (SearchView) findViewById(R.id.hotel_search_bar);

        // Dates are applied only when both times are non-zero. updateDates needs searchBar, which
        // is found just above, and it also writes the formatted dates into searchParams.
        if (params.getStartTime() != 0 && params.getEndTime() != 0) {
            startTime = params.getStartTime();
            endTime = params.getEndTime();

            updateDates(params.getStartTime(), params.getEndTime());

            // Starts from the default selection and overwrites start, end and hour with the given
            // times, so the date screen opens on them.
            selectDateInfo = RangeDateUtils.Companion.getDefaultSelectDate();
            selectDateInfo.setEndDate(endTime);
            selectDateInfo.setStartDate(startTime);
            selectDateInfo.setHourDate(startTime);
        }

        searchBar.setVisibility(true);
        searchBar.setActivity(this);
        // In locate mode the bar shows the located place name instead of the city name.
        if (params.isLocate()) {
            searchBar.setCityText(params.getLocateName());
        } else {
            searchBar.setCityText(params.getCityName());
        }

        if (params.getKeywordTitle() != null) {
            searchBar.setKeyword(params.getKeywordTitle(), false);
        }

        searchBar.setOnItemClickSearchView(new SearchView.SearchClickListener() {
            @Override
            public void onEditClick() {
                // The keyword screen opens with request code 3, and only when the city id is
                // known. The current search text goes along unless it is still the placeholder.
                String cityId = params.getCityId();
                if (cityId != null) {
                    Intent keywordIntent = new Intent(BookingHotelListActivity.this, BookingHotelKeywordActivity.class);
                    keywordIntent.putExtra("city_id", cityId);
                    if (searchBar.getDataText() != null && !searchBar.getDataText().equals("关键字/位置/品牌/酒店名")) {
                        keywordIntent.putExtra("keyword_title", searchBar.getDataText());
                    }
                    startActivityForResult(keywordIntent, 3);
                }
            }

            @Override
            public void onDataClick() {
                // The date screen gets the current selection and dateLimit, and its answer returns
                // as request code 1.
                Intent dateIntent = new Intent(BookingHotelListActivity.this, BookingHotelDateSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("simple_data", selectDateInfo);
                bundle.putSerializable("START_TYPE_LIMIT_DAYS", dateLimit);
                dateIntent.putExtras(bundle);
                dateIntent.putExtra("START_TYPE", 0);
                startActivityForResult(dateIntent, 1);
            }
        });

        TextView tvNotification = (TextView) findViewById(R.id.tv_notification);
        // The notice comes from a JSON object stored under "orderPlatformNotice". The banner shows
        // only when "orderSelectionPage" is present, non-null and non-empty; in every other case
        // it is hidden.
        KeyValue keyValue = PreferenceUtils.getInstance(this).getKeyValue("orderPlatformNotice");
        if (keyValue == null || TextUtils.isEmpty(keyValue.getValue())) {
            tvNotification.setVisibility(View.GONE);
        } else {
            JsonObject jsonObject = new Gson().fromJson(keyValue.getValue(), JsonObject.class);
            if (jsonObject != null && jsonObject.has("orderSelectionPage") && !jsonObject.get("orderSelectionPage").isJsonNull() && !TextUtils.isEmpty(jsonObject.get("orderSelectionPage").getAsString())) {
                tvNotification.setVisibility(View.VISIBLE);
                tvNotification.setText(jsonObject.get("orderSelectionPage").getAsString());
            } else {
                tvNotification.setVisibility(View.GONE);
            }
        }

        refreshLayout = (ColoredSwipe) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        hotelRecycler = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        hotelRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Adds small padding on top, left and right of each row, plus an extra bottom gap whose
        // position is given as -1.
        CustomSpacingDecoration itemDecoration = new CustomSpacingDecoration();
        itemDecoration.setTop(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        itemDecoration.setLeft(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        itemDecoration.setRight(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        itemDecoration.setExtraBottom(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        itemDecoration.setExtraPosition(-1);
        hotelRecycler.addItemDecoration(itemDecoration);
        // The adapter starts with no hotels; rows arrive through addHotels in onNext.
        hotelListAdapter = new HotelListAdapter(this, null);
        hotelRecycler.setAdapter(hotelListAdapter);
        hotelListAdapter.setOnHotelClickListener(new HotelListAdapter.HotelClickListener() {
            @Override
            public void onHotelClick(final HotelInfo2 hotel, final int position) {
                // selectedHotel points at the hotel object handed over by the adapter, so the
                // setters below change that object itself. It and dateLimit are posted as sticky
                // events, which stay available to subscribers that register later, and then the
                // detail screen starts. The raw times are added as extras only when both are set.
                if (params != null) {
                    selectedHotel = hotel;
                    selectedHotel.setCheckinDate(checkinDate);
                    selectedHotel.setCheckoutDate(checkoutDate);
                    selectedHotel.setHotelId(hotel.getId());
                    selectedHotel.setCityName(params.getCityName());
                    Log.i(TAG, "setClickListItem: " + selectedHotel.getOpenTime());
                    EventBus.getDefault().postSticky(selectedHotel);
                    EventBus.getDefault().postSticky(dateLimit);

                    Intent intent = new Intent(BookingHotelListActivity.this, BookingHotelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if (startTime != 0 && endTime != 0) {
                        bundle.putLong("indate", startTime);
                        bundle.putLong("outdate", endTime);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        hotelRecycler.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background_check_in, null));

        // Horizontal row of recommendation labels taken from a string array.
        String[] recommends = getResources().getStringArray(R.array.hotel_recommend);
        recommendAdapter = new DetailTypeAdapter(this, recommends);
        RecyclerView mRecomendRecycler = (RecyclerView) findViewById(R.id.drop_down_recommend);
        mRecomendRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecomendRecycler.setAdapter(recommendAdapter);

        // Each distance label becomes a CityItem with no children. The group takes title 0 of the
        // location titles and becomes the first entry of menuGroups.
        String[] locationTitles = getResources().getStringArray(R.array.hotel_menu_location);
        String[] distance = getResources().getStringArray(R.array.hotel_list_distance);
        ArrayList<CityItem> mDistance = new ArrayList<>();
        for (String aDistance : distance) {
            CityItem districtSingle = new CityItem();
            districtSingle.setName(aDistance);
            districtSingle.setChildren(null);
            mDistance.add(districtSingle);
        }
        MenuGroup menuDistance = new MenuGroup();
        menuDistance.setTitle(locationTitles[0]);
        menuDistance.setItems(mDistance);
        menuGroups.add(menuDistance);

        // First menu adapter, holding only the distance group; loadHotKeywords replaces it once
        // the location groups exist.
        menuTitles = getResources().getStringArray(R.array.hotel_menu);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        menuAdapter = new HotelFilterAdapter(this, menuTitles, this);
        menuAdapter.setProvinces(menuGroups);
        dropDownMenu.setMenuAdapter(menuAdapter);
    }

    private void setupListeners(final HotelSearchParams params) {
        // Load-more asks for the next page, for example 1 then 2, and clears refreshRequested so
        // that onNext appends instead of replacing.
        hotelRecycler.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                if (!noKeywordData) {
                    if (!(pageIndex == 0 && hotelListAdapter.getItemCount() == 0)) {
                        pageIndex++;
                    }
                    refreshRequested = false;
                    loadHotels(params, pageIndex);
                } else {
                    // With no keyword data, the spinner stops and the empty message shows without
                    // any request.
                    onEndRequest();
                    hotelRecycler.setEmpty("暂无更多数据");
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 with refreshRequested set, so onNext clears
                // the list before adding the result.
                if (!noKeywordData) {
                    refreshRequested = true;
                    pageIndex = 1;
                    loadHotels(params, pageIndex);
                } else {
                    onEndRequest();
                    hotelRecycler.setEmpty("暂无更多数据");
                }

            }
        });
        hotelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }

    /**
     * HotelFilterAdapter calls this for every menu choice. The branch is picked by which arguments
     * are non-null, tested in this order: nearby distance or location, station radio, sort, then
     * price/star. Each of the first three branches returns after starting its request. The star
     * code arrives in distance and the sort direction in pricestar_number.
     */
    @Override
    public void onFilterChanged(int position, CityItem location, LocationInfo airport_train, String radioData, String nearlyData, String distance, String priceStar, String mPricePeekRange, String pricestar_number, String objectName) {

        // Any real choice closes the menu and empties the list at page 1, so the request that
        // follows fills a cleared list.
        if ((priceStar != null || radioData != null || nearlyData != null || mPricePeekRange != null || objectName != null) && hotelListAdapter != null) {
            dropDownMenu.closeMenu();
            hotelListAdapter.clear();
            pageIndex = 1;
        }

        if (nearlyData != null) {
            locationFilterApplied = true;
            dropDownMenu.setTabText(position, nearlyData);
            // Distance labels become numbers. With "km", the text before it gets "000" appended,
            // so "3km" gives 3000; otherwise the text before "m" is used, so "500m" gives 500.
            if (nearlyData.contains("m")) {
                String mDistance;
                if (nearlyData.contains("km")) {
                    mDistance = nearlyData.substring(0, nearlyData.indexOf("km")) + "000";
                } else {
                    mDistance = nearlyData.substring(0, nearlyData.indexOf("m"));
                }
                searchParams.setRadius(Integer.valueOf(mDistance));
            }

            // Location is handled in two steps. First the coordinates are settled, then a zone id,
            // if the item has one, replaces them.
            if (location != null) {

                // Items with coordinates, such as the bus, airport and train entries built in
                // bindLocationData, search a fixed radius of 5000 around that point. This
                // overrides the distance radius set above and blanks both zone ids.
                if (location.getLatitude() != null && location.getLongitude() != null) {
                    searchParams.setLatitude(location.getLatitude());
                    searchParams.setLongitude(location.getLongitude());
                    searchParams.setRadius(5000);
                    searchParams.setBusinessZoneId("");
                    searchParams.setDistrictZoneId("");
                } else if ((searchParams.getLatitude() == null && searchParams.getLongitude() == null)
                        || searchParams.getBusinessZoneId() == null
                        || (searchParams.getDistrictZoneId() == null && searchParams.getCurrentLatitude() != null && searchParams.getCurrentLongitude() != null)) {

                    // Falls back to the stored current coordinates only in locate mode; otherwise
                    // the fields stay as they were.
                    if (searchParams.isLocate()) {
                        searchParams.setLatitude(searchParams.getCurrentLatitude());
                        searchParams.setLongitude(searchParams.getCurrentLongitude());
                        searchParams.setBusinessZoneId("");
                        searchParams.setDistrictZoneId("");
                    }

                } else if ((searchParams.getLatitude() == null || searchParams.getLongitude() == null) && (searchParams.getBusinessZoneId() == null && searchParams.getDistrictZoneId() == null)) {
                    // Both coordinates are blanked, which loadHotels treats the same as absent.
                    searchParams.setLatitude("");
                    searchParams.setLongitude("");

                } else if (searchParams.getLatitude().equals("") && searchParams.getLongitude().equals("")
                        && searchParams.getBusinessZoneId().equals("") && searchParams.getDistrictZoneId().equals("")
                        && searchParams.getCurrentLatitude() != null && searchParams.getCurrentLongitude() != null
                        && searchParams.isLocate() && searchParams.isLocate()) {

                    // When every location field is blank and current coordinates exist in locate
                    // mode, the search centres on the current coordinates.
                    searchParams.setLatitude(searchParams.getCurrentLatitude());
                    searchParams.setLongitude(searchParams.getCurrentLongitude());
                    searchParams.setBusinessZoneId("");
                    searchParams.setDistrictZoneId("");
                }

                // A zone id beats coordinates: the matching zone field is set, the other zone is
                // blanked, and latitude and longitude are cleared, so loadHotels sends only the
                // zone.
                if (location.getId() != null) {
                    if (location.getIdType().equals("districtZoneId")) {
                        searchParams.setDistrictZoneId(location.getId());
                        searchParams.setBusinessZoneId("");
                    } else if (location.getIdType().equals("businessZoneId")) {
                        searchParams.setBusinessZoneId(location.getId());
                        searchParams.setDistrictZoneId("");
                    }
                    searchParams.setLatitude("");
                    searchParams.setLongitude("");
                }
            }
            // This branch sends its request even when noKeywordData is set.
            loadHotels(searchParams, pageIndex);
            return;
        }

        if (radioData != null && airport_train != null) {

            dropDownMenu.setTabText(position, radioData);
            // Station choices search a radius of 5000 around the station's Baidu coordinates, with
            // both zones cleared.
            searchParams.setLatitude(String.valueOf(airport_train.getBaiduLat()));
            searchParams.setLongitude(String.valueOf(airport_train.getBaiduLon()));
            searchParams.setRadius(5000);
            searchParams.setBusinessZoneId("");
            searchParams.setDistrictZoneId("");
            loadHotels(searchParams, pageIndex);

            locationFilterApplied = true;
            return;
        }

        if (objectName != null && !objectName.equals("")) {
            // The sort direction comes in pricestar_number. loadHotels sends it, and onNext sorts
            // each page by lowest price when it is "ASC" or "DESC".
            searchParams.setSortAscOrDesc(pricestar_number);
            dropDownMenu.setTabText(position, objectName);

            if (!noKeywordData) {
                loadHotels(searchParams, pageIndex);
            }
            return;
        }

        // Price and star are applied together, and this runs only when both arguments are
        // non-null.
        if (mPricePeekRange != null && priceStar != null) {

            // An empty label or the full-range label means no price limit. The tab gets its
            // default title, priceRange becomes "", and both bounds become null, so loadHotels
            // leaves them out.
            if (mPricePeekRange.equals("") || mPricePeekRange.equals("\uffe50 - 1000")) {
                dropDownMenu.setTabText(position, "价格星级");
                priceRange = "";
                searchParams.setRoomPriceStart(null);
                searchParams.setRoomPriceEnd(null);
            } else if (mPricePeekRange.contains(" - ")) {

                priceRange = mPricePeekRange;
                dropDownMenu.setTabText(position, mPricePeekRange);
                // Labels have the form "<sign><min> - <max>". The first character of the min part
                // is dropped, so a label ending in "200 - 500" with one leading sign gives min 200
                // and max 500.
                String[] temp = mPricePeekRange.split(" - ");
                int minPrice = Integer.parseInt(temp[0].substring(1, temp[0].length()));
                int maxPrice = Integer.parseInt(temp[1]);
                searchParams.setRoomPriceStart(minPrice);
                searchParams.setRoomPriceEnd(maxPrice);
            }

            if (!priceStar.equals("")) {
                // The star code sent to the server comes from distance, while starLevel keeps the
                // label for the tab and for restoring the menu.
                searchParams.setStars(distance);
                starLevel = priceStar;
                dropDownMenu.setTabText(position, priceStar);

            } else if (priceStar.equals("")) {

                if (mPricePeekRange.equals("") && mPricePeekRange.equals("\uffe50 - 1000")) {
                    dropDownMenu.setTabText(position, "价格星级");
                }

                // An empty star choice removes the star filter from later requests.
                searchParams.setStars("");
                starLevel = "";
            }

            // The tab shows "range,star" only when both a real range and a star are chosen;
            // otherwise it keeps the single label set above. In both cases no request is made
            // while noKeywordData is set.
            if (mPricePeekRange.equals("\uffe50 - 1000") || mPricePeekRange.equals("") || priceStar.equals("")) {

                if (noKeywordData) {
                    return;
                }
            } else {

                dropDownMenu.setTabText(position, mPricePeekRange + "," + priceStar);

                if (noKeywordData) {
                    return;
                }
            }

            loadHotels(searchParams, pageIndex);

        }
    }

    @Override
    public void onReset() {
        // Only closes the menu; the current filters and list stay as they are.
        dropDownMenu.closeMenu();
    }

    @Override
    public void onPopupShown() {
        // Each time the menu opens, the saved star and price labels go back to the adapter so it
        // shows the current choice. This is skipped only when both labels are null.
        if (priceRange != null || starLevel != null) {
            menuAdapter.restoreFilter(starLevel, priceRange);
        }
    }

    /**
     * Sticky, so it runs during register in onCreate with the last posted params, and again on any
     * later post. It replaces searchParams and seeds starLevel, priceRange, keyword and
     * keywordInfo from it, but it does not reload the list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(HotelSearchParams params) {

        if (params != null) {
            searchParams = params;

            if (searchParams.getStarData() != null) {
                starLevel = searchParams.getStarData();
            }

            if (searchParams.getPic() != null) {
                priceRange = searchParams.getPic();
            }

            if (searchParams.getKeywordTitle() != null) {
                keyword = searchParams.getKeywordTitle();
            }

            if (searchParams.getHotelName() != null) {
                keywordInfo.setName(searchParams.getHotelName());
            }

            if (searchParams.getBusinessZoneId() != null) {
                keywordInfo.setIdType("businessZoneId");
                keywordInfo.setId(searchParams.getBusinessZoneId());
            }

            // Checked after the business zone, so when both ids are set keywordInfo ends up with
            // the district one.
            if (searchParams.getDistrictZoneId() != null) {
                keywordInfo.setIdType("districtZoneId");
                keywordInfo.setId(searchParams.getDistrictZoneId());
            }

            if (searchParams.getLatitude() != null && searchParams.getLongitude() != null) {
                keywordInfo.setLat(searchParams.getLatitude());
                keywordInfo.setLon(searchParams.getLongitude());
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void applyEventBus(ApplyForDocument hotelDateLimit) {
        // Keeps the last non-null document; a null event leaves the current one in place.
        if (hotelDateLimit != null) {
            dateLimit = hotelDateLimit;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(String mKey) {
        // A sticky String sets the hotel-name search. It returns while searchBar is null, which is
        // the case for an event delivered during register, before initViews.
        if (searchBar == null) {
            return;
        }

        // A null or empty string resets the bar to its placeholder, drops the hotel name and the
        // coordinates, and reloads page 1.
        if (mKey == null || mKey.equals("")) {
            keyword = null;
            pageIndex = 1;
            searchBar.setKeyword("关键字/位置/品牌/酒店名", false);
            searchParams.setLatitude("");
            searchParams.setLongitude("");
            searchParams.setHotelName("");
            hotelListAdapter.clear();
            loadHotels(searchParams, 1);

        } else {
            // Any other text becomes both the keyword and the hotelName filter, and the search
            // restarts at page 1.
            keyword = mKey;
            searchBar.setKeyword(keyword, false);
            pageIndex = 1;
            hotelListAdapter.clear();
            searchParams.setHotelName(mKey);
            loadHotels(searchParams, pageIndex);

        }

    }

    /**
     * companyId, cityId and both dates always go into the body. Every optional field is added only
     * when non-null and non-empty, or non-zero for radius and prices, so setting a field to ""
     * removes it from the request. The pageIndex parameter shadows the field, and each call asks
     * for 50 hotels.
     */
    private void loadHotels(final HotelSearchParams smartOrderHotelQueryParam, int pageIndex) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("companyId", dateLimit.getCompanyId());
        jsonObject.addProperty("cityId", smartOrderHotelQueryParam.getCityId());
        jsonObject.addProperty("checkinDate", smartOrderHotelQueryParam.getCheckinDate());
        jsonObject.addProperty("checkoutDate", smartOrderHotelQueryParam.getCheckoutDate());

        if (smartOrderHotelQueryParam.getSortAscOrDesc() != null && !smartOrderHotelQueryParam.getSortAscOrDesc().equals("")) {
            jsonObject.addProperty("sortAscOrDesc", smartOrderHotelQueryParam.getSortAscOrDesc());
        }
        if (smartOrderHotelQueryParam.getSortField() != null && !smartOrderHotelQueryParam.getSortField().equals("")) {
            jsonObject.addProperty("sortField", smartOrderHotelQueryParam.getSortField());
        }

        if (smartOrderHotelQueryParam.getProductType() != null && !smartOrderHotelQueryParam.getProductType().equals("")) {
            jsonObject.addProperty("productType", smartOrderHotelQueryParam.getProductType());
        }

        if (smartOrderHotelQueryParam.getBreakfastFlag() != null && !smartOrderHotelQueryParam.getBreakfastFlag().equals("")) {
            jsonObject.addProperty("breakfastFlag", smartOrderHotelQueryParam.getBreakfastFlag());
        }

        // A radius of 0 is left out; onActivityResult uses 0 to mean no radius.
        if (smartOrderHotelQueryParam.getRadius() != null && smartOrderHotelQueryParam.getRadius() != 0) {
            jsonObject.addProperty("radius", smartOrderHotelQueryParam.getRadius());
        }

        // Coordinates go in only as a pair, and only when both are non-empty.
        if (smartOrderHotelQueryParam.getLongitude() != null && smartOrderHotelQueryParam.getLatitude() != null) {
            if (!smartOrderHotelQueryParam.getLongitude().equals("") && !smartOrderHotelQueryParam.getLatitude().equals("")) {
                jsonObject.addProperty("latitude", smartOrderHotelQueryParam.getLatitude());
                jsonObject.addProperty("longitude", smartOrderHotelQueryParam.getLongitude());
            }
        }
        if (smartOrderHotelQueryParam.getHotelName() != null && !smartOrderHotelQueryParam.getHotelName().equals("")) {
            jsonObject.addProperty("hotelName", smartOrderHotelQueryParam.getHotelName());
        }
        if (smartOrderHotelQueryParam.getDistrictZoneId() != null && !smartOrderHotelQueryParam.getDistrictZoneId().equals("")) {
            jsonObject.addProperty("districtZoneId", smartOrderHotelQueryParam.getDistrictZoneId());
        }
        if (smartOrderHotelQueryParam.getBusinessZoneId() != null && !smartOrderHotelQueryParam.getBusinessZoneId().equals("")) {
            jsonObject.addProperty("businessZoneId", smartOrderHotelQueryParam.getBusinessZoneId());
        }
        if (smartOrderHotelQueryParam.getStars() != null && !smartOrderHotelQueryParam.getStars().equals("")) {
            jsonObject.addProperty("stars", smartOrderHotelQueryParam.getStars());
        }

        // Price bounds are sent only when both are set and at least one is non-zero, so 0 and 0
        // are left out while 0 and 500 are sent.
        if (smartOrderHotelQueryParam.getRoomPriceStart() != null &&
                smartOrderHotelQueryParam.getRoomPriceEnd() != null &&
                (smartOrderHotelQueryParam.getRoomPriceStart() != 0 || smartOrderHotelQueryParam.getRoomPriceEnd() != 0)) {
            jsonObject.addProperty("roomPriceStart", smartOrderHotelQueryParam.getRoomPriceStart());
            jsonObject.addProperty("roomPriceEnd", smartOrderHotelQueryParam.getRoomPriceEnd());
        }

        // addProperty replaces an existing key, so a non-placeholder keyword title that is still
        // the current keyword overrides any hotelName set above.
        if (smartOrderHotelQueryParam.getKeywordTitle() != null && !smartOrderHotelQueryParam.getKeywordTitle().equals("关键字/位置/品牌/酒店名") && smartOrderHotelQueryParam.getKeywordTitle().equals(keyword)) {
            jsonObject.addProperty("hotelName", smartOrderHotelQueryParam.getKeywordTitle());
        }

        // The request runs on the io scheduler and its callbacks on the main thread. The
        // subscription is added to subscriptions from the base class.
        subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit().create(HotelService.class).getHotelList(pageIndex, 50, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
            @Override
            public void onNext(final CommonBean commonBean) {
                super.onNext(commonBean);

                onEndRequest();

                // A null or empty array shows the empty message and leaves the current rows in
                // place.
                if (commonBean.getData() == null || commonBean.getData().getAsJsonArray().size() == 0) {
                    hotelRecycler.setEmpty("暂无更多数据");

                } else {
                    // Only a pull-to-refresh load replaces the rows; every other load appends.
                    if (refreshRequested) {
                        hotelListAdapter.clear();
                    }
                    // Parsed with the gson instance from the base class into a list of HotelInfo2.
                    ArrayList<HotelInfo2> mHotelInfo2 = BookingHotelListActivity.this.gson.fromJson(commonBean.getData(), new TypeToken<List<HotelInfo2>>() {}.getType());
                    if (mHotelInfo2.size() > 0) {
                        if (smartOrderHotelQueryParam.getSortAscOrDesc() != null && !smartOrderHotelQueryParam.getSortAscOrDesc().equals("")) {
                            if (smartOrderHotelQueryParam.getSortAscOrDesc().equals("ASC")) {

                                // The "ASC" branch puts the lowest price first and the "DESC"
                                // branch puts the highest first. Only the page just received is
                                // sorted, so order is not kept across pages of 50.
                                Collections.sort(mHotelInfo2, new Comparator() {
                                    // Compares the lowest prices as long values, giving -1, 0 or
                                    // 1.
                                    private int comparePrice(HotelInfo2 hotelInfo2, HotelInfo2 t1) {
                                        long cp1 = hotelInfo2.getLowestPrice();
                                        long cp2 = t1.getLowestPrice();
                                        if (cp1 == cp2) return 0;
                                        if (cp1 < cp2) return -1;
                                        else return 1;
                                    }

                                    @Override
                                    public int compare(Object o, Object t) {
                                        return comparePrice((HotelInfo2) o, (HotelInfo2) t);
                                    }
                                });
                            } else if (smartOrderHotelQueryParam.getSortAscOrDesc().equals("DESC")) {
                                Collections.sort(mHotelInfo2, new Comparator() {
                                    // Same comparison with the signs swapped, so higher prices
                                    // come first.
                                    private int comparePrice(HotelInfo2 hotelInfo2, HotelInfo2 t1) {
                                        long cp1 = hotelInfo2.getLowestPrice();
                                        long cp2 = t1.getLowestPrice();
                                        if (cp1 == cp2) return 0;
                                        if (cp1 < cp2) return 1;
                                        else return -1;
                                    }

                                    @Override
                                    public int compare(Object o, Object t) {
                                        return comparePrice((HotelInfo2) o, (HotelInfo2) t);
                                    }
                                });

                            }

                        }
                    } else {
                        // An empty parsed page shows the empty message, and addHotels is still
                        // called with it.
                        hotelRecycler.setEmpty("暂无更多数据");
                    }
                    hotelListAdapter.addHotels(mHotelInfo2);
                }
            }

            // Each completion path stops the spinner; onEndRequest checks isRefreshing, so
            // repeated calls do no harm.
            @Override
            public void onSuccess(CommonBean commonBean) {
                onEndRequest();
            }

            @Override
            public void onError(Throwable e) {
                onEndRequest();
                hotelRecycler.setEmpty(getString(R.string.default_response));
            }

            @Override
            public void onCompleted() {
                onEndRequest();
            }

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onStart() {
                super.onStart();
                hotelRecycler.setEmpty(getString(R.string.message_loading));
                onStartRequest(getString(R.string.message_loading));
            }

        }));

    }

    @Override
    protected void onStartRequest(String message) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        hotelRecycler.loadSuccess();
    }

    @Override
    protected void onNoMore() {
        hotelRecycler.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The date screen returns its selection nested: a bundle under "simple_data"
                    // that holds the parcelable under the same key.
                    Bundle bundle = data.getBundleExtra("simple_data");
                    selectDateInfo = bundle.getParcelable("simple_data");

                    startTime = selectDateInfo.getStartDate();
                    endTime = selectDateInfo.getEndDate();

                    // Rewrites the dates in searchParams and the search bar before the reload, so
                    // the request uses the new dates.
                    updateDates(startTime, endTime);

                    pageIndex = 1;
                    hotelListAdapter.clear();
                    loadHotels(searchParams, pageIndex);
                    break;
                case 3:

                    // Without keyword data, the return skips the reload and leaves the params
                    // unchanged.
                    HotelKeyword mHotelKeywordData = (HotelKeyword) data.getSerializableExtra("keyword_data");

                    if (mHotelKeywordData == null) {
                        return;
                    }

                    keywordInfo = mHotelKeywordData;
                    pageIndex = 1;
                    hotelListAdapter.clear();

                    if (mHotelKeywordData.getName() != null && !mHotelKeywordData.getName().equals("")) {
                        keyword = mHotelKeywordData.getName();
                        searchBar.setKeyword(mHotelKeywordData.getName(), false);

                        // Types "1" and null use the name as a hotel-name filter. Any other type
                        // only sets the search-bar text and keyType.
                        if ((mHotelKeywordData.getType() != null && mHotelKeywordData.getType().equals("1")) || mHotelKeywordData.getType() == null) {
                            searchParams.setHotelName(mHotelKeywordData.getName());
                        }
                    }

                    if (mHotelKeywordData.getType() != null && !mHotelKeywordData.getType().equals("")) {
                        searchParams.setKeyType(mHotelKeywordData.getType());
                    }

                    // With coordinates, the search centres on that point: radius 5000 when the
                    // type is null, otherwise 0, which loadHotels leaves out. Name and zones are
                    // cleared so only the coordinates apply.
                    if (mHotelKeywordData.getLat() != null && mHotelKeywordData.getLon() != null) {
                        searchParams.setLongitude(mHotelKeywordData.getLon());
                        searchParams.setLatitude(mHotelKeywordData.getLat());

                        if (mHotelKeywordData.getType() == null) {
                            searchParams.setRadius(5000);
                        } else {
                            searchParams.setRadius(0);
                        }
                        searchParams.setHotelName("");
                        searchParams.setBusinessZoneId("");
                        searchParams.setDistrictZoneId("");

                    } else {
                        // Without coordinates, the radius and both coordinates are cleared.
                        searchParams.setRadius(0);
                        searchParams.setLongitude("");
                        searchParams.setLatitude("");
                    }

                    // An id with a known idType switches to a zone search and clears coordinates
                    // and name. An id without an idType changes nothing here, and no id at all
                    // blanks both zones.
                    if (mHotelKeywordData.getId() != null) {
                        if (mHotelKeywordData.getIdType() != null) {
                            if (mHotelKeywordData.getIdType().equals("districtZoneId")) {
                                searchParams.setDistrictZoneId(keywordInfo.getId());
                                searchParams.setBusinessZoneId("");
                            } else if (mHotelKeywordData.getIdType().equals("businessZoneId")) {
                                searchParams.setBusinessZoneId(keywordInfo.getId());
                                searchParams.setDistrictZoneId("");
                            }
                            searchParams.setLatitude("");
                            searchParams.setLongitude("");
                            searchParams.setHotelName("");
                        }
                    } else {
                        searchParams.setBusinessZoneId("");
                        searchParams.setDistrictZoneId("");

                    }
                    loadHotels(searchParams, pageIndex);
                    break;
            }

        }
    }

    /**
     * Formats both times two ways. DateUtils.getAccountDate gives the text stored in checkinDate
     * and checkoutDate and written into searchParams, which is sent to the server and copied onto
     * clicked hotels. The month/day text goes to the search bar. searchParams and searchBar must
     * both be set before this is called.
     */
    private void updateDates(long startTime, long endTime) {
        checkinDate = DateUtils.getAccountDate(startTime);
        checkoutDate = DateUtils.getAccountDate(endTime);
        searchParams.setCheckinDate(checkinDate);
        searchParams.setCheckoutDate(checkoutDate);
        String strDate = DateUtils.getCustomDate(startTime, "M月d日");
        String strDate1 = DateUtils.getCustomDate(endTime, "M月d日");
        searchBar.setDates(strDate, strDate1);
    }

    /**
     * Sticky HotelKeyword handler. It returns while hotelListAdapter is null, as with an event
     * delivered during register before initViews. Coordinates apply first, then an id replaces
     * them with a zone; an id here must come with an idType.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HotelKeyword mKeywordData) {
        if (hotelListAdapter == null) {
            return;
        }
        this.keywordInfo = mKeywordData;

        pageIndex = 1;
        hotelListAdapter.clear();

        if (keywordInfo.getLon() != null && keywordInfo.getLat() != null) {
            searchParams.setLatitude(keywordInfo.getLat());
            searchParams.setLongitude(keywordInfo.getLon());
            searchParams.setBusinessZoneId("");
            searchParams.setDistrictZoneId("");
        }
        if (keywordInfo.getId() != null) {
            if (keywordInfo.getIdType().equals("districtZoneId")) {
                searchParams.setDistrictZoneId(keywordInfo.getId());
                searchParams.setBusinessZoneId("");
            } else if (keywordInfo.getIdType().equals("businessZoneId")) {
                searchParams.setBusinessZoneId(keywordInfo.getId());
                searchParams.setDistrictZoneId("");
            }
            searchParams.setLatitude("");
            searchParams.setLongitude("");
        }

        loadHotels(searchParams, pageIndex);
    }

    /**
     * Called once from onCreate. On rc 0 it builds the location groups and replaces the menu
     * adapter, which until then holds only the distance group. Errors and other rc values are
     * ignored, so the menu keeps only the distance group.
     */
    private void loadHotKeywords(HotelSearchParams mHotelSearchParams) {
        subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit().create(HotelService.class).getHotKeyWord(mHotelSearchParams.getCityId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
            @Override
            public void onNext(final CommonBean commonBean) {

                if (commonBean == null) {
                    return;
                }

                if (commonBean.getRc() == 0) {
                    hotKeywordData = BookingHotelListActivity.this.gson.fromJson(commonBean.getData(), new TypeToken<HotKeywordData>() {}.getType());
                    if (hotKeywordData != null) {
                        bindLocationData(hotKeywordData);

                        // The new adapter gets the saved star filter and the full menuGroups
                        // before it is attached.
                        menuAdapter = new HotelFilterAdapter(BookingHotelListActivity.this, menuTitles, BookingHotelListActivity.this);

                        menuAdapter.setStarFilter(starLevel);
                        menuAdapter.setProvinces(menuGroups);
                        dropDownMenu.setMenuAdapter(menuAdapter);

                        // Tab 1 is the price/star tab. It shows "range,star" when both labels are
                        // saved, otherwise whichever one exists.
                        if (priceRange != null && starLevel != null) {
                            dropDownMenu.setTabText(1, priceRange + "," + starLevel);
                        } else {
                            if (priceRange != null) {
                                dropDownMenu.setTabText(1, priceRange);
                            } else {
                                if (starLevel != null) {
                                    dropDownMenu.setTabText(1, starLevel);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess(final CommonBean commonBean) {
            }

            @Override
            public void onError(final Throwable throwable) {

            }

            @Override
            public void onException(final Throwable throwable) {

            }
        }));
    }

    /**
     * Appends one MenuGroup per non-empty list, in the order subway, district, trade, bus,
     * airport, train, brand, titled with entries 1 to 7 of the location titles; entry 0 belongs to
     * the distance group. Empty lists are skipped, so a menu position need not match its title
     * index. Since menuGroups is never cleared, a second call would add duplicate groups.
     */
    private void bindLocationData(final HotKeywordData hotKeywordData) {
        // Raw items in list order, with train before airport, unlike the menu groups below.
        allLocationItems = new ArrayList<>();

        if (hotKeywordData != null) {
            allLocationItems.addAll(hotKeywordData.getSUBWAY());
            allLocationItems.addAll(hotKeywordData.getDISTRICT());
            allLocationItems.addAll(hotKeywordData.getTRADE());
            allLocationItems.addAll(hotKeywordData.getBUS());
            allLocationItems.addAll(hotKeywordData.getTRAIN());
            allLocationItems.addAll(hotKeywordData.getAIRPORT());
            allLocationItems.addAll(hotKeywordData.getBRAND());
        }

        String[] location = getResources().getStringArray(R.array.hotel_menu_location);

        // Lines are sorted in place before the items are built, and each line keeps its stations
        // as children for a second menu level.
        if (hotKeywordData.getSUBWAY().size() > 0) {
            ArrayList<CityItem> mSubway = new ArrayList<>();
            ArrayList<CityItem> mSubwayList = new ArrayList<>();
            MenuGroup menuSubway = new MenuGroup();
            sortSubwayLines(hotKeywordData.getSUBWAY());
            for (SubwayLine subwayLine : hotKeywordData.getSUBWAY()) {
                CityItem subwayItem = new CityItem();
                subwayItem.setName(subwayLine.getLineName());
                subwayItem.setChildren(subwayLine.getSubwayStations());
                mSubway.add(subwayItem);
            }

            menuSubway.setTitle(location[1]);
            menuSubway.setItems(mSubway);
            menuGroups.add(menuSubway);
        }

        // District items carry the "districtZoneId" type, which sends onFilterChanged into its
        // zone branch.
        if (hotKeywordData.getDISTRICT().size() > 0) {
            ArrayList<CityItem> mDistrict = new ArrayList<>();
            MenuGroup menuDistrict = new MenuGroup();
            for (DistrictInfo districtInfo : hotKeywordData.getDISTRICT()) {
                CityItem districtSingle = new CityItem();
                districtSingle.setName(districtInfo.getAreaName());
                districtSingle.setId(districtInfo.getId());
                districtSingle.setIdType("districtZoneId");
                districtSingle.setChildren(null);
                mDistrict.add(districtSingle);
            }

            menuDistrict.setTitle(location[2]);
            menuDistrict.setItems(mDistrict);
            menuGroups.add(menuDistrict);
        }

        // Trade areas carry the "businessZoneId" type.
        if (hotKeywordData.getTRADE().size() > 0) {
            ArrayList<CityItem> mTrade = new ArrayList<>();
            MenuGroup menuTrade = new MenuGroup();
            for (TradeArea tradeArea : hotKeywordData.getTRADE()) {
                CityItem tradeSingle = new CityItem();
                tradeSingle.setName(tradeArea.getAreaName());
                tradeSingle.setId(tradeArea.getId());
                tradeSingle.setIdType("businessZoneId");
                tradeSingle.setChildren(null);
                mTrade.add(tradeSingle);
            }
            menuTrade.setTitle(location[3]);
            menuTrade.setItems(mTrade);
            menuGroups.add(menuTrade);
        }

        // Bus stops carry Baidu coordinates as strings and no id, which sends onFilterChanged into
        // its coordinate branch.
        if (hotKeywordData.getBUS().size() > 0) {

            ArrayList<CityItem> mBus = new ArrayList<>();
            MenuGroup menuBus = new MenuGroup();
            for (BusStop mBusStop : hotKeywordData.getBUS()) {
                CityItem busSingle = new CityItem();
                busSingle.setName(mBusStop.getName());
                busSingle.setLatitude(String.valueOf(mBusStop.getBaiduLat()));
                busSingle.setLongitude(String.valueOf(mBusStop.getBaiduLon()));
                busSingle.setChildren(null);
                mBus.add(busSingle);
            }
            menuBus.setTitle(location[4]);
            menuBus.setItems(mBus);
            menuGroups.add(menuBus);
        }

        if (hotKeywordData.getAIRPORT().size() > 0) {
            ArrayList<CityItem> mAirport = new ArrayList<>();
            MenuGroup menuAirport = new MenuGroup();
            for (AirportInfo mAirportInfo : hotKeywordData.getAIRPORT()) {
                CityItem airportSingle = new CityItem();
                airportSingle.setName(mAirportInfo.getName());
                airportSingle.setLatitude(String.valueOf(mAirportInfo.getBaiduLat()));
                airportSingle.setLongitude(String.valueOf(mAirportInfo.getBaiduLon()));
                airportSingle.setChildren(null);
                mAirport.add(airportSingle);
            }
            menuAirport.setTitle(location[5]);
            menuAirport.setItems(mAirport);
            menuGroups.add(menuAirport);
        }

        if (hotKeywordData.getTRAIN().size() > 0) {
            ArrayList<CityItem> mTrain = new ArrayList<>();
            MenuGroup menuTrain = new MenuGroup();
            for (TrainStation mTrainStation : hotKeywordData.getTRAIN()) {
                CityItem trainSingle = new CityItem();
                trainSingle.setName(mTrainStation.getName());
                trainSingle.setLatitude(String.valueOf(mTrainStation.getBaiduLat()));
                trainSingle.setLongitude(String.valueOf(mTrainStation.getBaiduLon()));
                trainSingle.setChildren(null);
                mTrain.add(trainSingle);
            }
            menuTrain.setTitle(location[6]);
            menuTrain.setItems(mTrain);
            menuGroups.add(menuTrain);
        }

        // Brands also carry the "businessZoneId" type, so choosing a brand sends its id as
        // businessZoneId.
        if (hotKeywordData.getBRAND().size() > 0) {
            ArrayList<CityItem> mBrand = new ArrayList<>();
            MenuGroup menuBrand = new MenuGroup();
            for (BrandInfo mBrandInfo : hotKeywordData.getBRAND()) {
                CityItem brandSingle = new CityItem();
                brandSingle.setName(mBrandInfo.getBrandName());
                brandSingle.setId(mBrandInfo.getId());
                brandSingle.setIdType("businessZoneId");
                brandSingle.setChildren(null);
                mBrand.add(brandSingle);
            }

            menuBrand.setTitle(location[7]);
            menuBrand.setItems(mBrand);
            menuGroups.add(menuBrand);
        }
    }

    public static void sortSubwayLines(List<SubwayLine> list) {
        Collections.sort(list, new Comparator() {

            public int compareSubwayLines(final SubwayLine lineItem, final SubwayLine t1) {
                Pattern p = Pattern.compile("[^0-9]");
                Matcher matcher1 = p.matcher(lineItem.getLineName());
                Matcher matcher2 = p.matcher(t1.getLineName());
                String result_1 = matcher1.replaceAll("").trim();
                String result_2 = matcher2.replaceAll("").trim();
                if (!TextUtils.isEmpty(result_1) && !TextUtils.isEmpty(result_2)) {
                    int lineId_1 = Integer.parseInt(result_1);
                    int lineId_2 = Integer.parseInt(result_2);
                    // Lines that share a number compare as equal.
                    if (lineId_1 == lineId_2) return 0;
                    if (lineId_1 > lineId_2) return 1;
                    return -1;
                } else {
                    return result_1.compareToIgnoreCase(result_2);
                }
            }

            @Override
            public int compare(final Object o, final Object t) {
                return compareSubwayLines((SubwayLine) o, (SubwayLine) t);
            }
        });

    }

    /**
     * Back does more than close: it returns RESULT_OK with a "bundle" extra holding the current
     * keyword, search text, star, price and dates. Each value is added only when present, except
     * "pricestar", which is put even when null.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (keywordInfo != null) {
            if (keywordInfo.getLon() != null && keywordInfo.getLat() != null) {
                // Coordinates are returned only as a pair of non-empty strings.
                if (!keywordInfo.getLon().equals("") && !keywordInfo.getLat().equals("")) {
                    bundle.putString("keyword_hotel_latitude", keywordInfo.getLat());
                    bundle.putString("keyword_hotel_longitude", keywordInfo.getLon());
                }
            }

            if (keywordInfo.getName() != null && !keywordInfo.getName().equals("")) {
                bundle.putString("keyword_hotel_name", keywordInfo.getName());
            }

            if (keywordInfo.getId() != null && !keywordInfo.getId().equals("")) {
                bundle.putString("keyword_hotel_id", keywordInfo.getId());
            }

            if (keywordInfo.getIdType() != null && !keywordInfo.getIdType().equals("")) {
                bundle.putString("keyword_hotel_idtype", keywordInfo.getIdType());
            }

        }

        if (searchBar != null && searchBar.getDataText() != null && !searchBar.getDataText().equals("")) {
            bundle.putString("keyword_title", searchBar.getDataText());
        }

        if (starLevel != null && !starLevel.equals("")) {
            // "pricestar_number" carries the star code from searchParams, while "pricestar"
            // carries the label.
            bundle.putString("pricestar_number", searchParams.getStars());
        }

        bundle.putString("pricestar", starLevel);

        if (priceRange != null) {
            // The full-range price label is not returned, just as it clears the price filter in
            // onFilterChanged.
            if (!priceRange.equals("\uffe50 - 1000")) {
                bundle.putString("priceSeek", priceRange);
            }
        }

        if (startTime != 0 && endTime != 0) {
            bundle.putLong("START_DATE", startTime);
            bundle.putLong("END_DATE", endTime);
        }

        intent.putExtra("bundle", bundle);

        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches register in onCreate, which comes before the early return, so unregistering is
        // needed even when no views were set up.
        EventBus.getDefault().unregister(this);
    }
}
