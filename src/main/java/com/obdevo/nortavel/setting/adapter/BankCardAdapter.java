/*
 * Lists a company's bank cards in a RecyclerView and adds one help row after them. getItemCount
 * adds one to the base item count, getItemViewType marks that last position as type 1, and
 * getBankCard returns null there, so bindCardHolder can tell card rows from the help row. Both
 * kinds of row use the same inflated layout and differ only in which child views are shown. Delete
 * taps and help-row taps go to the OnCardActionListener given to the constructor.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.BankCard;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class BankCardAdapter extends BaseRecyclerAdapter {

    /**
     * Receives delete and help-row taps. It is called without a null check, so it must be non-null
     * once rows can be tapped.
     */
    private OnCardActionListener listener;

    public BankCardAdapter(Context context, ArrayList<BankCard> items, OnCardActionListener listener) {
        super(context, items, true, false);
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getBankCard(position);
    }

    // The last row is the help entry and has no card behind it
    public BankCard getBankCard(int position) {
        // The comparison uses the overridden getItemCount. With 3 cards, position 3 is the help
        // row and positions 0 to 2 map to base items 0 to 2.
        if (position == getItemCount() - 1) {
            return null;
        }
        return (BankCard) super.getItem(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the help entry, so an empty card list still shows that single row.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    private String buildCardText(BankCard bankCard) {
        StringBuilder builder = new StringBuilder();
        // Type 0 gives the personal-card label and any other type the business-card label. A
        // middle dot and the last four characters of the number follow, so a number ending in 5678
        // gives the label followed by ·5678. An empty or null number leaves only the label and the
        // dot.
        builder.append(bankCard.getType() == 0 ? context.getString(R.string.personal_card) : context.getString(R.string.business_card)).append("·")
                .append(TextUtils.isEmpty(bankCard.getNumber()) ? "" : bankCard.getNumber().substring(bankCard.getNumber().length() - 4));
        return builder.toString();
    }

    public CardViewHolder createCardHolder(ViewGroup viewGroup, int i) {
        // The viewType is ignored because card rows and the help row share one layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_bank_card, viewGroup, false);
        return new CardViewHolder(view);
    }

    protected void bindCardHolder(final CardViewHolder holder, final int position, BankCard item) {
        // Each branch sets the visibility of all four toggled views, because a recycled holder may
        // last have shown the other kind of row.
        if (getItemViewType(position) == 0) {
            holder.addView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getBankName())) {
                holder.iconView.setImageDrawable(CommonUtils.INSTANCE.getBankDrawableFromName(item.getBankName(), context));
            }
            holder.titleView.setText(item.getBankName());
            holder.subView.setText(buildCardText(item));

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the adapter position captured when this row was bound.
                    listener.onDeleteClick(position);
                }
            });
        } else {
            holder.addView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.GONE);
            // The help row shows a fixed text and reacts to taps on the whole row rather than on a
            // delete area.
            holder.subView.setText("如何添加、修改银行卡");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddClick();
                }
            });
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindCardHolder((BankCardAdapter.CardViewHolder) holder, position, (BankCard) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subView;
        public ImageView iconView;
        public ImageView addView;
        public View deleteLayout;

        public CardViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_item_setting_title);
            subView = (TextView) itemView.findViewById(R.id.tv_item_setting_sub);
            iconView = (ImageView) itemView.findViewById(R.id.iv_item_setting_icon);
            addView = (ImageView) itemView.findViewById(R.id.iv_item_setting_add);
            deleteLayout = itemView.findViewById(R.id.layout_item_setting_delete);
        }
    }

    public interface OnCardActionListener {

        void onDeleteClick(int position);

        void onAddClick();
    }

}
