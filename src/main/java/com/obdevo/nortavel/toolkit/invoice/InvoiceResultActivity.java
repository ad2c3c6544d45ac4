/*
 * Shows the result of an invoice check passed in by the launching intent, and lets the user share
 * that result as text or book it as an account entry. onCreate parses the "simple_data" JSON,
 * fills the seller, buyer, total and line-item views, and builds both the summaryItems list and
 * the invoice entity from it. The account button runs queryInvoice, which looks the invoice up on
 * the server and then warns that it is already booked, calls saveInvoice, or goes on to
 * openAccountCalculator. openAccountCalculator hands an Account built from the invoice to the
 * calculator screen and closes this one. The invoice field is shared state: onCreate fills it, and
 * the network steps replace it with the server's copy before the next step reads it.
 */
package com.obdevo.nortavel.toolkit.invoice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceDetailEntity;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity;
import com.obdevo.nortavel.toolkit.invoice.entity.SummaryItem;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class InvoiceResultActivity extends BaseActivity {
    
    /**
     * The invoice being booked: onCreate builds it from the intent, queryInvoice's flatMap
     * replaces it on the io thread, and saveInvoice's success callback replaces it on the main
     * thread. openAccountCalculator reads whatever copy was stored last.
     */
    private InvoiceEntity invoice;
    /**
     * Label/value rows in the order onCreate adds them. Blank seller and buyer rows are left out,
     * and the share action turns the list into text keyed by each item's name2.
     */
    private ArrayList<SummaryItem> summaryItems = new ArrayList<>();
    /**
     * Stays null unless invoiceDetailData has at least one entry, which is why the share action
     * checks it before reading items.
     */
    private InvoiceDetailAdapter detailAdapter;
    /**
     * Created on first use by findCachedViewById; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Looks up the invoice by code and number. A Retrofit error is first passed through
     * RestErrorResume, then flatMap reduces the reply to a fresh bean whose data is either the
     * invoice or nothing. The subscriber uses that to pick toast, save or calculator, and
     * calculatorType is passed along unchanged to whichever step runs next.
     */
    private final void queryInvoice(final String calculatorType) {
        this.subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ThirdPartService.class)
                .selectInvoice(this.invoice.getInvoiceDataCode(), this.invoice.getInvoiceNumber())
                .onErrorResumeNext((Func1) new RestErrorResume())
                .flatMap(new Func1() {
            @Override
            public Object call(Object value) {
                // Untyped Func1 entry point; it casts the value and forwards to the typed overload
                // below.
                return this.call((CommonBean) value);
            }

            // Builds a new bean instead of passing the reply through, so only the data field
            // chosen below reaches the subscriber. Whenever the reply has data, the invoice field
            // is replaced by the parsed server copy before any branch is taken.
            public final Observable call(CommonBean it) {
                CommonBean callBack = new CommonBean();
                if (it.getData() != null) {
                    InvoiceResultActivity.this.invoice = InvoiceResultActivity.this.gson.fromJson(it.getData(), InvoiceEntity.class);
                    // rc 0 with no account id means the invoice is known but not yet booked, so
                    // the parsed invoice is passed on and onSuccess opens the calculator.
                    if (it.getRc() == 0 && InvoiceResultActivity.this.invoice.getAccountId() == null) {
                        callBack.setData(InvoiceResultActivity.this.gson.toJsonTree(InvoiceResultActivity.this.invoice));
                        return Observable.just(callBack);
                    }
                    // Either the server reports 1001 or the invoice already carries an account id.
                    // The invoice is still passed on, so onSuccess finds the account id and shows
                    // the same warning again if it is set.
                    if (it.getRc() == 1001 || InvoiceResultActivity.this.invoice.getAccountId() != null) {
                        InvoiceResultActivity.this.invoice = InvoiceResultActivity.this.gson.fromJson(it.getData(), InvoiceEntity.class);
                        callBack.setData(InvoiceResultActivity.this.gson.toJsonTree(InvoiceResultActivity.this.invoice));
                        // shown from the main thread: this runs on an io thread, where a toast throws
                        InvoiceResultActivity.this.runOnUiThread(() -> Toast.makeText(InvoiceResultActivity.this, "此发票已经记过账了", Toast.LENGTH_LONG).show());
                        return Observable.just(callBack);
                    }
                } else if (it.getRc() == 2007) {
                    callBack.setData(it.getData());
                    return Observable.just(callBack);
                }

                // Every other case, for example data present but rc neither 0 nor 1001 with no
                // account id, yields a bean with no data set.
                return Observable.just(callBack);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(this.actionHandler, InvoiceResultActivity.this) {
            @Override
            protected void onLogicError(int code, String message, JsonElement data) {
                super.onLogicError(code, message, data);
                // True for every code except 2007, 1001 included, so only 2007 falls through to
                // saveInvoice.
                if (code == 1001 || code != 2007) {
                    Toast.makeText(InvoiceResultActivity.this, "此发票已经记过账了", Toast.LENGTH_LONG).show();
                    return;
                }

                InvoiceResultActivity.this.saveInvoice(calculatorType);
            }

            @Override
            protected void onSuccess(JsonElement data) {
                // Data here is the invoice put into the bean by flatMap; a null means nothing
                // usable came back, and the invoice is saved instead.
                if (data != null) {
                    InvoiceResultActivity.this.invoice = InvoiceResultActivity.this.gson.fromJson(data, InvoiceEntity.class);
                    // Only an invoice with no account id is opened in the calculator; one that has
                    // an id is treated as already booked.
                    if (InvoiceResultActivity.this.invoice.getAccountId() == null) {
                        InvoiceResultActivity.this.openAccountCalculator(calculatorType);
                    } else {
                        Toast.makeText(InvoiceResultActivity.this, "此发票已经记过账了", Toast.LENGTH_LONG).show();
                    }
                } else {
                    InvoiceResultActivity.this.saveInvoice(calculatorType);
                }

            }
        }));
    }

    /**
     * Posts the current invoice, which queryInvoice may already have replaced with the server's
     * copy. On success the entity the server returns becomes the invoice and is opened in the
     * calculator. Any logic error shows the already-booked warning.
     */
    private final void saveInvoice(final String calculatorType) {
        this.subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ThirdPartService.class)
                .saveInvoice(this.invoice).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(this.actionHandler, InvoiceResultActivity.this) {
            @Override
            protected void onLogicError(int code, String message, JsonElement data) {
                super.onLogicError(code, message, data);
                Toast.makeText(InvoiceResultActivity.this, "此发票已经记过账了", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onSuccess(JsonElement data) {
                // Replaces the local entity with the saved one, so openAccountCalculator sees the
                // server's id and account id; a non-empty account id there means nothing opens.
                InvoiceResultActivity.this.invoice = InvoiceResultActivity.this.gson.fromJson(data, InvoiceEntity.class);
                InvoiceResultActivity.this.openAccountCalculator(calculatorType);
            }
        }));
    }

    /**
     * Does nothing unless the invoice's account id is empty. Otherwise it builds an Account from
     * the invoice totals, starts the calculator with that account, the calculator type and the
     * invoice, and finishes this screen.
     */
    private final void openAccountCalculator(String calculatorType) {
        if (CommonUtils.INSTANCE.isTextEmpty(this.invoice.getAccountId())) {
            Account account = new Account();
            account.setInvoiceId(this.invoice.getInvoiceId());
            // All three sum fields start from the same tax-inclusive total.
            account.setAccountsSumMoney(this.invoice.getTotalTaxSum());
            account.setAccountsSumMoney2(this.invoice.getTotalTaxSum());
            account.setAccountsSumMoney3(this.invoice.getTotalTaxSum());
            account.setPreTaxTotal(this.invoice.getTotalAmount());
            // Tax is the tax-inclusive total minus the pre-tax amount, e.g. 113.0 - 100.0 = 13.0.
            account.setTax(account.getAccountsSumMoney3() - account.getPreTaxTotal());
            account.setInvoiceTypeCode(this.invoice.getInvoiceTypeCode());
            account.setAccountsDescription(this.invoice.getSalesName());
            double taxRate;
            // Both branches compute tax / (total - tax), which equals tax / pre-tax amount: 13.0 /
            // (113.0 - 13.0) = 0.13 before MoneyUtils.formate. The "account_calculator" branch
            // computes it without the zero check that the other path makes.
            if (calculatorType.equals("account_calculator")) {
                taxRate = account.getTax() / (account.getAccountsSumMoney3() - account.getTax());
                account.setTaxRate(MoneyUtils.formate(taxRate));
            } else if (account.getAccountsSumMoney3() == 0.0D) {
                account.setTaxRate(0.0D);
            } else {
                taxRate = account.getTax() / (account.getAccountsSumMoney3() - account.getTax());
                account.setTaxRate(MoneyUtils.formate(taxRate));
            }

            Intent intent = new Intent(this, AccountCalculatorActivityReplace.class);
            intent.putExtra("delivery_entity", (Serializable) account);
            // The empty string the button sends when no type was given is not forwarded, so the
            // calculator then receives no "account_calculator" extra.
            if (!TextUtils.isEmpty(calculatorType)) {
                intent.putExtra("account_calculator", calculatorType);
            }

            intent.putExtra("delivery_entity_sub", (Parcelable) this.invoice);
            this.startActivity(intent);
            // Closing here means going back from the calculator does not return to this result
            // screen.
            this.finish();
        }

    }

    /**
     * Returns the view for an id, calling findViewById only once per id. A null result is also
     * stored, and because a stored null reads the same as a missing entry, the lookup runs again
     * on each call for that id.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * Builds the whole screen from the intent: "simple_data" holds the check result as JSON, while
     * "delivery_entity" and "delivery_entity_sub" hold the invoice code and number. Each optional
     * key fills its view, adds a summary row and sets the matching invoice field; a missing key
     * leaves all three untouched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole body sits in a try block; sneakyThrow rethrows whatever it throws unchanged
        // instead of wrapping it.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_invoice_result);
            // Color.WHITE (-1) is opaque white as an ARGB int. MEASURED_STATE_MASK equals
            // 0xFF000000, which serves here as opaque black.
            this.toolbar.setBackgroundColor(Color.WHITE);
            this.toolbar.setTitleTextColor(ViewCompat.MEASURED_STATE_MASK);
            this.toolbar.setNavigationIcon(R.drawable.icon_check_in_back);
            JsonObject jsonObject = this.gson.fromJson(this.getIntent().getStringExtra("simple_data"), JsonObject.class);
            // The success layout is always shown and the empty layout always hidden; this screen
            // has no failure state of its own.
            NestedScrollView layout_invoice_result_success = (NestedScrollView) this.findCachedViewById(R.id.layout_invoice_result_success);
            layout_invoice_result_success.setVisibility(View.VISIBLE);
            // With nested scrolling off on the scroll view, the inner layout and the list, scroll
            // gestures are not passed along the nested scrolling chain.
            ViewCompat.setNestedScrollingEnabled((NestedScrollView) this.findCachedViewById(R.id.layout_invoice_result_success), false);
            ViewCompat.setNestedScrollingEnabled((LinearLayout) this.findCachedViewById(R.id.layout_sub_invoice_result_success), false);
            ViewCompat.setNestedScrollingEnabled((RecyclerView) this.findCachedViewById(R.id.rv_invoice_result), false);
            LinearLayout layout_invoice_result_empty = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_empty);
            layout_invoice_result_empty.setVisibility(View.GONE);
            // A fresh entity each time the screen is created; the code and number below are what
            // queryInvoice sends to the server.
            this.invoice = new InvoiceEntity();
            String code = this.getIntent().getStringExtra("delivery_entity");
            String num = this.getIntent().getStringExtra("delivery_entity_sub");
            // Captured by the click listener; a null extra becomes an empty string when the button
            // is pressed.
            final String calculatorType = this.getIntent().getStringExtra("account_calculator");
            // Code and number are always the first two summary rows, even when the extras are
            // empty; the share action later drops empty values.
            this.summaryItems.add(new SummaryItem("", "发票代码", code));
            this.summaryItems.add(new SummaryItem("", "发票号码", num));
            TextView tv_invoice_result_code = (TextView) this.findCachedViewById(R.id.tv_invoice_result_code);
            tv_invoice_result_code.setText(code);
            TextView tv_invoice_result_num = (TextView) this.findCachedViewById(R.id.tv_invoice_result_num);
            tv_invoice_result_num.setText(num);
            this.invoice.setInvoiceDataCode(code);
            this.invoice.setInvoiceNumber(num);
            ((Button) this.findCachedViewById(R.id.btn_invoice_account)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (calculatorType != null) {
                        InvoiceResultActivity.this.queryInvoice(calculatorType);
                    } else {
                        InvoiceResultActivity.this.queryInvoice("");
                    }

                }
            });
            // The invoice type name becomes both a summary row and the screen title.
            if (jsonObject.has("invoiceTypeName")) {
                SummaryItem result = new SummaryItem();
                result.name2 = "票种";
                result.value = jsonObject.get("invoiceTypeName").getAsString();
                this.summaryItems.add(result);
                this.setTitle(result.value);
                this.invoice.setInvoiceTypeName(result.value);
            }

            if (jsonObject.has("billingTime")) {
                SummaryItem result = new SummaryItem();
                result.name2 = "开票日期";
                result.value = jsonObject.get("billingTime").getAsString();
                this.summaryItems.add(result);
                TextView tv_invoice_result_date = (TextView) this.findCachedViewById(R.id.tv_invoice_result_date);
                tv_invoice_result_date.setText(result.value);
                // The displayed date string is converted through DateUtils before it is stored, so
                // the view keeps the original text while the entity holds the converted value.
                this.invoice.setBillingTime(DateUtils.getLongDate(DateUtils.getAccountTime(result.value)));
            }

            // The query count is shown and shared but not stored on the invoice.
            if (jsonObject.has("checkNum")) {
                SummaryItem result = new SummaryItem();
                result.name2 = "查询次数";
                result.value = jsonObject.get("checkNum").getAsString();
                this.summaryItems.add(result);
                TextView tv_invoice_result_times = (TextView) this.findCachedViewById(R.id.tv_invoice_result_times);
                tv_invoice_result_times.setText(result.value);
            }

            if (jsonObject.has("totalTaxSum")) {
                SummaryItem result = new SummaryItem();
                result.name2 = "价税合计";
                result.value = jsonObject.get("totalTaxSum").getAsString();
                this.summaryItems.add(result);
                TextView tv_invoice_result_money = (TextView) this.findCachedViewById(R.id.tv_invoice_result_money);
                tv_invoice_result_money.setText(result.value);
                // An unparsable total shows as text but is stored as 0.0, e.g. "113.00" stores
                // 113.0 and "" stores 0.0.
                Double parsed = StringsKt.toDoubleOrNull(result.value);
                double totalTaxSum;
                if (parsed != null) {
                    totalTaxSum = parsed.doubleValue();
                } else {
                    totalTaxSum = 0.0D;
                }

                this.invoice.setTotalTaxSum(totalTaxSum);
            }

            if (jsonObject.has("salesName")) {
                // Seller name. The trimmed copy only decides whether the row is shown; the view
                // and the invoice get the untrimmed value.
                SummaryItem result = new SummaryItem(null, "(销售方)名称", jsonObject.get("salesName").getAsString());
                String value = result.value;
                // Trim characters <= ' ' from both ends
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                // First moves start forward past leading characters at or below a space, then
                // moves end back past trailing ones. For "  ab " start stops at 2 and end at 3,
                // giving "ab"; for an all-space or empty string start passes end and the slice is
                // empty.
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                // An empty trimmed value hides the row and keeps it out of summaryItems, so a
                // blank field is neither displayed nor shared.
                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_name);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_name);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_name);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                // Stored even when blank, so the entity keeps the server's exact text.
                this.invoice.setSalesName(result.value);
            }

            if (jsonObject.has("salesTaxpayerNum")) {
                // Same trim-and-show rule as the seller name, for the seller tax number.
                SummaryItem result = new SummaryItem(null, "(销售方)纳税人识别号", jsonObject.get("salesTaxpayerNum").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_tax_code);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_tax_code);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_tax_code);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setSalesTaxpayerNum(result.value);
            }

            if (jsonObject.has("salesTaxpayerAddress")) {
                // Same trim-and-show rule, for the seller address and phone.
                SummaryItem result = new SummaryItem(null, "(销售方)地址.电话", jsonObject.get("salesTaxpayerAddress").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_addr);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_addr);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_addr);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setSalesTaxpayerAddress(result.value);
            }

            if (jsonObject.has("salesTaxpayerBankAccount")) {
                // Same trim-and-show rule, for the seller bank and account.
                SummaryItem result = new SummaryItem(null, "(销售方)开户行及账号", jsonObject.get("salesTaxpayerBankAccount").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_bank);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_seller_bank);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_bank);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setSalesTaxpayerBankAccount(result.value);
            }

            // Hide the seller header when none of the seller rows is shown
            if (this.findCachedViewById(R.id.layout_invoice_result_seller_name).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_seller_tax_code).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_seller_addr).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_seller_bank).getVisibility() != View.VISIBLE) {
                // A row whose key was absent keeps whatever visibility the layout gives it, so
                // this check also depends on those defaults.
                View line_invoice_result_seller = this.findCachedViewById(R.id.line_invoice_result_seller);
                line_invoice_result_seller.setVisibility(View.GONE);
                TextView tv_invoice_result_seller_title = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_title);
                tv_invoice_result_seller_title.setVisibility(View.GONE);
            } else {
                View line_invoice_result_seller = this.findCachedViewById(R.id.line_invoice_result_seller);
                line_invoice_result_seller.setVisibility(View.VISIBLE);
                TextView tv_invoice_result_seller_title = (TextView) this.findCachedViewById(R.id.tv_invoice_result_seller_title);
                tv_invoice_result_seller_title.setVisibility(View.VISIBLE);
            }

            if (jsonObject.has("purchaserName")) {
                // Buyer rows repeat the seller rule: trim to decide visibility, keep the untrimmed
                // text. This one is the buyer name.
                SummaryItem result = new SummaryItem(null, "(购买方)名称", jsonObject.get("purchaserName").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_name);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_name);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_name);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setPurchaserName(result.value);
            }

            if (jsonObject.has("taxpayerNumber")) {
                // Same rule, for the buyer tax number.
                SummaryItem result = new SummaryItem(null, "(购买方)纳税人识别号", jsonObject.get("taxpayerNumber").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_tax_code);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_tax_code);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_tax_code);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setTaxpayerNumber(result.value);
            }

            if (jsonObject.has("taxpayerAddressOrId")) {
                // Same rule, for the buyer address and phone.
                SummaryItem result = new SummaryItem(null, "(购买方)地址.电话", jsonObject.get("taxpayerAddressOrId").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_addr);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_addr);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_addr);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setTaxpayerAddressOrId(result.value);
            }

            if (jsonObject.has("taxpayerBankAccount")) {
                // Same rule, for the buyer bank and account.
                SummaryItem result = new SummaryItem(null, "(购买方)开户行及账号", jsonObject.get("taxpayerBankAccount").getAsString());
                String value = result.value;
                int end = value.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    boolean isSpace = value.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isSpace) {
                            break;
                        }

                        --end;
                    }
                }

                if (TextUtils.isEmpty(value.subSequence(start, end + 1).toString())) {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_bank);
                    layout.setVisibility(View.GONE);
                } else {
                    LinearLayout layout = (LinearLayout) this.findCachedViewById(R.id.layout_invoice_result_buyer_bank);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_bank);
                    textView.setText(result.value);
                    this.summaryItems.add(result);
                }

                this.invoice.setTaxpayerBankAccount(result.value);
            }

            // Hide the buyer header when none of the buyer rows is shown
            if (this.findCachedViewById(R.id.layout_invoice_result_buyer_name).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_buyer_tax_code).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_buyer_addr).getVisibility() != View.VISIBLE
                    && this.findCachedViewById(R.id.layout_invoice_result_buyer_bank).getVisibility() != View.VISIBLE) {
                // Same header rule as for the seller: the line and title hide only when none of
                // the four buyer rows is visible.
                View line_invoice_result_buyer = this.findCachedViewById(R.id.line_invoice_result_buyer);
                line_invoice_result_buyer.setVisibility(View.GONE);
                TextView tv_invoice_result_buyer_title = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_title);
                tv_invoice_result_buyer_title.setVisibility(View.GONE);
            } else {
                View line_invoice_result_buyer = this.findCachedViewById(R.id.line_invoice_result_buyer);
                line_invoice_result_buyer.setVisibility(View.VISIBLE);
                TextView tv_invoice_result_buyer_title = (TextView) this.findCachedViewById(R.id.tv_invoice_result_buyer_title);
                tv_invoice_result_buyer_title.setVisibility(View.VISIBLE);
            }

            // Starts empty so the size check further down can run even when the key is missing.
            JsonArray detailArray = new JsonArray();
            if (jsonObject.has("invoiceDetailData")) {
                detailArray = jsonObject.get("invoiceDetailData").getAsJsonArray();
                List<InvoiceDetailEntity> details = new ArrayList<>();

                // Each element must be a JSON object holding every key read below; blank numeric
                // strings fall back to 0 instead of being parsed.
                for (JsonElement it : detailArray) {
                    JsonObject detailObject = it.getAsJsonObject();
                    int lineNum;
                    // The blank check comes first because a blank string would not convert to a
                    // number.
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("lineNum").getAsString())) {
                        lineNum = detailObject.get("lineNum").getAsInt();
                    } else {
                        lineNum = 0;
                    }

                    // Name, model and unit are taken as plain strings with no blank handling.
                    String itemName = detailObject.get("goodserviceName").getAsString();
                    String itemModel = detailObject.get("model").getAsString();
                    String itemUnit = detailObject.get("unit").getAsString();
                    double itemNumber;
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("number").getAsString())) {
                        itemNumber = detailObject.get("number").getAsDouble();
                    } else {
                        itemNumber = 0.0D;
                    }

                    double itemPrice;
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("price").getAsString())) {
                        itemPrice = detailObject.get("price").getAsDouble();
                    } else {
                        itemPrice = 0.0D;
                    }

                    double itemSum;
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("sum").getAsString())) {
                        itemSum = detailObject.get("sum").getAsDouble();
                    } else {
                        itemSum = 0.0D;
                    }

                    double itemTax;
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("tax").getAsString())) {
                        itemTax = detailObject.get("tax").getAsDouble();
                    } else {
                        itemTax = 0.0D;
                    }

                    double itemTaxRate;
                    if (CommonUtils.INSTANCE.isNotBlank(detailObject.get("taxRate").getAsString())) {
                        // The "##%" pattern turns a percent string into a fraction, e.g. "13%"
                        // parses to 0.13. A label with no percent, such as 免税, has no rate.
                        try {
                            // DecimalFormat.parse reads from the start of the string and throws
                            // ParseException only when no number can be read there, which is the
                            // case this catch turns into 0.0.
                            itemTaxRate = (new DecimalFormat("##%")).parse(detailObject.get("taxRate").getAsString()).doubleValue();
                        } catch (ParseException e) {
                            itemTaxRate = 0.0D;
                        }
                    } else {
                        itemTaxRate = 0.0D;
                    }

                    // Arguments follow the constructor's order: line number, name, model, unit,
                    // quantity, price, amount, tax rate, tax.
                    details.add(new InvoiceDetailEntity(lineNum, itemName, itemModel, itemUnit, itemNumber, itemPrice, itemSum, itemTaxRate, itemTax));
                }

                // The list is stored as a new ArrayList, and the adapter below reads the list from
                // the entity.
                this.invoice.setInvoiceDetailDataList(new ArrayList<InvoiceDetailEntity>(details));
            }

            // The list is set up only for a non-empty array, so with no detail lines it keeps the
            // layout's visibility and detailAdapter stays null.
            if (detailArray.size() != 0) {
                RecyclerView rv_invoice_result = (RecyclerView) this.findCachedViewById(R.id.rv_invoice_result);
                rv_invoice_result.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(R.id.rv_invoice_result);
                // The layout manager is set before the adapter, so the list can lay its items out
                // as soon as it has data.
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                this.detailAdapter = new InvoiceDetailAdapter(this, this.invoice.getInvoiceDetailDataList());
                RecyclerView adapterView = (RecyclerView) this.findCachedViewById(R.id.rv_invoice_result);
                adapterView.setAdapter(this.detailAdapter);
            }

            // The remaining keys fill invoice fields only and change nothing on screen.
            if (jsonObject.has("invoiceTypeCode")) {
                this.invoice.setInvoiceTypeCode(jsonObject.get("invoiceTypeCode").getAsString());
            }

            if (jsonObject.has("checkCode")) {
                this.invoice.setCheckCode(jsonObject.get("checkCode").getAsString());
            }

            if (jsonObject.has("taxDiskCode")) {
                this.invoice.setTaxDiskCode(jsonObject.get("taxDiskCode").getAsString());
            }

            // Same rule as totalTaxSum: text that cannot be parsed is stored as 0.0.
            if (jsonObject.has("totalTaxNum")) {
                Double parsed = StringsKt.toDoubleOrNull(jsonObject.get("totalTaxNum").getAsString());
                double totalTaxNum;
                if (parsed != null) {
                    totalTaxNum = parsed.doubleValue();
                } else {
                    totalTaxNum = 0.0D;
                }

                this.invoice.setTotalTaxNum(totalTaxNum);
            }

            // Becomes the Account's pre-tax total in openAccountCalculator, so a missing or
            // unparsable value makes the whole total count as tax there.
            if (jsonObject.has("totalAmount")) {
                Double parsed = StringsKt.toDoubleOrNull(jsonObject.get("totalAmount").getAsString());
                double totalAmount;
                if (parsed != null) {
                    totalAmount = parsed.doubleValue();
                } else {
                    totalAmount = 0.0D;
                }

                this.invoice.setTotalAmount(totalAmount);
            }

            if (jsonObject.has("isBillMark")) {
                // Only the exact string "N" means false; any other value, "Y" or "" for example,
                // sets the mark.
                this.invoice.setBillMark(!"N".equals(jsonObject.get("isBillMark").getAsString()));
            }

            if (jsonObject.has("voidMark")) {
                // Only "0" means not void; "1" or any other string sets the void mark.
                this.invoice.setVoidMark(!"0".equals(jsonObject.get("voidMark").getAsString()));
            }

            if (jsonObject.has("goodsClerk")) {
                this.invoice.setGoodsClerk(jsonObject.get("goodsClerk").getAsString());
            }

            if (jsonObject.has("goodsClerk")) {
                this.invoice.setGoodsClerk(jsonObject.get("goodsClerk").getAsString());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the share item used below.
        this.getMenuInflater().inflate(R.menu.ticket_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share = menu.findItem(R.id.ticket_info_share);
        // Overrides the share item's title each time the menu is prepared.
        share.setTitle("分享发票查验结果");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share: summary rows and detail lines go into one JSON object, which is flattened to
        // plain text and sent with a standard send intent.
        if (item.getItemId() == R.id.ticket_info_share) {
            JsonObject jsonObject = new JsonObject();

            // Rows with empty values are skipped; a repeated label would overwrite the earlier
            // value, since addProperty replaces the key.
            for (SummaryItem summaryItem : this.summaryItems) {
                if (!TextUtils.isEmpty(summaryItem.value)) {
                    jsonObject.addProperty(summaryItem.name2, summaryItem.value);
                }
            }

            if (this.detailAdapter != null) {
                int itemCount = this.detailAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    String key = "明细" + i;
                    // Each detail entity is serialized by Gson and parsed back into a JsonObject
                    // so it nests under keys 明细0, 明细1 and so on.
                    jsonObject.add(key, this.gson.fromJson(this.gson.toJson(this.detailAdapter.getItem(i)), JsonObject.class));
                }
            }

            // Gson writes the object compactly, which the replacements below rely on, e.g.
            // {"发票代码":"123","票种":"x"}.
            String text = this.gson.toJson((JsonElement) jsonObject);
            // Braces become line breaks, so nested detail objects start and end on their own
            // lines.
            text = StringsKt.replace(text, "{", "\n", false);
            text = StringsKt.replace(text, "}", "\n", false);
            // Colons turn into full-width colons, commas into line breaks, and quotes are removed.
            // The example gives "\n发票代码：123\n票种：x\n". A value that itself holds a comma or colon
            // is changed the same way.
            text = new Regex(":").replace(text, "：");
            text = new Regex(",").replace(text, "\n");
            text = new Regex("\"").replace(text, "");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
            this.startActivity(intent);
            // The screen closes once the share chooser is launched, so the user does not come back
            // to it.
            this.finish();
        }

        // Returns the superclass result for every item, the share item included.
        return super.onOptionsItemSelected(item);
    }

    // Rethrows any throwable (including checked ones such as ParseException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable pass without being declared; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
