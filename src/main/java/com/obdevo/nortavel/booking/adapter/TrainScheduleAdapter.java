/*
 * Lists a train's stop stations as rows of station name, arrival time, departure time and stay
 * duration. The first row has no arrival or stay and the last row has no departure or stay, each
 * shown as a dashed placeholder; every row between shows all four values. Any row whose station
 * equals the queried train's from or to station gets its name coloured with the primary colour.
 * bindItem from the base adapter casts each row's object to StopStation and hands it to
 * bindSchedule.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;

import java.util.ArrayList;

public class TrainScheduleAdapter extends BaseRecyclerAdapter {
    /**
     * May be null, in which case no station is highlighted.
     */
    private TrainInfo trainQuery;
    /**
     * Resolved once from colorPrimary in the constructor and reused for every highlighted name.
     */
    private int highlightColor;

    public TrainScheduleAdapter(Context context, ArrayList<StopStation> list, TrainInfo trainInfo){
        super(context, list);
        this.trainQuery = trainInfo;
        highlightColor = context.getResources().getColor(R.color.colorPrimary);
    }

    public ScheduleViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        return new ScheduleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_schedule, viewGroup, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object obj) {
        // The base adapter passes the row's list element as obj; it must be a StopStation or the
        // cast fails.
        ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
        StopStation stopStation = (StopStation) obj;
        bindSchedule(viewHolder, position, stopStation);
    }

    protected void bindSchedule(ScheduleViewHolder viewHolder, int position, StopStation stopStation) {
        SpannableStringBuilder spannableStringBuilder;
        // Branch order matters: with a single stop, position 0 is also the last position, and it
        // is shown as the origin, with a departure time and no arrival.
        if (position == 0) {
            // A station matches when it equals either end of the queried journey, so both the
            // boarding and the alighting stops are marked.
            if (trainQuery != null && (trainQuery.getFromStation().equals(stopStation.getStation()) || trainQuery.getToStation().equals(stopStation.getStation()))) {
                spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(stopStation.getStation());
                // The colour span covers the whole station name, from 0 to its length.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.stationView.setText(spannableStringBuilder);
                // The same builder is cleared and refilled for each of the remaining three fields
                // instead of creating new ones.
                spannableStringBuilder.clear();
                spannableStringBuilder.append("- - - -");
                viewHolder.arrivalView.setText(spannableStringBuilder);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(stopStation.getDepartureTime());
                viewHolder.departureView.setText(spannableStringBuilder);
                spannableStringBuilder.clear();
                spannableStringBuilder.append("- - - -");
                viewHolder.durationView.setText(spannableStringBuilder);
            } else {
                viewHolder.stationView.setText(stopStation.getStation());
                viewHolder.arrivalView.setText("- - - -");
                viewHolder.departureView.setText(stopStation.getDepartureTime());
                viewHolder.durationView.setText("- - - -");
            }
        } else if (getItemCount() - 1 == position) {
            if (trainQuery != null && (trainQuery.getFromStation().equals(stopStation.getStation()) || trainQuery.getToStation().equals(stopStation.getStation()))) {
                spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(stopStation.getStation());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.stationView.setText(spannableStringBuilder);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(stopStation.getArrivalTime());
                viewHolder.arrivalView.setText(spannableStringBuilder);
                spannableStringBuilder.clear();
                spannableStringBuilder.append("- - - -");
                viewHolder.departureView.setText(spannableStringBuilder);
                spannableStringBuilder.clear();
                spannableStringBuilder.append("- - - -");
                viewHolder.durationView.setText(spannableStringBuilder);
            } else {
                viewHolder.stationView.setText(stopStation.getStation());
                // The terminus shows its arrival time; departure and stay are placeholders.
                viewHolder.arrivalView.setText(stopStation.getArrivalTime());
                viewHolder.departureView.setText("- - - -");
                viewHolder.durationView.setText("- - - -");
            }
        } else if (trainQuery != null && (trainQuery.getFromStation().equals(stopStation.getStation()) || trainQuery.getToStation().equals(stopStation.getStation()))) {
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(stopStation.getStation());
            spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.stationView.setText(spannableStringBuilder);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(stopStation.getArrivalTime());
            viewHolder.arrivalView.setText(spannableStringBuilder);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(stopStation.getDepartureTime());
            viewHolder.departureView.setText(spannableStringBuilder);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(stopStation.getStayTimeSpan());
            viewHolder.durationView.setText(spannableStringBuilder);
        } else {
            viewHolder.stationView.setText(stopStation.getStation());
            viewHolder.arrivalView.setText(stopStation.getArrivalTime());
            viewHolder.departureView.setText(stopStation.getDepartureTime());
            viewHolder.durationView.setText(stopStation.getStayTimeSpan());
        }

    }

    /**
     * Caches the four text views of item_train_schedule so binding does not look them up again.
     */
    static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView stationView;
        public TextView arrivalView;
        public TextView departureView;
        public TextView durationView;

        public ScheduleViewHolder(View view) {
            super(view);
            stationView = (TextView) view.findViewById(R.id.tv_train_station);
            arrivalView = (TextView) view.findViewById(R.id.tv_arrival_time);
            departureView = (TextView) view.findViewById(R.id.tv_departure_time);
            durationView = (TextView) view.findViewById(R.id.tv_station_duration);
        }
    }

    /**
     * Creates each row holder from item_train_schedule regardless of view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }
}
