// Stand-in server (stubs/server): the home dashboard, messages and invitations, the toolkit and the settings paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET v3/user/message (the user's messages not handed out before, newest first),
 * GET v3/staff/invitation/{staffPreId}?isAccept (accepting adds the user to the inviting company's staff),
 * GET rest/company/{c}/appConfig, GET rest/company/{c}/notice, GET approval/todo (documents of the company
 * waiting for the user's approval, from applications.json and reimburses.json), GET approval/record (the user's
 * own documents in the given states, sorted and paged).
 * Data: messages.json, mainAppConfigs.json, mainNotices.json, mainInvitations.json.
 */
public final class MainRoutes {

    private final StubServer server;
    /** Ids of the messages already handed out: the app keeps them (and their read marks) itself. */
    private final Set<String> delivered = ConcurrentHashMap.newKeySet();

    private MainRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        MainRoutes routes = new MainRoutes(server);
        server.userRoute("GET", "/v3/user/message", routes::messages);
        server.userRoute("GET", "/v3/staff/invitation/([^/]+)", routes::invitation);
        server.userRoute("GET", "/rest/company/([^/]+)/appConfig", (req, user) -> {
            JsonArray functions = new JsonArray();
            for (JsonObject config : Store.where(server.store.array("mainAppConfigs"), "companyId", req.path(1))) {
                if (config.get("enable").getAsBoolean()) {
                    JsonObject function = new JsonObject();
                    function.add("functionIdentify", config.get("functionIdentify"));
                    functions.add(function);
                }
            }
            return ok(functions);
        });
        server.userRoute("GET", "/rest/company/([^/]+)/notice", (req, user) -> {
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject notice : Store.where(server.store.array("mainNotices"), "companyId", req.path(1))) {
                if (!"true".equals(req.query("onlyEnabled")) || notice.get("enable").getAsBoolean()) {
                    notices.add(notice);
                }
            }
            return ok(page(notices, 0, req.queryInt("size", 20)));
        });
        server.userRoute("GET", "/approval/todo", routes::todo);
        server.userRoute("GET", "/approval/record", routes::record);
        server.register(MainRoutes.class, routes);
    }

    private StubServer.Reply messages(StubServer.Req req, JsonObject user) {
        List<JsonObject> fresh = new ArrayList<>();
        for (JsonObject message : Store.where(server.store.array("messages"), "userId", user.get("userId").getAsString())) {
            if (delivered.add(message.get("id").getAsString())) {
                fresh.add(message);
            }
        }
        if (fresh.isEmpty()) {
            return fail(2007, "没有新消息");
        }
        fresh.sort(Comparator.comparing((JsonObject m) -> m.get("createTime").getAsString()).reversed());
        JsonArray result = new JsonArray();
        fresh.forEach(result::add);
        return ok(result);
    }

    private StubServer.Reply invitation(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            return answer(req, user);
        }
    }

    private StubServer.Reply answer(StubServer.Req req, JsonObject user) {
        JsonObject invitation = Store.first(server.store.array("mainInvitations"), "staffPreId", req.path(1));
        if (invitation == null || !invitation.get("userId").getAsString().equals(user.get("userId").getAsString())
                || invitation.get("state").getAsInt() != 0) {
            return fail(2007, "邀请已失效");
        }
        boolean accept = "true".equals(req.query("isAccept"));
        invitation.addProperty("state", accept ? 1 : 2);
        if (!accept) {
            return ok(null);
        }
        JsonObject company = server.company(invitation.get("companyId").getAsString());
        JsonObject staff = StubServer.staffOf(company, user);
        if (staff == null) {
            staff = new JsonObject();
            staff.add("userId", user.get("userId"));
            staff.addProperty("staffId", server.store.newId("S"));
            for (String field : new String[]{"staffUserName", "staffUserDepartment", "staffUserPost"}) {
                staff.add(field, invitation.get(field));
            }
            staff.add("staffUserPhone", user.get("phone"));
            staff.add("staffUserEmail", user.get("email"));
            staff.addProperty("staffType", 0);
            for (String auth : new String[]{"authCreator", "authApproval", "authBoss", "authHr", "authCheck", "authLocked"}) {
                staff.addProperty(auth, auth.equals("authCreator"));
            }
            company.getAsJsonArray("staffs").add(staff);
        }
        return ok(StubServer.staffOf(company, user));
    }

    /** What waits for the user's approval in the company: documents whose open approval step targets the user. */
    private StubServer.Reply todo(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.query("companyId"));
        JsonObject me = company == null ? null : StubServer.staffOf(company, user);
        if (me == null) {
            return fail(2007, "没有待办");
        }
        String myId = me.get("staffId").getAsString();
        int page = req.queryInt("page", 0);
        int size = req.queryInt("size", 10);
        JsonObject result = new JsonObject();
        result.add("applyForm", page(summaries(company, myId, "applications", "applyId", "applyProcesses", "applyMoney"), page, size).get("content"));
        result.add("reimburse", page(summaries(company, myId, "reimburses", "reimburseId", "approvalProcesses", "reimburseMoney"), page, size).get("content"));
        return ok(result);
    }

    private List<JsonObject> summaries(JsonObject company, String myId, String array, String idField, String stepsField, String moneyField) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : Store.where(server.store.array(array), "companyId", company.get("companyId").getAsString())) {
            if (intOf(document, "approvalState") != 0 || !document.has(stepsField)) {
                continue;
            }
            for (JsonElement element : document.getAsJsonArray(stepsField)) {
                JsonObject step = element.getAsJsonObject();
                boolean open = (!step.has("state") || step.get("state").getAsInt() == 0) && !"true".equals(stringOf(step, "archived"));
                if (myId.equals(stringOf(step, "target")) && open) {
                    JsonObject sender = Store.first(company.getAsJsonArray("staffs"), "staffId", stringOf(document, "staffId"));
                    JsonObject summary = new JsonObject();
                    summary.add("companyId", company.get("companyId"));
                    summary.add("approvalId", step.get("approvalId"));
                    summary.add("documentId", document.get(idField));
                    summary.add("documentType", document.get("documentType"));
                    summary.add("documentNum", document.has("reimburseNum") ? document.get("reimburseNum") : document.get(idField));
                    summary.add("applyStartDate", document.get("applyStartDate"));
                    summary.add("applyEndDate", document.get("applyEndDate"));
                    summary.add("submitTime", step.has("startTime") ? step.get("startTime") : document.get("updatedAt"));
                    summary.addProperty("state", 0);
                    summary.add("senderName", sender == null ? null : sender.get("staffUserName"));
                    summary.addProperty("travellerCount", document.has("travellers") ? document.getAsJsonArray("travellers").size() : 0);
                    summary.addProperty("target", myId);
                    summary.add("amount", document.get(moneyField));
                    summary.add("actionType", document.get("actionType"));
                    found.add(summary);
                    break;
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> stringOf(s, "submitTime")).reversed());
        return found;
    }

    /** The user's own documents in the company, in the states asked for, sorted as asked and paged. */
    private StubServer.Reply record(StubServer.Req req, JsonObject user) {
        JsonObject company = server.company(req.query("companyId"));
        JsonObject me = company == null ? null : StubServer.staffOf(company, user);
        if (me == null) {
            return fail(2007, "没有单据");
        }
        String[] sort = req.query.getOrDefault("sort", "updatedAt,desc").split(",");
        int page = req.queryInt("page", 0);
        int size = req.queryInt("size", 10);
        JsonObject result = new JsonObject();
        result.add("applyForPage", page(own(me, "applications", req.query("applyForStates"), sort), page, size));
        result.add("reimbursePage", page(own(me, "reimburses", req.query("reimburseStates"), sort), page, size));
        return ok(result);
    }

    private List<JsonObject> own(JsonObject me, String array, String states, String[] sort) {
        List<String> wanted = states == null ? null : Arrays.asList(states.split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : Store.where(server.store.array(array), "staffId", me.get("staffId").getAsString())) {
            if (wanted == null || wanted.contains(String.valueOf(intOf(document, "approvalState")))) {
                found.add(document);
            }
        }
        Comparator<JsonObject> order = Comparator.comparing((JsonObject d) -> stringOf(d, sort[0]));
        found.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        return found;
    }

    /** A page as the app reads it: content, totalElements, totalPages, number, size. */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        JsonObject result = new JsonObject();
        result.add("content", Store.page(all, page, size, 0));
        result.addProperty("totalElements", all.size());
        result.addProperty("totalPages", (all.size() + size - 1) / size);
        result.addProperty("number", page);
        result.addProperty("size", size);
        return result;
    }

    static String stringOf(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    static int intOf(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsInt() : -1;
    }
}
