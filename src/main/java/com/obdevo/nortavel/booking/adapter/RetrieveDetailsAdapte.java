/*
 * Lists keyword-level entries whose toString form is "name:value", showing the name in each row.
 * On click the value is parsed into either a longitude/latitude pair (when it has a comma) or an
 * id/idType pair split on a pipe, and all five strings go to the OnDetailsClickListener. The row
 * count follows the list size, so every entry gets a row and a null list gives none.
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
 *  level_item 的适配器
 */

public class RetrieveDetailsAdapte extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List items;
    private Context context;
    public OnDetailsClickListener listener;
    /**
     * Shared by all rows' click handlers; a click overwrites only the pair it parses, so the other
     * pair keeps the values from the last click that set it.
     */
    private String longitude,latitude,id,idType;
    public RetrieveDetailsAdapte(Context context){
        this.context = context;
    }
    public void setListener(OnDetailsClickListener listener){
        this.listener = listener;
    }

    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            String item = items.get(position).toString();
            DetailsViewHolder boundHolder = (DetailsViewHolder) holder;
            // Cleared first because a recycled holder may still carry another entry's text and
            // listener.
            boundHolder.levelView.setText(null);
            boundHolder.levelView.setOnClickListener(null);
            // An entry with no colon stays blank and unclickable.
            if (item.contains(":")) {
                String[] splits = item.split(":");
                if (splits.length > 0) {
                    final String name = splits[0];
                    DetailsViewHolder detailsViewHolder = (DetailsViewHolder) holder;
                    detailsViewHolder.levelView.setText(name);
                    detailsViewHolder.levelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                String value = items.get(position).toString();
                                value = value.split(":")[1];
                                // Example: "Park:116.3,39.9" gives longitude "116.3" and latitude
                                // "39.9"; "Plaza:40|3" has no comma, so it takes the pipe branch
                                // and gives id "40" and idType "3".
                                if (value.contains(",")) {
                                    String[] numbers = value.split(",");
                                    longitude = numbers[0];
                                    latitude = numbers[1];
                                } else {
                                    String[] numbers = value.split("\\|");
                                    id = numbers[0];
                                    idType = numbers[1];
                                }
                                listener.onDetailsClick(name, longitude, latitude, id, idType);
                            }
                        }
                    });
                }
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.level_item,parent,false);
        return new DetailsViewHolder(view);
    }
    public interface OnDetailsClickListener{
        void onDetailsClick(String name, String longitude, String latitude, String id, String idType);
    }
    public class DetailsViewHolder extends RecyclerView.ViewHolder {
        private final TextView levelView;

        public DetailsViewHolder(View itemView) {
            super(itemView);
            levelView = (TextView)itemView.findViewById(R.id.keyword_level);
        }
    }
}
