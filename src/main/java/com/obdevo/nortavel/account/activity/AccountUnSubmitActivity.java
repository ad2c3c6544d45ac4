/*
 * Lets the user pick unsubmitted accounts and hands the picked ones back to the caller. onCreate
 * reads two lists from the launching Intent: entries of "simple_data" start selected, and
 * "not_simple_data" is kept to seed the list whenever page 0 loads. loadAccounts fetches pages of
 * 50 from AccountService, drops accounts that fail the company and account-type filter, and merges
 * the rest into the adapter. The shared page field is advanced by onLoading, reset by onRefresh
 * and rolled back on errors. Selection changes invalidate the options menu so onPrepareOptionsMenu
 * can recompute the select-all and cancel items, and the floating button returns the selection
 * with RESULT_OK.
 */
package com.obdevo.nortavel.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.adapter.UnsubmitAccountAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.OnItemClickListener;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 待报销(未提交)的账目Activity
 */
public class AccountUnSubmitActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.onLoadingMoreListener {

    private ColoredSwipe swipeRefresh;
    private LoadMoreRecyclerView recyclerView;
    private UnsubmitAccountAdapter adapter;
    /**
     * 添加按钮
     */
    private FloatingActionButton fab;
    //分页的page
    private int page = 0;
    /**
     * Accounts the caller passed under "not_simple_data"; each page-0 success resets the adapter
     * to this list before adding the fetched accounts, so these stay first after every refresh.
     */
    private ArrayList<Account> notSimpleData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unsubmit);

        swipeRefresh = (ColoredSwipe) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        swipeRefresh.setColorSchemeResources(R.color.account_color_plane,
                R.color.account_color_food,
                R.color.account_color_allowance,
                R.color.account_color_other);
        //下拉刷新
        swipeRefresh.setOnRefreshListener(this);

        //加载数据
        recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //加载更多监听
        recyclerView.setOnLoadingListener(this);

        // The adapter starts with no items; select mode must be on for the click listener below to
        // toggle selections.
        adapter = new UnsubmitAccountAdapter(null, this, true);
        adapter.setSelectMode(true);

        // Accounts the caller already picked are marked selected before any page is loaded.
        ArrayList<Account> simpleData = (ArrayList<Account>) getIntent().getSerializableExtra("simple_data");
        //有勾选条目的
        if (!CommonUtils.INSTANCE.isListEmpty(simpleData)) {
            for (Account account : simpleData) {
                adapter.updateSelection(account, true);
            }
        }
        notSimpleData = (ArrayList<Account>) getIntent().getSerializableExtra("not_simple_data");

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Toggles the tapped item's selection; the menu is invalidated even outside select
                // mode so select/cancel visibility is recomputed.
                if (adapter.isSelectMode()) {
                    adapter.updateSelection(adapter.getItem(position), !adapter.isSelected(position));
                }
                invalidateOptionsMenu();
            }
        });

        recyclerView.setAdapter(adapter);

        //添加
        fab = (FloatingActionButton) findViewById(R.id.fab_action);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //勾选后的
                Intent intent = new Intent();
                // Only the selected accounts are returned, under the same key that onCreate reads
                // its preselection from.
                intent.putExtra("simple_data", adapter.getSelectedAccounts());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        loadAccounts(page);

    }

    /**
     * 请求数据
     *
     * @param cursor
     */
    private void loadAccounts(final int cursor) {
        // Fetches one page of 50 accounts at cursor; the request runs on the IO scheduler and
        // every callback runs on the main thread, where it may touch views. The callbacks read the
        // page field rather than cursor, so they see its value at response time.
        subscriptions.add(NetUtils.getInstance(this)
                .getRetrofit()
                .create(AccountService.class)
                .getAccounts(false, cursor, 50)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    public void onStart() {
                        AccountUnSubmitActivity.this.onStartRequest(getString(R.string.message_loading));
                    }

                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement jsonObject) {
                        AccountUnSubmitActivity.this.onEndRequest();
                        // With rc 2007 on a later page, the items already shown are kept and only
                        // the base handler runs.
                        if (rc == 2007 && page == 0) {
                            //第一次加载为空数据
                            adapter.resetItems(null);
                        }
                        super.onLogicError(rc, msg, jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonElement jsonElement) {
                        AccountUnSubmitActivity.this.onEndRequest();

                        ArrayList<Account> accounts = gson.fromJson(jsonElement.getAsJsonObject().get("content"), new TypeToken<ArrayList<Account>>() {
                        }.getType());
                        // 当前公司 && 账目所属公司 && 根据账目类型过滤
                        Company company = PreferenceUtils.getInstance(AccountUnSubmitActivity.this).getCurrentCompany();
                        if (company != null) {
                            ArrayList<Integer> enableAccountTypes = null;
                            if (company.getCompanyBasicConfig() != null &&
                                    company.getCompanyBasicConfig().getEnabledAccountTypes() != null) {
                                enableAccountTypes = company.getCompanyBasicConfig().getEnabledAccountTypes().get("REIMBURSE_TRAVEL");
                            }

                            // An account is removed when it names a company other than the current
                            // one, or when the company defines a REIMBURSE_TRAVEL type list that
                            // lacks its mapped type. An empty company id passes the first test,
                            // and with no type list every type passes; for example, an account
                            // with no company id and a listed type is kept.
                            Iterator<Account> iterator = accounts.iterator();
                            while (iterator.hasNext()) {
                                Account account = iterator.next();
                                if ((!TextUtils.isEmpty(account.getCompanyId()) && !company.getCompanyId().equals(account.getCompanyId())) ||
                                        (enableAccountTypes != null && !enableAccountTypes.contains(AccountUtils.INSTANCE.getAccountType(account.getAccountsType())))) {
                                    iterator.remove();
                                }
                            }
                        }

                        // On a refresh the list is rebuilt from notSimpleData before
                        // addUniqueItems merges the fetched page; on later pages the page is only
                        // merged in.
                        if (page == 0) {
                            //第一页为刷新 页数为0
                            adapter.resetItems(notSimpleData);
                        }
                        adapter.addUniqueItems(accounts);

                        //item有变化 重新刷新菜单的显示状态
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onCompleted() {
                        AccountUnSubmitActivity.this.onEndRequest();
                        //下拉刷新
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AccountUnSubmitActivity.this.onEndRequest();
                        super.onError(e);
                        // Rolling page back makes the next onLoading request the same page again:
                        // a failed load of page 3 leaves page at 2, so the retry asks for 3. A
                        // failed page 0 stays at 0.
                        if (page != 0) {
                            //加载更多失败page减一
                            page--;
                        }
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //menu_account
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_account, menu);
        //隐藏选项
        MenuItem option = menu.findItem(R.id.account_option);
        option.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem select = menu.findItem(R.id.account_select);
        MenuItem cancel = menu.findItem(R.id.account_cancel);

        ArrayList<Account> accounts = adapter.getItems();
        if (accounts != null) {
            // When every item is selected only cancel is made visible; otherwise select-all shows
            // and cancel appears once at least one item is selected. A non-null empty list has 0
            // of 0 selected, so it takes the first branch.
            if (adapter.getSelectedAccounts().size() == adapter.getItems().size()) {
                cancel.setVisible(true);
            } else {
                select.setVisible(true);
                cancel.setVisible(adapter.getSelectedAccounts().size() != 0);
            }

        } else {
            select.setVisible(false);
            cancel.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_select:
                // Both actions change the selection, so the menu is invalidated to swap which item
                // is visible.
                adapter.selectAll(true);
                invalidateOptionsMenu();
                break;
            case R.id.account_cancel:
                adapter.selectAll(false);
                invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStartRequest(String message) {
        // The loading message is ignored; this override shows only the swipe spinner.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        // Called from several callbacks of one request, so it checks the spinner before stopping
        // it, then calls loadSuccess on the recycler view.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Reloads from page 0, so the list is replaced.
        page = 0;
        loadAccounts(page);
    }

    //上拉加载更多
    @Override
    public void onLoading() {
        // While page 0 has produced no items, load-more retries page 0 instead of moving to page
        // 1; otherwise it asks for the next page.
        if (!(page == 0 && adapter.getItemCount() == 0)) {
            page++;
        }
        //加载更多
        loadAccounts(page);
    }
}
