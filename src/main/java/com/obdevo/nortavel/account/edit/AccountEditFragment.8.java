package com.obdevo.nortavel.account.edit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.OptionSpinnerAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountType;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Edits a single account, keeping tax, allowance and currency amounts in step with the cached
 * account types and policies.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    private Account account;
    private TrainAccount accountEntity;
    private com.obdevo.nortavel.company.config.BusinessPurpose businessPurpose;
    private ArrayList<com.obdevo.nortavel.company.model.CityPackage> cityList;
    private ArrayList<com.obdevo.nortavel.company.policy.AccountsPolicy> policyList;
    private com.obdevo.nortavel.company.policy.AccountsPolicy accountPolicy;
    private String accountJson;
    private StaffInfo staff;
    private boolean editable;
    private int mode;

    private TextInputLayout payAccountLayout;
    public TextInputLayout amountLayout;
    private TextInputLayout amountLayout2;
    private TextInputLayout ticketLayout;
    private TextInputLayout invoiceTypeLayout;
    private TextInputLayout taxRateLayout;
    private EditText payAccountEdit;
    private EditText startDateEdit;
    private EditText endDateInput;
    private MoneyEditText amountEdit;
    private EditText arrivalEdit;
    private EditText allowancePolicyInput;
    private EditText currencyInput;
    private EditText companyAmountInput;
    private EditText companyAmountResultInput;
    private EditText ticketInput;
    private EditText invoiceTypeInput;
    private EditText taxRateInput;
    private RecyclerView attachmentList2;
    private TravellerAdapter accountSelector;
    private ListPopupWindow payAccountPopup;
    private ListPopupWindow departPopup;
    private ListPopupWindow invoiceTypePopup;
    private ListPopupWindow cityPopup;
    private ListPopupWindow currencyPopup;
    private ListPopupWindow companyPopup;
    private ListPopupWindow activePopup;
    private int editMode;
    private ArrayList<com.obdevo.nortavel.applyFor.model.Traveller> applyItems = null;

    /**
     * Computes the pre-tax total of the account from the tax rate configured for its account type.
     */
    private void updatePreTaxTotal() {
        List<AccountType> accountsType = PreferenceUtils.getInstance(getActivity()).getAccountsType();
        SparseArray<AccountType> accountTypeSparseArray = new SparseArray<>();
        for (int i = 0, len = accountsType.size(); i < len; i++) {
            AccountType type = accountsType.get(i);
            accountTypeSparseArray.put(type.getType(), accountsType.get(i));
        }
        // Accounts that already carry an oid or an invoice id are never recalculated here, and
        // neither are accounts when no account types are cached.
        if (accountsType == null || accountsType.size() <= 0 || !TextUtils.isEmpty(account.getOid()) || !TextUtils.isEmpty(account.getInvoiceId())) {
            return;
        }
        if (TextUtils.isEmpty(account.getDepthPath()) || !account.getDepthPath().startsWith("0")) {
            return;
        }
        // Only proceeds when the department depth path is empty or starts with "0"; any other
        // department path leaves the pre-tax total as it was.
        if (TextUtils.isEmpty(account.getDepartDepthPath()) || (!TextUtils.isEmpty(account.getDepartDepthPath()) && account.getDepartDepthPath().startsWith("0"))) {
            double preTaxTotal;
            if (account.getAccountsType() == 10) {
                AccountType type = accountTypeSparseArray.get(10);
                if (type == null || type.getTaxRate() == 0) return;
                // For the invoice type named here the account keeps the rate it already had; every
                // other invoice type takes the configured rate. The configured rate is still the
                // one used in the division below.
                if (account.getInvoiceType().equals("航空电子发票")) {
                    account.setTaxRate(account.getTaxRate());
                } else {
                    account.setTaxRate(type.getTaxRate());
                }
                // Only net price, oil tax and alteration are taxed; flight tax and other price are
                // added after the division. Example: (900 + 50 + 50) / 1.09 = 917.43, plus flight
                // tax 50 = 967.43 before formatting.
                preTaxTotal = (account.getNetPrice() + account.getFlightOilTax() + account.getAlteration()) / (1 + type.getTaxRate()) +
                        account.getFlightTax() + account.getOtherPrice();
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else if (account.getAccountsType() == 11) {
                AccountType type = accountTypeSparseArray.get(11);
                if (type == null || type.getTaxRate() == 0) return;
                account.setTaxRate(type.getTaxRate());
                // Net price is the only taxed part; service and alteration are added untaxed.
                // Example: 1090 / 1.09 + 20 + 0 = 1020.
                preTaxTotal = (account.getNetPrice()) / (1 + type.getTaxRate()) + account.getService() + account.getAlteration();
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else if (account.getAccountsType() == 16) { //差补
                if (account.isCorpAccounts()) return;  //企业支付的不需要计算
                String s = taxRateInput.getText().toString().replaceAll("%", "");
                if (!TextUtils.isEmpty(s)) {
                    // The field may show a percent sign, so it is stripped and the number divided
                    // by 100 to two decimals, half up. Example: "6.5%" gives 0.065, rounded to
                    // 0.07; a sum of 107 then gives 100.
                    BigDecimal taxRate = new BigDecimal(s).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                    account.setTaxRate(taxRate.doubleValue());
                } else {
                    account.setTaxRate(0.0);
                }
                double sumMoney = account.getAccountsSumMoney3();
                preTaxTotal = sumMoney / (1 + account.getTaxRate());
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else {
                // For types 14 and 9, only an explicit false deduct flag zeroes the rate; a null
                // flag falls through to the branch below.
                if ((account.getAccountsType() == 14 || account.getAccountsType() == 9) &&
                        (account.getTaxDeduct() != null && !account.getTaxDeduct())) {
                    account.setTaxRate(0.0);
                    account.setPreTaxTotal(account.getAccountsSumMoney3());
                } else {
                    AccountType type = accountTypeSparseArray.get(account.getAccountsType());
                    // A missing or zero configured rate, or a deduct flag that is not true, zeroes
                    // the rate, so the pre-tax total equals the third sum.
                    if (type == null || type.getTaxRate() == null || type.getTaxRate() == 0 ||
                            (account.getTaxDeduct() == null || !account.getTaxDeduct())) {
                        account.setTaxRate(0.0);
                        double sumMoney = account.getAccountsSumMoney3();
                        preTaxTotal = sumMoney / (1 + account.getTaxRate());
                        account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                        return;
                    }
                    account.setTaxRate(type.getTaxRate());
                    double sumMoney = account.getAccountsSumMoney3();
                    preTaxTotal = sumMoney / (1 + type.getTaxRate());
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                }
            }
        }
    }

    private void loadPolicyList() {
        policyList = CacheDatabaseHelper.getInstance(getActivity()).getAccountPolicies(account.getAccountsType(),
                staff == null ? "" : staff.getReimbursePolicyId(), accountJson, true);
        // With no policy the allowance field is cleared and the amount becomes freely editable.
        if (CommonUtils.INSTANCE.isListEmpty(policyList)) {
            accountPolicy = null;
            allowancePolicyInput.setText("");
            loadExchangeRate(account.getCurrency(), account.getCurrency());
            amountEdit.setEnabled(true);
        }
    }

    /**
     * Picks the policy that drives allowance amounts and the exchange rate target.
     */
    private void selectPolicy() {
        ArrayList<com.obdevo.nortavel.company.policy.AccountsPolicy> allPolicy =
                CacheDatabaseHelper.getInstance(getActivity()).getAccountPolicies(account.getAccountsType(),
                        staff == null ? "" : staff.getReimbursePolicyId(), accountJson);
        // Without a policy the account currency is passed as both source and target. Otherwise the
        // first policy returned decides the target currency.
        if (CommonUtils.INSTANCE.isListEmpty(allPolicy)) {
            accountPolicy = null;
            loadExchangeRate(account.getCurrency(), account.getCurrency());
        } else {
            accountPolicy = allPolicy.get(0);
            loadExchangeRate(account.getCurrency(), accountPolicy.getCurrency());
        }

    }


    private boolean isCityPackageMatched() {
        List<String> cityPackageIds = new ArrayList<>(7);
        if (!CommonUtils.INSTANCE.isListEmpty(cityList)) {
            for (com.obdevo.nortavel.company.model.CityPackage cityPackage : cityList) {
                if (accountPolicy == null) {
                    continue;
                }
                if (TextUtils.isEmpty(cityPackage.getCityPackageId()) || null == cityPackage.getAccountTypes()) continue;
                for (int type : cityPackage.getAccountTypes()) {
                    if (type == accountPolicy.getAccountsType()) cityPackageIds.add(cityPackage.getCityPackageId());
                }
            }
            // True when there is no city list or no policy, or when the policy's city package is
            // one of the packages that cover its account type. Packages with an empty id or no
            // types never count.
            return accountPolicy == null || cityPackageIds.contains(accountPolicy.getCityPackageId());
        } else {
            return true;
        }
    }

    /******************************************************************补贴相关Start******************************************/
    private void updateAllowance() {
        if (!AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            return;
        }
        if (null == accountPolicy) {
            return;
        }

        String unitType = accountPolicy.getUnitType();
        switch (unitType) {
            // A "ONCE" unit pays the policy value as a flat amount; every other unit is paid per
            // calendar day.
            case "ONCE":
                account.setAccountsSumMoney(accountPolicy.getValue());
                break;
            default: {
                long startDate, endDate;
                // Stored dates take precedence; the text fields are read only when the account has
                // no stored date.
                if (TextUtils.isEmpty(account.getAccountsStartData())) {
                    startDate = DateUtils.getShortTime(startDateEdit.getText().toString());
                } else {
                    startDate = Long.valueOf(account.getAccountsStartData());
                }
                if (TextUtils.isEmpty(account.getAccountsEndData())) {
                    endDate = DateUtils.getShortTime(endDateInput.getText().toString());
                } else {
                    endDate = Long.valueOf(account.getAccountsEndData());
                }
                // When the end date is before the start date the previous sum is kept unchanged.
                if (endDate >= startDate) {
                    int day = DateUtils.getCalendarDay(startDate, endDate);
                    account.setAccountsSumMoney(CurrencyUtils.multiply(day, accountPolicy.getValue()));
                }
            }
        }
        // Only the displayed amount is capped at the max standard, and only when that standard is
        // set and non-zero. The stored sum and the converted sums below keep the uncapped value.
        // Example: 3 days at 100 gives 300; with a max of 250 the field shows 250.
        amountEdit.setText(AccountUtils.INSTANCE.getFormatMoney((null != accountPolicy.getMaxStandard()) && (0.0D != accountPolicy.getMaxStandard()) && (account.getAccountsSumMoney() > accountPolicy.getMaxStandard()) ? accountPolicy.getMaxStandard() : account.getAccountsSumMoney()));
        // The second sum is the first times the exchange rate, and the third is the second times
        // the second rate. Example: 300 × 7 = 2100, then 2100 × 1 = 2100.
        account.setAccountsSumMoney2(CurrencyUtils.multiply(account.getAccountsSumMoney() * account.getExchangeRate()));
        companyAmountInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney2()));
        account.setAccountsSumMoney3(CurrencyUtils.multiply(account.getAccountsSumMoney2() * account.getExchangeRate2()));
        companyAmountResultInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));

    }
    /******************************************************************补贴相关End******************************************/

    private void showPayAccountPopup() {
        ArrayList<com.obdevo.nortavel.account.model.PayAccount> accountList =
                PreferenceUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId());

        // With nothing cached for the company, the list is fetched and the popup is built only
        // when the response arrives.
        if (CommonUtils.INSTANCE.isListEmpty(accountList)) {
            CompanyExchangeRate.addSubscription(NetUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId(), new NetHandleSubscriber(handler, getActivity()) {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // After a failed request the field is disabled, so the popup cannot be
                    // reopened from it.
                    payAccountEdit.setEnabled(false);
                }

                @Override
                protected void onLogicError(int errCode, String msg, JsonElement data) {
                    switch (errCode) {
                        // Both of these codes send the same 1001 message to the handler; only the
                        // toast differs.
                        case 1001:
                            handler.sendEmptyMessage(1001);
                            Toast.makeText(getActivity(), R.string.no_permission_search_comany_account, Toast.LENGTH_SHORT).show();
                            break;
                        case 2007:
                            handler.sendEmptyMessage(1001);
                            Toast.makeText(getActivity(), R.string.no_available_company_pay_account, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            super.onLogicError(errCode, msg, data);
                            break;
                    }

                }

                @Override
                protected void onSuccess(JsonElement data) {
                    ArrayList<com.obdevo.nortavel.account.model.PayAccount> accountList = gson.fromJson(data, new TypeToken<ArrayList<com.obdevo.nortavel.account.model.PayAccount>>() {
                    }.getType());
                    Iterator<com.obdevo.nortavel.account.model.PayAccount> iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        com.obdevo.nortavel.account.model.PayAccount payAccount = iterator.next();
                        // Disabled or unselectable accounts are dropped before display, and the
                        // filtered list is what gets cached below.
                        if (!payAccount.isEnable() || !payAccount.isSelectable()) {
                            iterator.remove();
                        }
                    }
                    payAccountPopup = new ListPopupWindow(getActivity());
                    final OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), accountList);
                    payAccountPopup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null);
                    payAccountPopup.setBackgroundDrawable(drawable);
                    payAccountPopup.setAdapter(adapter);
                    payAccountPopup.setAnchorView(payAccountEdit);
                    payAccountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                             @Override
                                                             public void onDismiss() {
                                                                 if (TextUtils.isEmpty(payAccountEdit.getText())) {
                                                                     // A single space is non-empty, so the layout enters
                                                                     // its error state without showing text; an empty
                                                                     // string clears it.
                                                                     payAccountLayout.setError(" ");
                                                                 } else {
                                                                     payAccountLayout.setError("");
                                                                 }
                                                             }
                                                         }
                    );
                    payAccountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            com.obdevo.nortavel.account.model.PayAccount item = adapter.getOption(position);
                            account.setPackageId(item.getPackageId());
                            account.setCorpAccountsNum(item.getAccount());
                            payAccountEdit.setText(item.getName());
                            payAccountPopup.dismiss();
                        }
                    });
                    payAccountPopup.show();

                    // Caching after showing means the next call for this company takes the local
                    // branch without a request.
                    PreferenceUtils.getInstance(getActivity()).setPayAccount(account.getCompanyId(), accountList);
                }
            }));
        } else {
            payAccountPopup = new ListPopupWindow(getActivity());
            // The cached list is filtered in place before it is handed to the adapter.
            Iterator<com.obdevo.nortavel.account.model.PayAccount> iterator = accountList.iterator();
            while (iterator.hasNext()) {
                com.obdevo.nortavel.account.model.PayAccount payAccount = iterator.next();
                if (!payAccount.isEnable() || !payAccount.isSelectable()) {
                    iterator.remove();
                }
            }
            final OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), accountList);
            payAccountPopup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
            Drawable drawable;
            drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_login, null);
            payAccountPopup.setBackgroundDrawable(drawable);
            payAccountPopup.setAdapter(adapter);
            payAccountPopup.setAnchorView(payAccountEdit);
            payAccountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.obdevo.nortavel.account.model.PayAccount item = adapter.getOption(position);
                    if (item.isEnable()) {
                        account.setPackageId(item.getPackageId());
                        account.setCorpAccountsNum(item.getAccount());
                        payAccountEdit.setText(item.getName());
                    } else {
                        Toast.makeText(getActivity(), R.string.user_account_disable, Toast.LENGTH_SHORT).show();
                    }
                    payAccountPopup.dismiss();
                }
            });
            payAccountPopup.show();
        }
    }

    @Override
    protected void createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_account_edit, container, false);
        setHasOptionsMenu(true);
        Bundle arg = getArguments();
        editMode = arg.getInt("start_type", 0);
        applyItems = (ArrayList<com.obdevo.nortavel.applyFor.model.Traveller>) arg.getSerializable("not_simple_data");
        businessPurpose = (com.obdevo.nortavel.company.config.BusinessPurpose) arg.getSerializable("businessPurpose");
        account = (Account) arg.getSerializable("delivery_entity");
        // Assertions are normally not enforced on Android, so a missing entity surfaces later as a
        // NullPointerException.
        assert account != null;
        // Start type 2 opens the account read-only; any other value, including the default 0,
        // allows editing.
        editable = editMode != 2;
        // If either the second or third currency is missing, both are reset to the first currency
        // and amount. That makes the converted amounts start equal to the original.
        if (TextUtils.isEmpty(account.getCurrency2()) || TextUtils.isEmpty(account.getCurrency3())) {
            account.setCurrency2(account.getCurrency());
            account.setAccountsSumMoney2(account.getAccountsSumMoney());
            account.setCurrency3(account.getCurrency());
            account.setAccountsSumMoney3(account.getAccountsSumMoney());
        }
        mode = arg.getInt("REIMBURSE_TYPE");
        accountEntity = new TrainAccount();

        initViews();

        updateFieldVisibility();

        fillFields();

        bindListeners();
    }

    /**
     * Returns true when a showing popup was dismissed, so only the first open popup closes per
     * call. Returns false when none was open, after clearing hidden fields; for type 16 it also
     * finishes the activity.
     */
    @Override
    public boolean isValid() {
        if (activePopup != null && activePopup.isShowing()) {
            activePopup.dismiss();
            return true;
        } else if (payAccountPopup != null && payAccountPopup.isShowing()) {
            payAccountPopup.dismiss();
            return true;
        } else if (departPopup != null && departPopup.isShowing()) {
            departPopup.dismiss();
            return true;
        } else if (invoiceTypePopup != null && invoiceTypePopup.isShowing()) {
            invoiceTypePopup.dismiss();
            return true;
        }else if (invoiceTypePopup != null && invoiceTypePopup.isShowing()) {
            invoiceTypePopup.dismiss();
            return true;
        } else if (cityPopup != null && cityPopup.isShowing()) {
            cityPopup.dismiss();
            return true;
        } else if (currencyPopup != null && currencyPopup.isShowing()) {
            currencyPopup.dismiss();
            return true;
        } else if (companyPopup != null && companyPopup.isShowing()) {
            companyPopup.dismiss();
            return true;
        }
        clearHiddenFields();
        if (account.getAccountsType() == 16){
            getActivity().finish();
        }
        return false;
    }

}
