/*
 * Drives the approver's screens against the stub server. Each test signs in as APPROVER, opens the
 * approvals screen from the mine tab and picks the pending or history filter from the title popup.
 * It then reads the pager's pages or acts on an application from them. Fixtures are edited in
 * server.store, or on stored JSON objects, before the screens open so the app loads them.
 * Decisions are then checked by reading those stored objects back. The helpers openApprovals,
 * choosePending, page and openPending follow the navigation in that order, each expecting the
 * screen the previous one left open.
 */
package com.obdevo.nortavel.apply;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.check.ApplyCheckFragment;
import com.obdevo.nortavel.check.CheckFragment;
import com.obdevo.nortavel.check.CheckListFragment;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The approver (李娜) in 审批 (CheckActivity), reached from 我的. */
public class ApprovalTest extends ApplyScreens {

    /** 待审批: the applications and expense reports waiting for me; 历史审批: those I decided. */
    @Test
    public void listsPendingApplicationsAndExpenseReportsAndTheHistory() {
        // Added to the store before the approvals screen opens, so the expense report list that
        // choosePending waits for can include it.
        pendingExpenseReport();
        CheckActivity check = openApprovals(enterMain(APPROVER), "待审批");
        // Applications and expense reports sit on separate pager pages, so each list is read from
        // its own fragment type.
        List<String> applications = rowTexts(rows(page(check, ApplyCheckFragment.class).getView()));
        assertEquals(1, applications.size());
        // The row text is the assertion message, so a failure shows what the row did say.
        assertTrue(applications.get(0), applications.get(0).contains("张伟--项目实施") && applications.get(0).contains("2027-04-10"));
        assertTrue(String.join("/", rowTexts(rows(page(check, CheckListFragment.class).getView()))).contains("上海出差报销"));

        // Switching the filter reloads both pages, and choosePending waits for that, so the reads
        // below see the history rows.
        choosePending(check, "历史审批");
        List<String> decided = rowTexts(rows(page(check, ApplyCheckFragment.class).getView()));
        assertEquals(2, decided.size());
        assertTrue(String.join("/", decided), String.join("/", decided).contains("会议培训"));
    }

    /** Old flow: agreed from the application's screen, with advice; the list then has nothing left. */
    @Test
    public void approvesAnApplicationFromItsDetail() {
        CheckActivity check = openApprovals(enterMain(APPROVER), "待审批");
        ApplyForDetailActivity detail = openPending(check);
        tap(detail, R.id.fab_agree);
        advise("行程合理，同意");
        // The detail screen finishing is what the test takes as the sign that the decision was
        // sent and stored.
        waitUntil("the decision", detail::isFinishing);
        // Going back returns to the approvals screen, whose pending list is checked below.
        back(detail);
        JsonObject step = stored("A1002").getAsJsonArray("applyProcesses").get(0).getAsJsonObject();
        // Joined into one string so a single assertion checks the application's approvalState, the
        // step's state and the advice typed above.
        assertEquals("1 1 行程合理，同意", stored("A1002").get("approvalState") + " " + step.get("state") + " " + step.get("content").getAsString());
        // The list reloads after the detail closes, so this polls until the page has a view again
        // and its adapter holds no rows.
        waitUntil("the emptied list", () -> page(check, ApplyCheckFragment.class).getView() != null
                && rows(page(check, ApplyCheckFragment.class).getView()).getAdapter().getItemCount() == 0);
    }

    /** New flow: refused on the platform host (flag N) by the task the approver holds. */
    @Test
    public void refusesAnApplicationInTheNewFlow() {
        // The company flag and the step fields below are set on the stored objects before any
        // screen loads, so the detail sees this application as one in the new flow.
        server.company("C100").addProperty("newApprovalUsable", true);
        JsonObject apply = stored("A1002");
        apply.addProperty("processInstanceId", "PI-A1002");
        JsonObject step = apply.getAsJsonArray("applyProcesses").get(0).getAsJsonObject();
        step.addProperty("newApprove", true);
        step.addProperty("procInsId", "PI-A1002");
        step.addProperty("taskId", "TK-A1002");
        ApplyForDetailActivity detail = openPending(openApprovals(enterMain(APPROVER), "待审批"));
        tap(detail, R.id.fab_disagree);
        advise("请先确认上线日期");
        waitUntil("the decision", detail::isFinishing);
        // These reads use the objects edited above, relying on the stub server to write the
        // refusal into them.
        assertEquals(2, apply.get("approvalState").getAsInt());
        assertEquals("请先确认上线日期", step.get("content").getAsString());
        // The request log shows the refusal was posted to the new flow's approve path for A1002.
        assertTrue(server.requests().contains("POST /platform/nortavel/activiti/approve/applyFor/A1002"));
    }

