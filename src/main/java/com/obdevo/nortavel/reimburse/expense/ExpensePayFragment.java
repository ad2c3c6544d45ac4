/*
 * Shows and edits the payment rows of a reimbursement form. A PaymentDetailAdapter holds the rows
 * along with the selected accounts, staff and travellers that setData, setAccounts, setStaffs and
 * setTravellerSource pass in. Rows come either from one-tap generation, which gives one cash row
 * per payer of the non-corporate accounts, or from ReimbursePayerActivity, whose result
 * onActivityResult appends or puts back at the clicked row. The remaining balance (non-corporate
 * account money minus row subtotals) decides whether either path may run. While attached, the
 * fragment talks to its host over EventBus: it posts ScrollEvent and ApprovalProcessEvent, and
 * reacts to VisibleEvent and BillLogEvent.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.company.BankCard;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.activity.ReimbursePayerActivity;
import com.obdevo.nortavel.reimburse.adapter.PaymentDetailAdapter;
import com.obdevo.nortavel.reimburse.event.ApprovalProcessEvent;
import com.obdevo.nortavel.reimburse.event.BillLogEvent;
import com.obdevo.nortavel.reimburse.model.PaymentDetail;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 填写报销单——支付列表
 */
public class ExpensePayFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private PaymentDetailAdapter payAdapter;
    /**
     * Source reimbursement; its own payment detail list seeds the adapter until setAccounts takes
     * a snapshot of the rows.
     */
    private Reimburse expense;
    private StaffInfo staff;
    private ArrayList<Traveller> travellers;
    private ArrayList<StaffInfo> staffs;
    private ArrayList<Account> accounts;

    /**
     * Values 0 and 1 turn on the adapter's delete mode and make row clicks open the payer page;
     * any other value leaves rows unclickable.
     */
    private int payType;

    private TextView payToast;
    private TextView singlePayView;
    private Button fastPayButton;
    private boolean visible;//指定支付人是否可见
    private boolean noPaymentNeeded;//账目总金额为0时不需要填写支付单据
    /**
     * Rows captured by setAccounts; once hasPayItems is true, setData and initAdapter restore from
     * this list instead of the reimbursement's, so rows entered so far outlive a change of
     * accounts.
     */
    private ArrayList<PaymentDetail> payItems = null;
    private boolean hasPayItems = false;

    /**
     * Scroll bookkeeping: isVisibleHide mirrors the last VisibleEvent, and earlySend records that
     * a hide ScrollEvent was already posted for the current visible phase.
     */
    private boolean isScroll = false;
    private boolean isVisibleHide = false;
    private boolean earlySend = false;

    /**
     * Loads one staff member by id from the company's staff endpoint, then adds it to the adapter
     * and to the fragment's own staffs list, creating that list if setData passed null.
     */
    private void fetchStaff(final String id) {
        JsonArray select = new JsonArray();
        select.add(id);
        JsonObject params = new JsonObject();
        params.add("select", select);
        subscriptions.add(NetUtils.getInstance(getActivity()).getStaffs(expense.getCompanyId(),
                params,
                new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        ArrayList<StaffInfo> staffs = gson.fromJson(data, new TypeToken<ArrayList<StaffInfo>>() {
                        }.getType());
                        // Only the first element is used, since the request selects the single id
                        // passed in.
                        payAdapter.addStaff(staffs.get(0));

                        if (ExpensePayFragment.this.staffs == null) {
                            ExpensePayFragment.this.staffs = new ArrayList<>();
                        }
                        ExpensePayFragment.this.staffs.add(staffs.get(0));
                    }
                }));
    }


    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expense_pay_list, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

        // Pull-to-refresh and load-more are both switched off; the list shows only rows held
        // locally.
        refreshLayout.setEnabled(false);
        recyclerView.setEnableLoad(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // DRAGGING and SETTLING both count as scrolling; only IDLE ends it.
                isScroll = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
                if (isScroll) {
                    // Posts ScrollEvent(false, false) at most once per visible phase, and only
                    // while the host is not already hidden; a later VisibleEvent clears earlySend
                    // and allows another post.
                    if (!earlySend && !isVisibleHide) {
                        earlySend = true;
                        EventBus.getDefault().post(new ScrollEvent(false, false));
                    }
                } else {
                    // When scrolling stops while the host is hidden and nothing was posted early,
                    // ScrollEvent(true, false) is posted.
                    if (isVisibleHide && !earlySend) {
                        EventBus.getDefault().post(new ScrollEvent(true, false));
                    }
                }
            }
        });

        // Inflated without a parent; it holds the hint text and both creation buttons, and the
        // list shows it as its empty view while there are no rows.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_pay_list, null);
        payToast = (TextView) view.findViewById(R.id.tv_pay_toast);
        singlePayView = (TextView) view.findViewById(R.id.tv_expense_pay_single);
        fastPayButton = (Button) view.findViewById(R.id.btn_expense_pay_fast);

        // The account total counts as zero when it formats to "0.00", so tiny float remainders
        // also mean no payment is needed.
        noPaymentNeeded = AccountUtils.INSTANCE.getFormatMoney(AccountUtils.INSTANCE.sum(accounts))
                .equals("0.00");

        // Either a chosen designated payer or a zero total greys out both creation controls;
        // otherwise they get the active colour.
        if (visible || noPaymentNeeded) {
            payToast.setText("不需要填写支付列表");
            singlePayView.setTextColor(getActivity().getResources().getColor(R.color.hotel_brief_fill_in_tv));
            fastPayButton.setBackgroundColor(getActivity().getResources().getColor(R.color.hotel_brief_fill_in_tv));
        } else {
            payToast.setText("需要填写支付列表");
            singlePayView.setTextColor(getActivity().getResources().getColor(R.color.rooms_detail_layout));
            fastPayButton.setBackgroundColor(getActivity().getResources().getColor(R.color.rooms_detail_layout));
        }

        view.findViewById(R.id.tv_expense_pay_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons refuse with a hint when nothing is left to pay or the accounts
                // total zero.
                if (calculateBalance() == 0 || noPaymentNeeded) {
                    Toast.makeText(getActivity(), "不需要填写支付列表", Toast.LENGTH_SHORT).show();
                } else {
                    openPayerPage();
                }
            }
        });
        view.findViewById(R.id.btn_expense_pay_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calculateBalance() == 0 || noPaymentNeeded) {
                    Toast.makeText(getActivity(), "不需要填写支付列表", Toast.LENGTH_SHORT).show();
                } else {
                    createPayments();
                }
            }
        });
        recyclerView.setEmptyView(view);

        payAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                // Drops clicks that come too close together, so one tap cannot open the payer page
                // twice.
                if (!RepeatedlyClickUtils.isNotFastClick()) {
                    return;
                }
                if (payType == 0 || payType == 1) {
                    final ArrayList<StaffInfo> staffInfos = payAdapter.getStaffList();
                    ArrayList<Traveller> needShowTravellers;
                    if (CommonUtils.INSTANCE.isListEmpty(payAdapter.getRelatedList())) {
                        needShowTravellers = new ArrayList<>();
                    } else {
                        needShowTravellers = new ArrayList<>(payAdapter.getRelatedList());
                    }
                    //移除来源为2的出差人，以及不在职工列表中的来源为1的出差人
                    if (!CommonUtils.INSTANCE.isListEmpty(needShowTravellers)) {
                        Iterator<Traveller> iterator = needShowTravellers.iterator();
                        while (iterator.hasNext()) {
                            Traveller item = iterator.next();
                            if (item.getSource() != 2) {
                                if (item.getSource() != 1 || CommonUtils.INSTANCE.isListEmpty(staffInfos)) {
                                    continue;
                                }
                                // Matching goes through StaffInfo.equals via indexOf, using a
                                // probe that carries only the staff id.
                                StaffInfo staffInfo = new StaffInfo();
                                staffInfo.setStaffId(item.getBindId());
                                if (staffInfos.indexOf(staffInfo) != -1) {
                                    continue;
                                }
                            }
                            iterator.remove();
                        }
                    }

                    //选中的item
                    selectedPosition = position;
                    //跳转到支付员详情页
                    Intent toReimbursePayerPage = new Intent(getActivity(), ReimbursePayerActivity.class);
                    toReimbursePayerPage.putExtra("delivery_entity", payAdapter.getCurrentStaff());
                    // The payer page gets the remaining balance plus the clicked row's subtotal,
                    // since that row is being replaced; e.g. 50 remaining and a 30 row allow up to
                    // 80.
                    toReimbursePayerPage.putExtra("simple_data", calculateBalance() + payAdapter.getItem(position).getSubtotal());
                    toReimbursePayerPage.putExtra("delivery_entity_sub", staffInfos);
                    toReimbursePayerPage.putExtra("not_simple_data", needShowTravellers);
                    toReimbursePayerPage.putExtra("COMMON_ENTITY_ACCOUNT", payAdapter.getAccountList());
                    toReimbursePayerPage.putExtra("COMMON_ENTITY_EXPENSE", expense);

                    // start_type 1 marks an edit; onActivityResult reads start_type back from the
                    // returned intent, where any non-zero value replaces the row at
                    // selectedPosition.
                    toReimbursePayerPage.putExtra("start_type", 1);
                    toReimbursePayerPage.putExtra("just_complex_data", payAdapter.getItem(position));
                    startActivityForResult(toReimbursePayerPage, Constant.StartResult.PAYMENT_EVENT);
                }
            }
        });

        recyclerView.setAdapter(payAdapter);

        //添加布局变化监听器，当RecyclerView布局发生变化时触发
        recyclerView.getRecyclerView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                requestLoadMore();
            }
        });
    }

    /**
     * 请求加载更多
     */
    private void requestLoadMore() {
        // rootView is still null before initView, so calls that come earlier do nothing.
        if (rootView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //得到最后一个
            int position = manager.findLastVisibleItemPosition();
            View childView = recyclerView.getLayoutManager().findViewByPosition(position);
            //如果已显示在屏幕中
            if (childView != null && childView.getBottom() <= rootView.getBottom()) {
                EventBus.getDefault().post(new ApprovalProcessEvent());
            }
        }
    }

    //选中的item
    private int selectedPosition = -1;

    /**
     * 一键生成支付列表
     */
    private void createPayments() {
        // Groups the non-corporate accounts by payer staff id and adds one cash row per payer,
        // pre-filled with that payer's first type-0 bank card when the adapter knows the staff.
        ArrayList<Account> accountList = payAdapter.getAccountList();
        if (CommonUtils.INSTANCE.isListEmpty(accountList)) {
            Toast.makeText(getActivity(), R.string.choose_account_first, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, PaymentDetail> payments = new HashMap<>();
        for (Account item : accountList) {
            // Corporate accounts produce no payment row.
            if (!item.isCorpAccounts()) {
                String staffId;
                // The payer is the first customer's staff when the account has customers,
                // otherwise the account's own staffId.
                ArrayList<AccountCustomer> customerList = item.getCustomerList();
                if (CommonUtils.INSTANCE.isListEmpty(customerList)) {
                    staffId = item.getStaffId();
                } else {
                    staffId = customerList.get(0).getStaffId();
                }
                // A repeated payer adds to the existing row; e.g. accounts of 100 and 20.5 for one
                // staff give a single row of 120.5.
                if (payments.containsKey(staffId)) {
                    payments.get(staffId).setSubtotal(payments.get(staffId).getSubtotal() + AccountUtils.INSTANCE.getAccountMoney(item));
                } else {
                    PaymentDetail payment = new PaymentDetail();
                    payment.setSubtotal(AccountUtils.INSTANCE.getAccountMoney(item));
                    payment.setStaffId(staffId);
                    payment.setType(PaymentDetail.TYPE_CASH);
                    payments.put(staffId, payment);
                    StaffInfo info = payAdapter.findStaff(staffId);
                    if (info != null && !CommonUtils.INSTANCE.isListEmpty(info.getBankCardList())) {
                        for (BankCard card : info.getBankCardList()) {
                            // Only the first card of type 0 is attached; with no such card the row
                            // keeps no bank card.
                            if (card.getType() == 0) {
                                payment.setBankCard(card);
                                payment.setType(PaymentDetail.TYPE_CASH);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With only corporate accounts the map is empty; the hint is shown and the loop below adds
        // nothing.
        if (payments.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_need_create_payment, Toast.LENGTH_SHORT).show();
        }
        // HashMap order decides the order in which rows are appended, not the order of the
        // accounts.
        for (PaymentDetail item : payments.values()) {
            // Rounding happens once per payer, on the summed total rather than on each account.
            item.setSubtotal(CurrencyUtils.scale(item.getSubtotal()));
            payAdapter.addPayment(item);
        }
    }

    /**
     * 计算剩余应支付的金额
     */
    private double calculateBalance() {
        // Sums the non-corporate account money, subtracts every row's subtotal, then formats and
        // parses the result to round it to money precision; e.g. accounts of 100 (personal) and 50
        // (corporate) with one 30 row give 70.
        double balance = 0;
        if (!CommonUtils.INSTANCE.isListEmpty(payAdapter.getAccountList())) {
            for (Account item : payAdapter.getAccountList()) {
                if (!item.isCorpAccounts()) {
                    balance += AccountUtils.INSTANCE.getAccountMoney(item);
                }
            }
        }
        ArrayList<PaymentDetail> details = payAdapter.getItems();
        if (details != null && details.size() > 0) {
            for (int i = 0; i < details.size(); i++) {
                balance -= details.get(i).getSubtotal();
            }
        }
        // The round trip makes float residue that formats to 0.00 compare equal to 0 in the
        // callers' checks.
        return AccountUtils.INSTANCE.parseFormatMoney(AccountUtils.INSTANCE.getFormatMoney(balance));
    }

    /**
     * 打开支付员详情页面
     */
    private void openPayerPage() {

        // Debounces repeated taps the same way as row clicks.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }

        //选择好的账目清单
        ArrayList<Account> accountList = payAdapter.getAccountList();
        if (CommonUtils.INSTANCE.isListEmpty(accountList)) {
            Toast.makeText(getActivity(), R.string.choose_account_first, Toast.LENGTH_SHORT).show();
            return;
        }

        //计算还未支付的金额
        double balance = calculateBalance();

        //职工列表
        final ArrayList<StaffInfo> staffInfos = payAdapter.getStaffList();
        //出差人列表，移除来源为2的出差人，以及不在职工列表中的来源为1的出差人
        ArrayList<Traveller> needShowTravellers;
        if (CommonUtils.INSTANCE.isListEmpty(payAdapter.getRelatedList())) {
            needShowTravellers = new ArrayList<>();
        } else {
            needShowTravellers = new ArrayList<>(payAdapter.getRelatedList());
        }
        if (!CommonUtils.INSTANCE.isListEmpty(needShowTravellers)) {
            Iterator<Traveller> iterator = needShowTravellers.iterator();
            while (iterator.hasNext()) {
                Traveller item = iterator.next();
                if (item.getSource() != 2) {
                    if (item.getSource() != 1 || CommonUtils.INSTANCE.isListEmpty(staffInfos)) {
                        continue;
                    }
                    StaffInfo staffInfo = new StaffInfo();
                    staffInfo.setStaffId(item.getBindId());
                    if (staffInfos.indexOf(staffInfo) != -1) {
                        continue;
                    }
                }
                iterator.remove();
            }
        }

        //跳转到支付员详情页
        Intent toReimbursePayerPage = new Intent(getActivity(), ReimbursePayerActivity.class);
        // No start_type or row is sent, so this opens the page for a new payment rather than an
        // edit.
        toReimbursePayerPage.putExtra("delivery_entity", payAdapter.getCurrentStaff());
        toReimbursePayerPage.putExtra("simple_data", balance);
        toReimbursePayerPage.putExtra("delivery_entity_sub", staffInfos);
        toReimbursePayerPage.putExtra("not_simple_data", needShowTravellers);
        toReimbursePayerPage.putExtra("COMMON_ENTITY_ACCOUNT", accountList);
        toReimbursePayerPage.putExtra("COMMON_ENTITY_EXPENSE", expense);
        startActivityForResult(toReimbursePayerPage, Constant.StartResult.PAYMENT_EVENT);
    }

    /**
     * A null document clears the travellers; the field is kept even when the adapter does not
     * exist yet, so initAdapter can use it later.
     */
    public void setTravellerSource(ApplyForDocument document) {
        if (payAdapter != null) {
            payAdapter.setRelatedList(document == null ? null : document.getTravellers());
        }
        travellers = document == null ? null : document.getTravellers();
    }

    /**
     * Stores every input first so a later initAdapter sees them, and stops before touching the
     * adapter while no activity is attached.
     */
    public void setData(Reimburse reimburse, StaffInfo staff, ArrayList<Traveller> travellers, ArrayList<StaffInfo> staffs, ArrayList<Account> accounts, int type) {
        //数据源
        this.expense = reimburse;
        this.staff = staff;
        this.travellers = travellers;
        this.staffs = staffs;
        this.accounts = accounts;
        this.payType = type;

        if (getActivity() == null) {
            return;
        }

        payAdapter.setCurrentStaff(staff);
        payAdapter.setRelatedList(travellers);
        payAdapter.setStaffList(staffs);
        payAdapter.setAccountList(accounts);
        payAdapter.setDeleteMode(type == 0 || type == 1);
        // With no snapshot from setAccounts, the rows come from the reimbursement, which must then
        // be non-null.
        payAdapter.resetItems(!hasPayItems ? reimburse.getPaymentDetailList() : payItems);
    }

    /**
     * 初始化支付列表适配器
     */
    private void initAdapter() {
        // Builds the adapter from whatever setData and setTravellerSource stored before onCreate;
        // without an expense the initial list is null.
        payAdapter = new PaymentDetailAdapter(getActivity(), expense == null ? null : (!hasPayItems ? expense.getPaymentDetailList() : payItems));

        payAdapter.setCurrentStaff(staff);
        payAdapter.setRelatedList(travellers);
        payAdapter.setStaffList(staffs);
        payAdapter.setAccountList(accounts);
        payAdapter.setDeleteMode(payType == 0 || payType == 1);
        // A snapshot from setAccounts always wins; otherwise the reimbursement's rows are used, or
        // a new empty list when there is no expense or it has no rows.
        payAdapter.resetItems(expense == null || CommonUtils.INSTANCE.isListEmpty(expense.getPaymentDetailList()) ? (!hasPayItems ? new ArrayList<PaymentDetail>() : payItems) : (!hasPayItems ? expense.getPaymentDetailList() : payItems));
    }

    /**
     * payAdapter must already exist, so call this only after onCreate.
     */
    public void setStaffs(ArrayList<StaffInfo> staffs) {
        this.staffs = staffs;
        payAdapter.setStaffList(staffs);
    }

    /**
     * 是否选择了指定支付人
     */
    public void updatePayState(boolean visible, Context context) {
        this.visible = visible;
        // When called before initView, builds a detached copy of the empty view so the setters
        // below have targets; initView later replaces these fields with the view it shows.
        if (payToast == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.empty_pay_list, null);
            payToast = (TextView) view.findViewById(R.id.tv_pay_toast);
            singlePayView = (TextView) view.findViewById(R.id.tv_expense_pay_single);
            fastPayButton = (Button) view.findViewById(R.id.btn_expense_pay_fast);
        }
        //账目总金额为0时，不需要填写支付单据
        if (noPaymentNeeded) {
            if (payAdapter != null && payAdapter.getItems() != null) {
                // Iterates over a copy because removeItem changes the adapter's own list.
                ArrayList<PaymentDetail> paymentDetails = new ArrayList<>(payAdapter.getItems());
                for (int i = 0; paymentDetails.size() > i; i++) {
                    payAdapter.removeItem(paymentDetails.get(i));
                }
            }
            payToast.setText("不需要填写支付列表");
            singlePayView.setTextColor(context.getResources().getColor(R.color.hotel_brief_fill_in_tv));
            fastPayButton.setBackgroundColor(context.getResources().getColor(R.color.hotel_brief_fill_in_tv));
        } else {
            payToast.setText("需要填写支付列表");
            singlePayView.setTextColor(context.getResources().getColor(R.color.rooms_detail_layout));
            fastPayButton.setBackgroundColor(context.getResources().getColor(R.color.rooms_detail_layout));
        }
    }

    /**
     * Creates the adapter when onCreate has not run yet, so validation still works, then returns
     * the adapter's verdict, using the application context.
     */
    public boolean selectAll(boolean forceSelect) {
        if (payAdapter == null) {
            initAdapter();
        }
        return payAdapter.validatePayments(forceSelect, CustomApplication.instance);
    }

    /**
     * Keeps the list returned by getItems and sets hasPayItems, so later setData or initAdapter
     * calls restore these rows instead of the reimbursement's.
     */
    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
        payAdapter.setAccountList(accounts);
        payItems = payAdapter.getItems();
        hasPayItems = true;
    }

    /**
     * Gives an empty list before the adapter exists, so callers never get null from this method.
     */
    public ArrayList<PaymentDetail> getPaymentDetails() {
        if (payAdapter != null)
            return payAdapter.getItems();
        else
            return new ArrayList<PaymentDetail>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.PAYMENT_EVENT:
                    // The new or edited payment comes back under the same key the fragment uses to
                    // send the current staff.
                    PaymentDetail target = (PaymentDetail) data.getSerializableExtra("delivery_entity");
                    //根据类型，判断是添加或者替换
                    if (data.getIntExtra("start_type", 0) == 0) {
                        payAdapter.addPayment(target);
                    } else {
                        payAdapter.setItem(selectedPosition, target);
                    }
                    // An unknown payer is fetched so the adapter, and createPayments' staff
                    // lookup, can find them later.
                    if (!payAdapter.containsStaff(target.getStaffId())) {
                        fetchStaff(target.getStaffId());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with the unregister in onDetach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here because initView sets its click listener and installs it on
        // the list.
        initAdapter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(VisibleEvent event) {
        // Each visibility change re-arms the one-time hide post in the scroll listener.
        earlySend = false;
        isVisibleHide = !event.isVisible();
    }

    @Subscribe
    public void onEvnent(BillLogEvent billLog) {
        // Recomputes the zero-total flag from the current accounts, then clears rows and warns on
        // a zero total, warns when the balance is already used up, or else opens the payer page;
        // e.g. accounts of 100 with rows of 100 give the "no remaining amount" hint.
        noPaymentNeeded = AccountUtils.INSTANCE.getFormatMoney(AccountUtils.INSTANCE.sum(accounts))
                .equals("0.00");
        boolean isPayBalance = calculateBalance() == 0;
        if (noPaymentNeeded) {
            updatePayState(visible, getActivity());
            Toast.makeText(getActivity(), "不需要填写支付列表", Toast.LENGTH_SHORT).show();
        } else {
            if (isPayBalance) {
                Toast.makeText(getActivity(), "已无剩余金额", Toast.LENGTH_SHORT).show();
            } else {
                openPayerPage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the hint and button style each time the fragment returns, which also clears
        // rows when the total is zero.
        updatePayState(visible, getActivity());
    }

}
