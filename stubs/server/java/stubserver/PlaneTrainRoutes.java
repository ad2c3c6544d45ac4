// Stand-in server (stubs/server): plane and train booking on the platform host (flights, cabins, fare rules, plane orders; trains, stops, train orders, 12306 check), from a small timetable and the orders sold.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Store.text;
import static stubserver.StubServer.platform;

/**
 * Paths (platform host; each answers HTTP 200 with rc 0, or rc 1 and a message when refused, as the app reads them):
 * POST platform/open/v1/flight {applyForId, fromCity, toCity (city codes of airports.json), flightDate} the day's
 * flights between the two cities, each with its cheapest cabin still on sale; POST .../flight/cabins {flightNum,
 * flightDate} the flight's cabins with seats left, one row per supplier; POST .../flight/rules {flightNum,
 * flightDate, cabin} the cabin's refund, change and endorsement rules; POST .../flightOrder/cabin/validate
 * {flightNum, flightDate, cabin, supplierId, finallyPrice} flag Y while the cabin is still sold at that price;
 * POST .../flightOrder/order/create {applyForId, supplierId, flight, cabin, passengers, booker*} one PlaneOrder a
 * passenger in the "orders" array, issuing. POST .../train/tickets {fromStation, toStation, trainDate, applyForId[,
 * trainNo]} the day's trains between the stations' cities with the seats left and the fares of that stretch;
 * POST .../train/stopStations {trainNo, trainDate} the train's stops; POST .../train/orderApply {applyForId,
 * trainId, trainSeatId, train12306Account, passengers[, chooseSeats]} one TrainOrder a passenger, issuing.
 * Rules: an order needs the user's approved application, a day within it and passengers among its travellers, each
 * with an ID number; the seats sold are those of the orders in the store not refunded. A 12306 account that has bought
 * no ticket yet must first be verified: the order answers rc 1 with data {code: -2} and "12306" sends the account a
 * code by SMS ({@link #smsCode}), which the next order must carry as verificationCode. The flight change searches
 * (flight/ticket/changes/*) are the order area's; flight, flightOn and cabinsOn give them the timetable.
 * Data: planetrain-timetable.json (flight suppliers, cabin classes with their discount of the full fare and their
 * fare rules, flights with the days they fly and the seats of each cabin, trains with their stops, distances and
 * the seats and whole-route fares of each class); airports.json and stations.json name the cities.
 */
public final class PlaneTrainRoutes {

    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Order.PLANE_ISSUING and TRAIN_ISSUING: paid, the ticket not issued yet. */
    private static final int ISSUING = 1;
    /** Order states whose seats are free again: refunded (plane and train), train order canceled. */
    private static final String[] SEAT_FREED = {"5", "12"};
    /** The seat letters a passenger may ask for, by seat class (others have no choice). */
    private static final Map<String, String> SEAT_LETTERS = new HashMap<>();

    static {
        SEAT_LETTERS.put("O", "ABCDF");
        SEAT_LETTERS.put("M", "ACDF");
        SEAT_LETTERS.put("9", "ACF");
        SEAT_LETTERS.put("P", "ACF");
    }

    private final StubServer server;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> verifiedAccounts = new ArrayList<>();
    private final Random random = new Random();

