/*
 * Shows a list of license entries, each a title above a content text, using the list and context
 * kept by BaseRecyclerAdapter. onCreateViewHolder inflates one row layout, and bindItem casts each
 * item to LicenseItem before filling the two text views.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.setting.model.LicenseItem;

import java.util.ArrayList;


public class LicenseAdapter extends BaseRecyclerAdapter {
    /**
     * The list is untyped, but bindItem casts every element to LicenseItem, so the list must hold
     * only that type.
     */
    public LicenseAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    public LicenseViewHolder createLicenseHolder(ViewGroup parent, int viewType) {
        return new LicenseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_license, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindLicenseHolder((LicenseViewHolder) holder, position, (LicenseItem) item);
    }

    protected void bindLicenseHolder(LicenseViewHolder viewHolder, int position, LicenseItem licenseItem) {
        // Title and content are set on every bind, so a recycled holder keeps no text from its
        // previous item.
        viewHolder.titleView.setText(licenseItem.getTitle());
        viewHolder.contentView.setText(licenseItem.getContent());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLicenseHolder(parent, viewType);
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;

        public LicenseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_license_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_item_license_content);
        }
    }
}
