/*
 * Shows one detail row for a single traveller, chosen by index from the shared traveller list.
 * getItemCount is fixed at 1. bindInfoHolder ignores the bound item and position and reads the
 * traveller at travellerIndex instead. UseTravelListAdapter builds one of these for each of its
 * rows, passing that row's position. The row shows the ID number and phone when present and always
 * hides the passport part.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class UseTravelInfoAdapter extends BaseRecyclerAdapter {


    /**
     * Index into the item list, fixed at construction. getItem is called with it on every bind, so
     * it must be a valid position in that list.
     */
    private int travellerIndex;

    public UseTravelInfoAdapter(Context context, ArrayList<Traveller> items, int travelindex) {
        super(context, items);
        this.travellerIndex = travelindex;
    }

    public InfoViewHolder createInfoHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_travel_info, viewGroup, false);
        return new InfoViewHolder(view);
    }

    // Shows the details of the traveller at travellerIndex, not of the bound item
    protected void bindInfoHolder(InfoViewHolder holder, int position, Traveller item) {

        Traveller traveller = (Traveller) getItem(travellerIndex);

        CommonUtils.INSTANCE.getIdTypeNameByTrain(traveller.getIdType());



        // A null ID number hides the ID row. An empty one keeps the row visible without setting
        // text, and a non-empty one is shown.
        if (traveller.getIdNumber() == null) {
            holder.idLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(traveller.getIdNumber()))
                holder.idView.setText(traveller.getIdNumber());
        }

        // The passport row is hidden on every bind, whatever the traveller's data.
        holder.passportLayout.setVisibility(View.GONE);

        // Phone follows the same rule as the ID number: null hides the row, empty leaves the text
        // unset.
        if (traveller.getPhone() == null) {
            holder.phoneLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(traveller.getPhone()))
                holder.phoneView.setText(traveller.getPhone());
        }

    }

    @Override
    public int getItemCount() {
        // Always a single row, whatever the size of the list passed in.
        return 1;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindInfoHolder((InfoViewHolder) holder, position, (Traveller) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInfoHolder(parent, viewType);
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView idView;
        public TextView passportView;
        public TextView phoneView;
        public LinearLayout idLayout;
        public LinearLayout passportLayout;
        public LinearLayout phoneLayout;

        public InfoViewHolder(View view) {
            super(view);
            idView = (TextView) view.findViewById(R.id.tv_traveller_id);
            passportView = (TextView) view.findViewById(R.id.tv_traveller_passport);
            // This lookup and the passport layout lookup use the R class of another package, so
            // those ids must exist in that class.
            phoneView = (TextView) view.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_traveller_phone);
            idLayout = (LinearLayout) view.findViewById(R.id.ll_traveller_id);
            passportLayout = (LinearLayout) view.findViewById(com.obdevo.zyrf.nortavel.R.id.ll_traveller_passport);
            phoneLayout = (LinearLayout) view.findViewById(R.id.ll_traveller_phone);
        }
    }
}
