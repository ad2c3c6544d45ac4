/*
 * Shows one month of the user's check-ins as a day-grouped list together with an AMap map.
 * onCreate wires up the map, the geocoder, the list and a year/month dialog, then loads the
 * current month. loadHistory is called both at startup and from the dialog's confirm button; it
 * fetches one month from StaffService, groups the records by day and points the shared marker at
 * the first record. Tapping a record moves the marker, while reverse geocoding only re-centers the
 * camera. The MapView lifecycle calls are forwarded from the matching activity callbacks, which
 * the map view needs in order to render and release its resources.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能：签到历史页面
 */
public class CheckInHistoryActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, HistoryGroupAdapter.OnRecordClickListener {

    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOptions;
    /**
     * The single marker is created once in onCreate; loadHistory and onClick only move, show or
     * hide this marker.
     */
    private Marker marker;
    /**
     * Stays null if its constructor throws AMapException, and in that case reverseGeocode does
     * nothing.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Built once by showDatePicker and reused on every title tap; each confirm reloads the chosen
     * month.
     */
    private AlertDialog dateDialog;

    private TextView emptyView;
    private TextView dateText;
    private TextView countText;

    /**
     * Holds the records grouped by day, and its item keys are day-start times sorted newest first.
     */
    private HistoryGroupAdapter adapter;

