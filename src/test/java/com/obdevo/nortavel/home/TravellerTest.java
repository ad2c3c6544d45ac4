/*
 * Drives the traveller and frequent traveller screens, reached from the settings page of the mine
 * tab, against the stub server and checks the records that end up in its store. Each test seeds or
 * reads the store's traveller array, fills a form through touches, pop-up lists and picker
 * dialogs, saves through a menu item or a tap, and waits for the form to finish before reading the
 * store. Results that go back to the list screen are handed over by hand through the shadow
 * activity, and the list is then checked for the change. Small helpers find the pop-up list, the
 * picker dialog and a list row by their shown text.
 */
package com.obdevo.nortavel.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.activity.SettingActivity;
import com.obdevo.nortavel.staff.activity.StaffListActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.traveller.activity.TravellerActivityReplace;
import com.obdevo.nortavel.traveller.activity.UseTravellerActivityReplace;
import com.obdevo.nortavel.traveller.activity.UseTravellersFragmentActivity;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Travellers and frequent travellers with certificates, added, edited and deleted from the settings screen.
 */
public class TravellerTest extends AppTest {

    /** Mine tab, settings, then the row given. */
    private <T extends Activity> T settingRow(int row, Class<T> type) {
        // Logs in, taps the mine tab, then the settings entry, then the given row, and returns the
        // screen that row started.
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_mine);
        click(main, R.id.ll_setting_fragment_mine);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, row);
        return next(settings, type);
    }

    /** Lifts a finger on the view (the traveller form opens its pop-ups on touch), then picks the item. */
    private static void choose(Activity activity, int field, int position) {
        // Lets 600 ms of queued main-looper work run before the touch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // The pop-up opened last holds the item list somewhere in its content view.
        AbsListView list = listIn(shadowOf(app()).getLatestPopupWindow().getContentView());
        // Clicks the item with no item view; the row id passed is the position itself.
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * Depth-first search for the first AbsListView in the view tree; returns null when there is
     * none.
     */
    private static AbsListView listIn(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        // The loop condition tests for a ViewGroup on every pass, so a leaf that is not a list
        // ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks an option (or, for a date picker, the date) in the picker dialog shown last and confirms. */
    private static void pick(int option, int year, int month, int day) {
        // The dialog's own view tree decides how it is answered: a DatePicker takes the date,
        // anything else takes the option.
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        if (date != null) {
            // Months are zero-based: (2030, 5, 30) is saved as 2030-06-30.
            date.updateDate(year, month, day);
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getListView().performItemClick(null, option, option);
        }
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only laid-out rows are searched, so the row must be in view.
     */
    private static View row(LoadMoreRecyclerView list, String text) {
        RecyclerView rows = list.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownTexts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first traveller in the store whose field equals the value, or null when none
     * matches.
     */
    private JsonObject stored(String field, String value) {
        return Store.first(server.store.array("mainTravellers"), field, value);
    }

    @Test
    public void anOutsidePersonIsAddedAsTraveller() {
        PersonalSettingActivityReplace travellers = settingRow(R.id.tv_setting_traveller, PersonalSettingActivityReplace.class);
        // Waits for the list to show an existing traveller before adding one.
        waitUntil("the travellers", () -> shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("王芳"));
        menu(travellers, R.id.setting_traveller_add_replace);
        Intent request = shadowOf(travellers).getNextStartedActivity();
        TravellerActivityReplace form = start(TravellerActivityReplace.class, request);

        // Position 2 is the "其他" type, which opens the outer type pop-up; its first option is
        // stored as the source remark.
        choose(form, R.id.et_traveller_replace_type, 2);
        assertEquals("其他", ((TextView) form.findViewById(R.id.et_traveller_replace_type)).getText().toString());
        choose(form, R.id.et_traveller_outer_type, 0);
        type(form, R.id.et_traveller_replace_name, "赵敏");
        type(form, R.id.et_traveller_replace_phone, "13700137000");
        type(form, R.id.et_traveller_replace_email, "zhaomin@example.com");
        type(form, R.id.et_traveller_replace_id, "110101199202024321");
        menu(form, R.id.simple_save);
        waitUntil("the save", form::isFinishing);

        // That choice is saved as source 2 with the remark "客户", and the record belongs to the
        // logged-in user.
        JsonObject saved = stored("name", "赵敏");
        assertEquals(2, saved.get("source").getAsInt());
        assertEquals("客户", saved.get("sourceRemarks").getAsString());
        assertEquals("13700137000", saved.get("phone").getAsString());
        assertEquals("U1001", saved.get("userId").getAsString());
        // Handing the form's result back makes the list show the new traveller.
        shadowOf(travellers).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertTrue(shownTexts(travellers.findViewById(R.id.rv_refresh_common)).contains("赵敏"));
    }

    @Test
    public void aColleagueIsAddedAsTravellerBoundToTheStaff() {
        PersonalSettingActivityReplace travellers = settingRow(R.id.tv_setting_traveller, PersonalSettingActivityReplace.class);
        menu(travellers, R.id.setting_traveller_add_replace);
        TravellerActivityReplace form = next(travellers, TravellerActivityReplace.class);
        // Position 1 starts the staff list for a pick instead of opening a pop-up.
        choose(form, R.id.et_traveller_replace_type, 1);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(StaffListActivity.class.getName(), pick.getComponent().getClassName());
        // A staff record from the company's seed data, parsed into StaffInfo, is played back as
        // the staff list's answer.
        StaffInfo lina = new Gson().fromJson(Store.first(server.company("C100").getAsJsonArray("staffs"), "staffId", "S1002"), StaffInfo.class);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("delivery_entity", lina));
        assertEquals("李娜", ((TextView) form.findViewById(R.id.et_traveller_replace_name)).getText().toString());
        // The picked staff member fixes the name, and the field is disabled.
        assertFalse(form.findViewById(R.id.et_traveller_replace_name).isEnabled());
        type(form, R.id.et_traveller_replace_id, "110101198505056789");
        menu(form, R.id.simple_save);
        waitUntil("the save", form::isFinishing);

        // Saved as source 1, bound to the staff id, with the staff member's phone.
        JsonObject saved = stored("name", "李娜");
        assertEquals(1, saved.get("source").getAsInt());
        assertEquals("S1002", saved.get("bindId").getAsString());
        assertEquals(lina.getStaffUserPhone(), saved.get("phone").getAsString());
    }

    @Test
    public void aTravellerIsEditedThroughTheServer() {
        // The traveller is put straight into the store, so the list loads it from the server.
        server.store.array("mainTravellers").add(JsonParser.parseString("{\"travellerId\": \"T9\", \"userId\": \"U1001\","
                + " \"name\": \"周杰\", \"phone\": \"13900139000\", \"email\": \"zhoujie@example.com\", \"gender\": 0, \"idType\": 0,"
                + " \"idNumber\": \"110101199001011234\", \"source\": 2, \"sourceRemarks\": \"客户\", \"createTime\": \"2026-01-07 09:00:00\"}"));
        PersonalSettingActivityReplace travellers = settingRow(R.id.tv_setting_traveller, PersonalSettingActivityReplace.class);
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) travellers.findViewById(R.id.rv_refresh_common);
        waitUntil("the travellers", () -> shownTexts(list).contains("周杰"));
        click(row(list, "周杰"));
        Intent request = shadowOf(travellers).getNextStartedActivity();
        TravellerActivityReplace form = start(TravellerActivityReplace.class, request);
        // The form shows the stored source remark.
        assertEquals("客户", ((TextView) form.findViewById(R.id.et_traveller_outer_type)).getText().toString());
        type(form, R.id.et_traveller_replace_name, "周杰伦");
        type(form, R.id.et_traveller_replace_phone, "13900139111");
        menu(form, R.id.simple_save);
        waitUntil("the save", form::isFinishing);

        // Both edited fields reach the server record with the same id.
        assertEquals("13900139111", stored("travellerId", "T9").get("phone").getAsString());
        assertEquals("周杰伦", stored("travellerId", "T9").get("name").getAsString());
        shadowOf(travellers).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownTexts(list).contains("周杰伦"));
    }

    @Test
    public void aTravellerWithAPassportIsEditedWithoutChoosingTheIdTypeAgain() {
        server.store.array("mainTravellers").add(JsonParser.parseString("{\"travellerId\": \"T10\", \"userId\": \"U1001\","
                + " \"name\": \"WU/LEI\", \"phone\": \"13600136000\", \"email\": \"wulei@example.com\", \"gender\": 0, \"idType\": 1,"
                + " \"idNumber\": \"E12345678\", \"birthDay\": \"1988-08-08\", \"source\": 2, \"sourceRemarks\": \"客户\"}"));
        PersonalSettingActivityReplace travellers = settingRow(R.id.tv_setting_traveller, PersonalSettingActivityReplace.class);
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) travellers.findViewById(R.id.rv_refresh_common);
        // A name stored as "WU/LEI" is listed with a space in place of the slash.
        waitUntil("the travellers", () -> shownTexts(list).contains("WU LEI"));
        click(row(list, "WU LEI"));
        TravellerActivityReplace form = next(travellers, TravellerActivityReplace.class);
        // The stored birth date is shown in the form and is still in the record after the save,
        // though it was never picked.
        assertEquals("1988-08-08", ((TextView) form.findViewById(R.id.et_traveller_replace_birth_date)).getText().toString());
        type(form, R.id.et_traveller_replace_phone, "13600136111");
        menu(form, R.id.simple_save);
        waitUntil("the save", form::isFinishing);
        assertEquals("13600136111", stored("travellerId", "T10").get("phone").getAsString());
        assertEquals("1988-08-08", stored("travellerId", "T10").get("birthDay").getAsString());
    }

    @Test
    public void aFrequentTravellerWithAnIdCardIsAddedEditedAndDeleted() {
        UseTravellersFragmentActivity frequent = settingRow(R.id.tv_setting_use_traveller, UseTravellersFragmentActivity.class);
        waitUntil("the travellers", () -> shownTexts(frequent.getWindow().getDecorView()).contains("王芳"));
        // The add row starts the frequent traveller form.
        click(frequent, R.id.ll_usetravellers_add);
        Intent request = shadowOf(frequent).getNextStartedActivity();
        UseTravellerActivityReplace form = start(UseTravellerActivityReplace.class, request);
        type(form, R.id.tv_traveller_ch_name, "孙丽");
        type(form, R.id.tv_traveller_certificates_number, "110101199505051234");
        click(form, R.id.tv_traveller_valid_until);
        // Month 5 is June, so the certificate expires 2030-06-30; the birthday pick of (1995, 4,
        // 5) is saved as 1995-05-05.
        pick(0, 2030, 5, 30);
        click(form, R.id.tv_traveller_birthday);
        pick(0, 1995, 4, 5);
        click(form, R.id.tv_traveller_gender);
        // The gender list's option 1, which is saved as gender 1.
        pick(1, 0, 0, 0);
        type(form, R.id.tv_traveller_email, "sunli@example.com");
        type(form, R.id.tv_traveller_phone, "13500135000");
        ((CheckBox) form.findViewById(R.id.traveller_explain_checkbox)).setChecked(true);
        // Ticking the checkbox and then tapping the service rule view saves the form; the test
        // waits for it to finish.
        click(form, R.id.tv_service_rule);
        waitUntil("the save", form::isFinishing);

        JsonObject saved = stored("zhName", "孙丽");
        assertEquals("1995-05-05", saved.get("birthDay").getAsString());
        assertEquals(1, saved.get("gender").getAsInt());
        // The country is filled in by default.
        assertEquals("中国", saved.get("country").getAsString());
        java.text.SimpleDateFormat beijing = new java.text.SimpleDateFormat("yyyy-MM-dd");
        beijing.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08"));
        JsonObject card = saved.getAsJsonArray("travellerCertificatesList").get(0).getAsJsonObject();
        assertEquals("110101199505051234", card.get("idNumber").getAsString());
        // expireDate is stored as epoch milliseconds and is formatted in GMT+08, so the day
        // checked does not depend on the test machine's zone.
        assertEquals("2030-06-30", beijing.format(new java.util.Date(card.get("expireDate").getAsLong())));
        shadowOf(frequent).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitUntil("the new list", () -> shownTexts(frequent.getWindow().getDecorView()).contains("孙丽"));

        // The new traveller's id is used to look up the edit and the deletion.
        String id = saved.get("travellerId").getAsString();
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) frequent.findViewById(R.id.rv_refresh_common);
        click(row(list, "孙丽"));
        Intent edit = shadowOf(frequent).getNextStartedActivity();
        UseTravellerActivityReplace editor = start(UseTravellerActivityReplace.class, edit);
        // The edit form opens with the stored certificate number.
        assertEquals("110101199505051234", ((TextView) editor.findViewById(R.id.tv_traveller_certificates_number)).getText().toString());
        type(editor, R.id.tv_traveller_phone, "13500135111");
        ((CheckBox) editor.findViewById(R.id.traveller_explain_checkbox)).setChecked(true);
        click(editor, R.id.tv_service_rule);
        waitUntil("the edit", editor::isFinishing);
        assertEquals("13500135111", stored("travellerId", id).get("phone").getAsString());
        assertEquals("the gender not touched in the editor stays", 1, stored("travellerId", id).get("gender").getAsInt());
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());

        // The same edit intent opens the form again, this time to delete the traveller.
        UseTravellerActivityReplace deleter = start(UseTravellerActivityReplace.class, edit);
        click(deleter, R.id.traveller_delete_im);
        waitUntil("the deletion", deleter::isFinishing);
        // After the deletion no record with that id is left.
        assertNull(stored("travellerId", id));
    }

    @Test
    public void aFrequentTravellerIsSavedWithAPassportBesideTheIdCard() {
        UseTravellersFragmentActivity frequent = settingRow(R.id.tv_setting_use_traveller, UseTravellersFragmentActivity.class);
        waitUntil("the travellers", () -> shownTexts(frequent.getWindow().getDecorView()).contains("王芳"));
        click(frequent, R.id.ll_usetravellers_add);
        UseTravellerActivityReplace form = start(UseTravellerActivityReplace.class, shadowOf(frequent).getNextStartedActivity());
        type(form, R.id.tv_traveller_ch_name, "吴磊");
        type(form, R.id.tv_traveller_certificates_number, "110101198808081234");
        click(form, R.id.tv_traveller_valid_until);
        pick(0, 2030, 5, 30);
        // Adding a certificate and choosing option 1 opens the passport fields next to the ID
        // card.
        click(form, R.id.add_certificate);
        pick(1, 0, 0, 0);
        // an ordinary passport number, nine characters
        type(form, R.id.tv_traveller_passport_number, "E12345678");
        click(form, R.id.tv_traveller_valid_until_parent);
        // Month 0 is January.
        pick(0, 2031, 0, 15);
        type(form, R.id.tv_traveller_en_surname, "WU");
        type(form, R.id.tv_traveller_en_name, "LEI");
        click(form, R.id.tv_traveller_birthday);
        pick(0, 1988, 7, 8);
        click(form, R.id.tv_traveller_gender);
        pick(0, 0, 0, 0);
        type(form, R.id.tv_traveller_email, "wulei@example.com");
        type(form, R.id.tv_traveller_phone, "13600136000");
        ((CheckBox) form.findViewById(R.id.traveller_explain_checkbox)).setChecked(true);
        click(form, R.id.tv_service_rule);
        waitUntil("the save", form::isFinishing);
        // The passport is stored in the certificate list beside the ID card, under the same
        // idNumber key.
        assertTrue(stored("zhName", "吴磊").getAsJsonArray("travellerCertificatesList").toString().contains("\"idNumber\":\"E12345678\""));
    }
}
