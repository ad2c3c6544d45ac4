/*
 * Lists locally saved draft accounts from Realm and opens one in AccountCalculatorActivityReplace
 * for editing. The list grows by re-querying the first page * pageSize drafts on each load-more.
 * clickedPosition links the opened row to the result that comes back, and the returned start type
 * and account id then decide whether that row is removed or replaced.
 */
package com.obdevo.nortavel.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.adapter.DraftAccountAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.db.RealmHelper;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

/**
 * 暂存记账信息（草稿）列表的Activity
 */
@Deprecated
public class AccountDraftActivity extends BaseActivity {

    private RealmHelper dbHelper;

    private DraftAccountAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    /**
     * Pages are counted from 1, and each query fetches page * pageSize rows from the start, so
     * page 2 loads the first 20 drafts.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Position of the draft last opened, -1 until a row is clicked; onActivityResult removes the
     * row at this position.
     */
    private int clickedPosition = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.ACCOUNT_OPERATOR:
                    Account account = (Account) data.getSerializableExtra("delivery_entity");
                    // The row is removed when the returned start type is 4 (it defaults to 1 when
                    // absent) or the id lacks the account_ prefix. Any other result replaces the
                    // matching item with the returned account.
                    if (data.getIntExtra("start_type", 1) == 4
                            || !account.getAccountsId().startsWith("account_")) {
                        adapter.removeItem(clickedPosition);
                    } else {
                        adapter.updateItem(account);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_staff_info);

        dbHelper = RealmHelper.getInstance();
        // The first query loads page 1 times 10, that is, 10 drafts.
        ArrayList<Account> accounts = dbHelper.queryAccounts(page * pageSize);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.translucent_action_bar);

        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.til_account_invoice_type);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelOffset(R.dimen.compat_button_padding_vertical_material), 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        adapter = new DraftAccountAdapter(accounts, this);

        // Pull-to-refresh is disabled, so more drafts arrive only through the load-more listener.
        refreshLayout.setEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            // 点击条目进入记账编辑界面
            @Override
            public void onClick(int position) {
                clickedPosition = position;
                Intent accountCalculatorIntent = new Intent(AccountDraftActivity.this, AccountCalculatorActivityReplace.class);
                accountCalculatorIntent.putExtra("delivery_entity", adapter.getItem(position));
                // Start type 1 keeps the sum editable in the calculator screen and is checked by
                // its menu logic.
                accountCalculatorIntent.putExtra("start_type", 1);
                startActivityForResult(accountCalculatorIntent, Constant.StartResult.ACCOUNT_OPERATOR);
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                // page is bumped unless it is 0 with an empty list. The larger prefix is then
                // re-queried and replaces all items, so rows already shown are rebuilt rather than
                // appended.
                if (!(page == 0 && adapter.getItemCount() == 0)) {
                    page++;
                }
                ArrayList<Account> accounts = dbHelper.queryAccounts(page * pageSize);
                adapter.resetItems(accounts);
                adapter.notifyDataSetChanged();
                recyclerView.loadSuccess();
            }
        });
    }
}
