/*
 * Shows Traveller entries in a RecyclerView, each with a background picked by source, a formatted
 * name and an optional delete icon. onBindViewHolder hands off to bindTravellerHolder, which
 * attaches the name-click and delete-click listeners and then calls the base adapter's
 * onBindViewHolder. bindItem routes each item to fillTravellerView. A listener is attached only if
 * it is set when a row binds, so setOnItemClickListener and setDeleteListener need to be called
 * before rows are bound. Both callbacks report the holder's adapter position at tap time.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;

public class TravellerAdapter extends BaseRecyclerAdapter {

    private OnItemClickListener itemClickListener;

    private OnDeleteListener deleteListener;

    private boolean showDelete;

    public TravellerAdapter(Context context, ArrayList<Traveller> travellers, boolean showDelete) {
        super(context, travellers, false, false);
        this.showDelete = showDelete;
    }

    public TravellerViewHolder createTravellerHolder(ViewGroup parent, int viewType) {
        return new TravellerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traveller, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        fillTravellerView((TravellerViewHolder) holder, position, (Traveller) item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void bindTravellerHolder(final TravellerViewHolder holder, int position) {
        if (itemClickListener != null) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes through only when RepeatedlyClickUtils.isNotFastClick() returns
                    // true. The position is read at tap time, so it reflects moves made after
                    // binding.
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        if (deleteListener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        deleteListener.onDelete(holder.getAdapterPosition());
                    }
                }
            });
        }

        super.onBindViewHolder(holder, position);
    }

    /**
     * fill item data
     */
    protected void fillTravellerView(TravellerViewHolder holder, int position, Traveller traveller) {
        // Source 0 uses shape_traveller_self and 1 uses shape_traveller_staff. Any other value,
        // negative included, falls to shape_traveller_other.
        switch (traveller.getSource()) {

            case 0:
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_traveller_self));
                break;

            case 1:
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_traveller_staff));
                break;

            default:
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_traveller_other));
                break;

        }

        // hasPadding is true only when the delete icon is hidden. With padding p, the name then
        // gets (p, 0, p, 0). With the icon visible it gets (p, 0, 0, 0), leaving the right edge to
        // the icon.
        boolean hasPadding = false;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.traveller_content_padding);
        if (!showDelete) {
            holder.deleteView.setVisibility(View.GONE);
            hasPadding = true;
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        if (hasPadding) {
            holder.nameView.setPadding(padding, 0, padding, 0);
        } else {
            holder.nameView.setPadding(padding, 0, 0, 0);
        }

        holder.nameView.setText(CommonUtils.INSTANCE.getTravellerFormatName(traveller.getName()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes through bindTravellerHolder, whose super.onBindViewHolder call targets
        // BaseRecyclerAdapter, so it does not loop back here.
        bindTravellerHolder((TravellerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTravellerHolder(parent, viewType);
    }

    /**
     * itemViewHolder
     */
    public static class TravellerViewHolder extends RecyclerView.ViewHolder {

        /**
         * traveller name text view
         */
        public TextView nameView;

        /**
         * traveller delete view
         */
        public ImageView deleteView;

        /**
         * The ids come from item_traveller, where they must be a TextView and an ImageView or
         * these casts throw.
         */
        public TravellerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_traveller);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_item_traveller);
        }

    }

    /**
     * traveller delete callBack
     */
    public interface OnDeleteListener {
        /**
         * position is the holder's adapter position when tapped. RecyclerView reports it as
         * NO_POSITION (-1) while the row is pending removal or not yet laid out.
         */
        void onDelete(int position);
    }

    /**
     * traveller item click callBack
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
