/*
 * Helpers for Robolectric tests of the expense report screens. The record builders add JSON
 * objects to the "reimburses", "accounts" and "applications" arrays of the test server's store and
 * return those same objects, so a test can keep editing them before it opens a screen. The lookups
 * read those arrays back. The screen drivers open, wait for, tap and close the report screen, its
 * tabs, menu, dialogs and pop-ups. open() records each activity's controller, and close() takes it
 * out again, so close() only works on screens that open() started. Each tap helper calls idle()
 * after the click, so work posted by the click runs before the test checks anything.
 */
package com.obdevo.nortavel.reimburse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter;
import com.obdevo.nortavel.reimburse.model.Reimburse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the expense report tests share: records on the stand-in server in their owners' shapes, and the screens. */
abstract class ReimburseScreens extends AppTest {

    static final String APPROVER = "lina@travel-app.example";
    static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Creation clock for report(): each call adds one minute before using it, so reports get
     * strictly increasing creation times in the order they are built.
     */
    private long created = 1796054400000L;

    // ------------------------------------------------------------------ the stand-in server's records

    /** An expense report of zhangwei (S1001) in C100, as reimburses.json keeps it. */
    JsonObject report(String name, int approvalState) {
        JsonObject report = new JsonObject();
        String id = server.store.newId("R");
        report.addProperty("reimburseId", id);
        report.addProperty("reimburseNum", "BX" + id);
        report.addProperty("reimburseName", name);
        report.addProperty("documentType", "REIMBURSE_TRAVEL");
        report.addProperty("userId", "U1001");
        report.addProperty("companyId", "C100");
        report.addProperty("staffId", "S1001");
        report.addProperty("projectId", "P101");
        report.addProperty("projectName", "华东客户拓展");
        report.addProperty("actionType", "客户拜访");
        report.addProperty("businessPurposesId", "C100-BP1");
        report.addProperty("approvalState", approvalState);
        // The += runs before the value is stored, so the first report gets the start value plus
        // 60000 ms, the second plus 120000 ms, and so on.
        report.addProperty("reimburseCreateDate", created += 60000);
        // Formats the same millis as reimburseCreateDate, but SimpleDateFormat uses the JVM's
        // default time zone here, not BEIJING.
        report.addProperty("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(created)));
        report.addProperty("hasMoreInvoice", false);
        report.add("fileRepertories", new JsonArray());
        report.add("approvalProcesses", new JsonArray());
        report.add("paymentDetailList", new JsonArray());
        report.add("reimburseSubsidyPromises", new JsonArray());
        // The report goes into the store before it is returned, and JsonArray keeps the element
        // itself. Later edits to the returned object, such as payment(), therefore change what the
        // server holds.
        server.store.array("reimburses").add(report);
        return report;
    }

    /** A taxi entry of zhangwei in C100 (accounts.json shape), linked to the report when one is given. */
    JsonObject account(String id, double money, boolean corp, JsonObject report) {
        JsonObject account = new JsonObject();
        account.addProperty("accountsId", id);
        account.addProperty("userId", "U1001");
        account.addProperty("staffId", "S1001");
        account.addProperty("companyId", "C100");
        account.addProperty("accountsType", 13);
        // The day is taken in the BEIJING zone, so the calendar date does not depend on the
        // machine's zone; the clock time is always 08:40:00.
        account.addProperty("accountDate", DAY.format(Instant.now().minus(Duration.ofDays(10)).atZone(BEIJING)) + " 08:40:00");
        account.addProperty("accountsSumMoney", money);
        account.addProperty("currency", "CNY");
        account.addProperty("accountsSumMoney3", money);
        account.addProperty("currency3", "CNY");
        account.addProperty("auditInfo", "出租车");
        account.addProperty("accountsStartData", "公司");
        account.addProperty("accountsEndData", "萧山机场");
        account.addProperty("city", "杭州");
        account.addProperty("depthPath", "0,330000,330100");
        account.addProperty("departDepthPath", "0,330000,330100");
        account.addProperty("invoiceType", "出租车发票");
        account.addProperty("accountsRemarks", "打车" + id);
        account.addProperty("corpAccounts", corp);
        JsonArray customers = new JsonArray();
        JsonObject customer = new JsonObject();
        customer.addProperty("staffId", "S1001");
        customer.addProperty("exception", false);
        customers.add(customer);
        account.add("customerList", customers);
        JsonArray receipts = new JsonArray();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("id", "F" + id);
        receipt.addProperty("url", "https://api.travel.example/files/F" + id + "/receipt.jpg");
        receipts.add(receipt);
        account.add("fileRepertories", receipts);
        // With no report the entry has no reimburseId property at all, rather than a null one.
        if (report != null) {
            // Reuses the report's own reimburseId element, so the link matches the stored report's
            // id exactly.
            account.add("reimburseId", report.get("reimburseId"));
        }
        server.store.array("accounts").add(account);
        return account;
    }

    /** A travel application of zhangwei for project P101, approved by lina (applications.json shape). */
    JsonObject approvedApplication(String applyId, String txm) {
        JsonObject apply = new JsonObject();
        apply.addProperty("applyId", applyId);
        apply.addProperty("userId", "U1001");
        apply.addProperty("companyId", "C100");
        apply.addProperty("staffId", "S1001");
        apply.addProperty("projectId", "P101");
        apply.addProperty("projectName", "华东客户拓展");
        apply.addProperty("projectNum", "PRJ-2026-01");
        apply.addProperty("documentType", "APPLY_TRAVEL");
        apply.addProperty("actionType", "会议培训");
        apply.addProperty("businessPurposesId", "C100-BP3");
        apply.addProperty("txm", txm);
        // a trip from 20 days ago to 10 days ahead: the entries (10 days ago) lie in it, and it has not ended
        apply.addProperty("applyStartDate", Instant.now().minus(Duration.ofDays(20)).toEpochMilli());
        apply.addProperty("applyEndDate", Instant.now().plus(Duration.ofDays(10)).toEpochMilli());
        apply.addProperty("applyMoney", 2000);
        apply.addProperty("international", false);
        JsonArray travellers = new JsonArray();
        JsonObject traveller = new JsonObject();
        traveller.addProperty("travellerId", "TR" + applyId);
        traveller.addProperty("source", 0);
        traveller.addProperty("name", "张伟");
        traveller.addProperty("bindId", "S1001");
        travellers.add(traveller);
        apply.add("travellers", travellers);
        apply.add("travels", new JsonArray());
        apply.add("fileRepertories", new JsonArray());
        apply.addProperty("approvalState", 1);
        JsonObject agreed = new JsonObject();
        agreed.addProperty("approvalId", "AP" + applyId);
        agreed.addProperty("documentId", applyId);
        agreed.addProperty("target", "S1002");
        agreed.addProperty("realName", "李娜");
        agreed.addProperty("state", 1);
        agreed.addProperty("startTime", "2026-11-20 09:00:00");
        agreed.addProperty("endTime", "2026-11-20 10:00:00");
        agreed.addProperty("archived", true);
        JsonArray steps = new JsonArray();
        steps.add(agreed);
        apply.add("applyProcesses", steps);
        apply.addProperty("createdAt", "2026-12-01 09:30:00");
        server.store.array("applications").add(apply);
        return apply;
    }

    /** A payment of the report, as the app sends it. */
    static void payment(JsonObject report, String staffId, double money) {
        // Only edits the given object and never touches the store. It reaches the server only when
        // the report is the object that report() stored, or when a screen sends it.
        JsonObject payment = new JsonObject();
        payment.addProperty("staffId", staffId);
        payment.addProperty("type", 0);
        payment.addProperty("subtotal", money);
        report.getAsJsonArray("paymentDetailList").add(payment);
    }

    /**
     * Unlike storedNamed(), this lookup does not assert that a match exists.
     */
    JsonObject stored(String reimburseId) {
        return Store.first(server.store.array("reimburses"), "reimburseId", reimburseId);
    }

    /** The stored report of the given name. */
    JsonObject storedNamed(String name) {
        JsonObject report = Store.first(server.store.array("reimburses"), "reimburseName", name);
        assertNotNull("no report " + name + " on the server", report);
        return report;
    }

    /**
     * Gives the accountsId of every stored entry whose reimburseId matches. Entries built by
     * account() without a report carry no reimburseId.
     */
    List<String> linkedAccounts(String reimburseId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject account : Store.where(server.store.array("accounts"), "reimburseId", reimburseId)) {
            ids.add(account.get("accountsId").getAsString());
        }
        return ids;
    }

