// Stand-in server (stubs/server): the user's companies and what the app loads about them after login.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET rest/company (the companies the user is staff of, each with the user's staff record),
 * rest/company/{id}, rest/company/policy, rest/company/cityPackage, rest/company/exchangeRate, rest/workDay,
 * rest/dict/{type}; platform host: POST platform/open/v1/train/station/list and flight/airport/list.
 * Data: companies.json (each company keeps its staffs, city packages, policies and rates), cities.json,
 * holidays.json, dicts.json, stations.json, airports.json.
 */
public final class CompanyRoutes {

    private final StubServer server;

    private CompanyRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        CompanyRoutes routes = new CompanyRoutes(server);
        server.userRoute("GET", "/rest/company", (req, user) -> {
            JsonArray result = new JsonArray();
            for (JsonObject company : server.companiesOf(user)) {
                result.add(routes.view(company, user));
            }
            return result.size() == 0 ? fail(2007, "没有找到公司") : ok(result);
        });
        server.userRoute("GET", "/rest/company/policy", (req, user) -> {
            JsonObject result = new JsonObject();
            result.add("reimbursePolicyList", routes.collect(user, "reimbursePolicyList"));
            result.add("accountPolicyList", routes.collect(user, "accountPolicyList"));
            return ok(result);
        });
        server.userRoute("GET", "/rest/company/cityPackage", (req, user) -> {
            JsonObject result = new JsonObject();
            result.add("cityPackageList", routes.collect(user, "cityPackages"));
            JsonArray cities = new JsonArray();
            for (JsonObject company : server.companiesOf(user)) {
                for (JsonElement element : server.store.array("cities")) {
                    JsonObject city = element.getAsJsonObject().deepCopy();
                    city.addProperty("cityId", company.get("companyId").getAsString() + "-" + city.get("depthPath").getAsString());
                    city.add("companyId", company.get("companyId"));
                    cities.add(city);
                }
            }
            result.add("cityList", cities);
            return ok(result);
        });
        server.userRoute("GET", "/rest/company/exchangeRate", (req, user) -> ok(routes.collect(user, "exchangeRates")));
        server.userRoute("GET", "/rest/company/([^/]+)", (req, user) -> {
            JsonObject company = Store.first(server.store.array("companies"), "companyId", req.path(1));
            return company == null ? fail(2007, "没有找到该公司") : ok(routes.view(company, user));
        });
        server.route("GET", "/rest/workDay", req -> ok(routes.workDays(LocalDate.parse(req.query("start")), LocalDate.parse(req.query("end")))));
        server.route("GET", "/rest/dict/([^/]+)", req -> {
            JsonObject dicts = server.store.object("dicts");
            return dicts.has(req.path(1)) ? ok(dicts.get(req.path(1))) : fail(2007, "没有数据");
        });
        server.route("POST", "/platform/open/v1/train/station/list", req -> ok(server.store.array("stations")));
        server.route("POST", "/platform/open/v1/flight/airport/list", req -> ok(server.store.array("airports")));
    }

    /** A company as the app sees it: its settings and the user's own staff record. */
    JsonObject view(JsonObject company, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"companyId", "companyName", "companyBasicConfig", "accountMaxAttachments",
                "reimburseSubsidyPromise", "authApplyForAttachments", "authReimburseAttachments", "authLongApplyFor",
                "newApprovalUsable", "exceedReasonList", "businessPurposesList"}) {
            if (company.has(field)) {
                view.add(field, company.get(field));
            }
        }
        view.add("staff", StubServer.staffOf(company, user));
        return view;
    }

    /** One list field of every company of the user, joined. */
    JsonArray collect(JsonObject user, String field) {
        JsonArray all = new JsonArray();
        for (JsonObject company : server.companiesOf(user)) {
            if (company.has(field)) {
                all.addAll(company.getAsJsonArray(field));
            }
        }
        return all;
    }

    /** Every day from start to end: weekends are off, unless made a working day; public holidays are off. */
    JsonArray workDays(LocalDate start, LocalDate end) {
        JsonObject calendar = server.store.object("holidays");
        List<String> holidays = strings(calendar.getAsJsonArray("holidays"));
        List<String> workingWeekends = strings(calendar.getAsJsonArray("workingWeekends"));
        JsonArray days = new JsonArray();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            String date = day.toString();
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            JsonObject item = new JsonObject();
            item.addProperty("localDate", date);
            item.addProperty("workDay", workingWeekends.contains(date) || (!weekend && !holidays.contains(date)));
            days.add(item);
        }
        return days;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }
}
