package com.obdevo.nortavel.account.edit;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.activity.ChooseAccountPolicyActivity;
import com.obdevo.nortavel.account.activity.FlightAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.account.activity.TrainAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.account.adapter.CompanyChoiceAdapter;
import com.obdevo.nortavel.account.adapter.DictSpinnerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountDict;
import com.obdevo.nortavel.account.model.Currency;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.staff.activity.StaffListActivity;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.FileUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import com.obdevo.nortavel.view.adapter.CommonRoundAdapter;
import com.obdevo.nortavel.view.adapter.RoundAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment for editing one account entry. Field touches open pickers, popups or other screens here
 * instead of typing, and each result goes back into account and the matching input.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    // View
    public TextInputLayout amountLayout;
    private TextInputLayout taxRateLayout;
    private EditText taxRateInput;
    private TextInputLayout rateLayout;
    private TextInputLayout baseAmountLayout;
    private EditText invoiceTypeInput;
    private MoneyEditText amountEdit;
    private EditText payTypeInput;
    private EditText payAccountEdit;
    private EditText currencyInput;
    private EditText auditInfoInput;
    private EditText auditNoteInput;
    private EditText remarkInput;
    private EditText startDateEdit;
    private EditText endDateInput;
    private EditText categoryInput;
    private EditText currency2;
    private EditText dateInput;
    private EditText endTimeInput;
    private DictSpinnerAdapter accountController;
    private CompanyChoiceAdapter exceedReasonAdapter;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private DatePickerDialog bookingDatePicker;
    private DatePickerDialog currentDatePicker;
    private ListPopupWindow departPopup;
    private ListPopupWindow payTypePopup;
    private ListPopupWindow activePopup;
    private ListPopupWindow cityPopup;
    private ListPopupWindow invoiceTypePopup;
    private ListPopupWindow payAccountPopup;
    private ListPopupWindow currencyPopup;
    /**
     * Gates the amount detail screen. Other fields do not check it here.
     */
    private boolean editable;
    private Account account;
    private BusinessPurpose businessPurpose;
    private ArrayList<AccountsPolicy> policyList;
    private ArrayList<CityPackage> cityList;
    private ArrayList<AccountDict> accountItems;
    private AccountsPolicy accountPolicy;
    private String accountJson;
    /**
     * A non-null list switches the owner picker to traveller mode.
     */
    private ArrayList<Traveller> applyItems = null;

    /**
     * Handles a touch on any of the picker fields. Only ACTION_UP acts, and every other action and
     * every unlisted id still returns true, so those inputs never get the touch themselves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ListPopupWindow popup;
            // Repeated taps in quick succession are consumed without opening anything, so one
            // field cannot launch two screens or dialogs.
            if (!RepeatedlyClickUtils.isNotFastClick())
                return true;
            switch (id) {
                case R.id.et_account_allowance_type://出差补贴
                    Intent intent = new Intent(getActivity(), ChooseAccountPolicyActivity.class);
                    intent.putExtra("delivery_entity", policyList);
                    intent.putExtra("simple_data", accountJson);
                    intent.putExtra("CITY_PACKAGE", cityList);
                    intent.putExtra("businessPurpose", businessPurpose);
                    // onActivityResult tells the results apart by these request codes, so each
                    // code must stay unique per field.
                    startActivityForResult(intent, 232);
                    break;
                case R.id.et_account_calculator_sum:
                    // Returning false passes the touch on to the view. That happens when editing
                    // is off or the type is anything but 10 or 11, the only types with a detail
                    // input screen.
                    if (!editable || !(account.getAccountsType() == 10 || account.getAccountsType() == 11))
                        return false;
                    Intent intentInput = new Intent();
                    intentInput.putExtra("simple_data", account);
                    // Without an attached activity nothing is launched.
                    if (getActivity() != null) {
                        switch (account.getAccountsType()) {
                            case 10:
                                intentInput.setClass(getActivity(), FlightAccountMoneyDetailInputActivity.class);
                                startActivityForResult(intentInput, 235);
                                break;
                            case 11:
                                intentInput.setClass(getActivity(), TrainAccountMoneyDetailInputActivity.class);
                                startActivityForResult(intentInput, 236);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.et_account_arrive:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    // start_type depends on the account type: 6 for type 10, 2 for type 11 and 4
                    // for the rest. The same mapping is repeated for departure and city.
                    switch (account.getAccountsType()) {
                        case 10:
                            intent.putExtra("start_type", 6);
                            break;
                        case 11:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getAccountsEndData());
                    startActivityForResult(intent, 209);
                    break;
                case R.id.et_account_exceed_reason:
                    if (activePopup != null) {
                        Drawable d[] = categoryInput.getCompoundDrawables();
                        // a touch on the right-hand drawable clears the reason
                        if (d[2] != null && event.getX() <= categoryInput.getRight()
                                && event.getX() >= (categoryInput.getRight() - d[2].getIntrinsicWidth() - 20 - categoryInput.getCompoundDrawablePadding())) {
                            categoryInput.setText("");
                            exceedReasonAdapter.setSelectedPosition(-1);
                            // Clearing also drops the adapter selection to -1 and does not open
                            // the popup.
                            break;
                        }
                        // The same touch toggles the popup: it opens when hidden and closes when
                        // showing. This pattern repeats for each list field.
                        if (!activePopup.isShowing()) {
                            popup = activePopup;
                        } else {
                            activePopup.dismiss();
                            break;
                        }
                        popup.show();
                    }
                    break;
                case R.id.et_account_rate_date: {
                    // This sets the process-wide default zone, not just this Calendar. Anything
                    // that later uses the default zone sees GMT+08 as well.
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(endTimeInput.getText().toString()));
                    if (bookingDatePicker == null) {
                        // The listener keeps the Calendar from the first touch. Later touches only
                        // move the picker, and set() keeps that first Calendar's time of day.
                        bookingDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // The exchange-rate date is read from endTimeInput and written
                                // back to it, together with the account's rate time.
                                account.setTimeOfExchangeRate(DateUtils.getLongAccountExchangeDate(calendar.getTimeInMillis()));
                                endTimeInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                bookingDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        bookingDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    bookingDatePicker.show();
                    break;
                }
                case R.id.et_account_date: {
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(dateInput.getText().toString()));
                    if (currentDatePicker == null) {
                        currentDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                dateInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                currentDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        currentDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    currentDatePicker.show();
                }
                break;
                case R.id.et_account_end: {
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(endDateInput.getText().toString()));
                    if (endDatePicker == null) {
                        endDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);

                                // The start date comes from its input text, so the range check
                                // pairs the new end with whatever start is shown.
                                long start = DateUtils.getCommonTime(startDateEdit.getText().toString());
                                if (accountPolicy != null) {
                                    // If the policy rejects the range, nothing is stored and the
                                    // dialog stays open.
                                    if (!canApplyOnDates(accountPolicy, start, calendar.getTimeInMillis())) {
                                        return;
                                    }
                                }

                                // The end date must be stored before updateAllowance so the
                                // allowance is worked out on the new range.
                                account.setAccountsEndData(String.valueOf(calendar.getTimeInMillis()));

                                updateAllowance();

                                endDateInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                endDatePicker.dismiss();

                                // For allowance types the entry's own date follows the end date.
                                if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                                    account.setAccountDate(DateUtils.getLongDate(calendar.getTimeInMillis()));
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        endDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    endDatePicker.show();
                }
                break;
                case R.id.et_account_owner:
                    intent = new Intent(getActivity(), StaffListActivity.class);
                    // With traveller items present, the staff list opens in mode 3 limited to
                    // those items under code 227. Otherwise it opens in mode -1 under code 203.
                    if (applyItems != null) {
                        intent.putExtra("start_type", 3);
                        intent.putExtra("delivery_entity_sub", applyItems);
                        intent.putExtra("LIMIT_SOURCE_OTHER", account);
                        startActivityForResult(intent, 227);
                    } else {
                        intent.putExtra("start_type", -1);
                        startActivityForResult(intent, 203);
                    }
                    break;
                case R.id.et_account_seats:
                    // A new popup is built on every touch so the seat list follows the current
                    // account type.
                    invoiceTypePopup = new ListPopupWindow(getActivity());
                    // Types other than 9, 10 and 11 fall back to the plane seat list.
                    int seats = R.array.plane_seats;
                    switch (account.getAccountsType()) {
                        case 10:
                            seats = R.array.plane_seats;
                            break;
                        case 11:
                            seats = R.array.train_seats;
                            break;
                        case 9:
                            seats = R.array.ship_seats;
                            break;
                    }
                    final RoundAdapter adapter = new RoundAdapter(getActivity(), getResources().getStringArray(seats));
                    invoiceTypePopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                    invoiceTypePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                    invoiceTypePopup.setAdapter(adapter);
                    invoiceTypePopup.setAnchorView(auditInfoInput);
                    invoiceTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            invoiceTypePopup.dismiss();
                            auditInfoInput.setText(adapter.getItem(position));
                        }
                    });
                    if (!invoiceTypePopup.isShowing()) {
                        popup = invoiceTypePopup;
                    } else {
                        invoiceTypePopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_dept:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    switch (account.getAccountsType()) {
                        case 10:
                            intent.putExtra("start_type", 6);
                            break;
                        case 11:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getAccountsStartData());
                    startActivityForResult(intent, 208);
                    break;
                case R.id.et_account_start:
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(startDateEdit.getText().toString()));
                    if (startDatePicker == null) {
                        startDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);

                                // This mirrors the end picker: it checks the new start against the
                                // shown end and stores the start before the allowance is
                                // recomputed.
                                long end = DateUtils.getCommonTime(endDateInput.getText().toString());
                                if (accountPolicy != null) {
                                    if (!canApplyOnDates(accountPolicy, calendar.getTimeInMillis(), end)) {
                                        return;
                                    }
                                }

                                account.setAccountsStartData(String.valueOf(calendar.getTimeInMillis()));

                                updateAllowance();

                                startDateEdit.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                startDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        startDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    startDatePicker.show();
                    break;
                case R.id.et_account_travel_type:
                    cityPopup = new ListPopupWindow(getActivity());
                    // The popup displays a second adapter over the same array, so a position
                    // picked there gives the same text from this one.
                    final RoundAdapter auditAdapter = new RoundAdapter(getActivity(), getResources().getStringArray(R.array.local_types));
                    cityPopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                    cityPopup.setAdapter(new RoundAdapter(getActivity(), getResources().getStringArray(R.array.local_types)));
                    cityPopup.setAnchorView(auditNoteInput);
                    cityPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                    cityPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            auditNoteInput.setText(auditAdapter.getItem(position));
                            cityPopup.dismiss();
                        }
                    });
                    if (!cityPopup.isShowing()) {
                        popup = cityPopup;
                    } else {
                        cityPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_pay_account:
                    // The pay account popup is created by showPayAccountPopup on first use and
                    // then only toggled.
                    if (payAccountPopup != null) {
                        if (payAccountPopup.isShowing()) {
                            payAccountPopup.dismiss();
                        } else {
                            payAccountPopup.show();
                        }
                    } else {
                        showPayAccountPopup();
                    }
                    break;
                case R.id.et_account_pay:
                    // Built once and reused, so the popup is not rebuilt on later touches.
                    if (payTypePopup == null) {
                        payTypePopup = new ListPopupWindow(getActivity());
                        final RoundAdapter adapter2 = new RoundAdapter(getActivity(), getResources().getStringArray(R.array.pay_types));
                        payTypePopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                        payTypePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                        payTypePopup.setAdapter(adapter2);
                        payTypePopup.setAnchorView(payTypeInput);
                        payTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                payTypeInput.setText(adapter2.getItem(position));
                                payTypePopup.dismiss();
                                // Position 0 of pay_types is the only choice that needs a paying
                                // account. It enables that field and opens its popup.
                                if (position == 0) {
                                    payAccountEdit.setEnabled(true);
                                    if (payAccountPopup == null) {
                                        showPayAccountPopup();
                                    } else if (!payAccountPopup.isShowing()) {
                                        payAccountPopup.show();
                                    }
                                } else {
                                    // 若更改支付方式，清空对公账户
                                    account.setCorpAccountsNum("");
                                    payAccountEdit.setEnabled(false);
                                    payAccountEdit.setText("");
                                    account.setPackageId("");
                                }
                            }
                        });
                    }
                    if (!payTypePopup.isShowing()) {
                        popup = payTypePopup;
                    } else {
                        payTypePopup.dismiss();
                        break;
                    }
                    popup.show();

                    break;
                case R.id.et_account_currency:
                    if (currencyPopup == null) {
                        currencyPopup = new ListPopupWindow(getActivity());
                        // The currency list is read from the currency.json asset only the first
                        // time the popup is needed.
                        final ArrayList<Currency> currency = (ArrayList<Currency>) gson.fromJson(FileUtils.readAssetsFile(getActivity(), "currency.json"), new TypeToken<ArrayList<Currency>>() {
                        }.getType());
                        final CommonRoundAdapter<Currency> currencyAdapter = new CommonRoundAdapter<Currency>(getActivity(), currency) {
                            @Override
                            public String getStringItem(int position) {
                                // Rows read "name/code", and the popup width is measured so the
                                // widest row fits.
                                return getItem(position).getName() + "/" + getItem(position).getCode();
                            }
                        };
                        currencyPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                        currencyPopup.setContentWidth(measureMaxTextWidth(currency));
                        currencyPopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                        currencyPopup.setAnchorView(currencyInput);
                        currencyPopup.setAdapter(currencyAdapter);
                        currencyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                currencyPopup.dismiss();
                                currencyInput.setText(currencyAdapter.getItem(position).getCode());
                                // Only the currency code is shown and stored, not the name.
                                account.setCurrency(currencyAdapter.getItem(position).getCode());
                                // The && binds tighter than ||, so this reads as: a type-16
                                // account with an empty oid, or one with an empty invoice id and a
                                // non-null depth path. In both cases the depth path must not start
                                // with "0".
                                if ((account.getAccountsType() == 16 && TextUtils.isEmpty(account.getOid()) || (TextUtils.isEmpty(account.getInvoiceId()) && account.getDepthPath() != null)) && !account.getDepthPath().startsWith("0")) {
                                    startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());
                                    // The hints name both the chosen currency and the policy's
                                    // currency, and they change only when a policy is set.
                                    if (accountPolicy != null) {
                                        rateLayout.setHint(getString(R.string.norm_rate, currencyInput.getText(), accountPolicy.getCurrency()));
                                        baseAmountLayout.setHint(getString(R.string.norm_currency_sum, currencyInput.getText(), accountPolicy.getCurrency()));
                                    }
                                } else {
                                    // Every other case fetches the rate from the chosen code to
                                    // the currency shown in currency2.
                                    loadExchangeRate(currencyAdapter.getItem(position).getCode(), currency2.getText().toString());
                                }
                            }
                        });
                    }
                    if (!currencyPopup.isShowing()) {
                        popup = currencyPopup;
                    } else {
                        currencyPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_city:
                // Both city fields share request code 205 and start from account.getCity().
                case R.id.et_account_hotel_city:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    switch (account.getAccountsType()) {
                        case 10:
                            intent.putExtra("start_type", 6);
                            break;
                        case 11:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getCity());
                    startActivityForResult(intent, 205);
                    break;
                case R.id.et_account_invoice_type:
                    // The dictionary for the type is loaded only once, and not for type 0.
                    if (accountItems == null && account != null && account.getAccountsType() != 0) {
                        accountItems = loadSeats(AccountUtils.INSTANCE.getAccountDictType(account.getAccountsType()));
                    }
                    // The adapter and popup are rebuilt on each touch, so the selection mark is
                    // set again only after a pick.
                    accountController = new DictSpinnerAdapter(getActivity(), accountItems);
                    departPopup = new ListPopupWindow(getActivity());
                    departPopup.setAnchorView(invoiceTypeInput);
                    departPopup.setAdapter(accountController);
                    departPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            departPopup.dismiss();
                            invoiceTypeInput.setText(accountItems.get(position).getDictName());
                            accountController.setSelectedPosition(position);
                            // Type 16 always shows the tax rate after a pick.
                            if (account.getAccountsType() == 16) {
                                taxRateLayout.setVisibility(View.VISIBLE);
                            } else if (account.getAccountsType() == 13) {
                                // These names are compared as exact dictionary text, so a renamed
                                // entry no longer hides the tax rate. Type 13 otherwise leaves the
                                // visibility as it was.
                                if (accountItems.get(position).getDictName().equals("出租车发票") || accountItems.get(position).getDictName().equals("客运汽车")) {
                                    taxRateLayout.setVisibility(View.GONE);
                                }
                            } else if (account.getAccountsType() == 10) {
                                // For type 10 only this invoice name shows the tax rate, and any
                                // other name hides it. Types not listed here leave the visibility
                                // unchanged.
                                if (accountItems.get(position).getDictName().equals("航空电子发票")) {
                                    taxRateLayout.setVisibility(View.VISIBLE);
                                } else {
                                    taxRateLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    if (!departPopup.isShowing()) {
                        popup = departPopup;
                    } else {
                        departPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                default:
                    return true;
            }
        }
        return true;
    }

}
