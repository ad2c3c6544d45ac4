// Stand-in server (stubs/server): its data, read from the data files it ships and changed by what the app sends.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each data file stubserver/NAME.json (from stubs/server/data) is read once per server, on first use; what the
 * handlers change stays in memory for the life of that server.
 */
public class Store {

    private final Map<String, JsonElement> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private String shipped;

    public synchronized JsonElement file(String name) {
        JsonElement element = files.get(name);
        if (element == null) {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubserver/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("no data file " + name + ".json");
                }
                element = JsonParser.parseString(StubServer.readAll(in));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(name, element);
        }
        return element;
    }

    public JsonArray array(String name) {
        return file(name).getAsJsonArray();
    }

    public JsonObject object(String name) {
        return file(name).getAsJsonObject();
    }

    /** The members of the array whose field equals value (compared as strings). */
    public static List<JsonObject> where(JsonArray array, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(String.valueOf(value))) {
                found.add(object);
            }
        }
        return found;
    }

    public static JsonObject first(JsonArray array, String field, Object value) {
        List<JsonObject> found = where(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A new id, unique within this server and held by no record of the data files it ships. */
    public synchronized String newId(String prefix) {
        String id;
        do {
            id = prefix + ids.incrementAndGet();
        } while (shippedData().contains("\"" + id + "\""));
        return id;
    }

    /** The text of all data files as shipped, read once. */
    private String shippedData() {
        if (shipped == null) {
            StringBuilder text = new StringBuilder();
            try {
                File dir = new File(Store.class.getClassLoader().getResource("stubserver/users.json").toURI()).getParentFile();
                for (File data : dir.listFiles((d, name) -> name.endsWith(".json"))) {
                    text.append(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
                }
            } catch (java.io.IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            shipped = text.toString();
        }
        return shipped;
    }

    /** A field as text; "" when the object, the field or its value is missing. */
    public static String text(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? "" : object.get(field).getAsString();
    }

    /** One page of a list: page counts from 0 unless firstPage is 1. */
    public static JsonArray page(List<? extends JsonElement> all, int page, int size, int firstPage) {
        JsonArray result = new JsonArray();
        int from = Math.max(0, (page - firstPage) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            result.add(all.get(i));
        }
        return result;
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
