/*
 * Calendar screen for picking a departure date. On creation, an optional ApplyForDocument sets the
 * selectable range, then the rest of the extras are read, a day is preselected and, for one start
 * type, the number of months shown is capped. When a day is tapped, the action runs 500 ms later.
 * It either returns the date as a "year-month-day" string and finishes, or, for one SING_TYPE,
 * opens ChoosePlaneListActivity with the order's cities and the chosen date.
 */
package com.obdevo.nortavel.booking;

import android.content.Intent;
import android.os.Bundle;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.ChoosePlaneListActivity;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.view.adapter.SimpleMonthAdapter;
import com.obdevo.nortavel.view.calendar.DatePickerController;
import com.obdevo.nortavel.view.calendar.DayPickerView;

import java.util.Calendar;
import java.util.TimeZone;

public class ChooseBookingDateActivity extends BaseActivity implements DatePickerController {

    private SimpleMonthAdapter monthAdapter;
    private DayPickerView dayPickerView;
    private PlaneOrder commonEntity;
    private ChangeReason commonEntitySub;
    /**
     * Stays -1 when the extra is absent, and only 538446105 changes what happens after a day is
     * picked.
     */
    private int singType = -1;
    private int startType;
    /**
     * Used only when startType is 26302212; with the default of 0 the span stays inside the
     * current month, so one month is shown.
     */
    private int limitDays;
    private boolean limitEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_booking_date);

        initDatePicker();
    }

    /**
     * 初始化日期选择范围
     */
    private void initDatePicker() {
        // The range has to be set on dayPickerView before initData, which reads the adapter back
        // from the view.
        ApplyForDocument applyForDocument = (ApplyForDocument) getIntent().getSerializableExtra("APPLY_DATE");
        dayPickerView = (DayPickerView) findViewById(R.id.dayPickerView);
        long currentTime = System.currentTimeMillis();
        if (applyForDocument != null) {
            //起始日期不早于当前时间
            if (currentTime < applyForDocument.getApplyStartDate()) {
                currentTime = applyForDocument.getApplyStartDate();
            }
            dayPickerView.setController(this, currentTime, applyForDocument.getApplyEndDate());
        } else {
            dayPickerView.setController(this, 0, 0);
        }
        // This call must follow setController, because initData casts dayPickerView.getAdapter()
        // and calls setSelectedDay on it.
        initData();
    }

    private void initData() {
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        setTitle("出发日期");
        singType = getIntent().getIntExtra("SING_TYPE", -1);
        commonEntity = (PlaneOrder) getIntent().getSerializableExtra("COMMON_ENTITY");
        commonEntitySub = (ChangeReason) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");
        // The default applies when no START_TYPE extra is given, and only 26302212 triggers the
        // month cap below.
        startType = getIntent().getIntExtra("START_TYPE", 26302210);
        limitDays = getIntent().getIntExtra("START_TYPE_LIMIT_DAYS", 0);
        limitEnable = getIntent().getBooleanExtra("START_TYPE_LIMIT_ENABLE", false);
        // Without the extra, the preselected day is now plus 86400000 ms, which is exactly 24
        // hours ahead.
        long defaultTime = getIntent().getLongExtra("simple_data", System.currentTimeMillis() + 86400000L);

        monthAdapter = (SimpleMonthAdapter) dayPickerView.getAdapter();
        monthAdapter.setSelectedDay(defaultTime);

        if (startType == 26302212) {
            Calendar calendar = Calendar.getInstance();
            // The zone is set to GMT+08 so that month boundaries follow that zone and not the
            // device default.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // Months are flattened to year*12+month, so spans across a year end subtract
            // correctly: starting in December with limitDays 40 gives (Y+1)*12+0 minus (Y*12+11) =
            // 1, so two months are shown.
            int begin = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, limitDays);
            int end = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            monthAdapter.setLimitMonths(end - begin + 1, limitDays, limitEnable);
        }
    }

    @Override
    public int getMaxYear() {
        // This changes the default time zone for the whole process, not just this calendar, so
        // later Calendar and date code in the app also uses GMT+08.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // Returns the current GMT+08 year plus one as the controller's maximum year.
        calendar.add(Calendar.YEAR, 1);
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public void onDayOfMonthSelected(final int year, final int month, final int day) {
        //延迟500ms
        dayPickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any singType other than 538446105, including the default -1, returns the date to
                // the caller.
                if (singType == -1 || singType != 538446105) {
                    Intent intent = new Intent();
                    // Month and day are joined exactly as the picker passes them, with no zero
                    // padding.
                    intent.putExtra("simple_data", year + "-" + month + "-" + day);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // This branch needs COMMON_ENTITY in the starting intent. Without it
                    // commonEntity is null and getFlight throws. This screen is not finished
                    // here, so it stays on the back stack.
                    Intent intent = new Intent(ChooseBookingDateActivity.this, ChoosePlaneListActivity.class);
                    intent.putExtra("SING_TYPE", 538446105);
                    intent.putExtra("msg", commonEntitySub);
                    intent.putExtra("delivery_entity_sub", commonEntity);
                    intent.putExtra("simple_data", commonEntity.getFlight().getTakeOffCityName());
                    intent.putExtra("not_simple_data", commonEntity.getFlight().getToCityName());
                    // The same year-month-day string is passed through DateUtils.getNidingFormat
                    // before it is sent on.
                    intent.putExtra("just_complex_data", DateUtils.getNidingFormat(year + "-" + month + "-" + day));
                    startActivity(intent);
                }

            }
        }, 500L);
    }
}
