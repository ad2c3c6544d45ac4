/*
 * Shows a pull-to-refresh, load-more list of ApplyForDocument items, fetched page by page from
 * NetUtils.applyList, and keeps it current from EventBus events. The simple_data argument picks
 * the status filter sent to the server and how each event type changes the list. The refresh
 * listener, the load-more listener, onResume and the network callbacks share page and isrefresh:
 * page 0 replaces the adapter's items, and later pages are merged into them. Scroll-state changes
 * become ScrollEvents, gated by scrollEventSent and hidden, and each VisibleEvent resets them.
 */
package com.obdevo.nortavel.applyFor.fragment;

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
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.adapter.ApplyForAdapter;
import com.obdevo.nortavel.applyFor.event.ApplyForActionEvent;
import com.obdevo.nortavel.applyFor.event.ApplyForStatusEvent;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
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

public class ApplyForListFragment extends BaseFragment {

    /**
     * Read from the simple_data argument in initView; true selects the status filter "0,1,2" and
     * the simple-list branches of the event handlers, false selects "-1".
     */
    private boolean simpleData;

    // 当前页
    private int page;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ApplyForAdapter adapter;
    /**
     * True while the list is dragging or settling; recomputed on every scroll-state change.
     */
    private boolean scrolling = false;
    /**
     * Set once the first ScrollEvent of a scroll has been posted while visible, so later scrolling
     * states post the other variant; every VisibleEvent clears it.
     */
    private boolean scrollEventSent = false;
    //Fragment是否show的标志
    private boolean hidden = false;
    // 是否正在刷新
    private boolean isrefresh = false;

