// Stand-in server (stubs/server): log in, tokens, the user, registration and password reset, key values.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Paths: POST /token on the auth host (password and refresh_token grants; a wrong password is refused as OAuth
 * does, HTTP 400 {"error": "invalid_grant"}), GET rest/user, POST rest/user/deviceToken, GET v3/user/id,
 * DELETE v3/user/token, GET v3/user/register/available, POST v3/user/register (form fields), GET and POST v3/user/id/resetPwd,
 * GET rest/keyValue and rest/keyValue/{name}.
 */
public final class UserRoutes {

    /** Pins sent by "SMS": pin -> phone number. */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    /** The last pin sent to each number, for whoever reads that phone (a test). */
    private final Map<String, String> lastPin = new ConcurrentHashMap<>();
    /** Mails sent: address -> the last subject. */
    private final Map<String, String> mails = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final StubServer server;

    private UserRoutes(StubServer server) {
        this.server = server;
    }

    static UserRoutes register(StubServer server) {
        UserRoutes routes = new UserRoutes(server);
        server.route("POST", "/token", routes::token);
        server.route("GET", "/rest/user", req -> {
            JsonObject user = server.auth.user(req);
            return user == null ? unauthorized() : ok(publicUser(user));
        });
        server.route("POST", "/rest/user/deviceToken", req -> {
            JsonObject user = server.auth.user(req);
            if (user == null) {
                return unauthorized();
            }
            user.add("deviceToken", req.jsonObject().get("token"));
            return ok(null);
        });
        server.route("GET", "/v3/user/id", req -> {
            JsonObject user = server.auth.user(req);
            if (user == null) {
                return unauthorized();
            }
            JsonArray accounts = new JsonArray();
            addAccount(accounts, user, "email", 0);
            addAccount(accounts, user, "phone", 1);
            return ok(accounts);
        });
        server.route("DELETE", "/v3/user/token", req -> {
            server.auth.revoke(req);
            // the app reads a finished sign-out from rc 2000
            return fail(2000, "已退出登录");
        });
        server.route("GET", "/v3/user/register/available", routes::available);
        server.route("POST", "/v3/user/register", routes::registerUser);
        server.route("GET", "/v3/user/id/resetPwd", routes::sendReset);
        server.route("POST", "/v3/user/id/resetPwd", routes::resetPassword);
        server.route("GET", "/rest/keyValue", req -> ok(server.store.array("keyValues")));
        server.route("GET", "/rest/keyValue/([^/]+)", req -> {
            JsonObject keyValue = Store.first(server.store.array("keyValues"), "keyName", req.path(1));
            return keyValue == null ? fail(2007, "没有数据") : ok(keyValue);
        });
        server.register(UserRoutes.class, routes);
        return routes;
    }

    /** The last pin "sent" to a phone number, or null. */
    public String lastPin(String phone) {
        return lastPin.get(phone);
    }

    /** Whether a mail went to the address. */
    public boolean mailed(String address) {
        return mails.containsKey(address);
    }

    private StubServer.Reply token(StubServer.Req req) {
        String grant = req.form("grant_type");
        JsonObject error = new JsonObject();
        if ("password".equals(grant)) {
            JsonObject user = server.auth.userByName(req.form("username"));
            if (user != null && user.get("password").getAsString().equals(req.form("password"))) {
                return StubServer.json(200, server.auth.issue(user.get("username").getAsString()));
            }
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "Bad credentials");
        } else if ("refresh_token".equals(grant)) {
            String username = server.auth.takeRefresh(req.form("refresh_token"));
            if (username != null) {
                return StubServer.json(200, server.auth.issue(username));
            }
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "Invalid refresh token");
        } else {
            error.addProperty("error", "unsupported_grant_type");
        }
        return StubServer.json(400, error);
    }

    private StubServer.Reply available(StubServer.Req req) {
        String username = req.query("username");
        if (!isPhone(username) && !isEmail(username)) {
            return fail(1000, "账号格式不正确");
        }
        if (server.auth.userByName(username) != null) {
            return fail(2013, "该账号已存在");
        }
        if (isPhone(username)) {
            sendPin(username);
        }
        return ok(null);
    }

    private StubServer.Reply registerUser(StubServer.Req req) {
        String username = req.form("username");
        String password = req.form("password");
        if (server.auth.userByName(username) != null) {
            return fail(2013, "该账号已存在");
        }
        if (isPhone(username)) {
            String phone = pins.get(String.valueOf(req.form("token")));
            if (!username.equals(phone)) {
                return fail(2005, "验证码不正确");
            }
            pins.remove(req.form("token"));
        } else if (isEmail(username)) {
            // No mail is sent, and the account is created at once without waiting for a
            // confirmation. The address and a subject are only recorded, so a test can check
            // mailed(address).
            mails.put(username, "注册确认");
        } else {
            return fail(1000, "账号格式不正确");
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", password);
        user.addProperty("userId", server.store.newId("U"));
        user.addProperty("nickname", username);
        user.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        user.addProperty(isPhone(username) ? "phone" : "email", username);
        server.store.array("users").add(user);
        return ok(null);
    }

    private StubServer.Reply sendReset(StubServer.Req req) {
        String username = req.query("username");
        JsonObject user = server.auth.userByName(username);
        if (user == null) {
            return fail(2002, "该账号不存在");
        }
        if (isPhone(username)) {
            sendPin(username);
        } else {
            // No reset mail is sent. Only the address and subject are recorded, for
            // mailed(address) to report.
            mails.put(username, "重置密码");
        }
        return ok(null);
    }

    private StubServer.Reply resetPassword(StubServer.Req req) {
        JsonObject body = req.jsonObject();
        JsonElement token = body.get("token");
        String phone = token == null ? null : pins.remove(token.getAsString());
        if (phone == null) {
            return fail(2005, "验证码不正确");
        }
        JsonObject user = server.auth.userByName(phone);
        if (user == null) {
            return fail(2002, "该账号不存在");
        }
        user.add("password", body.get("password"));
        return ok(null);
    }

    private void sendPin(String phone) {
        // No text message goes out here. The pin is only kept in pins, so registration or reset
        // can check it, and in lastPin, so a test can read it. The pin is zero-padded to six
        // digits, so a draw of 42 gives 000042.
        String pin = String.format("%06d", random.nextInt(1000000));
        pins.put(pin, phone);
        lastPin.put(phone, pin);
    }

    private static void addAccount(JsonArray accounts, JsonObject user, String field, int type) {
        if (user.has(field)) {
            JsonObject account = new JsonObject();
            account.addProperty("type", type);
            account.add("username", user.get(field));
            accounts.add(account);
        }
    }

    static JsonObject publicUser(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("username");
        return info;
    }

    static StubServer.Reply unauthorized() {
        JsonObject error = new JsonObject();
        error.addProperty("error", "unauthorized");
        return StubServer.json(401, error);
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