    /**
     * Builds the picker with 201 years from 1900 to 2100 and zero-padded months "01" to "12",
     * preselects the current year and month, and stores the dialog without showing it.
     */
    private void showDatePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_in_history, null);
        final RecyclerView year = (RecyclerView) view.findViewById(R.id.rv_check_in_history_year);
        final RecyclerView month = (RecyclerView) view.findViewById(R.id.rv_check_in_history_month);
        ArrayList<String> years = new ArrayList<>();
        for (int i = 1900; i <= 2100; ++i)
            years.add(String.valueOf(i));
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; ++i)
            months.add(i < 10 ? "0" + i : String.valueOf(i));

        // This changes the process-wide default time zone as well as this calendar's, so later
        // date code that uses the default zone also works in GMT+08.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String currentYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based: in March it gives 2, formatted as "02", which sits at
        // index 1 of the months list; the +1 below then selects index 2, which is "03".
        int currentMonthInt = calendar.get(Calendar.MONTH);
        String currentMonth = currentMonthInt < 10 ? "0" + currentMonthInt : String.valueOf(currentMonthInt);

        final SingleChoiceAdapter yearAdapter = new SingleChoiceAdapter(this, years);
        // Year Y sits at position Y minus 1900, because the list starts at 1900.
        int selection = yearAdapter.indexOfItem(currentYear);
        yearAdapter.setSelectedPosition(selection);
        year.setAdapter(yearAdapter);
        year.setLayoutManager(new LinearLayoutManager(this));
        year.scrollToPosition(selection);
        final SingleChoiceAdapter monthAdapter = new SingleChoiceAdapter(this, months);
        int monthSelection = monthAdapter.indexOfItem(currentMonth);
        monthAdapter.setSelectedPosition(monthSelection + 1);
        month.setAdapter(monthAdapter);
        month.setLayoutManager(new LinearLayoutManager(this));
        month.scrollToPosition(monthSelection);

        dateDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The selected strings are joined as "yyyy-MM" and parsed back to
                        // milliseconds, and loadHistory then widens that value to the whole month.
                        String yearStr = (String) yearAdapter.getItem(yearAdapter.getSelectedPosition());
                        String monthStr = (String) monthAdapter.getItem(monthAdapter.getSelectedPosition());
                        long selectDate = DateUtils.getCustomTime(yearStr + "-" + monthStr, "yyyy-MM");
                        dateText.setText(DateUtils.getCustomDate(selectDate, "yyyy年MM月"));

                        loadHistory(selectDate);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Snaps the zoom to level 17 first and then animates only the center, so the marker ends up
     * centered at the same zoom whatever the previous zoom was.
     */
    private void moveMarkerTo(final double lat, final double lng) {
        LatLng latLng = new LatLng(lat, lng);
        marker.setPosition(latLng);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * Asks the server for one month of check-ins. The day of month of dateMillis is set to 1 and
     * then to the month's last day, keeping its time of day, and both ends are formatted by
     * DateUtils.getNidingFormat.
     */
    private void loadHistory(final long dateMillis) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(dateMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long startDate = calendar.getTimeInMillis();
        // getActualMaximum gives the real length of that month, for example 30 for a 30-day month,
        // and 28 or 29 for February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        long endDate = calendar.getTimeInMillis();

        // The subscription is kept in the activity's subscriptions; the request runs on the IO
        // scheduler and the result is delivered on the main thread, where the views are updated.
        subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(StaffService.class).checkInHistory(DateUtils.getNidingFormat(startDate), DateUtils.getNidingFormat(endDate))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement response) {
                        JsonObject result = response.getAsJsonObject();
                        // The records come from the reply's "content" field, parsed as a list of
                        // CheckInRecord.
                        ArrayList<CheckInRecord> checkInHistory = CheckInHistoryActivity.this.gson.fromJson(result.get("content"), new TypeToken<ArrayList<CheckInRecord>>() {
                        }.getType());

                        ArrayList<Long> dateList = new ArrayList<>();
                        HashMap<Long, ArrayList<CheckInRecord>> groupMap = new HashMap<>();
                        for (CheckInRecord record : checkInHistory) {
                            // Each record is filed under the start of its sign-in day, so
                            // check-ins made on the same day share a key and keep the order of the
                            // response.
                            long recordDay = DateUtils.keepDayOnly(DateUtils.getLongTime(record.getSignTime()));
                            ArrayList<CheckInRecord> recordList = new ArrayList<>();
                            if (groupMap.containsKey(recordDay)) {
                                recordList = groupMap.get(recordDay);
                            }
                            //将原始坐标进行转换
                            CoordinateConverter converter = new CoordinateConverter();
                            // CoordType.GPS 待转换坐标类型

                            LatLng sourceLatLng = new LatLng(record.getLat(), record.getLng());
                            // Raw points are treated as GPS coordinates and converted to AMap's
                            // coordinate system; the converted point replaces the original only
                            // where AMap reports data coverage, otherwise the original values
                            // stay.
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(sourceLatLng);
                            LatLng desLatLng = converter.convert();
                            if (CoordinateConverter.isAMapDataAvailable(desLatLng.latitude, desLatLng.longitude)) {
                                record.setLat(desLatLng.latitude);
                                record.setLng(desLatLng.longitude);
                            }

                            recordList.add(record);
                            // Putting the list back only matters for a new day; for a day already
                            // present, the same list object is already in the map.
                            groupMap.put(recordDay, recordList);
                        }

                        dateList.addAll(groupMap.keySet());
                        // Sorting the keys in reverse order puts the newest day first in the list.
                        Collections.sort(dateList, Collections.<Long>reverseOrder());

                        // The day groups are handed to the adapter before the day keys that index
                        // them.
                        adapter.setRecordsByDate(groupMap);
                        adapter.resetItems(dateList);

                        SpannableStringBuilder ssb = new SpannableStringBuilder("本月签到" + checkInHistory.size() + "次");
                        // The prefix "本月签到" is four characters long, so the colored span starts at
                        // 4 and covers only the count digits; with 12 records it colors characters
                        // 4 and 5, and the end index 6 is exclusive.
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#047cff")), 4, 4 + String.valueOf(checkInHistory.size()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        countText.setText(ssb);

                        emptyView.setVisibility(View.GONE);
                        marker.setVisible(true);
                        // The marker is moved to the first record in the server's order, and the
                        // same point is then reverse-geocoded.
                        moveMarkerTo(checkInHistory.get(0).getLat(), checkInHistory.get(0).getLng());
                        reverseGeocode(new LatLonPoint(checkInHistory.get(0).getLat(), checkInHistory.get(0).getLng()));
                    }

                }));
    }

    private void reverseGeocode(LatLonPoint latLonPoint) {
        if (geocodeSearch == null) {
            return;
        }
        // Searches within a radius of 300, marking the point as AMap coordinates when it lies
        // inside AMap coverage and as GPS otherwise, which matches the conversion done in
        // loadHistory.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 300, CoordinateConverter.isAMapDataAvailable(latLonPoint.getLatitude(), latLonPoint.getLongitude()) ? GeocodeSearch.AMAP : GeocodeSearch.GPS);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onClick(CheckInRecord record) {
        moveMarkerTo(record.getLat(), record.getLng());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_history);
        emptyView = (TextView) findViewById(R.id.tv_check_in_history_empty);
        dateText = (TextView) findViewById(R.id.tv_check_in_history_date);
        countText = (TextView) findViewById(R.id.tv_check_in_history_count);

        mapView = (MapView) findViewById(R.id.map_check_in_history);
        // The MapView receives onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // The 0.5, 0.5 anchor centers the icon on the point instead of resting its bottom edge on
        // it.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).draggable(false).anchor(0.5f, 0.5f);
        marker = aMap.addMarker(markerOptions);

        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            Log.e("AMap", "Error: " + e.getMessage());
        }

        // The adapter starts with no items, and rows appear once loadHistory succeeds.
        adapter = new HistoryGroupAdapter(this, null);
        // The cast passes the activity as a record listener, so row taps reach
        // onClick(CheckInRecord).
        adapter.setOnItemClickListener((HistoryGroupAdapter.OnRecordClickListener) this);
        RecyclerView recordList = (RecyclerView) findViewById(R.id.rv_check_in_history);
        recordList.setAdapter(adapter);
        recordList.setLayoutManager(new FullyLinearLayoutManager(this));
        //自定义分割线
        CustomSpacingDecoration dividerDecoration = new CustomSpacingDecoration();
        dividerDecoration.setExtraTop(getResources().getDimensionPixelSize(R.dimen.default_elevation));
        dividerDecoration.setExtraPosition(0);
        dividerDecoration.setTop(getResources().getDimensionPixelSize(R.dimen.common_padding_small));
        dividerDecoration.setBottom(getResources().getDimensionPixelSize(R.dimen.common_padding_small));
        dividerDecoration.setLeft(getResources().getDimensionPixelSize(R.dimen.common_padding_middle));
        dividerDecoration.setRight(getResources().getDimensionPixelSize(R.dimen.common_padding_middle));
        recordList.addItemDecoration(dividerDecoration);

        // The header shows the current month before the first request returns, matching the
        // loadHistory call below.
        dateText.setText(DateUtils.getCustomDate(System.currentTimeMillis(), "yyyy年MM月"));
        findViewById(R.id.layout_check_in_history_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.show();
            }
        });

        // The dialog is built here because the title click listener only calls show on dateDialog.
        showDatePicker();

        loadHistory(System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    protected void onNoMore() {
        super.onNoMore();
        marker.setVisible(false);
        adapter.clear();

        SpannableStringBuilder ssb = new SpannableStringBuilder("本月签到0次");
        // The span from 4 to 5 colors only the "0" after the four-character prefix.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#047cff")), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(ssb);

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                LatLng latLng = new LatLng(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.9f));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
