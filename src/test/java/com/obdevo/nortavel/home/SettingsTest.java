/*
 * Robolectric tests of the screens reached from the mine tab and from its settings screen, driving
 * the UI and checking the views, the stub server's stored JSON and the app preferences. Screens
 * are reached through mineRow, which enters the main screen fresh, or settingRow, which opens the
 * settings screen once per test and reuses it for later rows. Screens started for a result finish
 * themselves, and their results are handed back with returnResult; dialogs are answered by
 * confirm. Asynchronous requests are awaited with waitUntil before asserting, and log-out paths
 * are checked by assertLoggedOut.
 */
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
import com.obdevo.nortavel.setting.BankCardActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.PrivacyActivity;
import com.obdevo.nortavel.setting.ProfileActivity;
import com.obdevo.nortavel.setting.SmsSettingActivity;
import com.obdevo.nortavel.setting.UserBindActivity;
import com.obdevo.nortavel.setting.activity.SettingActivity;
import com.obdevo.nortavel.setting.activity.UpdateActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.traveller.activity.UseTravellersFragmentActivity;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.MainRoutes;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens reached from the rows of the "mine" tab.
 */
public class SettingsTest extends AppTest {

    /**
     * Main screen from the latest mineRow call; each call replaces it with a newly entered one.
     */
    private MainReplaceActivity main;
    /**
     * Settings screen shared by all settingRow calls within one test; JUnit builds a new test
     * instance per method, so it starts null in each test.
     */
    private SettingActivity settings;

    /** Taps a row of the "mine" tab and returns the screen it opens. */
    private <T extends Activity> T mineRow(int row, Class<T> type) {
        main = enterMain();
        click(main, R.id.btn_mine);
        click(main, row);
        return next(main, type);
    }

    private <T extends Activity> T settingRow(int row, Class<T> type) {
        // Opening settings only once keeps every later row started from the same activity, so
        // returnResult can hand results back to it and a second settingRow reopens a row from
        // there.
        if (settings == null) {
            settings = mineRow(R.id.ll_setting_fragment_mine, SettingActivity.class);
        }
        click(settings, row);
        return next(settings, type);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen must have finished itself before its result is delivered;
        // receiveResult finds the caller's request by the finished screen's intent.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the work the caller's result handling posted, so views read afterwards are updated.
        idle();
    }

    /** After a log out: back to a fresh login task, with the stored session gone. */
    private void assertLoggedOut(Activity from) {
        // Log out finishes the screen asynchronously, so the test waits for that before reading
        // the started intent.
        waitUntil("the log out", from::isFinishing);
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The clear-task flag drops the back stack holding the logged-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both the refresh token and the current company must be erased from the preferences.
        assertNull(PreferenceUtils.getInstance(app()).getCustomString("oauth_refresh_token"));
        assertNull(PreferenceUtils.getInstance(app()).getCurrentCompany());
    }

