/*
 * A BaseAdapter over a list of items. Each row is item_round_popup, reused through convertView,
 * and its text comes from getStringItem, which subclasses may override.
 */
package com.obdevo.nortavel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;

import java.util.List;

/**
 * The rows of a pop-up choice list: one line of text per item, getStringItem's text.
 */
public class CommonRoundAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    public CommonRoundAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** The text shown for the item; its toString unless overridden. */
    public String getStringItem(int position) {
        // String.valueOf turns a null item into the text "null" instead of throwing.
        return String.valueOf(getItem(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView, because the row is cast to one. A recycled row
            // only gets new text.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_round_popup, parent, false);
        }
        ((TextView) convertView).setText(getStringItem(position));
        return convertView;
    }
}
