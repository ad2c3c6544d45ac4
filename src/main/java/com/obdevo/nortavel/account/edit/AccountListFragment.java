/*
 * Shows the accounts dated between two date strings from the fragment arguments, fetched fifty per
 * page and kept current by swipe-to-refresh, scroll-to-load-more and EventBus events. initView
 * wires the views and adapter, then loadIfVisible fetches page 0 only when the view exists, the
 * fragment is visible and the list is empty, so both initView and setUserVisibleHint can start the
 * first load. The refresh and load-more listeners set pageIndex and reloading before calling
 * loadAccounts, whose subscriber replaces the list on page 0, appends on later pages, and steps
 * pageIndex back on error. Edits come back through onActivityResult or an AccountEvent, and both
 * map type 1 to update and 4 to removal.
 */
package com.obdevo.nortavel.account.edit;

import android.app.Activity;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.adapter.RangeAccountAdapter;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.event.AddAccountEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 按日期区间加载账目列表的Fragment
 */

public class AccountListFragment extends BaseFragment {

    /**
     * Passed unchanged to the request and parsed again in onEvent(AccountEvent) for the date range
     * check.
     */
    private String startDate;
    private String endDate;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    private RangeAccountAdapter adapter;

    /**
     * Zero-based page number: reset on refresh, raised by load-more, lowered again when a request
     * fails.
     */
    private int pageIndex = 0;
    private boolean userScrolling = false;
    /**
     * Both are set by VisibleEvent and only decide which ScrollEvent the scroll listener posts.
     */
    private boolean firstVisible=false;
    private boolean hidden=false;
    /**
     * True from initView until onDestroyView, so no load is started before refreshLayout and
     * recyclerView exist.
     */
    private boolean viewCreated;
    /**
     * Set before a user refresh or load-more; the automatic first load leaves it false, which
     * makes a 2007 reply post RESULT_NO_MORE instead of showing the empty message.
     */
    private boolean reloading = false;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;

        // The arguments are dereferenced without a check, so they must be set before the view is
        // created.
        Bundle bundle = getArguments();

