/*
 * Offers a picker over a list passed in the intent, either flat through RetrieveDetailsAdapte or
 * two-level with subway lines and their stations through TwoLevelLinkageView. A boolean extra
 * chooses the mode, and only one of the two views is made visible. On a pick it posts the chosen
 * text and a HotelKeyword as sticky EventBus events, returns RESULT_OK and finishes. The caller
 * therefore reads the choice from EventBus, while the result intent only carries a KeyWord flag of
 * 1.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.model.HotelKeyword;
import com.obdevo.nortavel.booking.model.LocationInfo;
import com.obdevo.nortavel.booking.model.SubwayLine;
import com.obdevo.nortavel.booking.adapter.RetrieveDetailsAdapte;
import com.obdevo.nortavel.view.TwoLevelLinkageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*酒店关键词，列表选择页面*/
public class BookingHotelRetrieveActivity extends BaseActivity {
    /**
     * Extra keys that callers use to pass the list and the two-level flag.
     */
    public static String itemDataKey = "item_data";
    public static String twoLevelListKey = "twolevel_list";
    public static String secondaryDataKey = "secondar_data";
    /**
     * Holds the stations of every line flattened in order, e.g. lines with 3 and 4 stations give 7
     * entries.
     */
    ArrayList<LocationInfo> subList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_hotel_retrieve);

        final List detailsData = (List) getIntent().getSerializableExtra(itemDataKey);
        // A missing flag defaults to false, which selects the flat list.
        final boolean twoLevelList = getIntent().getBooleanExtra(twoLevelListKey, false);
        showResults(detailsData, twoLevelList);
    }

    private void showResults(final List detailsData, boolean twoLevelList) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.keyword_list);
        final TwoLevelLinkageView linkageView = (TwoLevelLinkageView) findViewById(R.id.twolevellinkage_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RetrieveDetailsAdapte adapte = new RetrieveDetailsAdapte(BookingHotelRetrieveActivity.this);
        recyclerView.setAdapter(adapte);
        //判断是一级列表还是二级列表
        if (twoLevelList) {
            // In two-level mode every element must be a SubwayLine, or the cast fails while
            // iterating.
            for (SubwayLine subwayLine : (List<SubwayLine>) detailsData) {
                subList.addAll(subwayLine.getSubwayStations());
            }
            linkageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            linkageView.setCallBackAndData(detailsData,subList, new TwoLevelLinkageView.OnSelectListener() {
                @Override
                public void getValue(String name, String longitude, String latitude, String id) {
                    // The name is posted first, then the keyword. Coordinates are set only when
                    // both are present, so a keyword may carry just an id or nothing.
                    EventBus.getDefault().postSticky(name);
                    HotelKeyword hotelKeyword = new HotelKeyword();
                    if (latitude != null && longitude != null) {
                        hotelKeyword.setLat(latitude);
                        hotelKeyword.setLon(longitude);
                    }
                    if (id != null) {
                        hotelKeyword.setId(id);
                    }
                    EventBus.getDefault().postSticky(hotelKeyword);
                    // setResult does not launch the class named here; the intent is only handed
                    // back to the caller with the KeyWord extra.
                    Intent intent = new Intent(BookingHotelRetrieveActivity.this, BookingHotelKeywordActivity.class);
                    intent.putExtra("KeyWord", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            adapte.setListener(new RetrieveDetailsAdapte.OnDetailsClickListener() {
                @Override
                public void onDetailsClick(String data, String longitude, String latitude, String id, String idType) {
                    EventBus.getDefault().postSticky(data);
                    HotelKeyword hotelKeyword = new HotelKeyword();
                    if (latitude != null && longitude != null) {
                        hotelKeyword.setLat(latitude);
                        hotelKeyword.setLon(longitude);
                    }
                    if (id != null) {
                        hotelKeyword.setId(id);
                    }
                    // Only the flat list supplies an id type; two-level picks never set one.
                    if (idType != null) {
                        hotelKeyword.setIdType(idType);
                    }
                    EventBus.getDefault().postSticky(hotelKeyword);
                    Intent intent = new Intent(BookingHotelRetrieveActivity.this, BookingHotelKeywordActivity.class);
                    intent.putExtra("KeyWord", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            linkageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The items are given to the adapter only in flat mode; in two-level mode it stays
            // empty and hidden.
            adapte.setItems(detailsData);
        }
    }
}
