/*
 * Shows one unpaged list of orders, taken from the intent or fetched through
 * OrderService.rangeOrder for the current company. loadOrders runs on pull-to-refresh, on a return
 * from any detail screen, and at start when no list was passed. The swipe spinner follows the base
 * activity's request start and end hooks, and it is stopped by hand wherever loadOrders returns
 * without a request.
 */
package com.obdevo.nortavel.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.adapter.OrderAdapter;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.OrderDeserialize;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Corporate orders of the current company that are older than the company's submit timeout and
 * still have no expense report. The list comes as "simple_data" or is loaded from the server.
 */
public class TimeoutOrderActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private OrderAdapter<Order> adapter;
    /**
     * OrderDeserialize is registered, so each element of the response's content array is built
     * through it rather than by plain field reflection.
     */
    private final Gson orderGson = new GsonBuilder().registerTypeAdapter(Order.class, new OrderDeserialize()).create();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitle(R.string.title_timeout_order, true);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Loading more is off: the list is a single request of at most 100 orders, replaced whole
        // on each load.
        recyclerView.setEnableLoad(false);
        adapter = new OrderAdapter<>(this, null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps that follow the last one too fast are dropped, so one order is not opened
                // twice.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    openOrder(adapter.getItem(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // A passed-in list is shown as it is, and no request is made until a refresh or a return
        // from a detail screen.
        ArrayList<Order> orders = (ArrayList<Order>) getIntent().getSerializableExtra("simple_data");
        if (orders != null) {
            adapter.setData(orders);
        } else {
            loadOrders();
        }
    }

    private void openOrder(Order order) {
        Intent intent;
        // Only platform plane and train orders go to OrderDetailReplaceActivity, with the order
        // type as its start type; a platform hotel order or a partner train order, for example,
        // goes to OrderDetailActivity.
        if (order.getOrderPlatform() && (order.getOrderType() == Order.Companion.getTYPE_PLANE()
                || order.getOrderType() == Order.Companion.getTYPE_TRAIN())) {
            intent = new Intent(this, OrderDetailReplaceActivity.class);
            intent.putExtra("START_TYPE", order.getOrderType());
            intent.putExtra("COMMON_ENTITY", order);
        } else {
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("delivery_entity", order);
        }
        // Request code 212 marks both detail screens; onActivityResult reloads on it whatever the
        // result code, including a cancel.
        startActivityForResult(intent, 212);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 212) {
            loadOrders();
        }
    }

    @Override
    protected void onStartRequest(String message) {
        // Overrides the base request-start hook to show the swipe spinner; the message is not
        // used.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        refreshLayout.setRefreshing(false);
    }

    private void loadOrders() {
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        // Without a company, its basic config or a timeout above 0 days there is nothing to query,
        // so the list is cleared and the spinner stopped here, since no request will end it.
        if (company == null || company.getCompanyBasicConfig() == null
                || company.getCompanyBasicConfig().getOrderSubmitTimeoutDays() <= 0) {
            refreshLayout.setRefreshing(false);
            adapter.setData(new ArrayList<Order>());
            return;
        }
        // Orders booked before today minus the timeout days, as a one-element time range list.
        JsonArray timeRange = new JsonArray();
        JsonObject timeObject = new JsonObject();
        timeObject.addProperty("endDate", DateUtils.getDateReduce(System.currentTimeMillis(), "yyyy-MM-dd",
                company.getCompanyBasicConfig().getOrderSubmitTimeoutDays()));
        timeRange.add(timeObject);
        HashMap<String, Object> conditions = new HashMap<>();
        conditions.put("companyId", company.getCompanyId());
        conditions.put("hasSubmitted", false);
        conditions.put("isCorpAccounts", true);
        conditions.put("source", 1);
        conditions.put("page", 0);
        // Only the first 100 matching orders are fetched; with loading more off, any beyond that
        // do not appear.
        conditions.put("size", 100);
        // The range list is serialized to JSON text here, e.g. [{"endDate":"…"}], rather than put
        // in as a nested object.
        conditions.put("timeRangeList", timeRange.toString());
        subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(OrderService.class)
                .rangeOrder(conditions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {
                        // rc 2007 is treated as an empty result, not an error: the list is
                        // cleared, and REQUEST_END is sent here so the spinner stops, because the
                        // default logic-error handling is skipped.
                        if (rc == 2007) {
                            adapter.setData(new ArrayList<Order>());
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        } else {
                            super.onLogicError(rc, msg, data);
                        }
                    }

                    @Override
                    protected void onSuccess(@Nullable JsonElement data) {
                        ArrayList<Order> orders = null;
                        if (data != null && data.isJsonObject()) {
                            // Only the content member of the object is read; null or non-object
                            // data, or a missing content, leaves orders null, and the list is then
                            // cleared.
                            orders = orderGson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<Order>>() {
                            }.getType());
                        }
                        adapter.setData(orders == null ? new ArrayList<Order>() : orders);
                    }
                }));
    }
}
