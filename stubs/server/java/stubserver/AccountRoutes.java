// Stand-in server (stubs/server): expense entries, pay accounts, invoice OCR and library, exchange rates, receipts login.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.Store.text;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths (api host unless named): GET rest/accounts/types; GET rest/accounts?reimbursed&page&size and
 * rest/accounts/findByDate?startDate&endDate&page&size ({content}; rc 2007 an empty page, rc 2012 a range over
 * MAX_RANGE_DAYS); POST rest/accounts and PUT rest/accounts/{id} (multipart: "account" = {"account": Account},
 * "files" = images); POST rest/accounts/copy (Account); DELETE rest/accounts/{id}; GET rest/company/{c}/payAccount;
 * GET rest/invoice/{invoiceId}; GET /invoice (the library: my unreimbursed entries made from a recognised invoice);
 * POST dbot/invoice/ocr (a photo: the invoice QR code in it is decoded and becomes an invoice and an unsaved entry)
 * and GET dbot/invoice/{id}; platform host: POST platform/open/v1/train/trafficNo/validate; exchange-rate web API:
 * GET onebox/exchange/currency?key&from&to; receipts host: GET rest/company/{c}/token/generate.
 * Data: accounts.json (Account fields plus the owner's userId), accountOcr.json (recognised invoices),
 * accountInvoices.json (checked invoices), accountPayAccounts.json, accountTypes.json, accountMarketRates.json.
 */
public final class AccountRoutes {

    static final int MAX_RANGE_DAYS = 366;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;
    /** Receipts login tokens handed out: token -> companyId. */
    private final Map<String, String> receiptsTokens = new ConcurrentHashMap<>();

    private AccountRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        AccountRoutes r = new AccountRoutes(server);
        server.route("GET", "/rest/accounts/types", req -> ok(server.store.array("accountTypes")));
        server.userRoute("GET", "/rest/accounts/findByDate", r::findByDate);
        server.userRoute("GET", "/rest/accounts", (req, user) -> {
            boolean reimbursed = Boolean.parseBoolean(req.query("reimbursed"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject account : r.accountsOf(user)) {
                if (reimbursed == !isEmpty(account, "reimburseId")) {
                    found.add(account);
                }
            }
            return r.page(found, req);
        });
        server.userRoute("POST", "/rest/accounts", (req, user) -> r.save(req, user, null));
        server.userRoute("POST", "/rest/accounts/copy", (req, user) -> {
            JsonObject account = req.jsonObject().deepCopy();
            account.remove("accountsId");
            account.remove("reimburseId");
            return ok(r.store(account, user, new ArrayList<>()));
        });
        server.userRoute("PUT", "/rest/accounts/([^/]+)", (req, user) -> r.save(req, user, req.path(1)));
        server.userRoute("DELETE", "/rest/accounts/([^/]+)", (req, user) -> {
            JsonObject account = r.account(req.path(1), user);
            if (account == null) {
                return fail(2007, "没有找到该账目");
            }
            if (!isEmpty(account, "reimburseId")) {
                return fail(2014, "该账目已在报销单中，不能删除");
            }
            server.store.array("accounts").remove(account);
            for (JsonObject invoice : Store.where(server.store.array("accountInvoices"), "accountId", req.path(1))) {
                invoice.remove("accountId");
            }
            return ok(null);
        });
        server.userRoute("GET", "/rest/company/([^/]+)/payAccount", (req, user) -> {
            JsonObject company = server.company(req.path(1));
            if (company == null || StubServer.staffOf(company, user) == null) {
                return fail(1001, "没有权限查看该公司的账户");
            }
            List<JsonObject> accounts = Store.where(server.store.array("accountPayAccounts"), "companyId", req.path(1));
            return accounts.isEmpty() ? fail(2007, "该公司没有可用的支付账户") : ok(toArray(accounts));
        });
        server.userRoute("GET", "/rest/invoice/([^/]+)", (req, user) -> {
            JsonObject invoice = Store.first(server.store.array("accountInvoices"), "invoiceId", req.path(1));
            return invoice == null || !owned(invoice, user) ? fail(2007, "没有找到该发票") : ok(invoice);
        });
        server.userRoute("GET", "/invoice", (req, user) -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject account : r.accountsOf(user)) {
                if (!isEmpty(account, "invoiceIdV2") && isEmpty(account, "reimburseId")) {
                    found.add(account);
                }
            }
            return r.page(found, req);
        });
        server.userRoute("POST", "/dbot/invoice/ocr", r::ocr);
        server.userRoute("GET", "/dbot/invoice/([^/]+)", (req, user) -> {
            JsonObject invoice = Store.first(server.store.array("accountOcr"), "id", req.path(1));
            return invoice == null || !owned(invoice, user) ? error(404, "INVOICE_NOT_FOUND") : StubServer.json(200, invoice);
        });
        server.route("POST", "/platform/open/v1/train/trafficNo/validate", r::validateTrafficNo);
        server.route("GET", "/onebox/exchange/currency", r::exchange);
        server.userRoute("GET", "/rest/company/([^/]+)/token/generate", (req, user) -> {
            JsonObject company = server.company(req.path(1));
            if (company == null || StubServer.staffOf(company, user) == null) {
                return fail(1001, "没有权限");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            r.receiptsTokens.put(token, req.path(1));
            JsonObject data = new JsonObject();
            data.addProperty("drAccessToken", token);
            data.addProperty("expiration", 120);
            return ok(data);
        });
        server.register(AccountRoutes.class, r);
    }

    /** The company a receipts login token was handed out for, or null. */
    public String receiptsCompany(String token) {
        return receiptsTokens.get(token);
    }

    private List<JsonObject> accountsOf(JsonObject user) {
        List<JsonObject> found = Store.where(server.store.array("accounts"), "userId", user.get("userId").getAsString());
        found.sort(Comparator.comparing((JsonObject a) -> text(a, "accountDate")).reversed());
        return found;
    }

    private JsonObject account(String id, JsonObject user) {
        JsonObject account = Store.first(server.store.array("accounts"), "accountsId", id);
        return account != null && owned(account, user) ? account : null;
    }

    private StubServer.Reply page(List<JsonObject> all, StubServer.Req req) {
        JsonArray content = Store.page(all, req.queryInt("page", 0), req.queryInt("size", 50), 0);
        if (content.size() == 0) {
            return fail(2007, "没有记录");
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        data.addProperty("totalElements", all.size());
        return ok(data);
    }

    private StubServer.Reply findByDate(StubServer.Req req, JsonObject user) {
        LocalDate start = LocalDate.parse(req.query("startDate"));
        LocalDate end = LocalDate.parse(req.query("endDate"));
        if (ChronoUnit.DAYS.between(start, end) + 1 > MAX_RANGE_DAYS) {
            return fail(2012, "查询的时间范围过大");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject account : accountsOf(user)) {
            String date = text(account, "accountDate");
            if (date.length() >= 10 && !LocalDate.parse(date.substring(0, 10)).isBefore(start)
                    && !LocalDate.parse(date.substring(0, 10)).isAfter(end)) {
                found.add(account);
            }
        }
        return page(found, req);
    }

    /** A new entry (id null) or a change to one of mine, from the multipart body the app sends. */
    private StubServer.Reply save(StubServer.Req req, JsonObject user, String id) {
        JsonObject account = null;
        List<String> files = new ArrayList<>();
        for (String[] part : multipart(req)) {
            if ("account".equals(part[0])) {
                account = JsonParser.parseString(part[2]).getAsJsonObject().getAsJsonObject("account");
            } else if ("files".equals(part[0])) {
                // Only the part's file name is kept and its content is dropped, so the URL that
                // addFiles builds from it leads to no stored photo, unlike the server, which keeps
                // the uploaded image.
                files.add(part[1]);
            }
        }
        if (account == null) {
            return fail(1000, "缺少账目信息");
        }
        if (id == null) {
            account.remove("accountsId");
            return ok(store(account, user, files));
        }
        JsonObject stored = account(id, user);
        if (stored == null) {
            return fail(2007, "没有找到该账目");
        }
        for (String field : new String[]{"accountsId", "userId", "createdAt", "reimburseId", "invoiceId", "invoiceIdV2", "oid"}) {
            if (stored.has(field)) {
                account.add(field, stored.get(field));
            } else {
                account.remove(field);
            }
        }
        JsonArray attachments = account.has("fileRepertories") && account.get("fileRepertories").isJsonArray()
                ? account.getAsJsonArray("fileRepertories") : new JsonArray();
        addFiles(attachments, id, files);
        account.add("fileRepertories", attachments);
        account.addProperty("updatedAt", now());
        for (String field : new ArrayList<>(stored.keySet())) {
            stored.remove(field);
        }
        for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
            stored.add(entry.getKey(), entry.getValue());
        }
        return ok(stored);
    }

    /** Stores a new entry of the user: an id, the owner, dates and the uploaded photos. */
    private JsonObject store(JsonObject account, JsonObject user, List<String> files) {
        String id = server.store.newId("A");
        account.addProperty("accountsId", id);
        account.add("userId", user.get("userId"));
        if (isEmpty(account, "accountDate")) {
            account.addProperty("accountDate", LocalDateTime.now(ZONE).format(LONG));
        }
        if (isEmpty(account, "staffId") && !isEmpty(account, "companyId")) {
            JsonObject company = server.company(text(account, "companyId"));
            JsonObject staff = company == null ? null : StubServer.staffOf(company, user);
            if (staff != null) {
                account.add("staffId", staff.get("staffId"));
            }
        }
        JsonArray attachments = account.has("fileRepertories") && account.get("fileRepertories").isJsonArray()
                ? account.getAsJsonArray("fileRepertories") : new JsonArray();
        addFiles(attachments, id, files);
        account.add("fileRepertories", attachments);
        account.addProperty("createdAt", now());
        account.addProperty("updatedAt", now());
        server.store.array("accounts").add(account);
        if (!isEmpty(account, "invoiceId")) {
            // the checked invoice is booked: the invoice check refuses to book it again
            for (JsonObject invoice : Store.where(server.store.array("accountInvoices"), "invoiceId", text(account, "invoiceId"))) {
                invoice.addProperty("accountId", id);
            }
        }
        return account;
    }

    private void addFiles(JsonArray attachments, String accountsId, List<String> files) {
        for (String name : files) {
            JsonObject attachment = new JsonObject();
            String fileId = server.store.newId("F");
            attachment.addProperty("id", fileId);
            attachment.addProperty("url", "https://files.travel.example/accounts/" + accountsId + "/" + fileId + "-" + name);
            attachments.add(attachment);
        }
    }

    /**
     * Reads the invoice QR code in the photo (version, type code, invoice code, number, amount, yyyyMMdd date,
     * check code ...) and answers {account, invoice}; errors as the OCR service gives them, {"error": CODE}.
     */
    private StubServer.Reply ocr(StubServer.Req req, JsonObject user) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(req.bytes));
        if (image == null) {
            return error(400, "UNREADABLE_IMAGE");
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        Result[] codes;
        try {
            codes = new GenericMultipleBarcodeReader(new QRCodeReader()).decodeMultiple(bitmap);
        } catch (NotFoundException e) {
            return error(400, "NO_INVOICE_FOUND");
        }
        Set<String> texts = new LinkedHashSet<>();
        for (Result code : codes) {
            texts.add(code.getText());
        }
        if (texts.size() > 1) {
            return error(400, "QUANTITY_EXCEEDS_LIMIT");
        }
        String[] fields = texts.iterator().next().split(",");
        if (fields.length < 7 || !fields[4].matches("\\d+(\\.\\d+)?") || !fields[5].matches("\\d{8}")) {
            return error(400, "NOT_SUPPORT_INVOICE");
        }
        String code = fields[2];
        String number = fields[3];
        for (JsonElement element : server.store.array("accountOcr")) {
            JsonObject known = element.getAsJsonObject();
            if (code.equals(text(known, "codeV2")) && number.equals(text(known, "numberV2"))) {
                if (!owned(known, user)) {
                    return error(400, "UNABLE_TO_CHANGE_OWNER");
                }
                if (Store.first(server.store.array("accounts"), "invoiceIdV2", text(known, "id")) != null) {
                    return error(400, "ACCOUNT_ALREADY_EXISTED");
                }
            }
        }
        LocalDate date = LocalDate.parse(fields[5], DateTimeFormatter.BASIC_ISO_DATE);
        double amount = Double.parseDouble(fields[4]);
        String id = server.store.newId("OCR");
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", id);
        invoice.add("userId", user.get("userId"));
        invoice.addProperty("createdAt", LocalDateTime.now(ZONE).withNano(0).toString());
        invoice.addProperty("codeV2", code);
        invoice.addProperty("numberV2", number);
        invoice.addProperty("kindV2", kind(fields[1]));
        invoice.addProperty("typeCode", fields[1]);
        invoice.addProperty("amount", amount);
        invoice.addProperty("date", date.toString());
        boolean complete = !fields[6].isEmpty() && !date.isAfter(LocalDate.now(ZONE));
        invoice.addProperty("validation", complete);
        invoice.addProperty("validationDesc", complete ? "识别成功，发票信息完整" : "识别成功，发票信息不完整");
        invoice.addProperty("source", "OCR");
        invoice.addProperty("url", "https://files.travel.example/invoices/" + id + ".jpg");
        server.store.array("accountOcr").add(invoice);

        JsonObject account = new JsonObject();
        account.addProperty("accountsType", 17);
        account.addProperty("accountDate", date + " 00:00:00");
        account.addProperty("invoiceIdV2", id);
        account.addProperty("invoiceType", kind(fields[1]));
        account.addProperty("invoiceTypeCode", fields[1]);
        for (String n : new String[]{"", "2", "3"}) {
            account.addProperty("accountsSumMoney" + n, amount);
            account.addProperty("currency" + n, "CNY");
        }
        account.addProperty("exchangeRate", 1.0);
        account.addProperty("exchangeRate2", 1.0);
        JsonObject result = new JsonObject();
        result.add("account", account);
        result.add("invoice", invoice);
        return StubServer.json(200, result);
    }

    private static String kind(String typeCode) {
        switch (typeCode) {
            case "01":
                return "增值税专用发票";
            case "04":
                return "增值税普通发票";
            case "10":
                return "增值税电子普通发票";
            case "11":
                return "增值税普通发票（卷式）";
            case "14":
                return "通行费电子发票";
            default:
                return "发票(" + typeCode + ")";
        }
    }

    /** A personal train ticket may be entered once: rc 1 for an unknown train number or a ticket entered before. */
    private StubServer.Reply validateTrafficNo(StubServer.Req req) {
        JsonObject ticket = req.jsonObject();
        JsonObject answer = new JsonObject();
        String trainNo = text(ticket, "trainNo").toUpperCase();
        if (!trainNo.matches("[GCDZTKYSL]?\\d{1,4}")) {
            answer.addProperty("rc", 1);
            answer.addProperty("msg", "车次" + trainNo + "不存在");
            return StubServer.json(200, answer);
        }
        String staffId = ticket.has("staff") && ticket.get("staff").isJsonObject() ? text(ticket.getAsJsonObject("staff"), "staffId") : "";
        String day = LocalDateTime.ofInstant(Instant.ofEpochMilli(ticket.get("departureTime").getAsLong()), ZONE).toLocalDate().toString();
        for (JsonElement element : server.store.array("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if ("11".equals(text(account, "accountsType")) && trainNo.equalsIgnoreCase(text(account, "trafficNo"))
                    && staffId.equals(text(account, "staffId")) && text(account, "accountDate").startsWith(day)
                    && !text(account, "accountsId").equals(text(ticket, "accountsId"))) {
                answer.addProperty("rc", 1);
                answer.addProperty("msg", day + " " + trainNo + "次的车票已记过账");
                return StubServer.json(200, answer);
            }
        }
        answer.addProperty("rc", 0);
        answer.addProperty("msg", "校验通过");
        return StubServer.json(200, answer);
    }

    /** The exchange-rate web API: from and to, each way, from the market rates (CNY per unit). */
    private StubServer.Reply exchange(StubServer.Req req) {
        JsonObject rates = server.store.object("accountMarketRates");
        JsonObject perUnit = rates.getAsJsonObject("cnyPerUnit");
        String from = String.valueOf(req.query("from"));
        String to = String.valueOf(req.query("to"));
        JsonObject answer = new JsonObject();
        if (!perUnit.has(from) || !perUnit.has(to)) {
            answer.addProperty("error_code", 208002);
            answer.addProperty("reason", "不支持的货币：" + (perUnit.has(from) ? to : from));
            answer.add("result", null);
            return StubServer.json(200, answer);
        }
        JsonArray result = new JsonArray();
        result.add(rate(rates, from, to));
        result.add(rate(rates, to, from));
        answer.addProperty("error_code", 0);
        answer.addProperty("reason", "查询成功");
        answer.add("result", result);
        return StubServer.json(200, answer);
    }

    private static JsonObject rate(JsonObject rates, String from, String to) {
        JsonObject perUnit = rates.getAsJsonObject("cnyPerUnit");
        String value = String.format("%.4f", perUnit.get(from).getAsDouble() / perUnit.get(to).getAsDouble());
        JsonObject item = new JsonObject();
        item.addProperty("currencyF", from);
        item.add("currencyF_Name", rates.getAsJsonObject("names").get(from));
        item.addProperty("currencyT", to);
        item.add("currencyT_Name", rates.getAsJsonObject("names").get(to));
        item.addProperty("currencyFD", "1");
        item.addProperty("exchange", value);
        item.addProperty("result", value);
        item.add("updateTime", rates.get("updateTime"));
        return item;
    }

    /** The parts of a multipart body: {name, file name, content}. */
    private static List<String[]> multipart(StubServer.Req req) {
        List<String[]> parts = new ArrayList<>();
        String type = req.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String chunk : req.body.split(Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = chunk.substring(0, split);
            String content = chunk.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.add(new String[]{attribute(headers, "name"), attribute(headers, "filename"), content});
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static StubServer.Reply error(int status, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return StubServer.json(status, body);
    }

    private static boolean owned(JsonObject record, JsonObject user) {
        return user.get("userId").getAsString().equals(text(record, "userId"));
    }

    static boolean isEmpty(JsonObject object, String field) {
        return text(object, field).isEmpty();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static String now() {
        return LocalDateTime.now(ZONE).withNano(0).toString();
    }
}
