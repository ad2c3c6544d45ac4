package com.obdevo.nortavel.account.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.CompanyChoiceAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountType;
import com.obdevo.nortavel.account.model.StaffInfo;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.account.validator.AccountPresenterImpl;
import com.obdevo.nortavel.account.validator.AccountValidator;
import com.obdevo.nortavel.base.ResultCodeResolver;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    private EditText dateInput;
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private EditText staffNameEdit;
    private EditText companyCar;
    private EditText invoiceTypeInput;
    private EditText remarkInput;
    private EditText ticketInput;
    private EditText arrivalEdit;
    private EditText addressInput;
    private EditText departureEdit;
    private EditText destinationInput;
    private EditText payTypeInput;
    private EditText payAccountEdit;
    private TextInputLayout ticketLayout;
    private TextInputLayout descriptionLayout;
    private TextInputLayout dateLayout;
    private EditText descriptionInput;
    public TextInputLayout amountLayout;
    private TextInputLayout amountLayout2;
    private TextInputLayout roadMoneyLayout;
    private EditText trafficNoInput;
    private TextInputLayout trafficNoLayout;
    private TextInputLayout arrivalLayout;
    private TextInputLayout remarkLayout;
    //差旅补贴协议
    private LinearLayout agreementLayout;
    private TextView agreementLabel;
    private EditText hotelEditText;
    private TextInputLayout checkOutLayout;
    private CheckBox subsidyCheckBox;        //补助协议台头勾选框
    //多币种
    private EditText currency2;
    private EditText currency3Input;

    private EditText companyAmountInput; //本位币金额
    private EditText companyAmountResultInput; //人民币金额

    private TextInputLayout rateLayout;
    private EditText exchangeRateInput;
    private TextInputLayout cnyRateLayout;
    private EditText cnyRate;
    private TextInputLayout cnyLayout;
    private EditText endTimeInput;
    private TextInputLayout baseAmountLayout;
    private EditText baseAmountInput;
    private EditText cnySum;
    private TextInputLayout cnySumLayout;

    private TextInputLayout payTypeLayout;
    private TextInputLayout payAccountLayout;

    private ArrayList<Attachment> attachments = new ArrayList<>();
    private AccountsPolicy accountPolicy;
    private Account account;
    private RecyclerView attachmentList2;
    private TextInputLayout auditInfoLayout;
    private EditText auditInfoInput;
    private TextInputLayout auditRemarkLayout;
    private boolean isSubmitting;   //当前是否是提交操作
    private TextInputLayout auditNoteLayout;
    private EditText auditNoteInput;
    private TextInputLayout kilometresLayout;
    private EditText kilometresInput;
    private com.obdevo.nortavel.staff.model.StaffInfo staff;
    private TrainAccount accountEntity;
    private TextInputLayout cityLayout;
    private EditText city;
    private TextInputLayout allowanceLayout;
    private EditText allowancePolicyInput;
    private TextInputLayout startDateLayout;
    private EditText startDateEdit;
    private TextInputLayout endDateLayout;
    private RadioButton taxDeductYes;
    private RadioButton taxDeductNo;
    private TextInputLayout invoiceTypeLayout;
    private TextInputLayout taxRateLayout;
    private EditText taxRateInput;
    private CompanyChoiceAdapter exceedReasonAdapter;
    private TextInputLayout exceedReasonLayout;
    private TextInputLayout arrivalCityLayout;
    private EditText arrivalCityInput;
    private TextInputLayout companyFieldLayout;
    private TextInputLayout accountsMoneyLayout;
    private EditText accountsMoneyInput;
    private EditText endDateInput;
    private TextInputLayout remarkLayout2;

    private Company companyInfo;

    /**
     * 科目是否为多币种
     */
    private boolean multiCurrency = false;

    private boolean currencyMatched = false;

    private AccountValidator presenter = new AccountPresenterImpl();

    /**
     * Copies every visible field into account and checks it in one pass, so account is updated
     * even when the result is false. With showToast false most field errors stay hidden but still
     * fail the check. Returns true only if every check passes and the presenter accepts the entry
     * or the staff is an auth boss.
     */
    private boolean validateAccount(boolean showToast) {
        boolean b = true;
        if (TextUtils.isEmpty(account.getAccountsId())) {
            // The generated id must be set before the train block below, which only fills
            // accountEntity when the id is non-empty.
            account.setAccountsId("account_" + System.currentTimeMillis());
        }
        // Must run first: the zero-amount check, the currency copies and the pre-tax math all read
        // this sum.
        account.setAccountsSumMoney(amountEdit.getMoney());
        // Types 15, 16, 17 and 18 may have a zero amount without a reason in the remark.
        if (account.getAccountsType() == 15 ||
                account.getAccountsType() == 16 ||
                account.getAccountsType() == 17 ||
                account.getAccountsType() == 18) {
            // 这些科目不校验金额为0的情况
        } else if (remarkLayout2.getVisibility() == View.VISIBLE) {
            //其他情况
            if (amountEdit.getMoney() == 0) {
                // A zero amount needs the reason written in addressInput, which is the field the
                // special remark layout saves as the remark.
                if (TextUtils.isEmpty(addressInput.getText())) {
                    // This message is shown even when showToast is false.
                    com.coder.zzq.smartshow.a.c.a("请在备注栏填写金额为0的原因");
                    remarkLayout2.setError(" ");
                    b = false;
                }
            } else {
                remarkLayout2.setErrorEnabled(false);
                remarkLayout2.setError("");
            }
        }
        //备注专门布局
        if (remarkLayout2.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(addressInput.getText())) {
                account.setAccountsRemarks(addressInput.getText().toString());
            } else {
                account.setAccountsRemarks("");
            }
        }
        //车补金额布局
        if (roadMoneyLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(destinationInput.getText())) {
                if (showToast)
                    this.roadMoneyLayout.setError(" ");
                b = false;
            } else {
                roadMoneyLayout.setError("");
                // Double.valueOf rejects any text that is not a plain number.
                account.setRoadMoney(Double.valueOf(destinationInput.getText().toString()));
            }
        }
        //预算审批信息
        if (auditNoteLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(auditNoteInput.getText())) {
                if (showToast)
                    this.auditNoteLayout.setError(" ");
                b = false;
            } else {
                auditNoteLayout.setError("");
                account.setAuditInfo(auditNoteInput.getText().toString());
            }
        }

        // remarkLayout, descriptionLayout and checkOutLayout all write the description, so if more
        // than one is visible the last one checked wins.
        if (remarkLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(remarkInput.getText())) {
                if (showToast)
                    this.remarkLayout.setError(" ");
                b = false;
            } else {
                remarkLayout.setError("");
                account.setAccountsDescription(remarkInput.getText().toString());
            }
        }
        if (descriptionLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(descriptionInput.getText())) {
                if (showToast)
                    this.descriptionLayout.setError(" ");
                b = false;
            } else {
                descriptionLayout.setError("");
                account.setAccountsDescription(descriptionInput.getText().toString());
            }
        }
        if (allowanceLayout.getVisibility() == View.VISIBLE) {
            // An empty allowance policy only fails when this is not a submit.
            if (TextUtils.isEmpty(allowancePolicyInput.getText()) && !isSubmitting) {
                if (showToast) {
                    allowanceLayout.setErrorEnabled(true);
                    allowanceLayout.setError(" ");
                }
                b = false;
            } else {
                allowanceLayout.setErrorEnabled(false);
            }
        }
        if (agreementLayout.getVisibility() == View.VISIBLE) {
            // This failure is marked whether or not showToast is set.
            if (!subsidyCheckBox.isChecked()) {
                //没有勾选差旅补助台头协议，则标记为红色
                agreementLabel.setTextColor(android.graphics.Color.RED);
                b = false;
            } else {
                agreementLabel.setTextColor(android.graphics.Color.BLACK);
            }
        }

        if (arrivalLayout.getVisibility() == View.VISIBLE) {
            // For types 9, 10 and 11 the arrival also fails when no depth path was picked and the
            // stored end data is non-empty and not all digits.
            if (TextUtils.isEmpty(arrivalEdit.getText()) ||
                    (TextUtils.isEmpty(account.getDepthPath()) && !TextUtils.isEmpty(account.getAccountsEndData()) && !TextUtils.isDigitsOnly(account.getAccountsEndData()) && (account.getAccountsType() == 10 || account.getAccountsType() == 11 || account.getAccountsType() == 9))) {
                if (showToast)
                    this.arrivalLayout.setError(" ");
                b = false;
            } else {
                arrivalLayout.setError("");
                account.setAccountsEndData(arrivalEdit.getText().toString());
                // Type 22 keeps the arrival as end data only and leaves the city alone.
                if (account.getAccountsType() != 22)
                    account.setCity(arrivalEdit.getText().toString());
            }
        }
        // Set before the multi-currency step, which compares this currency with currency2.
        account.setCurrency(currencyInput.getText().toString());
        if (auditRemarkLayout.getVisibility() == View.VISIBLE) {
            // auditNote, auditRemark and auditInfo all write the audit info, so the last visible
            // one wins.
            if (!TextUtils.isEmpty(companyCar.getText())) {
                account.setAuditInfo(companyCar.getText().toString());
                auditRemarkLayout.setError("");
            } else {
                account.setAuditInfo("");
                if (showToast)
                    this.auditRemarkLayout.setError(" ");
                b = false;
            }
        }
        // A hidden or empty date falls back to the current time. The allowance and type 16 date
        // steps below may overwrite it later.
        if (dateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(dateInput.getText())) {
                account.setAccountDate(DateUtils.getShortDate(dateInput.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
            } else {
                account.setAccountDate(DateUtils.getLongDate(System.currentTimeMillis()));
            }
        } else {
            account.setAccountDate(DateUtils.getLongDate(System.currentTimeMillis()));
        }

        if (amountLayout2.getVisibility() == View.VISIBLE) {
            // Both the typed departure and a picked depart path are needed.
            if (TextUtils.isEmpty(departureEdit.getText())||TextUtils.isEmpty(account.getDepartDepthPath())) {
                if (showToast)
                    this.amountLayout2.setError(" ");
                b = false;
            } else {
                amountLayout2.setError("");
                account.setAccountsStartData(departureEdit.getText().toString());
            }
        }
        if (trafficNoLayout.getVisibility() == View.VISIBLE) {
            if (account.getAccountsType() == 10 || account.getAccountsType() == 11) {
                if (TextUtils.isEmpty(trafficNoInput.getText())) {
                    if (showToast)
                        this.trafficNoLayout.setError(" ");
                    b = false;
                } else {
                    trafficNoLayout.setError(null);
                    account.setTrafficNo(trafficNoInput.getText().toString());
                }
                // Fills the train entry for the later train-number check only for type 11 personal
                // accounts with every field present. It reads the first customer, so the customer
                // list must not be empty. It reads the corp flag before the pay type step below
                // updates it.
                if (trafficNoLayout.getVisibility() == View.VISIBLE && account.getAccountsType() == 11 && !account.isCorpAccounts() && !TextUtils.isEmpty(account.getAccountsId()) && account.getAccountDate() != null && !TextUtils.isEmpty(account.getAccountDate()) && !TextUtils.isEmpty(account.getAccountsStartData()) && !TextUtils.isEmpty(account.getAccountsEndData()) && !TextUtils.isEmpty(trafficNoInput.getText().toString()) && !TextUtils.isEmpty(account.getCustomerList().get(0).getStaffId()) && !TextUtils.isEmpty(staffNameEdit.getText().toString())) {
                    accountEntity.setAccountsId(account.getAccountsId());
                    // The account date set above is converted to a long time here.
                    accountEntity.setDepartureTime(DateUtils.getLongTime(account.getAccountDate()));
                    accountEntity.setFromStation(account.getAccountsStartData());
                    accountEntity.setToStation(account.getAccountsEndData());
                    accountEntity.setTrainNo(trafficNoInput.getText().toString());
                    StaffInfo staffInfo = new StaffInfo();
                    staffInfo.setStaffId(account.getCustomerList().get(0).getStaffId());
                    staffInfo.setStaffUserName(staffNameEdit.getText().toString());
                    accountEntity.setStaff(staffInfo);
                }
            }
        }
        if (cityLayout.getVisibility() == View.VISIBLE) {
            // City and arrival city need a picked depth path as well as text. Arrival, city and
            // arrival city all set the city, and the last visible one wins.
            if (TextUtils.isEmpty(city.getText())||TextUtils.isEmpty(account.getDepthPath())) {
                if (showToast)
                    this.cityLayout.setError(" ");
                b = false;
            } else {
                cityLayout.setError("");
                account.setCity(city.getText().toString());
            }
        }
        if (arrivalCityLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(arrivalCityInput.getText())||TextUtils.isEmpty(account.getDepthPath())) {
                if (showToast) {
                    this.arrivalCityLayout.setErrorEnabled(true);
                    this.arrivalCityLayout.setError(" ");
                }
                b = false;
            } else {
                arrivalCityLayout.setError("");
                account.setCity(arrivalCityInput.getText().toString());
            }
        }
        //开始时间
        if (startDateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(startDateEdit.getText())) {
                account.setAccountsStartData(String.valueOf(DateUtils.getCommonTime(startDateEdit.getText().toString())));
                // The start date is stored as a number string. It fails only when before(end,
                // start) returns 1 against an end date already stored.
                if (TextUtils.isEmpty(account.getAccountsEndData()) || 1 != DateUtils.before(Long.valueOf(account.getAccountsEndData()), Long.valueOf(account.getAccountsStartData()))) {
                    startDateLayout.setError("");
                } else {
                    startDateLayout.setError(" ");
                    b = false;
                }
            }
            if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                // Allowance types use the start date as the account date, overriding the date set
                // above.
                account.setAccountDate(DateUtils.getShortDate(startDateEdit.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
            }
        }

        if (endDateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(endDateInput.getText())) {
                // The end date here replaces any end data the arrival field stored earlier.
                account.setAccountsEndData(String.valueOf(DateUtils.getCommonTime(endDateInput.getText().toString())));
                if (1 != DateUtils.before(Long.valueOf(account.getAccountsEndData()), Long.valueOf(account.getAccountsStartData()))) {
                    endDateLayout.setError("");
                } else {
                    endDateLayout.setError(" ");
                    b = false;
                }
                if (account.getAccountsType() == 16) {
                    // Type 16 uses the end date as the account date.
                    account.setAccountDate(DateUtils.getShortDate(endDateInput.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
                }
            } else {
                // An empty end date marks the field but does not by itself change the result.
                endDateLayout.setError(" ");
            }
        }

        if (kilometresLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(kilometresInput.getText())) {
                if (showToast)
                    this.kilometresLayout.setError(" ");
                b = false;
            } else {
                kilometresLayout.setError("");
                account.setAccountsKilometres(Double.valueOf(kilometresInput.getText().toString()));
            }
        }

        if (accountsMoneyLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(accountsMoneyInput.getText())) {
                if (showToast)
                    this.accountsMoneyLayout.setError(" ");
                b = false;
            } else {
                accountsMoneyLayout.setError("");
                account.setAccountsMoney(Double.valueOf(accountsMoneyInput.getText().toString()));
            }
        }

        if (companyFieldLayout.getVisibility() == View.VISIBLE) {
            // An empty company field only fails when a current company is set.
            if (TextUtils.isEmpty(staffNameEdit.getText()) && PreferenceUtils.getInstance(getActivity()).getCurrentCompany() != null) {
                if (showToast)
                    this.companyFieldLayout.setError(" ");
                b = false;
            } else {
                companyFieldLayout.setError("");
            }
        }

        if (checkOutLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(hotelEditText.getText())) {
                if (showToast)
                    this.checkOutLayout.setError(" ");
                b = false;
            } else {
                checkOutLayout.setError("");
                account.setAccountsDescription(hotelEditText.getText().toString());
            }
        }

        if (ticketLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(ticketInput.getText())) {
                if (showToast)
                    this.ticketLayout.setError(" ");
                b = false;
            } else {
                ticketLayout.setError("");
                // Stored trimmed and in upper case.
                account.setTicket(ticketInput.getText().toString().trim().toUpperCase());
            }
        }

        if (auditInfoLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(auditInfoInput.getText())) {
                if (showToast)
                    this.auditInfoLayout.setError(" ");
                b = false;
            } else {
                auditInfoLayout.setError("");
                account.setAuditInfo(auditInfoInput.getText().toString());
            }
        }

        if (invoiceTypeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(invoiceTypeInput.getText())) {
                if (showToast) {
                    invoiceTypeLayout.setError(" ");
                }
                b = false;
            } else {
                invoiceTypeLayout.setError("");
                account.setInvoiceType(invoiceTypeInput.getText().toString());
            }
        }

        //发票税率
        if (taxRateLayout.getVisibility() == View.VISIBLE) {
            // Accepts a rate with or without a percent sign. A value that is empty, or only "%",
            // fails.
            if (taxRateInput.getText().toString().replaceAll("%", "").equals("") || taxRateInput.getText().toString().equals("%")) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                b = false;
            } else if (taxRateInput.getText().toString().length() > 3 || taxRateInput.getText().toString().length() < 0) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                Toast.makeText(getContext(), "发票税率请输入在1-40之间的整数", Toast.LENGTH_SHORT).show();
                b = false;
            } else if (Double.valueOf(taxRateInput.getText().toString().replaceAll("%", "")) > 40) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                Toast.makeText(getContext(), "发票税率请输入在1-40之间的整数", Toast.LENGTH_SHORT).show();
                b = false;
            } else {
                String s = taxRateInput.getText().toString().replaceAll("%", "");
                BigDecimal bg1 = new BigDecimal(s);
                // Stored as a fraction rounded half-up to two places, for example "13%" gives 13 /
                // 100 = 0.13.
                double f1 = bg1.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                taxRateLayout.setError("");
                account.setTaxRate(f1);
            }
        }


        if (multiCurrency) {
            //多币种
            account.setCurrency2(currency2.getText().toString());
            account.setCurrency3(currency3Input.getText().toString());
            // When the entry and base currencies match, the base amount equals the entry amount at
            // rate 1. The third amount uses the company rate for that currency when one exists,
            // for example 100 × 6.5 = 650. Otherwise it equals the base amount.
            if (account.getCurrency().equals(account.getCurrency2())) {
                account.setAccountsSumMoney2(account.getAccountsSumMoney());
                account.setExchangeRate(1);
                //公司汇率中有该币种时使用公司汇率
                CompanyExchangeRate companyExchangeRate = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate(account.getCurrency2(), account.getCompanyId());
                if (companyExchangeRate != null) {
                    account.setExchangeRate2(companyExchangeRate.getRate());
                    account.setAccountsSumMoney3(CurrencyUtils.multiply(account.getAccountsSumMoney2(), account.getExchangeRate2()));
                } else {
                    account.setExchangeRate2(1);
                    account.setAccountsSumMoney3(account.getAccountsSumMoney2());
                }
            } else {
                // With different currencies the rate comes from the two amounts, for example 650 /
                // 100 = 6.5. It is skipped for a zero entry amount so there is no division by
                // zero.
                account.setAccountsSumMoney2(AccountUtils.INSTANCE.parseFormatMoney(companyAmountInput.getText().toString()));
                if (account.getAccountsSumMoney() != 0) {
                    account.setExchangeRate(CurrencyUtils.divide(account.getAccountsSumMoney2(), account.getAccountsSumMoney()));
                }
                account.setAccountsSumMoney3(AccountUtils.INSTANCE.parseFormatMoney(companyAmountResultInput.getText().toString()));
            }
        } else {
            // With a single currency all three amounts are equal and both rates are 1.
            account.setCurrency2(account.getCurrency());
            account.setAccountsSumMoney2(account.getAccountsSumMoney());
            account.setExchangeRate(1);
            account.setCurrency3(account.getCurrency());
            account.setAccountsSumMoney3(account.getAccountsSumMoney());
            account.setExchangeRate2(1);
        }
        // An allowance policy sets the account type here, after the type checks above have already
        // used the old type.
        if (accountPolicy != null) {
            if (AccountUtils.INSTANCE.isAllowance(accountPolicy.getAccountsType())) {
                account.setAccountsType(accountPolicy.getAccountsType());
            }
            account.setAccountPolicyId(accountPolicy.getAccountsPolicyId());
        }
        if (exceedReasonLayout.getVisibility() == View.VISIBLE && exceedReasonAdapter != null) {
            // -1 means no reason is picked, which clears any reason stored before.
            if (exceedReasonAdapter.getSelectedPosition() != -1) {
                account.setExceedReasonId(exceedReasonAdapter.getItem(exceedReasonAdapter.getSelectedPosition()).getExceedReasonId());
            } else {
                account.setExceedReasonId(null);
            }
        }

        if (payTypeLayout.getVisibility() == View.VISIBLE) {
            //企业科目的添加
            account.setCorpAccounts(getString(R.string.pay_type_company).equals(payTypeInput.getText().toString()));
        }

        //支付方式
        if (payAccountEdit.isEnabled() && TextUtils.isEmpty(payAccountEdit.getText())) {
            payAccountLayout.setError(" ");
            b = false;
        } else {
            payAccountLayout.setError("");
        }


        // Types 14 and 9 must pick yes or no. Every other type is stored as tax-deductible.
        if (account.getAccountsType() == 14 || account.getAccountsType() == 9) {
            if (!taxDeductYes.isChecked() && !taxDeductNo.isChecked()) {
                b = false;
                if (showToast) {
                    String btnStr = "";
                    if (account.getAccountsType() == 16) {
                        btnStr = "请选择是否增值税专票";
                    } else if (account.getAccountsType() == 14 || account.getAccountsType() == 9) {
                        btnStr = "请选择是否实名票";
                    }
                    Toast.makeText(getContext(), btnStr, Toast.LENGTH_SHORT).show();
                }
            } else if (!taxDeductNo.isChecked()) {
                account.setTaxDeduct(true);
                // Looks up the type's configured tax rate by type number. Later duplicates in the
                // list replace earlier ones.
                List<AccountType> accountsTypes = PreferenceUtils.getInstance(getActivity()).getAccountsType();
                SparseArray<AccountType> accountTypeSparseArray = new SparseArray<>();
                for (int i = 0, len = accountsTypes.size(); i < len; i++) {
                    accountTypeSparseArray.put(accountsTypes.get(i).getType(), accountsTypes.get(i));
                }
                AccountType accountsType = accountTypeSparseArray.get(account.getAccountsType());
                if (accountsType != null && accountsType.getTaxRate() != null && accountsType.getTaxRate() != 0 && account.getTaxDeduct() != null && account.getTaxDeduct() == true) {
                    account.setTaxRate(accountsType.getTaxRate());
                    // Pre-tax total is the third amount over one plus the rate, for example 106 /
                    // 1.06 = 100. With no rate configured the rate is 0 and the pre-tax total
                    // equals the amount.
                    double preTaxTotal = account.getAccountsSumMoney3() / (accountsType.getTaxRate() + 1);
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                } else {
                    account.setTaxRate(0);
                    double preTaxTotal = account.getAccountsSumMoney3() / (account.getTaxRate() + 1);
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                }
            } else {
                account.setTaxDeduct(false);
            }
        } else {
            account.setTaxDeduct(true);
        }
        // Type 16 fields override the rates and amounts from the currency step above, so this
        // block must stay after it.
        if (account.getAccountsType() == 16) {
            if (rateLayout.getVisibility() == View.VISIBLE) {
                // The rate and base amount may stay empty when currencyMatched is set. An empty or
                // "0" rate is stored as 1.
                if (TextUtils.isEmpty(exchangeRateInput.getText()) &&!currencyMatched) {
                    if (showToast) {
                        rateLayout.setError("  ");
                    }
                    b = false;
                } else {
                    rateLayout.setError("");
                    if (!TextUtils.isEmpty(exchangeRateInput.getText()) && !exchangeRateInput.getText().toString().equals("0")) {
                        account.setExchangeRate(MoneyUtils.formateExchangeRate(Double.valueOf(exchangeRateInput.getText().toString())));
                    } else {
                        account.setExchangeRate(1);
                    }
                }
            }
            if (baseAmountLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(baseAmountInput.getText()) && !currencyMatched) {
                    if (showToast) {
                        baseAmountLayout.setError("  ");
                    }
                    b = false;
                } else {
                    baseAmountLayout.setError("");
                    // An empty or "0" base amount is stored as 0.
                    if (TextUtils.isEmpty(baseAmountInput.getText()) || baseAmountInput.getText().toString().equals("0")) {
                        account.setAccountsSumMoney2(0);
                    } else {
                        account.setAccountsSumMoney2(MoneyUtils.formate(new Double(baseAmountInput.getText().toString())));
                    }
                }
            }
            if (cnyRateLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(cnyRate.getText())) {
                    if (showToast) {
                        cnyRateLayout.setError("  ");
                    }
                    b = false;
                } else {
                    cnyRateLayout.setError("");
                    // A "0" rate is stored as 1.
                    if (TextUtils.isEmpty(cnyRate.getText()) || cnyRate.getText().toString().equals("0")) {
                        account.setExchangeRate2(1);
                    } else {
                        account.setExchangeRate2(MoneyUtils.formateExchangeRate(new Double(cnyRate.getText().toString())));
                    }
                }
            }
            if (cnySumLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(cnySum.getText())) {
                    if (showToast) {
                        cnySumLayout.setError("  ");
                    }
                    b = false;
                } else {
                    cnySumLayout.setError("");
                    account.setAccountsSumMoney3(MoneyUtils.formate(new Double(cnySum.getText().toString())));
                }
            }
            if (cnyLayout.getVisibility() == View.VISIBLE) {
                // With no time given, the rate time defaults to now.
                if (TextUtils.isEmpty(endTimeInput.getText())) {
                    account.setTimeOfExchangeRate(DateUtils.getLongAccountExchangeDate(System.currentTimeMillis()));
                } else {
                    account.setTimeOfExchangeRate(DateUtils.getAccountExchangeDate(endTimeInput.getText().toString()));
                }
            }
        }
        //更新计算数据
        if (b) {
            updatePreTaxTotal();
        }
        if (accountPolicy != null && showToast) {
            // Over-limit entries that are not allowances stop here with false. Confirming the
            // dialog goes on to the train-number check instead of returning true.
            if (b && AccountUtils.INSTANCE.isExceed(accountPolicy, account) && !AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                // 超标，不允许提交
                new AlertDialog.Builder(getActivity(), R.style.DialogStyle).setTitle(R.string.account_is_exceed).setMessage(R.string.account_is_exceed_continue_submit).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        validateTrafficNo(accountEntity);
                    }
                }).create().show();
                b = false;
            }
        }
        if (companyInfo != null) {
            if (companyInfo.getAccountMaxAttachments() != null && companyInfo.getAccountMaxAttachments() > 0) {
                // When the company sets a maximum above 0, personal entries need at least one
                // attachment. Company-paid entries need none.
                if (attachments.size() == 0 && !account.isCorpAccounts()) {
                    if(showToast)
                        Toast.makeText(getContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    b = false;
                }
            }
        }
        if (b) {
            int result = presenter.validate(account, getActivity(), showToast, this.accountPolicy);
            // A presenter result below the success code counts as a pass. An auth boss passes
            // whatever the presenter returns, but still needs every check above to pass.
            if (result < ResultCodeResolver.CODES.getSuccessCode()) {
                return true;
            }
            if (staff != null && staff.isAuthBoss()) {
                return true;
            }
        }
        return false;
    }
}
