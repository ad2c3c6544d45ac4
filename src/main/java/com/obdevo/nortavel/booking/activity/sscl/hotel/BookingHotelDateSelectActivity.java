package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.os.Bundle;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.view.rangedate.RangeDateView;
import com.obdevo.nortavel.view.rangedate.listener.OnFinishSelectListener;
import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo;

/**
 * Picks the stay range (check-in and check-out day) on a RangeDateView. The chosen SelectDateInfo
 * goes back in a bundle under "simple_data" inside the "simple_data" extra, as the hotel search
 * form and the hotel list read it.
 */
public class BookingHotelDateSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_hotel_date);
        setTitle(R.string.hotel_date_title, true);

        RangeDateView rangeDateView = (RangeDateView) findViewById(R.id.range_date_view);
        rangeDateView.setOnFinishSelectListener(new OnFinishSelectListener() {
            @Override
            public void onFinishSelect(SelectDateInfo selectDateInfo) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("simple_data", selectDateInfo);
                Intent data = new Intent();
                data.putExtra("simple_data", bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
