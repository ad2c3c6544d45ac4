/*
 * Shows which email and phone accounts are bound to the user, and lets the user bind or unbind
 * them, open LoginActivity for a reset, or sign out. initView finds the views, wires the four
 * buttons to onClick and calls loadAccounts, whose reply fills emailAccount and phoneAccount.
 * refreshBindState then redraws both rows from those two fields, and later changes (an email
 * request, a phone result from UserBindActivity) also end in a call to it. A null account field
 * means that kind is unbound. Network calls go through NetUtils, with their subscribers added to
 * the inherited subscriptions and reporting to the inherited handler.
 */
package com.obdevo.nortavel.setting.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.setting.UserBindActivity;
import com.obdevo.nortavel.setting.model.AccountItem;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;

/**
 * 绑定账户
 */

public class AccountSettingFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailEdit;
    private EditText phoneEdit;
    private TextView emailBindView;
    private TextView phoneBindView;
    private TextView resetView;
    private TextView logoutView;

    /**
     * Bound email and phone accounts; null means unbound. loadAccounts fills both, and
     * onActivityResult can also set or clear phoneAccount. refreshBindState and onClick read them.
     */
    private AccountItem emailAccount;
    private AccountItem phoneAccount;

    /**
     * Builds one dialog for both directions. With bind true it holds an email input, padded left
     * and right by the small icon dimension; with bind false it shows only a confirmation message.
     * The positive button either validates and sends the bind request, or sends the unbind request
     * for the bound address. Because of setCancelable(false), back presses and outside taps do not
     * close the dialog; only its buttons do.
     */
    private void showEmailBindDialog(final boolean bind) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_icon_size_small), 0, getResources().getDimensionPixelOffset(R.dimen.common_icon_size_small), 0);

        input.setLayoutParams(layoutParams);
        linearLayout.addView(input);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(bind ? R.string.email_bind : R.string.email_unbind)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bind) {
                            String emailContent = input.getText().toString();
                            // An address failing CheckUtils.isEmail only raises a toast, and no
                            // request is sent.
                            if (!CheckUtils.isEmail(emailContent)) {
                                Toast.makeText(getActivity(), R.string.invalid_email_format, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            bindEmail(true, emailContent);
                        } else {
                            // Reached only from onClick when emailAccount is non-null, so a bound
                            // username is there to unbind.
                            bindEmail(false, emailAccount.getUsername());
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        if (bind) {
            dialogBuilder.setView(linearLayout);
        } else {
            dialogBuilder.setMessage(R.string.make_sure_cancel_email_bind);
        }
        dialogBuilder.show();
    }

    /**
     * One request serves both directions, carrying the bind flag plus the address. Error codes
     * 2007 and 2013 send REQUEST_END to the handler and show their own toasts; other codes fall to
     * the base subscriber. On success an informational dialog is shown and the rows are redrawn,
     * but emailAccount itself is not changed here.
     */
    private void bindEmail(boolean bind, String email) {
        subscriptions.add(NetUtils.getInstance(getActivity())
                .bindPin(bind, email, new NetHandleSubscriber(handler, getActivity()) {

                    @Override
                    protected void onLogicError(int errCode, String errMessage, JsonElement jsonElement) {
                        switch (errCode) {
                            case 2007:
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.unbind_account_not_exist, Toast.LENGTH_SHORT).show();
                                break;
                            case 2013:
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.bind_account_already_exist, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                super.onLogicError(errCode, errMessage, jsonElement);
                                break;
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement jsonElement) {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.continue_handle)
                                .setMessage(R.string.request_sent_continue_in_email)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        refreshBindState();
                    }
                }));
    }

    /**
     * Fetches all accounts. On any error the hosting activity is finished after the base handling.
     * On success the JSON array is parsed into AccountItems and reduced to one item per type: type
     * 0 becomes the email account, type 1 the phone account, and other types are ignored.
     */
    private void loadAccounts() {
        subscriptions.add(NetUtils.getInstance(getActivity())
                .getAllAccounts(new NetHandleSubscriber(handler, getActivity()) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getActivity().finish();
                    }

                    @Override
                    protected void onSuccess(JsonElement jsonElement) {
                        ArrayList<AccountItem> accountItems = gson.fromJson(jsonElement, new TypeToken<ArrayList<AccountItem>>() {
                        }.getType());
                        SparseArray<AccountItem> accountItemArr = new SparseArray<>(); //去重
                        // Keeps the first item of each type. For example, with items [type 0 a,
                        // type 0 b, type 1 c], a and c are kept and b is dropped.
                        for (AccountItem item : accountItems) {
                            if (accountItemArr.get(item.getType()) == null) {
                                accountItemArr.put(item.getType(), item);
                            }
                        }
                        // A type missing from the reply leaves its field as it was (null on first
                        // load), which refreshBindState shows as unbound.
                        if (accountItemArr.get(0) != null) {
                            emailAccount = accountItemArr.get(0);
                            emailEdit.setText(emailAccount.getUsername());
                        }
                        if (accountItemArr.get(1) != null) {
                            phoneAccount = accountItemArr.get(1);
                            phoneEdit.setText(phoneAccount.getUsername());
                        }

                        refreshBindState();
                    }
                })
        );
    }

    /**
     * An unbind button is enabled only when the other kind is bound, so the last remaining account
     * cannot be removed from this screen. For example, with only email bound, the email button
     * reads unbind but is disabled, while the phone button reads bind and is enabled. Bind buttons
     * are always enabled.
     */
    private void refreshBindState() {
        if (emailAccount == null) {
            emailEdit.setText(R.string.user_account_not_bind);
            emailBindView.setText(R.string.user_account_bind);
            emailBindView.setEnabled(true);
        } else {
            emailEdit.setText(emailAccount.getUsername());
            emailBindView.setText(R.string.user_account_unbind);
            emailBindView.setEnabled(phoneAccount != null);
        }

        if (phoneAccount == null) {
            phoneEdit.setText(R.string.user_account_not_bind);
            phoneBindView.setText(R.string.user_account_bind);
            phoneBindView.setEnabled(true);
        } else {
            phoneEdit.setText(phoneAccount.getUsername());
            phoneBindView.setText(R.string.user_account_unbind);
            phoneBindView.setEnabled(emailAccount != null);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_setting, container, false);

        emailEdit = (EditText) rootView.findViewById(R.id.et_account_setting_email);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_account_setting_phone);
        emailBindView = (TextView) rootView.findViewById(R.id.tv_account_setting_email);
        phoneBindView = (TextView) rootView.findViewById(R.id.tv_account_setting_phone);
        resetView = (TextView) rootView.findViewById(R.id.tv_account_setting_reset);
        logoutView = (TextView) rootView.findViewById(R.id.tv_account_setting_logout);

        // The edits only display values and cannot take focus, so changes go through the bind
        // buttons.
        phoneEdit.setFocusable(false);
        emailEdit.setFocusable(false);

        emailBindView.setOnClickListener(this);
        phoneBindView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // Loading starts only after the views are found, because the reply writes into emailEdit
        // and phoneEdit.
        loadAccounts();
    }

    /**
     * Handles the UserBindActivity result for the phone row. The boolean extra simple_data tells
     * whether a phone is now bound. If it is, a type 1 AccountItem is built locally from the
     * delivery_entity string; otherwise phoneAccount is cleared. Either way the rows are redrawn
     * without asking the server. Results other than RESULT_OK change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.BIND:
                    boolean phoneBind = data.getBooleanExtra("simple_data", false);
                    if (phoneBind) {
                        phoneAccount = new AccountItem();
                        phoneAccount.setUsername(data.getStringExtra("delivery_entity"));
                        phoneAccount.setType(1);
                    } else {
                        phoneAccount = null;
                    }
                    refreshBindState();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button passes the fast-click check first; a click it rejects does nothing.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent;
            switch (v.getId()) {
                // When an email is bound the dialog opens in unbind mode, otherwise in bind mode.
                case R.id.tv_account_setting_email:
                    if (emailAccount != null) {
                        showEmailBindDialog(false);
                    } else {
                        showEmailBindDialog(true);
                    }
                    break;
                case R.id.tv_account_setting_phone:
                    // Sends start_type 4 plus the current number when a phone is bound, or -1 when
                    // not; the result returns under Constant.StartResult.BIND.
                    intent = new Intent(getActivity(), UserBindActivity.class);
                    if (phoneAccount != null) {
                        intent.putExtra("start_type", 4);
                        intent.putExtra("simple_data", phoneAccount.getUsername());
                    } else {
                        intent.putExtra("start_type", -1);
                    }
                    startActivityForResult(intent, Constant.StartResult.BIND);
                    break;
                case R.id.tv_account_setting_reset:
                    // With no account bound there is no username to pass, so the click does
                    // nothing. When both are bound, the phone username is the one sent as
                    // simple_data.
                    if (phoneAccount == null && emailAccount == null) {
                        break;
                    }
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("start_type", 3);
                    intent.putExtra("simple_data", (phoneAccount != null ? phoneAccount : emailAccount).getUsername());
                    intent.putExtra("not_simple_data", false);
                    startActivity(intent);
                    break;
                case R.id.tv_account_setting_logout:
                    // Sign-out is handed to NetUtils with this fragment's handler and activity;
                    // the account fields are not cleared here.
                    NetUtils.getInstance(getActivity()).signOut(handler, getActivity());
                    break;
            }
        }
    }
}
