// Stand-in server (stubs/server): booking — the partner logins and callbacks (Ctrip, Ctrip corporate, ShenZhou car, XingLuTong, Airzx) and the hotel host (cities, hot keywords, hotel list and detail, hotel orders).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET v3/applyFor/{applyId}/service/partners/send (an approved application of the user's staff);
 * POST (form) v3/ctrip/ctripAll/login and v3/ctrip/ctripCtH5/login and POST v3/airzx/staff/login (an HTML page that
 * signs the staff in at the partner), POST v3/xltkj/staff/{id}/login and GET v3/szzc/staffId/{id}/freeLogin (the
 * URL of the partner's page); every sign-in needs an enabled pay account of the staff's company with that partner
 * (accountPayAccounts.json); GET v3/order/service/ctrip/callback/{staffId} and .../ctripCt/callback/{staffId}.
 * Hotel host: POST hotel/open/hotel/city/list, hotel/open/hotel/hotKeyword/{cityId}/load,
 * hotel/open/hotel/hotKeyword/query, hotel/open/hotel/list?pageNo&pageSize (filters: city, name, zone, brand,
 * distance, stars, price; sorted by price, or by distance around a point), hotel/open/hotelDetail/detail (rooms and
 * products priced night by night), hotel/open/hotel/order/apply (a hotel order in the "orders" array, waiting for
 * payment) and hotel/open/hotel/order/reserve (pays and books it).
 * Data: booking-hotels.json (hotel cities, hot keywords by city, hotels with rooms and products).
 */
public final class BookingRoutes {

    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** Without a radius, a search around a point reaches this far (m). */
    private static final int DEFAULT_RADIUS = 10000;

    private final StubServer server;
    /** The hotel searches asked, in order: each query with its pageNo. */
    private final List<JsonObject> searches = Collections.synchronizedList(new ArrayList<>());

    private BookingRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        BookingRoutes routes = new BookingRoutes(server);
        server.userRoute("GET", "/v3/applyFor/([^/]+)/service/partners/send", routes::sendToPartners);
        server.userRoute("POST", "/v3/ctrip/(ctripAll|ctripCtH5)/login", routes::ctripLogin);
        server.userRoute("GET", "/v3/order/service/(ctrip|ctripCt)/callback/([^/]+)", (req, user) -> {
            JsonObject staff = routes.ownStaff(user, req.path(2));
            return staff == null ? fail(2007, "员工不存在") : ok(null);
        });
        server.userRoute("GET", "/v3/szzc/staffId/([^/]+)/freeLogin", (req, user) -> {
            JsonObject staff = routes.ownStaff(user, req.path(1));
            if (staff == null) {
                return fail(2007, "员工不存在");
            }
            if (!routes.hasContract(staff, "com.szzc")) {
                return fail(2007, "公司没有神州专车的合同");
            }
            if (!staff.has("staffUserPhone") || staff.get("staffUserPhone").getAsString().isEmpty()) {
                return fail(1001, "员工没有手机号");
            }
            return ok("https://m.szzc.travel-partner.example/sso?token=" + server.store.newId("SZ")
                    + "&mobile=" + staff.get("staffUserPhone").getAsString());
        });
        server.userRoute("POST", "/v3/xltkj/staff/([^/]+)/login", (req, user) -> {
            JsonObject body = req.jsonObject();
            StubServer.Reply refused = routes.checkLogin(user, req.path(1), string(body, "applyId"), "com.xinglutong");
            return refused != null ? refused : ok("https://h5.xltkj.travel-partner.example/login?token=" + server.store.newId("XL")
                    + "&businessType=" + string(body, "businessType") + "&applyId=" + string(body, "applyId"));
        });
        server.userRoute("POST", "/v3/airzx/staff/login", (req, user) -> {
            JsonObject body = req.jsonObject();
            StubServer.Reply refused = routes.checkLogin(user, string(body, "staffId"), string(body, "applyId"), "com.airzx");
            return refused != null ? refused : StubServer.text(200, signInPage("https://m.airzx.travel-partner.example/sso",
                    "staffId", string(body, "staffId"), "applyId", string(body, "applyId"),
                    "businessType", string(body, "businessType"), "token", server.store.newId("ZH")));
        });

        server.route("POST", "/hotel/open/hotel/city/list", req -> ok(routes.hotels().getAsJsonArray("cities")));
        server.route("POST", "/hotel/open/hotel/hotKeyword/([^/]+)/load", req -> ok(routes.keywords(req.path(1))));
        server.route("POST", "/hotel/open/hotel/hotKeyword/query", routes::queryKeyword);
        server.route("POST", "/hotel/open/hotel/list", routes::hotelList);
        server.route("POST", "/hotel/open/hotelDetail/detail", routes::hotelDetail);
        server.userRoute("POST", "/hotel/open/hotel/order/apply", routes::orderApply);
        server.userRoute("POST", "/hotel/open/hotel/order/reserve", routes::orderReserve);
        server.register(BookingRoutes.class, routes);
    }

    // ---- partners

    private StubServer.Reply sendToPartners(StubServer.Req req, JsonObject user) {
        JsonObject apply = Store.first(server.store.array("applications"), "applyId", req.path(1));
        if (apply == null) {
            return fail(2007, "申请单不存在");
        }
        if (ownStaff(user, string(apply, "staffId")) == null) {
            return fail(1001, "没有权限发送该申请单");
        }
        if (!apply.has("approvalState") || apply.get("approvalState").getAsInt() != 1) {
            return fail(2017, "申请单未审批通过");
        }
        return ok(null);
    }

    private StubServer.Reply ctripLogin(StubServer.Req req, JsonObject user) {
        StubServer.Reply refused = checkLogin(user, req.form("staffId"), req.form("applyId"),
                "ctripAll".equals(req.path(1)) ? "com.ctrip" : "com.ctripbiz");
        if (refused != null) {
            return refused;
        }
        String page = "ctripAll".equals(req.path(1)) ? "https://ct.ctrip.travel-partner.example/m/SingleSignOn/H5SignInfo"
                : "https://ct.ctrip.travel-partner.example/corp/SingleSignOn/H5SignInfo";
        return StubServer.text(200, signInPage(page, "AccessUserId", req.form("staffId"), "EmployeeID", req.form("staffId"),
                "Token", server.store.newId("CT"), "InitPage", req.form("initPage"), "CorpPayType", req.form("corpPayType"),
                "ApplyId", req.form("applyId"), "OrderId", req.form("oid"), "Callback", req.form("callBack")));
    }

    /**
     * Null when the user may sign in at the partner (its package id) as this staff, for this application (if any):
     * the staff's company must have an enabled pay account with the partner.
     */
    private StubServer.Reply checkLogin(JsonObject user, String staffId, String applyId, String packageId) {
        JsonObject staff = ownStaff(user, staffId);
        if (staff == null) {
            return fail(1001, "没有权限");
        }
        if (!hasContract(staff, packageId)) {
            return fail(2007, "公司没有该合作商的合同");
        }
        if (applyId != null && !applyId.isEmpty()) {
            JsonObject apply = Store.first(server.store.array("applications"), "applyId", applyId);
            if (apply == null || !staffId.equals(string(apply, "staffId"))) {
                return fail(2007, "申请单不存在");
            }
        }
        return null;
    }

    /** Whether the staff's company has an enabled pay account (accountPayAccounts.json) with the partner. */
    private boolean hasContract(JsonObject staff, String packageId) {
        for (JsonObject account : Store.where(server.store.array("accountPayAccounts"), "companyId", string(staff, "companyId"))) {
            if (packageId.equals(string(account, "packageId")) && account.get("enable").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A page that posts the fields (name, value, ...) to the partner on load; empty values are left out. */
    private static String signInPage(String action, String... fields) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body onload=\"document.forms[0].submit()\">")
                .append("<form method=\"post\" action=\"").append(action).append("\">");
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null && !fields[i + 1].isEmpty()) {
                page.append("<input type=\"hidden\" name=\"").append(fields[i]).append("\" value=\"")
                        .append(fields[i + 1].replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>");
            }
        }
        return page.append("</form></body></html>").toString();
    }

    /** The user's own staff record with this id (with its companyId), or null. */
    JsonObject ownStaff(JsonObject user, String staffId) {
        for (JsonObject company : server.companiesOf(user)) {
            JsonObject staff = StubServer.staffOf(company, user);
            if (staff != null && staff.get("staffId").getAsString().equals(staffId)) {
                return staff;
            }
        }
        return null;
    }

    // ---- hotels

    /** The hotel searches asked so far (each query with its pageNo), for whoever checks what was asked. */
    public List<JsonObject> searches() {
        return new ArrayList<>(searches);
    }

    private JsonObject hotels() {
        return server.store.object("booking-hotels");
    }

    private JsonObject keywords(String cityId) {
        JsonObject all = hotels().getAsJsonObject("keywords");
        if (all.has(cityId)) {
            return all.getAsJsonObject(cityId);
        }
        JsonObject none = new JsonObject();
        for (String category : new String[]{"SUBWAY", "DISTRICT", "TRADE", "BUS", "TRAIN", "AIRPORT", "BRAND"}) {
            none.add(category, new JsonArray());
        }
        return none;
    }

    /** Hotels (type 1), zones and brands (type 2) and places (type 3) of the city whose name holds the text. */
    private StubServer.Reply queryKeyword(StubServer.Req req) {
        JsonObject body = req.jsonObject();
        String cityId = string(body, "cityId");
        String text = string(body, "keyword");
        JsonArray found = new JsonArray();
        if (text == null || text.isEmpty()) {
            return ok(found);
        }
        for (JsonObject hotel : Store.where(hotels().getAsJsonArray("hotels"), "cityId", cityId)) {
            if (string(hotel, "hotelName").contains(text)) {
                found.add(keyword(string(hotel, "hotelName"), null, null, hotel.get("lat").getAsString(), hotel.get("lon").getAsString(), "1"));
            }
        }
        JsonObject city = keywords(cityId);
        String[][] zones = {{"DISTRICT", "areaName", "districtZoneId"}, {"TRADE", "areaName", "businessZoneId"}, {"BRAND", "brandName", "businessZoneId"}};
        for (String[] zone : zones) {
            for (JsonElement element : city.getAsJsonArray(zone[0])) {
                String name = string(element.getAsJsonObject(), zone[1]);
                if (name.contains(text)) {
                    found.add(keyword(name, string(element.getAsJsonObject(), "id"), zone[2], null, null, "2"));
                }
            }
        }
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement line : city.getAsJsonArray("SUBWAY")) {
            for (JsonElement station : line.getAsJsonObject().getAsJsonArray("subwayStations")) {
                JsonObject place = new JsonObject();
                place.add("name", station.getAsJsonObject().get("stationName"));
                place.add("baiduLat", station.getAsJsonObject().get("baiduLat"));
                place.add("baiduLon", station.getAsJsonObject().get("baiduLon"));
                places.add(place);
            }
        }
        for (String category : new String[]{"BUS", "TRAIN", "AIRPORT"}) {
            for (JsonElement element : city.getAsJsonArray(category)) {
                places.add(element.getAsJsonObject());
            }
        }
        List<String> named = new ArrayList<>();
        for (JsonObject place : places) {
            String name = string(place, "name");
            if (name.contains(text) && !named.contains(name)) {
                named.add(name);
                found.add(keyword(name, null, null, place.get("baiduLat").getAsString(), place.get("baiduLon").getAsString(), "3"));
            }
        }
        return ok(found);
    }

    private static JsonObject keyword(String name, String id, String idType, String lat, String lon, String type) {
        JsonObject keyword = new JsonObject();
        keyword.addProperty("name", name);
        keyword.addProperty("id", id);
        keyword.addProperty("idType", idType);
        keyword.addProperty("lat", lat);
        keyword.addProperty("lon", lon);
        keyword.addProperty("type", type);
        return keyword;
    }

    /**
     * The city's hotels that pass the filters, one page (pageNo from 1). A point (latitude, longitude) keeps the
     * hotels within the radius; a zone id keeps that district, business zone or brand; otherwise hotelName must
     * be in the hotel's name, address, zones or brand. Sorted by the lowest price when sortAscOrDesc is given.
     */
    private StubServer.Reply hotelList(StubServer.Req req) {
        JsonObject query = req.jsonObject();
        JsonObject asked = query.deepCopy();
        asked.addProperty("pageNo", req.queryInt("pageNo", 1));
        searches.add(asked);
        String stars = string(query, "stars");
        String districtZoneId = string(query, "districtZoneId");
        String businessZoneId = string(query, "businessZoneId");
        String name = string(query, "hotelName");
        boolean near = query.has("latitude") && query.has("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject hotel : Store.where(hotels().getAsJsonArray("hotels"), "cityId", string(query, "cityId"))) {
            long price = lowestPrice(hotel);
            if (stars != null && !stars.isEmpty() && !(","  + stars + ",").contains("," + string(hotel, "stars") + ",")) {
                continue;
            }
            if (query.has("roomPriceStart") && query.has("roomPriceEnd")
                    && (price < query.get("roomPriceStart").getAsLong() || price > query.get("roomPriceEnd").getAsLong())) {
                continue;
            }
            if (near) {
                int radius = query.has("radius") ? query.get("radius").getAsInt() : DEFAULT_RADIUS;
                if (distance(hotel, query.get("latitude").getAsDouble(), query.get("longitude").getAsDouble()) > radius) {
                    continue;
                }
            } else if (districtZoneId != null || businessZoneId != null) {
                if (districtZoneId != null && !districtZoneId.equals(string(hotel, "districtZoneId"))) {
                    continue;
                }
                if (businessZoneId != null && !businessZoneId.equals(string(hotel, "businessZoneId")) && !businessZoneId.equals(string(hotel, "brandId"))) {
                    continue;
                }
            } else if (name != null && !name.isEmpty() && !matches(hotel, name)) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String field : new String[]{"hotelId", "hotelName", "address", "picture", "bigPicture", "stars", "category", "score",
                    "districtZoneName", "businessZoneName", "openTime"}) {
                item.add(field, hotel.get(field));
            }
            item.add("id", hotel.get("hotelId"));
            item.addProperty("lowestPrice", price);
            found.add(item);
        }
        String order = string(query, "sortAscOrDesc");
        if ("ASC".equals(order) || "DESC".equals(order)) {
            Comparator<JsonObject> byPrice = Comparator.comparingLong(hotel -> hotel.get("lowestPrice").getAsLong());
            found.sort("ASC".equals(order) ? byPrice : byPrice.reversed());
        } else if (near) {
            found.sort(Comparator.comparingDouble(item -> distance(Store.first(hotels().getAsJsonArray("hotels"), "hotelId", string(item, "hotelId")),
                    query.get("latitude").getAsDouble(), query.get("longitude").getAsDouble())));
        }
        return ok(Store.page(found, req.queryInt("pageNo", 1), req.queryInt("pageSize", 50), 1));
    }

    private boolean matches(JsonObject hotel, String text) {
        for (String field : new String[]{"hotelName", "address", "districtZoneName", "businessZoneName"}) {
            if (hotel.has(field) && string(hotel, field).contains(text)) {
                return true;
            }
        }
        String brand = string(hotel, "brandId");
        for (JsonElement element : keywords(string(hotel, "cityId")).getAsJsonArray("BRAND")) {
            if (string(element.getAsJsonObject(), "id").equals(brand) && string(element.getAsJsonObject(), "brandName").contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static long lowestPrice(JsonObject hotel) {
        long lowest = Long.MAX_VALUE;
        for (JsonElement room : hotel.getAsJsonArray("rooms")) {
            for (JsonElement product : room.getAsJsonObject().getAsJsonArray("products")) {
                lowest = Math.min(lowest, product.getAsJsonObject().get("price").getAsLong());
            }
        }
        return lowest;
    }

    /** Metres between the hotel and a point. */
    private static double distance(JsonObject hotel, double lat, double lon) {
        double lat1 = Math.toRadians(hotel.get("lat").getAsDouble());
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(lon - hotel.get("lon").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The hotel with its rooms; each product priced for every night of the stay. */
    private StubServer.Reply hotelDetail(StubServer.Req req) {
        JsonObject query = req.jsonObject();
        JsonObject hotel = Store.first(hotels().getAsJsonArray("hotels"), "hotelId", string(query, "hotelId"));
        if (hotel == null) {
            JsonObject soldOut = new JsonObject();
            soldOut.addProperty("rc", 1);
            soldOut.addProperty("msg", "酒店房间已售空，请重新查询");
            return StubServer.json(200, soldOut);
        }
        List<LocalDate> nights = nights(string(query, "checkinDate"), string(query, "checkoutDate"));
        if (nights.isEmpty()) {
            return fail(1000, "入住日期有误");
        }
        JsonObject detail = hotel.deepCopy();
        for (JsonElement element : detail.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            long lowest = Long.MAX_VALUE;
            for (JsonElement productElement : room.getAsJsonArray("products")) {
                JsonObject product = productElement.getAsJsonObject();
                long price = product.get("price").getAsLong();
                lowest = Math.min(lowest, price);
                product.addProperty("avgPrice", String.valueOf(price));
                JsonArray prices = new JsonArray();
                for (LocalDate night : nights) {
                    JsonObject day = new JsonObject();
                    day.addProperty("priceDay", night.toString());
                    day.addProperty("price", String.valueOf(price));
                    day.add("breakfastNum", product.get("breakfast"));
                    prices.add(day);
                }
                product.add("productPrices", prices);
            }
            room.addProperty("lowestPrice", String.valueOf(lowest));
        }
        return ok(detail);
    }

    /** Each night from check-in to the night before check-out; empty when the dates do not make a stay. */
    private static List<LocalDate> nights(String checkin, String checkout) {
        List<LocalDate> nights = new ArrayList<>();
        try {
            for (LocalDate day = LocalDate.parse(checkin); day.isBefore(LocalDate.parse(checkout)); day = day.plusDays(1)) {
                nights.add(day);
            }
        } catch (RuntimeException e) {
            nights.clear();
        }
        return nights;
    }

    /** Creates the order for the product, waiting for payment: {orderId, totalAmount}. */
    private StubServer.Reply orderApply(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject hotel = Store.first(hotels().getAsJsonArray("hotels"), "hotelId", string(body, "hotelId"));
        JsonObject room = null;
        JsonObject product = null;
        for (JsonElement roomElement : hotel == null ? new JsonArray() : hotel.getAsJsonArray("rooms")) {
            JsonObject found = Store.first(roomElement.getAsJsonObject().getAsJsonArray("products"), "productId", string(body, "productId"));
            if (found != null) {
                room = roomElement.getAsJsonObject();
                product = found;
            }
        }
        if (product == null) {
            return fail(2007, "房型已售完，请重新选择");
        }
        JsonObject company = server.company(string(body, "companyId"));
        JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
        if (staff == null) {
            return fail(1001, "没有权限");
        }
        List<LocalDate> nights = nights(string(body, "checkinDate"), string(body, "checkoutDate"));
        int rooms = body.has("roomCount") ? body.get("roomCount").getAsInt() : 0;
        JsonArray guests = body.has("guests") && body.get("guests").isJsonArray() ? body.getAsJsonArray("guests") : new JsonArray();
        if (nights.isEmpty() || rooms < 1 || rooms > 5 || guests.size() == 0) {
            return fail(1000, "订单信息不完整");
        }
        long price = product.get("price").getAsLong();
        double total = price * nights.size() * rooms;
        String city = string(Store.first(hotels().getAsJsonArray("cities"), "id", string(hotel, "cityId")), "cityName");

        JsonObject order = new JsonObject();
        order.addProperty("orderType", 3);
        order.addProperty("orderPlatform", true);
        order.addProperty("orderState", 0);
        order.addProperty("oid", server.store.newId("HO"));
        order.addProperty("companyId", string(company, "companyId"));
        order.addProperty("packageId", "com.sscl");
        order.addProperty("corpAccounts", true);
        order.addProperty("orderTime", LocalDateTime.now(CHINA).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("total", total);
        order.addProperty("tax", 0);
        order.addProperty("taxRate", 0);
        order.addProperty("preTaxTotal", total);
        order.addProperty("source", 1);
        order.add("customStaffId", staff.get("staffId"));
        order.add("phone", body.get("contactPhone"));
        order.add("applyId", body.get("applyId"));
        order.add("userName", body.get("contactName"));
        order.addProperty("remark", "入住人：" + String.join("、", strings(guests)) + "；最晚到店：" + string(body, "arrivalTime"));
        order.addProperty("city", city);
        order.addProperty("hotelCity", city);
        order.add("hotelName", hotel.get("hotelName"));
        order.addProperty("night", nights.size());
        order.addProperty("price", price);
        order.addProperty("roomCount", rooms);
        order.add("roomType", room.get("roomName"));
        order.addProperty("star", hotel.get("stars").getAsInt());
        order.add("startTime", body.get("checkinDate"));
        order.add("endTime", body.get("checkoutDate"));
        order.addProperty("status", "待支付");
        synchronized (server.store) {
            server.store.array("orders").add(order);
        }
        JsonObject result = new JsonObject();
        result.add("orderId", order.get("oid"));
        result.addProperty("totalAmount", String.format("%.2f", total));
        return ok(result);
    }

    /** Pays the waiting order with the amount it was created for and books the room. */
    private StubServer.Reply orderReserve(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject order = Store.first(server.store.array("orders"), "oid", string(body, "orderId"));
        if (order == null || order.get("orderType").getAsInt() != 3) {
            return fail(2007, "订单不存在");
        }
        JsonObject company = server.company(string(order, "companyId"));
        JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
        if (staff == null || !string(staff, "staffId").equals(string(order, "customStaffId"))) {
            return fail(1001, "没有权限");
        }
        if (order.get("orderState").getAsInt() != 0) {
            return fail(2015, "订单已支付");
        }
        if (!body.has("totalAmount") || Math.abs(body.get("totalAmount").getAsDouble() - order.get("total").getAsDouble()) > 0.001) {
            return fail(1000, "支付金额与订单不符");
        }
        order.addProperty("orderState", 2);
        order.addProperty("status", "已预订");
        JsonObject bean = new JsonObject();
        bean.addProperty("rc", 0);
        bean.addProperty("msg", "支付成功，酒店已为您保留房间");
        bean.add("data", order.get("oid"));
        return StubServer.json(200, bean);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static String string(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? null : object.get(field).getAsString();
    }
}
