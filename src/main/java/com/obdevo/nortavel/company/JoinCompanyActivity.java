/*
 * Takes a company code from the text field and looks it up through NetUtils.getCompany. When the
 * company is found, it opens InputStaffInfoActivity with the Gson-parsed Company in the
 * "delivery_entity" extra. The scan button starts CaptureActivity instead. The screen is
 * registered with EventBus from onCreate to onDestroy and finishes when a CompanySelectedEvent
 * arrives; InputStaffInfoActivity and CreateCompanyActivity post that event.
 */
package com.obdevo.nortavel.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Join a company by its code, typed in or scanned from the company's QR code ("company://code"),
 * then give the staff details in InputStaffInfoActivity. Closes once a company is chosen.
 */
public class JoinCompanyActivity extends BaseActivity implements View.OnClickListener {

    private EditText codeEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);
        setTitle(R.string.join_company, true);
        codeEdit = (EditText) findViewById(R.id.et_join_company_code);
        findViewById(R.id.btn_join_company_search).setOnClickListener(this);
        findViewById(R.id.btn_join_company_scan).setOnClickListener(this);
        // Registered for the whole life of the screen so it still receives CompanySelectedEvent
        // while InputStaffInfoActivity is on top; onDestroy must unregister it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread. It only finishes, so
     * this screen leaves the back stack once a company has been chosen.
     */
    @Subscribe
    public void onEvent(CompanySelectedEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // One guard covers both buttons: a tap that isNotFastClick rejects does nothing at all.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_join_company_scan:
                // Any start_type makes the scanner act on the code itself.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("start_type", 3);
                startActivity(intent);
                break;
            case R.id.btn_join_company_search:
                String code = codeEdit.getText().toString().trim();
                // The code is trimmed first, so a code of only spaces counts as empty and no
                // request is made.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.company_code_required, Toast.LENGTH_SHORT).show();
                    return;
                }
                findCompany(code);
                break;
        }
    }

    private void findCompany(String code) {
        subscriptions.add(NetUtils.getInstance(this).getCompany(code, new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onLogicError(int rc, String msg, JsonElement data) {
                // Code 2007 shows the not-found toast. REQUEST_END is sent here because super is
                // not called for this code.
                if (rc == 2007) {
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                    Toast.makeText(JoinCompanyActivity.this, R.string.company_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    super.onLogicError(rc, msg, data);
                }
            }

            @Override
            protected void onSuccess(JsonElement data) {
                Intent intent = new Intent(JoinCompanyActivity.this, InputStaffInfoActivity.class);
                intent.putExtra("delivery_entity", gson.fromJson(data, Company.class));
                startActivity(intent);
            }
        }));
    }
}
