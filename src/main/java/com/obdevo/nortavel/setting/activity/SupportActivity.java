package com.obdevo.nortavel.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.user.UserInfo;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Contact customer service: call the service line, or send a ticket describing the problem. The
 * error code the app met, if any, comes as simple_data and goes with the ticket.
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private EditText contactEdit;
    private String errorCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setTitle(R.string.contact_support, true);

        errorCode = getIntent().getStringExtra("simple_data");
        TextView codeText = (TextView) findViewById(R.id.tv_support_code);
        if (TextUtils.isEmpty(errorCode)) {
            codeText.setVisibility(View.GONE);
        } else {
            codeText.setText(getString(R.string.format_error_code, errorCode));
        }
        contentEdit = (EditText) findViewById(R.id.et_support_content);
        contactEdit = (EditText) findViewById(R.id.et_support_contact);
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        if (company != null && company.getStaff() != null
                && !TextUtils.isEmpty(company.getStaff().getStaffUserEmail())) {
            contactEdit.setText(company.getStaff().getStaffUserEmail());
        }
        findViewById(R.id.tv_support_tel).setOnClickListener(this);
        findViewById(R.id.btn_support_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_support_tel:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                startActivity(intent);
                break;
            case R.id.btn_support_submit:
                sendTicket();
                break;
        }
    }

    private void sendTicket() {
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.support_content_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            Toast.makeText(this, R.string.support_contact_required, Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo userInfo = PreferenceUtils.getInstance(this).getUserinfo();
        JsonObject comment = new JsonObject();
        comment.addProperty("body", TextUtils.isEmpty(errorCode) ? content : content + "\n" + getString(R.string.format_error_code, errorCode));
        JsonObject requester = new JsonObject();
        requester.addProperty("name", userInfo == null ? contact : userInfo.getNickname());
        requester.addProperty("email", contact);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("subject", getString(R.string.support_subject));
        ticket.add("comment", comment);
        ticket.add("requester", requester);
        JsonObject body = new JsonObject();
        body.add("ticket", ticket);

        dialog.setMessage(getString(R.string.message_sending));
        dialog.show();
        String token = PreferenceUtils.getInstance(this).getCustomString("oauth_access_token");
        subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ThirdPartService.class)
                .sendCustomerServiceFeedBack("Bearer " + token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(SupportActivity.this, R.string.default_response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject result) {
                        dialog.dismiss();
                        Toast.makeText(SupportActivity.this, R.string.support_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }));
    }
}
