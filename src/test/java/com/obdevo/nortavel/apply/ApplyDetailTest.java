package com.obdevo.nortavel.apply;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApprovalOrderComparator;
import com.obdevo.nortavel.applyFor.SendEmailActivity;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.model.ApplyProcess;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.view.CommonEmailInput;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.ApplyRoutes;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One application, opened from my list: what it shows and what its owner does with it. */
public class ApplyDetailTest extends ApplyScreens {

    /** Dates, project, amount, travellers, trips and the pending approver of a submitted application. */
    @Test
    public void showsAnApplication() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "广州项目上线支持");
        String shown = texts(detail);
        for (String text : new String[]{"项目实施", "2027/04/10-2027/04/20", "华南项目实施", "8000.00", "国内出差", "张伟",
                "北京--广州  经济舱", "广州", "李娜", "撤回"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.layout_check_send).getVisibility());
    }

    /** Old flow (the company has no fixed flow): the applicant picks the approver among the company's approvers. */
    @Test
    public void submitsForApprovalWithTheChosenApprover() {
        submittedOrders();
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.layout_check_send);
        waitUntil("the approvers", () -> latestDialog() != null && texts(latestDialog()).contains("李娜"));
        assertFalse(texts(latestDialog()).contains("张伟"));
        tapInLatestDialog("李娜");
        tapInLatestDialog("提交");
        waitUntil("the submitted application", () -> "提交申请成功".equals(lastToast()));
        JsonObject step = stored("A1001").getAsJsonArray("applyProcesses").get(0).getAsJsonObject();
        assertEquals("0 S1002 0", stored("A1001").get("approvalState") + " " + step.get("target").getAsString() + " " + step.get("state"));
        assertTrue(texts(detail), texts(detail).contains("撤回") && texts(detail).contains("李娜"));
    }

    /** A company whose flow is fixed (LINE): no choice of approver, its auditors get the application. */
    @Test
    public void submitsToTheFixedFlowWithoutAsking() {
        submittedOrders();
        JsonObject flow = new JsonObject();
        flow.addProperty("flowId", "F100");
        flow.addProperty("flowMode", "LINE");
        flow.add("applyForAuditor", new com.google.gson.JsonArray());
        flow.getAsJsonArray("applyForAuditor").add("S1002");
        server.company("C100").add("approvalFlow", flow);
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.layout_check_send);
        waitUntil("the submitted application", () -> "提交申请成功".equals(lastToast()));
        assertEquals(0, stored("A1001").get("approvalState").getAsInt());
        assertTrue(server.requests().contains("POST /approval/submit"));
    }

    /** Orders of the company older than its time limit and not yet entered as expenses stop the submission. */
    @Test
    public void refusesToSubmitWhileOldOrdersAreNotEntered() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.layout_check_send);
        waitUntil("the refusal", () -> "存在未提交的订单，请处理后再提交出差申请".equals(lastToast()));
        assertEquals(-1, stored("A1001").get("approvalState").getAsInt());
        assertTrue(detail.findViewById(R.id.layout_check_send).isEnabled());
    }

    /** Once the old orders are entered, the next tap on send goes on to the approvers. */
    @Test
    public void submitsAgainOnceTheOldOrdersAreEntered() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.layout_check_send);
        waitUntil("the refusal", () -> detail.findViewById(R.id.layout_check_send).isEnabled());
        submittedOrders();
        tap(detail, R.id.layout_check_send);
        waitUntil("the approvers", () -> latestDialog() != null && texts(latestDialog()).contains("李娜"));
    }

    /** Current steps: passed before pending, both before a refused one. */
    @Test
    public void ordersTheApprovalSteps() {
        ArrayList<ApplyProcess> steps = new ArrayList<>();
        for (int state : new int[]{0, 1, 2}) {
            steps.add(new ApplyProcess());
            steps.get(steps.size() - 1).setState(state);
        }
        Collections.sort(steps, new ApprovalOrderComparator());
        assertEquals("1 0 2", steps.get(0).getState() + " " + steps.get(1).getState() + " " + steps.get(2).getState());
    }

    /** New flow (newApprovalUsable): submitted on the platform host, the server picks the approvers; rolled back there too. */
    @Test
    public void submitsAndRollsBackInTheNewFlow() {
        submittedOrders();
        server.company("C100").addProperty("newApprovalUsable", true);
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.layout_check_send);
        waitUntil("the submitted application", () -> "提交申请成功".equals(lastToast()));
        JsonObject step = stored("A1001").getAsJsonArray("applyProcesses").get(0).getAsJsonObject();
        assertTrue(step.toString(), step.get("newApprove").getAsBoolean() && step.get("target").getAsString().equals("S1002"));
        assertTrue(server.requests().contains("POST /platform/nortavel/activiti/submit/applyFor/A1001"));

        tap(detail, R.id.layout_check_rollback);
        tapInLatestDialog("确定");
        waitUntil("the rollback", () -> stored("A1001").get("approvalState").getAsInt() == -1);
        assertTrue(server.requests().contains("POST /platform/nortavel/activiti/rollback/applyFor/android/A1001"));
        waitUntil("the send button back", () -> detail.findViewById(R.id.layout_check_send).getVisibility() == View.VISIBLE);
    }

    /** A pending application rolled back by its owner (old flow) is no longer submitted and has no approval records. */
    @Test
    public void rollsBackASubmittedApplication() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "广州项目上线支持");
        tap(detail, R.id.layout_check_rollback);
        tapInLatestDialog("确定");
        waitUntil("the rollback", () -> detail.findViewById(R.id.layout_check_send).getVisibility() == View.VISIBLE);
        assertEquals(-1, stored("A1002").get("approvalState").getAsInt());
        assertEquals(0, stored("A1002").getAsJsonArray("applyProcesses").size());
    }

    /** Deleted after a confirmation: gone from the server, the screen closes. */
    @Test
    public void deletesAnApplication() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.ll_apply_delete);
        tapInLatestDialog("删除");
        waitUntil("the deletion", detail::isFinishing);
        assertNull(stored("A1001"));
    }

    /** An approved application e-mailed; the address field starts with the company's receipt address. */
    @Test
    public void emailsAnApplication() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "深圳技术交流会");
        tap(detail, R.id.layout_check_email);
        SendEmailActivity email = open(detail, SendEmailActivity.class);
        waitUntil("the company's receipt address", () -> texts(email).contains("receipts@beichen.example"));
        menu(email, R.id.send_email_send);
        waitUntil("the mail", email::isFinishing);
        assertEquals("发送邮件成功", lastToast());
        assertEquals(Collections.singletonList("A1003 -> receipts@beichen.example"),
                server.area(ApplyRoutes.class).mails());
    }

    /** A malformed address is refused before anything is sent. */
    @Test
    public void refusesAMalformedAddress() {
        Intent intent = new Intent(app(), SendEmailActivity.class).putExtra("simple_data", "A1003");
        enterMain();
        SendEmailActivity email = start(SendEmailActivity.class, intent);
        waitUntil("the company's receipt address", () -> texts(email).contains("receipts@beichen.example"));
        RecyclerView rows = laidOut(email.findViewById(R.id.rv_email));
        ((CommonEmailInput) holderAt(rows, 0).itemView).setText("receipts@beichen");
        menu(email, R.id.send_email_send);
        assertEquals("邮箱格式不正确", lastToast());
        assertFalse(email.isFinishing());
        assertTrue(server.area(ApplyRoutes.class).mails().isEmpty());
    }

    /** From an approved application: the expense report screen gets a report of it and its project. */
    @Test
    public void startsAnExpenseReportFromAnApprovedApplication() {
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "深圳技术交流会");
        tap(detail, R.id.ll_apply_expense);
        waitUntil("the expense report screen", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(ReimburseDetailActivityReplace.class.getName());
        });
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("start_type", -1));
        Reimburse report = (Reimburse) intent.getSerializableExtra("delivery_entity");
        assertEquals("A1003 C100 P101 华东客户拓展", report.getApplyId() + " " + report.getCompanyId() + " " + report.getProjectId() + " " + report.getProjectName());
        assertEquals("P101", ((Project) intent.getSerializableExtra("delivery_entity_sub")).getCpId());
    }

    /** A project that is disabled meanwhile gets no expense report. */
    @Test
    public void noExpenseReportForADisabledProject() {
        Store.first(server.store.array("projects"), "cpId", "P101").addProperty("enable", false);
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "深圳技术交流会");
        tap(detail, R.id.ll_apply_expense);
        waitUntil("the refusal", () -> "项目不可用，无法创建报销单".equals(lastToast()));
    }

    /** The old orders of the applicant get expense entries, so nothing holds a submission up. */
    private void submittedOrders() {
        for (JsonElement order : server.store.array("orders")) {
            order.getAsJsonObject().addProperty("accountsId", "AC-" + order.getAsJsonObject().get("oid").getAsString());
        }
    }

    private static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
