/*
 * Binds a list of items to rows of a filter list, each row a FilterCheckedTextView whose text
 * comes from the subclass's getItemLabel; subclasses may style a row once, when it is first
 * inflated, through onItemCreated.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.view.FilterCheckedTextView;

import java.util.List;

public abstract class FilterAdapter<T> extends BaseListAdapter<T> {

    private final LayoutInflater inflater;

    public FilterAdapter(List<T> datas, Context ctx) {
        super(datas, ctx);
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Supplies the text shown for one item; it is called on every bind, including binds of
     * recycled rows.
     */
    public abstract String getItemLabel(T t);

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterViewHolder holder = null;
        if (view == null) {
            // The layout's root must be a FilterCheckedTextView, since the inflated view itself is
            // cast to it below.
            view = inflater.inflate(R.layout.lv_item_filter, viewGroup, false);
            holder = new FilterViewHolder();
            holder.textView = (FilterCheckedTextView) view;
            holder.textView.setPadding(0, 15, 0, 15);
            onItemCreated(holder.textView);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        T t = items.get(i);
        holder.textView.setText(getItemLabel(t));
        return view;
    }

    protected void onItemCreated(FilterCheckedTextView view) {
    }

    public static class FilterViewHolder {
        FilterCheckedTextView textView;
    }
}
