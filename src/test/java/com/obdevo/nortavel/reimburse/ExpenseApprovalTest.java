/*
 * Drives the report detail, approvals and e-mail screens end to end against the stub server from
 * ReimburseScreens, then checks both what the screens show and the server's stored JSON. Each test
 * seeds the store through readyToSubmit or submitted, which build on the base class's report,
 * account, payment and approvedApplication helpers. It then enters the main screen and acts
 * through menus, dialogs and list rows. Several assertions read results straight off the seeded
 * JsonObjects, so they expect the server to change those same objects in place. Server calls
 * finish asynchronously, so each step that waits for one polls with waitUntil.
 */
package com.obdevo.nortavel.reimburse;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.SendEmailActivity;
import com.obdevo.nortavel.check.CheckFragment;
import com.obdevo.nortavel.check.CheckListFragment;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.view.CommonEmailInput;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.ReimburseRoutes;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Submitting, rolling back, deleting, approving and e-mailing expense reports. */
public class ExpenseApprovalTest extends ReimburseScreens {

    /** Submitted to the company's approver, rolled back while no one has decided, then deleted: its entries are free again. */
    @Test
    public void submitsRollsBackAndDeletesAReport() {
        // The report starts unsubmitted (approvalState -1), linked to an approved application,
        // with one 100 entry and a matching 100 payment, so a submit passes the checks shown in
        // the third test.
        JsonObject report = readyToSubmit("上海客户大会报销");
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        String id = report.get("reimburseId").getAsString();

        // Submitting moves approvalState from -1 to 0, meaning waiting for a decision; the other
        // tests show 1 for approved and 2 for refused.
        menu(detail, R.id.reimburse_submit);
        waitUntil("the submitted report", () -> pager(detail).getReimburse().getApprovalState() == 0);
        // The first approval step goes to S1002, the same approver that submitted() targets, and
        // its state 0 means no one has decided yet.
        JsonObject step = report.getAsJsonArray("approvalProcesses").get(0).getAsJsonObject();
        assertEquals("S1002", step.get("target").getAsString());
        assertEquals(0, step.get("state").getAsInt());
        // Once submitted, the base info tab gives way to the approval info tab, which lists the
        // approver's name.
        assertEquals(Arrays.asList("审批信息", "账目", "支付列表"), tabTitles(detail));
        assertShows(tab(detail, "审批信息").getView(), "李娜");
        // While the report waits, rollback is the only action in the menu.
        assertEquals(Collections.singletonList("撤回"), shownMenu(detail));

        // Rollback and delete both ask for confirmation in a dialog before anything is sent.
        menu(detail, R.id.reimburse_rollback);
        tapInDialog("确定");
        waitUntil("the rolled back report", () -> pager(detail).getReimburse().getApprovalState() == -1);
        // The server's copy must be back at -1, because only an unsubmitted report may be deleted
        // next.
        assertEquals(-1, stored(id).get("approvalState").getAsInt());

        menu(detail, R.id.reimburse_delete);
        tapInDialog("确定");
        // A successful deletion closes the detail screen, so its finishing stands for the server's
        // answer.
        waitUntil("the deletion", detail::isFinishing);
        assertEquals(null, stored(id));
        // The entries are freed twice over: none is linked to the report, and no account still
        // carries the id, matched as the exact JSON pair so a longer id can't match by accident.
        assertTrue(linkedAccounts(id).isEmpty());
        assertFalse(server.store.array("accounts").toString().contains("\"reimburseId\":\"" + id + "\""));
    }

