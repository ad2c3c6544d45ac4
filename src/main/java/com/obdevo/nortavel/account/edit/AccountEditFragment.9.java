package com.obdevo.nortavel.account.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.account.model.FlightMoneyDetail;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.account.model.TrainMoneyDetail;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import java.util.ArrayList;

/**
 * Edits a single account. It applies results from the city, price, staff, policy and payer pickers
 * and drives the save and delete menu items.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    private int editMode;
    /**
     * This starts empty and is written into the saved instance state.
     */
    private String currentPhotoName = "";
    /**
     * 是否可编辑
     */
    private boolean editable;

    private TrainAccount accountEntity;
    private Account account;
    private Company companyInfo;
    private AccountsPolicy accountPolicy;

    private EditText descriptionInput;
    private EditText arrivalCityInput;
    private EditText extraInput;
    private EditText city;
    private TextInputLayout allowanceLayout;
    private EditText allowancePolicyInput;
    private EditText startDateEdit;
    private EditText endDateInput;
    public TextInputLayout inputLayout;
    private View currencyLayout;
    private TextInputLayout cnyLayout;
    private TextInputLayout rateLayout;
    private TextInputLayout cnyRateLayout;
    private TextInputLayout baseAmountLayout;
    private TextInputLayout cnySumLayout;
    private CheckBox subsidyCheckBox;
    private EditText staffNameEdit;
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private EditText departureEdit;
    private TextInputLayout extraLayout;
    private EditText arrivalEdit;
    private EditText secondaryInput;
    private TextInputLayout invoiceTypeLayout;
    private EditText auxiliaryInput;
    private TextInputLayout taxRateLayout;
    private RecyclerView arrivalList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled, and the super call below still runs for the others.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 205:

                    String city = data.getStringExtra("simple_data");
                    StateZone stateZone = (StateZone) data.getSerializableExtra("delivery_entity");

                    account.setDepthPath(stateZone.getDepthPath());
                    this.city.setText(city);
                    arrivalCityInput.setText(city);

                    if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType()) && !isCityPackageMatched()) { // 判断当前城市能否使用与原来城市同级的城市包
                        // Returning here also skips the super call at the end, but the depth path
                        // and both city fields set above have already been updated.
                        return;
                    }
                    // Categories and policies are reloaded only when the account belongs to a
                    // company.
                    if (!TextUtils.isEmpty(account.getCompanyId())) {
                        loadCategoryData(stateZone.getDepthPath());

                        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                            loadPolicyList();
                        } else {
                            selectPolicy();
                        }
                    }

                    // Only type 16 accounts with no oid and no invoice id reach the layout switch.
                    // A depth path starting with "0" shows the invoice type, currency, arrival
                    // list and tax rate fields and hides all the CNY conversion fields.
                    if (account.getAccountsType() == 16 && TextUtils.isEmpty(account.getOid())) {
                        if (TextUtils.isEmpty(account.getInvoiceId())) {
                            if (stateZone.getDepthPath().startsWith("0")) {
                                invoiceTypeLayout.setVisibility(View.VISIBLE);
                                currencyLayout.setVisibility(View.VISIBLE);
                                arrivalList.setVisibility(View.VISIBLE);
                                cnyLayout.setVisibility(View.GONE);
                                cnySumLayout.setVisibility(View.GONE);
                                rateLayout.setVisibility(View.GONE);
                                cnyRateLayout.setVisibility(View.GONE);
                                baseAmountLayout.setVisibility(View.GONE);
                                taxRateLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (accountPolicy == null) {
                                    com.kongzue.dialog.b.d.a((AppCompatActivity) getActivity(), "温馨提示", "该城市未配置报销政策，请联系客服人员", "010-55501234", "取消")
                                            .b(1).a(new com.kongzue.dialog.a.c() {
                                        @Override
                                        public boolean onClick(com.kongzue.dialog.util.a_2 baseDialog, View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            // The number dialed comes from the string resource,
                                            // not from the text shown in the dialog.
                                            intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                                            startActivity(intent);
                                            return false;
                                        }
                                    }).b(new com.kongzue.dialog.a.c() {
                                        @Override
                                        public boolean onClick(com.kongzue.dialog.util.a_2 baseDialog, View v) {
                                            baseDialog.c();
                                            return false;
                                        }
                                    });
                                }
                                // These two calls run whether or not the no-policy dialog above
                                // was shown, because the dialog does not stop this branch.
                                setupFormFields();
                                startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());
                            }
                        }
                    }
                    break;
            }

            // This second switch sees every request code, including 205 after the first switch.
            // 205 matches nothing here and ends in the default branch.
            switch (requestCode) {
                case 208:
                    String city = data.getStringExtra("simple_data");
                    StateZone stateZone = (StateZone) data.getSerializableExtra("delivery_entity");
                    // The departure path is always stored. The visible text changes only for
                    // accounts with no oid.
                    account.setDepartDepthPath(stateZone.getDepthPath());
                    if (TextUtils.isEmpty(account.getOid())) {
                        departureEdit.setText(city);
                    }
                    break;
                case 209:
                    city = data.getStringExtra("simple_data");
                    stateZone = (StateZone) data.getSerializableExtra("delivery_entity");
                    account.setDepthPath(stateZone.getDepthPath());
                    if (!TextUtils.isEmpty(account.getCompanyId())) {
                        loadCategoryData(stateZone.getDepthPath());
                        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                            loadPolicyList();
                        } else {
                            selectPolicy();
                        }
                    }
                    // As with departure, the path and policy are refreshed even when the arrival
                    // text is left alone because an oid exists.
                    if (TextUtils.isEmpty(account.getOid())) {
                        arrivalEdit.setText(city);
                    }
                    break;
                case 235:
                    FlightMoneyDetail flightMoneyDetail = (FlightMoneyDetail) data.getSerializableExtra("priceDetail");
                    if (flightMoneyDetail != null) {
                        account.setNetPrice(flightMoneyDetail.getNetPrice());
                        account.setFlightTax(flightMoneyDetail.getFlightTax());
                        account.setFlightOilTax(flightMoneyDetail.getFlightOilTax());
                        account.setAlteration(flightMoneyDetail.getAlteration());
                        account.setOtherPrice(flightMoneyDetail.getOtherPrice());
                        // The total is the sum of the five price parts, for example 1000 + 50 + 20
                        // + 0 + 10 = 1080. MoneyUtils formats it before it is shown.
                        double sum = flightMoneyDetail.getNetPrice() + flightMoneyDetail.getFlightTax() + flightMoneyDetail.getFlightOilTax() + flightMoneyDetail.getAlteration() + flightMoneyDetail.getOtherPrice();
                        amountEdit.setText(MoneyUtils.formate(sum) + "");
                    }
                    break;
                case 236:
                    TrainMoneyDetail trainMoneyDetail = (TrainMoneyDetail) data.getSerializableExtra("priceDetail");
                    if (trainMoneyDetail != null) {
                        account.setNetPrice(trainMoneyDetail.getNetPrice());
                        account.setService(trainMoneyDetail.getService());
                        account.setAlteration(trainMoneyDetail.getAlteration());
                        // The total is net price plus service plus alteration, for example 500 + 5
                        // + 0 = 505.
                        double sum = trainMoneyDetail.getNetPrice() + trainMoneyDetail.getService() + trainMoneyDetail.getAlteration();
                        amountEdit.setText(MoneyUtils.formate(sum) + "");
                    }
                    break;
                case 203:
                    StaffInfo staffInfo = (StaffInfo) data.getSerializableExtra("delivery_entity");
                    staffNameEdit.setText(staffInfo.getStaffUserName());
                    account.setStaffId(staffInfo.getStaffId());
                    AccountUtils.INSTANCE.setCustomer(account, staffInfo);
                    // The customer and staff id above are updated in every case. Only the policy
                    // reset is skipped, and only when the current policy's reimburse policy id
                    // matches the new staff's.
                    if (accountPolicy != null && accountPolicy.getReimbursePolicyId().equals(staffInfo.getReimbursePolicyId())) {
                        break;
                    }
                    // 员工绑定的报销政策改变，需要重置津贴类型政策
                    setStaffInfo(staffInfo);
                    // The allowance policy and subrule id are cleared only while the allowance
                    // field is visible. Other account types keep accountPolicy.
                    if (allowanceLayout.getVisibility() == View.VISIBLE) { // 判断津贴类型的政策是否需要被重置
                        allowancePolicyInput.setText("");
                        account.setSubruleId(""); // 员工变换了之后，使用的政策就是无效的了...
                        accountPolicy = null;
                    }
                    break;
                case 232:
                    AccountsPolicy outAccountsPolicy = (AccountsPolicy) data.getSerializableExtra("delivery_entity");
                    // Picking the same policy again skips straight to validation. A different
                    // policy that fails canApplyOnDates breaks out before validation and keeps the
                    // old policy.
                    if (accountPolicy == null || !accountPolicy.equals(outAccountsPolicy)) {
                        if (canApplyOnDates(outAccountsPolicy, DateUtils.getCommonTime(startDateEdit.getText().toString()), DateUtils.getCommonTime(endDateInput.getText().toString()))) {
                            accountPolicy = outAccountsPolicy;
                            if (accountPolicy != null && !CommonUtils.INSTANCE.isTextEmpty(accountPolicy.getAccountsTypeName())) {
                                descriptionInput.setText(accountPolicy.getAccountsTypeName());
                            } else {
                                descriptionInput.setText(R.string.default_allowance_name);
                            }

                            if (companyInfo.isReimburseSubsidyPromise()) {
                                subsidyCheckBox.setChecked(false);
                                setSubsidyType(accountPolicy.getAccountsType(), accountPolicy.getDisplayName());
                            }
                            // The field shows display name, value and currency separated by single
                            // spaces.
                            allowancePolicyInput.setText(accountPolicy.getDisplayName() + " " + accountPolicy.getValue() + " " + accountPolicy.getCurrency());
                            account.setAuditInfo(accountPolicy.getDisplayName());
                            // The policy currency is passed as both arguments.
                            loadExchangeRate(accountPolicy.getCurrency(), accountPolicy.getCurrency());
                        } else {
                            break;
                        }
                    }
                    validateAccount(false);
                    break;
                case 227: // 报账人
                    allowanceLayout.getVisibility();
                    Traveller traveller = (Traveller) data.getSerializableExtra("delivery_entity");
                    AccountCustomer customer = new AccountCustomer();
                    // This is the staff record stored in preferences for the account's company,
                    // used as the fallback payer.
                    StaffInfo staffInfo2 = PreferenceUtils.getInstance(getActivity()).getCompany(account.getCompanyId()).getStaff();
                    // Every branch ends with a one-element customer list that replaces the
                    // account's list. Source 2 is marked as an exception, billed to the current
                    // company staff, and shows the traveller's own name.
                    if (traveller.getSource() == 2) {
                        customer.setTraveller(traveller);
                        customer.setException(true);
                        customer.setStaffId(staffInfo2.getStaffId());

                        account.setStaffId(staffInfo2.getStaffId());
                        staffNameEdit.setText(traveller.getName());
                        setStaffInfo(staffInfo2);
                    } else if (!TextUtils.isEmpty(traveller.getBindId()) && traveller.getSource() == 1) {
                        customer.setStaffId(traveller.getBindId());
                        account.setStaffId(traveller.getBindId());
                        loadStaff(traveller.getBindId());
                    } else {
                        customer.setStaffId(staffInfo2.getStaffId());

                        account.setStaffId(staffInfo2.getStaffId());
                        staffNameEdit.setText(staffInfo2.getStaffUserName());
                        setStaffInfo(staffInfo2);
                    }
                    ArrayList<AccountCustomer> customerList = new ArrayList<>();
                    customerList.add(customer);
                    account.setCustomerList(customerList);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The empty body adds no items from this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_save:
                // validateTrafficNo runs only after validateAccount(true) passes. Policy selection
                // above uses validateAccount(false).
                if (validateAccount(true)) {
                    validateTrafficNo(accountEntity);
                }
                break;

            case R.id.account_delete:
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage(String.format(getString(R.string.tip_to_delete), "账目"))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Accounts whose id starts with "account_" are never deleted here. Mode -1
                        // finishes without calling deleteAccount.
                        if (!account.getAccountsId().startsWith("account_")) {
                            if (editMode == -1) {
                                finishAfterDelete();
                            } else {
                                deleteAccount();
                            }
                        }
                    }
                }).create().show();

                break;
            default:
                break;
        }
        // The super call runs for every item, including save and delete.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The cast assumes the host is AccountCalculatorActivityReplace. Items change only while
        // its viewPager is visible.
        if (((AccountCalculatorActivityReplace) getActivity()).viewPager.getVisibility() == View.VISIBLE) {


            MenuItem menuDelete = menu.findItem(R.id.account_delete);
            MenuItem menuSave = menu.findItem(R.id.account_save);
            if (editable) {
                switch (editMode) {
                    // Mode 0 hides delete and pins save as an always-shown action. Modes -1 and 2
                    // show delete. Any other mode leaves delete unchanged.
                    case 0:

                        menuDelete.setVisible(false);
                        menuSave.setVisible(true);
                        menuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return;
                    case -1:
                        menuDelete.setVisible(true);
                        break;
                    case 2:
                        menuDelete.setVisible(true);
                        break;
                    default:
                        break;
                }
                menuSave.setVisible(true);
            } else {
                // A non-editable account shows neither save nor delete.
                menuSave.setVisible(false);
                menuDelete.setVisible(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The pending photo name survives recreation under the key "currentPhotoName".
            outState.putString("currentPhotoName", currentPhotoName);
        }

    }
}
