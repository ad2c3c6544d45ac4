/*
 * Feeds an AccountDict list to a dropdown, with one TextView row per entry showing its dictName.
 * getView reuses rows through a holder stored in the view tag. It then picks a background selector
 * from the row's place in the list, so a lone row, the first row, the last row and the middle rows
 * each get their own drawable.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.AccountDict;

import java.util.ArrayList;

/**
 * @Description:字典下拉列表
 */
public class DictSpinnerAdapter extends BaseAdapter {
    /**
     * Written by setSelectedPosition, with -1 meaning no selection; getView does not read it.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList<AccountDict> items;

    public DictSpinnerAdapter(Context context, ArrayList<AccountDict> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getItemName(int position) {
        return items.get(position).getDictName();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItemName and getItem index the list directly, so
        // they need a position below this count.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the dict name string, not the AccountDict itself.
        return getItemName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;
        if (convertView == null) {
            // The inflated layout root is used as the TextView itself, which is why
            // DropdownViewHolder casts the whole row view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_spinner_dropdown, parent, false);
            holder = new DropdownViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (DropdownViewHolder) convertView.getTag();
        }

        holder.textView.setText(getItemName(position));

        // Example with three entries: position 0 gets selector_login_top, 1 gets
        // selector_login_plain and 2 gets selector_login_bottom; a single entry gets
        // selector_login. The background is set on every bind because a recycled row still carries
        // the selector of its earlier position.
        if(getCount()==1){
            holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login));
        }else{
            if(position==0){
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_top));
            }else if(position==getCount()-1){
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_bottom));
            }else{
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_plain));
            }
        }

        return convertView;
    }

    public static class DropdownViewHolder {
        public TextView textView;

        public DropdownViewHolder(View titleView) {
            this.textView = (TextView) titleView;
        }
    }
}