    /** lina, the approver, agrees to one report and refuses another from her approvals screen (我的 > 审批). */
    @Test
    public void anApproverApprovesAndRefusesReportsFromTheApprovalsScreen() {
        // Both reports wait for S1002, so both appear on the approver's pending list.
        JsonObject agreed = submitted("上海报销");
        JsonObject refused = submitted("广州报销");
        MainReplaceActivity main = enterMain(APPROVER);
        click(main, R.id.btn_mine);
        click(main, R.id.ll_approval_fragment_mine);
        CheckActivity approvals = next(main, CheckActivity.class);
        // The title opens a popup to pick the pending filter, and the second tab of the TabLayout
        // is then selected, the one whose page holds the report list.
        click(approvals.customTitle);
        pickInPopupList("待审批");
        ((TabLayout) approvals.findViewById(R.id.tab_common)).getTabAt(1).select();
        idle();
        View reports = pendingReports(approvals);
        pause(); pause(); idle();
        // The wait ensures both reports are listed before any decision.
        waitUntil("the reports waiting for lina", () -> rowTexts(rows(reports)).size() == 2);

        decide(approvals, reports, "上海报销", R.id.fab_agree, "同意报销");
        // State 1 is approved; the advice typed into the dialog becomes the content of the
        // approval step.
        assertEquals(1, agreed.get("approvalState").getAsInt());
        JsonObject step = agreed.getAsJsonArray("approvalProcesses").get(0).getAsJsonObject();
        assertEquals("同意报销", step.get("content").getAsString());
        // The list view is looked up again on each poll rather than reusing reports, so the check
        // follows whichever page view is shown after returning from the detail screen.
        waitUntil("the list without it", () -> rowTexts(rows(pendingReports(approvals))).size() == 1);

        decide(approvals, pendingReports(approvals), "广州报销", R.id.fab_disagree, "票据不全");
        // State 2 is refused.
        assertEquals(2, refused.get("approvalState").getAsInt());
        waitUntil("an empty list", () -> rows(pendingReports(approvals)).getAdapter().getItemCount() == 0);
    }

    /** The approver opens the report from the list and agrees or refuses through the floating menu. */
    private static void decide(CheckActivity approvals, View reports, String name, int button, String advice) {
        // Passing 0 taps the row itself rather than a child view inside it.
        tapRow(rows(reports), name, 0);
        ReimburseDetailActivityReplace detail = loaded(next(approvals, ReimburseDetailActivityReplace.class));
        // The floating agree/refuse menu must be visible to the approver before one of its buttons
        // is clicked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fam_check).getVisibility());
        click(detail, button);
        // The decision dialog is the latest shown; its advice field is filled before the positive
        // button sends the decision.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_check_advice)).setText(advice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes once the decision is accepted, and returnTo brings the
        // approvals screen back so it can reload its list.
        waitUntil("the decision", detail::isFinishing);
        returnTo(approvals, detail);
    }

    /** The expense report page of the approvals' pager now shown. */
    private static View pendingReports(CheckActivity approvals) {
        // Every page of the pager is scanned and the last added CheckListFragment with a view
        // wins; the assertion fails the test when none is shown.
        View shown = null;
        for (Fragment fragment : pages(approvals, CheckFragment.class)) {
            if (fragment instanceof CheckListFragment && fragment.isAdded() && fragment.getView() != null) {
                shown = fragment.getView();
            }
        }
        assertTrue("no report list", shown != null);
        return shown;
    }

    /** Without a linked application only 市内交通 may be submitted; the server's notes on entries stop a submit and show on them. */
    @Test
    public void submitNeedsALinkedApplicationOrLocalTransportAndEntriesTheServerPasses() {
        // Neither report has an application; the second is typed 市内交通, the one kind allowed
        // through without one.
        JsonObject unlinked = readyToSubmit("未关联申请的报销");
        unlinked.remove("applyId");
        JsonObject local = readyToSubmit("市内交通报销");
        local.remove("applyId");
        local.addProperty("actionType", "市内交通");
        // An extra entry of 0, not company-paid, is added to the local report; its zero amount is
        // what the server's note later flags.
        JsonObject free = account("A5409", 0, false, local);
        // local transport: car-hailing orders in the city zhangwei works in
        for (JsonObject entry : Store.where(server.store.array("accounts"), "reimburseId", local.get("reimburseId").getAsString())) {
            entry.addProperty("accountsType", 22);
            entry.addProperty("oid", "O-" + entry.get("accountsId").getAsString());
            entry.addProperty("city", "北京");
            entry.addProperty("depthPath", "0,110000");
            entry.addProperty("departDepthPath", "0,110000");
        }
        enterMain();

        ReimburseDetailActivityReplace first = open(unlinked, 2);
        menu(first, R.id.reimburse_submit);
        // The unlinked report is refused on the device: a toast appears and the request log holds
        // no call for its id.
        assertEquals("根据公司政策，差旅费报销必须关联出差申请", lastToast());
        idle();
        assertFalse(server.requests().toString().contains("/v3/reimburse/" + unlinked.get("reimburseId").getAsString()));
        close(first);

        ReimburseDetailActivityReplace second = open(local, 2);
        menu(second, R.id.reimburse_submit);
        // The server's note shows on the entries tab and the report stays unsubmitted at -1.
        waitUntil("the server's notes", () -> rowTexts(rows(tab(second, "账目").getView())).toString().contains("账目金额为0"));
        assertEquals(-1, local.get("approvalState").getAsInt());

        // With the zero entry raised to 20 and a 20 payment added, entries (100 + 20) and payments
        // (100 + 20) both total 120.
        free.addProperty("accountsSumMoney", 20.0);
        free.addProperty("accountsSumMoney3", 20.0);
        payment(local, "S1001", 20);
        // Closing and reopening makes the detail screen load the changed store data before
        // submitting again.
        close(second);
        ReimburseDetailActivityReplace third = open(local, 2);
        menu(third, R.id.reimburse_submit);
        waitUntil("the submitted report", () -> local.get("approvalState").getAsInt() == 0);
    }