        startDate = bundle.getString("delivery_entity");
        endDate = bundle.getString("delivery_entity_sub");

        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloading = true;
                // Restarting at page 0 makes the subscriber replace the list instead of appending.
                pageIndex = 0;
                loadAccounts(0);
            }
        });

        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        int edge = getResources().getDimensionPixelSize(R.dimen.common_layout_size_large);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, edge, 0));

        // The adapter starts with no items; an item count of 0 is what lets loadIfVisible fetch.
        adapter = new RangeAccountAdapter(null, getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Throttles repeated taps so one tap opens one calculator.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
                    intent.putExtra("delivery_entity", adapter.getItem(position));
                    // start_type is 1 when the account has no reimburse id and 2 otherwise.
                    intent.putExtra("start_type", TextUtils.isEmpty(adapter.getItem(position).getReimburseId()) ? 1 : 2);
                    startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                reloading = true;
                // With 0 items and pageIndex 0, page 0 is fetched rather than skipped; once items
                // are shown, pageIndex 0 becomes 1.
                if (pageIndex != 0 || adapter.getItemCount() != 0)
                    pageIndex++;

                loadAccounts(pageIndex);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and settling both count as scrolling; only idle clears it.
                userScrolling = (newState == RecyclerView.SCROLL_STATE_DRAGGING ||

                        newState == RecyclerView.SCROLL_STATE_SETTLING);

                if (userScrolling) {

                    // The first scroll after a VisibleEvent while shown posts (false, false) once;
                    // later scrolls, or scrolls while hidden, post (true, true); stopping while
                    // hidden before that first scroll posts (true, false).
                    if (!firstVisible && !hidden) {

                        firstVisible = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new ScrollEvent(true, true));
                    }
                } else {

                    if (hidden && !firstVisible) {
                        EventBus.getDefault().post(new ScrollEvent(true, false));
                    }
                }
            }
        });

        /*try to load when first visible*/
        loadIfVisible();
    }

    private void loadAccounts(final int page) {

        // Asks for 50 records of the given page, runs the call on the io scheduler, delivers
        // results on the main thread, and keeps the subscription in subscriptions.
        subscriptions.add(NetUtils.getInstance(getActivity()).getRetrofit().create(AccountService.class)
                .accountByDate(startDate, endDate, page, 50)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected void onSuccess(JsonElement result) {/*请求数据成功*/
                        dismissProgress();
                        JsonObject jsonObject = result.getAsJsonObject();

                        /*解析总数据内容*/
                        ArrayList<Account> accounts = gson.fromJson(jsonObject.get("content"),
                                new com.google.gson.reflect.TypeToken<ArrayList<Account>>() {
                                }.getType());

                        // With a current company id set, drops accounts whose non-empty company id
                        // differs; accounts with no company id stay. With current id A and
                        // accounts A, B and empty, A and the empty one remain.
                        String companyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();

                        if (!TextUtils.isEmpty(companyId)) {
                            Iterator<Account> iterator = accounts.iterator();
                            while (iterator.hasNext()) {
                                Account account = iterator.next();
                                if (!TextUtils.isEmpty(account.getCompanyId())) {
                                    if (!companyId.equals(account.getCompanyId()))
                                        iterator.remove();
                                }
                            }
                        }

                        // Page 0 replaces the list; later pages go through addUniqueItems.
                        if (page == 0) {
                            adapter.resetItems(accounts);
                        } else {
                            adapter.addUniqueItems(accounts);
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        super.onError(e);
                        // Undoes the load-more increment so the next load-more asks for the same
                        // page: a failed page 2 drops pageIndex to 1, and the next load-more
                        // raises it to 2 again.
                        if (pageIndex != 0)
                            pageIndex--;
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgress();

                        // Clears the swipe indicator once the request completes.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onLogicError(int code, String message, JsonElement data) {
                        dismissProgress();
                        switch (code) {
                            // Code 2007 (no records) clears the list on page 0. Without reloading,
                            // it posts RESULT_NO_MORE and skips the base handling; otherwise it
                            // clears reloading and hands the account_empty text to the base
                            // handler in place of the server message.
                            case 2007:/*无记录*/
                                if (page == 0) {
                                    adapter.resetItems(null);
                                }
                                if (!reloading) {
                                    handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                    return;
                                } else {
                                    reloading = false;
                                    message = getString(R.string.account_empty);
                                }
                                break;
                            // Code 2012 (range too large) posts REQUEST_END and shows a toast,
                            // skipping the base handling.
                            case 2012://时间范围过大
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.account_over_range, Toast.LENGTH_SHORT).show();
                                return;
                        }
                        // Codes other than 2012 reach the base handling; 2007 gets there only when
                        // reloading was set.
                        super.onLogicError(code, message, data);
                    }
                }));
    }

    private void loadIfVisible() {

        if (!viewCreated) {/*firstly can't load, because the rootView is not init*/
            return;
        }

        // Loading only into an empty list keeps a return to visibility from refetching data
        // already shown.
        boolean loadFlag = (adapter == null || adapter.getItemCount() == 0);

        boolean visibleFlag = getUserVisibleHint();

        if (loadFlag && visibleFlag) {
            loadAccounts(0);
        }
    }

    @Override
    protected void showProgressWithMessage(String message) {
        // The message is ignored; progress is shown only as the swipe indicator.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void dismissProgressSafely() {
        // Besides hiding the indicator, marks the pending load-more as finished so another can
        // start.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

        recyclerView.loadSuccess();
    }

    @Override
    protected void hideProgress() {
        // Marks the list as having no more pages and stops the swipe indicator.
        recyclerView.loadNomore();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.StartResult.ACCOUNT_OPERATOR) {
                Account account = (Account) data.getSerializableExtra("delivery_entity");
                int type = data.getIntExtra("start_type", 0);

                // Results whose account id starts with "account_" leave the list unchanged.
                if (account.getAccountsId().startsWith("account_"))/*非法ID*/
                    return;

                // start_type 1 updates, 4 removes, any other value adds the returned account.
                switch (type) {
                    case 1:
                        adapter.updateItem(account);
                        break;
                    case 4:
                        adapter.removeItem(account);
                        break;
                    default:
                        adapter.addItem(account);
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The registered check stops a second attach from registering twice; the fragment stays
        // registered until onDetach.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so loadIfVisible does nothing until initView runs again.
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        Account account = event.getAccount();

        long begin = DateUtils.getNidingFormat(startDate);

        long end = DateUtils.getNidingFormat(endDate);
        // A one-day range is widened to its last second: 60 * 60 * 24 * 1000 - 1000 = 86,399,000
        // ms past the start.
        if (begin == end)
            end = end + 60 * 60 * 24 * 1000 - 1000;

        // Accounts dated outside [begin, end] leave the list unchanged.
        if (begin <= DateUtils.getLongTime(account.getAccountDate())
                && DateUtils.getLongTime(account.getAccountDate()) <= end) {

            // Type 1 updates, 4 removes, and any other value puts the account at the top of the
            // list.
            switch (event.getType()) {

                case 1:
                    adapter.updateItem(account);
                    break;
                case 4:
                    adapter.removeItem(event.getAccount());
                    break;
                default:
                    adapter.prependItem(event.getAccount());
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(AddAccountEvent event) {
        // start_type 0 opens the calculator for a new entry; its result arrives through
        // onActivityResult.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
            intent.putExtra("start_type", 0);
            startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
        }
    }

    @Subscribe
    public void onEvent(VisibleEvent event) {

        // Each visibility change re-arms the one-time first-scroll ScrollEvent.
        firstVisible = false;
        hidden = !event.isVisible();
    }

    /*called when the fragment's visibility to the user changes*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May be called before the view exists; loadIfVisible then returns at its viewCreated
        // check.
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }
}
