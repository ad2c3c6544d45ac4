/*
 * Lays out the room-count choices read from the hotel_check_rooms string array, one cell per
 * entry, and highlights the cell at selectedPosition with the pressed shape and white text. A
 * click only forwards the cell's TextView, the whole array, the position and its label to the
 * OnRoomClickListener. The adapter never changes selectedPosition itself, so the caller must call
 * setSelectedPosition and refresh for the highlight to move.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;

/**
 * 入住房间数
 */

public class CheckRoomAdapter extends RecyclerView.Adapter{
    private Context context;
    private String[] rooms;
    public OnRoomClickListener listener;
    /**
     * Starts at 0, so the first entry is highlighted until the caller picks another.
     */
    private int selectedPosition;
    public CheckRoomAdapter(Context context){
        this.context = context;
        rooms = context.getResources().getStringArray(R.array.hotel_check_rooms);
    }

    @Override
    public CheckRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.check_rooms_item,parent,false);
        return new CheckRoomViewHolder(view);
    }

    /**
     * Only stores the index; nothing is notified, so the caller must trigger the rebind.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
    public void setListener(OnRoomClickListener listener){
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CheckRoomViewHolder holder = (CheckRoomViewHolder) viewHolder;
        Log.i("CheckRoomAdapter", "onBindViewHolder: ");
        if (rooms[position].equals("1间")){
            holder.nameView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_about_pressed));
            holder.nameView.setTextColor(Color.WHITE);
        }
        holder.nameView.setText(rooms[position]);
        // Both branches set background and text color, so a recycled cell never keeps the look of
        // the cell it showed before.
        if (selectedPosition == position){
            holder.nameView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_about_pressed));
            holder.nameView.setTextColor(Color.WHITE);
        }
        else {
            holder.nameView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_common_withstroke));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.hotel_brief_tv));
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("CheckRoomAdapter", "onClick: "+clickFlag);
                if (listener != null){
                    listener.onRoomClick(holder.nameView,rooms,position,rooms[position]);
                }
            }
        });

    }
    private boolean clickFlag;

    @Override
    public int getItemCount() {
        return rooms.length;
    }

    public class CheckRoomViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        LinearLayout cityLayout;
        public CheckRoomViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_hot_city_name);
            cityLayout = (LinearLayout) itemView.findViewById(R.id.hotel_city_ll);
        }
    }

    /**
     * Receives the array and index so the caller can read neighbouring choices as well as the
     * tapped label.
     */
    public interface OnRoomClickListener{
        void onRoomClick(TextView textView, String[] rooms, int position, String room);
    }
}