    /** An approved report is e-mailed to the address the user adds, without the company's receipt box once "more invoices" is ticked. */
    @Test
    public void emailsAnApprovedReport() {
        JsonObject report = readyToSubmit("已通过的报销");
        // State 1 (approved) leaves sending e-mail as the only menu action.
        report.addProperty("approvalState", 1);
        enterMain();
        ReimburseDetailActivityReplace detail = open(report, 2);
        assertEquals(Collections.singletonList("发送邮件"), shownMenu(detail));
        menu(detail, R.id.reimburse_email);
        SendEmailActivity email = next(detail, SendEmailActivity.class);
        // The company's receipt address shows before the box is ticked.
        waitUntil("the company's receipt address", () -> texts(email.getWindow().getDecorView()).contains("receipts@beichen.example"));
        click(email, R.id.cb_send_email);
        // Clicking the option of the first address row adds a new row at the end of the list.
        RecyclerView addresses = laidOut(email.findViewById(R.id.rv_email));
        ((CommonEmailInput) row(addresses, 0)).listener.onOptionClick();
        // The list is laid out again before reading the new last row, since the adapter has grown;
        // the typed address must end up as the mail's only recipient.
        idle();
        ((CommonEmailInput) row(laidOut(addresses), addresses.getAdapter().getItemCount() - 1)).setText("finance@travel-app.example");
        menu(email, R.id.send_email_send);
        waitUntil("the mail", email::isFinishing);
        assertEquals("发送邮件成功", lastToast());
        // The first mail recorded by the report routes must carry this report's id and only the
        // typed address.
        JsonObject mail = server.area(ReimburseRoutes.class).mails().get(0);
        assertEquals(report.get("reimburseId").getAsString(), mail.get("reimburseId").getAsString());
        JsonArray to = new JsonArray();
        to.add("finance@travel-app.example");
        assertEquals(to, mail.getAsJsonArray("to"));
        assertTrue(report.get("hasMoreInvoice").getAsBoolean());
    }

    /** A report of zhangwei linked to an approved application, with one entry of 100 paid by him. */
    private JsonObject readyToSubmit(String name) {
        // The application and the entry both use "A5-" plus the name as their id; the 100 payment
        // to S1001 matches the entry's 100.
        approvedApplication("A5-" + name, name);
        JsonObject report = report(name, -1);
        report.addProperty("applyId", "A5-" + name);
        account("A5-" + name, 100, false, report);
        payment(report, "S1001", 100);
        return report;
    }

    /** A report of zhangwei waiting for lina (S1002). */
    private JsonObject submitted(String name) {
        // One undecided approval step aimed at S1002 is appended, with the report's id as both
        // document and report id, and newId gives it an id of its own.
        JsonObject report = readyToSubmit(name);
        report.addProperty("approvalState", 0);
        JsonObject step = new JsonObject();
        step.addProperty("approvalId", server.store.newId("AP"));
        step.add("documentId", report.get("reimburseId"));
        step.add("reimburseId", report.get("reimburseId"));
        step.addProperty("companyId", "C100");
        step.addProperty("target", "S1002");
        step.addProperty("realName", "李娜");
        step.addProperty("state", 0);
        step.addProperty("startTime", "2026-12-05 10:00:00");
        step.addProperty("archived", false);
        step.addProperty("newApprove", false);
        report.getAsJsonArray("approvalProcesses").add(step);
        return report;
    }
}
