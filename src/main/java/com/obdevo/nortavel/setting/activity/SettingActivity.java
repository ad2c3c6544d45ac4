package com.obdevo.nortavel.setting.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.service.UpdateService;
import com.obdevo.nortavel.setting.ApprovalGrantActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.PrivacyActivity;
import com.obdevo.nortavel.setting.ProfileActivity;
import com.obdevo.nortavel.setting.SmsSettingActivity;
import com.obdevo.nortavel.traveller.activity.UseTravellersFragmentActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

/**
 * Settings, from the "mine" tab: travellers, frequent travellers, own business card, approval
 * delegation, message switches, privacy policy, customer service, the update check and log out. The rows
 * that need a company are hidden without one.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] ROWS = {R.id.tv_setting_traveller, R.id.tv_setting_use_traveller, R.id.tv_setting_profile,
            R.id.tv_setting_approval_grant, R.id.tv_setting_message, R.id.tv_setting_privacy, R.id.tv_setting_support,
            R.id.layout_setting_update, R.id.tv_setting_logout};

    /** The grant saved last (the grant screen's result), handed back to it to change or revoke. */
    private Intent grant;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting, true);
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
        if (PreferenceUtils.getInstance(this).getCurrentCompany() == null) {
            findViewById(R.id.tv_setting_profile).setVisibility(View.GONE);
            findViewById(R.id.tv_setting_approval_grant).setVisibility(View.GONE);
        }
        try {
            ((TextView) findViewById(R.id.tv_setting_version)).setText(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_setting_traveller:
                intent = new Intent(this, PersonalSettingActivityReplace.class);
                intent.putExtra("start_type", 1);
                break;
            case R.id.tv_setting_use_traveller:
                intent = new Intent(this, UseTravellersFragmentActivity.class);
                break;
            case R.id.tv_setting_profile:
                Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
                intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("delivery_entity", company.getStaff());
                break;
            case R.id.tv_setting_approval_grant:
                intent = new Intent(this, ApprovalGrantActivity.class);
                if (grant != null) {
                    intent.putExtras(grant);
                }
                startActivityForResult(intent, 230);
                return;
            case R.id.tv_setting_message:
                intent = new Intent(this, SmsSettingActivity.class);
                break;
            case R.id.tv_setting_privacy:
                intent = new Intent(this, PrivacyActivity.class);
                break;
            case R.id.tv_setting_support:
                intent = new Intent(this, SupportActivity.class);
                break;
            case R.id.layout_setting_update:
                checkUpdate();
                return;
            case R.id.tv_setting_logout:
                subscriptions.add(NetUtils.getInstance(this).signOut(actionHandler, this));
                return;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 230 && resultCode == RESULT_OK) {
            grant = data;
        }
    }

    private void checkUpdate() {
        subscriptions.add(NetUtils.getInstance(this).checkUpdate(new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(final JsonElement data) {
                // checkUpdate delivers on an io thread.
                actionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyValue keyValue = gson.fromJson(data, KeyValue.class);
                        if (UpdateService.hasNewVersion(SettingActivity.this, keyValue)) {
                            Intent intent = new Intent(SettingActivity.this, UpdateActivity.class);
                            intent.putExtra("delivery_entity", keyValue);
                            startActivity(intent);
                        } else {
                            Toast.makeText(SettingActivity.this, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }));
    }
}
