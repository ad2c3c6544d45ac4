/*
 * Supplies InvoiceOption entries to a spinner-style list, one TextView row per option showing its
 * value, with a background picked by the row's place in the list. The constructor copies the given
 * list into an array once, and getCount, getItem and getView all read that array, so later changes
 * to the caller's list are not seen. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.obdevo.nortavel.toolkit.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceOption;

import java.util.ArrayList;

public class InvoiceItemAdapter extends BaseAdapter {

    private Context context;

    private InvoiceOption[] items;

    public InvoiceItemAdapter(Context context, ArrayList<InvoiceOption> items) {
        // A null list leaves items null, which getCount reports as zero rows.
        this.items = items == null ? null : items.toArray(new InvoiceOption[items.size()]);
        this.context = context;
    }

    public InvoiceOption getInvoiceItem(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return getInvoiceItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag; only a fresh row is inflated and
        // tagged.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_spinner_dropdown, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(getInvoiceItem(position).value);
        //设置不同的背景
        if (getCount() == 1) {
            // A single row gets the single-row selector; otherwise the first row takes the top
            // one, the last the bottom one and the rest the plain one, so with three rows
            // positions 0, 1, 2 get top, plain, bottom.
            viewHolder.text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login));
        } else {
            if (position == 0) {
                viewHolder.text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_top));
            } else if (position == getCount() - 1) {
                viewHolder.text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_bottom));
            } else {
                viewHolder.text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_plain));
            }
        }

        return convertView;
    }


    public static class ViewHolder {
        public TextView text;

        public ViewHolder(View view) {
            // The inflated layout's root is cast directly, so it must itself be a TextView.
            text = (TextView) view;
        }
    }
}