    /** Batch: the ticked applications are all agreed with the same advice. */
    @Test
    public void approvesSeveralAtOnceWithAdvice() {
        // A deep copy of A1002 makes a second pending application. Its id, reason and step ids are
        // changed so the server and the list treat it as separate.
        JsonObject second = stored("A1002").deepCopy();
        second.addProperty("applyId", "A1005");
        second.addProperty("txm", "深圳客户验收");
        JsonObject step = second.getAsJsonArray("applyProcesses").get(0).getAsJsonObject();
        step.addProperty("approvalId", "APV-A1005");
        step.addProperty("documentId", "A1005");
        server.store.array("applications").add(second);
        CheckActivity check = openApprovals(enterMain(APPROVER), "待审批");
        // Ticking batch mode puts check boxes on the rows. The wait below needs the refresh
        // finished and both rows present before any box is touched.
        check.batchCheckBox.performClick();
        idle();
        waitUntil("the tickable list", () -> page(check, ApplyCheckFragment.class).getView() != null
                && !refreshing(page(check, ApplyCheckFragment.class).getView())
                && rows(page(check, ApplyCheckFragment.class).getView()).getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each row's check box must be visible in batch mode before it is ticked.
            View box = holderAt(rows(page(check, ApplyCheckFragment.class).getView()), i).itemView.findViewById(R.id.check_box);
            assertEquals(View.VISIBLE, box.getVisibility());
            pause();
            box.performClick();
        }
        // With rows ticked, the activity's own agree button acts on them together and opens one
        // advice dialog.
        tap(check, R.id.fab_agree);
        advise("同意，注意控制费用");
        assertEquals("您已同意", lastToast());
        // Both stored applications are polled, since the decisions land asynchronously.
        waitUntil("both decided", () -> stored("A1002").get("approvalState").getAsInt() == 1 && stored("A1005").get("approvalState").getAsInt() == 1);
        // step belongs to the copy A1005, so this checks that the shared advice reached the second
        // application too.
        assertEquals("同意，注意控制费用", step.get("content").getAsString());
    }

    /** 我的 > 审批, then the title's popup set to pending or history; both lists loaded. */
    private CheckActivity openApprovals(MainReplaceActivity main, String filter) {
        // Mine tab first, then its approval entry, which starts CheckActivity.
        tap(main, R.id.btn_mine);
        tap(main, R.id.ll_approval_fragment_mine);
        CheckActivity check = open(main, CheckActivity.class);
        choosePending(check, filter);
        return check;
    }

    private void choosePending(CheckActivity check, String filter) {
        pause();
        check.customTitle.performClick();
        idle();
        chooseInList(popupList(), filter);
        waitUntil("the lists", () -> page(check, ApplyCheckFragment.class) != null && page(check, CheckListFragment.class) != null
                && !refreshing(page(check, ApplyCheckFragment.class).getView()) && !refreshing(page(check, CheckListFragment.class).getView())
                && server.requests().stream().filter(r -> r.startsWith("GET /approval/todo/")).count() >= 2);
        pause();
    }

    /** The page of the approvals' pager now shown, of the given type. */
    private static <T extends Fragment> T page(CheckActivity check, Class<T> type) {
        // Every page is scanned and the last match is kept. Pages not added or without a view are
        // skipped, and null is returned when none match.
        T found = null;
        for (Fragment fragment : pages(check, CheckFragment.class)) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    private ApplyForDetailActivity openPending(CheckActivity check) {
        // The pending row is found by its reason text.
        tapRow(rows(page(check, ApplyCheckFragment.class).getView()), "项目实施");
        ApplyForDetailActivity detail = open(check, ApplyForDetailActivity.class);
        // Waiting for the application's reason on screen means the detail has loaded before its
        // buttons are tapped.
        waitUntil("the application", () -> texts(detail).contains("广州项目上线支持"));
        return detail;
    }

    /** The advice dialog: typed and confirmed. */
    private static void advise(String advice) {
        // The advice dialog is the latest one shown. Its text field is filled before 确定 confirms
        // it.
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.et_check_advice);
        text.setText(advice);
        tapInLatestDialog("确定");
    }

    /** An expense report of 张伟 waiting for 李娜, as the expense report area records it. */
    private void pendingExpenseReport() {
        // Builds the report as plain JSON in the store's reimburses array. It has one approval
        // step with target S1002, state 0 and archived false, which the first test expects in the
        // approver's expense report list.
        JsonObject report = new JsonObject();
        report.addProperty("reimburseId", "R-T1");
        report.addProperty("reimburseNum", "BX-2026-0001");
        report.addProperty("reimburseName", "上海出差报销");
        report.addProperty("companyId", "C100");
        report.addProperty("staffId", "S1001");
        report.addProperty("userId", "U1001");
        report.addProperty("reimburseMoney", 1280.5);
        report.addProperty("documentType", "REIMBURSE_TRAVEL");
        report.addProperty("approvalState", 0);
        JsonObject step = new JsonObject();
        step.addProperty("approvalId", "APV-R-T1");
        step.addProperty("documentId", "R-T1");
        step.addProperty("target", "S1002");
        step.addProperty("realName", "李娜");
        step.addProperty("state", 0);
        step.addProperty("startTime", "2026-12-10 09:00:00");
        step.addProperty("archived", false);
        JsonArray steps = new JsonArray();
        steps.add(step);
        report.add("approvalProcesses", steps);
        server.store.array("reimburses").add(report);
    }
}
