/*
 * Exercises starting an expense report and filling its tabs on the detail screen: base info,
 * entries, payments, attachments and subsidy promises. Each test seeds the stub store through
 * ReimburseScreens helpers, enters the main screen and opens a report or starts a new one. It then
 * acts through menus and the child activities the tabs start, which returnTo hands back to the
 * detail screen. Most tests finish by saving, waiting until getReimburseType() is 2 (the read-only
 * view), and checking the stored JSON. The private helpers fill promise rows, set dates through
 * the date picker dialog, build a gallery ClipData and collect the shown dates.
 */
package com.obdevo.nortavel.reimburse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.activity.AccountUnSubmitActivity;
import com.obdevo.nortavel.applyFor.StateApplyActivity;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.activity.ReimbursePayerActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseSubsidyPromiseDetailActivity;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.photo.PhotoViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting an expense report and filling its tabs. */
public class ExpenseReportTest extends ReimburseScreens {

    /** Home "报销" entry: name, project, linked approved application, reason from the company's purposes, an entry; save and submit. */
    @Test
    public void startsAReportFromTheHomeEntryAndSavesItsBaseInfo() {
        // The approved application is what the new report links to; the 100 entry belongs to no
        // report (null), so the add-entry screen offers it.
        approvedApplication("A5001", "上海客户大会");
        account("A5-TAXI", 100, false, null);
        MainReplaceActivity main = enterMain();
        // The home entry opens the project search screen first, which moves straight on to the
        // detail screen; loaded waits for it to finish loading.
        click(main, R.id.tv_top_expense_fragment_main);
        ProjectSearchActivity start = next(main, ProjectSearchActivity.class);
        ReimburseDetailActivityReplace detail = loaded(next(start, ReimburseDetailActivityReplace.class));
        // A new report shows five editable tabs.
        assertEquals(Arrays.asList("基础信息", "账目", "支付列表", "附件", "补助承诺"), tabTitles(detail));
        View base = tab(detail, "基础信息").getView();

        ((EditText) base.findViewById(R.id.et_expense_name)).setText("上海客户大会报销");
        // The project field opens its picker on touch, so touch is used rather than click.
        touch(base.findViewById(R.id.et_expense_project));
        ProjectSearchActivity projects = next(detail, ProjectSearchActivity.class);
        waitUntil("the projects", () -> rowTexts(rows(projects.getWindow().getDecorView())).toString().contains("华东客户拓展"));
        tapRow(rows(projects.getWindow().getDecorView()), "华东客户拓展", 0);
        returnTo(detail, projects);
        assertEquals("华东客户拓展", text(base, R.id.et_expense_project));

        touch(base.findViewById(R.id.et_expense_apply));
        StateApplyActivity applications = next(detail, StateApplyActivity.class);
        waitUntil("the approved applications", () -> rowTexts(rows(applications.getWindow().getDecorView())).toString().contains("上海客户大会"));
        tapRow(rows(applications.getWindow().getDecorView()), "上海客户大会", 0);
        // After the tap, the application screen checks the project and finishes itself; the detail
        // screen only shows the link once it has returned.
        waitUntil("the application's project check", applications::isFinishing);
        returnTo(detail, applications);
        waitUntil("the linked application", () -> "上海客户大会".equals(text(base, R.id.et_expense_apply)));
        // the application brings its purpose; the user picks another one of the company's purposes
        assertEquals("会议培训", text(base, R.id.et_expense_reason));
        touch(base.findViewById(R.id.et_expense_reason));
        // The purpose picked here is saved as actionType, with its id C100-BP2 as
        // businessPurposesId.
        pickInPopupList("项目实施");
        menu(detail, R.id.reimburse_add_account);
        AccountUnSubmitActivity mine = next(detail, AccountUnSubmitActivity.class);
        waitUntil("my unreimbursed entries", () -> rowTexts(rows(mine.getWindow().getDecorView())).toString().contains("100.00"));
        // The entry is found by its amount text; the floating button confirms the selection.
        tapRow(rows(mine.getWindow().getDecorView()), "100.00", 0);
        click(mine, R.id.fab_action);
        returnTo(detail, mine);

        menu(detail, R.id.reimburse_save);
        // Type 2 is the saved, read-only view, which the checks below rely on.
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        JsonObject saved = storedNamed("上海客户大会报销");
        assertEquals("C100", saved.get("companyId").getAsString());
        assertEquals("项目实施", saved.get("actionType").getAsString());
        assertEquals("C100-BP2", saved.get("businessPurposesId").getAsString());
        assertEquals("P101", saved.get("projectId").getAsString());
        assertEquals("A5001", saved.get("applyId").getAsString());
        assertEquals("S1001", saved.get("staffId").getAsString());
        assertEquals(-1, saved.get("approvalState").getAsInt());
        // the saved report is shown read-only: its entries, and what may be done to it now
        assertEquals(Arrays.asList("账目"), tabTitles(detail));
        assertTrue(shownMenu(detail).containsAll(Arrays.asList("提交", "编辑", "删除")));

        menu(detail, R.id.reimburse_submit);
        waitUntil("the submitted report", () -> saved.get("approvalState").getAsInt() == 0);
        // Submitting sends the first approval step to S1002.
        assertEquals("S1002", saved.getAsJsonArray("approvalProcesses").get(0).getAsJsonObject().get("target").getAsString());
    }

