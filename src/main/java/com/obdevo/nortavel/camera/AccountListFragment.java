/*
 * Loads the account list from the network into a pull-to-refresh, load-more list and keeps only
 * accounts for the current company. Page 0 replaces the list and later pages append unique items.
 * A tap either toggles the item's selection in edit mode, posting an AccountPage, or opens the
 * calculator screen, whose result updates, removes or adds the item. EventBus events, registered
 * from onAttach to onDetach, switch edit mode, select all, start an add, delete the chosen
 * accounts or pass them to project search. A scroll listener posts ScrollEvents, guided by the
 * hidden and scrollNotified flags that VisibleEvent resets.
 */
package com.obdevo.nortavel.camera;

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
import android.widget.AbsListView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.event.AccountPage;
import com.obdevo.nortavel.account.event.AddAccountEvent;
import com.obdevo.nortavel.account.event.FlagEvent;
import com.obdevo.nortavel.account.event.NotifyEvent;
import com.obdevo.nortavel.account.event.BooleanEvent;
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

public class AccountListFragment extends BaseFragment {

    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BillLibraryAdapter adapter;

    /**
     * Page of the last load-more request; onError steps it back so a failed page is asked for
     * again.
     */
    private int pageIndex = 0;
    private int targetId;
    /**
     * Snapshot of the selection taken by the TriggerEvent handler and later removed by the
     * NotifyEvent handler.
     */
    private ArrayList<Account> selectedAccounts;