    /** Taps a button of the dialog shown last. */
    private static void confirm(int button) {
        // Advancing the main looper by 600 ms runs work posted up to that delay, so a dialog shown
        // late is already the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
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
        // Saving sends the edited phone to the server; the toast marks the end of the request.
        shadowOf(personal).clickMenuItem(R.id.personal_save);
        waitUntil("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject staff = Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1001");
        assertEquals("13800138999", staff.get("staffUserPhone").getAsString());
        // The save updates both the stub server's staff record and the company cached in the
        // preferences.
        assertEquals("13800138999", PreferenceUtils.getInstance(app()).getCompany("C100").getStaff().getStaffUserPhone());

        // The account fields fill in from a separate request, so the email is awaited before the
        // phone field is read.
        waitUntil("the accounts", () -> "zhangwei@travel-app.example".equals(
                ((TextView) personal.findViewById(R.id.et_account_setting_email)).getText().toString()));
        assertEquals("13800138000", ((TextView) personal.findViewById(R.id.et_account_setting_phone)).getText().toString());
        // Tapping the email label and confirming the dialog sends the unbind request; the stub
        // server records what it mailed to that address.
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

        // LoadMoreRecyclerView wraps the real RecyclerView, whose laid-out children are scanned
        // for the row holding 王芳.
        android.support.v7.widget.RecyclerView list = ((com.obdevo.nortavel.view.LoadMoreRecyclerView) travellers.findViewById(R.id.rv_refresh_common)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains("王芳")) {
                click(list.getChildAt(i).findViewById(R.id.tv_item_setting_traveller_list_delete));
            }
        }
        // The deletion dialog is answered with its negative button.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the deletion", () -> !shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("王芳"));
        // The traveller is gone from the stub server's mainTravellers store as well as from the
        // list.
        assertEquals(null, Store.first(server.store.array("mainTravellers"), "name", "王芳"));
    }

    @Test
    public void theFrequentTravellersComeFromTheServer() {
        UseTravellersFragmentActivity frequent = settingRow(R.id.tv_setting_use_traveller, UseTravellersFragmentActivity.class);
        waitUntil("the travellers", () -> shownTexts(frequent.getWindow().getDecorView()).contains("王芳"));
        assertTrue(shownTexts(frequent.getWindow().getDecorView()).contains("张伟"));
    }

    @Test
    public void approvalIsDelegatedToAColleagueAndRevoked() {
        ApprovalGrantActivity grant = settingRow(R.id.tv_setting_approval_grant, ApprovalGrantActivity.class);
        ((Switch) grant.findViewById(R.id.switch_grant)).setChecked(true);
        click(grant, R.id.tv_grant_agent_staff);
        Intent pick = shadowOf(grant).getNextStartedActivity();
        JsonObject lina = Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1002");
        // The picker is not run; its result is injected with the staff record S1002 (李娜), parsed
        // into StaffInfo under the extra delivery_entity.
        shadowOf(grant).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("delivery_entity", new Gson().fromJson(lina, StaffInfo.class)));
        assertEquals("李娜", ((TextView) grant.findViewById(R.id.tv_grant_agent_staff_select)).getText().toString());

        // Going back prompts to save; confirming it stores the delegation and finishes the screen.
        grant.onBackPressed();
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the delegation", grant::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stub server keeps delegations in mainAgents: origin is the logged-in staff S1001 and
        // agent is the picked S1002.
        JsonObject agent = server.store.array("mainAgents").get(0).getAsJsonObject();
        assertEquals("S1001", agent.get("origin").getAsString());
        assertEquals("S1002", agent.get("agent").getAsString());
        assertEquals("VALID", agent.get("agentContractState").getAsString());

        // The result goes back to the shared settings screen so it can reopen the row.
        returnResult(settings, grant);
        ApprovalGrantActivity revoke = settingRow(R.id.tv_setting_approval_grant, ApprovalGrantActivity.class);
        // The reopened screen reads the stored delegation back, showing the switch on and 李娜 as
        // agent.
        assertTrue(((Switch) revoke.findViewById(R.id.switch_grant)).isChecked());
        assertEquals("李娜", ((TextView) revoke.findViewById(R.id.tv_grant_agent_staff_select)).getText().toString());
        ((Switch) revoke.findViewById(R.id.switch_grant)).setChecked(false);
        revoke.onBackPressed();
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the revocation", revoke::isFinishing);
        assertEquals("授权已关闭", ShadowToast.getTextOfLatestToast());
        // Revoking keeps the single record and only changes its state.
        assertEquals(1, server.store.array("mainAgents").size());
        agent = server.store.array("mainAgents").get(0).getAsJsonObject();
        assertEquals("WAITING_FOR_COMFRIMATION", agent.get("agentContractState").getAsString());
    }

    @Test
    public void theSmsSwitchesAreKeptAndThePrivacyPageOpens() {
        SmsSettingActivity sms = settingRow(R.id.tv_setting_message, SmsSettingActivity.class);
        ((Switch) sms.findViewById(R.id.switch_sms)).setChecked(true);
        assertTrue(((Switch) sms.findViewById(R.id.switch_apply)).isChecked());
        assertTrue(PreferenceUtils.getInstance(app()).getCustomBoolean("setting_sms_expense"));
        ((Switch) sms.findViewById(R.id.switch_apply)).setChecked(false);
        ((Switch) sms.findViewById(R.id.switch_expense)).setChecked(false);
        // With every specific switch off, the master switch turns off too.
        assertFalse(((Switch) sms.findViewById(R.id.switch_sms)).isChecked());
        assertFalse(PreferenceUtils.getInstance(app()).getCustomBoolean("setting_sms_apply"));

        PrivacyActivity privacy = settingRow(R.id.tv_setting_privacy, PrivacyActivity.class);
        WebView page = find(privacy.getWindow().getDecorView(), WebView.class);
        // The privacy screen loads its page into a WebView; the URL is read from the shadow's last
        // load.
        assertEquals("https://www.travel-app.example/privacy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anSmsSwitchTurnedOffStaysOffWhenTheScreenOpensAgain() {
        SmsSettingActivity sms = settingRow(R.id.tv_setting_message, SmsSettingActivity.class);
        ((Switch) sms.findViewById(R.id.switch_apply)).setChecked(true);
        ((Switch) sms.findViewById(R.id.switch_expense)).setChecked(false);
        // Reopening builds a new screen that reads the switches back from the preferences, so each
        // keeps its value, including one turned off.
        SmsSettingActivity again = settingRow(R.id.tv_setting_message, SmsSettingActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.switch_apply)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_expense)).isChecked());
        assertFalse(PreferenceUtils.getInstance(app()).getCustomBoolean("setting_sms_expense"));
    }

    @Test
    public void thePhoneBoundIsTheOneThePinWentTo() {
        // Removing the stub user's phone leaves the account with no bound phone before binding.
        server.auth.userByName(USER).remove("phone");
        PersonalSettingActivityReplace personal = mineRow(R.id.ll_person_info, PersonalSettingActivityReplace.class);
        click(personal, R.id.tv_account_setting_phone);
        UserBindActivity bind = next(personal, UserBindActivity.class);
        type(bind, R.id.et_user_bind_phone, "13600136000");
        click(bind, R.id.btn_user_bind_pin);
        waitUntil("the pin", () -> getString(R.string.pincode_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The number is edited after the pin was sent; submitting with that pin must bind
        // 13600136000, the number the pin went to, not the edited 13700137000.
        type(bind, R.id.et_user_bind_phone, "13700137000");
        type(bind, R.id.et_user_bind_pin, server.area(MainRoutes.class).pinTo("13600136000"));
        click(bind, R.id.btn_user_bind_submit);
        waitUntil("the binding", bind::isFinishing);
        returnResult(personal, bind);
        assertEquals("13600136000", ((TextView) personal.findViewById(R.id.et_account_setting_phone)).getText().toString());
    }

    @Test
    public void aPhoneIsBoundWithItsPinThenThePasswordResetAndTheUserLogsOut() {
        JsonObject user = server.auth.userByName(USER);
        user.remove("phone");
        PersonalSettingActivityReplace personal = mineRow(R.id.ll_person_info, PersonalSettingActivityReplace.class);
        waitUntil("the accounts", () -> "zhangwei@travel-app.example".equals(
                ((TextView) personal.findViewById(R.id.et_account_setting_email)).getText().toString()));
        click(personal, R.id.tv_account_setting_phone);
        UserBindActivity bind = next(personal, UserBindActivity.class);
        type(bind, R.id.et_user_bind_phone, "13900139000");
        click(bind, R.id.btn_user_bind_pin);
        // The server refuses 13900139000 as already bound (toast 该账号已被绑定), so a second number is
        // tried.
        waitUntil("the refusal", () -> "该账号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_user_bind_phone, "13600136000");
        click(bind, R.id.btn_user_bind_pin);
        waitUntil("the pin", () -> server.area(MainRoutes.class).pinTo("13600136000") != null);
        type(bind, R.id.et_user_bind_pin, server.area(MainRoutes.class).pinTo("13600136000"));
        click(bind, R.id.btn_user_bind_submit);
        waitUntil("the binding", bind::isFinishing);
        // The stub user object read at the start shows the phone stored by the server.
        assertEquals("13600136000", user.get("phone").getAsString());
        returnResult(personal, bind);
        assertEquals("13600136000", ((TextView) personal.findViewById(R.id.et_account_setting_phone)).getText().toString());

        // Resetting the password opens the login screen prefilled with the newly bound phone.
        click(personal, R.id.tv_account_setting_reset);
        LoginActivity reset = next(personal, LoginActivity.class);
        assertEquals("13600136000", ((TextView) reset.findViewById(R.id.et_register_username)).getText().toString());
        click(reset, R.id.btn_register_pin);
        // The reset pin is issued by the user routes of the stub server, not by the binding
        // routes.
        waitUntil("the reset pin", () -> server.area(stubserver.UserRoutes.class).lastPin("13600136000") != null);
        type(reset, R.id.et_register_pin, server.area(stubserver.UserRoutes.class).lastPin("13600136000"));
        type(reset, R.id.et_register_password, "Journey2027");
        click(reset, R.id.btn_register);
        // The reset is done once the stub user's password equals the new one.
        waitUntil("the reset", () -> "Journey2027".equals(user.get("password").getAsString()));

        click(personal, R.id.tv_account_setting_logout);
        assertLoggedOut(personal);
    }

    @Test
    public void bankCardsAreEditedAndDeletedAndThePolicyPageShows() {
        PersonalSettingActivityReplace personal = mineRow(R.id.ll_person_info, PersonalSettingActivityReplace.class);
        android.support.v7.widget.RecyclerView cards = personal.findViewById(R.id.rv_staff_info);
        assertTrue(shownTexts(cards).contains("招商银行"));
        // The last child of the card list is not a card; tapping it shows a dialog telling the
        // user to ask the company administrator.
        click(cards.getChildAt(cards.getChildCount() - 1));
        assertTrue(shownTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("请联系公司管理员添加"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        click(cards.getChildAt(0));
        BankCardActivity card = next(personal, BankCardActivity.class);
        assertEquals("6225880112345678", ((TextView) card.findViewById(R.id.et_bank_card_number)).getText().toString());
        type(card, R.id.et_bank_card_name, "工商银行");
        // The number is typed with spaces; the stored 6222020012345678 shows they are stripped
        // before saving.
        type(card, R.id.et_bank_card_number, "6222 0200 1234 5678");
        shadowOf(card).clickMenuItem(R.id.simple_save);
        returnResult(personal, card);
        type(personal, R.id.et_staff_info_phone, "13800138999");
        // The edited card reaches the server only when the personal screen is saved, together with
        // the edited phone.
        shadowOf(personal).clickMenuItem(R.id.personal_save);
        JsonObject staff = Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1001");
        // The first card of the stored staff record must carry the new number and bank name.
        waitUntil("the save", () -> staff.getAsJsonArray("bankCardList").get(0).getAsJsonObject().get("number").getAsString().equals("6222020012345678"));
        assertEquals("工商银行", staff.getAsJsonArray("bankCardList").get(0).getAsJsonObject().get("bankName").getAsString());

        click(cards.getChildAt(0).findViewById(R.id.layout_item_setting_delete));
        waitUntil("the deletion", () -> staff.getAsJsonArray("bankCardList").size() == 0);
        assertEquals("the deletion keeps the phone saved before it", "13800138999", staff.get("staffUserPhone").getAsString());
        assertFalse(shownTexts(cards).contains("工商银行"));

        ((android.support.v4.view.ViewPager) personal.findViewById(R.id.vp_personal_setting)).setCurrentItem(2);
        idle();
        List<String> profile = shownTexts(personal.findViewById(R.id.vp_personal_setting));
        assertTrue(profile.toString(), profile.containsAll(java.util.Arrays.asList("研发部", "差旅标准", "一线城市住宿标准", "补助标准", "伙食包干补助")));
    }

    @Test
    public void theUpdateCheckTellsANewerVersionFromTheCurrentOneAndTheUserLogsOut() {
        settings = mineRow(R.id.ll_setting_fragment_mine, SettingActivity.class);
        click(settings, R.id.layout_setting_update);
        // While the stored update entry is not newer, the check only toasts and starts no screen.
        waitUntil("the check", () -> getString(R.string.already_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Raising the stored android_update value to version 4400 makes the next check find a
        // newer version and open UpdateActivity with its description.
        Store.first(server.store.array("keyValues"), "keyName", "android_update")
                .addProperty("value", "{\"version\": 4400, \"versionName\": \"4.4.0\", \"description\": \"新的审批流程\", \"url\": \"\"}");
        click(settings, R.id.layout_setting_update);
        // Peeking leaves the intent in place so next can take it.
        waitUntil("the check", () -> shadowOf(settings).peekNextStartedActivity() != null);
        UpdateActivity update = next(settings, UpdateActivity.class);
        assertTrue(shownTexts(update.getWindow().getDecorView()).contains("新的审批流程"));

        click(settings, R.id.tv_setting_logout);
        assertLoggedOut(settings);
    }

    @Test
    public void theOwnCardShowsAVCardQrCodeAndSharesIt() throws Exception {
        ProfileActivity profile = settingRow(R.id.tv_setting_profile, ProfileActivity.class);
        assertTrue(shownTexts(profile.getWindow().getDecorView()).contains("研发部"));
        // The menu item shows a dialog with the QR code; its positive button shares the card.
        shadowOf(profile).clickMenuItem(R.id.profile_barcode);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the vCard as a stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/x-vcard", share.getType());
        android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The \A delimiter makes Scanner return the whole stream as one token.
        String vCard = new java.util.Scanner(profile.getContentResolver().openInputStream(uri), "UTF-8").useDelimiter("\\A").next();
        assertTrue(vCard.contains("TEL;CELL:13800138000\nEMAIL:zhangwei@travel-app.example"));
    }

    /**
     * Resolves the string through the application, so no activity is needed.
     */
    private static String getString(int id) {
        return app().getString(id);
    }

}
