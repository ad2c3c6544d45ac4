// Stand-in server (stubs/server): travel applications, their approval (old and new flow), projects and staff.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.text;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host unless stated):
 * applications: GET rest/applyfor/findByApprovalState/{states}, GET/PUT/DELETE rest/applyfor/{id}, POST rest/applyfor,
 * GET v3/applyFor/{id}/submit (resubmit to the last approvers), GET v3/applyFor/{id}/email/send?to=;
 * old approval: GET approval/flow/{documentId}, POST approval/submit, GET approval/document/{id}/rollback,
 * POST approval/{approvalId}/apply, GET approval/todo/applyForm and approval/todo/reimburse (pending or history);
 * new approval (platform host): POST platform/nortavel/activiti/submit/applyFor/{id}, rollback/applyFor/{via}/{id},
 * approve/applyFor/{id};
 * projects: GET rest/company/{c}/project, .../project/search, .../project/cpId, GET v3/user/{c}/default/project;
 * staff: GET rest/company/{c}/staff, .../staff/staffUserName/{name}, POST .../staff/batch, POST v3/staff/search;
 * GET rest/company/{c}/contact (the company's contacts, for the e-mail screen); GET rest/orderInfo (the order route's path, not
 * served there: the user's orders by companyId, hasSubmitted 0|1, isCorpAccounts 0|1, source and timeRangeList
 * [{startDate, endDate}], which the application screen reads before a submission).
 * Data: applications.json (records in the app's ApplyForDocument shape plus userId; approval steps in
 * applyProcesses), projects.json (Project shape; "department" names the staff department whose default project it
 * is), companies.json (staffs, newApprovalUsable, optional approvalFlow {flowId, flowMode FREE|FREE_LINE|LINE,
 * applyForAuditor [staffIds]} and contacts [{infoTitle, contactEmail}]); reimburses.json is read for its
 * approvalProcesses.
 */
public final class ApplyRoutes {

    static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** The rc the app reads as "the company has no approval flow". */
    static final int NO_FLOW = 0x66CCFF;

    /** E-mails sent: "applyId -> addresses", in order. */
    private final List<String> mails = new ArrayList<>();
    private final StubServer server;

    private ApplyRoutes(StubServer server) {
        this.server = server;
    }