    private boolean isScrolling = false;
    /**
     * Set by the first scroll while visible, so ScrollEvent(false, false) is posted only once
     * until the next VisibleEvent clears it.
     */
    private boolean scrollNotified = false;
    private boolean hidden = false;
    /**
     * True when a load came from swipe or load-more; the initial load leaves it false, which makes
     * error 2007 end silently with RESULT_NO_MORE instead of an empty-list message.
     */
    private boolean refreshRequested = false;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRequested = true;
                loadAccounts(0);
            }
        });

        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // The page advances only if something has been loaded before: with 10 items
                // pageIndex goes 0 to 1 and the result is appended, but on an empty list at page 0
                // it stays 0 and the result replaces the list.
                if (pageIndex != 0 || adapter.getItemCount() != 0) {
                    pageIndex++;
                }
                refreshRequested = true;
                loadAccounts(pageIndex);
            }
        });

        adapter = new BillLibraryAdapter(null, getActivity(), true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    if (adapter.isEditMode()) {
                        // Flips this item's selection, then posts the whole selection and the item
                        // count so listeners can show how many are chosen.
                        adapter.setAccountSelected(adapter.getItem(position), !adapter.isItemSelected(position));
                        EventBus.getDefault().post(new AccountPage(adapter.getSelectedAccounts(), true, adapter.getItemCount()));
                    } else {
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
                // AbsListView's TOUCH_SCROLL (1) and FLING (2) have the same values as
                // RecyclerView's DRAGGING and SETTLING, so only idle counts as not scrolling.
                isScrolling = newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || newState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                // The first scroll while visible posts (false, false) once; any later scroll, or a
                // scroll while hidden, posts (true, true).
                if (isScrolling) {
                    if (!scrollNotified && !hidden) {
                        scrollNotified = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new ScrollEvent(true, true));
                    }
                } else {
                    // When scrolling stops while hidden and nothing has been posted since the last
                    // VisibleEvent, posts (true, false).
                    if (hidden && !scrollNotified) {
                        EventBus.getDefault().post(new ScrollEvent(true, false));
                    }
                }
            }
        });

        // Initial load of page 0, with refreshRequested still false.
        loadAccounts(0);
    }

    @Override
    protected void showProgressWithMessage(String message) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideProgress() {
        // Ends the load-more footer through loadNomore and stops the swipe spinner.
        recyclerView.loadNomore();
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void dismissProgressSafely() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Unlike hideProgress, this reports the load-more as successful through loadSuccess.
        recyclerView.loadSuccess();
    }

    private void loadAccounts(final int page) {
        subscriptions.add(NetUtils.getInstance(getActivity())
                .getRetrofit()
                .create(InvoiceService.class)
                .getInvoiceLibrary()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity(), true, true) {

                    @Override
                    protected void onSuccess(JsonElement data) {
                        dismissProgress();
                        // The accounts are read from the "content" array of the response object.
                        ArrayList<Account> accounts = gson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<Account>>() {
                        }.getType());
                        String companyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
                        // Filtering runs only when a current company id is stored, and accounts
                        // with no company id are always kept: with current id "A", accounts "A",
                        // "B" and "" leave "A" and "".
                        if (!TextUtils.isEmpty(companyId)) {
                            Iterator<Account> iterator = accounts.iterator();
                            while (iterator.hasNext()) {
                                Account account = iterator.next();
                                if (!TextUtils.isEmpty(account.getCompanyId())) {
                                    if (!companyId.equals(account.getCompanyId())) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        // Page 0 replaces the whole list; later pages go through addUniqueItems.
                        if (page == 0) {
                            adapter.resetItems(accounts);
                        } else {
                            adapter.addUniqueItems(accounts);
                        }
                    }

                    @Override
                    protected void onLogicError(int errorCode, String errorMsg, JsonElement data) {
                        dismissProgress();
                        // Code 2007 is handled as an empty result. Page 0 clears the list. Without
                        // a refresh request it sends RESULT_NO_MORE and skips the base handling;
                        // otherwise it clears the flag and passes the empty-list text to the base
                        // handler.
                        if (errorCode == 2007) {
                            if (page == 0) {
                                adapter.resetItems(null);
                            }
                            if (!refreshRequested) {
                                handler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                return;
                            } else {
                                refreshRequested = false;
                                errorMsg = getString(R.string.account_empty);
                            }
                        }
                        super.onLogicError(errorCode, errorMsg, data);
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgress();
                        // Stops the swipe spinner even if no success or error callback stopped it.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgress();
                        // Undoes the increment from onLoading so the next load-more asks for the
                        // same page.
                        if (pageIndex != 0) {
                            pageIndex--;
                        }
                    }

                }));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the calculator screen started with ACCOUNT_OPERATOR are
        // handled.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.StartResult.ACCOUNT_OPERATOR) {
            Account account = (Account) data.getSerializableExtra("delivery_entity");
            int type = data.getIntExtra("start_type", 0);
            // Accounts whose id starts with "account_" leave the list as it is.
            if (account.getAccountsId().startsWith("account_")) {
                return;
            }
            // start_type 1 updates the item and 4 removes it; any other value, such as 0 from the
            // add flow, appends the account.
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
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The check prevents a second registration, which EventBus rejects.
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
        // Same type mapping as onActivityResult, except that other types put the account at the
        // top of the list.
        switch (event.getType()) {
            case 1:
                adapter.updateItem(event.getAccount());
                break;
            case 4:
                adapter.removeItem(event.getAccount());
                break;
            default:
                adapter.prependItem(event.getAccount());
        }
    }

    @Subscribe
    public void onEvent(BooleanEvent event) {
        // Selects or clears every item, then posts the same AccountPage as a tap in edit mode.
        adapter.selectAll(event.getFlag());
        EventBus.getDefault().post(new AccountPage(adapter.getSelectedAccounts(), true, adapter.getItemCount()));
    }

    @Subscribe
    public void onEvent(AddAccountEvent event) {
        // Opens the calculator with start_type 0 only when the event's type equals targetId and
        // the tap is not a fast repeat.
        if (targetId == event.getType() && RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
            intent.putExtra("start_type", 0);
            startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
        }
    }

    /**
     * 请求删除发票
     */
    @Subscribe
    public void onEvent(NotifyEvent event) {
        // Nothing is removed until a TriggerEvent has stored a selection.
        if (selectedAccounts != null) {
            adapter.removeItems(selectedAccounts);
        }
    }

    @Subscribe
    public void onEvent(FlagEvent event) {
        adapter.setEditMode(event.getFlag());
        // Swipe refresh is off during edit mode, so a pull cannot reload the list while items are
        // being chosen.
        refreshLayout.setEnabled(!event.getFlag());
    }

    /**
     * 将选中的发票带入项目选择
     */
    @Subscribe
    public void onEvent(TriggerEvent event) {
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            // The selection is kept before being cleared, so the intent and a later
            // NotifyEvent still have it.
            selectedAccounts = adapter.getSelectedAccounts();
            adapter.selectAll(false);
            intent.putExtra("simple_data", selectedAccounts);
            intent.putExtra("start_type", 1);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(ApplyForStatusEvent applyForStatusEvent) {
        if (applyForStatusEvent.getReimburse() != null) {
            // Removes the accounts carried by the reimbursement in the status event.
            adapter.removeItems(applyForStatusEvent.getReimburse().getAccounts());
        }
    }

    @Subscribe
    public void onEvent(VisibleEvent visibleEvent) {
        // Each visibility change re-arms the one-time first-scroll event and records whether the
        // list is now hidden.
        scrollNotified = false;
        hidden = !visibleEvent.isVisible();
    }

}
