/*
 * Shows subsidy commitment periods as a list. Each SubsidyPromise row gets its date range and four
 * checkboxes: parent-company business, provided car, meals and accommodation. onCreateViewHolder
 * inflates a SubsidyHolder, and bindItem casts it back before bindHolder fills it from the row.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.SubsidyPromise;

import java.util.ArrayList;

public class SubsidyPromiseAdapter extends BaseRecyclerAdapter<SubsidyPromise, RecyclerView.ViewHolder> {

    /**
     * Defaults to true, but the constructor overwrites it with the passed value, which may be
     * null.
     */
    private Boolean promiseFlag = true;

    public SubsidyPromiseAdapter(Context context, ArrayList<SubsidyPromise> items, Boolean promiseFlag) {
        super(context, items);
        this.promiseFlag = promiseFlag;
    }


    public SubsidyHolder createHolder(ViewGroup parent, int viewType) {
        return new SubsidyHolder(LayoutInflater.from(context).inflate(R.layout.layout_remiburse_subsidy_promise, parent, false));
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int i, SubsidyPromise table) {
        bindHolder((SubsidyPromiseAdapter.SubsidyHolder) holder, i, table);
    }

    protected void bindHolder(SubsidyPromiseAdapter.SubsidyHolder holder, final int position, final SubsidyPromise table) {
        // Dates are shown as stored, joined by " - ", with no formatting.
        holder.dateText.setText(table.getStartDate() + " - " + table.getEndDate());

        // A null flag clears its checkbox. The same rule holds for the three checks below.
        holder.businessCheck.setChecked(Boolean.TRUE.equals(table.getParentCompanyBussiness()));
        // Every checkbox is set on each bind, so a recycled holder never keeps a previous row's
        // ticks.
        holder.carCheck.setChecked(Boolean.TRUE.equals(table.getOfferCar()));
        holder.mealCheck.setChecked(Boolean.TRUE.equals(table.getOfferMeal()));
        holder.accommodationCheck.setChecked(Boolean.TRUE.equals(table.getOfferAccommodation()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class SubsidyHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public CheckBox businessCheck, carCheck, mealCheck, accommodationCheck;

        public SubsidyHolder(View itemView) {
            super(itemView);

            // Views are looked up once when the holder is created and reused for every row it
            // binds.
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            businessCheck = (CheckBox) itemView.findViewById(R.id.cb_business);
            carCheck = (CheckBox) itemView.findViewById(R.id.cb_car);
            mealCheck = (CheckBox) itemView.findViewById(R.id.cb_meal);
            accommodationCheck = (CheckBox) itemView.findViewById(R.id.cb_accommodation);
        }
    }
}
