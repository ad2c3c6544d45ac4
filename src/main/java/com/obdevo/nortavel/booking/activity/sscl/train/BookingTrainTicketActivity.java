/*
 * Collects departure and arrival stations, a travel day, a high-speed-only choice and a travel
 * application, then starts the train list in booking mode. onCreate binds the views, reads the
 * application and sets the first day. onClick ignores fast repeat taps and dispatches to the
 * station pickers, the swap, the date picker or the search. onActivityResult stores a picker's
 * answer, chosen by its request code. Station names are kept only in their TextViews, and the day
 * in trainDate, which onCreate, the date result, the date picker launch and search all share.
 */
package com.obdevo.nortavel.booking.activity.sscl.train;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

/**
 * Train search form of the in-app channel: departure and arrival station, travel date, high-speed
 * only, and the travel application (delivery_entity). The search opens ChooseTrainListActivity in
 * booking mode (START_TYPE 0) with the stations under SIMPLE_DATA / SIMPLE_DATA_SUB, the high-speed
 * flag under SIMPLE_DATA_SUB2, the day under SIMPLE_DATA_THIRD and the application under
 * SIMPLE_ENTITY.
 */
public class BookingTrainTicketActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_FROM_STATION = 101;
    private static final int REQUEST_TO_STATION = 102;
    /**
     * 234 differs from the station codes, so date answers reach their own branch in
     * onActivityResult; 101 and 102 alone decide which side a station name fills.
     */
    private static final int REQUEST_DATE = 234;

    private TextView fromStationText, toStationText, dateText, applyText;
    /**
     * Read only at search time; its checked state goes to the list as SIMPLE_DATA_SUB2.
     */
    private CheckBox highSpeedBox;
    private ApplyForDocument applyForDocument;
    /**
     * Day value from DateUtils; onCreate sets it, so it is never unset when the picker or search
     * reads it.
     */
    private long trainDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_train_ticket);
        setTitle("火车票预订", true);

        fromStationText = (TextView) findViewById(R.id.tv_train_from_station);
        toStationText = (TextView) findViewById(R.id.tv_train_to_station);
        dateText = (TextView) findViewById(R.id.tv_train_date);
        applyText = (TextView) findViewById(R.id.tv_train_apply);
        highSpeedBox = (CheckBox) findViewById(R.id.cb_train_high_speed);
        fromStationText.setOnClickListener(this);
        toStationText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        findViewById(R.id.iv_train_exchange).setOnClickListener(this);
        findViewById(R.id.btn_train_search).setOnClickListener(this);

        applyForDocument = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        if (applyForDocument != null) {
            applyText.setText(applyForDocument.getTxm());
        }
        // Today by default; never before the application starts.
        trainDate = DateUtils.getYearMonthDay(System.currentTimeMillis());
        // Unlike the plane form, the default here is today, moved forward only when the
        // application begins later: opened on the 3rd for a trip from the 10th, the form shows the
        // 10th.
        if (applyForDocument != null && applyForDocument.getApplyStartDate() > trainDate) {
            trainDate = DateUtils.getYearMonthDay(applyForDocument.getApplyStartDate());
        }
        showDate();
    }

    private void showDate() {
        // The label is the month and day, two spaces, then the weekday from DateUtils.getWeek2.
        dateText.setText(DateUtils.getCustomDate(trainDate, "MM月dd日") + "  " + DateUtils.getWeek2(trainDate));
    }

    private void chooseStation(int requestCode) {
        Intent intent = new Intent(this, CityListReplace2.class);
        // Opens the same city list as the plane form, this time in its train station mode; the
        // name comes back under simple_data.
        intent.putExtra("start_type", CityListReplace2.TYPE_BOOK_TRAINSTATION);
        startActivityForResult(intent, requestCode);
    }

    private void search() {
        String from = fromStationText.getText().toString();
        String to = toStationText.getText().toString();
        // Validation runs departure, then arrival, then application; the first gap shows a toast
        // and stops, so the list opens only when all three are present.
        if (TextUtils.isEmpty(from)) {
            Toast.makeText(this, "请选择出发车站", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(to)) {
            Toast.makeText(this, "请选择到达车站", Toast.LENGTH_SHORT).show();
            return;
        }
        if (applyForDocument == null) {
            Toast.makeText(this, "请先选择出差申请单", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ChooseTrainListActivity.class);
        // START_TYPE 0 selects the list's booking mode; the keys here are upper case, unlike those
        // of the plane form.
        intent.putExtra("START_TYPE", 0);
        intent.putExtra("SIMPLE_DATA", from);
        intent.putExtra("SIMPLE_DATA_SUB", to);
        intent.putExtra("SIMPLE_DATA_SUB2", highSpeedBox.isChecked());
        intent.putExtra("SIMPLE_DATA_THIRD", trainDate);
        intent.putExtra("SIMPLE_ENTITY", applyForDocument);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that RepeatedlyClickUtils reports as too quick, so a double tap cannot start
        // two screens.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_train_from_station:
                chooseStation(REQUEST_FROM_STATION);
                break;
            case R.id.tv_train_to_station:
                chooseStation(REQUEST_TO_STATION);
                break;
            case R.id.iv_train_exchange:
                // Keeps the old departure text before overwriting it; an empty side moves across
                // as empty.
                CharSequence from = fromStationText.getText();
                fromStationText.setText(toStationText.getText());
                toStationText.setText(from);
                break;
            case R.id.tv_train_date:
                // The same limits as the train list's own date picker.
                Intent intent = new Intent(this, ChooseBookingDateActivity.class);
                intent.putExtra("simple_data", trainDate);
                intent.putExtra("START_TYPE", 26302212);
                // The day limit comes from CommonUtils.getTrainEffectDays for this application,
                // which is null when the starting intent carried none.
                intent.putExtra("START_TYPE_LIMIT_DAYS", CommonUtils.INSTANCE.getTrainEffectDays(applyForDocument));
                intent.putExtra("APPLY_DATE", applyForDocument);
                startActivityForResult(intent, REQUEST_DATE);
                break;
            case R.id.btn_train_search:
                search();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_FROM_STATION:
                fromStationText.setText(data.getStringExtra("simple_data"));
                break;
            case REQUEST_TO_STATION:
                toStationText.setText(data.getStringExtra("simple_data"));
                break;
            case REQUEST_DATE:
                // The picker returns the day as a string; getAccountTime converts it back to the
                // long value before the label is redrawn.
                trainDate = DateUtils.getAccountTime(data.getStringExtra("simple_data"));
                showDate();
                break;
        }
    }
}
