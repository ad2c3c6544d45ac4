/*
 * Uses the item_data_migrate row layout for every position, so onCreateViewHolder ignores
 * viewType. bindItem fills the two text views from one Company.
 */
package com.obdevo.nortavel.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.base.BaseViewHolder;
import com.obdevo.nortavel.company.config.Company;

import java.util.ArrayList;

/**
 * The user's companies: name, and the user's department in it.
 */
public class CompanyAdapter extends BaseRecyclerAdapter<Company, BaseViewHolder> {

    public CompanyAdapter(Context context, ArrayList<Company> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(parent, R.layout.item_data_migrate);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, Company item) {
        ((TextView) holder.getView(R.id.tv_item_data_migrate_title)).setText(item.getCompanyName());
        // A null staff record and a null or empty department both end as "". The subtitle is
        // therefore always set, and a recycled row never keeps the previous company's department.
        String department = item.getStaff() == null ? null : item.getStaff().getStaffUserDepartment();
        ((TextView) holder.getView(R.id.tv_item_data_migrate_sub)).setText(TextUtils.isEmpty(department) ? "" : department);
    }
}