    /** What was e-mailed so far, as "applyId -> a, b". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    static void register(StubServer server) {
        ApplyRoutes r = new ApplyRoutes(server);
        server.register(ApplyRoutes.class, r);
        server.userRoute("GET", "/rest/applyfor/findByApprovalState/([^/]+)", r::list);
        server.userRoute("POST", "/rest/applyfor", r::save);
        server.userRoute("GET", "/rest/applyfor/([^/]+)", r::get);
        server.userRoute("PUT", "/rest/applyfor/([^/]+)", r::update);
        server.userRoute("DELETE", "/rest/applyfor/([^/]+)", r::delete);
        server.userRoute("GET", "/v3/applyFor/([^/]+)/submit", r::resubmit);
        server.userRoute("GET", "/v3/applyFor/([^/]+)/email/send", r::email);
        server.userRoute("GET", "/approval/flow/([^/]+)", r::flow);
        server.userRoute("POST", "/approval/submit", r::submit);
        server.userRoute("GET", "/approval/document/([^/]+)/rollback", (req, user) -> r.rollback(req.path(1), user));
        server.userRoute("GET", "/approval/todo/(applyForm|reimburse)", r::todo);
        server.userRoute("POST", "/approval/([^/]+)/apply", r::apply);
        server.userRoute("POST", "/platform/nortavel/activiti/submit/applyFor/([^/]+)", r::submitNew);
        server.userRoute("POST", "/platform/nortavel/activiti/rollback/applyFor/([^/]+)/([^/]+)", (req, user) -> r.rollback(req.path(2), user));
        server.userRoute("POST", "/platform/nortavel/activiti/approve/applyFor/([^/]+)", r::approveNew);
        server.userRoute("GET", "/rest/company/([^/]+)/project", r::projects);
        server.userRoute("GET", "/rest/company/([^/]+)/project/search", r::searchProjects);
        server.userRoute("GET", "/rest/company/([^/]+)/project/cpId", r::projectsById);
        server.userRoute("GET", "/v3/user/([^/]+)/default/project", r::defaultProject);
        server.userRoute("GET", "/rest/company/([^/]+)/staff", r::staffs);
        server.userRoute("GET", "/rest/company/([^/]+)/staff/staffUserName/([^/]+)", r::staffsByName);
        server.userRoute("POST", "/rest/company/([^/]+)/staff/batch", r::staffBatch);
        server.userRoute("POST", "/v3/staff/search", r::searchStaffs);
        server.userRoute("GET", "/rest/company/([^/]+)/contact", (req, user) -> {
            JsonObject company = server.company(req.path(1));
            return company == null ? fail(2007, "没有找到该公司") : ok(company.has("contacts") ? company.get("contacts") : new JsonArray());
        });
        server.userRoute("GET", "/rest/orderInfo", r::orders);
    }

    /** Orders of the user (orders.json, owner by customStaffId) that match the query; an order with an accountsId is submitted. */
    private StubServer.Reply orders(StubServer.Req req, JsonObject user) {
        List<String> mine = new ArrayList<>();
        for (JsonObject company : server.companiesOf(user)) {
            mine.add(text(StubServer.staffOf(company, user), "staffId"));
        }
        JsonArray ranges = req.query("timeRangeList") == null ? new JsonArray()
                : com.google.gson.JsonParser.parseString(req.query("timeRangeList")).getAsJsonArray();
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.store) {
            for (JsonElement element : server.store.array("orders")) {
                JsonObject order = element.getAsJsonObject();
                String day = text(order, "orderTime").length() >= 10 ? text(order, "orderTime").substring(0, 10) : "";
                boolean inRange = ranges.size() == 0;
                for (JsonElement range : ranges) {
                    String from = text(range.getAsJsonObject(), "startDate");
                    String to = text(range.getAsJsonObject(), "endDate");
                    inRange |= (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
                }
                if (mine.contains(text(order, "customStaffId")) && inRange
                        && (req.query("companyId") == null || req.query("companyId").equals(text(order, "companyId")))
                        && (req.query("source") == null || req.query("source").equals(text(order, "source")))
                        && (req.query("hasSubmitted") == null || req.query("hasSubmitted").equals(text(order, "accountsId").isEmpty() ? "0" : "1"))
                        && (req.query("isCorpAccounts") == null || req.query("isCorpAccounts").equals(bool(order, "corpAccounts") ? "1" : "0"))) {
                    found.add(order);
                }
            }
        }
        return page(found, req.queryInt("page", 0), req.queryInt("size", 30), "没有订单");
    }

    // ---------------------------------------------------------------- applications

