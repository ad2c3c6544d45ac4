/*
 * Shows the expense accounts of a reimbursement as list rows and works out, for each one, its
 * consumer, its expense policy, whether an over-policy reason is present, and the explanation
 * lines a configuration provider returns. Staff, policies, the sender, the application and
 * explanations are fed in through setters. refresh asks the provider for explanations, merges any
 * left waiting by setExplains, and moves accounts with explanations to the top. A full data change
 * first fills in missing consumers and then refreshes under the inFullChange flag, so that refresh
 * does not notify again. Binding records a validity flag per account in validMap, which
 * isAllChecked and canSubmit read.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.reimburse.config.ReimburseConfigProvider;
import com.obdevo.nortavel.reimburse.model.ApprovalProcess;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.decoration.BlankDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class ReimburseAccountAdapter extends BaseRecyclerAdapter<Account, RecyclerView.ViewHolder> {
    /**
     * 申请信息
     */
    private ApplyForDocument apply;
    /**
     * Staff keyed by staff id; used for consumer names and policy resolution, and handed to the
     * provider in queryPolicies.
     */
    private HashMap<String, StaffInfo> staffMap = new HashMap<>();
    /**
     * Expense policies keyed by policy id; filled only through addPolicy and addPolicies, never by
     * resolvePolicyId.
     */
    private HashMap<String, AccountsPolicy> policyMap = new HashMap<>();
    /**
     * Maps an account id to whether its row passed the over-policy check; written only while rows
     * are bound, so accounts never bound have no entry, and no entry is ever removed.
     */
    private HashMap<String, Boolean> validMap = new HashMap<>();
    /**
     * 报销请求对象
     */
    private Reimburse reimburse;
    private BusinessPurpose businessPurpose;
    /**
     * 报销配置提供
     */
    private ReimburseConfigProvider reimburseRequester;
    /**
     * 审批流信息
     */
    private ArrayList<ApprovalProcess> applyProcesses;
    private StaffInfo sender;
    /**
     * Maps an account id to its explanation lines; rebuilt by each refresh from the provider plus
     * pending entries, and any non-empty list moves its account to the top.
     */
    private HashMap<String, ArrayList<String>> explainMap = new HashMap<>();
    /**
     * Explanations passed to setExplains, held until the next refresh copies them into explainMap
     * and clears them.
     */
    private HashMap<String, ArrayList<String>> pendingExplainMap = new HashMap<>();
    /**
     * True only while the full-change callback runs, so that refresh knows not to call
     * notifyDataSetChanged from inside it.
     */
    private boolean inFullChange;

    private boolean editable;
    private OnDeleteListener deleteListener;
    private OnCopyListener copyListener;

    private String logTag = "ReimburseAccountAdapterReplace";


    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnCopyListener {
        void onCopy(int position);
    }

    public ReimburseAccountAdapter(Context context, ArrayList<Account> list, boolean editable) {
        super(context, list);
        this.editable = editable;
        // Every data notification except a removal reruns refresh. When a range update changes the
        // order, refresh notifies a full change, which leads to one more onChanged pass that
        // refreshes again under inFullChange.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                inFullChange = true;
                // Consumers are filled before refresh so that the staff ids sent to the provider
                // and used for policy resolution are already set.
                fillCustomers();
                refresh();
                inFullChange = false;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                refresh();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                refresh();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                refresh();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                refresh();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    /**
     * Prefers the policy id stored on the account; only a company account without one gets an id
     * derived from its type, staff and city. The result is null when the id is empty, the map is
     * empty, or the id is not in policyMap, so a derived id must also have been added through
     * addPolicy or addPolicies.
     */
    private AccountsPolicy findPolicy(Account account) {
        String id = account.getAccountPolicyId();
        if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(account.getCompanyId())) {
            //生成标准id
            id = resolvePolicyId(account);
        }
        return policyMap == null || TextUtils.isEmpty(id) || policyMap.size() == 0 ? null : policyMap.containsKey(id) ? policyMap.get(id) : null;
    }

    private StaffInfo findStaff(String staffId) {
        // Null for an empty id, an empty map or an unknown staff id; binding then falls back to
        // the sender, and resolvePolicyId to an empty policy id.
        return staffMap == null || staffMap.size() == 0 || TextUtils.isEmpty(staffId) ? null : staffMap.containsKey(staffId) ? staffMap.get(staffId) : null;

    }

    private Account findAccountById(String accountId) {
        // Linear scan by account id that returns the same instance held in items, or null if none
        // matches. Every item must have a non-null accounts id, since equals is called on it.
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            for (Account account : items) {
                if (account.getAccountsId().equals(accountId))
                    return account;
            }
        }
        return null;
    }

    /**
     * Derives a policy id in two steps. First it finds the city package for the account's company,
     * depth path and type in the cache database, falling back to the city depth path for the type
     * and location. Then it asks for policies matching the type, the staff's reimburse policy id
     * (an empty string when the staff is unknown) and that city id. The id of the first match
     * wins; the result is null when nothing matches.
     */
    private String resolvePolicyId(Account account) {
        StaffInfo staffInfo = findStaff(AccountUtils.INSTANCE.getStaffId(account));
        Log.i(logTag, "generatePolicyId: account.getDepthPath() " + account.getDepthPath());
        Log.i(logTag, "generatePolicyId: account.getAccountsType() " + account.getAccountsType());
        Log.i(logTag, "generatePolicyId: account " + account);
        CityPackage cityPackage = CacheDatabaseHelper.getInstance(context).findCityPackageByAccountType(account.getCompanyId(), account.getDepthPath(), account.getAccountsType());
        String cityPackageId = cityPackage != null ? cityPackage.getCityPackageId() : null;
        if (TextUtils.isEmpty(cityPackageId)) {
            cityPackageId = CityDBHelper.getInstance(context).getCityDepthPath(account.getAccountsType(), AccountUtils.INSTANCE.getLocation(account));
        }
        ArrayList<AccountsPolicy> policies = CacheDatabaseHelper.getInstance(context).getAccountPolicies(account.getAccountsType(), staffInfo == null ? "" : staffInfo.getReimbursePolicyId(), cityPackageId);
        Log.i(logTag, "generatePolicyId: staff " + staffInfo);
        Log.i(logTag, "generatePolicyId: cityPackageId " + cityPackageId);
        if (CommonUtils.INSTANCE.isListEmpty(policies)) {
            return null;
        } else {
            return policies.get(0).getAccountsPolicyId();
        }
    }

    private void queryPolicies() {
        // Without a provider nothing is fetched, so after refresh has cleared explainMap only
        // pending explanations can fill it.
        if (reimburseRequester == null)
            return;


        // The bundle hands the provider the whole current state: accounts from getItems and staff
        // from staffMap's values. businessPurpose is put only when set, so otherwise the key is
        // absent rather than null.
        Bundle argument = new Bundle();
        argument.putSerializable("applyProcesses", applyProcesses);
        argument.putSerializable("policies", new ArrayList<>(policyMap.values()));
        argument.putSerializable("accounts", getItems());
        argument.putSerializable("staffs", getStaffs());
        argument.putSerializable("sender", sender);
        argument.putSerializable("apply", apply);
        argument.putSerializable("reimburse", reimburse);
        if (businessPurpose != null)
            argument.putSerializable("businessPurpose", businessPurpose);

        // The provider's result replaces explainMap outright as a new HashMap, so any entry the
        // old map held is dropped here.
        explainMap = new HashMap<>(reimburseRequester.getGroupedItems(argument, context));

    }

    private void mergeExplains() {
        // With no explanations there is nothing to reorder, and items keep their order.
        if (explainMap == null || explainMap.size() <= 0)
            return;

        //有说明的账目排在前面
        LinkedHashSet<Account> sortList = new LinkedHashSet<>();
        // Accounts with a non-empty explanation list go first, in explainMap's key order, which a
        // HashMap does not define. addAll then appends the rest in their old order, and the set
        // skips accounts already added because findAccountById returns the same instances.
        // Example: items A, B, C with explanations only for C become C, A, B.
        for (String key : explainMap.keySet()) {
            ArrayList<String> explains = explainMap.get(key);
            if (!CommonUtils.INSTANCE.isListEmpty(explains))
                sortList.add(findAccountById(key));
        }

        sortList.addAll(items);
        items = new ArrayList<>(sortList);
    }

    private void fillCustomers() {
        // An empty list has no consumers to fill.
        int itemCount = getItemCount();
        if (itemCount <= 0)
            return;

        // Company accounts are changed only when they lack a staff id. Those take their consumer
        // from the first traveller on the application or, without travellers, from one staff
        // entry. Accounts without a company id get the sender's staff and company ids whenever a
        // sender is set.
        for (Account item : items) {
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getCompanyId())) {
                if (TextUtils.isEmpty(AccountUtils.INSTANCE.getStaffId(item))) {
                    if (apply != null &&
                            !CommonUtils.INSTANCE.isListEmpty(apply.getTravellers())) {
                        // Only the first traveller decides the consumer, and it does so for every
                        // such account.
                        Traveller checker = apply.getTravellers().get(0);

                        AccountCustomer accountCustomer = new AccountCustomer();
                        // Source 1 uses the traveller's bound id. Any other source uses the
                        // sender, and source 2 also marks the customer as an exception and keeps
                        // the traveller, so binding shows that traveller's name in the exception
                        // colour. If the sender is null on that path, the list still gets one
                        // customer with no staff id.
                        if (checker.getSource() == 1) {
                            item.setStaffId(checker.getBindId());
                            accountCustomer.setStaffId(checker.getBindId());
                        } else {
                            if (sender != null) {
                                item.setStaffId(sender.getStaffId());
                                accountCustomer.setStaffId(sender.getStaffId());

                                if (checker.getSource() == 2) {
                                    accountCustomer.setException(true);
                                    //放自定义的checker
                                    accountCustomer.setTraveller(checker);
                                }
                            }
                        }
                        ArrayList<AccountCustomer> customerList = new ArrayList<>();
                        customerList.add(accountCustomer);

                        item.setCustomerList(customerList);
                    } else {
                        if (staffMap != null && staffMap.size() > 0) {
                            // Takes whichever staff entry the HashMap iterates first; with several
                            // staff this is not the order in which they were added.
                            Iterator<String> iterator = staffMap.keySet().iterator();
                            if (iterator.hasNext()) {
                                String key = iterator.next();
                                StaffInfo info = staffMap.get(key);
                                AccountCustomer accountCustomer = new AccountCustomer();
                                accountCustomer.setStaffId(info.getStaffId());

                                ArrayList<AccountCustomer> customerList = new ArrayList<>();
                                customerList.add(accountCustomer);

                                item.setCustomerList(customerList);
                                item.setStaffId(info.getStaffId());
                            }
                        }
                    }
                }
            } else if (sender != null) {
                // This runs on every fill, even when the account already has a staff id. Once the
                // company id is set, the next fill takes the company branch and, finding a staff
                // id, leaves the account alone.
                AccountCustomer accountCustomer = new AccountCustomer();
                accountCustomer.setStaffId(sender.getStaffId());

                ArrayList<AccountCustomer> customerList = new ArrayList<>();
                customerList.add(accountCustomer);

                if (item != null) {
                    item.setStaffId(sender.getStaffId());
                    item.setCompanyId(sender.getCompanyId());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AccountViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_expense_account_replace, parent, false);
        AccountViewHolder holder = new AccountViewHolder(view);
        // The nested list's layout manager and spacing are set once per created holder, so
        // rebinding a recycled holder does not stack extra decorations.
        holder.explainList.setLayoutManager(new LinearLayoutManager(context));
        holder.explainList.addItemDecoration(new BlankDecoration(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.common_padding_middle),
                0, context.getResources().getDimensionPixelOffset(R.dimen.common_padding), 1), 0);
        return holder;
    }

    public ArrayList<String> getStaffIds() {
        // A copy of the known staff ids; changing it does not touch staffMap.
        return new ArrayList<>(staffMap.keySet());
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder rawHolder, int position, Account data) {
        bindAccountItem((AccountViewHolder) rawHolder, position, data);
    }

    public void setApply(ApplyForDocument apply) {
        this.apply = apply;
        // Refreshes so that the provider sees the new application; rows are rebound only if the
        // refresh changes their order.
        refresh();
    }

    public void setBusinessPurpose(BusinessPurpose businessPurpose) {
        this.businessPurpose = businessPurpose;
    }

    public void addPolicy(AccountsPolicy policy) {
        // A null policy is only logged, and a policy whose id is already present replaces the old
        // one. No refresh follows, so rows use the new policy at their next bind.
        Log.i(logTag, "addPolicy: policy " + policy);
        if (policy != null)
            policyMap.put(policy.getAccountsPolicyId(), policy);
        else
            Log.v("TAG", "policy not found!");
    }

    public void setCopyListener(OnCopyListener listener) {
        copyListener = listener;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    protected void bindAccountItem(final AccountViewHolder holder, int position, final Account item) {
        // Read-only rows hide the edit bar and take a bottom padding instead.
        if (editable) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.bottomEdit.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
            holder.bottomEdit.setVisibility(View.GONE);
            holder.itemView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.common_padding_16));
        }

        // Views are recycled, so the hotel fields must be hidden again explicitly for other
        // account types.
        if (item.getAccountsType() == Constant.AccountType.HOTEL) {
            holder.hotelMoney.setVisibility(View.VISIBLE);
            holder.hotelDay.setVisibility(View.VISIBLE);
            holder.hotelMoney.setText(AccountUtils.INSTANCE.getHotelMoney(item));
            holder.hotelDay.setText(AccountUtils.INSTANCE.getHotelDay(item));
        } else {
            holder.hotelMoney.setVisibility(View.GONE);
            holder.hotelDay.setVisibility(View.GONE);
        }
        holder.icon.setImageResource(AccountUtils.INSTANCE.getTypeImage(item));
        holder.money.setText(AccountUtils.INSTANCE.getFormatMoney(item));
        holder.subtitle.setText(AccountUtils.INSTANCE.getExpenseTitle(item));
        Log.i(logTag, "onLayout: " + AccountUtils.INSTANCE.getExpenseTitle(item));
        if (item.isFinancialAdjusted()) {
            holder.adjustLayout.setVisibility(View.VISIBLE);
            holder.adjust.setText(AccountUtils.INSTANCE.getFormatMoney(item.getFinancialMoney()));
        } else {
            holder.adjustLayout.setVisibility(View.GONE);
        }
        String consumer = AccountUtils.INSTANCE.getConsumer(item);

        // The format string receives the consumer text and the account date, in that order.
        String accountDate = context.getString(R.string.format_consume_in, consumer, item.getAccountDate());
        holder.date.setText(accountDate);

        // Among allowance types, only the stay and traffic subtypes show a committed-subsidy
        // label. The stay label picks between two texts depending on whether the audit info
        // contains a fixed marker string, so getAuditInfo must not be null for a stay allowance.
        if (AccountUtils.INSTANCE.isAllowance(item.getAccountsType())) {
            switch (item.getAccountsType()) {
                case Constant.AccountType.ALLOWANCE_SUB_STAY:
                    holder.subsidyCommitted.setVisibility(View.VISIBLE);
                    if (item.getAuditInfo().contains("包干")) {
                        holder.subsidyCommitted.setText(context.getString(R.string.subsidy_promise_offer__meal_accommodation));
                    } else {
                        holder.subsidyCommitted.setText(context.getString(R.string.subsidy_promise_offer_accommodation));
                    }
                    break;
                case Constant.AccountType.ALLOWANCE_SUB_TRAFFIC:
                    holder.subsidyCommitted.setVisibility(View.VISIBLE);
                    holder.subsidyCommitted.setText(context.getString(R.string.subsidy_promise_offer_car));
                    break;
                default:
                    holder.subsidyCommitted.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.subsidyCommitted.setVisibility(View.GONE);
        }

        ArrayList<AccountCustomer> customerList = item.getCustomerList();
        if (CommonUtils.INSTANCE.isListEmpty(customerList) && !TextUtils.isEmpty(item.getStaffId())) {
            //如果为空，但是有默认出行人id，则以其为消费人
            customerList = new ArrayList<>();
            AccountCustomer customer = new AccountCustomer();
            customer.setStaffId(item.getStaffId());
            customerList.add(customer);
        }
        // Each consumer is written as a bullet and a name. The name is the attached traveller's if
        // there is one, else the staff name from staffMap, else the sender's, else a fixed
        // placeholder. Names are joined by two spaces, so two customers give "· name1  · name2".
        if (!CommonUtils.INSTANCE.isListEmpty(customerList)) {
            holder.ownerLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder customerBuilder = new SpannableStringBuilder();
            for (int i = 0; i < customerList.size(); i++) {
                AccountCustomer customer = customerList.get(i);
                StaffInfo customerStaff = findStaff(customer.getStaffId());
                if (customerStaff == null)
                    customerStaff = sender;
                // start marks where this customer's text begins, so the colour span covers only
                // its own bullet and name.
                int start = customerBuilder.length();
                Traveller traveller = customer.getTraveller();
                customerBuilder.append("· ").append(traveller == null ? (customerStaff == null ? "空" : customerStaff.getStaffUserName()) : traveller.getName());

                if (customer.isException()) {
                    customerBuilder.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.account_color_food, null)), start, customerBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (i != customerList.size() - 1)
                    customerBuilder.append("  ");
            }
            holder.owner.setText(customerBuilder);
        } else {
            holder.ownerLayout.setVisibility(View.GONE);
        }


        // Every bound account starts valid and turns invalid only when it is over policy and has
        // no exceed reason id.
        validMap.put(item.getAccountsId(), true);
        if (!TextUtils.isEmpty(item.getCompanyId())) {

            // The reason row shows when the policy check finds an excess or a reason id was
            // already chosen; an account without a company id never shows it.
            if (AccountUtils.INSTANCE.isExceed(findPolicy(item), item) ||
                    !TextUtils.isEmpty(item.getExceedReasonId())) {
                //超标
                holder.reasonLayout.setVisibility(View.VISIBLE);
                Log.i(logTag, "item.getExceedReasonId(): " + item.getExceedReasonId());

                // A chosen reason id is looked up among the company's stored reasons. If its text
                // is missing, the row says the reason was deleted, but the account stays valid.
                if (!TextUtils.isEmpty(item.getExceedReasonId())) {
                    String reason = PreferenceUtils.getInstance(context).getCompanyExceedReason(item.getCompanyId(), item.getExceedReasonId());
                    Log.i(logTag, "reason: " + reason);
                    holder.reason.setText(TextUtils.isEmpty(reason) ? context.getString(R.string.exceed_reason_deleted) : reason);
                } else {
                    //判断是否企业设置
                    if (PreferenceUtils.getInstance(context).isExceedReasonSet(item.getCompanyId(), item.getAccountsType())) {
                        holder.reason.setText(R.string.exceed_reason_not_set);
                    } else {
                        holder.reason.setText(R.string.exceed_by_expense_policy);
                    }
                    validMap.put(item.getAccountsId(), false);
                }
            } else {
                holder.reasonLayout.setVisibility(View.GONE);
            }
        } else {
            holder.reasonLayout.setVisibility(View.GONE);
        }

        //设置解释列表
        final ExplainAdapter explainAdapter = new ExplainAdapter(context, explainMap.get(item.getAccountsId()));
        if (explainMap.containsKey(item.getAccountsId())) {
            holder.explainDivider.setVisibility(View.GONE);
            holder.explainList.setVisibility(View.VISIBLE);
            holder.explainList.setAdapter(explainAdapter);

        } else {
            holder.explainDivider.setVisibility(View.GONE);
            holder.explainList.setVisibility(View.GONE);
        }

        // Touches on the nested list are passed on to the row's own view, so pressing an
        // explanation acts like pressing the account row.
        holder.explainList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return holder.itemView.onTouchEvent(event);
            }
        });

        // Clicks on the list or on any explanation report the row's adapter position as read at
        // click time, so a row moved since binding still reports its current place.
        holder.explainList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(holder.getAdapterPosition());
                }
            }
        });

        explainAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (clickListener != null) {
                    clickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        // Delete and copy also read the position when tapped, which is NO_POSITION (-1) while a
        // row is being removed. With no listener set, the tap does nothing.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(holder.getAdapterPosition());
                }
            }
        });

        holder.copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyListener != null) {
                    copyListener.onCopy(holder.getAdapterPosition());
                }
            }
        });

    }

    public void setReimburse(Reimburse reimburse) {
        this.reimburse = reimburse;
        // Refreshes so that the provider sees the new reimbursement; rows are rebound only if the
        // order changes.
        refresh();
    }

    public void setReimburseRequester(ReimburseConfigProvider requester) {
        // Takes effect at the next refresh; setting it queries nothing by itself.
        this.reimburseRequester = requester;
    }

    public void setSender(StaffInfo sender) {
        this.sender = sender;
        // refresh updates the explanations; the full change then makes onChanged fill consumers
        // from the new sender and refresh again. With a provider and items present, the provider
        // is queried twice per call.
        refresh();
        notifyDataSetChanged();
    }

    public void setExplains(HashMap<String, ArrayList<String>> map) {
        // explainMap is cleared, so the mergeExplains call here returns at once. The real merge
        // happens when notifyDataSetChanged reaches onChanged and refresh copies the pending
        // entries in. The given map is kept by reference, so that refresh also empties the
        // caller's map.
        explainMap.clear();
        pendingExplainMap = map;
        mergeExplains();
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public ArrayList<StaffInfo> getStaffs() {
        return new ArrayList<>(staffMap.values());
    }

    public void addStaffs(ArrayList<StaffInfo> staffList) {
        // Adds or replaces staff by id, and every entry must be non-null. Rows that keep their
        // order are not rebound here; addStaffsAndRefresh also forces a full rebind.
        if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
            for (StaffInfo staff : staffList) {
                staffMap.put(staff.getStaffId(), staff);
            }
        }
        refresh();
    }

    public void addStaffsAndRefresh(ArrayList<StaffInfo> staffList) {
        if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
            for (StaffInfo staff : staffList) {
                staffMap.put(staff.getStaffId(), staff);
            }
        }
        refresh();
        notifyDataSetChanged();
    }

    public boolean isAllChecked() {
        // True when no row has been bound yet or when every bound row passed; a single false entry
        // fails the whole check.
        if (validMap != null && validMap.size() > 0) {
            for (String key : validMap.keySet()) {
                if (!validMap.get(key))
                    return false;
            }
        }
        return true;
    }

    /**
     * 可初始化，可更新所有数据
     */
    public void refresh() {
        // Order matters. explainMap is cleared, the provider's result replaces it, and pending
        // explanations are laid over it (winning on the same account id) and emptied; only then
        // are items reordered. With no items none of this runs, and pending explanations keep
        // waiting.
        explainMap.clear();
        if (!CommonUtils.INSTANCE.isListEmpty(getItems())) {
            queryPolicies();

            if (pendingExplainMap != null && pendingExplainMap.size() > 0) {
                explainMap.putAll(pendingExplainMap);
                pendingExplainMap.clear();
            }
            // Saving the order before merging lets a real reordering be detected, so a refresh
            // that leaves the order unchanged triggers no further pass.
            ArrayList<Account> previousOrder = new ArrayList<>(items);
            mergeExplains();
            // A full change already redraws every row; notifying again would rerun refresh and
            // drop the explanations just taken from pendingExplainMap.
            if (!inFullChange && !previousOrder.equals(items))
                notifyDataSetChanged();
        }
    }

    public HashMap<String, ArrayList<String>> getExplains() {
        // Returns the live map, not a copy, so changes made by callers affect canSubmit and later
        // binds.
        return explainMap;
    }

    public HashMap<String, Boolean> getValidMap() {
        return validMap;
    }

    public void addPolicies(ArrayList<AccountsPolicy> policies) {
        if (policyMap == null) {
            policyMap = new HashMap<>();
        }
        for (AccountsPolicy policy : policies) {
            // Entries replace any policy already stored under the same id; as with addPolicy, no
            // refresh follows.
            policyMap.put(policy.getAccountsPolicyId(), policy);
        }
    }

    public void setApplyProcesses(ArrayList<ApprovalProcess> list) {
        // Read only when queryPolicies next builds its bundle.
        applyProcesses = list;
    }

    public boolean canSubmit() {
        // Submission needs every bound row to be valid and no explanation left. The single &
        // evaluates both sides, and both only read state.
        return isAllChecked() & explainMap.size() == 0;
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView money;
        public TextView subtitle;
        public TextView hotelMoney, hotelDay;
        public TextView date;
        public TextView subsidyCommitted;
        public View ownerLayout;
        public TextView owner;
        public View reasonLayout;
        public TextView reason;
        public View adjustLayout;
        public TextView adjust;
        public View explainDivider;
        public RecyclerView explainList;
        public View bottomDivider;
        public View bottomEdit;
        public TextView deleteView, copyView;

        /**
         * Looks up every row view once by id, so binding only sets values and visibility.
         */
        public AccountViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_item_expense_account);
            money = view.findViewById(R.id.tv_item_expense_account_money);
            hotelMoney = view.findViewById(R.id.tv_item_expense_account_hotel_money);
            subtitle = view.findViewById(R.id.tv_item_expense_account_sub);
            hotelDay = view.findViewById(R.id.tv_item_expense_account_hotel_day);
            date = view.findViewById(R.id.tv_item_expense_account_date);
            subsidyCommitted = view.findViewById(R.id.tv_item_expense_subsidy_committed);
            ownerLayout = view.findViewById(R.id.layout_item_expense_account_owner);
            owner = view.findViewById(R.id.tv_item_expense_account_owner);
            reasonLayout = view.findViewById(R.id.layout_item_expense_account_reason);
            reason = view.findViewById(R.id.tv_item_expense_account_reason);
            adjustLayout = view.findViewById(R.id.layout_item_expense_account_adjust);
            adjust = view.findViewById(R.id.tv_item_expense_account_adjust);
            explainDivider = view.findViewById(R.id.line_item_expense_account_explain);
            explainList = view.findViewById(R.id.rv_item_expense_account_explain);
            bottomDivider = view.findViewById(R.id.view_bottome_divider);
            bottomEdit = view.findViewById(R.id.ll_bottom_edit);
            copyView = view.findViewById(R.id.tv_item_expense_account_copy);
            deleteView = view.findViewById(R.id.tv_item_expense_account_delete);
        }
    }
}
