/*
 * Shows one paged, pull-to-refresh list of approval summaries for the current company, fetched 20
 * at a time through getExpenseCheckList, and tracks which rows are ticked when batch mode is on.
 * newInstance packs the simple-data, history and batch flags into arguments, and initView reads
 * them back. initView wires pull-to-refresh (reload page 0) and load-more (advance the page) to
 * loadCheckList, then loads page 0. A page-0 response replaces the rows and later pages append
 * only unique items, while the selection listener mirrors the ticked rows into checkList for
 * getCheckList. isHistory and isBatch are static, so every instance sees the flags of whichever
 * instance ran initView last.
 */
package com.obdevo.nortavel.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.check.adapter.ExpenseCheckAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

/**
 * Plain list page whose progress hooks are redirected to the swipe spinner and the load-more
 * footer.
 */
public class CheckListFragment extends BaseFragment {

    /**
     * Set by both refresh and load-more, cleared on success or on the first 2007 reply; it decides
     * between a not-found error and RESULT_NO_MORE.
     */
    private boolean fromRefresh = false;
    private static boolean isHistory;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ExpenseCheckAdapter adapter;
    /**
     * Zero-based page index; a network error decrements it so that the next load-more asks for the
     * same page again.
     */
    private int page;
    private boolean isSimpleData;
    private static boolean isBatch;//批量审批标识

    /**
     * Filled only by the selection listener and returned by reference from getCheckList, so
     * callers see later selection changes.
     */
    private ArrayList checkList;


    {
        checkList = new ArrayList();
    }

    /**
     * 待审批数据列表
     *
     * @param simpleData 是否为简单数据
     */
    public static CheckListFragment newInstance(boolean simpleData, boolean history,
                                                boolean isBatch) {
        // Each flag is stored under its argument key and read back in initView, where a missing
        // key counts as false.
        CheckListFragment checkListFragment = new CheckListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("simple_data", simpleData);
        bundle.putBoolean("delivery_entity_check_history", history);
        bundle.putBoolean("delivery_entity_check_batch", isBatch);
        checkListFragment.setArguments(bundle);
        return checkListFragment;
    }

    /**
     * 加载审批单列表
     */
    private void loadCheckList(int page) {
        // Inside the callbacks, the bare name page is this method's parameter, which hides the
        // field, so the page == 0 checks test the requested page.
        subscriptions.add(NetUtils.getInstance(getActivity()).getExpenseCheckList(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId(), isSimpleData, 20, page, new NetHandleSubscriber(handler, getActivity()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Example: a failed refresh at page 0 leaves the field at -1; the next load-more
                // sees page != 0, increments it to 0 and asks for page 0 again.
                CheckListFragment.this.page--;
            }

            @Override
            protected void onLogicError(int statusCode, String message, JsonElement data) {
                switch (statusCode) {
                    // Ends the request itself and passes the no-permission text to c.a.
                    case 1001:
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        c.a(getActivity().getString(R.string.no_permission_get_check_list));
                        break;
                    case 2007:
                        // An empty result on the first page clears the rows so that stale items do
                        // not stay on screen.
                        if (page == 0) {
                            adapter.resetItems(null);
                        }
                        if (fromRefresh) {
                            fromRefresh = false;
                            super.onLogicError(statusCode, getString(R.string.related_expense_not_found), data);
                        } else {
                            handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                        }
                        break;
                    default:
                        super.onLogicError(statusCode, message, data);
                        break;
                }
            }

            @Override
            protected void onSuccess(JsonElement data) {
                fromRefresh = false;
                // Parses the "content" array of the response into summaries, then applies them
                // through the handler.
                final ArrayList<ApprovalSummary> approvalSummaries = gson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<ApprovalSummary>>() {
                }.getType());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 0 replaces all rows; later pages add only items not already
                        // present.
                        if (page == 0) {
                            adapter.resetItems(approvalSummaries);
                        } else {
                            adapter.addUniqueItems(approvalSummaries);
                        }
                    }
                });
            }


        }));
    }

    /**
     * Stops the swipe spinner if it is running and marks the load-more footer as done.
     */
    @Override
    protected void dismissProgressSafely() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, all flags default to false.
        isSimpleData = getArguments() != null && getArguments().getBoolean("simple_data", false);
        isHistory = getArguments() != null && getArguments().getBoolean("delivery_entity_check_history", false);
        isBatch = getArguments() != null && getArguments().getBoolean("delivery_entity_check_batch", false);
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        //下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        //上拉加载
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        //分割线
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        //布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //下拉刷新事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fromRefresh = true;
                // A refresh always restarts from page 0 and also sets fromRefresh.
                page = 0;
                loadCheckList(0);
            }
        });
        //上啦加载事件
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                fromRefresh = true;
                // Stays on page 0 while the list is empty, so a first page that came back empty is
                // requested again instead of being skipped; example: page 0 with 0 items reloads
                // page 0, and page 0 with 20 items loads page 1.
                if (page != 0 || adapter.getItemCount() != 0) {
                    page++;
                }
                loadCheckList(page);
            }
        });
        //适配器
        adapter = new ExpenseCheckAdapter(getActivity(), null);

        // Rows are tickable only when this instance was created in batch mode.
        adapter.setCheckable(isBatch);//设置是否批量审批
        //监听被勾选的approvalSummary
        adapter.setSelectionListener(new ExpenseCheckAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<ApprovalSummary> checked) {
                // Each callback gives the full current selection, so the list is replaced rather
                // than merged.
                checkList.clear();
                checkList.addAll(checked);
            }
        });
        //单击事件
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    ApprovalSummary approvalSummary = (ApprovalSummary) adapter.getItem(position);
                    String currentCompanyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
                    // Blocks navigation only when both company ids are non-empty and differ; a
                    // missing id on either side opens the detail screen.
                    if (!TextUtils.isEmpty(approvalSummary.getCompanyId()) && !TextUtils.isEmpty(currentCompanyId) && !approvalSummary.getCompanyId().equals(currentCompanyId)) {
                        c.a(getActivity().getString(R.string.apply_not_belongs_to_current_company));
                    } else {
                        Intent intent = new Intent(getActivity(), ReimburseDetailActivityReplace.class);
                        intent.putExtra("delivery_entity_check_agree", true);
                        intent.putExtra("delivery_entity_check_history", isHistory);
                        intent.putExtra("delivery_entity_check", approvalSummary);
                        intent.putExtra("simple_data", isSimpleData);
                        //启动类型标识
                        intent.putExtra("start_type", 5);
                        // The EXPENSE_CHECK request code is what onActivityResult matches to
                        // reload the list.
                        startActivityForResult(intent, Constant.StartResult.EXPENSE_CHECK);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The initial load runs after the adapter is attached, so its results have somewhere to
        // go.
        loadCheckList(0);
    }

    /**
     * Ignores the message and uses the pull-to-refresh spinner as the progress indicator.
     */
    @Override
    protected void showProgressWithMessage(String message) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Marks the footer as having no more items, then stops the spinner.
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns the same checkList in both branches, whatever isBatch is; it stays empty until the
     * selection listener first fires.
     */
    public ArrayList<ApprovalSummary> getCheckList() {

        if (!isBatch || adapter == null) {
            return checkList;
        } else {

            return checkList;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for EXPENSE_CHECK reloads from page 0; other results leave the list as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.EXPENSE_CHECK:
                    page = 0;
                    loadCheckList(page);
                    break;
            }
        }
    }
}
