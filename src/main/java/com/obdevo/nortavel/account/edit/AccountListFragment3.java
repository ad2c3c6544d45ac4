/*
 * Shows a paged, pull-to-refresh list of accounts from AccountService, keeps only those for the
 * current company, and lets the host screen drive the list through EventBus events. initView wires
 * the refresh layout, the load-more listener, the adapter and the scroll listener, then loads page
 * 0. loadAccounts replaces the items for page 0 and merges later pages in. The progress hooks it
 * triggers move the refresh spinner and the list's load-more state. Events update, remove or
 * prepend rows and toggle selection, and the selection saved by TriggerEvent is removed by a later
 * NotifyEvent. The fragment is on the bus only between onAttach and onDetach.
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

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.adapter.UnsubmitAccountAdapter;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.event.AccountPage;
import com.obdevo.nortavel.account.event.AddAccountEvent;
import com.obdevo.nortavel.account.event.NotifyEvent;
import com.obdevo.nortavel.account.event.BooleanEvent;
import com.obdevo.nortavel.account.event.FlagEvent;
import com.obdevo.nortavel.account.event.TriggerEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.event.ApplyForStatusEvent;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountListFragment3 extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private UnsubmitAccountAdapter adapter;
    /**
     * Index of the last page requested. Load-more raises it, pull-to-refresh sets it to 0, and a
     * failed request steps it back.
     */
    private int pageIndex = 0;
    //是否滚动中
    private boolean scrolling = false;
    //用于判断是否触发滚动
    private boolean scrollTriggered = false;
    //是否被隐藏
    private boolean invisible = false;
    //是否是下拉刷新
    private boolean pullRefresh = false;
    /**
     * Read from the "simple_data" argument. An AddAccountEvent is acted on only when its type
     * equals this value.
     */
    private int simpleDataId;
    /**
     * Snapshot taken on TriggerEvent and consumed by NotifyEvent; null until the
     * first TriggerEvent.
     */
    private ArrayList<Account> selectedAccounts;

    /**
     * Requests 50 accounts for the given page and parses the response's "content" array. The
     * captured page argument, not the pageIndex field, decides whether rows are replaced or
     * merged, so later changes to the field don't affect a request already sent.
     */
    private void loadAccounts(final int page) {
        final AccountService service = NetUtils.getInstance(getActivity())
                .getRetrofit()
                .create(AccountService.class);
        subscriptions.add(service.getAccounts(false, page, 50)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity(), true, true) {
                    @Override
                    protected void onSuccess(JsonElement json) {
                        dismissProgress();
                        ArrayList<Account> accounts = gson.fromJson(json.getAsJsonObject().get("content"), new TypeToken<ArrayList<Account>>() {
                        }.getType());
                        //过滤掉不是当前公司的费用
                        String companyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
                        // With no stored company id nothing is filtered. Accounts whose own
                        // company id is empty are always kept.
                        if (!TextUtils.isEmpty(companyId)) {
                            Iterator<Account> iterator = accounts.iterator();
                            while (iterator.hasNext()) {
                                Account account = iterator.next();
                                if (!TextUtils.isEmpty(account.getCompanyId()) && !companyId.equals(account.getCompanyId())) {
                                    // Removing through the iterator allows deletion during the
                                    // loop without a ConcurrentModificationException.
                                    iterator.remove();
                                }
                            }
                        }
                        if (page == 0) {
                            adapter.resetItems(accounts);
                        } else {
                            adapter.addUniqueItems(accounts);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgress();
                        // Floored at 0. The rollback applies to whichever page failed.
                        if (pageIndex != 0) {
                            // Example: load-more moves pageIndex from 2 to 3. If page 3 fails, the
                            // index returns to 2, so the next load-more asks for page 3 again.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgress();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onLogicError(int code, String msg, JsonElement json) {
                        dismissProgress();
                        // For code 2007, page 0 empties the list. When pullRefresh is set (both
                        // swipe and load-more set it), the flag is cleared and the account_empty
                        // text goes to the base handling. Otherwise RESULT_NO_MORE is sent and the
                        // base handling is skipped.
                        if (code == 2007) {
                            if (page == 0) {
                                adapter.resetItems(null);
                            }
                            if (pullRefresh) {
                                pullRefresh = false;
                                msg = getString(R.string.account_empty);
                            } else {
                                handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                return;
                            }
                        }
                        super.onLogicError(code, msg, json);
                    }
                }));
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so arguments must be set. A missing
        // "simple_data" key yields 0.
        simpleDataId = getArguments().getInt("simple_data");
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        //下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts from page 0, which replaces every row.
                pullRefresh = true;
                pageIndex = 0;
                loadAccounts(0);
            }
        });

        //列表
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // The index advances only once something has loaded. Example: with pageIndex 0 and
                // an empty adapter, load-more asks for page 0 again instead of page 1.
                if (pageIndex != 0 || adapter.getItemCount() != 0) {
                    pageIndex++;
                }
                pullRefresh = true;
                loadAccounts(pageIndex);
            }
        });

        adapter = new UnsubmitAccountAdapter(null, getActivity(), true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps that come too quickly after the previous one are ignored.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    if (adapter.isSelectMode()) {
                        // In select mode a tap toggles that row, then posts the new selection and
                        // the total row count as an AccountPage.
                        adapter.updateSelection(adapter.getItem(position), !adapter.isSelected(position));
                        EventBus.getDefault().post(new AccountPage(adapter.getSelectedAccounts(), true, adapter.getItemCount()));
                    } else {
                        // Outside select mode the tapped account opens in the calculator with
                        // start_type 1. The result returns to onActivityResult under
                        // ACCOUNT_OPERATOR.
                        Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
                        intent.putExtra("start_type", 1);
                        intent.putExtra("delivery_entity", adapter.getItem(position));
                        startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as scrolling. The first scroll while visible
                // posts ScrollEvent(false, false) once, and scrollTriggered stays set until the
                // next VisibleEvent. Later scroll states, or any scroll while invisible, post
                // (true, true). When scrolling stops while invisible and nothing was triggered,
                // (true, false) is posted.
                scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
                if (scrolling) {
                    if (!scrollTriggered && !invisible) {
                        scrollTriggered = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new ScrollEvent(true, true));
                    }
                } else if (invisible && !scrollTriggered) {
                    EventBus.getDefault().post(new ScrollEvent(true, false));
                }
            }
        });
        // Runs after the adapter is created, because the success path writes straight into it.
        loadAccounts(0);
    }

    /**
     * The BaseFragment progress hooks map onto the refresh spinner and the load-more list.
     * Dismissing stops the spinner and marks the load as finished.
     */
    @Override
    protected void dismissProgressSafely() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    @Override
    protected void showProgressWithMessage(String msg) {
        // The message is ignored; only the spinner is shown.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Hiding progress puts the list into its no-more state as well as stopping the spinner.
        recyclerView.loadNomore();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for ACCOUNT_OPERATOR is handled. The data must carry a "delivery_entity"
        // whose accounts id is non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.ACCOUNT_OPERATOR:
                    Account account = (Account) data.getSerializableExtra("delivery_entity");
                    int type = data.getIntExtra("start_type", 0);
                    // Accounts whose id starts with "account_" leave the list unchanged.
                    if (account.getAccountsId().startsWith("account_")) {
                        return;
                    } else {
                        // start_type 1 updates the row and 4 removes it. Any other value adds the
                        // account, including 0 from the AddAccountEvent launch or a missing extra.
                        switch (type) {
                            case 1:
                                adapter.updateItem(account);
                                break;
                            case 4:
                                adapter.removeItem(account);
                                break;
                            default:
                                adapter.addItem(account);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // Same type mapping as onActivityResult, except that the default case puts the account at
        // the top of the list.
        switch (event.getType()) {
            case 1:
                adapter.updateItem(event.getAccount());
                break;
            case 4:
                adapter.removeItem(event.getAccount());
                break;
            default:
                adapter.prependItem(event.getAccount());
                break;
        }
    }

    /**
     * 全选
     */
    @Subscribe
    public void onEvent(BooleanEvent event) {
        // Selects or clears every row, then posts the resulting selection so listeners see the new
        // count.
        adapter.selectAll(event.getFlag());
        EventBus.getDefault().post(new AccountPage(adapter.getSelectedAccounts(), true, adapter.getItemCount()));
    }

    /**
     * 增加一个账单
     */
    @Subscribe
    public void onEvent(AddAccountEvent event) {
        if (simpleDataId == event.getType()) {  //如果不是统一个id类型，则抛弃该事件
            if (RepeatedlyClickUtils.isNotFastClick()) {
                // start_type 0 means the result reaches the default branch in onActivityResult,
                // which adds the returned account.
                Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
                intent.putExtra("start_type", 0);
                startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
            }
        }
    }


    @Subscribe
    public void onEvent(NotifyEvent event) {
        // Removes what was snapshotted at the last TriggerEvent; does nothing before one has
        // arrived.
        if (selectedAccounts != null) {
            adapter.removeItems(selectedAccounts);
        }
    }

    @Subscribe
    public void onEvent(FlagEvent event) {
        // Pull-to-refresh is disabled for as long as select mode is on.
        adapter.setSelectMode(event.getFlag());
        refreshLayout.setEnabled(!event.getFlag());
    }

    @Subscribe
    public void onEvent(TriggerEvent event) {
        if (RepeatedlyClickUtils.isNotFastClick()) {
            // Sends the selection to ProjectSearchActivity under "simple_data" with start_type 1.
            // The activity is started without asking for a result.
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            // The snapshot is taken before the next line clears the selection. It is kept for
            // NotifyEvent.
            selectedAccounts = adapter.getSelectedAccounts();
            adapter.selectAll(false);
            intent.putExtra("simple_data", selectedAccounts);
            intent.putExtra("start_type", 1);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(ApplyForStatusEvent event) {
        if (event.getReimburse() != null) {
            // Drops the accounts carried by the event's reimburse from this list.
            adapter.removeItems(event.getReimburse().getAccounts());
        }
    }

    @Subscribe
    public void onEvent(VisibleEvent event) {
        // Clearing scrollTriggered lets the next scroll while visible post the first-scroll event
        // again.
        scrollTriggered = false;
        invisible = !event.isVisible();
    }

}
