/*
 * Robolectric test of the mine tab of the main screen. It enters the main screen and switches to
 * the tab, then checks the staff name and department shown. It checks that each row starts its own
 * screen and that the service row dials the configured number. Finally it shows that changing the
 * current company id changes the department after the tab is tapped again.
 */
package com.obdevo.nortavel.home;

import android.content.Intent;
import android.widget.TextView;

import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountActivity;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseViewPageFragmentActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.activity.SettingActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "mine" tab of the main screen.
 */
public class MineTest extends AppTest {

    /**
     * Looks the id up inside the home layout instead of the whole activity, so it resolves within
     * the tab's content; the view must be a TextView or the cast fails.
     */
    private static String text(MainReplaceActivity main, int id) {
        return ((TextView) main.findViewById(R.id.layout_replace_home).findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsTheCurrentCompanysStaffAndItsRowsOpenTheirScreens() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_mine);
        assertEquals("张伟", text(main, R.id.tv_username_fragment_mine));
        assertEquals("研发部", text(main, R.id.tv_department_fragment_mine));

        // Each row pairs a clickable view id with the activity class its click must start; class
        // names are compared because the started intent only carries a component name.
        Object[][] rows = {{R.id.ll_person_info, PersonalSettingActivityReplace.class}, {R.id.ll_account_fragment_mine, AccountActivity.class},
                {R.id.ll_order_fragment_mine, OrderActivity.class}, {R.id.ll_expense_fragment_mine, ReimburseViewPageFragmentActivity.class},
                {R.id.ll_approval_fragment_mine, CheckActivity.class}, {R.id.ll_setting_fragment_mine, SettingActivity.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
            // start caused by its own click.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // 我的报销 hides the list's own app bar under the screen's toolbar, but not its tabs
        click(main, R.id.ll_expense_fragment_mine);
        ReimburseViewPageFragmentActivity expenses = next(main, ReimburseViewPageFragmentActivity.class);
        // Both tab titles must still be on screen, showing the tabs survived hiding the list's app
        // bar.
        assertTrue(shownTexts(expenses.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("未提交", "已提交")));
        click(main, R.id.ll_service_fragment_mine);
        // The service row starts no app screen but a dial intent whose data is the phone string
        // resource, so the user still has to place the call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(main.getString(R.string.zyrf_customer_service_tel), dial.getDataString());

        // the staff record of whichever company is current
        PreferenceUtils.getInstance(app()).setCurrentCompanyId("C200");
        // Tapping the tab again after switching the company id makes it show the staff record of
        // C200, so the department changes from 研发部 to 咨询部.
        click(main, R.id.btn_mine);
        assertEquals("咨询部", text(main, R.id.tv_department_fragment_mine));
    }
}
