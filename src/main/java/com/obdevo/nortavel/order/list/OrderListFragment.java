/*
 * Shows a pull-to-refresh, load-more list of one kind of order, fetched page by page through
 * NetUtils.orderList. The start type and two data flags come from newInstance arguments;
 * SimpleDataEvent and NotSimpleDataEvent can later change the flags, which clears the adapter and
 * refetches page 0. The first load is lazy: loadIfNeeded fetches page 0 only once the view exists,
 * the fragment is visible to the user and the adapter is empty. Each response replaces the list
 * for page 0 or appends otherwise, records the page and signals the inherited handler; tapping an
 * item opens a detail screen whose result triggers a reload.
 */
package com.obdevo.nortavel.order.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.OrderDetailActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.adapter.OrderAdapter;
import com.obdevo.nortavel.order.event.NotSimpleDataEvent;
import com.obdevo.nortavel.order.event.SimpleDataEvent;
import com.obdevo.nortavel.order.model.CarOrder;
import com.obdevo.nortavel.order.model.HotelOrder;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends BaseFragment {
    /**
     * Index of the last page answered by the server; 0 is the first page.
     */
    private int page = 0;

    private LoadMoreRecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Order kind shown by this list; in onSuccess 2, 3 and 4 select plane, hotel and car parsing,
     * and any other value train.
     */
    private byte startType;

    private OrderAdapter adapter;

    /**
     * viewReady and visibleToUser together gate loadIfNeeded; setUserVisibleHint can arrive before
     * initView, so both must be true before anything loads.
     */
    private boolean viewReady = false;
    private boolean visibleToUser;

    /**
     * Both flags go with every request and are replaced only by events carrying a different value.
     */
    private boolean simpleData = false;
    private boolean notSimpleData = false;

    public static OrderListFragment newInstance(byte orderType, boolean simpleData, boolean notSimpleData) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putByte("start_type", orderType);
        args.putBoolean("simple_data", simpleData);
        args.putBoolean("not_simple_data", notSimpleData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The default 2 applies only when the key is absent; newInstance always writes it.
            startType = args.getByte("start_type", (byte) 2);
            simpleData = args.getBoolean("simple_data");
            notSimpleData = args.getBoolean("not_simple_data");
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        setHasOptionsMenu(true);

        // Set before the loadIfNeeded call at the end of this method so the first load can start
        // here.
        viewReady = true;

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts from page 0.
                loadOrders(0);
            }
        });

        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));

        CustomSpacingDecoration decoration = new CustomSpacingDecoration();
        decoration.setTop(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        decoration.setLeft(getResources().getDimensionPixelOffset(R.dimen.common_padding_middle));
        decoration.setRight(getResources().getDimensionPixelOffset(R.dimen.common_padding_middle));
        decoration.setExtraBottom(getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        decoration.setExtraPosition(-1);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Picks the page to request: when nothing has loaded yet (page 0 and an empty
                // adapter) it asks for page 0 again, otherwise page + 1, so after page 2 it asks
                // for 3.
                int next = page;
                if (!(page == 0 && adapter.getItemCount() == 0)) {
                    next++;
                }
                loadOrders(next);
            }
        });

        adapter = new OrderAdapter<>(getActivity(), null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap acts only when isNotFastClick returns true, so a quick second tap opens
                // nothing.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Order order = adapter.getItem(position);
                    Intent intent;
                    // Platform plane and train orders open OrderDetailReplaceActivity with
                    // START_TYPE and COMMON_ENTITY; every other order opens OrderDetailActivity
                    // under delivery_entity. All three branches use request code 212, which
                    // onActivityResult checks.
                    if (order.getOrderPlatform() && order.getOrderType() == Order.Companion.getTYPE_PLANE()) {
                        intent = new Intent(getActivity(), OrderDetailReplaceActivity.class);
                        intent.putExtra("START_TYPE", Order.Companion.getTYPE_PLANE());
                        intent.putExtra("COMMON_ENTITY", order);
                        startActivityForResult(intent, 212);
                    } else if (order.getOrderPlatform() && order.getOrderType() == Order.Companion.getTYPE_TRAIN()) {
                        intent = new Intent(getActivity(), OrderDetailReplaceActivity.class);
                        intent.putExtra("START_TYPE", Order.Companion.getTYPE_TRAIN());
                        intent.putExtra("COMMON_ENTITY", order);
                        startActivityForResult(intent, 212);
                    } else {
                        intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("delivery_entity", order);
                        startActivityForResult(intent, 212);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background_check_in, null));

        loadIfNeeded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    // Maps the order type index carried by an event to this list's start type.
    private boolean matchesOrderType(int orderType) {
        // For example, index 1 matches only a list whose startType equals TYPE_TRAIN; an index
        // outside 0 to 3 matches no list.
        return (orderType == 0 && startType == Order.Companion.getTYPE_PLANE()) ||
                (orderType == 1 && startType == Order.Companion.getTYPE_TRAIN()) ||
                (orderType == 2 && startType == Order.Companion.getTYPE_HOTEL()) ||
                (orderType == 3 && startType == Order.Companion.getTYPE_TAXI());
    }

    @Subscribe
    public void onEvent(final SimpleDataEvent event) {
        // Every list reacts whatever its type; comparing first means a repeated event with the
        // same value causes no refetch.
        if (simpleData != event.getSimpleData()) {
            simpleData = event.getSimpleData();
            adapter.clear();
            loadOrders(0);
        }
    }

    @Subscribe
    public void onEvent(final NotSimpleDataEvent event) {
        // Only the list whose type matches the event's index reloads, and only when the flag
        // actually changes.
        if (notSimpleData != event.getNotSimpleData() && matchesOrderType(event.getOrderType())) {
            notSimpleData = event.getNotSimpleData();
            adapter.clear();
            loadOrders(0);
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        loadIfNeeded();
    }

    private void loadIfNeeded() {
        if (!viewReady) {
            return;
        }
        // Fetches only when the list is empty, so switching back to a tab that already has data
        // keeps it.
        if (visibleToUser && isListEmpty()) {
            reload();
        }
    }

    private void reload() {
        loadOrders(0);
    }

    @Override
    protected void dismissProgressSafely() {
        // Runs when a request finishes: ends the load-more footer and stops the refresh spinner if
        // it is running.
        recyclerView.loadSuccess();
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    protected void loadOrders(final int page) {
        NetUtils netUtils = NetUtils.getInstance(getActivity());
        // The second argument is true when either flag is set; the request is kept in the
        // inherited subscriptions collection.
        subscriptions.add(netUtils.orderList(simpleData, simpleData || notSimpleData, page, startType, new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onLogicError(int errorCode, String message, JsonElement content) {
                // Code 2007 is handled as no more data: the page is recorded, page 0 also empties
                // the list, and RESULT_NO_MORE goes to the handler; every other code uses the base
                // handling.
                switch (errorCode) {
                    case 2007:
                        // The qualifier is needed because the parameter page shadows the field.
                        OrderListFragment.this.page = page;
                        if (page == 0) adapter.clear();
                        OrderListFragment.this.handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                        break;
                    default:
                        super.onLogicError(errorCode, message, content);
                }
            }

            @Override
            protected void onSuccess(JsonElement content) {

                ArrayList list;
                // startType chooses the Gson element type for the content array; in every branch
                // page 0 replaces the adapter data and later pages are appended.
                switch (startType) {
                    case 2:
                        list = OrderListFragment.this.gson.fromJson(content.getAsJsonObject().get("content"), new TypeToken<ArrayList<PlaneOrder>>() {
                        }.getType());
                        if (page == 0) {
                            adapter.setData(list);
                        } else {
                            adapter.addAll(list);
                        }
                        break;
                    case 3:
                        list = OrderListFragment.this.gson.fromJson(content.getAsJsonObject().get("content"), new TypeToken<ArrayList<HotelOrder>>() {
                        }.getType());
                        if (page == 0) {
                            adapter.setData(list);
                        } else {
                            adapter.addAll(list);
                        }
                        break;
                    case 4:
                        list = OrderListFragment.this.gson.fromJson(content.getAsJsonObject().get("content"), new TypeToken<ArrayList<CarOrder>>() {
                        }.getType());
                        if (page == 0) {
                            adapter.setData(list);
                        } else {
                            adapter.addAll(list);
                        }
                        break;
                    default:
                        list = OrderListFragment.this.gson.fromJson(content.getAsJsonObject().get("content"), new TypeToken<ArrayList<TrainOrder>>() {
                        }.getType());
                        if (page == 0) {
                            adapter.setData(list);
                        } else {
                            adapter.addAll(list);
                        }
                        break;
                }
                // A refresh starts the paging over, so the next "more" asks for the page after this one.
                OrderListFragment.this.page = page;
                OrderListFragment.this.handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
            }
        }));
    }

    @Override
    protected void showProgressWithMessage(String message) {
        // Ignores the message; the refresh spinner is the only progress shown.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Marks the list as having no more pages and stops the spinner before the not-found string
        // is passed on.
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // getString needs the fragment attached to an activity, hence this check.
        if (getActivity() != null) {
            com.coder.zzq.smartshow.a.c.a(getString(R.string.related_order_not_found));
        }
    }

    protected boolean isListEmpty() {
        // A null adapter counts as empty, which covers calls made before initView builds it.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 after any result, whatever the request code; with request 212, RESULT_OK
        // and data present, the returned delivery_entity order is also removed from the adapter.
        reload();
        if (requestCode == 212 && resultCode == Activity.RESULT_OK && data != null) {
            Order order = (Order) data.getSerializableExtra("delivery_entity");
            adapter.remove(order);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes loadIfNeeded do nothing until initView runs again.
        viewReady = false;
    }
}
