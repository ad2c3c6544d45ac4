/*
 * Pages through the projects of the Company chosen in step one and moves on to StepThreeFragment
 * with that company and the chosen Project. initView reads the company from the arguments and
 * wires up the adapter, margins and load-more, then loads page 0. Each load-more advances the
 * pageIndex field and requests that page. The two progress overrides show request progress on the
 * SwipeRefreshLayout spinner and end the list's loading state. A first page holding a single
 * project skips the list and opens step three directly; otherwise each page is added to the
 * adapter.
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
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.adapter.ProjectAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class StepTwoFragment extends BaseFragment {

    /**
     * 页面的控件容器
     */
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    /**
     * adapter
     */
    private ProjectAdapter projectAdapter;

    /**
     * 用于接收传递数据,公司信息
     */
    private Company company;

    /**
     * 页面pageIndex
     */
    private int pageIndex = 0;


    /**
     * The message is ignored; progress is shown only as the refresh spinner.
     */
    @Override
    protected void showProgressWithMessage(String message) {

        refreshLayout.setRefreshing(true);

    }

    @Override
    protected void dismissProgressSafely() {
        /**
         * 刷新
         */
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // This runs on every dismissal, not only after a load-more, so the list leaves its loading
        // state whichever request ended.
        recyclerView.loadSuccess();
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_step_two, container, false);

        //收取传递数据
        company = (Company) getArguments().getSerializable("delivery_entity");

        // Starts empty; items arrive only through addUniqueItems in onSuccess.
        projectAdapter = new ProjectAdapter(getActivity(), null);
        projectAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Forwards the same company plus the tapped project under the two keys that
                // StepThreeFragment reads.
                StepThreeFragment fragment = new StepThreeFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("delivery_entity", company);
                bundle.putSerializable("delivery_entity_sub", projectAdapter.getItem(position));
                fragment.setArguments(bundle);
                replaceFragment(fragment, R.id.layout_replace);
            }
        });

        //创建SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        // Unlike StepOneFragment, the left, right and bottom margins are reset to 0, and only the
        // top gets data_migrate_margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(refreshLayout.getLayoutParams());
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.data_migrate_margin), 0, 0);
        refreshLayout.setLayoutParams(params);

        //创建recycleView
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(projectAdapter);

        //设置加载更多
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // The field is advanced before the call, e.g. from 1 to 2, so page 2 is requested;
                // onError undoes this step if the request fails.
                pageIndex++;
                loadProjects(pageIndex);
            }
        });

        loadProjects(0);

    }

    /**
     * 加载项目数据，
     */
    private void loadProjects(int pageIndex) {

        // Inside the subscriber, the name pageIndex means this method's parameter, which hides the
        // field. onSuccess therefore tests the page this request asked for, while onError adjusts
        // the field through StepTwoFragment.this.
        NetUtils.getInstance(getActivity()).getProjects(pageIndex, company.getCompanyId(), new NetHandleSubscriber(handler, getActivity()) {

            @Override
            protected void onLogicError(int error_code, String error_msg, JsonElement jsonElement) {
                // Codes 1001 and 2007 each show their own text. 1001 sends REQUEST_END, while 2007
                // sends RESULT_NO_MORE; other codes fall back to the base handling.
                switch (error_code) {
                    case 1001:
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        com.coder.zzq.smartshow.a.c.a(getString(R.string.no_permission_get_project_list));
                        break;
                    case 2007:
                        handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                        com.coder.zzq.smartshow.a.c.a(getString(R.string.project_not_found));
                        break;
                    default:
                        super.onLogicError(error_code, error_msg, jsonElement);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Rolls the field back so the failed page is asked for again: after a failure on
                // page 3 the field goes from 3 to 2, and the next load-more requests page 3 again.
                // A failure on page 0 leaves it at 0.
                if (StepTwoFragment.this.pageIndex != 0) {
                    --StepTwoFragment.this.pageIndex;
                }
            }

            @Override
            protected void onSuccess(JsonElement response) {
                // Projects are read from the "content" array of the response object, not from the
                // body itself.
                ArrayList<Project> projects = gson.fromJson(response.getAsJsonObject().get("content"),
                        new TypeToken<ArrayList<Project>>() {
                        }.getType());
                // Only the first page triggers the shortcut; a later page holding one project goes
                // to the adapter like any other.
                if (pageIndex == 0 && projects.size() == 1) {
                    StepThreeFragment fragment = new StepThreeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("delivery_entity", company);
                    bundle.putSerializable("delivery_entity_sub", projects.get(0));
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, R.id.layout_replace);
                } else {
                    // Later pages are added to the rows already shown rather than replacing them,
                    // unlike StepOneFragment's resetItems.
                    projectAdapter.addUniqueItems(projects);
                }
            }

        });

    }

}
