/*
 * Shows the expense accounts attached to one reimbursement form as a fixed, non-paging list, and
 * keeps the form's totals and the screen title in step with that list. The host fills in the form,
 * staff, application and config through setReimburseData and the setters, and the values are
 * pushed into the adapter when the view is built. The add, insert and remove methods then change
 * the list, and each add path also loads the matching account policies from the local cache and
 * fetches any staff not yet known. Delete and copy results leave through EventBus, and reaching
 * the end of the list posts an ApprovalProcessEvent.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.adapter.ReimburseAccountAdapter;
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter;
import com.obdevo.nortavel.reimburse.event.ApprovalProcessEvent;
import com.obdevo.nortavel.reimburse.event.CheckProcessEvent;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.reimburse.config.ReimburseConfigProvider;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.SpacingDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Retrofit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 报销单展示account的页面
 */

public class ReimburseAccountFragment extends BaseFragment {
    /**
     * Created in the constructor rather than in initView, so setReimburse and the other setters
     * can reach it before the view exists.
     */
    private ReimburseAccountAdapter adapter;
    private LoadMoreRecyclerView recyclerView;
    private Reimburse reimburse;
    /**
     * A snapshot of the form's accounts taken in initView; the later add, insert and remove calls
     * do not touch it.
     */
    private ArrayList<Account> selectedAccounts = new ArrayList<>();
    /**
     * Form mode code. Types 2, 5 and -1 make the list read-only and open the editor in view mode;
     * 0 and 1 open it in edit mode.
     */
    private int reimburseType;
    private BusinessPurpose purpose;
    private ApplyForDocument applyInfo;
    private ArrayList<StaffInfo> staffs;
    private ReimbursePagerAdapter presenter;
    private ReimburseConfigProvider listener;

    /**
     * The adapter must exist at construction, because setReimburseData calls setReimburse, which
     * writes to the adapter and may run before onCreateView.
     */
    public ReimburseAccountFragment() {
        adapter = new ReimburseAccountAdapter(getActivity(), null, false);
    }

    /**
     * Builds a new Account from the source field by field for the copy request. The accounts id is
     * not copied, so the saved copy carries no id of its own, while lists such as the customer
     * list and file list are passed on as the same objects.
     */
    private Account copyAccount(Account account) {
        Account temp = new Account();
        temp.setAccountsStartData(account.getAccountsStartData());
        temp.setAccountsEndData(account.getAccountsEndData());
        temp.setAccountsSumMoney(account.getAccountsSumMoney());
        temp.setAccountsSumMoney2(account.getAccountsSumMoney2());
        temp.setAccountsSumMoney3(account.getAccountsSumMoney3());
        temp.setLocalMoney(account.getLocalMoney());
        temp.setAccountsDescription(account.getAccountsDescription());
        temp.setAccountsRemarks(account.getAccountsRemarks());
        temp.setUserId(account.getUserId());
        temp.setReimburseId(account.getReimburseId());
        temp.setAccountsType(account.getAccountsType());
        temp.setAccountDate(account.getAccountDate());
        temp.setRoadMoney(account.getRoadMoney());
        temp.setRoadContent(account.getRoadContent());
        temp.setAccountsMoney(account.getAccountsMoney());
        temp.setAccountsKilometres(account.getAccountsKilometres());
        temp.setCurrency(account.getCurrency());
        temp.setCurrency2(account.getCurrency2());
        temp.setCurrency3(account.getCurrency3());
        temp.setExchangeRate(account.getExchangeRate());
        temp.setExchangeRate2(account.getExchangeRate2());
        temp.setAuditInfo(account.getAuditInfo());
        temp.setCity(account.getCity());
        temp.setCorpAccounts(account.isCorpAccounts());
        temp.setPackageId(account.getPackageId());
        temp.setCorpAccountsNum(account.getCorpAccountsNum());
        temp.setOid(account.getOid());
        temp.setAccountPolicyId(account.getAccountPolicyId());
        temp.setSubruleId(account.getSubruleId());
        temp.setSubruleInfo(account.getSubruleInfo());
        temp.setCompanyId(account.getCompanyId());
        temp.setStaffId(account.getStaffId());
        temp.setSubmitMoney(account.getSubmitMoney());
        temp.setExceedReasonId(account.getExceedReasonId());
        temp.setCreatedAt(account.getCreatedAt());
        temp.setUpdatedAt(account.getUpdatedAt());
        temp.setCustomerList(account.getCustomerList());
        temp.setFinancialDescription(account.getFinancialDescription());
        temp.setFinancAdjustor(account.getFinancAdjustor());
        temp.setFinancialAdjusted(account.isFinancialAdjusted());
        temp.setFinancialMoney(account.getFinancialMoney());
        temp.setFinancAdjustTime(account.getFinancAdjustTime());
        temp.setTax(account.getTax());
        temp.setTaxRate(account.getTaxRate());
        temp.setPreTaxTotal(account.getPreTaxTotal());
        temp.setDepthPath(account.getDepthPath());
        temp.setInvoiceId(account.getInvoiceId());
        temp.setDepartDepthPath(account.getDepartDepthPath());
        temp.setNetPrice(account.getNetPrice());
        temp.setFlightTax(account.getFlightTax());
        temp.setFlightOilTax(account.getFlightOilTax());
        temp.setAlteration(account.getAlteration());
        temp.setRefund(account.getRefund());
        temp.setService(account.getService());
        temp.setOtherPrice(account.getOtherPrice());
        temp.setTaxDeduct(account.getTaxDeduct());
        temp.setServiceAccount(account.getServiceAccount());
        temp.setTicket(account.getTicket());
        temp.setInvoiceType(account.getInvoiceType());
        temp.setTrafficNo(account.getTrafficNo());
        // An empty V2 invoice id leaves the copy's default value in place instead of writing the
        // empty string.
        if (!TextUtils.isEmpty(account.getInvoiceIdV2())) {
            temp.setInvoiceIdV2(account.getInvoiceIdV2());
        }
        temp.setFileRepertories(account.getFileRepertories());
        return temp;
    }

