// Stand-in server (stubs/server): expense reports (reimburses.json), their entries' links, payments, photos, subsidy promises, approval and e-mail.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET rest/reimburse/findByState, GET/PUT/DELETE rest/reimburse/{id}, POST rest/reimburse,
 * POST rest/reimburse/v2, PUT rest/reimburse/v2/{id}, PUT rest/reimburse/{id}/accounts, GET
 * v3/reimburse/{id}/validator, GET v3/reimburse/{id}/apply/submit and /apply/rollback, POST v3/reimburse/{id}/apply,
 * POST v3/reimburse/{id}/upload (multipart "files") and /attachment ({"delete": [ids]}), GET
 * v3/reimburse/{id}/email/send, GET rest/company/{c}/customField (from reimburseCustomFields.json). The approvers'
 * lists (approval/todo/reimburse) and batch decisions (approval/{approvalId}/apply) are ApplyRoutes', on these records.
 * <p>
 * Record (reimburses.json): the report as the app reads it (reimburseId, reimburseNum, reimburseName, documentType
 * REIMBURSE_TRAVEL unless sent, companyId, staffId, projectId, projectName, applyId, actionType, businessPurposesId,
 * approvalState -1 unsubmitted / 0 waiting / 1 approved / 2 refused, reimburseCreateDate, hasMoreInvoice,
 * customFieldInstances, paymentDetailList,
 * fileRepertories [{id, url}], reimburseSubsidyPromises, approvalProcesses [{approvalId, documentId, target,
 * realName, state, content, startTime, endTime, archived}]) plus the owner's userId. Its entries are the
 * accounts.json records whose reimburseId names it; reimburseMoney (with the personal and corporate parts) and
 * staff are worked out on each answer (the sums are kept on the record too, for the approvers' lists).
 */
public final class ReimburseRoutes {

    /** What the app may not set on a report: the server keeps or works these out. */
    private static final List<String> SERVER_FIELDS = Arrays.asList("reimburseId", "reimburseNum", "userId",
            "approvalState", "approvalProcesses", "billLogs", "fileRepertories", "accounts", "staff",
            "reimburseMoney", "reimburseMoneyPersonal", "reimburseMoneyCorp", "createdAt");
    private static final int MAX_FILES = 9;

    private final StubServer server;
    /** The mails sent: {reimburseId, to: [address]}. */
    private final List<JsonObject> mails = new ArrayList<>();

    private ReimburseRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ReimburseRoutes r = new ReimburseRoutes(server);
        server.userRoute("GET", "/rest/reimburse/findByState", (req, user) -> {
            synchronized (server.store) {
                return r.list(req, user);
            }
        });
        server.userRoute("POST", "/rest/reimburse(/v2)?", (req, user) -> {
            synchronized (server.store) {
                return r.create(req, user);
            }
        });
        server.userRoute("PUT", "/rest/reimburse/([^/]+)/accounts", r::relate);
        server.userRoute("PUT", "/rest/reimburse/v2/([^/]+)", (req, user) -> r.update(req, user, true));
        server.userRoute("PUT", "/rest/reimburse/([^/]+)", (req, user) -> r.update(req, user, false));
        server.userRoute("GET", "/rest/reimburse/([^/]+)", (req, user) -> r.withOwn(req, user, false, report -> ok(r.view(report))));
        server.userRoute("DELETE", "/rest/reimburse/([^/]+)", r::delete);
        server.userRoute("GET", "/v3/reimburse/([^/]+)/validator", (req, user) -> r.withOwn(req, user, false, report -> ok(r.notes(report))));
        server.userRoute("GET", "/v3/reimburse/([^/]+)/apply/submit", r::submit);
        server.userRoute("GET", "/v3/reimburse/([^/]+)/apply/rollback", r::rollback);
        server.userRoute("POST", "/v3/reimburse/([^/]+)/apply", r::approve);
        server.userRoute("POST", "/v3/reimburse/([^/]+)/upload", r::upload);
        server.userRoute("POST", "/v3/reimburse/([^/]+)/attachment", r::removeFiles);
        server.userRoute("GET", "/v3/reimburse/([^/]+)/email/send", r::email);
        server.userRoute("GET", "/rest/company/([^/]+)/customField", (req, user) ->
                ok(Store.where(server.store.array("reimburseCustomFields"), "companyId", req.path(1))));
        server.register(ReimburseRoutes.class, r);
    }

    /** The mails the server has sent, oldest first. */
    public List<JsonObject> mails() {
        synchronized (server.store) {
            return new ArrayList<>(mails);
        }
    }

    private interface ReportAction {
        StubServer.Reply apply(JsonObject report) throws Exception;
    }

    /** Runs the action on the report of the path, when the user may see it (its owner, or an approver of it). */
    private StubServer.Reply withOwn(StubServer.Req req, JsonObject user, boolean ownerOnly, ReportAction action) throws Exception {
        synchronized (server.store) {
            JsonObject report = Store.first(reports(), "reimburseId", req.path(1));
            if (report == null) {
                return fail(2007, "报销单不存在");
            }
            boolean owner = report.get("userId").getAsString().equals(user.get("userId").getAsString());
            if (!owner && (ownerOnly || stepOf(report, user, false) == null)) {
                return fail(1001, "无权操作该报销单");
            }
            return action.apply(report);
        }
    }

    private JsonArray reports() {
        return server.store.array("reimburses");
    }

    private StubServer.Reply list(StubServer.Req req, JsonObject user) {
        List<String> states = Arrays.asList(String.valueOf(req.query("approvalState")).split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : Store.where(reports(), "userId", user.get("userId").getAsString())) {
            if (req.query("approvalState") == null || states.contains(report.get("approvalState").getAsString())) {
                found.add(report);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("reimburseCreateDate").getAsLong(), a.get("reimburseCreateDate").getAsLong()));
        int page = req.queryInt("page", 0);
        int size = req.queryInt("size", 30);
        JsonArray content = new JsonArray();
        for (JsonElement report : Store.page(found, page, size, 0)) {
            content.add(view(report.getAsJsonObject()));
        }
        if (content.size() == 0) {
            return fail(2007, "没有数据");
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        result.addProperty("number", page);
        result.addProperty("size", size);
        result.addProperty("totalElements", found.size());
        result.addProperty("totalPages", (found.size() + size - 1) / size);
        result.addProperty("last", (page + 1) * size >= found.size());
        return ok(result);
    }

    /** POST rest/reimburse takes the report, rest/reimburse/v2 {reimburse, reimburseSubsidyPromises}. */
    private StubServer.Reply create(StubServer.Req req, JsonObject user) {
        boolean v2 = req.path.endsWith("/v2");
        JsonObject body = req.jsonObject();
        JsonObject sent = v2 ? body.getAsJsonObject("reimburse") : body;
        JsonObject company = sent == null || !sent.has("companyId") || sent.get("companyId").isJsonNull() ? null
                : server.company(sent.get("companyId").getAsString());
        JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
        if (staff == null) {
            return fail(1001, "不是该公司的职员");
        }
        JsonObject report = new JsonObject();
        String id = server.store.newId("R");
        report.addProperty("reimburseId", id);
        report.addProperty("reimburseNum", "BX" + day(System.currentTimeMillis()) + id.substring(1));
        report.add("userId", user.get("userId"));
        report.add("staffId", staff.get("staffId"));
        report.add("companyId", company.get("companyId"));
        report.addProperty("approvalState", -1);
        report.addProperty("documentType", "REIMBURSE_TRAVEL");
        report.addProperty("reimburseCreateDate", System.currentTimeMillis());
        report.addProperty("createdAt", time(System.currentTimeMillis()));
        report.add("fileRepertories", new JsonArray());
        report.add("approvalProcesses", new JsonArray());
        StubServer.Reply refused = fill(report, sent, v2 ? body.get("reimburseSubsidyPromises") : null, user);
        if (refused != null) {
            return refused;
        }
        reports().add(report);
        return ok(view(report));
    }

    private StubServer.Reply update(StubServer.Req req, JsonObject user, boolean v2) throws Exception {
        return withOwn(req, user, true, report -> {
            JsonObject body = req.jsonObject();
            JsonObject sent = v2 ? body.getAsJsonObject("reimburse") : body;
            if (!changeable(report)) {
                // a report under approval or approved keeps all but its "more invoices" mark (set when it is e-mailed)
                if (sent == null || !sent.has("hasMoreInvoice")) {
                    return fail(2017, "当前状态的报销单不能修改");
                }
                report.add("hasMoreInvoice", sent.get("hasMoreInvoice"));
                return ok(view(report));
            }
            JsonObject copy = report.deepCopy();
            StubServer.Reply refused = fill(copy, sent, v2 ? body.get("reimburseSubsidyPromises") : null, user);
            if (refused != null) {
                return refused;
            }
            for (String key : copy.keySet()) {
                report.add(key, copy.get(key));
            }
            return ok(view(report));
        });
    }

    /** Takes what the app may set; refuses an unnamed report, a link to an unknown or unapproved application and overlapping promises. */
    private StubServer.Reply fill(JsonObject report, JsonObject sent, JsonElement promises, JsonObject user) {
        if (sent == null || !sent.has("reimburseName") || sent.get("reimburseName").isJsonNull()
                || sent.get("reimburseName").getAsString().trim().isEmpty()) {
            return fail(1000, "请输入报销单名称");
        }
        for (String key : sent.keySet()) {
            if (!SERVER_FIELDS.contains(key) && !key.equals("staffId") && !key.equals("companyId")) {
                report.add(key, sent.get(key));
            }
        }
        String applyId = text(report, "applyId");
        if (applyId != null) {
            JsonObject apply = Store.first(server.store.array("applications"), "applyId", applyId);
            if (apply == null || !user.get("userId").getAsString().equals(text(apply, "userId"))
                    || apply.get("approvalState").getAsInt() != 1) {
                return fail(2007, "关联的申请单不存在或未审批通过");
            }
        }
        if (promises != null && promises.isJsonArray()) {
            JsonArray list = promises.getAsJsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject a = list.get(i).getAsJsonObject();
                if (text(a, "startDate") == null || text(a, "endDate") == null || text(a, "startDate").compareTo(text(a, "endDate")) > 0) {
                    return fail(1000, "补助承诺的日期无效");
                }
                a.add("reimburseId", report.get("reimburseId"));
                for (int j = 0; j < i; j++) {
                    JsonObject b = list.get(j).getAsJsonObject();
                    if (text(a, "startDate").compareTo(text(b, "endDate")) <= 0 && text(b, "startDate").compareTo(text(a, "endDate")) <= 0) {
                        return fail(1000, "补助承诺的时间重叠");
                    }
                }
            }
            report.add("reimburseSubsidyPromises", list);
        }
        if (sent.has("accounts") && sent.get("accounts").isJsonArray()) {
            takeAccounts(sent.getAsJsonArray("accounts"), report, user);
        }
        return null;
    }

    /**
     * The entries the report carries, as edited on its screen (the entry editor hands them back to the report
     * unsaved): the user's entries that are free or already in this report take what was sent.
     */
    private void takeAccounts(JsonArray sent, JsonObject report, JsonObject user) {
        for (JsonElement element : sent) {
            JsonObject edited = element.getAsJsonObject();
            JsonObject account = Store.first(accounts(), "accountsId", String.valueOf(text(edited, "accountsId")));
            String linked = account == null ? null : text(account, "reimburseId");
            if (account != null && user.get("userId").getAsString().equals(text(account, "userId"))
                    && (linked == null || linked.equals(text(report, "reimburseId")))) {
                for (String key : edited.keySet()) {
                    if (!edited.get(key).isJsonNull() && !Arrays.asList("accountsId", "userId", "reimburseId", "createdAt").contains(key)) {
                        account.add(key, edited.get(key));
                    }
                }
            }
        }
    }

    /** PUT rest/reimburse/{id}/accounts [accountsId...]: links these of the user's entries, unlinks the others. */
    private StubServer.Reply relate(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            if (!changeable(report)) {
                return fail(2017, "当前状态的报销单不能修改");
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement id : req.json().getAsJsonArray()) {
                JsonObject account = Store.first(accounts(), "accountsId", id.getAsString());
                if (account == null || !user.get("userId").getAsString().equals(text(account, "userId"))) {
                    return fail(2007, "账目不存在: " + id.getAsString());
                }
                String linked = text(account, "reimburseId");
                if (linked != null && !linked.equals(text(report, "reimburseId"))) {
                    return fail(2017, "账目已在其他报销单中");
                }
                ids.add(id.getAsString());
            }
            for (JsonElement element : accounts()) {
                JsonObject account = element.getAsJsonObject();
                if (ids.contains(text(account, "accountsId"))) {
                    account.add("reimburseId", report.get("reimburseId"));
                } else if (text(report, "reimburseId").equals(text(account, "reimburseId"))) {
                    account.remove("reimburseId");
                }
            }
            view(report);
            return ok(null);
        });
    }

    /** DELETE rest/reimburse/{id}?withAccounts: the entries go too, or back to the unreimbursed ones. */
    private StubServer.Reply delete(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            if (!changeable(report)) {
                return fail(2017, "当前状态的报销单不能删除");
            }
            boolean withAccounts = "true".equals(req.query("withAccounts"));
            for (JsonObject account : linked(report)) {
                if (withAccounts) {
                    accounts().remove(account);
                } else {
                    account.remove("reimburseId");
                }
            }
            reports().remove(report);
            return ok(null);
        });
    }

    /** GET v3/reimburse/{id}/validator: {accountsId: [note...]} for the entries that can't be submitted; {} when all can. */
    private JsonObject notes(JsonObject report) {
        JsonObject notes = new JsonObject();
        for (JsonObject account : linked(report)) {
            JsonArray list = new JsonArray();
            if (money(account) <= 0) {
                list.add("账目金额为0");
            }
            if (!text(report, "companyId").equals(text(account, "companyId"))) {
                list.add("账目不属于报销单的公司");
            }
            if (list.size() > 0) {
                notes.add(text(account, "accountsId"), list);
            }
        }
        return notes;
    }

    /** GET v3/reimburse/{id}/apply/submit[?target=staffId,...]: to the company's approvers (or the targets named). */
    private StubServer.Reply submit(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            if (!changeable(report)) {
                return fail(2017, "当前状态的报销单不能提交");
            }
            if (linked(report).isEmpty()) {
                return fail(2020, "报销单没有账目");
            }
            if (notes(report).size() > 0) {
                return fail(2020, "有账目未通过校验");
            }
            JsonObject company = server.company(text(report, "companyId"));
            List<String> targets = req.query("target") == null ? null : Arrays.asList(req.query("target").split(",\\s*"));
            JsonArray processes = report.getAsJsonArray("approvalProcesses");
            for (JsonElement process : processes) {
                process.getAsJsonObject().addProperty("archived", true);
            }
            int added = 0;
            for (JsonElement element : company.getAsJsonArray("staffs")) {
                JsonObject staff = element.getAsJsonObject();
                String staffId = staff.get("staffId").getAsString();
                boolean chosen = targets == null ? staff.get("authApproval").getAsBoolean() : targets.contains(staffId);
                if (chosen && !staffId.equals(text(report, "staffId"))) {
                    JsonObject process = new JsonObject();
                    process.addProperty("approvalId", server.store.newId("AP"));
                    process.add("documentId", report.get("reimburseId"));
                    process.add("reimburseId", report.get("reimburseId"));
                    process.add("companyId", report.get("companyId"));
                    process.addProperty("target", staffId);
                    process.add("realName", staff.get("staffUserName"));
                    process.addProperty("state", 0);
                    process.addProperty("startTime", time(System.currentTimeMillis()));
                    process.addProperty("archived", false);
                    process.addProperty("newApprove", false);
                    processes.add(process);
                    added++;
                }
            }
            if (added == 0) {
                return fail(2020, "没有可提交的审批人");
            }
            report.addProperty("approvalState", 0);
            report.addProperty("submitTime", time(System.currentTimeMillis()));
            return ok(null);
        });
    }

    /** GET v3/reimburse/{id}/apply/rollback: only while no approver has decided yet. */
    private StubServer.Reply rollback(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            if (report.get("approvalState").getAsInt() != 0) {
                return fail(2017, "当前状态的报销单不能撤回");
            }
            for (JsonElement element : report.getAsJsonArray("approvalProcesses")) {
                JsonObject process = element.getAsJsonObject();
                if (!process.get("archived").getAsBoolean() && process.get("state").getAsInt() != 0) {
                    return fail(2017, "审批已开始，不能撤回");
                }
            }
            for (JsonElement process : report.getAsJsonArray("approvalProcesses")) {
                process.getAsJsonObject().addProperty("archived", true);
            }
            report.addProperty("approvalState", -1);
            return ok(null);
        });
    }

    /**
     * POST v3/reimburse/{id}/apply {approvalId, state 1 agree / 2 refuse, content}, by the approver the step waits for.
     * A refusal ends the round refused, the last agreement ends it approved (as ApplyRoutes decides for applications).
     */
    private StubServer.Reply approve(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, false, report -> {
            JsonObject body = req.jsonObject();
            JsonObject step = stepOf(report, user, true);
            int state = body.has("state") ? body.get("state").getAsInt() : 0;
            if (step == null || !step.get("approvalId").getAsString().equals(text(body, "approvalId"))) {
                return fail(1001, "您已审批过或未提交您审批");
            }
            if (state != 1 && state != 2) {
                return fail(1000, "审批结果无效");
            }
            step.addProperty("state", state);
            step.add("content", body.get("content"));
            step.addProperty("endTime", time(System.currentTimeMillis()));
            boolean allAgreed = true;
            for (JsonElement element : report.getAsJsonArray("approvalProcesses")) {
                JsonObject other = element.getAsJsonObject();
                allAgreed &= other.get("archived").getAsBoolean() || other.get("state").getAsInt() == 1;
            }
            if (state == 2 || allAgreed) {
                report.addProperty("approvalState", state);
                for (JsonElement other : report.getAsJsonArray("approvalProcesses")) {
                    other.getAsJsonObject().addProperty("archived", true);
                }
            }
            return ok(null);
        });
    }

    /** The approval step of the report for one of the user's staff records: the one waiting for them (pending), or any. */
    private JsonObject stepOf(JsonObject report, JsonObject user, boolean pending) {
        JsonObject company = server.company(text(report, "companyId"));
        JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
        if (staff == null || !report.has("approvalProcesses")) {
            return null;
        }
        for (JsonElement element : report.getAsJsonArray("approvalProcesses")) {
            JsonObject step = element.getAsJsonObject();
            boolean waiting = !step.get("archived").getAsBoolean() && step.get("state").getAsInt() == 0;
            if (staff.get("staffId").getAsString().equals(text(step, "target")) && (waiting || !pending)) {
                return step;
            }
        }
        return null;
    }

    /** POST v3/reimburse/{id}/upload: each multipart part "files" becomes one attachment; at most nine a report. */
    private StubServer.Reply upload(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            List<String> names = fileNames(req);
            JsonArray files = report.getAsJsonArray("fileRepertories");
            if (names.isEmpty()) {
                return fail(1000, "没有上传文件");
            }
            if (files.size() + names.size() > MAX_FILES) {
                return fail(1000, "最多上传9张照片");
            }
            for (String name : names) {
                JsonObject file = new JsonObject();
                String id = server.store.newId("F");
                file.addProperty("id", id);
                file.addProperty("url", "https://api.travel.example/files/" + id + "/" + name);
                files.add(file);
            }
            return ok(files);
        });
    }

    /** The file names of the parts named "files" of a multipart body. */
    private static List<String> fileNames(StubServer.Req req) {
        List<String> names = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(req.header("Content-Type")));
        if (!boundary.find()) {
            return names;
        }
        for (String part : req.body.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher disposition = Pattern.compile("name=\"files\"; filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (disposition.find()) {
                names.add(disposition.group(1));
            }
        }
        return names;
    }

    /** POST v3/reimburse/{id}/attachment {"delete": [id...]}. */
    private StubServer.Reply removeFiles(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            JsonArray delete = req.jsonObject().getAsJsonArray("delete");
            JsonArray files = report.getAsJsonArray("fileRepertories");
            for (JsonElement id : delete == null ? new JsonArray() : delete) {
                JsonObject file = Store.first(files, "id", id.getAsString());
                if (file == null) {
                    return fail(2007, "附件不存在: " + id.getAsString());
                }
                files.remove(file);
            }
            return ok(files);
        });
    }

    /** GET v3/reimburse/{id}/email/send?to=a, b: approved reports only (rc 2017 otherwise). */
    private StubServer.Reply email(StubServer.Req req, JsonObject user) throws Exception {
        return withOwn(req, user, true, report -> {
            if (report.get("approvalState").getAsInt() != 1) {
                return fail(2017, "当前状态的报销单无法发送邮件");
            }
            JsonArray to = new JsonArray();
            for (String address : String.valueOf(req.query("to")).split(",")) {
                if (!address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(1000, "邮箱格式不正确: " + address.trim());
                }
                to.add(address.trim());
            }
            JsonObject mail = new JsonObject();
            mail.add("reimburseId", report.get("reimburseId"));
            mail.add("to", to);
            mails.add(mail);
            return ok(null);
        });
    }

    /** The report as answered: with its entries, the sums of their money and its staff member. */
    private JsonObject view(JsonObject report) {
        JsonArray accounts = new JsonArray();
        double personal = 0;
        double corp = 0;
        for (JsonObject account : linked(report)) {
            accounts.add(account);
            if (account.has("corpAccounts") && account.get("corpAccounts").getAsBoolean()) {
                corp += money(account);
            } else {
                personal += money(account);
            }
        }
        report.addProperty("reimburseMoney", round(personal + corp));
        report.addProperty("reimburseMoneyPersonal", round(personal));
        report.addProperty("reimburseMoneyCorp", round(corp));
        JsonObject view = report.deepCopy();
        view.add("accounts", accounts);
        JsonObject company = server.company(text(report, "companyId"));
        if (company != null) {
            view.add("staff", Store.first(company.getAsJsonArray("staffs"), "staffId", text(report, "staffId")));
        }
        return view;
    }

    private JsonArray accounts() {
        return server.store.array("accounts");
    }

    private List<JsonObject> linked(JsonObject report) {
        return Store.where(accounts(), "reimburseId", text(report, "reimburseId"));
    }

    /** An entry's money as the app counts it: accountsSumMoney3 when it has a third currency. */
    private static double money(JsonObject account) {
        String field = text(account, "currency3") == null || text(account, "currency3").isEmpty() ? "accountsSumMoney" : "accountsSumMoney3";
        return account.has(field) ? account.get(field).getAsDouble() : 0;
    }

    private static boolean changeable(JsonObject report) {
        int state = report.get("approvalState").getAsInt();
        return state == -2 || state == -1 || state == 2;
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static String time(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    private static String day(long millis) {
        return format("yyyyMMdd", millis);
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return format.format(new Date(millis));
    }
}
