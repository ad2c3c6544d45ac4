/*
 * Shows one flight's header details with a list of cabin offers for it, then sends the cabin the
 * user picks on to the next screen. onCreate sets the layout and calls initViews, which binds the
 * views and hands off to initData. initData reads the intent extras, fills the flight header,
 * wires the adapter and its listeners, builds the request parameters and starts the first cabin
 * search. The start_type extra selects one of two modes throughout: ticket change, driven by the
 * order and change-reason extras, or booking, driven by the application document. requestCabins
 * fills the adapter, and updateFooterVisibility then decides whether the "more" footer shows.
 */
package com.obdevo.nortavel.booking.activity.sscl.plane;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.adapter.SupplierPlaneAdapter;
import com.obdevo.nortavel.booking.fragment.PlaneRuleFragment;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.order.activity.OrderSingChangedPayingActivity;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.CustomerProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps the parsed intent extras and both parameter maps as fields, so pull-to-refresh can resend
 * exactly the request that initData built.
 */
public class ChooseSupplierPlaneListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private SupplierPlaneAdapter adapter;
    /**
     * Reset to 0 on every pull-to-refresh.
     */
    private int pageIndex;
    /**
     * Footer inflated in initViews and added hidden (INVISIBLE) before the adapter is set. It
     * becomes visible only when a response leaves exactly five rows, and tapping it expands the
     * adapter and removes it.
     */
    private View moreFooter;
    /**
     * Cabin most recently tapped, either as a whole row (which opens the next screen) or through a
     * position click inside a row (which opens the rule fragment).
     */
    private CabinEntity selectedEntity;

    private TextView bookingPlace;
    private TextView bookingDate;
    private TextView serviceRule;
    private TextView startPlace;
    private TextView endPlace;
    private TextView planeStartTime;
    private TextView planeEndTime;
    private TextView planeTotalTime;
    private TextView startAirPlace;
    private TextView endAirPlace;
    private TextView planePass;
    private TextView planeTip1;
    private TextView planeTip2;
    private View divider;
    private View supplierDivider;
    private TextView shareView;
    private TextView planeEndTimeLabel;

    private ColoredSwipe refreshLayout;

    private ImageView supplierNext;
    private ImageView airLineLogo;
    private ImageView planeSmallIcon;
    private ImageView planePathDivider;

    //差旅申请
    private ApplyForDocument subEntity;
    //改签
    private ChangeReason msgEntity;
    /**
     * Order being changed, from "not_simple_data". It is read only in change mode, where it
     * supplies applyId, customId, ticketNum and the cabin's supplierId, and is forwarded to the
     * rule fragment and the paying screen.
     */
    private PlaneOrder notSimpleData;
    /**
     * Flight whose cabins are listed, from "delivery_entity". initData dereferences it without a
     * null check, so the extra is required in both modes.
     */
    private Flight deliveryEntity;
    //改签传递值
    private Map<String, String> changedParams;
    //按行程预定或按申请单预定传递值
    private Map<String, String> simpleParams;

    /**
     * Shown at the end of initData and dismissed by the onCompleted or onError of whichever
     * subscriber requestCabins used.
     */
    private CustomerProgressDialog progressDialog;

    /**
     * From the "start_type" extra, defaulting to -1 when absent, so any value other than the
     * change value takes the booking path.
     */
    private int startType;
    /**
     * The "simple_data" extra, parsed as yyyy-MM-dd for the title. It is also sent as the
     * flightDate parameter and forwarded to the booking screen.
     */
    private String flightDate;

    /**
     * Must run after setContentView. The refresh layout, list and service-rule ids come from a
     * second R class, so the layout has to contain those ids too. It ends by calling initData,
     * which uses every view bound here.
     */
    private void initViews() {

        bookingPlace = (TextView) findViewById(R.id.tv_booking_place);
        bookingPlace.setVisibility(View.GONE);
        bookingDate = (TextView) findViewById(R.id.tv_booking_date);
        bookingDate.setVisibility(View.GONE);
        serviceRule = (TextView) findViewById(com.obdevo.zyrf.nortavel.R.id.tv_service_rule);
        serviceRule.setVisibility(View.GONE);
        startPlace = (TextView) findViewById(R.id.tv_start_place);
        endPlace = (TextView) findViewById(R.id.tv_end_place);
        planeStartTime = (TextView) findViewById(R.id.tv_plane_start_time);
        planeEndTime = (TextView) findViewById(R.id.tv_plane_end_time);
        planeEndTimeLabel = (TextView) findViewById(R.id.tv_plane_end_time_lable);
        planeTotalTime = (TextView) findViewById(R.id.tv_plane_total_time);
        startAirPlace = (TextView) findViewById(R.id.tv_start_air_place);
        endAirPlace = (TextView) findViewById(R.id.tv_end_air_place);
        planeSmallIcon = (ImageView) findViewById(R.id.iv_plane_small);
        planePass = (TextView) findViewById(R.id.tv_plane_pass);
        planePathDivider = (ImageView) findViewById(R.id.iv_plane_path_divider2);

        airLineLogo = (ImageView) findViewById(R.id.iv_air_line_logo);
        supplierNext = (ImageView) findViewById(R.id.iv_supplier_next);
        planeTip1 = (TextView) findViewById(R.id.tv_plane_tip1);
        planeTip2 = (TextView) findViewById(R.id.tv_plane_tip2);
        shareView = (TextView) findViewById(R.id.ll_supplier_plane_share);

        refreshLayout = (ColoredSwipe) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        listView = (ListView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        divider = findViewById(R.id.view_divier);
        divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        supplierDivider = findViewById(R.id.view_supplier_divider);
        supplierDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // onClick reacts only to id ll_layout_more_carbins, so the root of this inflated footer
        // must carry that id, or tapping it does nothing.
        moreFooter = View.inflate(this, R.layout.layout_flight_carbin_more, null);
        moreFooter.setOnClickListener(this);

        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);

        initData();

    }

    /**
     * Change mode passes the order, the mode value and the change reason to the fragment, while
     * booking passes the application document. The fragment is placed in cl_supplier_content with
     * a fade and pushed onto the back stack, so Back removes it.
     */
    private void showDetailFragment(CabinEntity entity) {

        PlaneRuleFragment fragment;
        // 538446105: opened for a ticket change
        if (startType == 538446105) {
            fragment = PlaneRuleFragment.newInstance(deliveryEntity, entity, notSimpleData, true, startType, msgEntity);
        } else {
            fragment = PlaneRuleFragment.newInstance(deliveryEntity, entity, subEntity, true);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);

        // commit is called only in the add branch.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.cl_supplier_content, fragment);
            transaction.commit();
        }

    }

    /**
     * Waits 500 ms through postDelayed on the refresh layout, then calls the search endpoint for
     * the current mode. The subscription is added to the inherited subscriptions collection. Both
     * subscribers rebuild the adapter from the response and then recheck the footer.
     */
    private void requestCabins(final Map params) {

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startType == 538446105) {
                    // The change endpoint delivers a raw JsonObject and is checked for status
                    // here, while the booking endpoint below delivers a CommonBean whose data is
                    // used directly.
                    subscriptions.add(NetUtils.getInstance(ChooseSupplierPlaneListActivity.this).searchZteSingChangeCarbins(params, new rx.Subscriber() {
                        @Override
                        public void onCompleted() {
                            // In RxJava 1 a stream ends with either onCompleted or onError, so
                            // each terminal callback must dismiss the dialog and stop the spinner
                            // for the loading state to end.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ChooseSupplierPlaneListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleCabinsResponse((JsonObject) o);
                        }

                        // Treats an "rc" of "0" as success. Any other rc shows the server's "msg"
                        // as a toast and returns, leaving the current rows unchanged; for example,
                        // rc "1" keeps the previous list on screen.
                        private void handleCabinsResponse(JsonObject object) {
                            String rc = object.get("rc").getAsString();
                            if (!"0".equals(rc)) {
                                Toast.makeText(ChooseSupplierPlaneListActivity.this, object.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JsonArray data = object.getAsJsonArray("data");
                            // Existing rows are cleared first, then the parsed cabins are set, and
                            // the footer is rechecked against the new count.
                            if (!CommonUtils.INSTANCE.isListEmpty(adapter.getItems())) {
                                adapter.clearItems();
                            }
                            ArrayList<CabinEntity> entries = gson.fromJson(data, new TypeToken<List<CabinEntity>>() {
                            }.getType());
                            adapter.setItems(entries);
                            updateFooterVisibility();
                        }
                    }));
                } else {
                    subscriptions.add(NetUtils.getInstance(ChooseSupplierPlaneListActivity.this).searchZteCabins(params, new rx.Subscriber() {
                        @Override
                        public void onCompleted() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ChooseSupplierPlaneListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleCabinsBean((CommonBean) o);
                        }

                        // No status field is checked on this path. Whatever getData returns is
                        // parsed as a cabin list.
                        private void handleCabinsBean(CommonBean result) {
                            JsonElement data = result.getData();
                            if (!CommonUtils.INSTANCE.isListEmpty(adapter.getItems())) {
                                adapter.clearItems();
                            }
                            ArrayList<CabinEntity> entries = gson.fromJson(data, new TypeToken<List<CabinEntity>>() {
                            }.getType());
                            adapter.setItems(entries);
                            updateFooterVisibility();
                        }
                    }));
                }
            }
        }, 500);

    }

    /**
     * Reads every extra the two modes need; only those for the active mode are used afterwards.
     * The header views filled here come from deliveryEntity alone.
     */
    private void initData() {

        toolbar.setBackgroundResource(R.color.transparent);
        startType = this.getIntent().getIntExtra("start_type", -1);
        notSimpleData = (PlaneOrder) this.getIntent().getSerializableExtra("not_simple_data");
        deliveryEntity = (Flight) this.getIntent().getSerializableExtra("delivery_entity");
        subEntity = (ApplyForDocument) this.getIntent().getSerializableExtra("delivery_entity_sub");
        flightDate = this.getIntent().getStringExtra("simple_data");
        msgEntity = (ChangeReason) this.getIntent().getSerializableExtra("msg");

        // flightDate is parsed twice: once for the text appended to the title, and once as
        // milliseconds for the month and day.
        String accountTime = DateUtils.getDateToChinese(DateUtils.getAccountTime(flightDate));

        long date = DateUtils.getCustomTime(flightDate, "yyyy-MM-dd");
        // This changes the process-wide default time zone, not just this calendar. The calendar is
        // also pinned to GMT+08, so the month and day are read in that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(date);
        // Calendar.MONTH is zero-based, so 1 is added. Month index 2 becomes 3 and is padded to
        // "03月", while day 15 stays "15日".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        setTitle((month < 10 ? "0" + month + "月" : month + "月") +
                (day < 10 ? "0" + day + "日" : day + "日") + " " + accountTime);

        startPlace.setText(deliveryEntity.getTakeOffCityName());
        endPlace.setText(deliveryEntity.getToCityName());

        planeStartTime.setText(DateUtils.getTravelHour(deliveryEntity.getTakeOffTime()));

        // When takeoff and landing fall on different days, the landing time keeps its spans and
        // the extra label is shown; on the same day the label is hidden.
        if (DateUtils.sameDay(DateUtils.getCustomTime(deliveryEntity.getTakeOffTime(), "yyyy-MM-dd HH:mm"), DateUtils.getCustomTime(deliveryEntity.getLandingTime(), "yyyy-MM-dd HH:mm"))) {
            planeEndTime.setText(DateUtils.getTravelHour(deliveryEntity.getLandingTime()));
            planeEndTimeLabel.setVisibility(View.GONE);
        } else {
            String time = DateUtils.getTravelHour(deliveryEntity.getLandingTime());
            SpannableString spannableString = new SpannableString(time);
            spannableString.setSpan(new SuperscriptSpan(), time.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), time.length(), spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            planeEndTime.setText(spannableString);
            planeEndTimeLabel.setVisibility(View.VISIBLE);
        }

        // Prefixes the flight duration text with "约" ("about").
        planeTotalTime.setText("约" + deliveryEntity.getFlightTime());

        // The terminal is appended only when it is non-empty and not the literal text "null", so a
        // port name "P" with terminal "T2" shows "PT2".
        if (CommonUtils.INSTANCE.isTextEmpty(deliveryEntity.getTakeOffTerminal()) || "null".equals(deliveryEntity.getTakeOffTerminal()))
            startAirPlace.setText(deliveryEntity.getTakeOffPortname());
        else
            startAirPlace.setText(deliveryEntity.getTakeOffPortname() + deliveryEntity.getTakeOffTerminal());

        if (CommonUtils.INSTANCE.isTextEmpty(deliveryEntity.getToTerminal()) || "null".equals(deliveryEntity.getToTerminal()))
            endAirPlace.setText(deliveryEntity.getLandingPortName());
        else
            endAirPlace.setText(deliveryEntity.getLandingPortName() + deliveryEntity.getToTerminal());

        // An empty stops value or "0" counts as a direct flight and shows the small plane icon.
        // Any other value shows the stopover text, which names only the first entry of the stop
        // list, or just "经停" when that list or name is empty or "null".
        if (TextUtils.isEmpty(deliveryEntity.getStops()) || "0".equals(deliveryEntity.getStops())) {
            planePass.setVisibility(View.GONE);
            planePathDivider.setVisibility(View.GONE);
            planeSmallIcon.setVisibility(View.VISIBLE);
        } else {
            planeSmallIcon.setVisibility(View.GONE);
            planePass.setVisibility(View.VISIBLE);
            planePathDivider.setVisibility(View.VISIBLE);
            List<Flight.FlightStop> stopDescList = deliveryEntity.getStopDesc();
            if (!CommonUtils.INSTANCE.isListEmpty(stopDescList)) {
                Flight.FlightStop stopDesc = stopDescList.get(0);
                if ("null".equals(stopDesc.getName()) || TextUtils.isEmpty(stopDesc.getName())) {
                    planePass.setText("经停");
                } else {
                    planePass.setText("经停" + "·" + stopDesc.getName());
                }
            } else {
                planePass.setText("经停");
            }
        }

        // The airline logo is cached on disk for all variants but kept out of the memory cache.
        Glide.with(this)
                .load(deliveryEntity.getFlightImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(airLineLogo);

        StringBuilder airLine = new StringBuilder();
        String airlineName = deliveryEntity.getAirlineName();
        if (!TextUtils.isEmpty(airlineName)) {
            airLine.append(airlineName);
        }
        // Builds a line like "name flightNum  |  typeSize  |  meal": "无餐饮" when the meal field is
        // empty, otherwise "有餐饮".
        airLine.append(deliveryEntity.getFlightNum() + "  |  " + deliveryEntity.getPlaneType() + deliveryEntity.getPlaneSize()).append(TextUtils.isEmpty(deliveryEntity.getMeal()) ? "  |  无餐饮" : "  |  有餐饮");
        planeTip1.setText(airLine);

        // The shared-flight branch runs only when the flag is non-empty and "Y" contains it, which
        // means the flag equals "Y". Otherwise the share views and their divider are hidden.
        String flag = deliveryEntity.getShareFlag();
        if (!TextUtils.isEmpty(flag) && "Y".contains(flag)) {
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.supplier_plane_share_tip));
            // Colours characters 0 to 6 of the share tip, so the supplier_plane_share_tip string
            // resource needs at least six characters or setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.plane_list_item_tv_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareView.setText(spannableString);
            planeTip2.setText("实际乘坐 " + deliveryEntity.getShareFlightName() + deliveryEntity.getShareFlightNum());
        } else {
            supplierNext.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            planeTip2.setVisibility(View.GONE);
            supplierDivider.setVisibility(View.GONE);
        }

        // The adapter starts with null items, and the footer is added before setAdapter. Older
        // ListView releases accept footers only before an adapter is set.
        adapter = new SupplierPlaneAdapter(this, null);
        listView.addFooterView(moreFooter);
        moreFooter.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The fast-click guard stops a double tap from opening two screens.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    selectedEntity = adapter.getEntry(i);

                    // Change mode opens the paying screen with the cabin, order, flight and change
                    // reason. Booking opens the order screen with the cabin, application, flight
                    // and date string. Note that "COMMON_DATA_SUB" holds an order in the first
                    // case and a date string in the second.
                    if (startType == 538446105) {
                        Intent intent = new Intent(ChooseSupplierPlaneListActivity.this, OrderSingChangedPayingActivity.class);
                        intent.putExtra("COMMON_ENTITY", selectedEntity);
                        intent.putExtra("COMMON_DATA_SUB", notSimpleData);
                        intent.putExtra("COMMON_DATA", deliveryEntity);
                        intent.putExtra("COMMON_DATA_SUB2", msgEntity);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChooseSupplierPlaneListActivity.this, BookingPlaneOrderActivity.class);
                        intent.putExtra("COMMON_ENTITY", selectedEntity);
                        intent.putExtra("COMMON_ENTITY_SUB", subEntity);
                        intent.putExtra("COMMON_DATA", deliveryEntity);
                        intent.putExtra("COMMON_DATA_SUB", flightDate);
                        startActivity(intent);
                    }
                }
            }
        });
        // A position click inside a row opens the rule fragment for that cabin, and unlike the row
        // click it has no fast-click guard.
        adapter.setOnPositionClickListener(new SupplierPlaneAdapter.OnPositionClickListener() {
            @Override
            public void onClick(int position) {
                selectedEntity = adapter.getEntry(position);
                showDetailFragment(selectedEntity);
            }
        });

        // Only the map for the current mode is built; the other field stays null. The refresh
        // listener below picks between the two fields by the same startType test, so they stay
        // matched.
        Map<String, String> map;
        if (startType == 538446105) {
            changedParams = new HashMap(8);
            changedParams.put("applyForId", notSimpleData.getApplyId());
            changedParams.put("fromCity", deliveryEntity.getTakeOffCity());
            changedParams.put("toCity", deliveryEntity.getToCity());
            changedParams.put("flightDate", flightDate);
            changedParams.put("flightNum", deliveryEntity.getFlightNum());
            changedParams.put("orderNumber", notSimpleData.getCustomId());
            changedParams.put("ticketNum", notSimpleData.getTicketNum());
            // supplierId comes from the cabin of the original order, so the order must have a
            // cabin.
            changedParams.put("supplierId", notSimpleData.getCabin().getSupplierId());
            map = changedParams;
        } else {
            simpleParams = new HashMap(8);
            simpleParams.put("applyForId", subEntity.getApplyId());
            simpleParams.put("fromCity", deliveryEntity.getTakeOffCity());
            simpleParams.put("toCity", deliveryEntity.getToCity());
            simpleParams.put("flightDate", flightDate);
            simpleParams.put("flightNum", deliveryEntity.getFlightNum());
            simpleParams.put("shareFlag", deliveryEntity.getShareFlag());
            // shareFlightNum is sent only for shared flights, those with a flag of "Y", while
            // shareFlag itself is always sent, even when it is empty.
            if (!TextUtils.isEmpty(deliveryEntity.getShareFlag()) && "Y".equals(deliveryEntity.getShareFlag()))
                simpleParams.put("shareFlightNum", deliveryEntity.getShareFlightNum());
            map = simpleParams;
        }
        requestCabins(map);

        // A pull resets pageIndex and resends the stored map for the current mode. The response
        // then replaces the rows through the same subscribers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                if (startType == 538446105) {
                    requestCabins(changedParams);
                } else {
                    requestCabins(simpleParams);
                }
            }
        });

        // Because requestCabins runs its work 500 ms later, the dialog is up before any subscriber
        // callback can dismiss it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * The footer is wanted only when the adapter reports exactly five rows. At count 5 it is
     * re-added if it was removed, or made visible if it is still the hidden one added in initData.
     * At count 4 or 6 it is removed.
     */
    private void updateFooterVisibility() {
        if (adapter.getCount() == 5) {
            if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(moreFooter);
            } else {
                if (moreFooter.getVisibility() == View.INVISIBLE)
                    moreFooter.setVisibility(View.VISIBLE);
            }
        } else {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(moreFooter);
            }
        }
    }

    /**
     * A footer tap tells the adapter to show all entries and drops the footer. The next response
     * that leaves five rows brings the footer back through updateFooterVisibility.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_more_carbins:
                adapter.setShowAll(true);
                listView.removeFooterView(moreFooter);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_supplier_plane_list);
        initViews();
    }

    @Override
    protected void onNoMore() {
        super.onNoMore();
    }

    /**
     * When the base class signals a request start, this hook also stops the pull-to-refresh
     * spinner.
     */
    @Override
    protected void onStartRequest(String action) {
        super.onStartRequest(action);
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onEndRequest() {
        super.onEndRequest();
    }

}