    /**
     * Runs after every layout change. When the last visible row ends at or above the bottom of the
     * root view, the list is fully shown, and an ApprovalProcessEvent is posted so that content
     * below the accounts can be loaded.
     */
    private void checkLoadMore() {
        if (rootView != null) {
            final int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            View lastView = recyclerView.getLayoutManager().findViewByPosition(position);
            if (lastView != null && lastView.getBottom() <= rootView.getBottom()) {
                EventBus.getDefault().post(new ApprovalProcessEvent());
            }
        }
    }

    //更新添加至adapter中的员工将其信息获取
    private void requestStaffs() {
        // Needed because the request below takes its Retrofit instance from the activity.
        if (getActivity() == null) return;
        final ArrayList<Account> items = adapter.getItems();
        final ArrayList<String> staffIds = adapter.getStaffIds();
        // For each account that has a company id, the staff id comes from the first customer if
        // there is a customer list, or else from the account's own staff id. Ids the adapter
        // already knows are skipped. For example, three accounts whose staff are A, A and B, with
        // A already known, give the request ["B"]. Because JsonArray keeps duplicates, two unknown
        // accounts for the same person add that id twice.
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            final JsonArray select = new JsonArray();
            for (Account item : items) {
                if (TextUtils.isEmpty(item.getCompanyId())) continue;
                final String staffId;
                if (!CommonUtils.INSTANCE.isListEmpty(item.getCustomerList())) {
                    final AccountCustomer customer = item.getCustomerList().get(0);
                    customer.isException();
                    staffId = customer.getStaffId();
                } else if (!TextUtils.isEmpty(item.getStaffId())) staffId = item.getStaffId();
                else staffId = null;
                if (!TextUtils.isEmpty(staffId) && !staffIds.contains(staffId)) {
                    select.add(staffId);
                }
            }
            // One batched request is sent per call, and only when there is something new, so
            // repeated adds of known staff cause no network traffic.
            if (select.size() > 0) {
                final JsonObject body = new JsonObject();
                body.add("select", select);
                final Retrofit retrofit = NetUtils.getInstance(getActivity()).getRetrofit();
                // The staff lookup is scoped by reimburse.getCompanyId(), so the form must already
                // be set. Adding the subscription to subscriptions ties its lifetime to the
                // fragment.
                subscriptions.add(retrofit
                        .create(StaffService.class)
                        .getStaffs(reimburse.getCompanyId(), body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetHandleSubscriber(handler, getActivity(), false) {
                            @Override
                            protected void onSuccess(JsonElement response) {
                                final ArrayList<StaffInfo> staffs = gson.fromJson(response, new TypeToken<ArrayList<StaffInfo>>() {
                                }.getType());
                                // Merges the fetched staff into the adapter and then hands the
                                // adapter's full staff list to the pager, so the other pages see
                                // the same staff.
                                adapter.addStaffsAndRefresh(staffs);
                                presenter.updateStaffs(adapter.getStaffs());
                            }
                        }));
            }
        }
    }

    //配置数据
    public void setReimburseData(int reimburseType, Reimburse reimburse, ArrayList<StaffInfo> staffs, ApplyForDocument applyInfo, ReimburseConfigProvider listener) {
        // Only stores the values and passes the form on to the adapter. The staff, application and
        // config are pushed into the adapter later, in initView, so calling this after the view is
        // built does not refresh them.
        this.reimburseType = reimburseType;
        this.reimburse = reimburse;
        this.staffs = staffs;
        this.applyInfo = applyInfo;
        this.listener = listener;
        setReimburse(reimburse);
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        // Pull-to-refresh and load-more are both turned off, because the list is filled only by
        // this fragment's methods and not by paging.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        refreshLayout.setEnabled(false);

        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setEnableLoad(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingDecoration(
                0, 0, 0, 0,
                getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 1
        ));
        // Every kind of adapter change recomputes the totals, so the title and the form's money
        // fields follow inserts, removals, moves and plain rebinds alike.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            // The title shows the sum of all items. The personal and company split is written into
            // the form only when the list is not empty. If the list is cleared, the form keeps the
            // last split it had, while the title shows the new sum.
            private void updateSum() {
                if (getActivity() != null) {
                    final double sum = AccountUtils.INSTANCE.sum(adapter.getItems());
                    getActivity().setTitle(getString(R.string.format_expense_sum, AccountUtils.INSTANCE.getFormatMoney(sum)));
                    if (!CommonUtils.INSTANCE.isListEmpty(adapter.getItems()) && reimburse != null) {
                        final double personalMoney = AccountUtils.INSTANCE.sumCorp(adapter.getItems(), false);
                        final double corpMoney = AccountUtils.INSTANCE.sumCorp(adapter.getItems(), true);
                        reimburse.setReimburseMoneyPersonal(personalMoney);
                        reimburse.setReimburseMoneyCorp(corpMoney);
                    }
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateSum();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateSum();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateSum();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateSum();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateSum();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateSum();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps that come too close together are dropped, so a single item cannot open two
                // editor screens.
                if (!RepeatedlyClickUtils.isNotFastClick()) {
                    return;
                }
                final Intent intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
                // Maps the form mode onto the editor's start type. For example, reimburseType 5
                // gives start_type 2, 0 gives 1, and 3 gives -1. REIMBURSE_TYPE is always 8 for
                // editors opened from this list.
                if (reimburseType == 2 || reimburseType == 5 || reimburseType == -1) {
                    intent.putExtra("start_type", 2);
                } else if (reimburseType == 1 || reimburseType == 0) {
                    intent.putExtra("start_type", 1);
                } else {
                    intent.putExtra("start_type", -1);
                }
                intent.putExtra("REIMBURSE_TYPE", 8);
                intent.putExtra("delivery_entity", (Serializable) adapter.getItem(position));
                // Travellers from the application are passed only when the form is linked to an
                // application and that application's data is loaded.
                if (!TextUtils.isEmpty(reimburse.getApplyId()) && applyInfo != null) {
                    intent.putExtra("not_simple_data", applyInfo.getTravellers());
                }
                if (purpose != null) {
                    intent.putExtra("businessPurpose", purpose);
                }
                // The editor's result comes back under ACCOUNT_OPERATOR. Its handling is not in
                // this fragment.
                startActivityForResult(intent, Constant.StartResult.ACCOUNT_OPERATOR);
            }
        });
        adapter.setDeleteListener(new ReimburseAccountAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                // Removal needs confirmation. On "yes", only the item's validity entry is dropped
                // here. The list itself is not changed; the item leaves through an AccountEvent
                // with code 4 for whichever subscriber handles removal.
                new AlertDialog
                        .Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage("是否要移除该账目")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final Account item = adapter.getItem(position);
                                adapter.getValidMap().remove(item.getAccountsId());
                                EventBus.getDefault().post(new AccountEvent(item, 4));
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        adapter.setCopyListener(new ReimburseAccountAdapter.OnCopyListener() {
            @Override
            public void onCopy(final int position) {
                // Train accounts are refused before any dialog is shown.
                if (adapter.getItem(position).getAccountsType() == Constant.AccountType.TRAIN) {
                    com.coder.zzq.smartshow.a.c.a("火车账目不允许复制");
                    return;
                }
                new AlertDialog
                        .Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage("是否要复制该账目")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final Account item = adapter.getItem(position);
                                // Copying is allowed only for accounts that have no oid and no
                                // linked invoice id. Each refused case gets its own message.
                                if (TextUtils.isEmpty(item.getOid())) {
                                    if (TextUtils.isEmpty(item.getInvoiceId())) {
                                        final Retrofit retrofit = NetUtils.getInstance(getActivity()).getRetrofit();
                                        // The copy is saved on the server first, so the new
                                        // account reaches the list only after the server returns
                                        // it, through an AccountEvent with code 0.
                                        subscriptions.add(retrofit
                                                .create(AccountService.class)
                                                .save(copyAccount(item))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                                                    @Override
                                                    protected String getRequestString() {
                                                        return getString(R.string.message_saving);
                                                    }

                                                    @Override
                                                    protected void onSuccess(@Nullable JsonElement response) {
                                                        // The list is refreshed whether or not the response
                                                        // has a body. A null response counts as a failed
                                                        // copy.
                                                        ReimburseAccountFragment.this.refreshAdapter();
                                                        if (response == null) {
                                                            Toast.makeText(getActivity(), "复制账目失败", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            final Account account = gson.fromJson(response, Account.class);
                                                            EventBus.getDefault().post(new AccountEvent(account, 0));
                                                            Toast.makeText(getActivity(), "复制账目成功", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }));
                                    } else {
                                        Toast.makeText(getActivity(), "关联了发票的账目无法复制", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "从订单来的账目无法复制", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        recyclerView.setAdapter(adapter);
        // A layout change listener is used instead of a scroll listener, because with load-more
        // off the list may never scroll, yet it still needs to be checked once its rows are
        // measured.
        recyclerView.getRecyclerView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                checkLoadMore();
            }
        });

        adapter.setContext(getActivity());
        // Editing is turned off for the same types that open the editor in view mode: 2, 5 and -1.
        adapter.setEditable(reimburseType != 2 && reimburseType != -1 && reimburseType != 5);
        adapter.setApply(applyInfo);
        adapter.addStaffs(staffs);
        adapter.setReimburseRequester(listener);
        // The form's accounts are snapshotted into selectedAccounts and then added through
        // addAccounts, which also loads their policies and fetches their staff.
        if (reimburse != null && !CommonUtils.INSTANCE.isListEmpty(reimburse.getAccounts())) {
            selectedAccounts.clear();
            selectedAccounts.addAll(reimburse.getAccounts());
            addAccounts(reimburse.getAccounts());
        }
        if (reimburse != null && !CommonUtils.INSTANCE.isListEmpty(reimburse.getApprovalProcesses())) {
            adapter.setApplyProcesses(reimburse.getApprovalProcesses());
        }
        if (presenter != null && presenter.getBusinessPurpose() != null) {
            adapter.setBusinessPurpose(presenter.getBusinessPurpose());
        }
        // The sender is shown only when the form has both a company and a staff id. It is taken
        // from the supplied staff list, and if several entries match, the last match wins. When no
        // list was supplied, the current company's own staff record is used.
        if (reimburse != null && !TextUtils.isEmpty(reimburse.getCompanyId()) && !TextUtils.isEmpty(reimburse.getStaffId())) {
            if (!CommonUtils.INSTANCE.isListEmpty(staffs)) {
                for (StaffInfo staff : staffs) {
                    if (staff.getStaffId().equals(reimburse.getStaffId())) {
                        adapter.setSender(staff);
                    }
                }
            } else {
                adapter.setSender(PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff());
            }
        }
    }

    //添加多个账目
    public void addAccounts(ArrayList<Account> accounts) {
        // Null entries are skipped when collecting policy ids. All the ids are then resolved in
        // one cache query before the accounts are added.
        if (CommonUtils.INSTANCE.isListEmpty(accounts)) return;
        final ArrayList<String> ids = new ArrayList<>();
        for (Account account : accounts) {
            if (account == null) {
                continue;
            }
            if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
                ids.add(account.getAccountPolicyId());
            }
        }
        if (ids.size() > 0) {
            final ArrayList<AccountsPolicy> policies = CacheDatabaseHelper
                    .getInstance(getActivity())
                    .getAccountPoliciesByIds(ids);
            if (policies.size() > 0) {
                adapter.addPolicies(policies);
            }
        }
        // addUniqueItems is used so that accounts already in the list are not shown twice, and
        // staff are requested only after the items are in place.
        adapter.addUniqueItems(accounts);
        requestStaffs();
    }

    /**
     * 在报销单页面添加账目的时候更新账目
     *
     * @param account
     */
    public void insertAccount(Account account) {
        // Used when an account edited from the form page comes back. updateItem replaces the
        // matching entry instead of appending. The policy lookup runs only when the account names
        // a policy.
        if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
            final AccountsPolicy policy = CacheDatabaseHelper
                    .getInstance(getActivity())
                    .findAccountPolicy(account.getAccountPolicyId());
            adapter.addPolicy(policy);
        }
        adapter.updateItem(account);
        requestStaffs();
    }

    //添加单个账目
    public void addAccount(Account account) {
        // Same policy lookup as insertAccount, but the account is appended with addItem instead of
        // replacing an entry.
        if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
            final AccountsPolicy policy = CacheDatabaseHelper
                    .getInstance(getActivity())
                    .findAccountPolicy(account.getAccountPolicyId());
            adapter.addPolicy(policy);
        }
        adapter.addItem(account);
        requestStaffs();
    }

    /**
     * The purpose is stored even when the list is empty. Otherwise the items are cleared and added
     * again so that every row is rebound with the new purpose, and the totals observer fires for
     * both steps.
     */
    public void updateBusinessPurpose(BusinessPurpose purpose) {
        setBusinessPurpose(purpose);
        if (CommonUtils.INSTANCE.isListEmpty(adapter.getItems())) return;
        final ArrayList<Account> accounts = new ArrayList<>();
        accounts.addAll(adapter.getItems());
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        adapter.addAllItems(accounts);
    }

    /**
     * Keeps the form's apply id matched to the attached application, and clears it when the
     * application is null.
     */
    public void setApplyInfo(ApplyForDocument applyInfo) {
        this.applyInfo = applyInfo;
        if (adapter != null) {
            adapter.setApply(applyInfo);
            reimburse.setApplyId(applyInfo != null ? applyInfo.getApplyId() : null);
        } else {
            reimburse.setApplyId(null);
        }
        adapter.notifyDataSetChanged();
    }

    public void setBusinessPurpose(BusinessPurpose purpose) {
        this.purpose = purpose;
        adapter.setBusinessPurpose(purpose);
    }

    public void setPresenter(ReimbursePagerAdapter presenter) {
        this.presenter = presenter;
    }

    public void setReimburse(Reimburse reimburse) {
        this.reimburse = reimburse;
        adapter.setReimburse(reimburse);
    }

    /**
     * Unlike addAccounts, this replaces the whole list through resetItems. Null entries are not
     * skipped here.
     */
    public void insertAccounts(ArrayList<Account> accounts) {
        final ArrayList<String> ids = new ArrayList<>();
        for (Account account : accounts) {
            if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
                ids.add(account.getAccountPolicyId());
            }
        }
        if (ids.size() > 0) {
            final ArrayList<AccountsPolicy> policies = CacheDatabaseHelper
                    .getInstance(getActivity())
                    .getAccountPoliciesByIds(ids);
            if (policies.size() > 0) {
                adapter.addPolicies(policies);
            }
        }
        adapter.resetItems(accounts);
        requestStaffs();
    }

    public ArrayList<StaffInfo> getStaffList() {
        return adapter.getStaffs();
    }

    /**
     * Drops any explanation entry kept for the account before removing it, so a later explanation
     * lookup does not find a stale entry.
     */
    public void removeAccount(Account account) {
        final HashMap<String, ArrayList<String>> explains = adapter.getExplains();
        final ArrayList<String> explain = explains.get(account.getAccountsId());
        if (!CommonUtils.INSTANCE.isListEmpty(explain)) {
            explains.remove(account.getAccountsId());
        }
        adapter.removeItem(account);
    }

    public ArrayList<Account> getAccounts() {
        return adapter.getItems();
    }

    public ArrayList<Account> getSelectedAccounts() {
        return selectedAccounts;
    }

    /**
     * Returns the adapter's canSubmit result and shows a "not prepared" message when it is false.
     * If the current company's staff is flagged isAuthBoss, it returns false without showing a
     * message. The application context is used when the fragment is detached.
     */
    public boolean isAccountsReady() {
        boolean ensure;
        ensure = adapter.canSubmit();
        boolean check = PreferenceUtils.getInstance(getContext()).getCurrentCompany().getStaff().isAuthBoss();
        if (check) {
            ensure = !check;
        } else {
            if (!ensure) {
                final Context context = getActivity() != null ? getActivity() : CustomApplication.instance;
                Toast.makeText(context, R.string.expense_account_not_prepared, Toast.LENGTH_SHORT).show();
            }
        }
        return ensure;
    }

    public ArrayList<Account> getAdapterAccounts() {
        return adapter.getItems();
    }

    /**
     * Does nothing when the list is empty, so an empty list is not rebound.
     */
    public void refreshAdapter() {
        if ((adapter != null) && (!CommonUtils.INSTANCE.isListEmpty(adapter.getItems()))) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with unregistration in onDetach, so CheckProcessEvent is received
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    //消息订阅
    @Subscribe
    public void onEvent(CheckProcessEvent event) {
        adapter.setExplains(event.getStepOwners());
    }
}