    private StubServer.Reply list(StubServer.Req req, JsonObject user) {
        List<String> states = Arrays.asList(req.path(1).split(","));
        String type = req.query("documentType");
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.store) {
            for (JsonObject apply : Store.where(applications(), "userId", id(user))) {
                if (states.contains(text(apply, "approvalState"))
                        && (type == null || type.isEmpty() || type.equals(text(apply, "documentType")))) {
                    found.add(apply);
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject a) -> text(a, "createdAt")).reversed());
        return page(found, req.queryInt("page", 0), req.queryInt("size", 30), "没有申请单");
    }

    private StubServer.Reply get(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null) {
                return fail(2007, "申请单不存在");
            }
            return mayRead(apply, user) ? ok(apply) : fail(1001, "没有权限");
        }
    }

    private StubServer.Reply save(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject staff = staffIn(text(body, "companyId"), user);
            if (staff == null) {
                return fail(1001, "不是该公司的员工");
            }
            String missing = missing(body);
            if (missing != null) {
                return fail(2001, missing);
            }
            JsonObject apply = body.deepCopy();
            String now = now();
            apply.addProperty("applyId", server.store.newId("AF"));
            apply.addProperty("userId", id(user));
            apply.add("staffId", staff.get("staffId"));
            apply.add("staff", staff);
            apply.addProperty("applyDate", System.currentTimeMillis());
            apply.addProperty("approvalState", -1);
            apply.add("applyProcesses", new JsonArray());
            apply.addProperty("createdAt", now);
            apply.addProperty("updatedAt", now);
            applications().add(apply);
            return ok(apply);
        }
    }

    private StubServer.Reply update(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null) {
                return fail(2007, "申请单不存在");
            }
            if (!id(user).equals(text(apply, "userId"))) {
                return fail(1001, "没有权限");
            }
            if (state(apply) == 0) {
                return fail(2017, "审批中的申请单不能修改");
            }
            String missing = missing(body);
            if (missing != null) {
                return fail(2001, missing);
            }
            // what the server keeps for itself: owner, state, approval steps, dates of record
            for (String field : new ArrayList<>(body.keySet())) {
                if (!Arrays.asList("applyId", "userId", "staffId", "staff", "companyId", "approvalState", "applyProcesses",
                        "processInstanceId", "createdAt", "applyDate").contains(field)) {
                    apply.add(field, body.get(field));
                }
            }
            apply.addProperty("updatedAt", now());
            return ok(apply);
        }
    }

    private StubServer.Reply delete(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null) {
                return fail(2007, "申请单不存在");
            }
            if (!id(user).equals(text(apply, "userId"))) {
                return fail(1001, "没有权限");
            }
            if (state(apply) == 0 || state(apply) == 1) {
                return fail(2017, "该状态的申请单不能删除");
            }
            applications().remove(apply);
            return ok(null);
        }
    }

    /** An approved application changed by its owner goes back to the approvers of its last round. */
    private StubServer.Reply resubmit(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null || !id(user).equals(text(apply, "userId"))) {
                return fail(2007, "申请单不存在");
            }
            if (state(apply) == 0) {
                return fail(2017, "申请单正在审批中");
            }
            List<String> targets = new ArrayList<>();
            for (JsonElement step : apply.getAsJsonArray("applyProcesses")) {
                String target = text(step.getAsJsonObject(), "target");
                if (!targets.contains(target)) {
                    targets.add(target);
                }
            }
            if (targets.isEmpty()) {
                targets = auditors(server.company(text(apply, "companyId")), text(apply, "staffId"));
            }
            startRound(apply, targets, false);
            return ok(apply);
        }
    }

    private StubServer.Reply email(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null || !mayRead(apply, user)) {
                return fail(2007, "申请单不存在");
            }
        }
        String to = req.query("to");
        for (String address : to == null ? new String[0] : to.split(",")) {
            if (!address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(2001, "邮箱格式不正确");
            }
        }
        synchronized (this) {
            // The request is only recorded here for mails() to return, and no message goes out to
            // the addresses, unlike the server's send endpoint, which e-mails the application.
            mails.add(req.path(1) + " -> " + to);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- approval

    private StubServer.Reply flow(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject document = document(req.path(1));
            JsonObject company = document == null ? null : server.company(text(document, "companyId"));
            if (company == null || !company.has("approvalFlow")) {
                return fail(NO_FLOW, "没有设置审批流程");
            }
            JsonObject flow = company.getAsJsonObject("approvalFlow").deepCopy();
            flow.add("companyId", company.get("companyId"));
            return ok(flow);
        }
    }

    /** Old flow: {documentId, targetList}; without a targetList (fixed flow) the company's auditors approve. */
    private StubServer.Reply submit(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", text(body, "documentId"));
            if (apply == null || !id(user).equals(text(apply, "userId"))) {
                return fail(2007, "申请单不存在或无法提交");
            }
            if (state(apply) == 0 || state(apply) == 1) {
                return fail(2017, "该状态的申请单不能提交");
            }
            JsonObject company = server.company(text(apply, "companyId"));
            List<String> targets = new ArrayList<>();
            if (body.has("targetList")) {
                for (JsonElement target : body.getAsJsonArray("targetList")) {
                    if (staff(company, target.getAsString()) == null) {
                        return fail(2007, "审批人不存在");
                    }
                    targets.add(target.getAsString());
                }
            } else {
                targets = auditors(company, text(apply, "staffId"));
            }
            if (targets.isEmpty()) {
                return fail(2001, "没有选择审批人");
            }
            startRound(apply, targets, false);
            return ok(null);
        }
    }

    /** New flow: the server picks the approvers (the flow's auditors, else the company's approvers). */
    private StubServer.Reply submitNew(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply == null || !id(user).equals(text(apply, "userId"))) {
                return fail(2007, "申请单不存在");
            }
            if (state(apply) == 0 || state(apply) == 1) {
                return fail(2017, "该状态的申请单不能提交");
            }
            List<String> targets = auditors(server.company(text(apply, "companyId")), text(apply, "staffId"));
            if (targets.isEmpty()) {
                return fail(2001, "没有审批人");
            }
            startRound(apply, targets, true);
            return ok(null);
        }
    }

    /** Both flows: a pending application goes back to not submitted, its approval records dropped. */
    private StubServer.Reply rollback(String applyId, JsonObject user) {
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", applyId);
            if (apply == null || !id(user).equals(text(apply, "userId")) || state(apply) != 0) {
                return fail(2007, "申请单不存在或无法撤回");
            }
            apply.addProperty("approvalState", -1);
            apply.add("applyProcesses", new JsonArray());
            apply.remove("processInstanceId");
            return ok(null);
        }
    }

    /** Old flow: {state 1 agree | 2 refuse, content} on one approval record of an application or expense report. */
    private StubServer.Reply apply(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            for (JsonObject document : documents()) {
                for (JsonElement element : steps(document)) {
                    JsonObject step = element.getAsJsonObject();
                    if (req.path(1).equals(text(step, "approvalId"))) {
                        return decide(document, step, user, body.has("state") ? body.get("state").getAsInt() : 0, text(body, "content"));
                    }
                }
            }
            return fail(2007, "审批记录不存在");
        }
    }

    /** New flow: {procInsId, taskId, via, content, flag Y|N}. */
    private StubServer.Reply approveNew(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject apply = Store.first(applications(), "applyId", req.path(1));
            if (apply != null) {
                for (JsonElement element : steps(apply)) {
                    JsonObject step = element.getAsJsonObject();
                    if (text(body, "taskId").equals(text(step, "taskId")) && text(body, "procInsId").equals(text(step, "procInsId"))) {
                        return decide(apply, step, user, "Y".equals(text(body, "flag")) ? 1 : 2, text(body, "content"));
                    }
                }
            }
            return fail(2007, "审批任务不存在");
        }
    }

    /** The approval records of the user in a company: pending (executable) or decided (history). */
    private StubServer.Reply todo(StubServer.Req req, JsonObject user) {
        boolean pending = Boolean.parseBoolean(req.query("executable"));
        boolean applications = "applyForm".equals(req.path(1));
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.store) {
            JsonObject company = server.company(req.query("companyId"));
            JsonObject me = company == null ? null : StubServer.staffOf(company, user);
            if (me == null) {
                return fail(1001, "不是该公司的员工");
            }
            for (JsonElement element : server.store.array(applications ? "applications" : "reimburses")) {
                JsonObject document = element.getAsJsonObject();
                if (!text(company, "companyId").equals(text(document, "companyId"))) {
                    continue;
                }
                for (JsonElement s : steps(document)) {
                    JsonObject step = s.getAsJsonObject();
                    boolean decided = stepState(step) == 1 || stepState(step) == 2;
                    if (text(me, "staffId").equals(text(step, "target"))
                            && (pending ? stepState(step) == 0 && !archived(step) : decided)) {
                        found.add(summary(document, step, applications));
                    }
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> text(s, "submitTime")).reversed());
        return page(found, req.queryInt("page", 0), req.queryInt("size", 20), "没有审批单");
    }

    private JsonObject summary(JsonObject document, JsonObject step, boolean application) {
        JsonObject summary = new JsonObject();
        summary.add("companyId", document.get("companyId"));
        summary.add("approvalId", step.get("approvalId"));
        summary.addProperty("documentType", text(document, "documentType"));
        summary.addProperty("documentId", text(document, application ? "applyId" : "reimburseId"));
        summary.addProperty("documentNum", text(document, application ? "projectNum" : "reimburseNum"));
        summary.addProperty("submitTime", text(step, "startTime"));
        summary.addProperty("state", stepState(step));
        summary.addProperty("executable", stepState(step) == 0);
        summary.add("target", step.get("target"));
        JsonObject staff = staff(server.company(text(document, "companyId")), text(document, "staffId"));
        summary.addProperty("senderName", staff == null ? "" : text(staff, "staffUserName"));
        if (application) {
            summary.addProperty("applyStartDate", day(document.get("applyStartDate")));
            summary.addProperty("applyEndDate", day(document.get("applyEndDate")));
            summary.addProperty("travellerCount", document.has("travellers") && document.get("travellers").isJsonArray()
                    ? document.getAsJsonArray("travellers").size() : 0);
            summary.add("amount", document.get("applyMoney"));
            summary.add("international", document.get("international"));
            summary.add("actionType", document.get("actionType"));
        } else {
            summary.add("amount", document.get("reimburseMoney"));
            summary.add("actionType", document.has("reimburseName") ? document.get("reimburseName") : document.get("actionType"));
        }
        return summary;
    }

    /** Records one approver's decision; a refusal ends the round refused, the last agreement ends it approved. */
    private StubServer.Reply decide(JsonObject document, JsonObject step, JsonObject user, int decision, String content) {
        JsonObject me = StubServer.staffOf(server.company(text(document, "companyId")), user);
        if (me == null || !text(me, "staffId").equals(text(step, "target"))) {
            return fail(1001, "没有审批权限");
        }
        if (stepState(step) != 0 || archived(step)) {
            return fail(2017, "您已审批过");
        }
        if (decision != 1 && decision != 2) {
            return fail(2001, "审批结果不正确");
        }
        step.addProperty("state", decision);
        step.addProperty("content", content);
        step.addProperty("endTime", now());
        boolean allAgreed = true;
        for (JsonElement s : steps(document)) {
            JsonObject other = s.getAsJsonObject();
            if (!archived(other) && stepState(other) != 1) {
                allAgreed = false;
            }
        }
        if (decision == 2 || allAgreed) {
            document.addProperty("approvalState", decision);
            if (decision == 1) {
                document.addProperty("approvalDateTime", now());
            }
            for (JsonElement s : steps(document)) {
                s.getAsJsonObject().addProperty("archived", true);
            }
        }
        return ok(null);
    }

    /** A new approval round: earlier records are archived, one pending record per approver. */
    private void startRound(JsonObject apply, List<String> targets, boolean newFlow) {
        JsonArray steps = apply.getAsJsonArray("applyProcesses");
        if (steps == null) {
            steps = new JsonArray();
            apply.add("applyProcesses", steps);
        }
        for (JsonElement step : steps) {
            step.getAsJsonObject().addProperty("archived", true);
        }
        JsonObject company = server.company(text(apply, "companyId"));
        String procInsId = newFlow ? server.store.newId("PI") : null;
        for (String target : targets) {
            JsonObject approver = staff(company, target);
            JsonObject step = new JsonObject();
            step.addProperty("approvalId", server.store.newId("APV"));
            step.add("documentId", apply.get("applyId"));
            step.add("applyId", apply.get("applyId"));
            step.add("companyId", apply.get("companyId"));
            step.addProperty("target", target);
            step.addProperty("staffId", target);
            step.addProperty("realName", approver == null ? "" : text(approver, "staffUserName"));
            step.addProperty("state", 0);
            step.addProperty("startTime", now());
            step.addProperty("archived", false);
            step.addProperty("via", "android");
            step.addProperty("newApprove", newFlow);
            if (newFlow) {
                step.addProperty("procInsId", procInsId);
                step.addProperty("taskId", server.store.newId("TK"));
            }
            steps.add(step);
        }
        apply.addProperty("approvalState", 0);
        if (newFlow) {
            apply.addProperty("processInstanceId", procInsId);
        } else {
            apply.remove("processInstanceId");
        }
    }

    /** The flow's auditors, else every approver of the company but the applicant. */
    private List<String> auditors(JsonObject company, String applicant) {
        List<String> targets = new ArrayList<>();
        if (company == null) {
            return targets;
        }
        if (company.has("approvalFlow") && company.getAsJsonObject("approvalFlow").has("applyForAuditor")) {
            for (JsonElement id : company.getAsJsonObject("approvalFlow").getAsJsonArray("applyForAuditor")) {
                targets.add(id.getAsString());
            }
        }
        if (targets.isEmpty()) {
            for (JsonElement s : company.getAsJsonArray("staffs")) {
                JsonObject staff = s.getAsJsonObject();
                if (bool(staff, "authApproval") && !bool(staff, "authLocked") && !text(staff, "staffId").equals(applicant)) {
                    targets.add(text(staff, "staffId"));
                }
            }
        }
        return targets;
    }

    // ---------------------------------------------------------------- projects

    private StubServer.Reply projects(StubServer.Req req, JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject project : companyProjects(req, user, true)) {
            if (!project.has("department")) {
                found.add(project);
            }
        }
        return page(found, req.queryInt("page", 0), 30, "没有项目");
    }

    private StubServer.Reply searchProjects(StubServer.Req req, JsonObject user) {
        String key = req.query("key") == null ? "" : req.query("key").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject project : companyProjects(req, user, true)) {
            if (text(project, "name").toLowerCase(Locale.ROOT).contains(key) || text(project, "code").toLowerCase(Locale.ROOT).contains(key)) {
                found.add(project);
            }
        }
        List<JsonObject> all = new ArrayList<>();
        found.forEach(e -> all.add(e.getAsJsonObject()));
        JsonArray page = Store.page(all, req.queryInt("page", 0), 30, 0);
        return page.size() == 0 ? fail(2007, "没有找到项目") : ok(page);
    }

    private StubServer.Reply projectsById(StubServer.Req req, JsonObject user) {
        List<String> ids = new ArrayList<>();
        for (String id : (req.query("ids") == null ? "" : req.query("ids")).split(",")) {
            ids.add(id.trim());
        }
        JsonArray found = new JsonArray();
        for (JsonObject project : companyProjects(req, user, false)) {
            if (ids.contains(text(project, "cpId"))) {
                found.add(project);
            }
        }
        return found.size() == 0 ? fail(2007, "没有找到项目") : ok(found);
    }

    /** The project of the user's own department in that company, or no data. */
    private StubServer.Reply defaultProject(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.path(1));
        JsonObject me = company == null ? null : StubServer.staffOf(company, user);
        if (me == null) {
            return fail(1001, "不是该公司的员工");
        }
        for (JsonObject project : Store.where(server.store.array("projects"), "companyId", req.path(1))) {
            if (text(me, "staffUserDepartment").equals(text(project, "department"))) {
                return ok(project);
            }
        }
        return ok(null);
    }

    /** The company's projects, only the enabled ones when asked (onlyEnabled) and filtered. */
    private List<JsonObject> companyProjects(StubServer.Req req, JsonObject user, boolean filter) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject company = server.company(req.path(1));
        if (company == null || StubServer.staffOf(company, user) == null) {
            return found;
        }
        boolean onlyEnabled = filter && Boolean.parseBoolean(req.query("onlyEnabled"));
        for (JsonObject project : Store.where(server.store.array("projects"), "companyId", req.path(1))) {
            if (!onlyEnabled || bool(project, "enable")) {
                found.add(project);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- staff

    /** A page of the company's staff; query flags (authApproval=true, ...) filter on the staff's flags. */
    private StubServer.Reply staffs(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.path(1));
        if (company == null || StubServer.staffOf(company, user) == null) {
            return fail(1001, "不是该公司的员工");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject staff : companyStaffs(company)) {
            boolean keep = true;
            for (String flag : new String[]{"authApproval", "authBoss", "authHr", "authCheck", "authCreator", "authLocked"}) {
                if (req.query(flag) != null && Boolean.parseBoolean(req.query(flag)) != bool(staff, flag)) {
                    keep = false;
                }
            }
            if (keep) {
                found.add(staff);
            }
        }
        return page(found, req.queryInt("page", 0), req.queryInt("size", 30), "没有员工");
    }

    private StubServer.Reply staffsByName(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.path(1));
        if (company == null || StubServer.staffOf(company, user) == null) {
            return fail(1001, "不是该公司的员工");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject staff : companyStaffs(company)) {
            if (text(staff, "staffUserName").contains(req.path(2))) {
                found.add(staff);
            }
        }
        return page(found, req.queryInt("page", 0), 30, "没有找到员工");
    }

    private StubServer.Reply staffBatch(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.path(1));
        if (company == null || StubServer.staffOf(company, user) == null) {
            return fail(1001, "不是该公司的员工");
        }
        JsonObject body = req.jsonObject();
        JsonArray found = new JsonArray();
        if (body.has("select")) {
            for (JsonElement id : body.getAsJsonArray("select")) {
                JsonObject staff = staff(company, id.getAsString());
                if (staff != null) {
                    found.add(staff);
                }
            }
        }
        return ok(found);
    }

    /** {companyId, authLocked, staffUserName?}: a page of the company's staff. */
    private StubServer.Reply searchStaffs(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject company = server.company(text(body, "companyId"));
        if (company == null || StubServer.staffOf(company, user) == null) {
            return fail(1001, "不是该公司的员工");
        }
        String name = text(body, "staffUserName");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject staff : companyStaffs(company)) {
            if ((!body.has("authLocked") || bool(body, "authLocked") == bool(staff, "authLocked"))
                    && text(staff, "staffUserName").contains(name)) {
                found.add(staff);
            }
        }
        return page(found, req.queryInt("page", 0), req.queryInt("size", 30), "没有找到员工");
    }

    private List<JsonObject> companyStaffs(JsonObject company) {
        List<JsonObject> staffs = new ArrayList<>();
        for (JsonElement s : company.getAsJsonArray("staffs")) {
            staffs.add(view(company, s.getAsJsonObject()));
        }
        return staffs;
    }

    private static JsonObject staff(JsonObject company, String staffId) {
        JsonObject staff = company == null ? null : Store.first(company.getAsJsonArray("staffs"), "staffId", staffId);
        return staff == null ? null : view(company, staff);
    }

    /** A staff record as others see it: with its companyId. */
    private static JsonObject view(JsonObject company, JsonObject staff) {
        JsonObject view = staff.deepCopy();
        view.add("companyId", company.get("companyId"));
        return view;
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray applications() {
        return server.store.array("applications");
    }

    /** Applications and expense reports, the documents approval records belong to. */
    private List<JsonObject> documents() {
        List<JsonObject> all = new ArrayList<>();
        for (String name : new String[]{"applications", "reimburses"}) {
            for (JsonElement element : server.store.array(name)) {
                all.add(element.getAsJsonObject());
            }
        }
        return all;
    }

    private JsonObject document(String id) {
        JsonObject apply = Store.first(applications(), "applyId", id);
        return apply != null ? apply : Store.first(server.store.array("reimburses"), "reimburseId", id);
    }

    private static JsonArray steps(JsonObject document) {
        // an expense report linked to an application carries its applyId too
        String field = document.has("reimburseId") ? "approvalProcesses" : "applyProcesses";
        return document.has(field) && document.get(field).isJsonArray() ? document.getAsJsonArray(field) : new JsonArray();
    }

    /** The owner, or an approver of the application in its company. */
    private boolean mayRead(JsonObject apply, JsonObject user) {
        if (id(user).equals(text(apply, "userId"))) {
            return true;
        }
        JsonObject company = server.company(text(apply, "companyId"));
        JsonObject me = company == null ? null : StubServer.staffOf(company, user);
        if (me != null) {
            for (JsonElement step : steps(apply)) {
                if (text(me, "staffId").equals(text(step.getAsJsonObject(), "target"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The fields an application cannot be saved without, as the refusal's message, or null. */
    private static String missing(JsonObject body) {
        if (text(body, "txm").trim().isEmpty()) {
            return "请填写出差事由";
        }
        if (!"APPLY_PERSONAL_TRAVEL".equals(text(body, "documentType")) && text(body, "projectId").isEmpty()) {
            return "请选择项目";
        }
        if (!body.has("applyStartDate") || !body.has("applyEndDate")
                || body.get("applyEndDate").getAsLong() < body.get("applyStartDate").getAsLong()) {
            return "出差日期不正确";
        }
        return null;
    }

    private JsonObject staffIn(String companyId, JsonObject user) {
        JsonObject company = server.company(companyId);
        return company == null ? null : staff(company, text(StubServer.staffOf(company, user), "staffId"));
    }

    private static StubServer.Reply page(List<JsonObject> all, int page, int size, String emptyMessage) {
        JsonArray content = Store.page(all, page, size, 0);
        if (content.size() == 0) {
            return fail(2007, emptyMessage);
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        result.addProperty("number", page);
        result.addProperty("size", size);
        result.addProperty("totalElements", all.size());
        result.addProperty("totalPages", (all.size() + size - 1) / size);
        result.addProperty("last", (page + 1) * size >= all.size());
        return ok(result);
    }

    private static String id(JsonObject user) {
        return text(user, "userId");
    }

    private static int state(JsonObject document) {
        return document.has("approvalState") ? document.get("approvalState").getAsInt() : -1;
    }

    private static int stepState(JsonObject step) {
        return step.has("state") ? step.get("state").getAsInt() : 0;
    }

    private static boolean archived(JsonObject step) {
        return bool(step, "archived");
    }

    static boolean bool(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsBoolean();
    }

    static String now() {
        return LocalDateTime.now(BEIJING).format(TIME);
    }

    /** A date in milliseconds as its Beijing day. */
    private static String day(JsonElement millis) {
        return millis == null || millis.isJsonNull() ? null
                : Instant.ofEpochMilli(millis.getAsLong()).atZone(BEIJING).format(DAY);
    }
}