    /** Add entries from my unreimbursed ones, edit one in the entry editor, remove one; the sums follow, the server links them. */
    @Test
    public void addsEditsAndRemovesEntriesAndTheTotalsFollow() {
        // The report starts with a linked 100 entry; 50.5 (not company-paid) and 30 (company-paid)
        // entries are free to add.
        JsonObject report = report("杭州出差", -1);
        account("A5101", 100, false, report);
        account("A5102", 50.5, false, null);
        account("A5103", 30, true, null);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        // The title shows the sum of the linked entries with two decimals.
        assertEquals("报销单（合计 100.00）", detail.getTitle().toString());
        // Edit mode comes first, since adding entries is done from the editable view.
        menu(detail, R.id.reimburse_edit);

        menu(detail, R.id.reimburse_add_account);
        AccountUnSubmitActivity mine = next(detail, AccountUnSubmitActivity.class);
        // Waiting for the company-paid label ensures the whole list is drawn before rows are
        // tapped.
        waitUntil("my unreimbursed entries", () -> rowTexts(rows(mine.getWindow().getDecorView())).toString().contains("30.00 公司支付"));
        tapRow(rows(mine.getWindow().getDecorView()), "50.50", 0);
        tapRow(rows(mine.getWindow().getDecorView()), "30.00", 0);
        click(mine, R.id.fab_action);
        returnTo(detail, mine);
        // 100 + 50.5 + 30 = 180.50.
        assertEquals("报销单（合计 180.50）", detail.getTitle().toString());

        View entries = tab(detail, "账目").getView();
        // The row's delete child is tapped, not the row, and the dialog is confirmed with 是.
        tapRow(rows(entries), "100.00", R.id.tv_item_expense_account_delete);
        tapInDialog("是");
        tapRow(rows(entries), "50.50", 0);
        AccountCalculatorActivityReplace editor = next(detail, AccountCalculatorActivityReplace.class);
        // The editor is used only once its loading dialog has gone or is hidden.
        waitUntil("the entry editor", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) editor.findViewById(R.id.et_account_calculator_sum)).setText("60.5");
        menu(editor, R.id.account_save);
        waitUntil("the edited entry", editor::isFinishing);
        // The edited 60.5 and the company-paid 30 make 90.50; the removed 100 no longer counts.
        assertEquals("报销单（合计 90.50）", detail.getTitle().toString());

        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        // Only the two added entries stay linked after the save, and the removed one is freed.
        assertEquals(Arrays.asList("A5102", "A5103"), linkedAccounts(report.get("reimburseId").getAsString()));
        assertMoney(60.5, Store.first(server.store.array("accounts"), "accountsId", "A5102"), "accountsSumMoney");
        assertMoney(90.5, stored(report.get("reimburseId").getAsString()), "reimburseMoney");
        // The personal and company parts split the 90.5 total as 60.5 + 30.
        assertMoney(60.5, stored(report.get("reimburseId").getAsString()), "reimburseMoneyPersonal");
        assertMoney(30, stored(report.get("reimburseId").getAsString()), "reimburseMoneyCorp");
        assertEquals("报销单（合计 90.50）", detail.getTitle().toString());
    }

    /** The one-click split: one payment per staff member, company-paid entries left out; then a payer is edited and one added. */
    @Test
    public void splitsPaymentsPerStaffMemberAndEditsAndAddsPayers() {
        JsonObject report = report("深圳出差", -1);
        account("A5201", 120, false, report);
        account("A5202", 80, false, report);
        // This entry's first customer is changed to S1002, so the split yields a second payer.
        account("A5203", 50, false, report).getAsJsonArray("customerList").get(0).getAsJsonObject().addProperty("staffId", "S1002");
        account("A5204", 300, true, report);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        menu(detail, R.id.reimburse_edit);
        View pay = tab(detail, "支付列表").getView();
        // The one-click split makes one payment per staff member: S1001 gets 120 + 80 = 200, S1002
        // gets 50, and the 300 company-paid entry is left out.
        click(pay.findViewById(R.id.btn_expense_pay_fast));
        waitUntil("both payers' names", () -> rowTexts(rows(pay)).toString().contains("李娜"));
        List<String> split = rowTexts(rows(pay));
        assertEquals(2, split.size());
        assertTrue(split.toString(), split.contains("200.00 张伟 ·现金/个人卡") && split.contains("50.00 李娜 ·现金/个人卡"));

        tapRow(rows(pay), "李娜", 0);
        ReimbursePayerActivity payer = next(detail, ReimbursePayerActivity.class);
        // The payer editor opens with the payment's current 50.00; lowering it to 30 leaves 20
        // unassigned.
        assertEquals("50.00", text(payer.getWindow().getDecorView(), R.id.et_pay_money));
        type(payer, R.id.et_pay_money, "30");
        menu(payer, R.id.save);
        returnTo(detail, payer);
        assertTrue(rowTexts(rows(pay)).toString(), rowTexts(rows(pay)).contains("30.00 李娜 ·现金/个人卡"));

        // the 20 left over goes to 李娜's business card
        menu(detail, R.id.reimburse_add_payer);
        ReimbursePayerActivity another = next(detail, ReimbursePayerActivity.class);
        // A new payer is prefilled with what is left: 250 owed minus 200 minus 30 = 20.
        assertEquals("20.00", text(another.getWindow().getDecorView(), R.id.et_pay_money));
        Spinner payers = another.findViewById(R.id.sp_payer);
        // The loop selects the spinner item whose text matches the name, so the new payment goes
        // to S1002.
        for (int i = 0; i < payers.getCount(); i++) {
            if ("李娜".equals(payers.getItemAtPosition(i))) {
                payers.setSelection(i);
            }
        }
        click(another, R.id.rb_pay_business_card);
        menu(another, R.id.save);
        returnTo(detail, another);
        // Two split payments plus the added one.
        assertEquals(3, rows(pay).getAdapter().getItemCount());

        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        List<String> stored = new ArrayList<>();
        // Each stored payment is written as staff id, type, subtotal and card number when present;
        // sorting makes the check independent of the server's order, with type 0 for cash/personal
        // card and 1 for business card.
        for (JsonElement element : stored(report.get("reimburseId").getAsString()).getAsJsonArray("paymentDetailList")) {
            JsonObject payment = element.getAsJsonObject();
            stored.add(payment.get("staffId").getAsString() + " " + payment.get("type").getAsInt() + " " + payment.get("subtotal").getAsDouble()
                    + (payment.has("bankCard") && !payment.get("bankCard").isJsonNull() ? " " + payment.getAsJsonObject("bankCard").get("number").getAsString() : ""));
        }
        stored.sort(null);
        assertEquals(Arrays.asList("S1001 0 200.0", "S1002 0 30.0", "S1002 1 20.0 6225880112345678"), stored);
    }

    /** With its only entry removed nothing is left to pay: every payment goes, not every other one. */
    @Test
    public void removingTheLastEntryClearsAllPayments() {
        // Three payments of 50 + 30 + 20 cover the single 100 entry.
        JsonObject report = report("成都出差", -1);
        account("A5301", 100, false, report);
        payment(report, "S1001", 50);
        payment(report, "S1001", 30);
        payment(report, "S1001", 20);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        menu(detail, R.id.reimburse_edit);
        assertEquals(3, rows(tab(detail, "支付列表").getView()).getAdapter().getItemCount());

        tapRow(rows(tab(detail, "账目").getView()), "100.00", R.id.tv_item_expense_account_delete);
        tapInDialog("是");
        // Removing the only entry must empty the payment list entirely, all three included.
        assertEquals(0, rows(tab(detail, "支付列表").getView()).getAdapter().getItemCount());
        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        assertEquals(0, stored(report.get("reimburseId").getAsString()).getAsJsonArray("paymentDetailList").size());
        assertTrue(linkedAccounts(report.get("reimburseId").getAsString()).isEmpty());
    }

    /** A photo from the camera, more from the gallery (nine at most), one viewed, one deleted; saved, then a saved one deleted. */
    @Test
    public void addsPhotosFromCameraAndGalleryViewsAndDeletesThem() throws IOException {
        JsonObject report = report("广州出差", -1);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        menu(detail, R.id.reimburse_edit);
        View files = tab(detail, "附件").getView();

        // The upload button opens a popup whose photograph option starts the camera intent.
        click(files.findViewById(R.id.btn_expense_attachment_upload));
        tapInPopup(R.id.tv_dialog_choose_photograph);
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera: it writes the photo bytes to the output Uri the app put in
        // the intent, then hands back RESULT_OK.
        try (OutputStream out = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(PHOTO);
        }
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        RecyclerView grid = laidOut(files.findViewById(R.id.rv_expense_attachment));
        // One photo plus the trailing add tile.
        assertEquals("the photo and the add button", 2, grid.getAdapter().getItemCount());

        // The add tile sits after the photos, at position 1 here.
        click(row(grid, 1));
        tapInPopup(R.id.tv_dialog_choose_gallery);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ClipData picked = null;
        // Ten gallery files are picked on top of the camera photo, eleven in all, to go past the
        // limit of nine.
        for (int i = 1; i <= 10; i++) {
            File file = new File(app().getCacheDir(), "gallery" + i + ".jpg");
            Files.write(file.toPath(), PHOTO);
            picked = addTo(picked, Uri.fromFile(file));
        }
        Intent chosen = new Intent();
        chosen.setClipData(picked);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, chosen);
        idle();
        // Only nine are kept: the camera photo and gallery1 to gallery8; at the limit the add tile
        // disappears and a toast says so.
        assertEquals("nine photos, no add button", 9, laidOut(grid).getAdapter().getItemCount());
        assertEquals("最多上传9张照片", lastToast());

        click(row(grid, 0));
        PhotoViewActivity viewer = next(detail, PhotoViewActivity.class);
        // The viewer gets the tapped Attachment in its "simple_data" extra.
        assertTrue(((Attachment) viewer.getIntent().getSerializableExtra("simple_data")).getUrl().contains("/sscl/"));
        // Deleting the last row (gallery8) leaves eight photos, so the add tile returns and the
        // count stays nine.
        click(row(laidOut(grid), 8).findViewById(R.id.iv_item_comment_attachment_delete));
        assertEquals("eight photos and the add button", 9, laidOut(grid).getAdapter().getItemCount());

        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        JsonArray saved = stored(report.get("reimburseId").getAsString()).getAsJsonArray("fileRepertories");
        assertEquals(8, saved.size());
        // The save keeps gallery7 and drops the deleted gallery8.
        assertTrue(saved.toString(), saved.toString().contains("gallery7.jpg") && !saved.toString().contains("gallery8.jpg"));

        menu(detail, R.id.reimburse_edit);
        View again = tab(detail, "附件").getView();
        RecyclerView shown = laidOut(again.findViewById(R.id.rv_expense_attachment));
        String first = saved.get(0).getAsJsonObject().get("id").getAsString();
        // Deleting a saved photo in a second edit must remove it from the stored list: eight
        // become seven.
        click(row(shown, 0).findViewById(R.id.iv_item_comment_attachment_delete));
        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        JsonArray left = stored(report.get("reimburseId").getAsString()).getAsJsonArray("fileRepertories");
        assertEquals(7, left.size());
        assertFalse(left.toString().contains(first));
    }

    /**
     * The same bytes serve as the content of every camera and gallery photo in the attachments
     * test.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};

    /**
     * The first Uri creates the ClipData labelled "photo"; later ones are appended to it, and the
     * same clip is returned so the loop can carry it forward.
     */
    private static ClipData addTo(ClipData clip, Uri uri) {
        if (clip == null) {
            return ClipData.newRawUri("photo", uri);
        }
        clip.addItem(new ClipData.Item(uri));
        return clip;
    }

    /** A company whose purposes are all switched off: a new report still opens, with no reason filled in. */
    @Test
    public void startsAReportWhenNoPurposeIsEnabled() {
        // Every purpose of company C100 is switched off before the report is started.
        for (JsonElement purpose : server.company("C100").getAsJsonArray("businessPurposesList")) {
            purpose.getAsJsonObject().addProperty("enable", false);
        }
        MainReplaceActivity main = enterMain();
        click(main, R.id.tv_top_expense_fragment_main);
        ProjectSearchActivity start = next(main, ProjectSearchActivity.class);
        ReimburseDetailActivityReplace detail = loaded(next(start, ReimburseDetailActivityReplace.class));
        // With no enabled purpose the reason field is left empty instead of taking a default.
        assertEquals("", text(tab(detail, "基础信息").getView(), R.id.et_expense_reason));
    }

    /** A promise added with its dates and answers, a second one refused while it overlaps the first, then the first edited. */
    @Test
    public void addsAndEditsSubsidyPromisesAndRefusesOverlappingDates() {
        JsonObject report = report("北京出差", -1);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        menu(detail, R.id.reimburse_edit);

        menu(detail, R.id.reimburse_add_promise);
        ReimburseSubsidyPromiseDetailActivity editor = next(detail, ReimburseSubsidyPromiseDetailActivity.class);
        // The first promise spans three days.
        fillPromise(editor, "2027/03/01", "2027/03/03");
        menu(editor, R.id.save);
        returnTo(detail, editor);
        View promises = tab(detail, "补助承诺").getView();
        // Each row shows its range as start - end.
        assertEquals(Arrays.asList("2027/03/01 - 2027/03/03"), dates(promises));

        menu(detail, R.id.reimburse_add_promise);
        ReimburseSubsidyPromiseDetailActivity second = next(detail, ReimburseSubsidyPromiseDetailActivity.class);
        // The second promise starts on the first one's last day, so the days overlap; the save is
        // refused with a toast naming promise 1 and the editor stays open.
        fillPromise(second, "2027/03/03", "2027/03/05");
        menu(second, R.id.save);
        assertEquals("承诺详情1的时间重叠", lastToast());
        assertFalse(second.isFinishing());
        // Moving the start to the day after the first's end removes the overlap, and the save goes
        // through.
        pickDate(row(rows(second.getWindow().getDecorView()), 0).findViewById(R.id.tv_start_time), "2027/03/04");
        menu(second, R.id.save);
        returnTo(detail, second);

        tapRow(rows(promises), "2027/03/01", 0);
        ReimburseSubsidyPromiseDetailActivity edit = next(detail, ReimburseSubsidyPromiseDetailActivity.class);
        // The first promise is shortened by one day through its end date.
        pickDate(row(rows(edit.getWindow().getDecorView()), 0).findViewById(R.id.tv_end_time), "2027/03/02");
        menu(edit, R.id.save);
        returnTo(detail, edit);
        // Both rows show their changed ranges, the edited one first.
        assertEquals(Arrays.asList("2027/03/01 - 2027/03/02", "2027/03/04 - 2027/03/05"), dates(promises));

        menu(detail, R.id.reimburse_save);
        waitUntil("the saved report", () -> pager(detail).getReimburseType() == 2);
        JsonArray saved = stored(report.get("reimburseId").getAsString()).getAsJsonArray("reimburseSubsidyPromises");
        assertEquals(2, saved.size());
        // The answers given by fillPromise are stored: inner "no" as parentCompanyBussiness false
        // and car "yes" as offerCar true.
        JsonObject edited = Store.first(saved, "startDate", "2027/03/01");
        assertEquals("2027/03/02", edited.get("endDate").getAsString());
        assertFalse(edited.get("parentCompanyBussiness").getAsBoolean());
        assertTrue(edited.get("offerCar").getAsBoolean());
    }

    /**
     * Collects the date text of every row of the promise list, in row order.
     */
    private static List<String> dates(View promises) {
        List<String> dates = new ArrayList<>();
        RecyclerView list = rows(promises);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            dates.add(text(row(list, i), R.id.tv_date));
        }
        return dates;
    }

    /** The dates and the four answers of the first promise of the editor. */
    private static void fillPromise(ReimburseSubsidyPromiseDetailActivity editor, String start, String end) {
        // Only the first promise row of the editor is filled.
        View promise = row(rows(editor.getWindow().getDecorView()), 0);
        pickDate(promise.findViewById(R.id.tv_start_time), start);
        pickDate(promise.findViewById(R.id.tv_end_time), end);
        // Four checkboxes are clicked: inner no, car yes, meal no, hotel no.
        for (int id : new int[]{R.id.cb_inner_no, R.id.cb_car_yes, R.id.cb_meal_no, R.id.cb_hotel_no}) {
            click(promise.findViewById(id));
        }
    }

    /** Taps a date field and sets the date (yyyy/MM/dd) in the date picker it opens. */
    private static void pickDate(View field, String date) {
        click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so a month written as 03 is passed as 2.
        String[] parts = date.split("/");
        picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field must show the date in the same yyyy/MM/dd form it was given, which checks the
        // screen's date format too.
        assertEquals(date, ((TextView) field).getText().toString());
    }

    /**
     * Package-visible so other tests can read a view's text; the view under the id must be a
     * TextView or subclass such as EditText, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
