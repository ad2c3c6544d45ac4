package com.obdevo.nortavel.account.edit;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.CurrencyExchange;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.photo.PhotoViewActivity;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import com.obdevo.nortavel.view.PercentDoubeChangeListener;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Fragment that shows one account entry, either for editing or read-only depending on editable.
 * bindListeners must run after every view field, account and editable are set, because it reads
 * them all without null checks.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    private RadioGroup taxDeductGroup;
    private RadioButton taxDeductYes;
    private RadioButton taxDeductNo;
    private EditText remarkInput;
    private EditText auditInfoInput;
    private EditText arrivalCityInput;
    private EditText departureEdit;
    private EditText reasonInput;
    private EditText departureTimeInput;
    private EditText arrivalTimeInput;
    private EditText city;
    private EditText allowancePolicyInput;
    private EditText startDateEdit;
    private EditText endDateInput;
    public TextInputLayout projectLayout;
    private EditText projectInput;
    private EditText payTypeInput;
    private EditText payAccountEdit;
    private EditText categoryInput;
    private EditText convertedAmountInput;
    private EditText convertedCurrencyInput;
    private EditText companyAmountInput;
    private EditText companyCurrencyInput;
    private AttachmentAdapter attachmentAdapter;
    private EditText mileageInput;
    private RecyclerView attachmentList;
    private EditText invoiceNumberInput;
    private EditText invoiceCodeInput;
    private EditText dateInput;
    private EditText endTimeInput;
    private TextInputLayout exchangeRateLayout;
    private EditText exchangeRateInput;
    private TextInputLayout baseAmountLayout;
    private EditText baseAmountInput;
    private TextInputLayout cnyRateLayout;
    private EditText cnyRate;
    private TextInputLayout cnySumLayout;
    private EditText cnySum;
    private TextView confirmLabel;
    private CheckBox confirmCheck;
    private EditText staffNameEdit;
    private boolean editable;
    private Company company;
    private Account account;
    private HashSet<CurrencyExchange> currencyExchanges;
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private TextInputLayout titleLayout;
    private EditText titleInput;
    private EditText placeInput;
    private RecyclerView staffList;
    private EditText noteInput;
    private TextInputLayout invoiceTypeLayout;
    private EditText invoiceTypeInput;
    private TextInputLayout taxRateLayout;
    private EditText taxRateInput;
    private EditText peopleCountInput;
    private RecyclerView travellerList;
    private TravellerAdapter travellerAdapter;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private String photoFileName = "";
    private boolean currencyMatched = false;
    private boolean baseCurrencyCny = false;

    /**
     * Consumes every touch by returning true, so the field never takes focus, opens the keyboard
     * or reaches a picker. Used for read-only display and for entries that came from an order or
     * invoice.
     */
    private class TouchBlocker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Wires all input behaviour for the current mode. The amount fields form a chain: amount, then
     * converted amount, then company amount, plus base amount and CNY sum. setText fires the next
     * field's TextWatcher synchronously, so one keystroke updates the whole chain.
     */
    private void bindListeners(){
        if(editable) {

            // Only account types 10 and 11 route amount touches to this fragment's onTouch.
            if (account.getAccountsType() == 10 || account.getAccountsType() == 11)
                amountEdit.setOnTouchListener(this);
            departureEdit.setOnTouchListener(this);
            city.setOnTouchListener(this);
            arrivalCityInput.setOnTouchListener(this);
            payTypeInput.setOnTouchListener(this);
            dateInput.setOnTouchListener(this);
            endTimeInput.setOnTouchListener(this);
            startDateEdit.setOnTouchListener(this);
            endDateInput.setOnTouchListener(this);
            allowancePolicyInput.setOnTouchListener(this);
            auditInfoInput.setOnTouchListener(this);
            staffNameEdit.setOnTouchListener(this);
            payAccountEdit.setOnTouchListener(this);

            currencyInput.setOnTouchListener(this);

            categoryInput.setOnTouchListener(this);

            invoiceTypeInput.setOnTouchListener(this);
            // Trailing icon is the drop-down arrow while empty and the clear icon once text
            // exists. The watcher below keeps it in sync.
            categoryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(categoryInput.getText().toString().trim()) ? R.drawable.drop_down : R.drawable.input_clean, 0);
            categoryInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-checked on every change, so the icon stops updating once the fragment is
                    // no longer editable.
                    if (editable) {
                        categoryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? R.drawable.drop_down : R.drawable.input_clean, 0);
                    }
                }
            });

            /**
             * 汇率变化时
             * 1、回写原币金额至【汇率】旁边控件
             * 2、重新计算人民币金额
             */
            exchangeRateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With the exchange rate cleared, base amount shows 0. An unmatched currency
                    // forces the CNY sum to 0. A matched one converts the amount directly with the
                    // CNY rate, e.g. 100 × 6.5 = 650.
                    if (TextUtils.isEmpty(s.toString())) {
                        baseAmountInput.setText("0");
                        if (!currencyMatched) {
                            cnySum.setText("0");
                            return;
                        }
                        if (TextUtils.isEmpty(cnyRate.getText()))
                            return;
                        double _tempMoney = amountEdit.getMoney();
                        String rateString = cnyRate.getText().toString();
                        AccountUtils accountUtils = AccountUtils.INSTANCE;
                        double cny = accountUtils.parseFormatRateMoney(rateString);

                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * cny)));
                    } else {

                        // With a rate present, base amount = amount × rate, e.g. 100 × 0.9 = 90.
                        // The CNY sum is then worked from the base amount text as displayed, not
                        // from the raw product. So the output of formateBigDecimal must stay a
                        // plain decimal that new Double can parse.
                        double _tempMoney = amountEdit.getMoney();
                        String rateString = s.toString();

                        AccountUtils accountUtils = AccountUtils.INSTANCE;
                        double rate = accountUtils.parseFormatRateMoney(rateString);
                        baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));//计算需要用到原币金额，所以先设置原币金额
                        if (TextUtils.isEmpty(cnyRate.getText()))
                            return ;
                        double amount = MoneyUtils.formate(new Double(baseAmountInput.getText().toString())); // 原币
                        double cny = accountUtils.parseFormatRateMoney(cnyRate.getText().toString());
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(cny * amount)));
                    }
                }
            });

            /**
             * 人民币汇率
             */
            cnyRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                AccountUtils accountUtils = AccountUtils.INSTANCE;
                // When both the company base currency and this entry are CNY, the CNY sum equals
                // the amount whatever rate is typed.
                if (baseCurrencyCny && currencyInput.getText().toString().equals("CNY")) {
                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amountEdit.getMoney())));
                } else if (TextUtils.isEmpty(s.toString())) {
                    cnySum.setText("0");
                } else {
                    double rate = accountUtils.parseFormatRateMoney(s.toString());
                    // 外汇
                    if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                        double amount = Double.parseDouble(baseAmountInput.getText().toString()); // 原币
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amount * rate)));
                    } else {
                        // Without an exchange rate, only a matched currency converts the amount
                        // directly; otherwise the CNY sum is 0.
                        if (!currencyMatched) {
                            cnySum.setText("0");
                        } else {
                            double _tempMoney = amountEdit.getMoney();
                            cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));
                        }
                    }
                }
                }
            });
            // The CNY sum and base amount are computed only; a click explains that. The layouts
            // must carry a hint, because getHint().toString() is called on it.
            cnySum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), cnySumLayout.getHint().toString() + "自动计算，不允许修改", Toast.LENGTH_SHORT).show();
                }
            });
            baseAmountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), baseAmountLayout.getHint().toString() + "自动计算，不允许修改", Toast.LENGTH_SHORT).show();
                }
            });

            // The tax-deduct choices become clickable only for a non-zero tax rate. At zero they
            // keep their layout state.
            if (account.getTaxRate() != 0) {
                taxDeductGroup.setClickable(true);
                taxDeductYes.setClickable(true);
                taxDeductNo.setClickable(true);
            }
            // With no start date, both choices are cleared. A null tax-deduct value leaves both
            // choices as they are.
            if (account.getAccountsStartData() == null) {
                this.taxDeductYes.setChecked(false);
                this.taxDeductNo.setChecked(false);
            } else if (account.getTaxDeduct() != null && account.getTaxDeduct()) {
                this.taxDeductNo.setChecked(false);
                this.taxDeductYes.setChecked(true);
            } else if (account.getTaxDeduct() != null && !account.getTaxDeduct()) {
                this.taxDeductYes.setChecked(false);
                this.taxDeductNo.setChecked(true);
            }
        }else {
            // Read-only mode blocks touches on every field and strips backgrounds and trailing
            // icons so they read as plain text. It also hides the attachment, traveller and staff
            // lists.
            TouchBlocker blocker = new TouchBlocker(); //displaying only mode
            titleInput.setOnTouchListener(blocker);
            placeInput.setOnTouchListener(blocker);
            auditInfoInput.setOnTouchListener(blocker);
            currencyInput.setOnTouchListener(blocker);
            remarkInput.setOnTouchListener(blocker);
            peopleCountInput.setOnTouchListener(blocker);
            reasonInput.setOnTouchListener(blocker);
            payTypeInput.setOnTouchListener(blocker);
            payAccountEdit.setOnTouchListener(blocker);
            projectInput.setOnTouchListener(blocker);
            dateInput.setOnTouchListener(blocker);
            endTimeInput.setOnTouchListener(blocker);
            cnyRate.setOnTouchListener(blocker);
            exchangeRateInput.setOnTouchListener(blocker);
            cnySum.setOnTouchListener(blocker);
            baseAmountInput.setOnTouchListener(blocker);
            departureTimeInput.setOnTouchListener(blocker);
            arrivalTimeInput.setOnTouchListener(blocker);
            departureEdit.setOnTouchListener(blocker);
            city.setOnTouchListener(blocker);
            startDateEdit.setOnTouchListener(blocker);
            endDateInput.setOnTouchListener(blocker);
            allowancePolicyInput.setOnTouchListener(blocker);
            staffNameEdit.setOnTouchListener(blocker);
            mileageInput.setOnTouchListener(blocker);
            arrivalCityInput.setOnTouchListener(blocker);
            categoryInput.setOnTouchListener(blocker);
            currencyInput.setOnTouchListener(blocker);
            noteInput.setOnTouchListener(blocker);
            invoiceTypeInput.setOnTouchListener(blocker);
            taxRateInput.setOnTouchListener(blocker);
            categoryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            attachmentList.setVisibility(View.GONE);
            travellerList.setVisibility(View.GONE);
            staffList.setVisibility(View.GONE);
            invoiceCodeInput.setOnTouchListener(blocker);
            invoiceCodeInput.setBackgroundDrawable(null);
            invoiceNumberInput.setOnTouchListener(blocker);
            invoiceNumberInput.setBackgroundDrawable(null);
            titleInput.setBackgroundDrawable(null);
            placeInput.setBackgroundDrawable(null);
            auditInfoInput.setBackgroundDrawable(null);
            currencyInput.setBackgroundDrawable(null);
            remarkInput.setBackgroundDrawable(null);
            peopleCountInput.setBackgroundDrawable(null);
            reasonInput.setBackgroundDrawable(null);
            payTypeInput.setBackgroundDrawable(null);
            payAccountEdit.setBackgroundDrawable(null);
            projectInput.setBackgroundDrawable(null);
            dateInput.setBackgroundDrawable(null);
            endTimeInput.setBackgroundDrawable(null);
            cnyRate.setBackgroundDrawable(null);
            exchangeRateInput.setBackgroundDrawable(null);
            cnySum.setBackgroundDrawable(null);
            baseAmountInput.setBackgroundDrawable(null);
            departureTimeInput.setBackgroundDrawable(null);
            arrivalTimeInput.setBackgroundDrawable(null);
            departureEdit.setBackgroundDrawable(null);
            city.setBackgroundDrawable(null);
            startDateEdit.setBackgroundDrawable(null);
            endDateInput.setBackgroundDrawable(null);
            allowancePolicyInput.setBackgroundDrawable(null);
            invoiceTypeInput.setBackgroundDrawable(null);
            taxRateInput.setBackgroundDrawable(null);
            staffNameEdit.setBackgroundDrawable(null);
            mileageInput.setBackgroundDrawable(null);
            arrivalCityInput.setBackgroundDrawable(null);
            categoryInput.setBackgroundDrawable(null);
            convertedAmountInput.setBackgroundDrawable(null);
            companyAmountInput.setBackgroundDrawable(null);
            convertedCurrencyInput.setBackgroundDrawable(null);
            companyCurrencyInput.setBackgroundDrawable(null);
            payTypeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            payAccountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditInfoInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            departureEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            allowancePolicyInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            invoiceTypeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            taxRateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            noteInput.setBackgroundDrawable(null);
            confirmCheck.setClickable(false);
            taxDeductYes.setClickable(false);
            taxDeductNo.setClickable(false);
        }

        TextWatcher changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() == null) {
                }
            }
        };
        titleInput.addTextChangedListener(changeWatcher);
        placeInput.addTextChangedListener(changeWatcher);
        auditInfoInput.addTextChangedListener(changeWatcher);
        currencyInput.addTextChangedListener(changeWatcher);
        remarkInput.addTextChangedListener(changeWatcher);
        peopleCountInput.addTextChangedListener(changeWatcher);
        reasonInput.addTextChangedListener(changeWatcher);
        payTypeInput.addTextChangedListener(changeWatcher);
        payAccountEdit.addTextChangedListener(changeWatcher);
        projectInput.addTextChangedListener(changeWatcher);
        dateInput.addTextChangedListener(changeWatcher);
        endTimeInput.addTextChangedListener(changeWatcher);
        cnyRate.addTextChangedListener(changeWatcher);
        exchangeRateInput.addTextChangedListener(changeWatcher);
        cnySum.addTextChangedListener(changeWatcher);
        baseAmountInput.addTextChangedListener(changeWatcher);
        noteInput.addTextChangedListener(changeWatcher);
        departureTimeInput.addTextChangedListener(changeWatcher);
        arrivalTimeInput.addTextChangedListener(changeWatcher);
        departureEdit.addTextChangedListener(changeWatcher);
        city.addTextChangedListener(changeWatcher);
        startDateEdit.addTextChangedListener(changeWatcher);
        endDateInput.addTextChangedListener(changeWatcher);
        allowancePolicyInput.addTextChangedListener(changeWatcher);
        staffNameEdit.addTextChangedListener(changeWatcher);
        mileageInput.addTextChangedListener(changeWatcher);
        arrivalCityInput.addTextChangedListener(changeWatcher);
        invoiceNumberInput.addTextChangedListener(changeWatcher);
        invoiceTypeInput.addTextChangedListener(changeWatcher);
        taxRateInput.addTextChangedListener(changeWatcher);

        /**
         * 金额变化时，重新计算换算金额、原币金额及人民币金额
         */
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty amount zeroes all three derived fields and stops. Setting "0" on the
                // converted amount still sets the company amount to 0 through its watcher.
                if (TextUtils.isEmpty(s)) {
                    convertedAmountInput.setText("0");
                    baseAmountInput.setText("0");
                    cnySum.setText("0");
                    return;
                }
                AccountUtils accountUtils = AccountUtils.INSTANCE;
                // Converted starts equal to the amount. It is multiplied only when the two
                // currencies differ and a from→to pair exists, e.g. 100 × 7.1 = 710. With no
                // matching pair, or no exchange set, converted stays equal to the amount. The set
                // is a HashSet, so if several pairs match, which one wins is not fixed.
                double converted = accountUtils.parseFormatMoney(s.toString());
                if (!currencyInput.getText().toString().equals(convertedCurrencyInput.getText().toString())
                        && currencyExchanges != null) {
                    for (CurrencyExchange exchange : currencyExchanges) {
                        if (exchange.getCurrencyF().equals(currencyInput.getText().toString())
                                && exchange.getCurrencyT().equals(convertedCurrencyInput.getText().toString())) {
                            converted = CurrencyUtils.multiply(converted, Double.valueOf(exchange.getExchange()));
                            break;
                        }
                    }
                }
                // Writes the raw double, unformatted. Setting it triggers the converted-amount
                // watcher, which recomputes the company amount.
                convertedAmountInput.setText(String.valueOf(converted));

                double amount = accountUtils.parseFormatMoney(s.toString());
                // Base amount is recomputed only while the exchange-rate row is visible. An empty
                // rate gives 0.
                if (exchangeRateLayout.getVisibility() == View.VISIBLE) {
                    String rateString = exchangeRateInput.getText().toString();
                    if (!TextUtils.isEmpty(rateString)) {
                        double rate = accountUtils.parseFormatRateMoney(rateString);
                        baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(rate * amount)));
                    } else {
                        baseAmountInput.setText("0");
                    }
                }
                // While the CNY rate row is hidden, the CNY sum is left as it was.
                if (cnyRateLayout.getVisibility() != View.VISIBLE)
                    return;
                // Same precedence as the CNY rate watcher: a CNY entry in a CNY-based company
                // copies the amount. Otherwise a foreign rate goes through the base amount, then a
                // matched currency converts directly, and anything else gives 0.
                if (baseCurrencyCny && currencyInput.getText().toString().equals("CNY")) {
                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amount)));
                } else if (!TextUtils.isEmpty(cnyRate.getText())) {
                    double rate = accountUtils.parseFormatRateMoney(cnyRate.getText().toString());
                    // 外汇
                    if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                        // Reads the base amount just written above, so this depends on that step
                        // running first within this same callback.
                        double baseAmount = Double.parseDouble(baseAmountInput.getText().toString()); // 原币
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(baseAmount * rate)));
                    } else if (!currencyMatched) {
                        cnySum.setText("0");
                    } else {
                        double _tempMoney = amountEdit.getMoney();
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));
                    }
                } else {
                    cnySum.setText("0");
                }
            }
        });
        taxRateInput.addTextChangedListener(new PercentDoubeChangeListener(taxRateInput, getActivity()));

        /**
         * 换算金额变化时，按公司汇率计算公司币种金额
         */
        convertedAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Company amount = converted amount × the stored company rate for the converted
                // currency, e.g. 710 × 0.14 = 99.4. If no rate is stored, it equals the converted
                // amount.
                if (TextUtils.isEmpty(s)) {
                    companyAmountInput.setText("0");
                } else {
                    double amount = AccountUtils.INSTANCE.parseFormatMoney(s.toString());
                    CompanyExchangeRate companyExchangeRate = PreferenceUtils.getInstance(getActivity())
                            .getCompanyExchangeRate(convertedCurrencyInput.getText().toString(), account.getCompanyId());
                    double companyAmount = companyExchangeRate != null
                            ? CurrencyUtils.multiply(amount, companyExchangeRate.getRate()) : amount;
                    companyAmountInput.setText(String.valueOf(companyAmount));
                }
            }
        });

        if (!TextUtils.isEmpty(account.getInvoiceIdV2())) {
            account.setInvoiceIdV2(account.getInvoiceIdV2());
            if (!TextUtils.isEmpty(account.getDepartDepthPath())) {
                account.setDepartDepthPath(account.getDepartDepthPath());
            }
            if (!TextUtils.isEmpty(account.getDepthPath())) {
                account.setDepthPath(account.getDepthPath());
            }
            // The audit text is filled or cleared only for entries with an invoiceIdV2; otherwise
            // it keeps whatever it held.
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                auditInfoInput.setText(account.getAuditInfo());
            } else {
                auditInfoInput.setText("");
            }
        }

        // 来自订单或发票的记账不允许修改金额、币种等
        if (!TextUtils.isEmpty(account.getOid()) || !TextUtils.isEmpty(account.getInvoiceId())) {
            // Each field gets its own blocker. Amount, currency and the converted pair are
            // disabled outright. These replace any listeners set above, whatever the editable
            // mode.
            payTypeInput.setOnTouchListener(new TouchBlocker());
            payAccountEdit.setOnTouchListener(new TouchBlocker());
            dateInput.setOnTouchListener(new TouchBlocker());
            endTimeInput.setOnTouchListener(new TouchBlocker());
            amountEdit.setEnabled(false);
            currencyInput.setEnabled(false);
            convertedAmountInput.setEnabled(false);
            convertedCurrencyInput.setEnabled(false);
            taxDeductGroup.setClickable(false);
            invoiceTypeLayout.setVisibility(View.GONE);
            // Only type 16 keeps the tax rate row visible here. A zero rate leaves the field empty
            // rather than showing 0%.
            if (account.getAccountsType() == 16) {
                taxRateLayout.setVisibility(View.VISIBLE);
                if (account.getTaxRate() != 0) {
                    // The stored rate is a fraction shown as a whole percent, truncated toward
                    // zero, e.g. 0.06 → 6%.
                    int percent = (int) (account.getTaxRate() * 100.0);
                    taxRateInput.setText(percent + "%");
                }
            } else {
                taxRateLayout.setVisibility(View.GONE);
            }
            // Looks up the pay account name among the company's cached pay accounts by package id.
            // If several match, the last one wins. If none match, the text is left unchanged.
            ArrayList<PayAccount> payAccounts = PreferenceUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId());
            if (!CommonUtils.INSTANCE.isListEmpty(payAccounts)) {
                for (PayAccount payAccount : payAccounts) {
                    if (payAccount.getPackageId().equals(account.getPackageId())) {
                        payAccountEdit.setText(payAccount.getName());
                    }
                }
            }
        }

        confirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Label turns red while the confirmation is unchecked and black once checked.
                confirmLabel.setTextColor(isChecked ? Color.BLACK : Color.RED);
            }
        });

        attachmentAdapter.setOnAttachmentClickListener(new AttachmentAdapter.OnAttachmentClickListener() {
            @Override
            public void onAddClick() {
                PopMenuUtil.showPopMenu(getActivity(), R.layout.dialog_comment_choose_attachment, rootView,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tv_dialog_choose_cancell:
                                        PopMenuUtil.dismissPopMenu();
                                        return;
                                    case R.id.tv_dialog_choose_gallery: {
                                        PopMenuUtil.dismissPopMenu();
                                        // The gallery may add only the remaining slots: company
                                        // maximum minus attachments already held, e.g. 9 − 3 = 6.
                                        // Without a company, the maximum is taken as 0.
                                        int maxAttachments = company != null ? company.getAccountMaxAttachments().intValue() : 0;
                                        getTakePhoto().onPickMultiple(maxAttachments - attachments.size());
                                        return;
                                    }
                                    case R.id.tv_dialog_choose_photograph: {
                                        PopMenuUtil.dismissPopMenu();
                                        // A millisecond timestamp names each capture so photos
                                        // don't overwrite each other. The name stays in
                                        // photoFileName, and the folder under external storage is
                                        // created before the Uri is handed to the camera.
                                        photoFileName = System.currentTimeMillis() + ".jpg";
                                        File file = new File(Environment.getExternalStorageDirectory(), "/sscl/" + photoFileName);
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        Uri uri = Uri.fromFile(file);
                                        getTakePhoto().onPickFromCapture(uri);
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            }
                        }, new int[]{R.id.tv_dialog_choose_photograph,
                                R.id.tv_dialog_choose_gallery,
                                R.id.tv_dialog_choose_cancell});
            }

            @Override
            public void onDeleteClick(int position) {
                // Removes by adapter position, then refreshes the whole list.
                attachments.remove(position);
                attachmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("start_type", 0);
                // The attachment travels as a Serializable extra under "simple_data", with
                // start_type 0.
                intent.putExtra("simple_data", (Serializable) attachments.get(position));
                startActivity(intent);
            }
        });
    }

}
