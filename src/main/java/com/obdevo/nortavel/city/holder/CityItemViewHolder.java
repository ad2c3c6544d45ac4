package com.obdevo.nortavel.city.holder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseViewHolder;

/**
 * Holder of the city list rows: a single name cell (list_city_name) or a titled section with a
 * nested grid (item_city_layout). Views the inflated layout lacks stay null.
 */
public class CityItemViewHolder extends BaseViewHolder {

    public TextView mCityName;
    public TextView tvTitle;
    public RecyclerView rvData;

    public CityItemViewHolder(ViewGroup parent, @LayoutRes int resId) {
        super(parent, resId);
        mCityName = getView(R.id.tv_city_name);
        tvTitle = getView(R.id.tv_city_section_title);
        rvData = getView(R.id.rv_city_section);
    }
}
