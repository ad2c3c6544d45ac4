/*
 * Displays the station names of a LocationInfo list as one text row each, with no click handling.
 * setStations replaces the list and refreshes, and a null list gives zero rows.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.LocationInfo;

import java.util.List;

/**
 *  次级地铁站点
 */

public class RetrieveSublevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<LocationInfo> stations;
    public RetrieveSublevelAdapter(Context context){
        this.context = context;
    }
    public void setStations(List<LocationInfo> stations){
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows exist only when stations is non-null, so this guard matches getItemCount.
        if (stations != null){
            SublevelViewHolder sublevelViewHolder = (SublevelViewHolder) holder;
            sublevelViewHolder.stationView.setText(stations.get(position).getStationName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.retrieve_sublevel_item,parent,false);
        return new SublevelViewHolder(view);
    }
    public class SublevelViewHolder extends RecyclerView.ViewHolder {
        private final TextView stationView;
        public SublevelViewHolder(View itemView) {
            super(itemView);
            stationView = (TextView)itemView.findViewById(R.id.retrieve_sublevel_tv);
        }
    }
}
