/*
 * Searches one-way flights between two cities passed in by the caller, and lets the user pick a
 * departure day from a horizontal date strip, sort the results by take-off time or fare, and
 * narrow them in a pop-up filter panel. initData turns the intent extras into request parameters,
 * and searchFlights sends them through NetUtils. Each response replaces flightList, fills
 * flightAdapter, and goes through sortList, which marks the cheapest fares and, when filters or a
 * sort are active, rebuilds the shown list. The panel keeps an option list per category, a tag
 * list of chosen options, and add/remove journals plus snapshots, which the confirm, cancel and
 * clear buttons use to commit, roll back or wipe a selection. initViews runs initData before
 * initPopupView, and the response handler relies on the panel views that initPopupView creates.
 */
package com.obdevo.nortavel.booking.activity.sscl.plane;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.adapter.PlaneDateAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneInfoAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneListAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneSubmenuAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneSubmenuAdapter2;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.CustomerProgressDialog;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import rx.Subscriber;

/**
 * Activity that is itself the click listener for the filter anchor, the two sort rows and the
 * three panel buttons, the check-change listener for the two panel check boxes, and the date
 * strip's selection listener.
 */
public class ChoosePlaneListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PlaneDateAdapter.DateSelectListener {
    /**
     * Top-level filter categories for the panel's left column; loadFilterItems compares a category
     * title against these entries to decide which option list to build.
     */
    private static final String filterTitles[] = new String[]{"起飞时间", "机场", "机型", "航空公司"};
    /**
     * Category types, each equal to its own index, so a type is also the position of its category
     * in menuAdapter; getItem(type) and notifyItemChanged(type) across the class rely on this.
     */
    private static final int filterTypes[] = new int[]{0, 1, 2, 3};
    private TextView bookingPlaceText;
    private TextView bookingDateText;
    private TextView serviceRuleText;
    private TextView noticeText;
    private View selectAnchorView;
    private View selectedDivider;
    private TextView cancelText;
    private TextView clearText;
    private TextView sureText;
    private RecyclerView dateRecyclerView;
    private ColoredSwipe swipeRefresh;
    private LoadMoreRecyclerView flightListView;
    private View timeSortRow;
    private View priceSortRow;
    private TextView timeSortText;
    private TextView priceSortText;
    private ImageView timeArrow;
    private ImageView priceArrow;
    /**
     * Every flight from the latest response, kept apart from the adapter so that filtering and
     * building option lists start from the full result rather than from what is currently shown.
     */
    private ArrayList<Flight> flightList = new ArrayList<>();
    /**
     * Output of the confirm path of sortList, created on first use and handed to
     * flightAdapter.resetItems.
     */
    private ArrayList<Flight> resultFlightList;
    /**
     * Direction flag for the time row; while it is true, the next tap sorts earliest first and
     * sets it to false. A tap on the price row resets it to true.
     */
    private boolean timeDescending = true;
    /**
     * Same scheme as timeDescending but for fares; a tap on the time row resets it to true.
     */
    private boolean priceDescending = true;
    private PlaneDateAdapter dateAdapter;
    private PlaneListAdapter flightAdapter;
    private PlaneOrder applyDetailEntity;
    private CustomerProgressDialog progressDialog;
    private ChangeReason messageEntity;
    private String flightDate;
    private PlaneInfoAdapter menuAdapter;
    private PlaneSubmenuAdapter2 menuItemAdapter;
    private RecyclerView menuRecyclerView;
    private RecyclerView menuItemRecyclerView;
    private RecyclerView selectedInfoRecyclerView;
    private View filterPopupView;
    private CheckBox shareCheckBox;
    private CheckBox passStopCheckBox;
    /**
     * Request parameters for the default mode; initData creates this map only when singType is not
     * 538446105, so it stays null in the other mode.
     */
    private Map<String, String> commonParams;
    /**
     * Request parameters used when singType equals 538446105, including the original order's
     * fields; every use checks the mode first, so only the map that exists is touched.
     */
    private Map<String, String> supplierParams;
    /**
     * Set to zero on refresh and never to anything else in this class; searchFlights treats zero
     * as the first page when deciding whether to reapply filters.
     */
    private int pageIndex;
    private PlaneSubmenuAdapter selectedInfoAdapter;
    /**
     * Option lists, one per category, built on demand by loadFilterItems with the '不限' head at
     * index 0; the checked flags on these items record the user's picks.
     */
    private ArrayList<ApproverCheckItem> timeRangeFilters;
    private ArrayList<ApproverCheckItem> airportFilters;
    private ArrayList<ApproverCheckItem> planeSizeFilters;
    private ArrayList<ApproverCheckItem> airlineFilters;
    /**
     * Category items for the left column; item 0 starts checked, and whichever item is checked
     * decides which option list applyCheckedFilter shows.
     */
    private ArrayList<ApproverCheckItem> filterMenuItems;
    /**
     * Chosen options shown as tags; the confirm path of sortList filters by them. It is the list
     * handed to selectedInfoAdapter when that adapter is built.
     */
    private ArrayList<ApproverCheckItem> selectedFilters;
    /**
     * Options checked since the last confirm; entries are written only once filtersSaved is true,
     * and syncSelectedFilters uses them to undo those checks on cancel.
     */
    private ArrayList<ApproverCheckItem> addedFilters;
    /**
     * Options unchecked since the last confirm, kept under the same rule as addedFilters so that
     * cancel can check them again.
     */
    private ArrayList<ApproverCheckItem> removedFilters;
    /**
     * Items found in both journals, i.e. toggled both ways since the last confirm;
     * syncSelectedFilters rebuilds it on every call.
     */
    private Set<ApproverCheckItem> changedFilterSet;
    /**
     * Position in menuAdapter of the category whose options are shown; a tap on that same position
     * is ignored.
     */
    private int selectedMenuIndex;
    private boolean shareOnly;
    private boolean passStopOnly;
    private ApplyForDocument applyForEntity;
    /**
     * filtersSaved turns true at the first confirm and from then on enables the journals and the
     * rollback in cancelSelection; the other two flags hold the check-box states taken at the
     * latest confirm.
     */
    private boolean filtersSaved, savedShareOnly, savedPassStopOnly;
    /**
     * Tracks whether the tag adapter has items and is kept up to date by its data observer;
     * cancelSelection uses it to choose between a plain journal undo and a full rebuild from the
     * snapshots.
     */
    private boolean hasSelectedFilters;
    /**
     * Snapshots taken by saveFilterState of the shown column's selection, of each option list and
     * of the tags; cancelSelection restores from them and then sets them to null.
     */
    private ArrayList<ApproverCheckItem> savedMenuItems;
    private ArrayList<ApproverCheckItem> savedTimeRangeFilters;
    private ArrayList<ApproverCheckItem> savedAirportFilters;
    private ArrayList<ApproverCheckItem> savedPlaneSizeFilters;
    private ArrayList<ApproverCheckItem> savedAirlineFilters;
    private ArrayList<ApproverCheckItem> savedSelectedFilters;
    /**
     * Category item whose subChecked mark should be cleared once its options fall back to '不限';
     * refreshMenuState clears it when it differs from the category shown.
     */
    private ApproverCheckItem lastSubMenuItem;
    /**
     * Search mode read from the SING_TYPE extra, 231 by default; the value 538446105 selects the
     * other request, parameter map and response format in searchFlights.
     */
    private int singType;

    //选择日期
    @Override
    public void onDateSelected(Calendar calendar) {
        // Calendar.MONTH counts from zero, which is why the next line adds one.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //设置日期
        dateRecyclerView.scrollToPosition(dateAdapter.getSelectedPosition());
        // The label and flightDate both pad month and day to two digits; month 3 and day 5 give a
        // label starting "03月05日 " and a flightDate of "<year>-03-05".
        bookingDateText.setText((month < 10 ? "0" + month : month) + "月"
                + (day < 10 ? "0" + day : day) + "日 " + DateUtils.getDateToChinese2(calendar.getTimeInMillis()));
        //保存起飞日期
        flightDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
        // The old day's filters were built from that day's airports, plane sizes and airlines, so
        // they are wiped before the new day is searched.
        clearSelection();
        Map<String, String> params;
        // Only the map for the current mode exists, so the new date is written into that map and
        // the search reuses its other parameters.
        if (singType == 538446105) {
            supplierParams.put("flightDate", flightDate);
            params = supplierParams;
        } else {
            commonParams.put("flightDate", flightDate);
            params = commonParams;
        }
        searchFlights(params);
    }

