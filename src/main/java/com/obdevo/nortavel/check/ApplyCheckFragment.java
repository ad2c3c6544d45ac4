/*
 * Shows a paged list of approval summaries for the current company, loaded 20 at a time. Each load
 * fetches a page of summaries and puts them in the adapter on the UI thread. It then chains a
 * second request for the staff records of the summaries' targets and adds those to the adapter.
 * Pull-to-refresh reloads page 0, load-more advances pageIndex, and a RESULT_OK return from the
 * detail screen reloads page 0. The refreshing flag and pageIndex are shared by these paths and
 * the error handlers, and batch selections are kept in selectedList for getSelectedList.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForService;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.check.adapter.ApplyCheckAdapter;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*******
 * 待审核的申请列表
 */

public class ApplyCheckFragment extends BaseFragment {

    private ApplyCheckAdapter adapter;

    /**
     * Zero-based page last requested: load-more raises it, refresh and a detail return reset it to
     * 0, and a failed request lowers it so the same page is asked for again.
     */
    private int pageIndex;

    /**
     * Read from the arguments in initView and sent both with the list request and to the detail
     * screen.
     */
    private boolean simpleData;//是否只加载简单数据

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Static, so its value is shared by all instances; each initView overwrites it from that
     * fragment's arguments.
     */
    private static boolean batchCheck;//是否为批量审核
    /**
     * Static as well, and likewise overwritten by each initView.
     */
    private static boolean historyCheck;//是否是历史允许审批或者驳回
    /**
     * Replaced as a whole on every adapter selection change; getSelectedList returns this same
     * object, not a copy.
     */
    private ArrayList selectedList = new ArrayList();
    /**
     * Set by pull-to-refresh and by load-more. Cleared when the server reports an empty
     * result or a load succeeds.
     */
    private boolean refreshing = false;//是否正在刷新数据？


    /**
     * These argument keys must match the ones read in initView, where an absent key reads as
     * false.
     */
    public static ApplyCheckFragment newInstance(boolean simple, boolean isHistory, boolean batchCheck) {
        ApplyCheckFragment fragment = new ApplyCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean("simple_data", simple);
        args.putBoolean("delivery_entity_check_batch", batchCheck);
        args.putBoolean("delivery_entity_check_history", isHistory);
        fragment.setArguments(args);
        return fragment;
    }


