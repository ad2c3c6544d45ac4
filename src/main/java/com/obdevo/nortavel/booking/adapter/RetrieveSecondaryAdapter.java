/*
 * Shows one row per HotelKeyword with its name. A tap passes the whole list, the position and that
 * keyword to the OnSecondaryClickListener. setListener must be called before rows can be tapped,
 * because the handler calls the listener directly.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.HotelKeyword;

import java.util.List;

/**
 *  二级列表的适配器
 */

public class RetrieveSecondaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<HotelKeyword> parents;
    private Context context;
    private OnSecondaryClickListener listener;

    public RetrieveSecondaryAdapter(Context context){
        this.context = context;

    }
    public void setListener(OnSecondaryClickListener listener){
        this.listener = listener;
    }
    /**
     * Takes a raw List and stores it as List<HotelKeyword>, so every entry must be a HotelKeyword
     * or binding fails when getName is called on it.
     */
    public void setParents(List parents){
        this.parents = parents;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return parents == null ? 0 : parents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SecondaryViewHolder secondaryViewHolder = (SecondaryViewHolder) holder;
        secondaryViewHolder.parentView.setText(parents.get(position).getName());
        secondaryViewHolder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the adapter's own list reference together with the tapped keyword.
                listener.onParentClick(parents,position,parents.get(position));
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.retrieve_secondary_item, parent,false);
        return new SecondaryViewHolder(view);
    }
    public interface OnSecondaryClickListener{
        /**
         * 二级条目的点击事件
         * @param position
         */
        void onParentClick(List<HotelKeyword> parents,int position, HotelKeyword item);
    }
    public class SecondaryViewHolder extends RecyclerView.ViewHolder {
        private final TextView parentView;
        public SecondaryViewHolder(View itemView) {
            super(itemView);
            parentView = (TextView)itemView.findViewById(R.id.keyword_secondary_parent_tv);
        }
    }
}
