/*
 * Hosts the app's older main screen. It shows the signed-in name in the toolbar and fills one
 * container with a fragment picked from the "start_type" intent extra. Only the default start puts
 * a MainFragment under the tag "main", and back presses bring that fragment back before the
 * activity may close. When the city preference is not fixed, it also starts InitService.
 */
package com.obdevo.nortavel.main.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.booking.fragment.BookingFragment;
import com.obdevo.nortavel.check.CheckFragment;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.order.list.OrderListFragment2;
import com.obdevo.nortavel.service.InitService;
import com.obdevo.nortavel.utils.PreferenceUtils;

@Deprecated
public class MainActivityDeprecated extends BaseActivity {
    public TextView userNameView;

    /**
     * Finds the check-in history view on each call instead of keeping a reference to it.
     */
    public View getCheckInHistoryView() {
        return findViewById(R.id.map_check_in_history);
    }

    @Override
    public void onBackPressed() {
        Fragment main = getSupportFragmentManager().findFragmentByTag("main");
        // A missing or hidden "main" fragment means another screen fills the container, so back
        // puts a new MainFragment there and is consumed. For example, after a start with 65537 the
        // first back shows the main fragment, and only the second one reaches the default
        // handling.
        if (main == null || main.isHidden()) {
            replace(new MainFragment(), com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass, "main");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        int startType = getIntent().getIntExtra("start_type", -1);
        BaseFragment f;

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        userNameView = (TextView) findViewById(R.id.tv_user_name);

        // The name falls back in order: the current company's staff user name, then the user
        // nickname, then a fixed default text when there is no user info or the nickname is empty.
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        if (company != null) {
            userNameView.setText(company.getStaff().getStaffUserName());
        } else {
            String name = TextUtils
                    .isEmpty(PreferenceUtils.getInstance(this).getUserinfo() == null ? "" : PreferenceUtils.getInstance(this).getUserinfo().getNickname()) ? "随身差旅"
                    : PreferenceUtils.getInstance(this).getUserinfo().getNickname();
            userNameView.setText(name);
        }

        if (startType == -1) {
            f = new MainFragment();
            replace(f, com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass, "main");
        } else if (startType == 65537) {
            // 订单列表
            f = new OrderListFragment2();
            replace(f, com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass);
        } else if (startType == 65538) {
            // 预订
            f = new BookingFragment();
            replace(f, com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass);
        } else {
            CheckFragment checkFragment = new CheckFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("start_type", startType);
            checkFragment.setArguments(bundle);
            replace(checkFragment, com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass);
        }
        if (!PreferenceUtils.getInstance(this).getCityFixed()) {
            startService(new Intent(this, InitService.class));
        }
    }
}
