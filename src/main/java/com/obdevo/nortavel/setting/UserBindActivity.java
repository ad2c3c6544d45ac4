package com.obdevo.nortavel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

/**
 * Binds a phone number to the account (start_type -1), or unbinds the bound one given as
 * simple_data (start_type 4). Either way a pin is first sent to the number and then confirmed.
 * The result carries the new bind state as simple_data and the number as delivery_entity.
 */
public class UserBindActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pinEdit;
    private boolean bind;
    private String pinPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind);
        bind = getIntent().getIntExtra("start_type", -1) != 4;
        setTitle(bind ? R.string.phone_bind : R.string.phone_unbind, true);

        phoneEdit = (EditText) findViewById(R.id.et_user_bind_phone);
        pinEdit = (EditText) findViewById(R.id.et_user_bind_pin);
        Button submitButton = (Button) findViewById(R.id.btn_user_bind_submit);
        submitButton.setText(bind ? R.string.user_account_bind : R.string.user_account_unbind);
        if (!bind) {
            phoneEdit.setText(getIntent().getStringExtra("simple_data"));
            phoneEdit.setEnabled(false);
        }
        findViewById(R.id.btn_user_bind_pin).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        final String phone = phoneEdit.getText().toString().trim();
        if (!CheckUtils.isPhone(phone)) {
            Toast.makeText(this, R.string.invalid_phone_format, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_user_bind_pin:
                subscriptions.add(NetUtils.getInstance(this).bindPin(bind, phone, new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onLogicError(int code, String message, JsonElement data) {
                        switch (code) {
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(UserBindActivity.this, R.string.unbind_account_not_exist, Toast.LENGTH_SHORT).show();
                                break;
                            case 2013:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(UserBindActivity.this, R.string.bind_account_already_exist, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                super.onLogicError(code, message, data);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        pinPhone = phone;
                        Toast.makeText(UserBindActivity.this, R.string.pincode_sent, Toast.LENGTH_SHORT).show();
                    }
                }));
                break;
            case R.id.btn_user_bind_submit:
                String pin = pinEdit.getText().toString().trim();
                if (!CheckUtils.checkPin(pin)) {
                    Toast.makeText(this, R.string.message_pin_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                subscriptions.add(NetUtils.getInstance(this).bind(bind, pin, new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onLogicError(int code, String message, JsonElement data) {
                        if (code == 2007) {
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(UserBindActivity.this, R.string.pincode_not_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onLogicError(code, message, data);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        Intent intent = new Intent();
                        intent.putExtra("simple_data", bind);
                        intent.putExtra("delivery_entity", pinPhone != null ? pinPhone : phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }));
                break;
        }
    }
}
