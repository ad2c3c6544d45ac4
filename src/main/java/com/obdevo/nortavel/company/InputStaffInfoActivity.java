/*
 * Collects a name, phone, email, department and post for the Company passed in the
 * "delivery_entity" extra and sends them as a join request. onCreate reads that Company and
 * prefills the name from the stored user's nickname. The save menu item calls join, which
 * validates the fields, builds a JSON body and subscribes to NetUtils.joinCompany, keeping the
 * subscription in subscriptions. On success it opens DataLoadingActivity, posts
 * CompanySelectedEvent and finishes.
 */
package com.obdevo.nortavel.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.user.UserInfo;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks to join the company in delivery_entity (found by its code or QR code) with the staff
 * details typed here. The company's admin confirms the request; meanwhile the app loads its data.
 */
public class InputStaffInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent extra and read by join for its companyId, so the extra
     * must be present before this screen starts.
     */
    private Company company;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText departmentEdit;
    private EditText postEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_staff_info);
        setTitle(R.string.input_staff_info, true);
        // JoinCompanyActivity.findCompany puts a Gson-parsed Company under this same key.
        company = (Company) getIntent().getSerializableExtra("delivery_entity");

        ((TextView) findViewById(R.id.tv_input_staff_company)).setText(company.getCompanyName());
        nameEdit = (EditText) findViewById(R.id.et_input_staff_name);
        phoneEdit = (EditText) findViewById(R.id.et_input_staff_phone);
        emailEdit = (EditText) findViewById(R.id.et_input_staff_email);
        departmentEdit = (EditText) findViewById(R.id.et_input_staff_department);
        postEdit = (EditText) findViewById(R.id.et_input_staff_post);
        UserInfo userInfo = PreferenceUtils.getInstance(this).getUserinfo();
        // Only the name is prefilled, and only when a stored UserInfo exists; every other field
        // starts empty.
        if (userInfo != null) {
            nameEdit.setText(userInfo.getNickname());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.simple_save) {
            // join runs only when isNotFastClick returns true, but true is returned below either
            // way, so the item always counts as handled.
            if (RepeatedlyClickUtils.isNotFastClick()) {
                join();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void join() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        // Checks run in order: name required, phone must pass CheckUtils.isPhone, email optional.
        // The first failure shows its toast and returns without sending anything.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.staff_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckUtils.isPhone(phone)) {
            Toast.makeText(this, R.string.invalid_phone_format, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty email passes and is still sent as an empty string below.
        if (!TextUtils.isEmpty(email) && !CheckUtils.isEmail(email)) {
            Toast.makeText(this, R.string.invalid_email_format, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("staffUserName", name);
        param.addProperty("staffUserPhone", phone);
        param.addProperty("staffUserEmail", email);
        // Department and post are not validated and may be sent empty.
        param.addProperty("staffUserDepartment", departmentEdit.getText().toString().trim());
        param.addProperty("staffUserPost", postEdit.getText().toString().trim());
        subscriptions.add(NetUtils.getInstance(this).joinCompany(company.getCompanyId(), param, new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onLogicError(int rc, String msg, JsonElement data) {
                // Result code 2013 gets its own toast. Because super is skipped for this code,
                // REQUEST_END is sent to actionHandler here first. Any other code goes to the
                // default handling.
                if (rc == 2013) {
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                    Toast.makeText(InputStaffInfoActivity.this, R.string.already_in_company, Toast.LENGTH_SHORT).show();
                } else {
                    super.onLogicError(rc, msg, data);
                }
            }

            @Override
            protected void onSuccess(JsonElement data) {
                Toast.makeText(InputStaffInfoActivity.this, R.string.join_company_request_sent, Toast.LENGTH_SHORT).show();
                // The order leaves the loader on top: DataLoadingActivity starts,
                // CompanySelectedEvent makes an open JoinCompanyActivity finish, and then this
                // screen finishes.
                startActivity(new Intent(InputStaffInfoActivity.this, DataLoadingActivity.class));
                EventBus.getDefault().post(new CompanySelectedEvent());
                finish();
            }
        }));
    }
}
