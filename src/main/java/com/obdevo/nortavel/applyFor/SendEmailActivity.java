/*
 * Collects recipient addresses in an EmailAdapter list and emails either a travel application or
 * an expense report. onCreate reads the start type, application id and reimbursement from the
 * intent, sets up the check boxes and hint text, then loads the current company's contacts to
 * prefill a default address. The send menu item runs sendEmail, which validates every address,
 * saves them and chooses one of three NetUtils calls. A start type of -1 selects the application
 * mail; otherwise a visible, ticked related check box selects emaillAll, and anything else the
 * expense mail. Each success posts an ApplyForFlagEvent, true only for the application mail, and
 * finishes the activity.
 */
package com.obdevo.nortavel.applyFor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.EmailAdapter;
import com.obdevo.nortavel.applyFor.event.ApplyForFlagEvent;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.CompanyInfo;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SendEmailActivity extends BaseActivity {

    /**
     * Hint line filled from rf_send_check_message with a document label repeated three times and
     * an address; the contact lookup rewrites it with the company's address.
     */
    private TextView checkMessageView;
    /**
     * Shown only for expense mail. Its state is passed to both expense calls, and once a matching
     * contact has loaded, toggling it switches hiding of the adapter's default address.
     */
    private CheckBox sendEmailCheckBox;
    /**
     * Visible only when the reimbursement has a non-empty applyId; when it is also ticked,
     * sendEmail uses emaillAll instead of expenseEmail.
     */
    private CheckBox relatedEmailCheckBox;

    private EmailAdapter emailAdapter;

    /**
     * Defaults to -1 when the intent carries no start_type extra, which selects the application
     * mode.
     */
    private int startType;
    private String applyId;
    private Reimburse reimburse;
    /**
     * Copied from the reimbursement; it presets the send check box and stops the contact lookup
     * from overwriting the first address row.
     */
    private boolean hasMoreInvoice = false;

    /**
     * Returns without any request when the list is empty or any address fails CheckUtils.isEmail,
     * showing a single toast however many addresses are bad.
     */
    private void sendEmail() {
        ArrayList<String> emails = emailAdapter.getEmails();
        if (emails.size() == 0) {
            Toast.makeText(SendEmailActivity.this, "至少填写一个邮件地址", Toast.LENGTH_SHORT).show();
            return;
        }

        for (String e : emails) {
            if (!CheckUtils.isEmail(e)) {
                Toast.makeText(SendEmailActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Addresses are handed to saveEmails before the request is sent, so this happens whatever
        // the outcome of the mail.
        emailAdapter.saveEmails(emails);


        // The application branch is checked first, so in that mode both check boxes are ignored.
        if (startType == -1) {
            subscriptions.add(NetUtils.getInstance(this).applyEmail(
                    new NetHandleSubscriber(actionHandler, this) {

                        @Override
                        protected String getRequestString() {
                            // Progress text for this request; the other two branches do not
                            // override getRequestString.
                            return SendEmailActivity.this.getString(R.string.message_sending);
                        }

                        @Override
                        protected void onSuccess(JsonElement data) {
                            Toast.makeText(SendEmailActivity.this, "发送邮件成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new ApplyForFlagEvent(true));
                            SendEmailActivity.this.finish();
                        }

                        // Handles logic errors for the application mail, giving codes 1001 and
                        // 2007 their own toasts.
                        @Override
                        protected void onLogicError(int code, String msg, JsonElement data) {
                            // Codes other than 1001 and 2007 keep the base handling.
                            switch (code) {
                                case 1001:
                                    Toast.makeText(SendEmailActivity.this, R.string.no_permission_send_email, Toast.LENGTH_SHORT).show();
                                    // Because super.onLogicError is not called for this code, the
                                    // end of the request is signalled here instead.
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                case 2007:
                                    Toast.makeText(SendEmailActivity.this, R.string.apply_not_found, Toast.LENGTH_SHORT).show();
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                default:
                                    super.onLogicError(code, msg, data);
                            }
                        }
                    },
                    applyId,
                    emails.toArray(new String[emails.size()])));
        } else if (relatedEmailCheckBox.getVisibility() == View.VISIBLE && relatedEmailCheckBox.isChecked()) {
            // Sends the expense together with its related application, passing the send check box
            // state, the reimbursement and the address array.
            subscriptions.add(NetUtils.getInstance(this).emaillAll(
                    new NetHandleSubscriber(actionHandler, this) {
                        @Override
                        protected void onSuccess(JsonElement data) {
                            Toast.makeText(SendEmailActivity.this, "发送邮件成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new ApplyForFlagEvent(false));
                            SendEmailActivity.this.finish();
                        }

                        // Fatal errors only show the server message and end the request, replacing
                        // the base handling.
                        @Override
                        protected void onFatalError(int code, String msg, JsonElement data, String error) {
                            Toast.makeText(SendEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        }

                        @Override
                        protected void onLogicError(int code, String msg, JsonElement data) {
                            switch (code) {
                                // Codes 2007 and 2017 map to expense-specific messages; each case
                                // ends the request itself since super is skipped.
                                case 2007:
                                    Toast.makeText(SendEmailActivity.this, R.string.expense_not_found, Toast.LENGTH_SHORT).show();
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                case 2017:
                                    Toast.makeText(SendEmailActivity.this, R.string.expense_can_not_email_with_state, Toast.LENGTH_SHORT).show();
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                default:
                                    super.onLogicError(code, msg, data);
                            }
                        }
                    },
                    sendEmailCheckBox.isChecked(),
                    reimburse,
                    emails.toArray(new String[emails.size()])));
        } else {
            // Same result handling as the emaillAll branch, but sent through expenseEmail.
            subscriptions.add(NetUtils.getInstance(this).expenseEmail(
                    new NetHandleSubscriber(actionHandler, this) {
                        @Override
                        protected void onSuccess(JsonElement data) {
                            Toast.makeText(SendEmailActivity.this, "发送邮件成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new ApplyForFlagEvent(false));
                            SendEmailActivity.this.finish();
                        }

                        @Override
                        protected void onFatalError(int code, String msg, JsonElement data, String error) {
                            Toast.makeText(SendEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        }

                        @Override
                        protected void onLogicError(int code, String msg, JsonElement data) {
                            switch (code) {
                                case 2007:
                                    Toast.makeText(SendEmailActivity.this, R.string.expense_not_found, Toast.LENGTH_SHORT).show();
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                case 2017:
                                    Toast.makeText(SendEmailActivity.this, R.string.expense_can_not_email_with_state, Toast.LENGTH_SHORT).show();
                                    SendEmailActivity.this.actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    break;
                                default:
                                    super.onLogicError(code, msg, data);
                            }
                        }
                    },
                    sendEmailCheckBox.isChecked(),
                    reimburse,
                    emails.toArray(new String[emails.size()])));
        }
    }

    /**
     * Fetches contacts for the given company and looks for those whose info title equals the fixed
     * title string. If several match, the last one's address wins, because each match overwrites
     * both the adapter default and the hint.
     */
    private void loadCompanyContacts(String companyId) {
        subscriptions.add(NetUtils.getInstance(this).companyContact(companyId,
                new NetHandleSubscriber(actionHandler, this, false, true) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        ArrayList<CompanyInfo> contacts = SendEmailActivity.this.gson.fromJson(data, new TypeToken<ArrayList<CompanyInfo>>() {
                        }.getType());
                        // An empty or null contact list leaves the defaults from onCreate in
                        // place.
                        if (!CommonUtils.INSTANCE.isListEmpty(contacts)) {
                            for (CompanyInfo contact : contacts) {
                                if ("统一收单邮箱".equals(contact.getInfoTitle())) {
                                    // The listener is attached only here, after onCreate has
                                    // already set the initial checked state, so it reacts only to
                                    // later toggles.
                                    sendEmailCheckBox.setOnCheckedChangeListener(
                                            new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    setSendEmailChecked(isChecked);
                                                }
                                            });
                                    emailAdapter.setDefaultEmail(contact.getContactEmail());
                                    // With more invoices the first row is left as it is, but the
                                    // address still becomes the adapter default.
                                    if (!hasMoreInvoice) {
                                        emailAdapter.setEmail(0, contact.getContactEmail());
                                    }

                                    // Rebuilds the hint with the company address, using the
                                    // application or expense label according to the start type.
                                    if (startType == -1) {
                                        if (checkMessageView != null) {
                                            checkMessageView.setText(SendEmailActivity.this.getString(R.string.rf_send_check_message, SendEmailActivity.this.getString(R.string.label_apply), SendEmailActivity.this.getString(R.string.label_apply), SendEmailActivity.this.getString(R.string.label_apply), contact.getContactEmail()));
                                        }
                                    } else {
                                        if (checkMessageView != null) {
                                            checkMessageView.setText(SendEmailActivity.this.getString(R.string.rf_send_check_message, SendEmailActivity.this.getString(R.string.label_expense), SendEmailActivity.this.getString(R.string.label_expense), SendEmailActivity.this.getString(R.string.label_expense), contact.getContactEmail()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * A ticked box hides the adapter's default address, and an unticked one shows it.
     */
    private void setSendEmailChecked(boolean checked) {
        emailAdapter.setHidingDefault(checked);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);

        // simple_data holds the application id and delivery_entity the reimbursement; either may
        // be absent.
        startType = getIntent().getIntExtra("start_type", -1);
        applyId = getIntent().getStringExtra("simple_data");
        reimburse = (Reimburse) getIntent().getSerializableExtra("delivery_entity");

        checkMessageView = (TextView) findViewById(R.id.tv_send_check);
        sendEmailCheckBox = (CheckBox) findViewById(R.id.cb_send_email);
        relatedEmailCheckBox = (CheckBox) findViewById(R.id.cb_send_email_related);

        // With no reimbursement the related box stays hidden and hasMoreInvoice stays false.
        if (reimburse != null) {
            hasMoreInvoice = reimburse.isHasMoreInvoice();
            relatedEmailCheckBox.setVisibility(!CommonUtils.INSTANCE.isTextEmpty(reimburse.getApplyId()) ? View.VISIBLE : View.GONE);
        } else {
            relatedEmailCheckBox.setVisibility(View.GONE);
        }

        sendEmailCheckBox.setChecked(hasMoreInvoice);

        checkMessageView.setVisibility(View.VISIBLE);
        // Until contacts load, the hint shows a fixed address with the label for the current mode.
        if (startType == -1) { // 出差申请
            sendEmailCheckBox.setVisibility(View.GONE);
            if (checkMessageView != null) {
                checkMessageView.setText(getString(R.string.rf_send_check_message, getString(R.string.label_apply), getString(R.string.label_apply), getString(R.string.label_apply), "receipts@mail.example"));
            }
        } else {
            sendEmailCheckBox.setVisibility(View.VISIBLE);
            if (checkMessageView != null) {
                checkMessageView.setText(getString(R.string.rf_send_check_message, getString(R.string.label_expense), getString(R.string.label_expense), getString(R.string.label_expense), "receipts@mail.example"));
            }
        }

        // The adapter must exist before loadCompanyContacts runs, because its callback writes into
        // emailAdapter.
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_email);
        rv.setLayoutManager(new LinearLayoutManager(this));
        emailAdapter = new EmailAdapter(this);
        rv.setAdapter(emailAdapter);

        // load company contacts
        if (PreferenceUtils.getInstance(this).getCurrentCompany() != null) {
            loadCompanyContacts(PreferenceUtils.getInstance(this).getCurrentCompany().getCompanyId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item runs sendEmail, and the event is still passed to super.
        if (item.getItemId() == R.id.send_email_send) {
            sendEmail();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard using the decor view's window token whenever the activity is
        // paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
