/*
 * Shows a set of selectable time strings, taken from the caller's list or from a default resource
 * array, and highlights the one at selectedPosition. Clicks do not change the selection here: they
 * are reported to OnTimeSelectedListener with the time and a position, and the caller decides
 * whether to call setSelectedPosition and refresh the list.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;

import java.util.ArrayList;

public class HotelTimeAdapter extends RecyclerView.Adapter {
    private Context context;
    private String[] times;
    /**
     * -1 means no row is highlighted; any value outside 0 to getItemCount()-1 has the same effect.
     */
    private int selectedPosition = -1;

    private OnTimeSelectedListener listener;

    public HotelTimeAdapter(Context context, ArrayList<String> times) {
        this.context = context;
        // A null or empty list falls back to the hotel_check_time string array, so an empty
        // argument still yields the resource's times.
        if (times == null || times.size() <= 0) {
            this.times = context.getResources().getStringArray(R.array.hotel_check_time);
        } else {
            this.times = times.toArray(new String[times.size()]);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TimeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_hotel_store_time, parent, false);
        return new TimeViewHolder(view);
    }

    /**
     * Only stores the index; rows keep their old look until they are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void bindTime(final TimeViewHolder holder, final int position) {
        holder.timeView.setText(times[position]);
        // Background and text colour are set in both branches because a recycled holder may still
        // carry the selected style.
        if (selectedPosition == position) {
            holder.timeView.setBackground(context.getResources().getDrawable(R.drawable.selector_click_time_down));
            holder.timeView.setTextColor(Color.WHITE);
        } else {
            holder.timeView.setBackground(context.getResources().getDrawable(R.drawable.selector_click_common_withstroke));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.text_check_operate));
        }
        holder.timeView.setTag(holder);
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The time comes from the position captured at bind time, while the reported
                    // position is the holder's current adapter position.
                    listener.onTimeSelected(times[position], holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return times == null ? 0 : times.length;
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;

        public TimeViewHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_choose_time);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTime((TimeViewHolder) holder, position);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time, int position);
    }
}
