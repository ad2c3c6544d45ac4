// Stand-in server (stubs/server): requests to join a company and moving a user's personal data into a company project.
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): POST rest/company/{c}/join (a request to join, kept for the company's admin to confirm; rc 2013
 * when the user is staff there or has asked before); GET v3/user/data/convertToCompany?companyId&projectId: the user's personal expense entries (those
 * of accounts.json with no company) become entries of the user's staff in that company, under that project; the
 * answer counts them. The user must be staff of the company (rc 1001) and the project the company's (rc 2007).
 * Data: companyJoins.json (empty at the start).
 */
final class TravellerRoutes {

    private TravellerRoutes() {
    }

    static void register(StubServer server) {
        server.userRoute("POST", "/rest/company/([^/]+)/join", (req, user) -> {
            synchronized (server.store) {
                JsonObject company = server.company(req.path(1));
                if (company == null) {
                    return fail(2007, "没有找到该公司");
                }
                boolean asked = Store.where(server.store.array("companyJoins"), "userId", user.get("userId").getAsString()).stream()
                        .anyMatch(j -> j.get("companyId").equals(company.get("companyId")));
                if (StubServer.staffOf(company, user) != null || asked) {
                    return fail(2013, "已是该公司员工或已申请");
                }
                JsonObject request = req.jsonObject();
                request.add("companyId", company.get("companyId"));
                request.add("userId", user.get("userId"));
                request.addProperty("state", 0);
                server.store.array("companyJoins").add(request);
                return ok(request);
            }
        });
        server.userRoute("GET", "/v3/user/data/convertToCompany", (req, user) -> {
            synchronized (server.store) {
                JsonObject company = server.company(String.valueOf(req.query("companyId")));
                JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
                if (staff == null) {
                    return fail(1001, "不是该公司的员工");
                }
                JsonObject project = Store.first(server.store.array("projects"), "cpId", String.valueOf(req.query("projectId")));
                if (project == null || !company.get("companyId").equals(project.get("companyId"))) {
                    return fail(2007, "项目不存在");
                }
                int count = 0;
                for (JsonObject account : Store.where(server.store.array("accounts"), "userId", user.get("userId").getAsString())) {
                    if (Store.text(account, "companyId").isEmpty()) {
                        account.add("companyId", company.get("companyId"));
                        account.add("staffId", staff.get("staffId"));
                        account.add("projectId", project.get("cpId"));
                        count++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("count", count);
                return ok(answer);
            }
        });
    }
}
