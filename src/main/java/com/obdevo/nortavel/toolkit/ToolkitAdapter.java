/*
 * Renders toolkit entries as grid cells, each with its icon drawn above its label.
 * BaseRecyclerAdapter calls the untyped bindItem, which casts to the typed overload.
 * onCreateViewHolder delegates to newViewHolder, so both build holders the same way.
 */
package com.obdevo.nortavel.toolkit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public class ToolkitAdapter extends BaseRecyclerAdapter {

    public ToolkitAdapter(Context context, ArrayList items) {
        super(context, items, true, false);
    }

    public ToolkitViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so the RecyclerView can add the view
        // itself.
        return new ToolkitViewHolder(LayoutInflater.from(context).inflate(R.layout.item_toolkit, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // The casts assume the list passed in holds only ToolkitItem objects, as ToolkitFragment
        // builds it.
        bindItem((ToolkitViewHolder) holder, position, (ToolkitItem) item);
    }

    protected void bindItem(final ToolkitViewHolder holder, int position, final ToolkitItem item) {

        holder.label.setText(item.getLabel());
        // The icon goes in the top slot of the TextView's compound drawables, so no separate
        // ImageView is needed.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }


    public static class ToolkitViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ToolkitViewHolder(View itemView) {
            super(itemView);

            // Caching the label here avoids a findViewById call on every bind.
            label = (TextView) itemView.findViewById(R.id.tv_item_toolkit);
        }
    }

}
