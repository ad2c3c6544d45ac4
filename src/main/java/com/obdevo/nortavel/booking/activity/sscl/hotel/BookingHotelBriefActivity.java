/*
 * Builds a vertical list whose row labels come from the hotel_brief_labels array and whose content
 * HotelBriefAdapter fills from the HotelInfo extra. The activity only wires up the adapter and
 * answers its phone callback. The saved state is handed to the adapter for its map before the
 * adapter is attached to the list.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.adapter.HotelBriefAdapter;
import com.obdevo.nortavel.booking.model.HotelInfo;

/**
 * Hotel introduction: the brief with a small map, the services and the traffic guide of the
 * HotelInfo the detail screen passes under detailDateKey. The phone row opens the dialer.
 */
public class BookingHotelBriefActivity extends BaseActivity implements HotelBriefAdapter.PhoneCallListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_hotel_brief);
        setTitle(R.string.hotel_brief_title, true);

        // The key is owned by BookingHotelDetailActivity, which puts the HotelInfo under it; if
        // the extra is missing, the adapter receives null.
        HotelInfo hotelInfo = (HotelInfo) getIntent().getSerializableExtra(BookingHotelDetailActivity.detailDateKey);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_hotel_brief);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HotelBriefAdapter adapter = new HotelBriefAdapter(this, getResources().getStringArray(R.array.hotel_brief_labels), hotelInfo);
        // savedInstanceState is null on first creation; the adapter gets it unchanged so the map
        // can restore itself.
        adapter.setMapState(savedInstanceState);
        adapter.setPhoneListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dial(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
