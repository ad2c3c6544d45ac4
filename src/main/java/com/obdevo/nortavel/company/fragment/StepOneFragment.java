/*
 * Lists the user's companies for data migration and moves on to StepTwoFragment with the chosen
 * Company. initView builds the CompanyAdapter, the pull-to-refresh layout and the load-more list,
 * then calls loadCompanies; refresh and load-more call the same method. The request subscriber
 * shares the fragment's handler. On success it either fills the adapter or, with a single company,
 * skips the list and opens step two directly. The chosen Company is passed in the fragment
 * arguments under the key "delivery_entity".
 */
package com.obdevo.nortavel.company.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.adapter.CompanyAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class StepOneFragment extends BaseFragment {

    /**
     * 页面控件
     */
    private LoadMoreRecyclerView recyclerView;

    /**
     * 适配器
     */
    private CompanyAdapter companyAdapter;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_step_one, container, false);

        //创建公司适配器
        companyAdapter = new CompanyAdapter(getActivity(), null);
        companyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping a row hands that row's Company to StepTwoFragment, which reads it back
                // from the "delivery_entity" argument, so both sides must use the same key.
                StepTwoFragment fragment = new StepTwoFragment();
                Bundle bundle = new Bundle();
                Company company = companyAdapter.getItem(position);
                bundle.putSerializable("delivery_entity", company);
                fragment.setArguments(bundle);
                replaceFragment(fragment, R.id.layout_replace);
            }
        });

        //创建SwipeRefreshLayout
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        // Copies the current margins into LinearLayout params, keeping left, right and bottom and
        // replacing only the top with data_migrate_margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams());
        params.setMargins(params.leftMargin, getResources().getDimensionPixelSize(R.dimen.data_migrate_margin),
                params.rightMargin, params.bottomMargin);
        swipeRefreshLayout.setLayoutParams(params);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCompanies();
            }
        });

        //创建recycleView
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(companyAdapter);
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                loadCompanies();
            }
        });

        // Initial load; later loads come from pull-to-refresh or load-more, and each successful
        // one replaces the adapter's whole list through resetItems.
        loadCompanies();

    }

    private void loadCompanies() {

        subscriptions.add(NetUtils.getInstance(getActivity()).getCompanies(new NetHandleSubscriber(handler, getActivity()) {

            @Override
            protected void onLogicError(int error_code, String error_msg, JsonElement jsonElement) {
                // Error code 2007 is handled here: REQUEST_END goes to the shared handler and the
                // did_not_join_any_company text is passed to the library call. Every other code
                // goes to the base handling.
                switch (error_code) {
                    case 2007:
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        com.coder.zzq.smartshow.a.c.a(getString(R.string.did_not_join_any_company));
                        break;
                    default:
                        super.onLogicError(error_code, error_msg, jsonElement);
                }
            }

            @Override
            protected void onSuccess(JsonElement response) {
                // The response body itself is parsed as a JSON array of Company objects.
                ArrayList<Company> companies = gson.fromJson(response, new TypeToken<ArrayList<Company>>() {
                }.getType());
                // With two or more companies the list is shown; with exactly one (size 1) the
                // choice is made for the user and step two opens directly with that company.
                if (companies.size() > 1) {
                    companyAdapter.resetItems(companies);
                } else {
                    StepTwoFragment fragment = new StepTwoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("delivery_entity", companies.get(0));
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, R.id.layout_replace);
                }
            }

        }));

    }

}
