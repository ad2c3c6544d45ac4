/*
 * Shows one row per AccessPackage: an icon and action title chosen by the package's access kind, a
 * subtitle naming the provider, and a hot badge for the promoted or hotel package. Binding runs
 * onBindViewHolder, then bindHolder, then the base class's onBindViewHolder. The base class's
 * untyped bindItem is overridden to cast and forward to the typed overload that fills the views.
 * Every holder is a BusinessViewHolder built from one layout.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.AccessPackage;
import com.obdevo.nortavel.order.model.Order;

import java.util.ArrayList;

public class BusinessItemAdapter extends BaseRecyclerAdapter {

    public BusinessItemAdapter(Context context, ArrayList data) {
        super(context, data);
    }

    public BusinessViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_book_bussiness_item, parent, false);
        return new BusinessViewHolder(v);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // The casts assume each holder came from createHolder and each data element is an
        // AccessPackage; any other element type throws ClassCastException.
        bindItem((BusinessViewHolder) holder, position, (AccessPackage) item);
    }

    public void bindHolder(BusinessViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    protected void bindItem(BusinessViewHolder holder, int position, AccessPackage item) {
        Object[] params;
        // Uppercasing makes the match ignore case, so "plane" and "Plane" both take the plane
        // branch. A null access value throws NullPointerException here.
        String access = item.getAccess().toUpperCase();
        // There is no default branch, so an unknown access value leaves the icon and title as the
        // holder's previous bind set them.
        switch (access){
            case "PLANE":
                holder.iconView.setImageResource(R.drawable.airplane);
                holder.titleView.setText("去订机票");
                break;
            case "TRAIN":
                holder.iconView.setImageResource(R.drawable.train);
                holder.titleView.setText("去订火车票");
                break;
            case "HOTEL":
                holder.iconView.setImageResource(R.drawable.hotel);
                holder.titleView.setText("去订酒店");
                break;
            case "TAXI":
                holder.iconView.setImageResource(R.drawable.subway);
                holder.titleView.setText("去预约专车");
                break;
        }
        if ("HOTEL".equals(item.getAccess().toUpperCase()) && Order.Companion.getHotelPackageId().equals(item.getPackageId())){
            params = new Object[]{item.getName()};
        }else{
            params = new Object[]{item.getName()};
        }
        // The provider name fills the %s slot of the subtitle template.
        holder.subView.setText(String.format("由%s提供服务", params));
        // equals is called on the Order ids, so a null package id on the item just compares false
        // and hides the badge.
        if (Order.Companion.getPromotedPackageId().equals(item.getPackageId()) || Order.Companion.getHotelPackageId().equals(item.getPackageId())){
            holder.hotIconView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE means a recycled row drops a badge shown for an earlier
            // item and also gives up its space.
            holder.hotIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BusinessViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class BusinessViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView subView;
        public ImageView iconView;
        public ImageView hotIconView;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subView = itemView.findViewById(R.id.tv_sub);
            iconView = itemView.findViewById(R.id.iv_avatar);
            hotIconView = itemView.findViewById(R.id.iv_hot);

        }
    }
}
