package com.obdevo.nortavel.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.setting.ApprovalGrantActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.PrivacyActivity;
import com.obdevo.nortavel.setting.SmsSettingActivity;
import com.obdevo.nortavel.setting.activity.SettingActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.traveller.activity.UseTravellersFragmentActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.MainRoutes;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens reached from the rows of the "mine" tab.
 */
public class SettingsTest extends AppTest {

    private MainReplaceActivity main;
    private SettingActivity settings;

    /** Taps a row of the "mine" tab and returns the screen it opens. */
    private <T extends Activity> T mineRow(int row, Class<T> type) {
        main = enterMain();
        click(main, R.id.btn_mine);
        click(main, row);
        return next(main, type);
    }

    private <T extends Activity> T settingRow(int row, Class<T> type) {
        if (settings == null) {
            settings = mineRow(R.id.ll_setting_fragment_mine, SettingActivity.class);
        }
        click(settings, row);
        return next(settings, type);
    }

    /** Taps a button of the dialog shown last. */
    private static void confirm(int button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        idle();
    }

    @Test
    public void personalSettingsSaveTheStaffInfoAndAskToUnbindTheEmail() {
        PersonalSettingActivityReplace personal = mineRow(R.id.ll_person_info, PersonalSettingActivityReplace.class);
        assertEquals("13800138000", ((TextView) personal.findViewById(R.id.et_staff_info_phone)).getText().toString());
        type(personal, R.id.et_staff_info_phone, "13800138999");
        shadowOf(personal).clickMenuItem(R.id.personal_save);
        waitUntil("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject staff = Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1001");
        assertEquals("13800138999", staff.get("staffUserPhone").getAsString());
        assertEquals("13800138999", PreferenceUtils.getInstance(app()).getCompany("C100").getStaff().getStaffUserPhone());

        waitUntil("the accounts", () -> "zhangwei@travel-app.example".equals(
                ((TextView) personal.findViewById(R.id.et_account_setting_email)).getText().toString()));
        assertEquals("13800138000", ((TextView) personal.findViewById(R.id.et_account_setting_phone)).getText().toString());
        click(personal, R.id.tv_account_setting_email);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the request", () -> server.area(MainRoutes.class).mailTo("zhangwei@travel-app.example") != null);
        assertEquals("解绑邮箱确认", server.area(MainRoutes.class).mailTo("zhangwei@travel-app.example"));
    }

    @Test
    public void theTravellersAreListedAndDeletedThroughTheServer() {
        PersonalSettingActivityReplace travellers = settingRow(R.id.tv_setting_traveller, PersonalSettingActivityReplace.class);
        waitUntil("the travellers", () -> shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("王芳"));
        assertTrue(shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("张伟"));

        android.support.v7.widget.RecyclerView list = ((com.obdevo.nortavel.view.LoadMoreRecyclerView) travellers.findViewById(R.id.rv_refresh_common)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains("王芳")) {
                click(list.getChildAt(i).findViewById(R.id.tv_item_setting_traveller_list_delete));
            }
        }
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the deletion", () -> !shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("王芳"));
        assertEquals(null, Store.first(server.store.array("mainTravellers"), "name", "王芳"));
    }

    @Test
    public void theFrequentTravellersComeFromTheServer() {
        UseTravellersFragmentActivity frequent = settingRow(R.id.tv_setting_use_traveller, UseTravellersFragmentActivity.class);
        waitUntil("the travellers", () -> shownTexts(frequent.getWindow().getDecorView()).contains("王芳"));
        assertTrue(shownTexts(frequent.getWindow().getDecorView()).contains("张伟"));
    }

    @Test
    public void approvalIsDelegatedToAColleague() {
        ApprovalGrantActivity grant = settingRow(R.id.tv_setting_approval_grant, ApprovalGrantActivity.class);
        ((Switch) grant.findViewById(R.id.switch_grant)).setChecked(true);
        click(grant, R.id.tv_grant_agent_staff);
        Intent pick = shadowOf(grant).getNextStartedActivity();
        JsonObject lina = Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1002");
        shadowOf(grant).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("delivery_entity", new Gson().fromJson(lina, StaffInfo.class)));
        assertEquals("李娜", ((TextView) grant.findViewById(R.id.tv_grant_agent_staff_select)).getText().toString());

        grant.onBackPressed();
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the delegation", grant::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject agent = server.store.array("mainAgents").get(0).getAsJsonObject();
        assertEquals("S1001", agent.get("origin").getAsString());
        assertEquals("S1002", agent.get("agent").getAsString());
        assertEquals("VALID", agent.get("agentContractState").getAsString());
    }

    @Test
    public void theSmsSwitchesAreKeptAndThePrivacyPageOpens() {
        SmsSettingActivity sms = settingRow(R.id.tv_setting_message, SmsSettingActivity.class);
        ((Switch) sms.findViewById(R.id.switch_sms)).setChecked(true);
        assertTrue(((Switch) sms.findViewById(R.id.switch_apply)).isChecked());
        assertTrue(PreferenceUtils.getInstance(app()).getCustomBoolean("setting_sms_expense"));
        ((Switch) sms.findViewById(R.id.switch_apply)).setChecked(false);
        ((Switch) sms.findViewById(R.id.switch_expense)).setChecked(false);
        assertFalse(((Switch) sms.findViewById(R.id.switch_sms)).isChecked());
        assertFalse(PreferenceUtils.getInstance(app()).getCustomBoolean("setting_sms_apply"));

        PrivacyActivity privacy = settingRow(R.id.tv_setting_privacy, PrivacyActivity.class);
        WebView page = find(privacy.getWindow().getDecorView());
        assertEquals("https://www.travel-app.example/privacy", shadowOf(page).getLastLoadedUrl());
    }

    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
