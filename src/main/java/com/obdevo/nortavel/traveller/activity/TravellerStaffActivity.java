/*
 * Lets the user pick a company staff member as a traveller: it pages through the current company's
 * full staff list, or through name-search results when a keyword is set, in one load-more list,
 * and returns the chosen staff member to the caller as a Traveller. The searchKeyword field
 * decides which source the load-more callback pages, and listPage and searchPage each hold the
 * last requested page of their source. Successful responses merge the new page into staffList or
 * searchResults, drop duplicates and hand the whole list to the adapter. The logic and network
 * error handlers step the page counter back, so the next load-more asks for the same page again.
 */
package com.obdevo.nortavel.traveller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.StaffTravellerAdapter;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TravellerStaffActivity extends BaseActivity {

    private EditText searchEditText;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private StaffTravellerAdapter adapter;

    /**
     * Last page requested from the full staff list; it can drop to -1 after a failed first page,
     * and onLoading's next increment brings it back to 0.
     */
    private int listPage = 0;

    /**
     * Accumulated pages of the full list in first-seen order; each successful page replaces it
     * with a new list.
     */
    private ArrayList<StaffInfo> staffList = new ArrayList<StaffInfo>();

    /**
     * Page counter for the current search; each new search resets it to 0, and a failed first page
     * leaves it at -1.
     */
    private int searchPage;
    /**
     * Null until the first editor action; while it is null or empty, load-more pages the full list
     * instead of search results.
     */
    private String searchKeyword;

    private ArrayList<StaffInfo> searchResults = new ArrayList<StaffInfo>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveller_staff);
        setupActionBar();

        searchEditText = (EditText) findViewById(R.id.et_search);
        // Only the IME search action starts a search; any other editor action clears the keyword,
        // so the next load-more pages the full list again without clearing the rows already shown.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPage = 0;
                    searchKeyword = v.getText().toString().trim();
                    loadSearchResults();
                } else
                    searchKeyword = "";
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // Starts with no items; loadStaffList(0) at the end of onCreate fills it.
        adapter = new StaffTravellerAdapter(this, null, true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                StaffInfo staff = (StaffInfo) adapter.getItem(position);
                Traveller traveller = new Traveller();
                // Copies the staff fields onto a Traveller with fixed source 1 and idType 0, using
                // the staff id as bindId; the caller reads it from the delivery_entity extra.
                traveller.setSource(1);
                traveller.setName(staff.getStaffUserName());
                traveller.setPhone(staff.getStaffUserPhone());
                traveller.setGender(staff.getGender());
                traveller.setBindId(staff.getStaffId());
                traveller.setEmail(staff.getStaffUserEmail());
                traveller.setIdType(0);
                Intent intent = new Intent();
                intent.putExtra("delivery_entity", traveller);
                // RESULT_OK with the extra reaches the activity that started this one for a
                // result.
                setResult(RESULT_OK, intent);
                Toast.makeText(TravellerStaffActivity.this, R.string.complete_selected_staff_info, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Example: while the full list shows 30 rows and listPage is 0, reaching the end
                // sets listPage to 1 and loads page 1; with no rows yet, page 0 is requested again
                // instead of being skipped.
                if (TextUtils.isEmpty(searchKeyword)) {
                    if (listPage != 0 || adapter.getItemCount() != 0)
                        listPage++;
                    loadStaffList(listPage);
                } else {
                    if (searchPage != 0 || adapter.getItemCount() != 0)
                        searchPage++;
                    loadSearchResults();
                }
            }
        });

        loadStaffList(0);
    }

    /**
     * Requests one page of 30 staff for the current company with an empty query map; the handlers
     * capture page, while they read and change listPage as a field.
     */
    private void loadStaffList(final int page) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        StaffService service = NetUtils.getInstance(this).getRetrofit().create(StaffService.class);
        Observable<CommonBean> observable = service.getStaff(PreferenceUtils.getInstance(this).getCurrentCompanyId(), page, 30, queryParams)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        NetHandleSubscriber subscriber = new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(JsonElement result) {
                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                recyclerView.loadSuccess();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                JsonObject content = result.getAsJsonObject();
                ArrayList<StaffInfo> staffs = gson.fromJson(content.get("content"), new TypeToken<ArrayList<StaffInfo>>() {
                }.getType());
                // A null content list leaves staffList and the adapter unchanged.
                if (staffs != null) {
                    // LinkedHashSet drops entries that are equal under StaffInfo's equals and
                    // hashCode and keeps first-seen order. Example: staffList [A, B] plus page [B,
                    // C] gives [A, B, C]; on page 0 the old list is discarded, and adding staffs a
                    // second time changes nothing.
                    LinkedHashSet<StaffInfo> set = new LinkedHashSet<StaffInfo>();
                    if (page == 0) {
                        set.addAll(staffs);
                    } else
                        set.addAll(staffList);
                    set.addAll(staffs);
                    staffList = new ArrayList<StaffInfo>(set);

                    adapter.resetItems(staffList);
                }
            }

            @Override
            protected void onLogicError(int errorCode, String errorMsg, JsonElement data) {
                super.onLogicError(errorCode, errorMsg, data);
                // Undoes onLoading's increment. Example: page 1 fails, listPage goes back to 0,
                // and the next scroll, with rows present, raises it to 1 again.
                listPage--;
                recyclerView.loadSuccess();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // On the first page, 2007 (the code the search handler treats as no match) clears
                // the rows instead of leaving stale ones.
                if (errorCode == 2007 && page == 0) {
                    adapter.resetItems(null);
                }
            }

            @Override
            protected void onNetworkError(Throwable e) {
                super.onNetworkError(e);
                listPage--;
                recyclerView.loadSuccess();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onSessionExpired() {
                listPage--;
                super.onSessionExpired();
                recyclerView.loadSuccess();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        };
        subscriptions.add(observable.subscribe(subscriber));
    }

    /**
     * Searches the current company's staff by searchKeyword at searchPage. The response handler
     * reads searchPage from the field again when the response arrives, so a new search started in
     * the meantime changes how the older response is merged.
     */
    private void loadSearchResults() {
        StaffService service = NetUtils.getInstance(this).getRetrofit().create(StaffService.class);
        Observable<CommonBean> observable = service.getStaffByName(PreferenceUtils.getInstance(this).getCurrentCompanyId(), searchKeyword, searchPage)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        NetHandleSubscriber subscriber = new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(JsonElement result) {
                JsonObject content = result.getAsJsonObject();
                ArrayList<StaffInfo> results = gson.fromJson(content.get("content"), new TypeToken<ArrayList<StaffInfo>>() {
                }.getType());
                // Same first-seen-order merge as the full list: page 0 replaces searchResults, and
                // later pages are appended to it.
                LinkedHashSet<StaffInfo> set = new LinkedHashSet<StaffInfo>();
                if (searchPage == 0) {
                    set.addAll(results);
                } else
                    set.addAll(searchResults);
                set.addAll(results);
                searchResults = new ArrayList<StaffInfo>(set);
                adapter.resetItems(searchResults);
            }

            @Override
            protected void onLogicError(int errorCode, String errorMsg, JsonElement data) {
                switch (errorCode) {
                    // no permission to read the staff list
                    case 1001:
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(TravellerStaffActivity.this, R.string.no_permission_get_staff_list, Toast.LENGTH_SHORT).show();
                        break;
                    // nothing matched the search
                    case 2007:
                        // -1 is left by an earlier failed first page, so it counts as the first
                        // page here.
                        if (searchPage == 0 || searchPage == -1)
                            adapter.resetItems(null);
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(TravellerStaffActivity.this, R.string.related_staff_not_found, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        super.onLogicError(errorCode, errorMsg, data);
                }
                // Runs after every logic error, including the two handled codes, so a no-match on
                // page 0 leaves searchPage at -1.
                searchPage--;
            }

            @Override
            protected void onNetworkError(Throwable e) {
                super.onNetworkError(e);
                searchPage--;
            }
        };
        subscriptions.add(observable.subscribe(subscriber));
    }

    @Override
    protected void onStartRequest(String message) {
        // Uses the pull-to-refresh spinner as the loading indicator when a request starts.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        // Hides the spinner and ends the load-more state through loadSuccess.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        recyclerView.loadSuccess();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like back and finishes with no result set, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