    // ------------------------------------------------------------------ the report screen

    /** The report screen as the list opens it (start_type 2, the tapped report), loaded. */
    ReimburseDetailActivityReplace open(JsonObject report, int startType) {
        Intent intent = new Intent(app(), ReimburseDetailActivityReplace.class);
        // The report passes through Gson into the Reimburse model. A property only reaches the
        // screen if its name matches a field Gson maps in Reimburse.
        intent.putExtra("delivery_entity", new Gson().fromJson(report, Reimburse.class));
        intent.putExtra("start_type", startType);
        // setup() takes the activity through create, start and resume, so the screen is running
        // before idle() lets its queued work go.
        ActivityController<ReimburseDetailActivityReplace> controller = Robolectric.buildActivity(ReimburseDetailActivityReplace.class, intent).setup();
        idle();
        // The controller is kept so that close() can drive the rest of the lifecycle for this
        // activity.
        shown.put(controller.get(), controller);
        return loaded(controller.get());
    }

    private final Map<Activity, ActivityController<?>> shown = new HashMap<>();

    /** Leaves a report screen opened by open(): it is destroyed, as the back key does. */
    void close(Activity detail) {
        // An activity that open() did not start, or one already closed, is missing from the map.
        // remove() then gives null and the chain throws a NullPointerException.
        shown.remove(detail).pause().stop().destroy();
        idle();
    }

