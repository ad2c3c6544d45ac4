/*
 * Drives the my-entries screen end to end against a server that records requests, whose "accounts"
 * array the tests seed through entry() before the screen opens. Each test reaches the screen the
 * way a user does, reads the page the pager shows now, and checks both what the list shows and
 * what the server stored or was asked. Dates are counted back from TODAY, so the day, week and
 * month pages keep a fresh entry apart from one forty days old. Edits and expense reports are
 * followed through the Intent the screen started, then through its extras or through the store
 * once the started screen finishes.
 */
package com.obdevo.nortavel.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountActivity;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.activity.AccountUnSubmitActivity;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My entries (Mine → 我的账目): pages by day, week, month or a range, the unreimbursed page and its expense report,
 * an entry opened from a page to be changed or deleted, and what an entry is linked to.
 */
public class AccountListTest extends AccountTestBase {

    /**
     * Taken in the Asia/Shanghai zone rather than the machine's default zone, so the daysBefore
     * offsets in entry() count from that zone's day.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Shanghai"));

    /** An entry of zhangwei in C100 (a meal in Beijing with one photo), days before today. */
    private JsonObject entry(String id, double amount, int daysBefore) {
        JsonObject entry = new JsonObject();
        entry.addProperty("accountsId", id);
        entry.addProperty("userId", "U1001");
        entry.addProperty("staffId", "S1001");
        entry.addProperty("companyId", "C100");
        entry.addProperty("accountsType", 15);
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so daysBefore 40 gives the date forty
        // days back followed by " 12:30:00".
        entry.addProperty("accountDate", TODAY.minusDays(daysBefore) + " 12:30:00");
        entry.addProperty("accountsSumMoney", amount);
        entry.addProperty("currency", "CNY");
        entry.addProperty("accountsDescription", "工作餐");
        entry.addProperty("city", "北京");
        entry.addProperty("depthPath", "0,110000");
        JsonObject photo = new JsonObject();
        // Each entry carries exactly one photo, whose id is built from the entry id: A-LUNCH gives
        // F-A-LUNCH. The edit test checks that this single attachment is still there after a save.
        photo.addProperty("id", "F-" + id);
        photo.addProperty("url", "https://files.travel.example/accounts/" + id + "/receipt.jpg");
        JsonArray photos = new JsonArray();
        photos.add(photo);
        entry.add("fileRepertories", photos);
        // The entry is added to the live store before the screen loads, so the first fetch finds
        // it. The returned object is the one held in the store, so a later addProperty
        // (reimburseId) changes what the server serves.
        server.store.array("accounts").add(entry);
        return entry;
    }

