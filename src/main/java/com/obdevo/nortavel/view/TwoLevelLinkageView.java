/*
 * Two equal-width ListViews sit side by side, each filled by a CommonRoundAdapter over plain name
 * strings. setCallBackAndData fills the left list with line names and the right list with the
 * given stations, then wires the clicks. A line click swaps the right list to that line's
 * stations. A station click passes that station's name and coordinates as strings to the listener.
 * The stations field always holds the list shown on the right, so a clicked position indexes the
 * same list the names came from.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdevo.nortavel.booking.model.LocationInfo;
import com.obdevo.nortavel.booking.model.SubwayLine;
import com.obdevo.nortavel.view.adapter.CommonRoundAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Subway lines on the left, stations on the right: all stations until a line is picked, then that
 * line's. Picking a station reports its name and coordinates.
 */
public class TwoLevelLinkageView extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String name, String longitude, String latitude, String id);
    }

    private final ListView lineList;
    private final ListView stationList;
    /**
     * This mirrors the right-hand list, and showStations replaces it together with that list's
     * adapter.
     */
    private List<LocationInfo> stations = new ArrayList<>();

    public TwoLevelLinkageView(Context context) {
        this(context, null);
    }

    public TwoLevelLinkageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        lineList = new ListView(context);
        lineList.setBackgroundColor(0xFFF5F5F5);
        stationList = new ListView(context);
        stationList.setBackgroundColor(Color.WHITE);
        addView(lineList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Both lists use width 0 with weight 1, so the row is split evenly between lines and
        // stations.
        addView(stationList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setCallBackAndData(final List<SubwayLine> lines, List<LocationInfo> allStations,
                                   final OnSelectListener listener) {
        List<String> lineNames = new ArrayList<>();
        for (SubwayLine line : lines) {
            lineNames.add(line.getLineName());
        }
        lineList.setAdapter(new CommonRoundAdapter<>(getContext(), lineNames));
        showStations(allStations);
        lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lines directly because lineNames was built from lines in the
                // same order.
                showStations(lines.get(position).getSubwayStations());
            }
        });
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the field at click time, so it picks from whichever station list is
                // currently shown.
                LocationInfo station = stations.get(position);
                if (listener != null) {
                    // The id argument is passed as null on every station pick.
                    listener.getValue(station.getStationName(), String.valueOf(station.getBaiduLon()),
                            String.valueOf(station.getBaiduLat()), null);
                }
            }
        });
    }

    private void showStations(List<LocationInfo> list) {
        // A null list, such as a line without stations, becomes an empty list, so neither the
        // names loop nor a later click meets null.
        stations = list == null ? new ArrayList<LocationInfo>() : list;
        List<String> names = new ArrayList<>();
        for (LocationInfo station : stations) {
            names.add(station.getStationName());
        }
        stationList.setAdapter(new CommonRoundAdapter<>(getContext(), names));
    }
}
