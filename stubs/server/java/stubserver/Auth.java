// Stand-in server (stubs/server): the users it holds and the OAuth tokens it hands out.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users come from users.json (username, password, userId, nickname ...). The token endpoint hands out an access
 * and a refresh token; an api request names its user by "Authorization: Bearer access-token".
 */
public class Auth {

    static final long EXPIRES_IN = 7200;

    private final StubServer server;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    Auth(StubServer server) {
        this.server = server;
    }

    /** The user whose username, e-mail or phone is the name given, or null. */
    public JsonObject userByName(String username) {
        synchronized (server.store) {
            for (String field : new String[]{"username", "email", "phone"}) {
                JsonObject user = Store.first(server.store.array("users"), field, username);
                if (user != null) {
                    return user;
                }
            }
            return null;
        }
    }

    /** A new token pair for the user, as the OAuth token endpoint answers it. */
    public JsonObject issue(String username) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        refreshTokens.put(refresh, username);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "bearer");
        token.addProperty("refresh_token", refresh);
        token.addProperty("expires_in", EXPIRES_IN);
        token.addProperty("scope", "all");
        return token;
    }

    /** The user named by a refresh token, or null; the token is used up. */
    public String takeRefresh(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.remove(refreshToken);
    }

    /** The user of the request's bearer token, or null. */
    public JsonObject user(StubServer.Req req) {
        String header = req.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String username = accessTokens.get(header.substring("Bearer ".length()));
        return username == null ? null : userByName(username);
    }

    public void revoke(StubServer.Req req) {
        String header = req.header("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            accessTokens.remove(header.substring("Bearer ".length()));
        }
    }
}
