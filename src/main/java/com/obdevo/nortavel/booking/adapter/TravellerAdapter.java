/*
 * Shows the travellers chosen for a booking, one row each with a name, a type label from the
 * traveller's source and an ID line, plus an optional delete area. setShowDelete hides or shows
 * that area on every row, and taps on it are passed to OnDeleteListener with the row's position.
 */
package com.obdevo.nortavel.booking.adapter;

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

import java.util.ArrayList;

public class TravellerAdapter extends BaseRecyclerAdapter {
    /**
     * True by default, so delete areas show until setShowDelete(false) is called.
     */
    private boolean showDelete = true;
    private OnDeleteListener deleteListener;

    public TravellerAdapter(Context context, ArrayList list) {
        super(context, list, true, false);
    }

    public TravellerViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        return new TravellerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plane_ticket_traveller, viewGroup, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position, Object obj) {
        TravellerViewHolder viewHolder = (TravellerViewHolder) holder;
        Traveller traveller = (Traveller) obj;
        bindTraveller(viewHolder, position, traveller);
    }

    protected void bindTraveller(TravellerViewHolder viewHolder, final int position, Traveller traveller) {
        // Visibility is first reset to VISIBLE because a recycled holder may have been hidden in
        // an earlier bind.
        viewHolder.deleteLayout.setVisibility(View.VISIBLE);
        if (!showDelete) {
            viewHolder.deleteLayout.setVisibility(View.GONE);
        } else if (deleteListener != null) {
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, not the holder's current one.
                    deleteListener.onDelete(position);
                }
            });
        }

        // Slashes in the name become spaces, so A/B is shown as A B.
        viewHolder.nameView.setText(traveller.getName().replaceAll("/", " "));
        viewHolder.companyView.setText(CommonUtils.INSTANCE.getTravellerType(traveller.getSource()));
        // The ID line is the type label, one space, then the ID number.
        viewHolder.certificateView.setText(CommonUtils.INSTANCE.getTravellerIdType(traveller.getIdType()) + " " + traveller.getIdNumber());
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Calls notifyDataSetChanged so every row is rebound with the new visibility.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public static class TravellerViewHolder extends RecyclerView.ViewHolder {
        public View deleteLayout;
        public ImageView deleteIcon;
        public TextView nameView;
        public TextView companyView;
        public TextView certificateView;

        public TravellerViewHolder(View view) {
            super(view);
            deleteLayout = view.findViewById(R.id.ll_traveller_delete);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_traveller_delete);
            nameView = (TextView) view.findViewById(R.id.tv_traveller_name);
            companyView = (TextView) view.findViewById(R.id.tv_traveller_company);
            certificateView = (TextView) view.findViewById(R.id.tv_traveller_certificate_type);
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }
}
