// Stand-in server (stubs/server): the user's orders (lists by type and source, detail, overdue orders) and plane and train ticket refunds and changes (with the flights and cabins a plane ticket may change to).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.text;
import static stubserver.StubServer.platform;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET rest/orderInfo/orderType/{type}/source/{source}[/nonAccount]?page&size (source 1: the
 * billable orders only, 0: all; nonAccount: no expense entry yet), GET rest/orderInfo/findAll (companyId,
 * hasSubmitted, isCorpAccounts, source, timeRangeList, page, size), GET rest/orderInfo/{oid}. Platform host:
 * POST platform/open/v1/flight/ticket/refunds/refundCheck and refundApply, flight/ticket/changes/changeApplyCheck
 * and changeApply, flight/ticket/changes/flightChgSearch {fromCity, toCity, flightDate, orderNumber, ticketNum} (the
 * flights of the ticket's route on that day, from the timetable in {@link PlaneTrainRoutes}) and
 * flightCabinChgSearch (the same and flightNum: that flight's cabins sold by the ticket's supplier),
 * train/ticketRefund and train/ticketChange; these answer HTTP 200 with rc 0, or rc 1 and a message when refused,
 * as the app reads them. A change keeps the route's cities (any of their airports) and the supplier.
 * Data: orders.json, records in the Order JSON of order/model/Order.kt and its subclasses. An order belongs to the
 * user whose staff id is its customStaffId; an order with an accountsId has an expense entry ("submitted"). A
 * train order with an account12306 was bought under that 12306 account: refunding or changing it needs the
 * verification code 12306 sends to the passenger.
 */
public final class OrderRoutes {

    static final int PLANE_ISSUED = 2;
    static final int PLANE_REFUNDING = 4;
    static final int PLANE_CHANGING = 7;
    static final int TRAIN_ISSUED = 2;
    static final int TRAIN_REFUNDING = 4;
    static final int TRAIN_CHANGING = 7;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;

    private OrderRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        OrderRoutes routes = new OrderRoutes(server);
        server.userRoute("GET", "/rest/orderInfo/orderType/(\\d+)/source/(\\d+)(/nonAccount)?", routes::list);
        server.userRoute("GET", "/rest/orderInfo/findAll", routes::findAll);
        server.userRoute("GET", "/rest/orderInfo/([^/]+)", (req, user) -> {
            JsonObject order = routes.order(user, "oid", req.path(1));
            return order == null ? fail(2007, "没有找到该订单") : ok(order);
        });
        server.userRoute("POST", "/platform/open/v1/flight/ticket/refunds/refundCheck", routes::refundCheck);
        server.userRoute("POST", "/platform/open/v1/flight/ticket/refunds/refundApply", routes::refundApply);
        server.userRoute("POST", "/platform/open/v1/flight/ticket/changes/changeApplyCheck", routes::changeCheck);
        server.userRoute("POST", "/platform/open/v1/flight/ticket/changes/changeApply", routes::changeApply);
        server.userRoute("POST", "/platform/open/v1/flight/ticket/changes/flightChgSearch", routes::changeFlights);
        server.userRoute("POST", "/platform/open/v1/flight/ticket/changes/flightCabinChgSearch", routes::changeCabins);
        server.userRoute("POST", "/platform/open/v1/train/ticketRefund", (req, user) -> routes.trainApply(req, user, false));
        server.userRoute("POST", "/platform/open/v1/train/ticketChange", (req, user) -> routes.trainApply(req, user, true));
        server.register(OrderRoutes.class, routes);
    }

    /** The user's orders (any company), newest first. */
    List<JsonObject> ordersOf(JsonObject user) {
        List<String> staffIds = new ArrayList<>();
        for (JsonObject company : server.companiesOf(user)) {
            staffIds.add(StubServer.staffOf(company, user).get("staffId").getAsString());
        }
        List<JsonObject> orders = new ArrayList<>();
        synchronized (server.store) {
            for (JsonElement element : server.store.array("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (staffIds.contains(text(order, "customStaffId"))) {
                    orders.add(order);
                }
            }
        }
        orders.sort(Comparator.comparing((JsonObject order) -> text(order, "orderTime")).reversed());
        return orders;
    }

    /** The user's order whose field has the value, or null. */
    JsonObject order(JsonObject user, String field, String value) {
        for (JsonObject order : ordersOf(user)) {
            if (value != null && value.equals(text(order, field))) {
                return order;
            }
        }
        return null;
    }

    private StubServer.Reply list(StubServer.Req req, JsonObject user) {
        boolean billable = "1".equals(req.path(2));
        boolean nonAccount = req.matcher.group(3) != null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : ordersOf(user)) {
            if (req.path(1).equals(text(order, "orderType")) && (!billable || "1".equals(text(order, "source")))
                    && (!nonAccount || text(order, "accountsId").isEmpty())) {
                found.add(order);
            }
        }
        return page(found, req);
    }

    private StubServer.Reply findAll(StubServer.Req req, JsonObject user) {
        JsonArray ranges = req.query("timeRangeList") == null ? new JsonArray() : JsonParser.parseString(req.query("timeRangeList")).getAsJsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : ordersOf(user)) {
            if (matches(req, "companyId", text(order, "companyId")) && matches(req, "source", text(order, "source"))
                    && matches(req, "isCorpAccounts", text(order, "corpAccounts"))
                    && matches(req, "hasSubmitted", String.valueOf(!text(order, "accountsId").isEmpty()))
                    && inRanges(ranges, text(order, "orderTime"))) {
                found.add(order);
            }
        }
        return page(found, req);
    }

    /** A query condition the app left out matches every order. */
    private static boolean matches(StubServer.Req req, String name, String value) {
        return req.query(name) == null || req.query(name).equals(value);
    }

    /** Whether the day of the time lies in one of the ranges ({startDate, endDate}, both days inclusive). */
    private static boolean inRanges(JsonArray ranges, String time) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        for (JsonElement element : ranges) {
            JsonObject range = element.getAsJsonObject();
            if ((!range.has("startDate") || day.compareTo(range.get("startDate").getAsString()) >= 0)
                    && (!range.has("endDate") || day.compareTo(range.get("endDate").getAsString()) <= 0)) {
                return true;
            }
        }
        return ranges.size() == 0;
    }

    private static StubServer.Reply page(List<JsonObject> found, StubServer.Req req) {
        int page = req.queryInt("page", 0);
        int size = req.queryInt("size", 30);
        JsonArray content = Store.page(found, page, size, 0);
        if (content.size() == 0) {
            return fail(2007, "没有找到相关订单");
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        result.addProperty("totalElements", found.size());
        result.addProperty("number", page);
        result.addProperty("size", size);
        result.addProperty("last", (page + 1) * size >= found.size());
        return ok(result);
    }

    /** The plane order a refund or change request names by order number and ticket number, or null. */
    private JsonObject planeOrder(JsonObject user, JsonObject body) {
        JsonObject order = order(user, "customId", text(body, "orderNumber"));
        return order != null && "2".equals(text(order, "orderType")) && text(order, "ticketNum").equals(text(body, "ticketNum")) ? order : null;
    }

    /** A ticket may be refunded (or changed) while issued, unless its cabin's policy forbids it. */
    private static boolean allowed(JsonObject order, String policy, String forbidden) {
        return Integer.parseInt(text(order, "orderState")) == PLANE_ISSUED && !text(order.getAsJsonObject("cabin"), policy).contains(forbidden);
    }

    private StubServer.Reply refundCheck(StubServer.Req req, JsonObject user) {
        JsonObject order = planeOrder(user, req.jsonObject());
        return order == null ? platform(1, "没有找到该订单", null) : platform(0, "成功", flag(allowed(order, "backPolicy", "不得退票")));
    }

    private StubServer.Reply refundApply(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject order = planeOrder(user, body);
            if (order == null || !allowed(order, "backPolicy", "不得退票")) {
                return platform(1, "该机票不能退票", null);
            }
            body.addProperty("applyTime", LocalDateTime.now().format(TIME));
            order.add("refundApply", body);
            order.addProperty("orderState", PLANE_REFUNDING);
            return platform(0, "退票申请已提交", flag(true));
        }
    }

    /** A change keeps the route: the new flight must go between the same cities. */
    private boolean sameRoute(JsonObject order, JsonObject body) {
        JsonObject flight = order.getAsJsonObject("flight");
        return city(text(flight, "takeOffCity")).equals(city(text(body, "fromCity"))) && city(text(flight, "toCity")).equals(city(text(body, "toCity")));
    }

    /** The city of an airport code of airports.json ("" when unknown). */
    private String city(String code) {
        return text(Store.first(server.store.array("airports"), "airport", code), "cityName");
    }

    /** The plane order the request names when its ticket may change to another flight of its route, or null. */
    private JsonObject changeable(JsonObject user, JsonObject body) {
        JsonObject order = planeOrder(user, body);
        return order != null && allowed(order, "changePolicy", "不得更改") && sameRoute(order, body) ? order : null;
    }

    /** The timetable's flights between the route's cities on the day asked, as offered with the city codes asked. */
    private List<JsonObject> flightsFor(JsonObject body) {
        PlaneTrainRoutes planes = server.area(PlaneTrainRoutes.class);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.store.object("planetrain-timetable").getAsJsonArray("flights")) {
            JsonObject flight = element.getAsJsonObject();
            if (city(text(flight, "takeOffPort")).equals(city(text(body, "fromCity"))) && city(text(flight, "landingPort")).equals(city(text(body, "toCity")))) {
                JsonObject offered = planes.flightOn(flight, LocalDate.parse(text(body, "flightDate")), text(body, "fromCity"), text(body, "toCity"));
                if (offered != null) {
                    found.add(offered);
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject flight) -> text(flight, "takeOffTime")));
        return found;
    }

    /** The cabins of the flight asked (flightNum) on the day, sold by the ticket's supplier; empty when it is not offered. */
    private List<JsonObject> cabinsFor(JsonObject order, JsonObject body) {
        PlaneTrainRoutes planes = server.area(PlaneTrainRoutes.class);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject flight : flightsFor(body)) {
            if (text(flight, "flightNum").equals(text(body, "flightNum"))) {
                for (JsonObject cabin : planes.cabinsOn(planes.flight(text(flight, "flightNum")), LocalDate.parse(text(body, "flightDate")))) {
                    if (text(cabin, "supplierId").equals(text(order.getAsJsonObject("cabin"), "supplierId"))) {
                        found.add(cabin);
                    }
                }
            }
        }
        return found;
    }

    private StubServer.Reply changeFlights(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        if (changeable(user, body) == null) {
            return platform(1, "该机票不能改期", null);
        }
        JsonArray data = new JsonArray();
        flightsFor(body).forEach(data::add);
        return platform(0, data.size() == 0 ? "无数据返回" : "成功", data);
    }

    private StubServer.Reply changeCabins(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject order = changeable(user, body);
        if (order == null) {
            return platform(1, "该机票不能改期", null);
        }
        JsonArray data = new JsonArray();
        cabinsFor(order, body).forEach(data::add);
        return data.size() == 0 ? platform(1, "该航班没有可改的舱位", null) : platform(0, "成功", data);
    }

    /** A change to the cabin the request names (cabinId) of a flight on offer for the ticket. */
    private boolean changeOffered(JsonObject user, JsonObject body) {
        JsonObject order = changeable(user, body);
        if (order != null) {
            for (JsonObject cabin : cabinsFor(order, body)) {
                if (text(cabin, "id").equals(text(body, "cabinId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private StubServer.Reply changeCheck(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        return planeOrder(user, body) == null ? platform(1, "没有找到该订单", null) : platform(0, "成功", flag(changeOffered(user, body)));
    }

    private StubServer.Reply changeApply(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject order = planeOrder(user, body);
            if (order == null || !changeOffered(user, body)) {
                return platform(1, "该机票不能改期", null);
            }
            body.addProperty("applyTime", LocalDateTime.now().format(TIME));
            order.add("changeApply", body);
            order.addProperty("orderState", PLANE_CHANGING);
            return platform(0, "改签申请已提交", flag(true));
        }
    }

    /**
     * A train ticket refund ({oid[, verificationCode]}) or change ({oid, trainId, trainSeatId[, chooseSeats,
     * verificationCode]}): the ticket must be issued (a change also needs a plain, type "O", order); a ticket
     * bought under a 12306 account first answers rc 1 with code -2 until a verification code comes along.
     */
    private StubServer.Reply trainApply(StubServer.Req req, JsonObject user, boolean change) {
        JsonObject body = req.jsonObject();
        synchronized (server.store) {
            JsonObject order = order(user, "oid", text(body, "oid"));
            if (order == null || !"1".equals(text(order, "orderType"))) {
                return platform(1, "没有找到该订单", null);
            }
            if (Integer.parseInt(text(order, "orderState")) != TRAIN_ISSUED || (change && !"O".equals(text(order, "orderTypeCode")))) {
                return platform(1, change ? "该车票不能改签" : "该车票不能退票", null);
            }
            if (!text(order, "account12306").isEmpty() && text(body, "verificationCode").isEmpty()) {
                JsonObject code = new JsonObject();
                code.addProperty("code", -2);
                return platform(1, "请输入12306发送的验证码", code);
            }
            body.addProperty("applyTime", LocalDateTime.now().format(TIME));
            order.add(change ? "changeApply" : "refundApply", body);
            order.addProperty("orderState", change ? TRAIN_CHANGING : TRAIN_REFUNDING);
            order.addProperty("status", change ? "改签中" : "退票中");
            return platform(0, change ? "改签申请已提交" : "退票申请已提交", null);
        }
    }

    private static JsonObject flag(boolean yes) {
        JsonObject data = new JsonObject();
        data.addProperty("flag", yes ? "Y" : "N");
        return data;
    }
}
