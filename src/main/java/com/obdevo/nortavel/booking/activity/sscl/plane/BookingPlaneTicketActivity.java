/*
 * Collects a departure city, an arrival city, a flight day and a travel application, then starts
 * the flight list with them. onCreate binds the views, reads the application from the starting
 * intent and picks the first day. onClick ignores fast repeat taps and sends each tap to a city
 * picker, the date picker, the swap or the search. onActivityResult writes a picker's answer back,
 * chosen by its request code. The city names live only in their TextViews, while the day lives in
 * flightDate, which onCreate, the date result and search all share.
 */
package com.obdevo.nortavel.booking.activity.sscl.plane;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

/**
 * Plane search form of the in-app channel: departure and arrival city, flight date, and the travel
 * application the booking is made against (delivery_entity). The search opens ChoosePlaneListActivity
 * with the city names under simple_data / not_simple_data, the day under just_complex_data and the
 * application under delivery_entity.
 */
public class BookingPlaneTicketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell the pickers apart; both city pickers are the same
     * screen, so only 101 versus 102 decides whether a name lands in departure or arrival.
     */
    private static final int REQUEST_FROM_CITY = 101;
    private static final int REQUEST_TO_CITY = 102;
    private static final int REQUEST_DATE = 103;

    private TextView fromCityText, toCityText, dateText, applyText;
    private ApplyForDocument applyForDocument;
    /**
     * Day value as produced by DateUtils.getYearMonthDay or getAccountTime; onCreate sets it
     * before any tap, so search never reads it unset.
     */
    private long flightDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_plane_ticket);
        setTitle("机票预订", true);

        fromCityText = (TextView) findViewById(R.id.tv_plane_from_city);
        toCityText = (TextView) findViewById(R.id.tv_plane_to_city);
        dateText = (TextView) findViewById(R.id.tv_plane_date);
        applyText = (TextView) findViewById(R.id.tv_plane_apply);
        fromCityText.setOnClickListener(this);
        toCityText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        findViewById(R.id.iv_plane_exchange).setOnClickListener(this);
        findViewById(R.id.btn_plane_search).setOnClickListener(this);

        applyForDocument = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        if (applyForDocument != null) {
            applyText.setText(applyForDocument.getTxm());
        }
        // Tomorrow by default, as the flight list assumes; never before the application starts.
        flightDate = DateUtils.getYearMonthDay(System.currentTimeMillis() + 86400000L);
        // Moves the start forward only when the application begins later: opened on the 3rd for a
        // trip from the 10th, the form shows the 10th instead of the 4th.
        if (applyForDocument != null && applyForDocument.getApplyStartDate() > flightDate) {
            flightDate = DateUtils.getYearMonthDay(applyForDocument.getApplyStartDate());
        }
        showDate();
    }

    private void showDate() {
        // The label is the month and day, two spaces, then the weekday string from
        // DateUtils.getWeek2.
        dateText.setText(DateUtils.getCustomDate(flightDate, "MM月dd日") + "  " + DateUtils.getWeek2(flightDate));
    }

    private void chooseCity(int requestCode) {
        Intent intent = new Intent(this, CityListReplace2.class);
        // Opens the shared city list in its airport mode; the chosen name comes back under
        // simple_data.
        intent.putExtra("start_type", CityListReplace2.TYPE_BOOK_AIRPORT);
        startActivityForResult(intent, requestCode);
    }

    private void search() {
        String from = fromCityText.getText().toString();
        String to = toCityText.getText().toString();
        // Checks run departure, then arrival, then application; the first gap shows a toast and
        // returns, so each tap gives at most one message and no list opens.
        if (TextUtils.isEmpty(from)) {
            Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(to)) {
            Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (applyForDocument == null) {
            Toast.makeText(this, "请先选择出差申请单", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ChoosePlaneListActivity.class);
        intent.putExtra("simple_data", from);
        intent.putExtra("not_simple_data", to);
        intent.putExtra("just_complex_data", flightDate);
        intent.putExtra("delivery_entity", applyForDocument);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that RepeatedlyClickUtils reports as too quick, so a double tap cannot start
        // two pickers or two searches.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_plane_from_city:
                chooseCity(REQUEST_FROM_CITY);
                break;
            case R.id.tv_plane_to_city:
                chooseCity(REQUEST_TO_CITY);
                break;
            case R.id.iv_plane_exchange:
                // Holds the old departure text before it is overwritten; an empty side simply
                // moves across, leaving the other side empty.
                CharSequence from = fromCityText.getText();
                fromCityText.setText(toCityText.getText());
                toCityText.setText(from);
                break;
            case R.id.tv_plane_date:
                Intent intent = new Intent(this, ChooseBookingDateActivity.class);
                intent.putExtra("simple_data", flightDate);
                intent.putExtra("APPLY_DATE", applyForDocument);
                startActivityForResult(intent, REQUEST_DATE);
                break;
            case R.id.btn_plane_search:
                search();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the form as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_FROM_CITY:
                fromCityText.setText(data.getStringExtra("simple_data"));
                break;
            case REQUEST_TO_CITY:
                toCityText.setText(data.getStringExtra("simple_data"));
                break;
            case REQUEST_DATE:
                // The date picker answers with a string, which getAccountTime turns back into the
                // long day before the label is redrawn.
                flightDate = DateUtils.getAccountTime(data.getStringExtra("simple_data"));
                showDate();
                break;
        }
    }
}
