/*
 * Shows a grid of account types. Each row is a single TextView labelled with the type name, with
 * an icon drawn above the text; the icon is chosen by AccountUtils.getTypeImage from the type code
 * and sized to a square.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.AccountTypeItem;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.AccountUtils;

import java.util.ArrayList;

public class CalculatorAdapter extends BaseRecyclerAdapter<AccountTypeItem, RecyclerView.ViewHolder> {

    public CalculatorAdapter(Context context, ArrayList items) {
        super(context, items, true, false);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, AccountTypeItem item) {
        bindCalculator((CalculatorViewHolder) holder, position, item);
    }

    public CalculatorViewHolder createCalculatorViewHolder(ViewGroup parent, int viewType) {
        return new CalculatorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calculator, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCalculatorViewHolder(parent, viewType);
    }

    protected void bindCalculator(CalculatorViewHolder holder, int position, AccountTypeItem accountTypeItem) {
        holder.text.setText(accountTypeItem.getName());
        // The icon is looked up again on every bind from the item's type code.
        Drawable icon = context.getResources().getDrawable(AccountUtils.INSTANCE.getTypeImage(accountTypeItem.getType()));
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to a
        // common_layout_size square whatever its intrinsic size.
        icon.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.common_layout_size), context.getResources().getDimensionPixelSize(R.dimen.common_layout_size));
        holder.text.setCompoundDrawables(null, icon, null, null);
    }

    public static class CalculatorViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public CalculatorViewHolder(View itemView) {
            super(itemView);
            // The item layout's root is itself the TextView, so itemView is cast directly.
            text = (TextView) itemView;
        }
    }
}
