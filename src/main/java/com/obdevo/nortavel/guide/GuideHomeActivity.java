/*
 * First-run guide screen offering three choices: create a company, join one, or go on to data
 * loading. Each choice clears the first-login flag in PreferenceUtils. The create and join choices
 * open their screens and leave this one in the back stack, while the data-loading choice finishes
 * it. The activity is registered on the default EventBus from onCreate until onDestroy, and any
 * CompanySelectedEvent received in that window finishes it.
 */
package com.obdevo.nortavel.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.CompanySelectedEvent;
import com.obdevo.nortavel.company.CreateCompanyActivity;
import com.obdevo.nortavel.company.JoinCompanyActivity;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuideHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_map);

        // create company
        findViewById(com.obdevo.zyrf.nortavel.R.id.tv_invoice_result_seller_tax_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide stays open underneath, so back from the create screen returns here.
                startActivity(new Intent(GuideHomeActivity.this, CreateCompanyActivity.class));
                PreferenceUtils.getInstance(GuideHomeActivity.this).setFirstLogin(false);
            }
        });

        // join into a company
        findViewById(com.obdevo.zyrf.nortavel.R.id.tv_invoice_result_seller_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideHomeActivity.this, JoinCompanyActivity.class));
                PreferenceUtils.getInstance(GuideHomeActivity.this).setFirstLogin(false);
            }
        });

        // go to data loading
        findViewById(com.obdevo.zyrf.nortavel.R.id.tv_invoice_result_seller_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.getInstance(GuideHomeActivity.this).setFirstLogin(false);
                startActivity(new Intent(GuideHomeActivity.this, DataLoadingActivity.class));
                // Closed so that pressing back in data loading does not return to the guide.
                finish();
            }
        });

        // Registered after the listeners are set up; the matching unregister in onDestroy stops
        // the bus from delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posts the event, and the
     * guide closes whenever a company is reported as selected.
     */
    @Subscribe
    public void onEvent(CompanySelectedEvent event) {
        finish();
    }

}