    /**
     * Stores simpleData in the arguments Bundle, where initView reads it back, so the value
     * survives the fragment being recreated by the system.
     */
    public static ApplyForListFragment newInstance(boolean simpleData) {
        ApplyForListFragment fragment = new ApplyForListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("simple_data", simpleData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests one page and adds the subscription to the base class's subscriptions; the page
     * parameter, not the field, decides in the callbacks whether rows are replaced or merged.
     */
    private void loadApplyList(final int page) {
        final String status = simpleData ? "0,1,2" : "-1";
        subscriptions.add(NetUtils.getInstance(getActivity()).applyList(status, page, "", new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onLogicError(int code, String message, JsonElement data) {

                // 没有数据
                if (code == 2007) {
                    // Code 2007 on the first page clears the list, so a refresh that returns
                    // nothing leaves it empty instead of keeping the old rows.
                    if (page == 0) {
                        adapter.resetItems(null);
                    }

                    // 是否已经显示数据为空的提示
                    if (!isrefresh) {
                        // With isrefresh false (initial load or onResume), only RESULT_NO_MORE is
                        // sent and the base onLogicError is skipped.
                        handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                        return;
                    } else {
                        // After a user refresh or load-more, the flag is cleared and the
                        // apply_list_empty text replaces the server message before it goes to the
                        // base handler.
                        isrefresh = false;
                        message = getString(R.string.apply_list_empty);
                    }
                }

                super.onLogicError(code, message, data);
            }

            @Override
            protected void onSuccess(JsonElement json) {

                JsonObject jsonObject = json.getAsJsonObject();
                Gson mGson = new Gson();
                // The content field is parsed as a JSON array through a TypeToken so Gson keeps
                // the ApplyForDocument element type.
                ArrayList<ApplyForDocument> results = mGson.fromJson(jsonObject.get("content"), new TypeToken<ArrayList<ApplyForDocument>>() {
                }.getType());

                // 下拉刷新
                if (page == 0) {
                    // Page 0 replaces every row; later pages go to addUniqueItems instead.
                    adapter.resetItems(results);
                } else {
                    adapter.addUniqueItems(results);
                }
            }
        }));
    }

    /**
     * Stops the swipe spinner if it runs and ends load-more with loadSuccess, unlike hideProgress,
     * which uses loadNomore.
     */
    @Override
    protected void dismissProgressSafely() {
        // 下拉刷新
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // 上拉加载
        recyclerView.loadSuccess();
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Defaults to false when there are no arguments, as when the fragment is built without
        // newInstance.
        simpleData = getArguments() != null && getArguments().getBoolean("simple_data", false);

        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

        // 设置分割线
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // 刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sets isrefresh so an empty first page shows apply_list_empty,
                // and restarts paging at 0.
                isrefresh = true;
                page = 0;
                loadApplyList(0);
            }
        });
        // 加载更多
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                isrefresh = true;
                // The page only advances once something is shown: at page 0 with an empty adapter
                // it reloads page 0; at page 0 with 10 rows it asks for page 1.
                if (page != 0 || adapter.getItemCount() != 0) {
                    page++;
                }
                loadApplyList(page);
            }
        });

        adapter = new ApplyForAdapter(getActivity(), null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    ApplyForDocument entity = adapter.getItem(position);
                    PreferenceUtils pre = PreferenceUtils.getInstance(getActivity());
                    String currentCompanyId = pre.getCurrentCompanyId();
                    // Documents of another company are refused with a toast; the check applies
                    // only when both the document's and the current company ids are non-empty, so
                    // a missing id on either side lets the tap through.
                    if (!TextUtils.isEmpty(entity.getCompanyId())
                            && !TextUtils.isEmpty(currentCompanyId)
                            && !entity.getCompanyId().equals(currentCompanyId)) {
                        Toast.makeText(getActivity(), "不是当前公司的出差申请", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The detail activity receives the tapped document as delivery_entity and
                    // start_type 2.
                    Intent intent = new Intent(getActivity(), ApplyForDetailActivity.class);
                    intent.putExtra("delivery_entity", entity);
                    intent.putExtra("start_type", 2);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // DRAGGING and SETTLING both count as scrolling; IDLE resets it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }

                if (scrolling) {
                    // The first scrolling state while visible posts ScrollEvent(false, false)
                    // once; every further scrolling state, or any while hidden, posts
                    // ScrollEvent(true, true) until a VisibleEvent clears scrollEventSent.
                    if (!scrollEventSent && !hidden) {
                        scrollEventSent = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new ScrollEvent(true, true));
                    }
                } else if (hidden && !scrollEventSent) {
                    // On IDLE, ScrollEvent(true, false) is posted only when hidden and nothing was
                    // sent since the last VisibleEvent.
                    EventBus.getDefault().post(new ScrollEvent(true, false));
                }
            }
        });

        // First page load; isrefresh stays false here, so an empty result only sends
        // RESULT_NO_MORE.
        loadApplyList(0);
    }

    @Override
    protected void showProgressWithMessage(String msg) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Registration spans onAttach to onDetach, so the three onEvent methods receive events
     * whenever the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the posting thread, since no threadMode is set. Types 1 and 4 update or remove the
     * matching row in both list kinds; 6, 7 and every other type depend on simpleData.
     */
    @Subscribe
    public void onEvent(final ApplyForActionEvent event) {

        switch (event.getType()) {
            case 1:
                adapter.updateItem(event.getEntity());
                break;

            case 4:
                adapter.removeItem(event.getEntity());
                break;

            case 6:

                // Type 6: the simple list prepends the document when indexOfItem returns -1 and
                // otherwise updates it; the full list removes it.
                if (simpleData) {
                    // 简单数据列表，如果不存在，则添加，否则更新
                    if (adapter.indexOfItem(event.getEntity()) == -1) {
                        adapter.prependItem(event.getEntity());
                    } else {
                        adapter.updateItem(event.getEntity());
                    }
                } else {
                    adapter.removeItem(event.getEntity());
                }
                break;

            // Type 7 is the mirror case: removed from the simple list, prepended to the full list.
            case 7:
                if (simpleData) {
                    adapter.removeItem(event.getEntity());
                } else {
                    adapter.prependItem(event.getEntity());
                }
                break;

            // Any other type is prepended to the full list only; the simple list ignores it.
            default:
                if (!simpleData)
                    adapter.prependItem(event.getEntity());
                break;
        }
    }

    @Subscribe
    public void onEvent(final ApplyForStatusEvent event) {
        // Status events without a document are dropped before the type is read.
        if (event.getEntity() == null) return;
        switch (event.getType()) {
            case 1:
                // Type 1 is posted to handler so the adapter update runs on handler's thread; the
                // other cases change the adapter directly on the posting thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItem(event.getEntity());
                    }
                });

                break;

            case 4:
                adapter.removeItem(event.getEntity());
                break;

            default:
                if (!simpleData) {
                    // 详细数据列表，添加到开头
                    adapter.prependItem(event.getEntity());
                    // A full notifyDataSetChanged follows the prepend here, unlike the
                    // ApplyForActionEvent path.
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Each visibility change clears scrollEventSent so the next scroll starts a new ScrollEvent
     * sequence, and records whether the list is hidden.
     */
    @Subscribe
    public void onEvent(VisibleEvent event) {
        scrollEventSent = false;
        hidden = !event.isVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 0 and replaces the items. The page counter goes back to 0.
        page = 0;
        loadApplyList(0);
    }
}