    static ReimburseDetailActivityReplace loaded(ReimburseDetailActivityReplace detail) {
        // Waits until the ViewPager has an adapter that holds at least one page. pager() gives
        // null while no adapter is set, which is why it is checked first.
        waitUntil("the report", () -> pager(detail) != null && pager(detail).getCount() > 0);
        return detail;
    }

    static ReimbursePagerAdapter pager(Activity detail) {
        return (ReimbursePagerAdapter) ((ViewPager) detail.findViewById(R.id.vp_common)).getAdapter();
    }

    static List<String> tabTitles(Activity detail) {
        List<String> titles = new ArrayList<>();
        // Titles come in page order, so a title's index in the list is its page position, which
        // tab() relies on.
        for (int i = 0; i < pager(detail).getCount(); i++) {
            titles.add(pager(detail).getTitle(i));
        }
        return titles;
    }

    /** Selects the tab of that title and gives its fragment's view. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Activity detail, String title) {
        // indexOf finds the first tab with that title. A missing title gives -1, and the assertion
        // then lists the titles that do exist.
        int index = tabTitles(detail).indexOf(title);
        assertTrue("no tab " + title + " in " + tabTitles(detail), index >= 0);
        ((ViewPager) detail.findViewById(R.id.vp_common)).setCurrentItem(index, false);
        idle();
        T fragment = (T) pager(detail).getItem(index);
        assertNotNull("tab " + title + " has no view", fragment.getView());
        return fragment;
    }

    /** The menu items the toolbar shows now. */
    static List<String> shownMenu(BaseActivity activity) {
        // invalidateOptionsMenu() makes the menu be prepared again, so item visibility reflects
        // the screen's current state once idle() has run.
        activity.invalidateOptionsMenu();
        idle();
        List<String> shown = new ArrayList<>();
        // Only visible items are collected, in menu order, by their titles.
        for (int i = 0; i < activity.toolbar.getMenu().size(); i++) {
            if (activity.toolbar.getMenu().getItem(i).isVisible()) {
                shown.add(activity.toolbar.getMenu().getItem(i).getTitle().toString());
            }
        }
        return shown;
    }

    /** A user's finger lifted on a field that acts on touch. */
    static void touch(View view) {
        pause();
        // A lone ACTION_UP event at (1, 1) with times 0 and no matching down event; it reaches
        // views that react to a finger lift in their touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    // ------------------------------------------------------------------ screens started for a result

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    static void returnTo(Activity from, Activity finished) {
        // Fails unless the finished activity has called finish(), so the result code and intent it
        // set are final.
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        // Robolectric finds the request code that `from` used when it started this intent. The
        // finished screen therefore has to have been started for a result by `from`.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    // ------------------------------------------------------------------ lists, dialogs, pop-ups

    /** Taps the row whose texts contain the text (or a view of it, by id). */
    static void tapRow(RecyclerView recycler, String text, int viewId) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(recycler, i);
            // A row's texts are joined with spaces and the first row containing the text wins. For
            // example, texts "打车" and "A1" give "打车 A1", which matches "车 A".
            if (String.join(" ", shownTexts(row)).contains(text)) {
                pause();
                (viewId == 0 ? row : row.findViewById(viewId)).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rowTexts(recycler));
    }

    /** Taps the view of the latest dialog that shows the text. */
    static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Searches the dialog's whole decor view, so buttons and title are found as well as
        // content.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + shownTexts(dialog.getWindow().getDecorView()), view);
        view.performClick();
        idle();
    }

    /** Taps a view of the pop-up window (a PopupWindow's menu) shown last. */
    static void tapInPopup(int id) {
        View view = popup().findViewById(id);
        // The id is shown by its resource entry name, so a failure message names the missing view.
        assertNotNull("no " + app().getResources().getResourceEntryName(id) + " in the pop-up", view);
        pause();
        view.performClick();
        idle();
    }

    /** Picks the entry of the drop-down list (a ListPopupWindow) shown last. */
    static void pickInPopupList(String text) {
        ListView list = find(popup(), ListView.class);
        assertNotNull("no drop-down list shown", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Unlike tapRow(), this needs an exact match with the item's String.valueOf, not a
            // substring.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click is delivered with a null view, so the item listener gets the position
                // and id but no row view.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the drop-down list");
    }

    static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // A pop-up that was shown and later dismissed is still the latest one, so it must also be
        // showing to pass.
        assertTrue("no pop-up shows", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    static String texts(View root) {
        // Texts are joined with " | " here, unlike tapRow's spaces, so a text checked by
        // assertShows matches within one view unless it contains that separator.
        return String.join(" | ", shownTexts(root));
    }

    static void assertShows(View root, String text) {
        assertTrue("no " + text + " in: " + texts(root), texts(root).contains(text));
    }

    static void assertMoney(double expected, JsonObject object, String field) {
        // Compares within 0.001. A missing field gives null from get() and fails with a
        // NullPointerException instead of an assertion message.
        assertEquals(field, expected, object.get(field).getAsDouble(), 0.001);
    }
}