    /***
     *  加载审核列表
     */
    private void loadApplyList(final int page) {
        // Both requests run on the io scheduler and the final staff result arrives on the main
        // thread; the subscription is added to subscriptions.
        Subscription subscriber = NetUtils.getInstance(getActivity()).getRetrofit().create(ApplyForService.class)
                .getApplyCheckList(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId(), simpleData, 20, page)
                .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                    @Override
                    public Observable<CommonBean> call(CommonBean commonBean) {
                        // Expects data to be an object with a content array, which gson maps to
                        // the summary list.
                        JsonElement je = commonBean.getData();
                        //解析申请列表的数据
                        final ArrayList<ApprovalSummary> applyList = gson.fromJson(je.getAsJsonObject().get("content"), new TypeToken<ArrayList<ApprovalSummary>>() {
                        }.getType());
                        // The flatMap body runs off the UI thread, so adapter changes are posted
                        // to handler; page 0 replaces the list and later pages are merged through
                        // addUniqueItems.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //运行在UI线程中的代码
                                if (page == 0) {
                                    adapter.resetItems(applyList);
                                } else {
                                    adapter.addUniqueItems(applyList);
                                }
                            }
                        });

                        //根据申请的目标人员查询员工信息
                        JsonObject jo = new JsonObject();
                        // Only non-empty targets are sent; for example, targets a, empty and b
                        // give {"select":["a","b"]}.
                        JsonArray ja = new JsonArray();
                        for (ApprovalSummary mApply : applyList) {
                            if (!TextUtils.isEmpty(mApply.getTarget())) {
                                ja.add(mApply.getTarget());
                            }
                        }
                        jo.add("select", ja);

                        // The staff response becomes the stream's value, so onSuccess receives
                        // staff data rather than the list page.
                        return NetUtils.getInstance(getActivity()).getRetrofit().create(StaffService.class)
                                .getStaffs(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId(), jo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Undoes the load-more increment so the next load-more requests the same
                        // page again.
                        pageIndex--;
                    }

                    @Override
                    protected void onLogicError(int errCode, String errMsg, JsonElement element) {
                        // Codes other than 1001 and 2007 are passed on to super.
                        switch (errCode) {
                            case 1001://没有审批权限
                                // Ends the request state through REQUEST_END without changing the
                                // list.
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                com.coder.zzq.smartshow.a.c.a(getActivity().getString(R.string.no_permission_get_apply_approval));
                                break;
                            case 2007://请求的数据为空
                                // Only the first page clears the list; an empty later page keeps
                                // the rows already shown.
                                if (page == 0) {
                                    adapter.resetItems(null);
                                }
                                // After a refresh or load-more, the flag is cleared and super
                                // receives the empty-list text instead of the server message. With
                                // refreshing false, as after the first load from initView or a
                                // reload from onActivityResult, RESULT_NO_MORE is sent instead.
                                if (refreshing) {
                                    refreshing = false;
                                    super.onLogicError(errCode, getString(R.string.apply_list_empty), element);
                                } else {
                                    handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                }
                                break;
                            default:
                                super.onLogicError(errCode, errMsg, element);
                                break;
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        ArrayList<StaffInfo> staffs = gson.fromJson(data, new TypeToken<ArrayList<StaffInfo>>() {
                        }.getType());
                        adapter.addStaffs(staffs);
                        // Cleared only after the staff request succeeds, which marks the whole
                        // two-step load as finished.
                        refreshing = false;
                    }
                });

        subscriptions.add(subscriber);
    }

    @Override
    protected void dismissProgressSafely() {
        // Stops the pull-to-refresh spinner if it is running, then calls loadSuccess on the list.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Missing arguments leave all three flags false.
        simpleData = getArguments() != null && getArguments().getBoolean("simple_data", false);
        batchCheck = getArguments() != null && getArguments().getBoolean("delivery_entity_check_batch", false);
        historyCheck = getArguments() != null && getArguments().getBoolean("delivery_entity_check_history", false);

        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //设置下拉刷新栏的监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 0 and sets refreshing, so an empty result is
                // reported through super.onLogicError.
                refreshing = true;
                pageIndex = 0;
                loadApplyList(0);
            }
        });
        //设置上拉加载的监听器
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                refreshing = true;
                // When nothing is loaded yet, page 0 is requested again instead of skipping ahead:
                // an empty list gives page 0, while after a 20-item page 0 the next call requests
                // page 1.
                if (pageIndex == 0 && adapter.getItemCount() == 0) {
                    //do nothing
                } else {
                    pageIndex++;
                }
                loadApplyList(pageIndex);
            }
        });
        //设置Adapter
        adapter = new ApplyCheckAdapter(getActivity(), null);
        // In batch mode rows can be checked; selection changes reach selectedList through the
        // listener below.
        adapter.setCheckable(batchCheck);
        //设置选项监听器，在Activity中可以进行获取
        adapter.setListener(new ApplyCheckAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<ApprovalSummary> selectItems) {
                selectedList.clear();
                selectedList.addAll(selectItems);
            }
        });

        //设置监听器
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores taps that come too quickly after the previous one.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    ApprovalSummary mApply = (ApprovalSummary) adapter.getItem(position);
                    String currentCompanyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();

                    // Opening is refused only when both company ids are non-empty and differ; a
                    // missing id on either side lets the detail screen open.
                    if (!TextUtils.isEmpty(mApply.getCompanyId()) && !TextUtils.isEmpty(currentCompanyId)
                            && !mApply.getCompanyId().equals(currentCompanyId)) {
                        com.coder.zzq.smartshow.a.c.a(getActivity().getString(R.string.apply_not_belongs_to_current_company));
                    } else {
                        Intent intent = new Intent(getActivity(), ApplyForDetailActivity.class);
                        intent.putExtra("delivery_entity_check_agree", true);
                        intent.putExtra("delivery_entity_check_history", historyCheck);
                        intent.putExtra("delivery_entity_check", mApply);
                        intent.putExtra("simple_data", simpleData);
                        intent.putExtra("start_type", 5);
                        // Started for a result, so a RESULT_OK return with APPLY_CHECK reloads
                        // this list.
                        startActivityForResult(intent, Constant.StartResult.APPLY_CHECK);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The initial load runs with refreshing false, so an empty first page takes the
        // RESULT_NO_MORE branch.
        loadApplyList(0);

    }

    //显示进度条
    @Override
    protected void showProgressWithMessage(String msg) {
        // The message is ignored; progress is shown only as the refresh spinner.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Calls loadNomore, unlike dismissProgressSafely, which calls loadSuccess, and then stops
        // the spinner.
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    //获取选择的申请列表
    public ArrayList<ApprovalSummary> getSelectedList() {
        if (batchCheck && adapter != null) {
            return selectedList;
        } else {
            return selectedList;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with APPLY_CHECK reloads; it resets pageIndex but leaves refreshing
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.APPLY_CHECK:
                    //如果是审核后来的，则重新刷新数据
                    pageIndex = 0;
                    loadApplyList(pageIndex);
                    break;
                default:
                    break;
            }
        }

    }
}
