/*
 * Lists a reimbursement's subsidy promises in a list with refresh and load-more switched off, and
 * opens ReimburseSubsidyPromiseDetailActivity when a row is clicked. The list and the edit
 * permission come from the ReimbursePagerAdapter given through setDataSource before the view is
 * built; reimburse types 0 and 1 are editable. An edited list returned under request code 1
 * replaces the shown promises, is sorted and is written back to the reimbursement.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.activity.ReimburseSubsidyPromiseDetailActivity;
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter;
import com.obdevo.nortavel.reimburse.adapter.SubsidyPromiseAdapter;
import com.obdevo.nortavel.reimburse.model.SubsidyPromise;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 补助承诺
 */

public class SubsidyPromiseFragment extends BaseFragment {

    private LoadMoreRecyclerView recyclerView;
    private SubsidyPromiseAdapter subsidyAdapter;
    private ReimbursePagerAdapter dataSource;
    /**
     * Starts as an empty list so the adapter has one when the reimbursement carries none.
     */
    private ArrayList<SubsidyPromise> promises = new ArrayList<>();
    private boolean editable = false;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setEmpty("补助承诺不再要求单独添加，新增补助账目时，勾选承诺选项会自动生成。");

        // Without a data source, or for any type other than 0 and 1, promises open read-only.
        editable = dataSource != null && (dataSource.getReimburseType() == 0 || dataSource.getReimburseType() == 1);

        // Each link in the chain is checked, so a missing reimbursement or promise list keeps the
        // empty default.
        if (dataSource != null && dataSource.getReimburse() != null && dataSource.getReimburse().getReimburseSubsidyPromises() != null) {
            promises = dataSource.getReimburse().getReimburseSubsidyPromises();
        }
        subsidyAdapter = new SubsidyPromiseAdapter(getActivity(), promises, editable);
        subsidyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                openPromiseEditor(position);
            }
        });
        recyclerView.setAdapter(subsidyAdapter);
        recyclerView.setEnabled(false);
        recyclerView.setEnableLoad(false);

        ((SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common)).setEnabled(false);
    }

    /**
     * Opens the promise editor on the promise at position, or on a new one for -1; its result
     * comes back with request code 1.
     */
    public void openPromiseEditor(int position) {
        Intent intent = new Intent(getActivity(), ReimburseSubsidyPromiseDetailActivity.class);
        intent.putExtra("editing", editable);
        intent.putExtra(ReimburseSubsidyPromiseDetailActivity.itemEditPosition, position);
        // The whole list is sent, so the editor returns the complete edited list rather than a
        // single promise.
        intent.putExtra("detail_items", promises);
        startActivityForResult(intent, 1);
    }

    public void setDataSource(ReimbursePagerAdapter dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The full returned list replaces the contents in place, so the list object
                    // given to the adapter stays the same one.
                    ArrayList<SubsidyPromise> temp = (ArrayList<SubsidyPromise>) data.getSerializableExtra("detail_items");
                    //更新
                    promises.clear();
                    promises.addAll(temp);
                    //排序
                    Collections.sort(promises);
                    subsidyAdapter.notifyDataSetChanged();
                    //交给数据源处理
                    if (dataSource.getReimburse() != null) {
                        dataSource.getReimburse().setReimburseSubsidyPromises(promises);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