    private PlaneTrainRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PlaneTrainRoutes r = new PlaneTrainRoutes(server);
        server.register(PlaneTrainRoutes.class, r);
        server.userRoute("POST", "/platform/open/v1/flight", r::searchFlights);
        server.userRoute("POST", "/platform/open/v1/flight/cabins", r::cabins);
        server.userRoute("POST", "/platform/open/v1/flight/rules", r::rules);
        server.userRoute("POST", "/platform/open/v1/flightOrder/cabin/validate", r::validatePrice);
        server.userRoute("POST", "/platform/open/v1/flightOrder/order/create", r::createPlaneOrder);
        server.userRoute("POST", "/platform/open/v1/train/tickets", r::searchTrains);
        server.userRoute("POST", "/platform/open/v1/train/stopStations", r::stopStations);
        server.userRoute("POST", "/platform/open/v1/train/orderApply", r::applyTrainOrder);
    }

    /** The verification code "12306" last sent by SMS for the account, or null. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(account);
    }

    private JsonObject timetable() {
        return server.store.object("planetrain-timetable");
    }

    // ---- flights

    private StubServer.Reply searchFlights(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        if (application(user, text(body, "applyForId")) == null) {
            return platform(1, "申请单不存在", null);
        }
        String from = cityOfAirport(text(body, "fromCity"));
        String to = cityOfAirport(text(body, "toCity"));
        LocalDate date = LocalDate.parse(text(body, "flightDate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : timetable().getAsJsonArray("flights")) {
            JsonObject flight = element.getAsJsonObject();
            if (from.equals(cityOfAirport(text(flight, "takeOffPort"))) && to.equals(cityOfAirport(text(flight, "landingPort")))) {
                JsonObject offered = flightOn(flight, date, text(body, "fromCity"), text(body, "toCity"));
                if (offered != null) {
                    found.add(offered);
                }
            }
        }
        found.sort(Comparator.comparing(flight -> text(flight, "takeOffTime")));
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return platform(0, found.isEmpty() ? "无数据返回" : "成功", data);
    }

    /** The timetable flight with this number, or null. */
    JsonObject flight(String flightNum) {
        return Store.first(timetable().getAsJsonArray("flights"), "flightNum", flightNum);
    }

    /**
     * The flight as offered on the day (with its cheapest cabin that has seats left), or null when it does not fly
     * that day, has left already or is sold out. The city codes are those the app asked with.
     */
    JsonObject flightOn(JsonObject flight, LocalDate date, String fromCode, String toCode) {
        LocalDateTime takeOff = LocalDateTime.of(date, LocalTime.parse(text(flight, "takeOff")));
        String days = flight.has("days") ? text(flight, "days") : "1234567";
        if (!days.contains(String.valueOf(date.getDayOfWeek().getValue())) || takeOff.isBefore(LocalDateTime.now(CHINA))) {
            return null;
        }
        List<JsonObject> cabins = cabinsOn(flight, date);
        if (cabins.isEmpty()) {
            return null;
        }
        JsonObject cheapest = cabins.get(0);
        for (JsonObject cabin : cabins) {
            if (Double.parseDouble(text(cabin, "finallyPrice")) < Double.parseDouble(text(cheapest, "finallyPrice"))) {
                cheapest = cabin;
            }
        }
        LocalDateTime landing = LocalDateTime.of(date.plusDays(flight.has("landingDays") ? flight.get("landingDays").getAsInt() : 0),
                LocalTime.parse(text(flight, "landing")));
        long minutes = java.time.Duration.between(takeOff, landing).toMinutes();
        JsonObject offered = new JsonObject();
        for (String field : new String[]{"airline", "airlineName", "flightNum", "takeOffPort", "takeOffTerminal", "landingPort",
                "toTerminal", "planeType", "planeSize", "meal", "shareFlightName", "shareFlightNum"}) {
            if (flight.has(field)) {
                offered.add(field, flight.get(field));
            }
        }
        offered.addProperty("flightDate", date.format(DAY));
        offered.addProperty("flightTime", minutes / 60 + "小时" + minutes % 60 + "分");
        offered.addProperty("takeOffCity", fromCode);
        offered.addProperty("takeOffCityName", cityOfAirport(text(flight, "takeOffPort")));
        offered.addProperty("takeOffPortname", airportName(text(flight, "takeOffPort")));
        offered.addProperty("takeOffTime", takeOff.format(TIME));
        offered.addProperty("toCity", toCode);
        offered.addProperty("toCityName", cityOfAirport(text(flight, "landingPort")));
        offered.addProperty("landingPortName", airportName(text(flight, "landingPort")));
        offered.addProperty("landingTime", landing.format(TIME));
        offered.addProperty("cabinName", text(cheapest, "cabinGrade"));
        offered.add("seating", cheapest.get("seating"));
        offered.add("priceFare", cheapest.get("finallyPrice"));
        offered.addProperty("adultAirportPrice", text(flight, "airportPrice"));
        offered.addProperty("adultFuelPrice", text(flight, "fuelPrice"));
        offered.addProperty("shareFlag", flight.has("shareFlightNum") ? "Y" : "N");
        JsonArray stops = new JsonArray();
        if (flight.has("stops")) {
            for (JsonElement stop : flight.getAsJsonArray("stops")) {
                JsonObject desc = new JsonObject();
                desc.add("name", stop);
                stops.add(desc);
            }
        }
        offered.addProperty("stops", String.valueOf(stops.size()));
        offered.add("stopDesc", stops);
        return offered;
    }

    /** The flight's cabins with seats left on the day, one for each supplier that sells it, cheapest first. */
    List<JsonObject> cabinsOn(JsonObject flight, LocalDate date) {
        List<JsonObject> cabins = new ArrayList<>();
        JsonObject seats = flight.getAsJsonObject("seats");
        for (JsonElement element : timetable().getAsJsonArray("cabins")) {
            JsonObject cabinClass = element.getAsJsonObject();
            String cabin = text(cabinClass, "cabin");
            int left = seats.has(cabin) ? seats.get(cabin).getAsInt() - soldSeats(flight, date, cabin) : 0;
            if (left <= 0) {
                continue;
            }
            long price = Math.round(flight.get("fullFare").getAsDouble() * cabinClass.get("discount").getAsInt() / 1000.0) * 10;
            JsonObject rule = timetable().getAsJsonObject("fareRules").getAsJsonObject(text(cabinClass, "rule"));
            for (JsonElement supplierElement : timetable().getAsJsonArray("flightSuppliers")) {
                JsonObject supplier = supplierElement.getAsJsonObject();
                if (cabinClass.has("suppliers") && !cabinClass.getAsJsonArray("suppliers").contains(supplier.get("supplierId"))) {
                    continue;
                }
                JsonObject offered = new JsonObject();
                offered.addProperty("id", "CB-" + text(flight, "flightNum") + "-" + date.format(COMPACT) + "-" + cabin + "-" + text(supplier, "supplierId"));
                offered.addProperty("flightNum", text(flight, "flightNum"));
                offered.addProperty("cabin", cabin);
                offered.addProperty("cabinGrade", text(cabinClass, "cabinGrade"));
                offered.addProperty("discount", text(cabinClass, "discount"));
                offered.addProperty("seating", left > 9 ? ">9" : String.valueOf(left));
                offered.addProperty("finallyPrice", String.valueOf(price));
                offered.addProperty("initTicketPrice", String.valueOf(price));
                offered.add("serviceAmount", supplier.get("serviceAmount"));
                offered.add("productType", cabinClass.get("productType"));
                offered.add("specialFlag", cabinClass.get("specialFlag"));
                offered.add("supplierId", supplier.get("supplierId"));
                offered.add("supplierName", supplier.get("supplierName"));
                offered.add("freeBaggage", rule.get("freeBaggage"));
                offered.add("backPolicy", rule.get("refund"));
                offered.add("signPolicy", rule.get("sign"));
                offered.add("changePolicy", rule.get("change"));
                cabins.add(offered);
            }
        }
        cabins.sort(Comparator.comparingDouble(cabin -> Double.parseDouble(text(cabin, "finallyPrice")) + Double.parseDouble(text(cabin, "serviceAmount"))));
        return cabins;
    }

    /** Tickets of the flight's cabin on the day in the orders, but refunded ones. */
    private int soldSeats(JsonObject flight, LocalDate date, String cabin) {
        int sold = 0;
        for (JsonElement element : server.store.array("orders")) {
            JsonObject order = element.getAsJsonObject();
            if ("2".equals(text(order, "orderType")) && !isFreed(order) && order.has("flight") && order.has("cabin")
                    && text(flight, "flightNum").equals(text(order.getAsJsonObject("flight"), "flightNum"))
                    && date.format(DAY).equals(text(order.getAsJsonObject("flight"), "flightDate"))
                    && cabin.equals(text(order.getAsJsonObject("cabin"), "cabin"))) {
                sold++;
            }
        }
        return sold;
    }

    /** The cabin of the flight on the day sold by the supplier, as offered now, or null. */
    private JsonObject cabinOn(String flightNum, String day, String cabin, String supplierId) {
        JsonObject flight = flight(flightNum);
        if (flight == null) {
            return null;
        }
        for (JsonObject offered : cabinsOn(flight, LocalDate.parse(day))) {
            if (text(offered, "cabin").equals(cabin) && (supplierId == null || text(offered, "supplierId").equals(supplierId))) {
                return offered;
            }
        }
        return null;
    }

    private StubServer.Reply cabins(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject flight = flight(text(body, "flightNum"));
        if (flight == null) {
            return platform(1, "没有找到该航班", null);
        }
        JsonArray data = new JsonArray();
        cabinsOn(flight, LocalDate.parse(text(body, "flightDate"))).forEach(data::add);
        return platform(0, "成功", data);
    }

    private StubServer.Reply rules(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject flight = flight(text(body, "flightNum"));
        JsonObject cabinClass = Store.first(timetable().getAsJsonArray("cabins"), "cabin", text(body, "cabin"));
        if (flight == null || cabinClass == null || !flight.getAsJsonObject("seats").has(text(body, "cabin"))) {
            return platform(1, "没有找到该舱位的退改签规则", null);
        }
        JsonObject rule = timetable().getAsJsonObject("fareRules").getAsJsonObject(text(cabinClass, "rule"));
        JsonObject data = new JsonObject();
        data.addProperty("flag", "Y");
        data.add("refund", rule.get("refund"));
        data.add("sign", rule.get("sign"));
        data.add("change", rule.get("change"));
        return platform(0, "成功", data);
    }

    private StubServer.Reply validatePrice(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject cabin = cabinOn(text(body, "flightNum"), text(body, "flightDate"), text(body, "cabin"), text(body, "supplierId"));
        JsonObject data = new JsonObject();
        data.addProperty("flag", cabin != null && text(cabin, "finallyPrice").equals(text(body, "finallyPrice")) ? "Y" : "N");
        return platform(0, "成功", data);
    }

    private StubServer.Reply createPlaneOrder(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject asked = body.getAsJsonObject("flight");
        JsonObject askedCabin = body.getAsJsonObject("cabin");
        JsonArray passengers = body.has("passengers") ? body.getAsJsonArray("passengers") : new JsonArray();
        synchronized (this) {
            JsonObject apply = application(user, text(body, "applyForId"));
            String refused = checkOrder(apply, text(asked, "flightDate"), passengers, "乘机人", "idNumber");
            if (refused != null) {
                return platform(1, refused, null);
            }
            JsonObject cabin = cabinOn(text(asked, "flightNum"), text(asked, "flightDate"), text(askedCabin, "cabin"), text(body, "supplierId"));
            JsonObject flight = flight(text(asked, "flightNum"));
            LocalDate date = LocalDate.parse(text(asked, "flightDate"));
            JsonObject offered = cabin == null ? null : flightOn(flight, date, text(asked, "takeOffCity"), text(asked, "toCity"));
            if (offered == null || !text(cabin, "finallyPrice").equals(text(askedCabin, "finallyPrice"))) {
                return platform(1, "舱位价格已变化，请重新查询", null);
            }
            int left = flight.getAsJsonObject("seats").get(text(cabin, "cabin")).getAsInt() - soldSeats(flight, date, text(cabin, "cabin"));
            if (left < passengers.size()) {
                return platform(1, "该舱位余票不足", null);
            }
            double price = Double.parseDouble(text(cabin, "finallyPrice"));
            double airport = Double.parseDouble(text(offered, "adultAirportPrice"));
            double fuel = Double.parseDouble(text(offered, "adultFuelPrice"));
            double service = Double.parseDouble(text(cabin, "serviceAmount"));
            JsonArray numbers = new JsonArray();
            for (JsonElement element : passengers) {
                JsonObject passenger = element.getAsJsonObject();
                JsonObject order = newOrder(2, apply, "com.sscl", "SSCL", text(passenger, "passengerName"),
                        text(passenger, "passengerMobile").isEmpty() ? text(body, "bookerMobile") : text(passenger, "passengerMobile"),
                        price + airport + fuel + service, airport);
                order.add("flight", offered);
                order.add("cabin", cabin);
                order.add("passenger", passenger);
                order.add("ticketNum", null);
                order.addProperty("depatureTime", text(offered, "takeOffTime"));
                order.add("depatureTime2", null);
                order.addProperty("fromPlace", text(offered, "takeOffCityName") + "/" + text(offered, "takeOffPortname"));
                order.addProperty("toPlace", text(offered, "toCityName") + "/" + text(offered, "landingPortName"));
                order.addProperty("number", text(offered, "flightNum"));
                order.addProperty("shippingClassName", text(cabin, "cabinGrade"));
                order.addProperty("netPrice", price);
                order.addProperty("oilTax", fuel);
                order.addProperty("premium", 0.0);
                order.addProperty("service", service);
                order.addProperty("alteration", 0.0);
                server.store.array("orders").add(order);
                numbers.add(order.get("customId"));
            }
            JsonObject data = new JsonObject();
            data.add("orderNumbers", numbers);
            return platform(0, "预订成功，正在出票", data);
        }
    }

    // ---- trains

    private StubServer.Reply searchTrains(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        if (application(user, text(body, "applyForId")) == null) {
            return platform(1, "申请单不存在", null);
        }
        String trainNo = text(body, "trainNo");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : timetable().getAsJsonArray("trains")) {
            JsonObject train = element.getAsJsonObject();
            if (trainNo.isEmpty() || trainNo.equals(text(train, "trainNo"))) {
                JsonObject offered = trainOn(train, LocalDate.parse(text(body, "trainDate")), cityOfStation(text(body, "fromStation")),
                        cityOfStation(text(body, "toStation")));
                if (offered != null) {
                    found.add(offered);
                }
            }
        }
        found.sort(Comparator.comparing(train -> text(train, "departureDate")));
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return platform(0, found.isEmpty() ? "无数据返回" : "成功", data);
    }

    /**
     * The stretch of the train from its first stop in the one city to its next stop in the other, leaving on the
     * day, with its seats left and fares; null when the train does not join the cities or has left already.
     */
    private JsonObject trainOn(JsonObject train, LocalDate day, String fromCity, String toCity) {
        JsonArray stops = train.getAsJsonArray("stops");
        int from = -1;
        int to = -1;
        for (int i = 0; i < stops.size() && to < 0; i++) {
            String city = text(stops.get(i).getAsJsonObject(), "city");
            if (from < 0 && city.equals(fromCity)) {
                from = i;
            } else if (from >= 0 && city.equals(toCity)) {
                to = i;
            }
        }
        if (to < 0) {
            return null;
        }
        JsonObject fromStop = stops.get(from).getAsJsonObject();
        JsonObject toStop = stops.get(to).getAsJsonObject();
        LocalDate origin = day.minusDays(dayOf(fromStop));
        LocalDateTime departure = LocalDateTime.of(day, LocalTime.parse(text(fromStop, "departure")));
        LocalDateTime arrival = LocalDateTime.of(origin.plusDays(dayOf(toStop)), LocalTime.parse(text(toStop, "arrival")));
        if (departure.isBefore(LocalDateTime.now(CHINA))) {
            return null;
        }
        String id = text(train, "trainNo") + "-" + day.format(COMPACT) + "-" + text(fromStop, "station") + "-" + text(toStop, "station");
        double share = (toStop.get("km").getAsDouble() - fromStop.get("km").getAsDouble()) / stops.get(stops.size() - 1).getAsJsonObject().get("km").getAsDouble();
        JsonObject offered = new JsonObject();
        offered.addProperty("id", "TR-" + id);
        offered.add("trainNo", train.get("trainNo"));
        offered.add("trainTypeName", train.get("trainTypeName"));
        offered.addProperty("trainDate", day.format(DAY));
        offered.add("fromCity", fromStop.get("city"));
        offered.add("fromStation", fromStop.get("station"));
        offered.add("fromTime", fromStop.get("departure"));
        offered.addProperty("departureDate", departure.format(TIME));
        offered.add("toCity", toStop.get("city"));
        offered.add("toStation", toStop.get("station"));
        offered.add("toTime", toStop.get("arrival"));
        offered.addProperty("arriveDate", arrival.format(TIME));
        offered.addProperty("runTimeSpan", String.valueOf(java.time.Duration.between(departure, arrival).toMinutes()));
        offered.addProperty("saleFlag", "0");
        offered.add("serviceAmount", timetable().get("trainServiceAmount"));
        JsonArray seats = new JsonArray();
        for (JsonElement element : train.getAsJsonArray("seats")) {
            JsonObject seatClass = element.getAsJsonObject();
            double price = Math.round(seatClass.get("price").getAsDouble() * share * 2) / 2.0;
            JsonObject seat = new JsonObject();
            seat.addProperty("id", "TS-" + id + "-" + text(seatClass, "seatCode"));
            seat.add("supplierId", timetable().get("trainSupplierId"));
            seat.add("seatCode", seatClass.get("seatCode"));
            seat.add("seatName", seatClass.get("seatName"));
            seat.addProperty("seatNum", String.valueOf(Math.max(0, seatClass.get("count").getAsInt()
                    - soldTickets(text(train, "trainNo"), day, text(seatClass, "seatCode")))));
            seat.addProperty("price", price);
            seat.addProperty("lowerPrice", price);
            seats.add(seat);
        }
        offered.add("seats", seats);
        return offered;
    }

    private static int dayOf(JsonObject stop) {
        return stop.has("day") ? stop.get("day").getAsInt() : 0;
    }

    /** Tickets of the train's seat class leaving on the day in the orders, but refunded or canceled ones. */
    private int soldTickets(String trainNo, LocalDate day, String seatCode) {
        int sold = 0;
        for (JsonElement element : server.store.array("orders")) {
            JsonObject order = element.getAsJsonObject();
            if ("1".equals(text(order, "orderType")) && !isFreed(order) && order.has("train") && order.has("trainSeat")
                    && trainNo.equals(text(order.getAsJsonObject("train"), "trainNo"))
                    && day.format(DAY).equals(text(order.getAsJsonObject("train"), "trainDate"))
                    && seatCode.equals(text(order.getAsJsonObject("trainSeat"), "seatCode"))) {
                sold++;
            }
        }
        return sold;
    }

    private StubServer.Reply stopStations(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonObject train = Store.first(timetable().getAsJsonArray("trains"), "trainNo", text(body, "trainNo"));
        if (train == null) {
            return platform(1, "没有找到该车次的经停站", null);
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : train.getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject();
            JsonObject station = new JsonObject();
            station.add("station", stop.get("station"));
            station.addProperty("arrivalTime", stop.has("arrival") ? text(stop, "arrival") : "----");
            station.addProperty("departureTime", stop.has("departure") ? text(stop, "departure") : "----");
            station.addProperty("stayTimeSpan", stop.has("arrival") && stop.has("departure")
                    ? (java.time.Duration.between(LocalTime.parse(text(stop, "arrival")), LocalTime.parse(text(stop, "departure"))).toMinutes() + 1440) % 1440 + "分钟"
                    : "----");
            data.add(station);
        }
        return platform(0, "成功", data);
    }

    private StubServer.Reply applyTrainOrder(StubServer.Req req, JsonObject user) {
        JsonObject body = req.jsonObject();
        JsonArray passengers = body.has("passengers") ? body.getAsJsonArray("passengers") : new JsonArray();
        JsonObject account = body.has("train12306Account") ? body.getAsJsonObject("train12306Account") : new JsonObject();
        // TR-{trainNo}-{yyyyMMdd}-{from}-{to}, as the search gave it
        String[] id = text(body, "trainId").split("-");
        synchronized (this) {
            JsonObject train = id.length == 5 ? Store.first(timetable().getAsJsonArray("trains"), "trainNo", id[1]) : null;
            LocalDate day = train == null ? null : LocalDate.parse(id[2], COMPACT);
            JsonObject offered = train == null ? null : trainOn(train, day, cityOfStation(id[3]), cityOfStation(id[4]));
            JsonObject seat = offered == null ? null : Store.first(offered.getAsJsonArray("seats"), "id", text(body, "trainSeatId"));
            if (seat == null) {
                return platform(1, "车次信息已变化，请重新查询", null);
            }
            JsonObject apply = application(user, text(body, "applyForId"));
            String refused = checkOrder(apply, text(offered, "trainDate"), passengers, "乘车人", "cardNum");
            if (refused != null) {
                return platform(1, refused, null);
            }
            if (Integer.parseInt(text(seat, "seatNum")) < passengers.size()) {
                return platform(1, "余票不足", null);
            }
            List<String> chosen = chosenSeats(text(body, "chooseSeats"));
            String letters = SEAT_LETTERS.get(text(seat, "seatCode"));
            if (!chosen.isEmpty() && (letters == null || chosen.size() > passengers.size())) {
                return platform(1, "所选座位不符合该席别", null);
            }
            for (String place : chosen) {
                if (!letters.contains(place.substring(place.length() - 1))) {
                    return platform(1, "所选座位不符合该席别", null);
                }
            }
            String name = text(account, "account12306");
            if (name.isEmpty() || text(account, "pwd12306").isEmpty()) {
                return platform(1, "请填写12306账号和密码", null);
            }
            if (!verified(name)) {
                String code = text(account, "verificationCode");
                if (code.isEmpty() || !code.equals(smsCodes.get(name))) {
                    if (!smsCodes.containsKey(name)) {
                        smsCodes.put(name, String.format("%06d", random.nextInt(1000000)));
                    }
                    JsonObject ask = new JsonObject();
                    ask.addProperty("code", -2);
                    return platform(1, code.isEmpty() ? "该12306账号首次购票，需要短信验证：请发送666到12306，并填写收到的验证码" : "验证码错误，请重新输入", ask);
                }
                verifiedAccounts.add(name);
            }
            int sold = soldTickets(text(offered, "trainNo"), day, text(seat, "seatCode"));
            int car = 1 + 2 * indexOf(offered.getAsJsonArray("seats"), seat);
            double price = seat.get("price").getAsDouble();
            double service = offered.get("serviceAmount").getAsDouble();
            JsonArray numbers = new JsonArray();
            for (int i = 0; i < passengers.size(); i++) {
                JsonObject passenger = passengers.get(i).getAsJsonObject();
                JsonObject order = newOrder(1, apply, "com.ziru", "ZR", text(passenger, "passengerName"), text(body, "bookerMobile"), price + service, 0);
                order.add("number", offered.get("trainNo"));
                order.add("depatureTime", offered.get("departureDate"));
                order.add("fromPlace", offered.get("fromStation"));
                order.add("toPlace", offered.get("toStation"));
                order.addProperty("status", "出票中");
                order.add("seat", seat.get("seatName"));
                order.addProperty("seatNo", letters == null ? String.format("%02d车%03d号", car, sold + i + 1)
                        : String.format("%02d车%02d%s", car, (sold + i) / letters.length() + 1,
                        i < chosen.size() ? chosen.get(i).substring(chosen.get(i).length() - 1) : letters.charAt((sold + i) % letters.length())));
                order.add("passenger", passenger);
                order.addProperty("face", price);
                order.addProperty("service", service);
                order.addProperty("refund", 0.0);
                order.add("train", offered);
                order.add("trainSeat", seat);
                order.addProperty("account12306", name);
                server.store.array("orders").add(order);
                numbers.add(order.get("customId"));
            }
            JsonObject data = new JsonObject();
            data.add("orderNumbers", numbers);
            return platform(0, "预订成功，正在出票", data);
        }
    }

    /** "1A1F" as ["1A", "1F"]. */
    private static List<String> chosenSeats(String text) {
        List<String> seats = new ArrayList<>();
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d+[A-Z]").matcher(text);
        while (matcher.find()) {
            seats.add(matcher.group());
        }
        return seats;
    }

    private static int indexOf(JsonArray array, JsonObject member) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).equals(member)) {
                return i;
            }
        }
        return -1;
    }

    /** An account has been verified once it bought a ticket, or gave the code 12306 sent it. */
    private boolean verified(String account) {
        if (verifiedAccounts.contains(account)) {
            return true;
        }
        for (JsonElement element : server.store.array("orders")) {
            if (account.equals(text(element.getAsJsonObject(), "account12306"))) {
                return true;
            }
        }
        return false;
    }

    // ---- orders

    /** Why an order against the application can't be taken, or null. */
    private static String checkOrder(JsonObject apply, String day, JsonArray passengers, String who, String idField) {
        if (apply == null) {
            return "申请单不存在";
        }
        if (!"1".equals(text(apply, "approvalState"))) {
            return "出差申请单未审批通过，不能预订";
        }
        long start = LocalDate.parse(day).atStartOfDay(CHINA).toInstant().toEpochMilli();
        if (start + 86400000L <= apply.get("applyStartDate").getAsLong() || start > apply.get("applyEndDate").getAsLong()) {
            return "出行日期不在出差申请单的行程期间内";
        }
        if (passengers.size() == 0) {
            return "请添加" + who;
        }
        for (JsonElement element : passengers) {
            String name = text(element.getAsJsonObject(), "passengerName");
            if (Store.first(apply.getAsJsonArray("travellers"), "name", name) == null) {
                return who + "不在出差申请单内：" + name;
            }
            if (text(element.getAsJsonObject(), idField).isEmpty()) {
                return who + "缺少证件号码：" + name;
            }
        }
        return null;
    }

    /** The fields every order has (Order.kt), for one passenger, paid and issuing. */
    private JsonObject newOrder(int type, JsonObject apply, String packageId, String prefix, String userName, String phone, double total, double tax) {
        LocalDateTime now = LocalDateTime.now(CHINA);
        JsonObject order = new JsonObject();
        order.addProperty("oid", server.store.newId(type == 2 ? "OP" : "OT"));
        order.addProperty("orderType", type);
        order.addProperty("orderPlatform", true);
        order.addProperty("orderState", ISSUING);
        order.add("companyId", apply.get("companyId"));
        order.addProperty("packageId", packageId);
        order.addProperty("customId", prefix + now.format(COMPACT) + server.store.newId(""));
        order.add("customStaffId", apply.get("staffId"));
        order.addProperty("userName", userName);
        order.addProperty("phone", phone);
        order.addProperty("orderTime", now.format(TIME));
        order.addProperty("total", total);
        order.addProperty("tax", tax);
        order.addProperty("taxRate", 0.0);
        order.addProperty("preTaxTotal", total);
        order.add("accountsId", null);
        order.addProperty("source", 0);
        order.addProperty("corpAccounts", false);
        order.add("corpAccountsName", null);
        order.add("corpAccountsNum", null);
        order.addProperty("orderTypeCode", "O");
        order.addProperty("orderTypeCodeName", "正常订单");
        order.add("applyId", apply.get("applyId"));
        order.add("remark", null);
        return order;
    }

    private static boolean isFreed(JsonObject order) {
        for (String state : SEAT_FREED) {
            if (state.equals(text(order, "orderState"))) {
                return true;
            }
        }
        return false;
    }

    /** The user's application with this id, or null. */
    private JsonObject application(JsonObject user, String applyId) {
        JsonObject apply = Store.first(server.store.array("applications"), "applyId", applyId);
        return apply != null && text(user, "userId").equals(text(apply, "userId")) ? apply : null;
    }

    // ---- places

    private String cityOfAirport(String code) {
        for (JsonElement element : server.store.array("airports")) {
            JsonObject airport = element.getAsJsonObject();
            if (code.equals(text(airport, "cityCode")) || code.equals(text(airport, "airport"))) {
                return text(airport, "cityName");
            }
        }
        return "";
    }

    private String airportName(String code) {
        return text(Store.first(server.store.array("airports"), "airport", code), "airportName");
    }

    /** The city of a station of stations.json, else of a train's stop. */
    private String cityOfStation(String name) {
        JsonObject station = Store.first(server.store.array("stations"), "trainName", name);
        if (station != null) {
            return text(station, "cityName");
        }
        for (JsonElement train : timetable().getAsJsonArray("trains")) {
            JsonObject stop = Store.first(train.getAsJsonObject().getAsJsonArray("stops"), "station", name);
            if (stop != null) {
                return text(stop, "city");
            }
        }
        return "";
    }
}