    //选择价格、时间排序
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The filter anchor and the three panel buttons return at once; only the two sort rows
        // break out of the switch and reach sortList with their own id.
        switch (id) {
            case R.id.rl_choose_plane_select:
                showFilterPopup();
                return;

            case R.id.rl_choose_plane_time:
                // Only one arrow is visible at a time, and the confirm path of sortList reads
                // arrow visibility to learn which key the user chose last.
                if (timeArrow.getVisibility() == View.GONE) {
                    timeArrow.setVisibility(View.VISIBLE);
                }
                if (priceArrow.getVisibility() == View.VISIBLE) {
                    priceArrow.setVisibility(View.GONE);
                }
                // After this branch, timeDescending == false means earliest first, because the
                // comparator returns -1 for the earlier time when the flag is false. The flag
                // tells the next tap which way to flip, and the label names the order just
                // applied.
                if (timeDescending) {
                    timeDescending = false;
                    timeArrow.animate().rotation(0);
                    timeSortText.setText("时间早到晚");
                } else {
                    timeDescending = true;
                    timeArrow.animate().rotation(180);
                    timeSortText.setText("时间晚到早");
                }
                // Resetting the other row means its next tap starts with the ascending order, and
                // its label goes back to the neutral text that searchFlights checks to decide
                // whether a sort is active.
                priceDescending = true;
                priceSortText.setText("价格排序");
                break;

            case R.id.rl_choose_plane_price:
                if (priceArrow.getVisibility() == View.GONE) {
                    priceArrow.setVisibility(View.VISIBLE);
                }
                if (timeArrow.getVisibility() == View.VISIBLE) {
                    timeArrow.setVisibility(View.GONE);
                }
                // Mirrors the time row: priceDescending == false sorts the lowest fare first.
                if (priceDescending) {
                    priceDescending = false;
                    priceArrow.animate().rotation(0);
                    priceSortText.setText("价格低到高");
                } else {
                    priceDescending = true;
                    priceArrow.animate().rotation(180);
                    priceSortText.setText("价格高到低");
                }
                // Same reset as in the time branch, done from the other side.
                timeDescending = true;
                timeSortText.setText("时间排序");
                break;

            case R.id.tv_choose_plane_cancel:
                cancelSelection();
                return;

            case R.id.tv_choose_plane_clear:
                clearSelection();
                return;

            case R.id.tv_choose_plane_sure:
                confirmSelection();
                return;

            default:
                return;
        }
        sortList(id);//参数传id查看哪个值发生了变化
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the flags and the divider change here; the flight list is not filtered by these
        // boxes until the confirm button runs sortList.
        switch (compoundButton.getId()) {
            case R.id.cb_choose_plane_pass_stop:
                if (isChecked) {
                    passStopOnly = true;
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    passStopOnly = false;
                    // On uncheck the divider is hidden only when no tag is chosen.
                    if (CommonUtils.INSTANCE.isListEmpty(selectedFilters) && selectedDivider.getVisibility() == View.VISIBLE) {
                        selectedDivider.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.cb_choose_plane_share:
                if (isChecked) {
                    shareOnly = true;
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    shareOnly = false;
                    if (CommonUtils.INSTANCE.isListEmpty(selectedFilters) && selectedDivider.getVisibility() == View.VISIBLE) {
                        selectedDivider.setVisibility(View.GONE);
                    }
                }
        }
    }

    /** The fare as a number: an empty or null priceFare counts as 0; other text must be numeric. */
    private static double fare(Flight flight) {
        return TextUtils.isEmpty(flight.getPriceFare()) ? 0 : Double.parseDouble(flight.getPriceFare());
    }

    //时间、价格、筛选排序
    private void sortList(int id) {
        // The time and price branches sort the adapter's current items in place, so the shown
        // order changes without rebuilding the list.
        ArrayList<Flight> flightAdapterList = flightAdapter.getItems();
        // Runs after a fresh response. flightList is sorted by ascending fare, and every flight
        // whose fare text equals the cheapest one gets the lowest-price mark; fares 800, 650 and
        // 650 sort to 650, 650, 800, and both 650 flights are marked. The adapter's own order is
        // not changed here.
        if (id == 0 && !CommonUtils.INSTANCE.isListEmpty(flightAdapterList)) {//数据加载后标记最低价
            if (!CommonUtils.INSTANCE.isListEmpty(flightList)) {
                Collections.sort(flightList, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight flight1, Flight flight2) {
                        double price1 = fare(flight1);
                        double price2 = fare(flight2);
                        if (price1 == price2) return 0;
                        if (price1 < price2) return -1;
                        return 1;
                    }
                });
                //标记最低价
                Flight price = flightList.get(0);
                for (Flight f : flightList) {
                    if (price.getPriceFare().equals(f.getPriceFare()))
                        f.setLowestPrice(true);
                }
            }
        } else if (id == R.id.rl_choose_plane_time && !CommonUtils.INSTANCE.isListEmpty(flightAdapterList)) {//按照起飞时间排序
            // With timeDescending false, the earlier of two flights returns -1, so take-offs at
            // 07:00, 21:15 and 09:30 come out as 07:00, 09:30, 21:15; with the flag true the same
            // flights come out in reverse.
            Collections.sort(flightAdapterList, new Comparator<Flight>() {
                @Override
                public int compare(Flight flight1, Flight flight2) {
                    long time1 = DateUtils.getLongTime(flight1.getTakeOffTime());
                    long time2 = DateUtils.getLongTime(flight2.getTakeOffTime());
                    if (time1 == time2) return 0;
                    if (time1 < time2) {
                        return !timeDescending ? -1 : 1;
                    } else {
                        return !timeDescending ? 1 : -1;
                    }
                }
            });
        } else if (id == R.id.rl_choose_plane_price && !CommonUtils.INSTANCE.isListEmpty(flightAdapterList)) {//按照价格排序
            // Same scheme on fare(): with priceDescending false, the lowest fare comes first.
            Collections.sort(flightAdapterList, new Comparator<Flight>() {
                @Override
                public int compare(Flight flight1, Flight flight2) {
                    double price1 = fare(flight1);
                    double price2 = fare(flight2);
                    if (price1 == price2) return 0;
                    if (price1 < price2) {
                        return !priceDescending ? -1 : 1;
                    } else {
                        return !priceDescending ? 1 : -1;
                    }
                }
            });
        } else if (id == R.id.tv_choose_plane_sure) {//根据筛选条件显示
            // When earlier results exist, the adapter is emptied before the new result is added.
            if (resultFlightList == null) {
                resultFlightList = new ArrayList<>(7);
            } else if (resultFlightList.size() > 0) {
                flightAdapter.clear();
            }
            // With no tags, only the share and stop boxes filter a copy of flightList.
            if (CommonUtils.INSTANCE.isListEmpty(selectedFilters)) {
                ArrayList<Flight> data = new ArrayList<>(flightList);
                Iterator<Flight> iterator = data.iterator();
                Flight flight;
                while (iterator.hasNext()) {
                    flight = iterator.next();
                    // shareOnly drops flights whose share flag is "Y". passStopOnly drops flights
                    // whose stops field holds anything other than "0", so an empty stops value is
                    // kept as non-stop.
                    if (shareOnly && "Y".equals(flight.getShareFlag()) && data.contains(flight))
                        iterator.remove();
                    if (passStopOnly && !TextUtils.isEmpty(flight.getStops())
                            && !"0".equals(flight.getStops()) && data.contains(flight))
                        iterator.remove();
                }
                resultFlightList.addAll(data);
                if (!shareOnly && !passStopOnly && selectedDivider.getVisibility() == View.VISIBLE) {
                    selectedDivider.setVisibility(View.GONE);
                }
            } else {
                // With tags, each category gathers the flights that match any of its chosen
                // options; the categories are then combined further down.
                Set<Flight> intersectionSet = new HashSet<>(7);
                ArrayList<Flight> timeList = new ArrayList<>(7);
                ArrayList<Flight> planeSizeList = new ArrayList<>(7);
                ArrayList<Flight> airportList = new ArrayList<>(7);
                ArrayList<Flight> airlineList = new ArrayList<>(7);
                for (ApproverCheckItem menuItem : selectedFilters) {
                    for (Flight flight : flightList) {
                        if (menuItem.getType() == 0) {//起飞时间
                            long time = DateUtils.getLongTime(flight.getTakeOffTime());
                            // This sets the process-wide default zone, and the calendar is set to
                            // GMT+08 as well, so the hour boundaries below are placed in that
                            // zone.
                            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                            calendar.setTimeInMillis(time);
                            long startTime;
                            long endTime;
                            // Each range keeps the flight's own day and sets only the start and
                            // end times; a take-off at 07:30 gets a 06:00-12:00 window on that
                            // same day, and DateUtils.inRange decides whether the flight is inside
                            // it.
                            if ("00:00-06:00".equals(menuItem.getTitle())) {
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                startTime = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, 6);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                endTime = calendar.getTimeInMillis();
                                if (DateUtils.inRange(startTime, endTime, time))
                                    timeList.add(flight);
                            } else if ("06:00-12:00".equals(menuItem.getTitle())) {
                                calendar.set(Calendar.HOUR_OF_DAY, 6);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                startTime = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, 12);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                endTime = calendar.getTimeInMillis();
                                if (DateUtils.inRange(startTime, endTime, time))
                                    timeList.add(flight);
                            } else if ("12:00-18:00".equals(menuItem.getTitle())) {
                                calendar.set(Calendar.HOUR_OF_DAY, 12);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                startTime = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, 18);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                endTime = calendar.getTimeInMillis();
                                if (DateUtils.inRange(startTime, endTime, time))
                                    timeList.add(flight);
                            } else if ("18:00-24:00".equals(menuItem.getTitle())) {
                                calendar.set(Calendar.HOUR_OF_DAY, 18);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                startTime = calendar.getTimeInMillis();
                                // The last window ends at 23:59:59 on the same day, not at the
                                // next midnight.
                                calendar.set(Calendar.HOUR_OF_DAY, 23);
                                calendar.set(Calendar.MINUTE, 59);
                                calendar.set(Calendar.SECOND, 59);
                                calendar.set(Calendar.MILLISECOND, 0);
                                endTime = calendar.getTimeInMillis();
                                if (DateUtils.inRange(startTime, endTime, time))
                                    timeList.add(flight);
                            }
                        } else if (1 == menuItem.getType()) {//机场
                            // An airport option matches a flight that either takes off from or
                            // lands at that airport.
                            if (menuItem.getTitle().equals(flight.getTakeOffPortname()) || menuItem.getTitle().equals(flight.getLandingPortName())) {
                                airportList.add(flight);
                            }
                        } else if (2 == menuItem.getType()) {//机型
                            if (!TextUtils.isEmpty(flight.getPlaneSize())
                                    && menuItem.getTitle().startsWith(flight.getPlaneSize())) {
                                planeSizeList.add(flight);
                            }
                        } else if (3 == menuItem.getType()) {//航空公司
                            if (!TextUtils.isEmpty(flight.getAirlineName())
                                    && menuItem.getTitle().equals(flight.getAirlineName())) {
                                airlineList.add(flight);
                            }
                        }
                    }
                }
                // Union first, then intersection with each non-empty category. A flight survives
                // only if it matches every category that has tags. With tags 06:00-12:00 and
                // airline X, an airline-Y flight at 08:00 is in timeList but
                // retainAll(airlineList) removes it, while an airline-X flight at 09:00 stays.
                // Empty category lists are skipped so they do not remove everything.
                intersectionSet.addAll(timeList);
                intersectionSet.addAll(airportList);
                intersectionSet.addAll(airlineList);
                intersectionSet.addAll(planeSizeList);
                if (!CommonUtils.INSTANCE.isListEmpty(timeList)) intersectionSet.retainAll(timeList);
                if (!CommonUtils.INSTANCE.isListEmpty(airportList))
                    intersectionSet.retainAll(airportList);
                if (!CommonUtils.INSTANCE.isListEmpty(airlineList))
                    intersectionSet.retainAll(airlineList);
                if (!CommonUtils.INSTANCE.isListEmpty(planeSizeList))
                    intersectionSet.retainAll(planeSizeList);
                // A HashSet does not keep flight order, which is one reason for the sort below.
                resultFlightList.addAll(intersectionSet);
                Flight flight;
                // The check boxes are applied on top of the tag result, with the same rules as in
                // the no-tag branch.
                Iterator<Flight> iterator = resultFlightList.iterator();
                while (iterator.hasNext()) {
                    flight = iterator.next();
                    if (shareOnly && "Y".equals(flight.getShareFlag()) && resultFlightList.contains(flight))
                        iterator.remove();
                    if (passStopOnly && !TextUtils.isEmpty(flight.getStops())
                            && !"0".equals(flight.getStops()) && resultFlightList.contains(flight))
                        iterator.remove();
                }
                if (selectedDivider.getVisibility() == View.GONE)
                    selectedDivider.setVisibility(View.VISIBLE);
            }
            // resetItems receives resultFlightList before the sort, and the sort then runs on that
            // same list object.
            flightAdapter.resetItems(resultFlightList);
            //排序
            Collections.sort(resultFlightList, new Comparator<Flight>() {
                @Override
                public int compare(Flight flight1, Flight flight2) {
                    // The price arrow takes precedence when visible. If neither arrow is visible,
                    // every pair compares equal and the order stays as it is.
                    if (priceArrow.getVisibility() == View.VISIBLE) {
                        double price1 = fare(flight1);
                        double price2 = fare(flight2);
                        if (price1 == price2) return 0;
                        if (price1 < price2) {
                            return !priceDescending ? -1 : 1;
                        } else {
                            return !priceDescending ? 1 : -1;
                        }
                    } else if (timeArrow.getVisibility() == View.VISIBLE) {
                        long time1 = DateUtils.getLongTime(flight1.getTakeOffTime());
                        long time2 = DateUtils.getLongTime(flight2.getTakeOffTime());
                        if (time1 == time2) return 0;
                        if (time1 < time2) {
                            return !timeDescending ? -1 : 1;
                        } else {
                            return !timeDescending ? 1 : -1;
                        }
                    }
                    return 0;
                }
            });
        } else if (!CommonUtils.INSTANCE.isListEmpty(flightAdapterList)) {//默认按价格从低到高排序
            // Any other id falls back to ascending fare on the shown items.
            Collections.sort(flightAdapterList, new Comparator<Flight>() {
                @Override
                public int compare(Flight flight1, Flight flight2) {
                    double price1 = fare(flight1);
                    double price2 = fare(flight2);
                    if (price1 == price2) return 0;
                    if (price1 < price2) return -1;
                    return 1;
                }
            });
        }
        // Rebinds every row so that both the lowest-price marks and the new order appear.
        flightAdapter.notifyItemRangeChanged(0, flightAdapter.getItemCount());
    }

    private void selectFilterItem(int position, ApproverCheckItem item) {
        // Position 0 is the '不限' head of the shown category. Tapping it while it is already
        // checked does nothing; tapping it while unchecked drops every tag of that category and
        // rebuilds the category's option list, so all its options start unchecked.
        if (position == 0) {
            if (!item.isChecked()) {
                // Snapshot without reset, so that cancel can restore what was chosen before the
                // head was tapped.
                saveFilterState(false);
                ApproverCheckItem filterItem;
                Iterator<ApproverCheckItem> iterator = selectedFilters.iterator();
                while (iterator.hasNext()) {
                    filterItem = iterator.next();
                    if (filterItem.getType() == item.getType()) {
                        // The dropped tag is journaled as removed, and any earlier addition of it
                        // is cancelled, so the journals hold only the net change since the last
                        // confirm.
                        if (filtersSaved && !removedFilters.contains(filterItem)) {
                            removedFilters.add(filterItem);
                        }
                        if (filtersSaved && addedFilters.contains(filterItem)) {
                            addedFilters.remove(filterItem);
                        }
                        iterator.remove();
                        if (lastSubMenuItem != null && lastSubMenuItem.isSubChecked()) {
                            lastSubMenuItem.setSubChecked(false);
                            menuAdapter.notifyItemChanged(filterItem.getType());
                        }
                    }
                }
                selectedInfoAdapter.notifyDataSetChanged();
                // Points lastSubMenuItem at this category so that refreshMenuState clears its
                // mark.
                lastSubMenuItem = menuAdapter.getItem(item.getType());
                resetFilterGroup(item);
                refreshMenuState();
            }
            return;
        }
        // Any tap on a specific option clears the head.
        ApproverCheckItem headItem = menuItemAdapter.getItem(0);
        headItem.setChecked(false);
        menuItemAdapter.notifyItemChanged(0);
        switch (item.getType()) {
            case 0:
                // Unchecking removes the tag and journals a removal; checking adds the tag and
                // journals an addition. A tag is added or removed only when its presence in
                // selectedFilters has to change, so the same option is never listed twice.
                if (item.isChecked()) {
                    if (selectedFilters.contains(item)) {
                        if (filtersSaved && !removedFilters.contains(item)) {
                            removedFilters.add(item);
                        }
                        selectedInfoAdapter.removeItem(item);
                    }
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    if (filtersSaved && !addedFilters.contains(item)) {
                        addedFilters.add(item);
                    }
                    if (!selectedFilters.contains(item)) {
                        selectedInfoAdapter.addItem(item);
                    }
                }
                break;
            case 1:
                if (item.isChecked()) {
                    if (selectedFilters.contains(item)) {
                        if (filtersSaved && !removedFilters.contains(item)) {
                            removedFilters.add(item);
                        }
                        selectedInfoAdapter.removeItem(item);
                    }
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    if (filtersSaved && !addedFilters.contains(item)) {
                        addedFilters.add(item);
                    }
                    if (!selectedFilters.contains(item)) {
                        selectedInfoAdapter.addItem(item);
                    }
                }
                break;
            case 2:
                if (item.isChecked()) {
                    if (selectedFilters.contains(item)) {
                        if (filtersSaved && !removedFilters.contains(item)) {
                            removedFilters.add(item);
                        }
                        selectedInfoAdapter.removeItem(item);
                    }
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    if (filtersSaved && !addedFilters.contains(item)) {
                        addedFilters.add(item);
                    }
                    if (!selectedFilters.contains(item)) {
                        selectedInfoAdapter.addItem(item);
                    }
                }
                break;
            case 3:
                if (item.isChecked()) {
                    if (selectedFilters.contains(item)) {
                        if (filtersSaved && !removedFilters.contains(item)) {
                            removedFilters.add(item);
                        }
                        // In this category a removal also cancels a pending addition, and an
                        // addition further down cancels a pending removal.
                        if (filtersSaved && addedFilters.contains(item)) {
                            addedFilters.remove(item);
                        }
                        selectedInfoAdapter.removeItem(item);
                    }
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    if (filtersSaved && !addedFilters.contains(item)) {
                        addedFilters.add(item);
                    }
                    if (filtersSaved && removedFilters.contains(item)) {
                        removedFilters.remove(item);
                    }
                    if (!selectedFilters.contains(item)) {
                        selectedInfoAdapter.addItem(item);
                    }
                }
                break;
        }
        menuItemAdapter.notifyItemChanged(position);
        // When the shown column has no selected items left, the category's mark should go, and
        // refreshMenuState clears it through lastSubMenuItem.
        if (CommonUtils.INSTANCE.isListEmpty(menuItemAdapter.getSelectedItems()))
            lastSubMenuItem = menuAdapter.getItem(item.getType());
        // Runs after the toggle so the head and the category marks match the new selection.
        refreshMenuState();
    }

    private void resetFilterGroup(ApproverCheckItem item) {
        // Empties the shown options, the adapter's selection and this category's option list, then
        // reloads; loadFilterItems then builds fresh items with only the head checked.
        int type = item.getType();
        menuItemAdapter.clear();
        menuItemAdapter.getSelectedItems().clear();
        if (type == 0) {
            timeRangeFilters.clear();
        } else if (1 == type) {
            airportFilters.clear();
        } else if (2 == type) {
            planeSizeFilters.clear();
        } else if (3 == type) {
            airlineFilters.clear();
        }
        applyCheckedFilter(filterMenuItems);
    }

    //点击一级筛选选中其中一个,自动展开中间的二级筛选列表
    private void applyCheckedFilter(ArrayList<ApproverCheckItem> items) {
        // Only the first checked category is loaded; if none is checked, the option column keeps
        // what it had.
        for (int i = 0; i < items.size(); i++) {
            ApproverCheckItem item = items.get(i);
            if (item.isChecked()) {
                loadFilterItems(item);
                break;
            }
        }
    }

    private void searchFlights(Map params) {
        // False only while both sort labels still show their neutral text, that is, before any
        // sort row has been tapped, because each tap resets the other label.
        boolean sort = !"时间排序".equals(timeSortText.getText()) || !"价格排序".equals(priceSortText.getText());
        if (singType == 538446105) {
            // This mode answers with a raw JsonObject: an "rc" of "0" means success, and the
            // "data" array holds the flights.
            subscriptions.add(NetUtils.getInstance(this).searchZteSingChanges(params, new Subscriber<JsonObject>() {
                @Override
                public void onCompleted() {
                    // The dialog is dismissed on completion and on error, and shown again only if
                    // it is not already showing.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }

                //有返回数据
                @Override
                public void onNext(JsonObject json) {
                    // On success the old day's items are removed from the adapter, then the
                    // filters are wiped, because their option lists were built from the previous
                    // flightList.
                    if ("0".equals(json.get("rc").getAsString())) {
                        //先清空列表
                        if (!CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) flightAdapter.clear();
                        JsonArray jsonArray = json.getAsJsonArray("data");
                        ArrayList<Flight> list = gson.fromJson(jsonArray, new TypeToken<List<Flight>>() {
                        }.getType());
                        //存数据
                        clearSelection();
                        flightList.clear();
                        flightList.addAll(list);
                        //展示数据
                        flightAdapter.addUniqueItems(list);
                        sortList(0);
                        // On the first page with no tags and no active sort, the response is shown
                        // in server order with the lowest fares marked, and the method returns
                        // early.
                        if (pageIndex == 0 && CommonUtils.INSTANCE.isListEmpty(selectedFilters) && !sort) {
                            if (CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) {
                                flightListView.setEmpty("暂无更多数据");
                            }
                            return;
                        }
                        // Otherwise the list goes to the adapter again, and the confirm path of
                        // sortList rebuilds the shown list from flightList with the current tags,
                        // boxes and sort arrow.
                        flightAdapter.addUniqueItems(list);
                        sortList(0);
                        sortList(R.id.tv_choose_plane_sure);
                    } else {
                        // For a non-zero rc, the server's "msg" text is passed to c.a.
                        c.a(json.get("msg").getAsString());
                    }
                    // Checked on both outcomes, so an empty adapter shows the empty-list text.
                    if (CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) {
                        flightListView.setEmpty("暂无更多数据");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (!progressDialog.isShowing()) progressDialog.show();
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // On error, c.a receives a fixed failure text, and the adapter keeps whatever
                    // it showed before.
                    c.a("获取数据失败");
                }
            }));
        } else {
            // The default mode answers with a CommonBean. A null data element counts as no result
            // and goes straight to the empty check below.
            subscriptions.add(NetUtils.getInstance(this).searchZteFlights(params, new Subscriber<CommonBean>() {
                @Override
                public void onCompleted() {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }

                //有返回数据
                @Override
                public void onNext(CommonBean commonBean) {
                    // The flow from here on matches the other mode's success path.
                    JsonElement data = commonBean.getData();
                    if (data != null) {
                        //先清空列表
                        if (!CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) flightAdapter.clear();
                        ArrayList<Flight> list = gson.fromJson(data, new TypeToken<List<Flight>>() {
                        }.getType());
                        //存数据
                        clearSelection();
                        flightList.clear();
                        flightList.addAll(list);
                        //展示数据
                        flightAdapter.addUniqueItems(list);
                        sortList(0);
                        if (pageIndex == 0 && CommonUtils.INSTANCE.isListEmpty(selectedFilters) && !sort) {
                            if (CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) {
                                flightListView.setEmpty("暂无更多数据");
                            }
                            return;
                        }
                        flightAdapter.addUniqueItems(list);
                        sortList(0);
                        sortList(R.id.tv_choose_plane_sure);
                    }
                    //搜索没有结果
                    if (CommonUtils.INSTANCE.isListEmpty(flightAdapter.getItems())) {
                        flightListView.setEmpty("暂无更多数据");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (!progressDialog.isShowing()) progressDialog.show();
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    c.a("获取数据失败");
                }
            }));
        }
    }

    //选择了一级筛选后保存选中的二级筛选（筛选条件）
    private void saveFilterState(boolean reset) {
        // Reconciles the journals first, so the snapshot holds the tags as they stand once the
        // toggled items are undone. With reset, the tag list is then emptied.
        if (!CommonUtils.INSTANCE.isListEmpty(selectedFilters)) {
            syncSelectedFilters();
            savedSelectedFilters = new ArrayList<>(selectedFilters);
            if (reset) selectedInfoAdapter.clear();
        }
        // A snapshot is replaced only when its live list is non-empty; an empty list leaves the
        // older snapshot in place.
        if (!CommonUtils.INSTANCE.isListEmpty(timeRangeFilters)) {
            savedTimeRangeFilters = new ArrayList<>(timeRangeFilters);
            if (reset) timeRangeFilters.clear();
        }
        if (!CommonUtils.INSTANCE.isListEmpty(airportFilters)) {
            savedAirportFilters = new ArrayList<>(airportFilters);
            if (reset) airportFilters.clear();
        }
        if (!CommonUtils.INSTANCE.isListEmpty(planeSizeFilters)) {
            savedPlaneSizeFilters = new ArrayList<>(planeSizeFilters);
            if (reset) planeSizeFilters.clear();
        }
        if (!CommonUtils.INSTANCE.isListEmpty(airlineFilters)) {
            savedAirlineFilters = new ArrayList<>(airlineFilters);
            if (reset) airlineFilters.clear();
        }
        // savedMenuItems is copied whatever it holds, even when it is empty.
        savedMenuItems = new ArrayList<>(menuItemAdapter.getSelectedItems());
        // With reset, the shown column's selection and both journals are also emptied after
        // copying; clearSelection uses this form.
        if (reset) {
            menuItemAdapter.getSelectedItems().clear();
            menuItemAdapter.notifyDataSetChanged();
            if (!CommonUtils.INSTANCE.isListEmpty(addedFilters)) addedFilters.clear();
            if (!CommonUtils.INSTANCE.isListEmpty(removedFilters)) removedFilters.clear();
        }
    }

    private void initViews() {
        // Header texts get fixed sizes here instead of the layout's.
        bookingPlaceText = findViewById(R.id.tv_booking_place);
        bookingPlaceText.setTextSize(18);
        bookingDateText = findViewById(R.id.tv_booking_date);
        bookingDateText.setTextSize(12);
        // The service-rule text and the refresh views are looked up through
        // com.obdevo.zyrf.nortavel.R rather than this package's R.
        serviceRuleText = findViewById(com.obdevo.zyrf.nortavel.R.id.tv_service_rule);
        serviceRuleText.setVisibility(View.GONE);
        dateRecyclerView = findViewById(R.id.choose_plane_date);

        swipeRefresh = findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        flightListView = findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        flightListView.setBackgroundColor(getResources().getColor(R.color.background_check_in));
        flightListView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.comment_margin_8), 0, 0);
        // Starts with an empty empty-list text until a search finishes.
        flightListView.setEmpty("");

        noticeText = findViewById(R.id.tv_notification);
        // Optional notice: a JSON value stored under "orderPlatformNotice". Its
        // "orderSelectionPage" string is shown only when present, non-null and non-empty;
        // otherwise the notice view is hidden.
        KeyValue keyValue = PreferenceUtils.getInstance(this).getKeyValue("orderPlatformNotice");
        if (keyValue != null && !TextUtils.isEmpty(keyValue.getValue())) {
            JsonObject jsonObject = new Gson().fromJson(keyValue.getValue(), JsonObject.class);
            if (jsonObject != null && jsonObject.has("orderSelectionPage")
                    && !jsonObject.get("orderSelectionPage").isJsonNull()
                    && !TextUtils.isEmpty(jsonObject.get("orderSelectionPage").getAsString())) {
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(jsonObject.get("orderSelectionPage").getAsString());
            } else {
                noticeText.setVisibility(View.GONE);
            }
        } else {
            noticeText.setVisibility(View.GONE);
        }

        selectAnchorView = findViewById(R.id.rl_choose_plane_select);
        selectedDivider = findViewById(R.id.view_choose_plane_select);
        timeSortRow = findViewById(R.id.rl_choose_plane_time);
        timeSortText = findViewById(R.id.tv_choose_plane_select_time);
        timeArrow = findViewById(R.id.iv_choose_plane_select_time);
        // The time arrow starts hidden, and the price arrow keeps its layout visibility, which the
        // confirm path of sortList reads as the sort key.
        timeArrow.setVisibility(View.GONE);
        priceSortRow = findViewById(R.id.rl_choose_plane_price);
        priceSortText = findViewById(R.id.tv_choose_plane_select_price);
        priceArrow = findViewById(R.id.iv_choose_plane_select_price);

        selectAnchorView.setOnClickListener(this);
        timeSortRow.setOnClickListener(this);
        priceSortRow.setOnClickListener(this);
        // The pull spinner gets an end offset of 0, and onRefresh turns it off at once;
        // progressDialog shows loading instead.
        swipeRefresh.setProgressViewEndTarget(false, 0);

        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        // initData starts the first search before initPopupView builds the panel. The response
        // handler calls clearSelection, which needs shareCheckBox, passStopCheckBox and the panel
        // adapters that initPopupView creates.
        initData();
        initPopupView();
    }

    //数据初始化
    private void initData() {
        setTitle("", false);
        // With no SING_TYPE extra the mode is 231; only 538446105 selects the alternative search.
        singType = getIntent().getIntExtra("SING_TYPE", 231);
        applyDetailEntity = (PlaneOrder) getIntent().getSerializableExtra("delivery_entity_sub");
        applyForEntity = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");

        //接收参数
        String simpleData = getIntent().getStringExtra("simple_data");
        String notSimpleData = getIntent().getStringExtra("not_simple_data");
        messageEntity = (ChangeReason) getIntent().getSerializableExtra("msg");
        //显示地点
        bookingPlaceText.setText(simpleData + " - " + notSimpleData);

        // Both city names must resolve to cached airport data so that city codes are available;
        // otherwise a message is passed to c.a and the screen closes before any search.
        AirportCity airportCityBegin = CommonUtils.INSTANCE.getAirportCached(simpleData); //起始地
        AirportCity airportCityDestination = CommonUtils.INSTANCE.getAirportCached(notSimpleData);//目的地
        if (airportCityBegin == null) {
            c.a("起始地数据功能不全，暂时无法使用，请重新选择城市");
            finish();
            return;
        }
        if (airportCityDestination == null) {
            c.a("目的地数据功能不全，暂时无法使用，请重新选择城市");
            finish();
            return;
        }

        // Without the extra, the start day comes from now plus 86400000 ms (one day), passed
        // through DateUtils.getYearMonthDay.
        long startTime = getIntent().getLongExtra("just_complex_data", DateUtils.getYearMonthDay(System.currentTimeMillis() + 86400000L));
        //初始化日期,设置日期显示
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(startTime);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        bookingDateText.setText((month < 10 ? "0" + month : month) + "月"
                + (day < 10 ? "0" + day : day) + "日 " + DateUtils.getDateToChinese2(startTime));
        //初始化日期
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The date strip runs from now to the application's end date when an application was
        // passed in, otherwise to six months from now.
        if (applyForEntity != null) {
            calendar2.setTimeInMillis(applyForEntity.getApplyEndDate());
        } else {
            calendar2.add(Calendar.MONTH, 6);
        }

        dateAdapter = new PlaneDateAdapter(this, dateRecyclerView, calendar1, calendar2, startTime);
        dateAdapter.setDateSelectListener(this);
        dateRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateRecyclerView.setAdapter(dateAdapter);
        int position = dateAdapter.getSelectedPosition();
        // Scrolls only when the selected day sits at position 8 or later.
        if (position > 7) dateRecyclerView.scrollToPosition(position);

        //初始化适配器
        flightListView.setLayoutManager(new FullyLinearLayoutManager(this));
        flightAdapter = new PlaneListAdapter(this, null);
        flightListView.setAdapter(flightAdapter);
        flightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The next screen opens only when isNotFastClick returns true, so rapid repeat
                // taps are ignored.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Flight en = flightAdapter.getItem(position);
                    // The next screen receives the chosen flight under "delivery_entity" and the
                    // application under "delivery_entity_sub", which is the reverse of how this
                    // screen read those keys. It also gets the search date under "simple_data" and
                    // the order under "not_simple_data".
                    Intent intent = new Intent(ChoosePlaneListActivity.this, ChooseSupplierPlaneListActivity.class);
                    intent.putExtra("start_type", singType);
                    intent.putExtra("delivery_entity", en);
                    intent.putExtra("delivery_entity_sub", applyForEntity);
                    intent.putExtra("simple_data", flightDate);
                    intent.putExtra("not_simple_data", applyDetailEntity);
                    intent.putExtra("msg", messageEntity);
                    startActivity(intent);
                }
            }
        });
        //开始查询
        flightDate = DateUtils.getAccountDate(startTime);
        Map params;
        if (singType == 538446105) {
            supplierParams = new HashMap<>(8);
            // The original order's id, number, ticket number and cabin supplier are sent only when
            // an order was passed in, and in that case its getCabin() result must be non-null.
            if (applyDetailEntity != null) {
                supplierParams.put("applyForId", applyDetailEntity.getApplyId());
                supplierParams.put("orderNumber", applyDetailEntity.getCustomId());//原订单号
                supplierParams.put("ticketNum", applyDetailEntity.getTicketNum());//订单票号
                supplierParams.put("supplierId", applyDetailEntity.getCabin().getSupplierId());//供应商ID
            }
            supplierParams.put("fromCity", airportCityBegin.getCityCode()); //出发地三字码
            supplierParams.put("toCity", airportCityDestination.getCityCode());//目的地的三字码
            supplierParams.put("flightDate", flightDate);
            params = supplierParams;
        } else {
            commonParams = new HashMap<>(8);
            if (applyForEntity != null) {
                commonParams.put("applyForId", applyForEntity.getApplyId());
            }
            commonParams.put("fromCity", airportCityBegin.getCityCode()); //出发地三字码
            commonParams.put("toCity", airportCityDestination.getCityCode());//目的地的三字码
            commonParams.put("flightDate", flightDate);
            params = commonParams;
        }
        searchFlights(params);
        //刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, and the refresh re-sends the current day with
                // the page index back at zero.
                swipeRefresh.setRefreshing(false);
                pageIndex = 0;
                Map params;
                if (singType == 538446105) {
                    supplierParams.put("flightDate", flightDate);
                    params = supplierParams;
                } else {
                    commonParams.put("flightDate", flightDate);
                    params = commonParams;
                }
                searchFlights(params);
            }
        });
    }

    private void confirmSelection() {
        // The pop-up is dismissed and the filters applied; the journals are then emptied so later
        // changes are measured from this point. filtersSaved stays on for the rest of the screen's
        // life, and the check-box states are stored for cancel.
        PopMenuUtil.dismissPopMenu();
        sortList(R.id.tv_choose_plane_sure);//按照筛选条件排序
        addedFilters.clear();
        removedFilters.clear();
        filtersSaved = true;
        savedShareOnly = shareOnly;
        savedPassStopOnly = passStopOnly;
    }

    private void cancelSelection() {
        PopMenuUtil.dismissPopMenu();
        // Before any confirm there is nothing to roll back, so cancel just clears everything.
        // After a confirm the boxes are restored first; setChecked also fires onCheckedChanged.
        if (filtersSaved) {
            shareCheckBox.setChecked(savedShareOnly);
            shareOnly = savedShareOnly;
            passStopCheckBox.setChecked(savedPassStopOnly);
            passStopOnly = savedPassStopOnly;
            // If tags are still shown, undoing the journaled changes is enough; otherwise the
            // state is rebuilt from the snapshots taken by saveFilterState.
            if (hasSelectedFilters) {
                syncSelectedFilters();
            } else {
                syncSelectedFilters();
                // selectedFilters becomes a new list here, and selectedInfoAdapter.resetItems
                // receives it below.
                selectedFilters = new ArrayList<>(7);
                if (!CommonUtils.INSTANCE.isListEmpty(savedSelectedFilters)) {
                    // Items toggled both ways are dropped from the snapshot, and snapshot tags of
                    // the shown category are added to savedMenuItems so that column's selection
                    // comes back.
                    for (ApproverCheckItem item : changedFilterSet) {
                        if (savedSelectedFilters.contains(item)) {
                            savedSelectedFilters.remove(item);
                        }
                    }
                    ApproverCheckItem head = menuItemAdapter.getItem(0);
                    for (ApproverCheckItem filterItem : savedSelectedFilters) {
                        if (filterItem.getType() == head.getType()) {
                            if (!savedMenuItems.contains(filterItem)) {
                                savedMenuItems.add(filterItem);
                            }
                        }
                    }
                    selectedFilters.addAll(savedSelectedFilters);
                }
                if (!CommonUtils.INSTANCE.isListEmpty(savedMenuItems)) {
                    // The shown column's selection is then replaced entirely by savedMenuItems.
                    for (ApproverCheckItem filterItem : changedFilterSet) {
                        if (menuItemAdapter.getSelectedItems().contains(filterItem)) {
                            menuItemAdapter.getSelectedItems().remove(filterItem);
                        }
                    }
                    menuItemAdapter.getSelectedItems().clear();
                    menuItemAdapter.getSelectedItems().addAll(savedMenuItems);
                    menuItemAdapter.notifyDataSetChanged();
                }
                selectedInfoAdapter.resetItems(selectedFilters);
                // Each category list is rebuilt from its snapshot, and afterwards all snapshots
                // are set to null so a later cancel cannot reuse them.
                this.airlineFilters = new ArrayList<>(7);
                if (!CommonUtils.INSTANCE.isListEmpty(savedAirlineFilters)) {
                    airlineFilters.addAll(savedAirlineFilters);
                }
                this.planeSizeFilters = new ArrayList<>(7);
                if (!CommonUtils.INSTANCE.isListEmpty(savedPlaneSizeFilters)) {
                    planeSizeFilters.addAll(savedPlaneSizeFilters);
                }
                this.timeRangeFilters = new ArrayList<>(7);
                if (!CommonUtils.INSTANCE.isListEmpty(savedTimeRangeFilters)) {
                    timeRangeFilters.addAll(savedTimeRangeFilters);
                }
                this.airportFilters = new ArrayList<>(7);
                if (!CommonUtils.INSTANCE.isListEmpty(savedAirportFilters)) {
                    airportFilters.addAll(savedAirportFilters);
                }
                savedSelectedFilters = null;
                savedAirlineFilters = null;
                savedPlaneSizeFilters = null;
                savedTimeRangeFilters = null;
                savedAirportFilters = null;
                savedMenuItems = null;
            }
            // The shown options are reloaded, then each option matching a selected item by type
            // and title is checked; the match uses those two fields, not object identity.
            applyCheckedFilter(filterMenuItems);
            for (ApproverCheckItem selectedItem : menuItemAdapter.getSelectedItems()) {
                for (ApproverCheckItem item : menuItemAdapter.getItems()) {
                    if (selectedItem.getType() == item.getType() && selectedItem.getTitle().equals(item.getTitle())
                            && !item.isChecked()) {
                        item.setChecked(true);
                        break;
                    }
                }
            }
            menuItemAdapter.notifyDataSetChanged();
            // Heads and category marks are recomputed once the checks are in place.
            refreshMenuState();
            return;
        }
        clearSelection();
    }

    private void updateSubMenuChecks() {
        // For every category other than the one shown, counts checked options after the head. With
        // none, the head is checked and the category's mark cleared; with at least one, the head
        // is unchecked, the mark set and the divider shown. Airport options [不限, A, B] with only B
        // checked give a count of 1, so the airport category is marked. The shown category is
        // handled by refreshMenuState.
        ApproverCheckItem head = menuItemAdapter.getItem(0);
        if (!CommonUtils.INSTANCE.isListEmpty(airportFilters)) {
            ApproverCheckItem item = airportFilters.get(0);
            if (head.getType() != item.getType()) {
                int count = airportFilters.size();
                int checkedCount = 0;
                ApproverCheckItem presentItem;
                for (int i = 1; i < count; i++) {
                    presentItem = airportFilters.get(i);
                    if (presentItem.isChecked()) {
                        checkedCount++;
                    }
                }
                if (checkedCount < 1) {
                    if (!item.isChecked()) {
                        item.setChecked(true);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(false);
                    menuAdapter.notifyItemChanged(item.getType());
                } else {
                    if (item.isChecked()) {
                        item.setChecked(false);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(true);
                    menuAdapter.notifyItemChanged(item.getType());
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (!CommonUtils.INSTANCE.isListEmpty(timeRangeFilters)) {
            ApproverCheckItem item = timeRangeFilters.get(0);
            if (head.getType() != item.getType()) {
                int count = timeRangeFilters.size();
                int checkedCount = 0;
                ApproverCheckItem presentItem;
                for (int i = 1; i < count; i++) {
                    presentItem = timeRangeFilters.get(i);
                    if (presentItem.isChecked()) {
                        checkedCount++;
                    }
                }
                if (checkedCount < 1) {
                    if (!item.isChecked()) {
                        item.setChecked(true);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(false);
                    menuAdapter.notifyItemChanged(item.getType());
                } else {
                    if (item.isChecked()) {
                        item.setChecked(false);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(true);
                    menuAdapter.notifyItemChanged(item.getType());
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (!CommonUtils.INSTANCE.isListEmpty(planeSizeFilters)) {
            ApproverCheckItem item = planeSizeFilters.get(0);
            if (head.getType() != item.getType()) {
                int count = planeSizeFilters.size();
                int checkedCount = 0;
                ApproverCheckItem presentItem;
                for (int i = 1; i < count; i++) {
                    presentItem = planeSizeFilters.get(i);
                    if (presentItem.isChecked()) {
                        checkedCount++;
                    }
                }
                if (checkedCount < 1) {
                    if (!item.isChecked()) {
                        item.setChecked(true);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(false);
                    menuAdapter.notifyItemChanged(item.getType());
                } else {
                    if (item.isChecked()) {
                        item.setChecked(false);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(true);
                    menuAdapter.notifyItemChanged(item.getType());
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (!CommonUtils.INSTANCE.isListEmpty(airlineFilters)) {
            ApproverCheckItem item = airlineFilters.get(0);
            if (head.getType() != item.getType()) {
                int count = airlineFilters.size();
                int checkedCount = 0;
                ApproverCheckItem presentItem;
                for (int i = 1; i < count; i++) {
                    presentItem = airlineFilters.get(i);
                    if (presentItem.isChecked()) {
                        checkedCount++;
                    }
                }
                if (checkedCount < 1) {
                    if (!item.isChecked()) {
                        item.setChecked(true);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(false);
                    menuAdapter.notifyItemChanged(item.getType());
                } else {
                    if (item.isChecked()) {
                        item.setChecked(false);
                    }
                    menuAdapter.getItems().get(item.getType()).setSubChecked(true);
                    menuAdapter.notifyItemChanged(item.getType());
                    if (selectedDivider.getVisibility() == View.GONE) {
                        selectedDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    //清空筛选数据
    private void clearSelection() {
        // setChecked(false) fires onCheckedChanged, which also clears the flag and may hide the
        // divider.
        if (shareCheckBox.isChecked()) {
            shareCheckBox.setChecked(false);
            shareOnly = false;
        }
        if (passStopCheckBox.isChecked()) {
            passStopCheckBox.setChecked(false);
            passStopOnly = false;
        }
        // Snapshot with reset: the current choices are saved for cancel, then the live option
        // lists, tags and journals are emptied.
        saveFilterState(true);
        // The menu column is rebuilt from filterMenuItems, whose checked flags still mark the
        // category last shown, and the option column is reloaded for that category.
        menuAdapter.clear();
        menuAdapter.addAllItems(filterMenuItems);
        menuItemAdapter.clear();
        applyCheckedFilter(filterMenuItems);
        selectedInfoAdapter.clear();
        clearSubChecked();
        if (selectedDivider.getVisibility() == View.VISIBLE) {
            selectedDivider.setVisibility(View.GONE);
        }
    }

    private void syncSelectedFilters() {
        changedFilterSet = new HashSet<>(7);
        if (!CommonUtils.INSTANCE.isListEmpty(addedFilters)) {
            changedFilterSet.addAll(addedFilters);
        }
        if (!CommonUtils.INSTANCE.isListEmpty(removedFilters)) {
            changedFilterSet.addAll(removedFilters);
        }
        changedFilterSet.retainAll(addedFilters);
        changedFilterSet.retainAll(removedFilters);
        for (ApproverCheckItem item : changedFilterSet) {
            if (selectedFilters.contains(item)) {
                selectedFilters.remove(item);
            }
        }
        addedFilters.removeAll(changedFilterSet);
        removedFilters.removeAll(changedFilterSet);
        if (!CommonUtils.INSTANCE.isListEmpty(addedFilters)) {
            int index;
            for (ApproverCheckItem item : addedFilters) {
                if (item.getType() == 0 && timeRangeFilters.contains(item)) {
                    index = timeRangeFilters.indexOf(item);
                    timeRangeFilters.get(index).setChecked(false);
                } else if (1 == item.getType() && airportFilters.contains(item)) {
                    index = airportFilters.indexOf(item);
                    airportFilters.get(index).setChecked(false);
                } else if (2 == item.getType() && planeSizeFilters.contains(item)) {
                    index = planeSizeFilters.indexOf(item);
                    planeSizeFilters.get(index).setChecked(false);
                } else if (3 == item.getType() && airlineFilters.contains(item)) {
                    index = airlineFilters.indexOf(item);
                    airlineFilters.get(index).setChecked(false);
                }
                ApproverCheckItem head = menuItemAdapter.getItem(0);
                if (item.getType() == head.getType() && menuItemAdapter.getSelectedItems().contains(item)) {
                    menuItemAdapter.getSelectedItems().remove(item);
                    menuItemAdapter.notifyDataSetChanged();
                }
            }
            selectedInfoAdapter.removeItems(addedFilters);
            addedFilters.clear();
        }
        if (!CommonUtils.INSTANCE.isListEmpty(removedFilters)) {
            int index;
            for (ApproverCheckItem item : removedFilters) {
                if (selectedFilters.contains(item)) {
                    continue;
                }
                if (item.getType() == 0 && timeRangeFilters.contains(item)) {
                    index = timeRangeFilters.indexOf(item);
                    timeRangeFilters.get(index).setChecked(true);
                } else if (1 == item.getType() && airportFilters.contains(item)) {
                    index = airportFilters.indexOf(item);
                    airportFilters.get(index).setChecked(true);
                } else if (2 == item.getType() && planeSizeFilters.contains(item)) {
                    index = planeSizeFilters.indexOf(item);
                    planeSizeFilters.get(index).setChecked(true);
                } else if (3 == item.getType() && airlineFilters.contains(item)) {
                    index = airlineFilters.indexOf(item);
                    airlineFilters.get(index).setChecked(true);
                }
                if (!"不限".equals(item.getTitle())) {
                    ApproverCheckItem head = menuItemAdapter.getItem(0);
                    if (item.getType() == head.getType() && !menuItemAdapter.getSelectedItems().contains(item)) {
                        menuItemAdapter.getSelectedItems().add(item);
                        menuItemAdapter.notifyDataSetChanged();
                    }
                }
            }
            selectedInfoAdapter.addAllItems(removedFilters);
            removedFilters.clear();
        }
    }

    private void clearSubChecked() {
        // Menu positions equal types, so notifyItemChanged(type) rebinds the right row.
        for (ApproverCheckItem item : menuAdapter.getItems()) {
            if (item.isSubChecked()) {
                item.setSubChecked(false);
                menuAdapter.notifyItemChanged(item.getType());
            }
        }
    }

    private void initPopupView() {
        // The panel view and its listeners are built only once; the category items and adapters
        // below are recreated on every call.
        if (filterPopupView == null) {
            filterPopupView = LayoutInflater.from(this).inflate(R.layout.pop_choose_plane_info, null);
            cancelText = filterPopupView.findViewById(R.id.tv_choose_plane_cancel);
            cancelText.setOnClickListener(this);
            clearText = filterPopupView.findViewById(R.id.tv_choose_plane_clear);
            clearText.setOnClickListener(this);
            sureText = filterPopupView.findViewById(R.id.tv_choose_plane_sure);
            sureText.setOnClickListener(this);

            shareCheckBox = filterPopupView.findViewById(R.id.cb_choose_plane_share);
            shareCheckBox.setOnCheckedChangeListener(this);
            passStopCheckBox = filterPopupView.findViewById(R.id.cb_choose_plane_pass_stop);
            passStopCheckBox.setOnCheckedChangeListener(this);

            menuRecyclerView = filterPopupView.findViewById(R.id.rv_choose_plane_menu);
            menuRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
            menuItemRecyclerView = filterPopupView.findViewById(R.id.rv_choose_plane_menu_item);
            menuItemRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
            selectedInfoRecyclerView = filterPopupView.findViewById(R.id.rv_choose_plane_selected_info);
            selectedInfoRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            DividerDecoration decoration = new DividerDecoration(this, 1);
            decoration.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.background_check_in)));
            menuItemRecyclerView.addItemDecoration(decoration);
        }

        int count = filterTitles.length;
        filterMenuItems = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Only the first category starts checked, so the first option column shown holds the
            // take-off time ranges.
            if (i == 0) {
                selectedMenuIndex = i;
                filterMenuItems.add(new ApproverCheckItem(filterTypes[i], filterTitles[i], true));
            } else {
                filterMenuItems.add(new ApproverCheckItem(filterTypes[i], filterTitles[i]));
            }
        }
        // menuAdapter gets a new list, but it holds the same item objects as filterMenuItems, so
        // checked and subChecked flags set through either one show in both.
        menuAdapter = new PlaneInfoAdapter(this, new ArrayList<>(filterMenuItems));
        menuRecyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Switching category moves the checked flag, clears the shown options and their
                // selection, and loads the newly checked category's options.
                if (selectedMenuIndex != position) {
                    menuAdapter.getItem(position).setChecked(true);
                    menuAdapter.getItem(selectedMenuIndex).setChecked(false);
                    menuAdapter.notifyItemChanged(selectedMenuIndex);
                    menuAdapter.notifyItemChanged(position);
                    selectedMenuIndex = position;
                    menuItemAdapter.clear();
                    menuItemAdapter.getSelectedItems().clear();
                    applyCheckedFilter(menuAdapter.getItems());
                }
            }
        });

        menuItemAdapter = new PlaneSubmenuAdapter2(this, null);
        menuItemRecyclerView.setAdapter(menuItemAdapter);
        menuItemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ApproverCheckItem selectedItem = menuItemAdapter.getItem(position);
                selectFilterItem(position, selectedItem);
            }
        });

        // The journals start empty and receive nothing until filtersSaved turns true.
        selectedFilters = new ArrayList<>(7);//已选条件（标签）
        addedFilters = new ArrayList<>(7);
        removedFilters = new ArrayList<>(7);
        selectedInfoAdapter = new PlaneSubmenuAdapter(this, selectedFilters);
        selectedInfoRecyclerView.setAdapter(selectedInfoAdapter);
        // The observer shows the tag row only while tags exist, colours the clear button to match,
        // and keeps hasSelectedFilters in step.
        selectedInfoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (CommonUtils.INSTANCE.isListEmpty(selectedInfoAdapter.getItems())) {
                    selectedInfoRecyclerView.setVisibility(View.GONE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else if (selectedInfoRecyclerView.getVisibility() == View.GONE) {
                    selectedInfoRecyclerView.setVisibility(View.VISIBLE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.colorPrimary));
                    hasSelectedFilters = true;
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (CommonUtils.INSTANCE.isListEmpty(selectedInfoAdapter.getItems())) {
                    selectedInfoRecyclerView.setVisibility(View.GONE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else if (selectedInfoRecyclerView.getVisibility() == View.GONE) {
                    selectedInfoRecyclerView.setVisibility(View.VISIBLE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.colorPrimary));
                    hasSelectedFilters = true;
                }
                // The tag inserted at positionStart gives the category to mark; its type again
                // serves as the menu position.
                ApproverCheckItem selectedItem = selectedInfoAdapter.getItem(positionStart);
                ApproverCheckItem filterItem = menuAdapter.getItem(selectedItem.getType());
                if (!filterItem.isSubChecked()) {
                    filterItem.setSubChecked(true);
                }
                menuAdapter.notifyItemChanged(selectedItem.getType());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (CommonUtils.INSTANCE.isListEmpty(selectedInfoAdapter.getItems())) {
                    selectedInfoRecyclerView.setVisibility(View.GONE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else if (selectedInfoRecyclerView.getVisibility() == View.GONE) {
                    selectedInfoRecyclerView.setVisibility(View.VISIBLE);
                    clearText.setTextColor(ContextCompat.getColor(ChoosePlaneListActivity.this, R.color.colorPrimary));
                    hasSelectedFilters = true;
                }
            }
        });
        selectedInfoAdapter.setOnItemClickListener(new PlaneSubmenuAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, ApproverCheckItem item) {
                // Tapping a tag removes it through deselectFilterItem.
                deselectFilterItem(position, item);
            }
        });
        selectedInfoRecyclerView.setVisibility(View.GONE);
    }

    //展示筛选列表
    private void showFilterPopup() {
        PopMenuUtil.showPopMenu(filterPopupView, selectAnchorView, null, Gravity.BOTTOM);
    }

    private void deselectFilterItem(int position, ApproverCheckItem selectedItem) {
        // Finds the option with the tag's title in its category's list and unchecks it; position
        // becomes that option's index. If no option matches, or the match is the head at index 0,
        // nothing else happens.
        int type = selectedItem.getType();
        boolean refresh = false;
        int count;
        if (type == 0) {
            ApproverCheckItem item;
            count = timeRangeFilters.size();
            for (int i = 0; i < count; i++) {
                item = timeRangeFilters.get(i);
                if (item.getTitle().equals(selectedItem.getTitle())) {
                    refresh = true;
                    position = i;
                    item.setChecked(false);
                    break;
                }
            }
        } else if (1 == type) {
            ApproverCheckItem item;
            count = airportFilters.size();
            for (int i = 0; i < count; i++) {
                item = airportFilters.get(i);
                if (item.getTitle().equals(selectedItem.getTitle())) {
                    refresh = true;
                    position = i;
                    item.setChecked(false);
                    break;
                }
            }
        } else if (2 == type) {
            ApproverCheckItem item;
            count = planeSizeFilters.size();
            for (int i = 0; i < count; i++) {
                item = planeSizeFilters.get(i);
                if (item.getTitle().equals(selectedItem.getTitle())) {
                    refresh = true;
                    position = i;
                    item.setChecked(false);
                    break;
                }
            }
        } else if (3 == type) {
            ApproverCheckItem item;
            count = airlineFilters.size();
            for (int i = 0; i < count; i++) {
                item = airlineFilters.get(i);
                if (item.getTitle().equals(selectedItem.getTitle())) {
                    refresh = true;
                    position = i;
                    item.setChecked(false);
                    break;
                }
            }
        }
        if (refresh && position != 0) {
            count = 0;
            // Counts this category's tags before removal; if this is the last one, the category's
            // mark is cleared.
            for (int i = 0; i < selectedFilters.size(); i++) {
                ApproverCheckItem selectedFilter = selectedFilters.get(i);
                if (selectedItem.getType() == selectedFilter.getType()) {
                    count++;
                }
            }
            if (count < 2) {
                lastSubMenuItem = menuAdapter.getItem(selectedItem.getType());
                if (lastSubMenuItem.isSubChecked()) {
                    lastSubMenuItem.setSubChecked(false);
                    menuAdapter.notifyItemChanged(lastSubMenuItem.getType());
                }
            }
            // Journaled like a tap on the option itself, so cancel can bring the tag back.
            if (filtersSaved && !removedFilters.contains(selectedItem)) {
                removedFilters.add(selectedItem);
            }
            if (filtersSaved && addedFilters.contains(selectedItem)) {
                addedFilters.remove(selectedItem);
            }
            selectedInfoAdapter.removeItem(selectedItem);
            menuItemAdapter.notifyItemChanged(position);
            // Recomputes heads and marks after the removal.
            refreshMenuState();
        }
    }

    //加载一级筛选对应的二级筛选项
    private void loadFilterItems(ApproverCheckItem approverItem) {
        // Shows the option list for the given category and reuses the list when it is non-empty.
        // The time ranges are fixed; airports, plane sizes and airline names are gathered from
        // flightList through a HashSet before being added after the head.
        if (filterTitles[0].equals(approverItem.getTitle())) {//起飞时间
            if (!CommonUtils.INSTANCE.isListEmpty(timeRangeFilters)) {
                menuItemAdapter.clear();
                menuItemAdapter.addAllItems(timeRangeFilters);
                return;
            }
            if (timeRangeFilters == null) timeRangeFilters = new ArrayList<>(7);
            timeRangeFilters.add(new ApproverCheckItem(filterTypes[0], "不限", true));
            //手动写死
            timeRangeFilters.add(new ApproverCheckItem(filterTypes[0], "00:00-06:00"));
            timeRangeFilters.add(new ApproverCheckItem(filterTypes[0], "06:00-12:00"));
            timeRangeFilters.add(new ApproverCheckItem(filterTypes[0], "12:00-18:00"));
            timeRangeFilters.add(new ApproverCheckItem(filterTypes[0], "18:00-24:00"));
            menuItemAdapter.clear();
            menuItemAdapter.addAllItems(timeRangeFilters);
        } else if (filterTitles[1].equals(approverItem.getTitle())) {//机场
            if (!CommonUtils.INSTANCE.isListEmpty(airportFilters)) {
                menuItemAdapter.clear();
                menuItemAdapter.addAllItems(airportFilters);
                return;
            }
            // With no flights there is nothing to list, and the option column is left as it was.
            if (CommonUtils.INSTANCE.isListEmpty(flightList)) return;
            if (airportFilters == null) airportFilters = new ArrayList<>(7);
            Set<ApproverCheckItem> filterSet = new HashSet<>(7);
            airportFilters.add(new ApproverCheckItem(filterTypes[1], "不限", true));
            for (Flight flight : flightList) {
                filterSet.add(new ApproverCheckItem(filterTypes[1], flight.getTakeOffPortname()));
                filterSet.add(new ApproverCheckItem(filterTypes[1], flight.getLandingPortName()));
            }
            airportFilters.addAll(filterSet);
            menuItemAdapter.clear();
            menuItemAdapter.addAllItems(airportFilters);
        } else if (filterTitles[2].equals(approverItem.getTitle())) {//机型
            if (!CommonUtils.INSTANCE.isListEmpty(planeSizeFilters)) {
                menuItemAdapter.clear();
                menuItemAdapter.addAllItems(planeSizeFilters);
                return;
            }
            if (CommonUtils.INSTANCE.isListEmpty(flightList)) return;
            if (planeSizeFilters == null) planeSizeFilters = new ArrayList<>(7);
            Set<ApproverCheckItem> filterSet = new HashSet<>(7);
            planeSizeFilters.add(new ApproverCheckItem(filterTypes[2], "不限", true));
            for (Flight flight : flightList) {
                // Flights with an empty plane size or airline name add no option.
                if (TextUtils.isEmpty(flight.getPlaneSize())) continue;
                // The title gets "型机" appended, while sortList matches on the plain size with
                // startsWith.
                filterSet.add(new ApproverCheckItem(filterTypes[2], flight.getPlaneSize() + "型机"));
            }
            planeSizeFilters.addAll(filterSet);
            menuItemAdapter.clear();
            menuItemAdapter.addAllItems(planeSizeFilters);
        } else if (filterTitles[3].equals(approverItem.getTitle())) {//航空公司
            if (!CommonUtils.INSTANCE.isListEmpty(airlineFilters)) {
                menuItemAdapter.clear();
                menuItemAdapter.addAllItems(airlineFilters);
                return;
            }
            if (CommonUtils.INSTANCE.isListEmpty(flightList)) return;
            if (airlineFilters == null) airlineFilters = new ArrayList<>(7);
            Set<ApproverCheckItem> filterSet = new HashSet<>(7);
            airlineFilters.add(new ApproverCheckItem(filterTypes[3], "不限", true));
            for (Flight flight : flightList) {
                if (TextUtils.isEmpty(flight.getAirlineName())) continue;
                filterSet.add(new ApproverCheckItem(filterTypes[3], flight.getAirlineName()));
            }
            airlineFilters.addAll(filterSet);
            menuItemAdapter.clear();
            menuItemAdapter.addAllItems(airlineFilters);
        }
    }

    public void refreshMenuState() {
        // Posted to the option list's message queue, so it runs after the calling handler has
        // finished its adapter changes. It then sets the head and the mark for the shown category,
        // and updateSubMenuChecks does the same for the others.
        menuItemRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ApproverCheckItem> selectedItems = menuItemAdapter.getSelectedItems();
                ApproverCheckItem headItem = menuItemAdapter.getItem(0);
                ApproverCheckItem filterItem = menuAdapter.getItems().get(headItem.getType());
                if (CommonUtils.INSTANCE.isListEmpty(selectedItems)) {
                    headItem.setChecked(true);
                    menuItemAdapter.notifyItemChanged(0);
                    if (filterItem.isSubChecked()) {
                        filterItem.setSubChecked(false);
                        menuAdapter.notifyItemChanged(filterItem.getType());
                    }
                    if (lastSubMenuItem != null
                            && lastSubMenuItem.getType() != filterItem.getType() && lastSubMenuItem.isSubChecked()) {
                        lastSubMenuItem.setSubChecked(false);
                        menuAdapter.notifyItemChanged(lastSubMenuItem.getType());
                    }
                } else {
                    if (headItem.isChecked()) {
                        headItem.setChecked(false);
                        menuItemAdapter.notifyItemChanged(0);
                    }
                    if (!filterItem.isSubChecked()) {
                        filterItem.setSubChecked(true);
                        menuAdapter.notifyItemChanged(filterItem.getType());
                    }
                }
                updateSubMenuChecks();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews binds the views, then runs the first search and builds the filter panel.
        setContentView(R.layout.activity_choose_plane_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the filter pop-up so it is not left showing after the activity is gone.
        PopMenuUtil.dismissPopMenu();
    }

    @Override
    protected void onStartRequest(String requestFlag) {
        super.onStartRequest(requestFlag);
        // BaseActivity request hook: a request start stops the pull spinner, while the end and
        // no-more hooks below pass the load state to the list view.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onEndRequest() {
        super.onEndRequest();
        flightListView.loadSuccess();
    }

    @Override
    protected void onNoMore() {
        super.onNoMore();
        flightListView.loadNomore();
    }
}
