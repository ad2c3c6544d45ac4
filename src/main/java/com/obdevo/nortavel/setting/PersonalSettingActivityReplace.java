package com.obdevo.nortavel.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.setting.adapter.TravelPagerAdapter;
import com.obdevo.nortavel.setting.event.ActionEvent;
import com.obdevo.nortavel.setting.fragment.TravellerListFragment;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Personal settings. By default the pages of TravelPagerAdapter (staff info of the current
 * company, account, travel policy) in tabs; the save action on the staff info page is posted as
 * ActionEvent(R.id.personal_save). With start_type 1 it shows the traveller list instead, whose add
 * action is posted as ActionEvent(R.id.setting_traveller_add_replace).
 */
public class PersonalSettingActivityReplace extends BaseActivity {

    private int startType;
    private StaffInfo staff;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        startType = getIntent().getIntExtra("start_type", 0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_personal_setting);
        viewPager = (ViewPager) findViewById(R.id.vp_personal_setting);
        if (startType == 1) {
            setTitle(R.string.traveller, true);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.layout_replace).setVisibility(View.VISIBLE);
            replace(new TravellerListFragment(), R.id.layout_replace);
        } else {
            setTitle(R.string.personal_setting, true);
            Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
            staff = company == null ? null : company.getStaff();
            viewPager.setAdapter(new TravelPagerAdapter(getSupportFragmentManager(), staff));
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.personal_setting, menu);
        // Staff info is the first page when there is a staff record; only it can be saved.
        menu.findItem(R.id.personal_save).setVisible(startType != 1 && staff != null && viewPager.getCurrentItem() == 0);
        menu.findItem(R.id.setting_traveller_add_replace).setVisible(startType == 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.personal_save:
            case R.id.setting_traveller_add_replace:
                EventBus.getDefault().post(new ActionEvent(item.getItemId()));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
