package com.obdevo.nortavel.account.edit;

import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.account.adapter.CompanyChoiceAdapter;
import com.obdevo.nortavel.account.adapter.DictSpinnerAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountDict;
import com.obdevo.nortavel.account.model.Currency;
import com.obdevo.nortavel.account.model.CurrencyExchange;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.account.validator.AccountPresenterImpl;
import com.obdevo.nortavel.account.validator.AccountValidator;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import java.util.ArrayList;
import java.util.HashSet;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edit screen for one account entry. Photos for attachments come from the base fragment; touch
 * events on the inputs go to this class.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {
    private RadioGroup taxDeductGroup;
    private TextView realNameLabel;
    private RadioButton taxDeductYes;
    private RadioButton taxDeductNo;
    private TextInputLayout amountLayout;
    private EditText amountInput;
    private TextInputLayout remarkLayout;
    private EditText remarkInput;
    private TextInputLayout currencyLayout3;
    private EditText currencyInput3;
    private TextInputLayout exchangeLayout;
    private EditText exchangeInput;
    private TextInputLayout amountLayout2;
    private EditText amountInput2;
    private TextInputLayout exchangeLayout2;
    private EditText exchangeInput2;
    private TextInputLayout amountLayout4;
    private EditText amountInput4;
    private TextInputLayout arrivalLayout;
    private EditText arrivalInput;
    private TextInputLayout allowanceLayout;
    private EditText allowancePolicyInput;
    private TextInputLayout startDateLayout;
    private EditText startDateInput;
    private TextInputLayout endDateLayout;
    private EditText endDateInput;
    public TextInputLayout amountLayout3;
    private EditText amountInput3;
    private TextInputLayout ticketLayout;
    private EditText ticketInput;
    private TextInputLayout invoiceTypeLayout;
    private EditText invoiceTypeInput;
    private TextInputLayout exceedReasonLayout;
    private EditText exceedReasonInput;
    private View currencyLayout;
    private TextInputLayout cnyLayout;
    private EditText companyAmountInput;
    private TextInputLayout currencyLayout2;
    private EditText currencyInput2;
    private TextInputLayout convertedAmountLayout;
    private EditText companyAmountResultInput;
    private TextInputLayout convertedLayout;
    private EditText companyAmountInput2;
    private View attachmentLayout;
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    private DatePickerDialog currentDatePicker;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private ListPopupWindow currencyPopup;
    private ListPopupWindow cityPopup;
    private TextInputLayout taxRateLayout;
    private EditText taxRateInput;
    private RecyclerView arrivalList;
    private TravellerAdapter arrivalAdapter;
    private TextInputLayout descriptionLayout;
    private EditText descriptionInput;
    private TextInputLayout trafficNoLayout;
    private EditText trafficNoInput;
    private TextInputLayout dateLayout;
    private EditText dateInput;
    private TextInputLayout payAccountLayout;
    private EditText payAccountInput;
    private TextInputLayout payTypeLayout;
    private EditText payTypeInput;
    private TextInputLayout rateLayout;
    private EditText rateInput;
    private TextInputLayout baseAmountLayout;
    private EditText baseAmountInput;
    private TextInputLayout cityLayout;
    private EditText cityInput;
    private TextView agreementLabel;
    private CheckBox subsidyCheckBox;
    private LinearLayout agreementLayout;
    private TextInputLayout cnyRateLayout;
    private EditText cnyRateInput;
    private TextInputLayout cnySumLayout;
    private DatePickerDialog bookingDatePicker;
    private ListPopupWindow departPopup;
    private ListPopupWindow invoiceTypePopup;
    private ListPopupWindow payAccountPopup;
    private ListPopupWindow payTypePopup;
    private ListPopupWindow companyPopup;
    private CompanyChoiceAdapter exceedReasonAdapter;
    private int editMode;
    private boolean editable;
    private Company companyInfo;
    private Account account;
    private boolean isSubmitting;
    private StaffInfo accountStaff;
    private String accountJson;
    private AccountsPolicy accountPolicy;
    private ArrayList<AccountsPolicy> policyList;
    private HashSet<CurrencyExchange> currencyExchanges;
    private BusinessPurpose businessPurpose;
    private ArrayList<CityPackage> cityPackages;
    private ArrayList<AccountDict> accountItems;
    private DictSpinnerAdapter accountController;
    private TrainAccount accountEntity;
    private int currentPosition;
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private TextInputLayout auditInfoLayout;
    private EditText auditInfoInput;
    private TextInputLayout auditRemarkLayout;
    private EditText auditRemarkInput;
    private RecyclerView travellerList;
    private TravellerAdapter travellerAdapter;
    private TextInputLayout auditNoteLayout;
    private EditText auditNoteInput;
    private TextInputLayout kilometresLayout;
    private EditText kilometresInput;
    private TextInputLayout accountsMoneyLayout;
    private EditText accountsMoneyInput;
    private TextInputLayout arrivalCityLayout;
    private EditText arrivalCityInput;
    private RecyclerView foodRecyclerView;
    private TravellerAdapter foodAdapter;

    private ArrayList<Attachment> attachments = new ArrayList<>();
    private String currentPhotoName = "";
    private ArrayList<Traveller> applyItems = null;

    private AccountValidator presenter = new AccountPresenterImpl();

    private boolean multiCurrency = false;
    private boolean currencyMatched = false;
    private boolean baseCurrencyCny = false;



    /**
     * Returns the pixel width of the widest "name/code" label, so the currency popup can be sized
     * to fit. An empty list gives 0.
     */
    private int measureMaxTextWidth(ArrayList<Currency> currencyList) {
        DisplayMetrics metrics = new DisplayMetrics();
        Paint paint = new Paint();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float max = 0;
        // 14 times the screen density, so the width follows the density the labels are drawn at.
        paint.setTextSize(14 * metrics.density);

        float length;
        for (Currency currency: currencyList) {
            String currencyStr = currency.getName() + "/" + currency.getCode();
            length = paint.measureText(currencyStr);
            // Uses <= so equal widths simply replace the current max. The float result is cut down
            // to an int on return.
            if (max <= length) {
                max = length;
            }
        }

        return (int) max;
    }
    /**
     * 根据补助类型转换文字
     * */
    private void setSubsidyType(int type, String mark) {
        // 1801 always shows the agreement row. The label depends on mark, so mark must not be null
        // for this type.
        if (type == 1801) {
            agreementLayout.setVisibility(View.VISIBLE);
            // The check is a plain substring test on mark.
            if (mark.contains("包干")) {
                agreementLabel.setText(getString(R.string.subsidy_promise_offer__meal_accommodation));
            } else {
                agreementLabel.setText(getString(R.string.subsidy_promise_offer_accommodation));
            }
        } else if (type == 1802) {//车辆
            agreementLayout.setVisibility(View.VISIBLE);
            agreementLabel.setText(getString(R.string.subsidy_promise_offer_car));
        } else {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    // 车票号验证通过后再提交
    private void validateTrafficNo(TrainAccount account) {
        // The server check runs only when the ticket field is visible, the entry's type is 11 and
        // it is not a corporate entry. Otherwise the entry is submitted at once. The type check
        // reads the field this.account, while the parameter is what gets sent.
        if (trafficNoLayout.getVisibility() != View.VISIBLE || this.account.getAccountsType() != 11 || this.account.isCorpAccounts()) {
            submit();
            return;
        }

        subscriptions.add(NetUtils.getInstance(getActivity()).getPlatformRetrofit()
                .create(AccountService.class)
                .trafficnoValidate(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(getActivity(), progressDialog) {
                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // A reply without both rc and msg ends silently: no toast and no submit.
                        if (!jsonObject.has("rc") || !jsonObject.has("msg")) {
                            return;
                        }

                        // rc 1 blocks the submit and shows the server's message. rc 0 submits. Any
                        // other rc does nothing.
                        if (jsonObject.get("rc").getAsInt() == 1) {
                            Toast.makeText(AccountEditFragment.this.getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("rc").getAsInt() == 0) {
                            AccountEditFragment.this.submit();
                        }
                    }
                }));
    }

    private void setStaffInfo(StaffInfo staffInfo) {
        // The same staff, by equals, returns early, so the policy is not matched again.
        if (accountStaff != null && accountStaff.equals(staffInfo)) {
            return;
        }

        accountStaff = staffInfo;

        //如果是补助，选择人后重新匹配补助
        if (AccountUtils.INSTANCE.isAllowance(this.account.getAccountsType())) {
            // The list is reloaded for the new staff before the old policy is dropped and the
            // search starts.
            loadPolicyList();
            accountPolicy = null;
            //清空上一次的补助
            if (!CommonUtils.INSTANCE.isListEmpty(policyList)) {
                for (AccountsPolicy policy: policyList) {
                    // The policy is matched by the id already saved on the entry.
                    if (policy.getAccountsPolicyId().equals(account.getAccountPolicyId())) {
                        accountPolicy = policy;
                        break;
                    }
                }

                if (accountPolicy == null) {
                    return;
                }
                // The text reads as name, value and currency with single spaces, e.g. "Meals 100.0
                // CNY".
                allowancePolicyInput.setText(accountPolicy.getDisplayName() + " " + accountPolicy.getValue() + " " + accountPolicy.getCurrency());
            } else {
                allowancePolicyInput.setText("");
            }
            // Allowance types stop here. Only other types go on to selectPolicy().
            return;
        }
        selectPolicy();
    }

    private void setCurrencyInfo(String amount, String currency, String currency2) {
        account.setCurrency(currency);
        // The amount argument is the exchange rate text, stored as the first rate.
        double money = AccountUtils.INSTANCE.parseFormatMoney(amount);
        account.setExchangeRate(money);
        account.setCurrency2(currency2);

        CompanyExchangeRate exchangeRate = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate(currency2, account.getCompanyId());
        CompanyExchangeRate cnyRate = PreferenceUtils.getInstance(getActivity()).getDefaultCompanyExchangeRate(account.getCompanyId());

        // With no default company rate, the third currency falls back to the entry's own currency.
        if (cnyRate != null) {
            account.setCurrency3(cnyRate.getCurrency());
        } else {
            account.setCurrency3(account.getCurrency());
        }

        // With no company rate for currency2, the second rate is 1.0, so the amount carries over
        // unchanged.
        if (exchangeRate != null) {
            account.setExchangeRate2(exchangeRate.getRate());
        } else {
            account.setExchangeRate2(1.0);
        }

        currencyInput2.setText(currency2);
        // The company amount can be edited only when the two currencies differ and the form is
        // editable.
        companyAmountInput.setEnabled(!account.getCurrency().equals(account.getCurrency2()) && editable);
        companyAmountInput2.setText(account.getCurrency3());

        currencyInput.setText(currency);
        // Converted amount is rate times entered amount, e.g. 6.5 × 100 gives "650.0".
        money = CurrencyUtils.multiply(money, amountEdit.getMoney());
        companyAmountInput.setText(String.valueOf(money));
        // Runs last, after the entry's fields and the inputs hold the new values.
        updateAllowance();
    }

    private boolean canApplyOnDates(AccountsPolicy policy, long checkIn, long checkOut) {
        // The date rule applies only when both date fields are filled. Otherwise the policy is
        // always allowed.
        if (!TextUtils.isEmpty(startDateInput.getText().toString()) && !TextUtils.isEmpty(endDateInput.getText().toString())) {
            int days = CacheDatabaseHelper.getInstance(getActivity()).countDays(checkIn, checkOut);
            int workDays = CacheDatabaseHelper.getInstance(getActivity()).countWorkDays(checkIn, checkOut);

            // Apply state 1 needs every day to be a working day. For example, 3 days with 2
            // working days is rejected.
            if (1 == policy.getApplyState() && workDays < days) {
                Toast.makeText(getActivity(), "非工作日不能选择该补助", Toast.LENGTH_SHORT).show();
                return false;
            } else if (2 == policy.getApplyState() && workDays > 0) {
                Toast.makeText(getActivity(), "工作日不能选择该补助", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


}
