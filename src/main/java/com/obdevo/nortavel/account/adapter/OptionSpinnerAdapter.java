/*
 * Feeds a PayAccount list to a dropdown, with one TextView row per option showing its name.
 * getView reuses rows through a holder stored in the view tag and greys the text of options that
 * are not enabled. It also picks a background selector from the row's position, so lone, first,
 * last and middle rows each get their own drawable.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.PayAccount;

import java.util.ArrayList;

/**
 * @Description: 属性列表下拉框
 */
public class OptionSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PayAccount> items;

    public OptionSpinnerAdapter(Context context, ArrayList<PayAccount> items) {
        this.context = context;
        this.items = items;
    }

    public PayAccount getOption(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list reads as zero options; getOption still indexes the list directly and needs a
        // position below this count.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the PayAccount itself, so callers can cast it back to read its name or isEnable.
        return getOption(position);
    }

    @Override
    public long getItemId(int position) {
        // Every option reports id 0, so only positions tell options apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionDropdownViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_spinner_dropdown, parent, false);
            holder = new OptionDropdownViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (OptionDropdownViewHolder) convertView.getTag();
        }

        PayAccount option = getOption(position);

        holder.textView.setText(option.getName());

        // Both branches set a colour because a recycled row would otherwise keep the colour of the
        // option it showed before. Disabled options are only recoloured here; getView does not
        // stop them from being chosen.
        if(option.isEnable()){
            holder.textView.setTextColor(Color.BLACK);
        }else{
            holder.textView.setTextColor(context.getResources().getColor(R.color.common_disable));
        }

        // Example with two options: position 0 gets selector_login_top and position 1 gets
        // selector_login_bottom; only a list of exactly one option uses selector_login.
        if(getCount()==1){
            holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login));
        }else{
            if(position == 0){
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_top));
            }else if(position == getCount()-1){
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_bottom));
            }else{
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_plain));
            }
        }

        return convertView;
    }

    static class OptionDropdownViewHolder {
        TextView textView;

        public OptionDropdownViewHolder(View titleView) {
            this.textView = (TextView) titleView;
        }
    }
}
