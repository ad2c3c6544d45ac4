/*
 * Feeds an AdapterView with DictItem rows, each shown as its dictionary name in the platform's
 * one-line list layout. setItems swaps the list and triggers a redraw, and a null list counts as
 * empty. Row views are recycled, with their holder kept in the view tag.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.applyFor.model.DictItem;

import java.util.List;

public class DictListAdapter extends BaseAdapter {

    private Context context;
    private List<DictItem> items;

    public DictListAdapter(Context context, List<DictItem> items) {
        this.context = context;
        this.items = items;
    }

    public DictItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list reference instead of copying it, then notifyDataSetChanged makes the
     * attached view call getCount and getView again.
     */
    public void setItems(List<DictItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its item after setItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictViewHolder holder;

        // A recycled view already carries its holder in the tag, so text1 is looked up only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new DictViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DictViewHolder) convertView.getTag();
        }

        DictItem item = getItemAt(position);
        holder.textView.setText(item.getDictName());

        return convertView;
    }

    public static class DictViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public DictViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

}
