// Stand-in server (stubs/server): the home dashboard, messages and invitations, the toolkit and the settings paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static stubserver.Store.text;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host): GET v3/user/message (the user's messages not handed out before, newest first),
 * GET v3/staff/invitation/{staffPreId}?isAccept (accepting adds the user to the inviting company's staff),
 * GET rest/company/{c}/appConfig, GET rest/company/{c}/notice, GET approval/todo (documents of the company
 * waiting for the user's approval, from applications.json and reimburses.json), GET approval/record (the user's
 * own documents in the given states, sorted and paged).
 * Toolkit: POST rest/signHistory (a check-in of the user, timed by the server), GET rest/signHistory/signTimeRange
 * (the user's own, by day range), GET rest/signHistory/companyId/{c} (the company's, for a boss); GET
 * rest/invoice/find/{code}/{num} (the user's saved invoice) and POST rest/invoice (saves one; missing
 * when needed); the invoice web APIs: GET www.leshui365.com/fapiao/servlet/webServlet (methodName
 * getSimpleDataModel: the invoice templates; queryFp: the invoice the tax registry holds when the fields sent match
 * it), GET open.leshui365.com/getToken, POST open.leshui365.com/api/invoiceInfoByQRCode (scanStr: the invoice QR
 * text) and api/ocrVatInfoForInvoice (image: base64 photo; the invoice QR code in it is read).
 * Settings: PUT rest/staff/{staffId} (the user's own staff record: phone, e-mail, bank cards); GET v3/user/id/bind and
 * unbind?username (an e-mail: a confirmation mail is sent; a phone: a pin is sent, and GET v3/user/id/bind/{pin} or
 * unbind/{pin} completes it); GET/POST rest/traveller, PUT/DELETE rest/traveller/{id}, GET/POST v3/traveller (the
 * user's travellers, with their certificates); POST approval/agent and PUT approval/agent/{id} (approval
 * delegation to a colleague of the same company); POST support.example apiv2/tickets.json (a support ticket).
 * Data: messages.json, mainAppConfigs.json, mainNotices.json, mainInvitations.json, mainCheckIns.json,
 * mainInvoiceTemplates.json, mainTaxInvoices.json (the registry, in the shape the web API answers),
 * mainTravellers.json, mainAgents.json.
 */
public final class MainRoutes {

    private final StubServer server;
    /** Ids of the messages already handed out: the app keeps them (and their read marks) itself. */
    private final Set<String> delivered = ConcurrentHashMap.newKeySet();
    /** Mails sent (address -> subject, for whoever reads them) and pins sent (pin -> "bind|unbind userId phone"). */
    private final java.util.Map<String, String> mails = new ConcurrentHashMap<>();
    private final java.util.Map<String, String> pins = new ConcurrentHashMap<>();
    /** Support tickets received. */
    private final List<JsonObject> tickets = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Tokens of the invoice web API handed out. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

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
        server.userRoute("POST", "/rest/signHistory", routes::checkIn);
        server.userRoute("GET", "/rest/signHistory/signTimeRange", (req, user) ->
                routes.checkIns(req, "userId", user.get("userId").getAsString()));
        server.userRoute("GET", "/rest/signHistory/companyId/([^/]+)", (req, user) -> {
            JsonObject company = server.company(req.path(1));
            JsonObject me = company == null ? null : StubServer.staffOf(company, user);
            if (me == null || !me.get("authBoss").getAsBoolean()) {
                return fail(1001, "没有权限查看公司签到记录");
            }
            return routes.checkIns(req, "companyId", req.path(1));
        });
        server.userRoute("GET", "/rest/invoice/find/([^/]+)/([^/]+)", (req, user) -> {
            for (JsonObject invoice : Store.where(server.store.array("accountInvoices"), "invoiceDataCode", req.path(1))) {
                if (text(invoice, "invoiceNumber").equals(req.path(2)) && text(invoice, "userId").equals(user.get("userId").getAsString())) {
                    return ok(invoice);
                }
            }
            return fail(2007, "没有记录");
        });
        server.userRoute("POST", "/rest/invoice", routes::saveInvoice);
        server.route("GET", "/fapiao/servlet/webServlet", routes::webServlet);
        server.route("GET", "/getToken", req -> {
            String token = java.util.UUID.randomUUID().toString();
            routes.tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return StubServer.json(200, answer);
        });
        server.route("POST", "/api/invoiceInfoByQRCode", req -> routes.byQrText(req, req.jsonObject().get("scanStr")));
        server.route("POST", "/api/ocrVatInfoForInvoice", routes::ocr);
        server.userRoute("PUT", "/rest/staff/([^/]+)", routes::updateStaff);
        server.userRoute("GET", "/v3/user/id/(bind|unbind)", routes::bindRequest);
        server.userRoute("GET", "/v3/user/id/(bind|unbind)/([^/]+)", routes::bindByPin);
        server.userRoute("GET", "/(rest|v3)/traveller", (req, user) -> {
            List<JsonObject> mine = Store.where(server.store.array("mainTravellers"), "userId", user.get("userId").getAsString());
            JsonArray result = new JsonArray();
            mine.forEach(result::add);
            return mine.isEmpty() ? fail(2007, "暂无出行人") : ok(result);
        });
        server.userRoute("POST", "/(rest|v3)/traveller", (req, user) -> routes.saveTraveller(req.jsonObject(), text(req.jsonObject(), "travellerId"), user));
        server.userRoute("PUT", "/rest/traveller/([^/]+)", (req, user) -> routes.saveTraveller(req.jsonObject(), req.path(1), user));
        server.userRoute("DELETE", "/rest/traveller/([^/]+)", (req, user) -> {
            synchronized (server.store) {
                JsonObject traveller = routes.traveller(req.path(1), user);
                if (traveller == null) {
                    return fail(2007, "出行人不存在");
                }
                server.store.array("mainTravellers").remove(traveller);
                return ok(null);
            }
        });
        server.userRoute("POST", "/approval/agent", (req, user) -> routes.saveAgent(req.jsonObject(), null, user));
        server.userRoute("PUT", "/approval/agent/([^/]+)", (req, user) -> routes.saveAgent(req.jsonObject(), req.path(1), user));
        server.route("POST", "/apiv2/tickets.json", req -> {
            JsonObject ticket = req.jsonObject().getAsJsonObject("ticket");
            if (ticket == null || !ticket.has("comment")) {
                return StubServer.json(422, JsonParser.parseString("{\"error\": \"RecordInvalid\"}"));
            }
            ticket.addProperty("id", routes.tickets.size() + 1);
            ticket.addProperty("status", "new");
            routes.tickets.add(ticket);
            JsonObject answer = new JsonObject();
            answer.add("ticket", ticket);
            return StubServer.json(201, answer);
        });
        server.register(MainRoutes.class, routes);
    }

    /** The last subject mailed to the address, or null. */
    public String mailTo(String address) {
        return mails.get(address);
    }

    /** The pin last sent to the phone, or null (what the user reads off the phone's SMS). */
    public String pinTo(String phone) {
        for (java.util.Map.Entry<String, String> pin : pins.entrySet()) {
            if (pin.getValue().endsWith(" " + phone)) {
                return pin.getKey();
            }
        }
        return null;
    }

    private StubServer.Reply updateStaff(StubServer.Req req, JsonObject user) {
        synchronized (server.store) {
            for (JsonObject company : server.companiesOf(user)) {
                JsonObject staff = StubServer.staffOf(company, user);
                if (staff.get("staffId").getAsString().equals(req.path(1))) {
                    JsonObject body = req.jsonObject();
                    for (String field : new String[]{"staffUserPhone", "staffUserEmail", "bankCardList"}) {
                        if (body.has(field)) {
                            staff.add(field, body.get(field));
                        }
                    }
                    return ok(staff);
                }
            }
            return fail(1001, "只能修改自己的员工信息");
        }
    }

    private StubServer.Reply bindRequest(StubServer.Req req, JsonObject user) {
        boolean bind = req.path(1).equals("bind");
        String name = String.valueOf(req.query("username"));
        boolean phone = UserRoutes.isPhone(name);
        if (!phone && !UserRoutes.isEmail(name)) {
            return fail(1000, "账号格式不正确");
        }
        String field = phone ? "phone" : "email";
        if (bind ? server.auth.userByName(name) != null : !name.equals(text(user, field))) {
            return bind ? fail(2013, "该账号已被绑定") : fail(2007, "该账号未绑定");
        }
        if (phone) {
            pins.put(String.format("%06d", new java.util.Random().nextInt(1000000)), req.path(1) + " " + user.get("userId").getAsString() + " " + name);
        } else {
            mails.put(name, bind ? "绑定邮箱确认" : "解绑邮箱确认");
        }
        return ok(null);
    }

    private StubServer.Reply bindByPin(StubServer.Req req, JsonObject user) {
        String pending = pins.get(req.path(2));
        String[] parts = pending == null ? new String[0] : pending.split(" ");
        if (parts.length != 3 || !parts[0].equals(req.path(1)) || !parts[1].equals(user.get("userId").getAsString())) {
            return fail(2005, "验证码不正确");
        }
        pins.remove(req.path(2));
        if (parts[0].equals("bind")) {
            user.addProperty("phone", parts[2]);
        } else {
            user.remove("phone");
        }
        return ok(null);
    }

    private JsonObject traveller(String id, JsonObject user) {
        JsonObject traveller = Store.first(server.store.array("mainTravellers"), "travellerId", id);
        return traveller != null && text(traveller, "userId").equals(user.get("userId").getAsString()) ? traveller : null;
    }

    /** Creates a traveller of the user, or replaces the one with the id given. */
    private StubServer.Reply saveTraveller(JsonObject body, String id, JsonObject user) {
        if (text(body, "name").isEmpty()) {
            // A frequent traveller (v3) comes with its Chinese or English name parts only.
            String en = text(body, "enLastName").isEmpty() ? "" : text(body, "enLastName") + "/" + text(body, "enFirstName");
            body.addProperty("name", text(body, "zhName").isEmpty() ? en : text(body, "zhName"));
        }
        if (text(body, "name").isEmpty()) {
            return fail(2001, "请填写出行人姓名");
        }
        synchronized (server.store) {
            JsonObject old = id.isEmpty() ? null : traveller(id, user);
            if (!id.isEmpty() && old == null) {
                return fail(2007, "出行人不存在");
            }
            body.addProperty("travellerId", old == null ? server.store.newId("T") : id);
            body.add("userId", user.get("userId"));
            body.addProperty("createTime", old == null ? LocalDateTime.now(BEIJING).format(TIME) : text(old, "createTime"));
            JsonArray all = server.store.array("mainTravellers");
            if (old != null) {
                all.set(indexOf(all, old), body);
            } else {
                all.add(body);
            }
            return ok(body);
        }
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    /** A delegation from the user's staff (origin) to a colleague of the same company (agent). */
    private StubServer.Reply saveAgent(JsonObject body, String id, JsonObject user) {
        synchronized (server.store) {
            JsonObject origin = null;
            JsonObject company = null;
            for (JsonObject each : server.companiesOf(user)) {
                if (StubServer.staffOf(each, user).get("staffId").getAsString().equals(text(body, "origin"))) {
                    origin = StubServer.staffOf(each, user);
                    company = each;
                }
            }
            if (origin == null) {
                return fail(1001, "只能授权自己的审批");
            }
            if (text(body, "agent").equals(text(origin, "staffId"))) {
                return fail(1000, "不能选择自己");
            }
            if (Store.first(company.getAsJsonArray("staffs"), "staffId", text(body, "agent")) == null) {
                return fail(2007, "被授权人不是本公司员工");
            }
            JsonObject old = id == null ? null : Store.first(server.store.array("mainAgents"), "agentContractId", id);
            if (id != null && (old == null || !text(old, "origin").equals(text(origin, "staffId")))) {
                return fail(2007, "授权不存在");
            }
            body.addProperty("agentContractId", old == null ? server.store.newId("AG") : id);
            body.addProperty("createdAt", old == null ? LocalDateTime.now(BEIJING).format(TIME) : text(old, "createdAt"));
            JsonArray all = server.store.array("mainAgents");
            if (old != null) {
                all.set(indexOf(all, old), body);
            } else {
                all.add(body);
            }
            return ok(body);
        }
    }

    private StubServer.Reply checkIn(StubServer.Req req, JsonObject user) {
        JsonObject record = req.jsonObject();
        JsonObject company = server.company(text(record, "companyId"));
        JsonObject me = company == null ? null : StubServer.staffOf(company, user);
        if (me == null || !me.get("staffId").getAsString().equals(text(record, "staffId"))) {
            return fail(1001, "不是该公司的员工");
        }
        if (text(record, "locationName").isEmpty()) {
            return fail(2001, "没有签到地点");
        }
        record.addProperty("signId", server.store.newId("SG"));
        record.add("userId", user.get("userId"));
        record.addProperty("signTime", LocalDateTime.now(BEIJING).format(TIME));
        server.store.array("mainCheckIns").add(record);
        return ok(record);
    }

    /** The check-ins whose field has the value, signed from startSignDate to endSignDate (days, both included). */
    private StubServer.Reply checkIns(StubServer.Req req, String field, String value) {
        LocalDate start = LocalDate.parse(req.query("startSignDate"));
        LocalDate end = LocalDate.parse(req.query("endSignDate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : Store.where(server.store.array("mainCheckIns"), field, value)) {
            LocalDate day = LocalDate.parse(text(record, "signTime").substring(0, 10));
            if (!day.isBefore(start) && !day.isAfter(end)) {
                found.add(record);
            }
        }
        if (found.isEmpty()) {
            return fail(2007, "没有签到记录");
        }
        found.sort(Comparator.comparing((JsonObject r) -> text(r, "signTime")).reversed());
        return ok(page(found, 0, req.queryInt("size", 2000)));
    }

    private StubServer.Reply saveInvoice(StubServer.Req req, JsonObject user) {
        JsonObject invoice = req.jsonObject();
        synchronized (server.store) {
            for (JsonObject saved : Store.where(server.store.array("accountInvoices"), "invoiceDataCode", text(invoice, "invoiceDataCode"))) {
                if (text(saved, "invoiceNumber").equals(text(invoice, "invoiceNumber"))) {
                    return fail(1001, "此发票已经记过账了");
                }
            }
            invoice.addProperty("invoiceId", server.store.newId("INV"));
            invoice.add("userId", user.get("userId"));
            server.store.array("accountInvoices").add(invoice);
            return ok(invoice);
        }
    }

    /** The invoice web API: its templates, or one invoice checked against the registry. */
    private StubServer.Reply webServlet(StubServer.Req req) {
        JsonObject answer = new JsonObject();
        if ("getSimpleDataModel".equals(req.query("methodName"))) {
            answer.addProperty("RtnCode", "00");
            for (java.util.Map.Entry<String, JsonElement> template : server.store.object("mainInvoiceTemplates").entrySet()) {
                answer.add(template.getKey(), template.getValue());
            }
            return StubServer.json(200, answer);
        }
        JsonObject sent = JsonParser.parseString(req.query("requestJson")).getAsJsonObject();
        JsonObject invoice = registered(text(sent, "FPDM"), text(sent, "FPHM"));
        // every field sent must agree with the registry: date (yyyyMMdd), amount before tax, last six of the check code
        boolean agrees = invoice != null
                && (!sent.has("FPRQ") || text(sent, "FPRQ").equals(text(invoice, "billingTime").replace("-", "")))
                && (!sent.has("FPJE") || amount(text(sent, "FPJE")) == amount(text(invoice, "totalAmount")))
                && (!sent.has("JYM") || text(invoice, "checkCode").endsWith(text(sent, "JYM")));
        return StubServer.json(200, agrees ? checked(invoice) : notFound());
    }

    private JsonObject registered(String code, String number) {
        for (JsonObject invoice : Store.where(server.store.array("mainTaxInvoices"), "invoiceDataCode", code)) {
            if (text(invoice, "invoiceNumber").equals(number)) {
                return invoice;
            }
        }
        return null;
    }

    /** A successful check: the registry's invoice, with the number of times it has been checked. */
    private static JsonObject checked(JsonObject invoice) {
        synchronized (invoice) {
            invoice.addProperty("checkNum", String.valueOf(Integer.parseInt(text(invoice, "checkNum").isEmpty() ? "0" : text(invoice, "checkNum")) + 1));
        }
        JsonObject answer = invoice.deepCopy();
        answer.addProperty("RtnCode", "00");
        answer.addProperty("resultCode", "1000");
        answer.addProperty("resultMsg", "查验成功");
        return answer;
    }

    private static JsonObject notFound() {
        JsonObject answer = new JsonObject();
        answer.addProperty("RtnCode", "00");
        answer.addProperty("resultCode", "1001");
        answer.addProperty("resultMsg", "查无此票");
        return answer;
    }

    private static double amount(String text) {
        try {
            return Math.round(Double.parseDouble(text) * 100) / 100.0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The text of an invoice QR code: "01,type,code,number,amount,yyyyMMdd,check code,...". */
    private StubServer.Reply byQrText(StubServer.Req req, JsonElement scanStr) {
        if (!tokens.contains(text(req.jsonObject(), "token"))) {
            return StubServer.json(200, JsonParser.parseString("{\"RtnCode\": \"99\", \"resultMsg\": \"token无效\"}"));
        }
        String[] parts = scanStr == null || scanStr.isJsonNull() ? new String[0] : scanStr.getAsString().split(",");
        JsonObject invoice = parts.length < 7 ? null : registered(parts[2], parts[3]);
        boolean agrees = invoice != null && parts[5].equals(text(invoice, "billingTime").replace("-", ""))
                && text(invoice, "checkCode").endsWith(parts[6].length() > 6 ? parts[6].substring(parts[6].length() - 6) : parts[6]);
        if (!agrees) {
            return StubServer.json(200, notFound());
        }
        JsonObject answer = new JsonObject();
        JsonObject result = checked(invoice);
        for (String field : new String[]{"RtnCode", "resultCode", "resultMsg"}) {
            answer.add(field, result.remove(field));
        }
        answer.addProperty("invoiceResult", result.toString());
        return StubServer.json(200, answer);
    }

    /** A photo of an invoice: the QR code printed on it is read and checked as if scanned. */
    private StubServer.Reply ocr(StubServer.Req req) throws Exception {
        JsonObject body = req.jsonObject();
        String text = null;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text(body, "image"))));
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // not a picture, or no QR code in it
        }
        if (text == null) {
            JsonObject answer = notFound();
            answer.addProperty("resultCode", "1002");
            answer.addProperty("resultMsg", "未能识别发票");
            return StubServer.json(200, answer);
        }
        return byQrText(req, new com.google.gson.JsonPrimitive(text));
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
                boolean open = (!step.has("state") || step.get("state").getAsInt() == 0) && !"true".equals(text(step, "archived"));
                if (myId.equals(text(step, "target")) && open) {
                    JsonObject sender = Store.first(company.getAsJsonArray("staffs"), "staffId", text(document, "staffId"));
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
        found.sort(Comparator.comparing((JsonObject s) -> text(s, "submitTime")).reversed());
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
        Comparator<JsonObject> order = Comparator.comparing((JsonObject d) -> text(d, sort[0]));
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

    static int intOf(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsInt() : -1;
    }
}
