/*
 * Shows up to eight text cells of a keyword grid from a list whose entries are turned into strings
 * with toString and read as "name:value". Each cell shows the part before the first colon. A click
 * re-reads the entry and splits its value on a comma into longitude and latitude, or on a pipe
 * into id and idType. It then reports all five strings to the OnAreaClickListener given to
 * setListener. setItems must be called before the first bind, because binding reads items
 * directly.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;

import java.util.List;

/**
 * area_item的适配器
 */

public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Raw list; each entry is read only through its toString form.
     */
    private List items;
    private Context context;
    /**
     * These fields are shared by every cell's click handler, and a click overwrites only the pair
     * it parses, so the other pair keeps whatever the last click that set it stored.
     */
    private String longitude,latitude,id,idType;
    private OnAreaClickListener listener;
    public AreaAdapter(Context context){
        this.context = context;
    }

    public void setListener(final OnAreaClickListener listener){
        this.listener = listener;
    }

    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // The count is fixed at eight whatever the list size: positions at or past items.size()
        // are bound as hidden cells, and entries past the eighth are never shown.
        return 8;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Text and handler are cleared first because a recycled holder may still carry another
        // entry's text and click listener.
        if (position<items.size()){
            ((AreaViewHolder) holder).textView.setVisibility(View.VISIBLE);
            ((AreaViewHolder) holder).textView.setText(null);
            ((AreaViewHolder) holder).textView.setOnClickListener(null);
            String item = items.get(position).toString();
            // An entry with no colon stays visible but blank and unclickable.
            if (item.contains(":")){
                String[] splits = item.split(":");
                if (splits.length>0){
                    final String name = splits[0];
                    AreaViewHolder areaViewHolder = (AreaViewHolder) holder;
                    areaViewHolder.textView.setText(name);
                    areaViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                String value = items.get(position).toString();
                                value = value.split(":")[1];
                                // Example: "Center:116.40,39.90" gives longitude "116.40" and
                                // latitude "39.90", and "Station:25|2" gives id "25" and idType
                                // "2"; a value with neither separator changes none of the four
                                // fields.
                                if (value.contains(",")){
                                    String[] numbers = value.split(",");
                                    longitude = numbers[0];
                                    latitude = numbers[1];
                                }else if (value.contains("|")){
                                    String[] numbers = value.split("\\|");
                                    id = numbers[0];
                                    idType = numbers[1];
                                }
                                listener.onAreaClick(name,longitude,latitude,id,idType);
                            }
                        }
                    });
                }
            }
        }
        else {
            ((AreaViewHolder) holder).textView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.area_item,parent,false);
        return new AreaViewHolder(view);
    }

    public interface OnAreaClickListener{
        void onAreaClick(String name,String longitude,String latitude,String id,String idType);
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        public AreaViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.area_tv);
            // The click-feedback background is applied once per new holder, so every cell, visible
            // or hidden, shares the same selector.
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_common_withstroke));
        }
    }
}
