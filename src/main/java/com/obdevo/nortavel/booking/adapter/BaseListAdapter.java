/*
 * Base for ListView adapters that keep a list of T, answer count and item lookups from it and use
 * the position as the item id, leaving getView to subclasses. setItems swaps a null list for an
 * empty one, so count and lookups never meet null through it.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public List<T> items;
    protected Context context;

    public BaseListAdapter(List<T> items,Context context) {
        setItems(items);
        this.context = context;
    }

    public void setItems(List<T> items) {
        // Null becomes an empty list so getCount returns 0 rather than failing.
        if (null == items) {
            this.items = new ArrayList<>(0);
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
