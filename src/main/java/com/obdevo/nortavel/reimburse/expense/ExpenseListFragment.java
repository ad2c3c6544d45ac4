/*
 * Shows a paged, pull-to-refresh list of expense records loaded from the network, in one of two
 * modes fixed by a creation argument: simple mode requests the status filter "0,1,2" and the other
 * mode requests "-1". Pages are numbered from 0, and a page 0 response replaces the whole list
 * while later pages only append items the adapter does not already hold. EventBus events from
 * other screens insert, update or remove single records locally without a reload. Scroll state
 * changes are rebroadcast as ScrollEvents, with the values chosen by visibility. Page 0 is
 * requested again on every resume.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.event.ApplyForStatusEvent;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.adapter.ExpenseListAdapter;
import com.obdevo.nortavel.reimburse.event.FileRepertoryEvent;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消费记录列表
 */

public class ExpenseListFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ExpenseListAdapter adapter;

    /**
     * Argument key read in initView; when there are no arguments the fragment falls back to
     * non-simple mode.
     */
    private static final String SIMPLE_DATA = "simple_data";
    /**
     * Chooses both the server filter string and which event types may prepend a record to the
     * list.
     */
    private boolean simpleData;
    /**
     * Last page requested; loadExpenses(0) resets it to 0 so the next load-more from a filled list
     * asks for page 1.
     */
    private int pageIndex;

    private boolean scrolling = false;
    /**
     * Cleared by every VisibleEvent, so the first scroll after a visibility change can post the
     * one-off start event again.
     */
    private boolean scrollEventSent = false; //是否已发送滚动事件
    private boolean hidden = false; //是否被隐藏

    /**
     * True only while a pull-to-refresh or load-more request is outstanding; it decides whether
     * error 2007 shows a message or just ends paging quietly.
     */
    private boolean pendingReload = false;

    public static ExpenseListFragment newInstance(boolean isSimpleData) {
        ExpenseListFragment fragment = new ExpenseListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SIMPLE_DATA, isSimpleData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);

        Bundle bundle = getArguments();
        simpleData = bundle != null && bundle.getBoolean(SIMPLE_DATA, false);

        //刷新监听
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as user-started so a 2007 reply shows a message instead of only
                // stopping paging.
                pendingReload = true;
                loadExpenses(0);
            }
        });

        //列表
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager
                .VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false));

        //加载更多
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                pendingReload = true;
                // The first page is 0, so the counter is not advanced when nothing has loaded yet.
                // Once items exist, each load-more request asks for the next page. Any page 0 load,
                // such as pull-to-refresh or resume, resets this counter.
                if (!(pageIndex == 0 && adapter.getItemCount() == 0)) {
                    //首次加载时无需+1
                    pageIndex += 1;
                }
                // Example: with items shown and pageIndex 2 this requests page 3; on an empty list
                // at page 0 it asks for page 0 again.
                loadExpenses(pageIndex);
            }
        });
        adapter = new ExpenseListAdapter(getActivity(), null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A second tap inside the fast-click window is dropped, so at most one detail
                // screen opens.
                if (!RepeatedlyClickUtils.isNotFastClick()) {
                    return;
                }
                Reimburse reimburse = adapter.getItem(position);
                String currentCompanyId = PreferenceUtils.getInstance(getActivity())
                        .getCurrentCompanyId();
                // Blocks the open only when both company ids are present and differ; if either is
                // empty, the detail screen opens.
                if (!TextUtils.isEmpty(reimburse.getCompanyId()) && !TextUtils.isEmpty
                        (currentCompanyId) && !reimburse.getCompanyId().equals
                        (currentCompanyId)) {
                    Toast.makeText(getActivity(), R.string.expense_not_belongs_to_current_company,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ReimburseDetailActivityReplace.class);
                intent.putExtra("delivery_entity", reimburse);
                // The record travels under "delivery_entity" and the detail screen gets start type
                // 2.
                intent.putExtra("start_type", 2);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING;

                // Trace: a visible page starting a drag posts (false, false) once; later changes
                // that are still scrolling, such as drag to settle, post (true, true); going idle
                // while hidden before any start event posts (true, false).
                if (scrolling) {
                    if (!scrollEventSent && !hidden) {
                        //当页面处于滚动状态
                        scrollEventSent = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new ScrollEvent(true, true));
                    }
                } else if (hidden && !scrollEventSent) {
                    EventBus.getDefault().post(new ScrollEvent(true, false));
                }
            }
        });
        // Initial page 0 load, run right after the views and adapter are set up.
        loadExpenses(0);
    }

    @Override
    protected void dismissProgressSafely() {
        // Called when a request finishes: stops the refresh spinner if it shows and tells the list
        // the load-more step succeeded.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    @Override
    protected void showProgressWithMessage(String msg) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Unlike dismissProgressSafely, this marks the list as having no more pages, so load-more
        // stops.
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so list events are handled even while the
        // fragment is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ApplyForStatusEvent event) {
        //当申请状态更新时
        if (event.getReimburse() != null) {
            // Events with no record are ignored; type 1 updates in place, type 4 removes, and any
            // other type prepends, but only in non-simple mode.
            switch (event.getType()) {
                case 1:
                    //将那边修改过来的更新本地
                    adapter.updateItem(event.getReimburse());
                    break;
                case 4:
                    adapter.removeItem(event.getReimburse());
                    break;
                default:
                    if (!simpleData) {
                        adapter.prependItem(event.getReimburse());
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(FileRepertoryEvent event) {
        Reimburse file = event.getReimburse();
        // Type 6 and type 7 act as mirror images: 6 adds the record to the simple list and drops
        // it from the full one, 7 does the reverse. Types not listed leave the list unchanged.
        switch (event.getFileType()) {
            case 0:
                if (!simpleData) {
                    adapter.prependItem(file);
                }
                break;
            case 1:
                adapter.updateItem(file);
                break;
            case 4:
                adapter.removeItem(file);
                break;
            case 6:
                if (simpleData) {
                    adapter.prependItem(file);
                } else {
                    adapter.removeItem(file);
                }
                break;
            case 7:
                if (!simpleData) {
                    adapter.prependItem(file);
                } else {
                    adapter.removeItem(file);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(VisibleEvent event) {
        //页面可见状态变化
        scrollEventSent = false;
        // Hiding also changes the scroll listener's branch, which then posts (true, true) instead
        // of the start event.
        hidden = !event.isVisible();
    }

    private void loadExpenses(final int page) {
        // Any page 0 request resets the counter, whether it comes from refresh, resume or the
        // initial load.
        if (page == 0) {
            pageIndex = 0;
        }
        //列表
        subscriptions.add(NetUtils.getInstance(getActivity())
                .expenseList
                        (simpleData ? "0,1,2" : "-1",
                                null,
                                page,
                                new NetHandleSubscriber(handler, getActivity()) {
                                    @Override
                                    protected void onSuccess(JsonElement jsonElement) {
                                        // A successful reply ends the user-started state, so a
                                        // later 2007 on a quiet reload won't show the message.
                                        pendingReload = false;
                                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                                        // Only the "content" array of the reply is read and parsed
                                        // into records.
                                        ArrayList<Reimburse> reimburses =
                                                new Gson()
                                                        .fromJson(jsonObject.get("content"), new
                                                                TypeToken<ArrayList<Reimburse>>()
                                                                {
                                                                }.getType());
                                        // Page 0 replaces the whole list; later pages use
                                        // addUniqueItems so a record already on screen is not
                                        // shown twice.
                                        if (page == 0) {
                                            adapter.resetItems(reimburses);
                                        } else {
                                            adapter.addUniqueItems(reimburses);
                                        }
                                    }

                                    @Override
                                    protected void onLogicError(int responseCode, String
                                            errorMsg, JsonElement errorData) {
                                        // Error 2007 on page 0 first empties the list. Trace:
                                        // after a resume pendingReload is false, so RESULT_NO_MORE
                                        // is sent and no message appears; after a pull-to-refresh
                                        // it is true, so the flag is cleared and the
                                        // related-expense-not-found text replaces the server
                                        // message.
                                        if (responseCode == 2007) {
                                            //关联的消费记录不存在
                                            if (page == 0) {
                                                adapter.resetItems(null);
                                            }
                                            if (!pendingReload) {
                                                handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                                return;
                                            } else {
                                                pendingReload = false;
                                                errorMsg = getString(R.string
                                                        .related_expense_not_found);
                                            }
                                        }

                                        // All other codes, and 2007 after a user-started reload,
                                        // go to the base handler with the possibly replaced
                                        // message.
                                        super.onLogicError(responseCode, errorMsg, errorData);
                                    }
                                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads page 0, which resets pageIndex and replaces the list
        // with fresh data.
        loadExpenses(0);
    }
}
