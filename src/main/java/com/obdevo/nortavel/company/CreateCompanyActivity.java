/*
 * Shows two buttons: one opens the phone dialer with the customer service number from a string
 * resource, the other moves on to DataLoadingActivity and closes this screen along with any
 * JoinCompanyActivity that listens for CompanySelectedEvent.
 */
package com.obdevo.nortavel.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Creating a company is done on the company admin site with customer service; this screen says
 * how, dials the service line, and once the company exists loads its data.
 */
public class CreateCompanyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company);
        setTitle(R.string.create_company, true);
        findViewById(R.id.btn_create_company_call).setOnClickListener(this);
        findViewById(R.id.btn_create_company_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_company_call:
                // ACTION_DIAL only fills in the dialer and the user still places the call, so no
                // call permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                startActivity(dial);
                break;
            case R.id.btn_create_company_done:
                startActivity(new Intent(this, DataLoadingActivity.class));
                // Posted after DataLoadingActivity is started so that an open JoinCompanyActivity
                // finishes on it; this screen then finishes itself.
                EventBus.getDefault().post(new CompanySelectedEvent());
                finish();
                break;
        }
    }
}
