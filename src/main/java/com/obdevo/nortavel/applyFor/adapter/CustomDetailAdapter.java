/*
 * Shows a read-only list of strings, putting each item's text into the TextView of an
 * item_custom_detail row.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public final class CustomDetailAdapter extends BaseRecyclerAdapter<String, CustomDetailAdapter.CustomDetailViewHolder> {
    /**
     * The list is taken as a raw ArrayList, but bindItem uses its elements as Strings, so it must
     * hold only Strings.
     */
    public CustomDetailAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    @Override
    protected void bindItem(CustomDetailViewHolder holder, int position, String item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_item_custom_detail)).setText(item);
    }

    @Override
    public CustomDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_custom_detail, parent, false);
        return new CustomDetailAdapter.CustomDetailViewHolder(v);
    }

    // ------------------------------------------------
    //  ViewHolder
    // ------------------------------------------------

    public static final class CustomDetailViewHolder extends RecyclerView.ViewHolder {
        public CustomDetailViewHolder(View view) {
            super(view);
        }
    }
}