    /**
     * Opens the Mine tab, then its my-entries row, and takes the AccountActivity that this click
     * started.
     */
    private AccountActivity openMyEntries() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_mine);
        click(main, R.id.ll_account_fragment_mine);
        return next(main, AccountActivity.class);
    }

    /** The page shown now (the pager also holds the pages beside it). */
    private static View current(AccountActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_account_date);
        // Lets pending page changes settle first, such as a new date type or setCurrentItem;
        // otherwise the previous current item could be read.
        idle();
        // Asking the adapter for the item at the current position yields that page's fragment.
        // finishUpdate completes the adapter's pending update, so the fragment has its view before
        // getView is read.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return fragment.getView();
    }

    /** What the page shown now lists, once the amount expected shows. */
    private static List<String> page(AccountActivity activity, String expected) {
        // The list id comes from a different R class than the app's own.
        View list = current(activity).findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        // Waits on an expected amount because pages load from the server. The second read is then
        // taken from a filled list, so a caller's absence check, such as !contains("260.00"), is
        // made on a loaded page.
        waitUntil("the page with " + expected, () -> shownTexts(list).contains(expected));
        return shownTexts(list);
    }

    private static void chooseDateType(AccountActivity activity, String type) {
        menu(activity, R.id.account_option);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Matches the row text exactly. A type that matches no row clicks nothing and leaves
            // the date type as it was.
            if (type.equals(String.valueOf(types.getAdapter().getItem(i)))) {
                types.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a monthValue of 12 is passed as 11.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void browsesMyEntriesByDayWeekMonthAndRangeAndRefusesATooLongRange() {
        entry("A-TODAY", 45, 0);
        // Forty days back lies outside today, this week and this month, but inside the 45-day
        // custom range picked below.
        entry("A-OLD", 260, 40);
        AccountActivity activity = openMyEntries();
        ViewPager pager = activity.findViewById(R.id.vp_account_date);
        assertEquals("今天", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertFalse(page(activity, "45.00").contains("260.00"));
        // The day page gets its entries from the findByDate endpoint.
        assertTrue(server.requests().contains("GET /rest/accounts/findByDate"));

        chooseDateType(activity, "按周");
        // A week page's title is a range whose two ends are joined by 到.
        assertTrue(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())).contains("到"));
        assertFalse(page(activity, "45.00").contains("260.00"));

        chooseDateType(activity, "按月");
        assertFalse(page(activity, "45.00").contains("260.00"));

        chooseDateType(activity, "自定义");
        // A custom range takes two pickers in turn: the start date, then the end date.
        pickDate(TODAY.minusDays(45));
        pickDate(TODAY);
        // The range page sits at index 0 and lists both entries.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(activity, "260.00").contains("45.00"));

        chooseDateType(activity, "自定义");
        // A range of 400 days is refused with a toast.
        pickDate(TODAY.minusDays(400));
        pickDate(TODAY);
        waitUntil("the refusal", () -> "查询的时间范围过大".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changesAnEntryOpenedFromItsPageAndDeletesAnother() {
        entry("A-LUNCH", 45, 0);
        entry("A-DINNER", 88, 0);
        AccountActivity activity = openMyEntries();
        tapText(current(activity), "45.00");
        // peekNextStartedActivity leaves the intent queued, so next() can still take it.
        // start_type 1 opens the editor already filled with the tapped entry, as the reason check
        // shows.
        Intent opened = shadowOf(activity).peekNextStartedActivity();
        assertEquals(1, opened.getIntExtra("start_type", -1));
        AccountCalculatorActivityReplace editor = next(activity, AccountCalculatorActivityReplace.class);
        assertEquals("工作餐", ((EditText) editor.findViewById(R.id.et_account_reason)).getText().toString());
        type(editor, R.id.et_account_calculator_sum, "52");
        type(editor, R.id.et_account_reason, "客户工作午餐");
        menu(editor, R.id.account_save);
        waitUntil("the change", () -> editor.isFinishing());
        // The stored entry takes the new amount and reason and still holds its one photo after the
        // save.
        JsonObject lunch = stored("accountsId", "A-LUNCH").get(0);
        assertEquals(52.0, lunch.get("accountsSumMoney").getAsDouble(), 0.001);
        assertEquals("客户工作午餐", lunch.get("accountsDescription").getAsString());
        assertEquals(1, lunch.getAsJsonArray("fileRepertories").size());
        // Waits until the refreshed page shows the changed amount.
        page(activity, "52.00");

        tapText(current(activity), "88.00");
        AccountCalculatorActivityReplace dinner = next(activity, AccountCalculatorActivityReplace.class);
        menu(dinner, R.id.account_delete);
        // Deleting asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> dinner.isFinishing());
        assertTrue(stored("accountsId", "A-DINNER").isEmpty());
        // The deleted entry is gone both from the store and from the refreshed page.
        assertFalse(page(activity, "52.00").contains("88.00"));
    }

    @Test
    public void makesAnExpenseReportOfTheSelectedUnreimbursedEntries() {
        entry("A-ONE", 45, 0);
        entry("A-TWO", 60, 2);
        // A reimburseId marks the entry as reimbursed, so the unreimbursed page must leave it out
        // whatever its date.
        entry("A-DONE", 75, 1).addProperty("reimburseId", "R-PAID");
        AccountActivity activity = openMyEntries();
        ViewPager pager = activity.findViewById(R.id.vp_account_date);
        TabLayout tabs = activity.findViewById(R.id.tab_account_date);
        // The unreimbursed page is the pager's last page. Jumping there without a smooth scroll
        // keeps the change synchronous.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        assertEquals("未报销", tabs.getTabAt(pager.getCurrentItem()).getText());
        // 60.00 is two days old, so finding it shows this page is not limited to today.
        List<String> unreimbursed = page(activity, "60.00");
        assertTrue(unreimbursed.toString(), unreimbursed.contains("45.00") && !unreimbursed.contains("75.00"));

        // Selection mode makes taps on rows select them instead of opening the editor.
        menu(activity, R.id.account_select);
        tapText(current(activity), "45.00");
        tapText(current(activity), "60.00");
        assertEquals("已选 2 项", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        menu(activity, R.id.account_submit);
        // getNextStartedActivity removes the intent from the queue. The report starts at the
        // project search screen, with the chosen entries in simple_data.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectSearchActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("start_type", -1));
        @SuppressWarnings("unchecked")
        ArrayList<Account> chosen = (ArrayList<Account>) report.getSerializableExtra("simple_data");
        List<String> ids = new ArrayList<>();
        for (Account account : chosen) {
            ids.add(account.getAccountsId());
        }
        // Only the two ids are checked here, not their order.
        assertTrue(ids.toString(), ids.size() == 2 && ids.contains("A-ONE") && ids.contains("A-TWO"));
    }

    @Test
    public void picksUnsubmittedEntriesForTheExpenseReportBeingEdited() {
        entry("A-ONE", 45, 0);
        entry("A-TWO", 60, 2);
        entry("A-DONE", 75, 1).addProperty("reimburseId", "R-PAID");
        enterMain();
        // the expense report screen (reimburse_add_account) passes the entries it holds, checked
        ArrayList<Account> inReport = new ArrayList<>();
        inReport.add(account("A-ONE"));
        AccountUnSubmitActivity picker = start(AccountUnSubmitActivity.class, new Intent(app(), AccountUnSubmitActivity.class)
                .putExtra("simple_data", inReport).putExtra("not_simple_data", inReport));
        View list = picker.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        waitUntil("the unsubmitted entries", () -> shownTexts(list).contains("60.00"));
        // The reimbursed entry is left out of the unsubmitted list.
        assertFalse(shownTexts(list).contains("75.00"));
        tapText(list, "60.00");
        // The floating button confirms the choice and finishes the picker with a result.
        click(picker, R.id.fab_action);
        assertTrue(picker.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<Account> chosen = (ArrayList<Account>) shadowOf(picker).getResultIntent().getSerializableExtra("simple_data");
        List<String> ids = new ArrayList<>();
        for (Account account : chosen) {
            ids.add(account.getAccountsId());
        }
        // The order is checked exactly: the entry already in the report comes first and the new
        // pick follows it.
        assertEquals("[A-ONE, A-TWO]", ids.toString());
    }

    @Test
    public void showsTheInvoiceAndTheOrderAnEntryIsLinkedTo() {
        enterMain();
        // A9002 is taken from the server's data and handed to the editor as an existing entry.
        Account hotel = account("A9002");
        AccountCalculatorActivityReplace editor = start(AccountCalculatorActivityReplace.class,
                new Intent(app(), AccountCalculatorActivityReplace.class).putExtra("delivery_entity", hotel).putExtra("start_type", 1));
        // Waits until the editor's pager turns visible, which shows its linked data has loaded.
        waitUntil("the invoice", () -> editor.viewPager.getVisibility() == View.VISIBLE);
        TabLayout tabs = editor.findViewById(R.id.tab_account_calculator);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Page 1 of the pager holds the linked details, while page 0 is the entry form.
        editor.viewPager.setCurrentItem(1, false);
        idle();
        List<String> invoice = shownTexts(editor.viewPager);
        assertTrue(invoice.toString(), invoice.contains("1100261130") && invoice.contains("上海外滩观景酒店有限公司"));

        // deepCopy leaves the stored A9001 unchanged while an oid is added, so only this Account
        // names order OP1001.
        JsonObject order = stored("accountsId", "A9001").get(0).deepCopy();
        order.addProperty("oid", "OP1001");
        Account flight = new Gson().fromJson(order, Account.class);
        AccountCalculatorActivityReplace ordered = start(AccountCalculatorActivityReplace.class,
                new Intent(app(), AccountCalculatorActivityReplace.class).putExtra("delivery_entity", flight).putExtra("start_type", 1));
        waitUntil("the order", () -> ordered.viewPager.getVisibility() == View.VISIBLE);
        ordered.viewPager.setCurrentItem(1, false);
        idle();
        // The order page fetches the order by its oid.
        assertTrue(server.requests().contains("GET /rest/orderInfo/OP1001"));
        assertTrue(shownTexts(ordered.viewPager).toString(), String.join("|", shownTexts(ordered.viewPager)).contains("CA1501"));
    }
}
