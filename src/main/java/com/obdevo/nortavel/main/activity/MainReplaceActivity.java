/*
 * Hosts either the main tab fragment or, when started with an "ORDERLIST" extra, the order list in
 * one container, and starts background services on creation. Back from anything other than a
 * visible main fragment swaps the main fragment back in instead of leaving.
 */
package com.obdevo.nortavel.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.main.home.MainTabFragment;
import com.obdevo.nortavel.order.list.OrderListFragment2;
import com.obdevo.nortavel.service.DataService;
import com.obdevo.nortavel.service.InitService;
import com.obdevo.nortavel.utils.PreferenceUtils;

public class MainReplaceActivity extends BaseActivity {
    public AppBarLayout appBarLayout;
    private Toolbar toolbar;
    public TextView titleView;

    @Override
    public void onBackPressed() {
        // There is no fragment tagged "main" after an order-list start, for example. In that case
        // Back builds a fresh MainTabFragment with an empty arguments Bundle. Only a Back pressed
        // while main is visible exits.
        if (getSupportFragmentManager().findFragmentByTag("main") == null || getSupportFragmentManager().findFragmentByTag("main").isHidden()) {
            MainTabFragment mainTabFragment = new MainTabFragment();
            Bundle bundle = new Bundle(1);
            mainTabFragment.setArguments(bundle);
            replace(mainTabFragment, R.id.layout_replace, "main");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_replace);
        appBarLayout = ((AppBarLayout) findViewById(R.id.layout_toolbar_main));
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setVisibility(View.GONE);
        titleView = ((TextView) findViewById(R.id.tv_title));
        if (getIntent().getStringExtra("ORDERLIST") != null){
            // Any non-null extra, even an empty string, picks the order list. It is added without
            // the "main" tag, which is what makes the first Back switch to the main fragment.
            replace(new OrderListFragment2(), R.id.layout_replace);
        } else
        replace(new MainTabFragment(), R.id.layout_replace, "main");
        //如果城市未确定，启动 InitService
        if (!PreferenceUtils.getInstance(this).getCityFixed()) {
            // InitService starts only while the city is not yet marked fixed, whereas DataService
            // below starts on every onCreate.
            startService(new Intent(this, InitService.class));
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DataService.class);
        startService(intent);
    }
}
