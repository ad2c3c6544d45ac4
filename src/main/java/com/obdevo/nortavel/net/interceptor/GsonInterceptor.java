/*
 * Reorders the keys of JSON POST bodies by StringComparator at every nesting level before sending.
 * intercept copies the body into a buffer and parses it with the shared lenient Gson. For an
 * object or array, sort rewrites the tree in place and the request is rebuilt from the modified
 * tree. sort recurses through arrays and objects and leaves primitives and nulls alone.
 */
package com.obdevo.nortavel.net.interceptor;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obdevo.nortavel.net.StringComparator;
import com.obdevo.nortavel.utils.NotEmptyStringSerializer;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * For POST requests whose body is a JSON object or array, the body is read as UTF-8 text, sort is
 * run on its Gson tree and the sorted tree is sent instead. Other methods and bodies pass through
 * unchanged.
 */
public class GsonInterceptor implements Interceptor {

    /**
     * Static and shared by every instance; lenient mode lets fromJson accept some input that
     * strict JSON parsing would reject.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(String.class, new NotEmptyStringSerializer())
            .setLenient()
            .create();

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if ("POST".equalsIgnoreCase(request.method())) {
            RequestBody body = request.body();
            if (body != null) {
                Buffer buf = new Buffer();
                body.writeTo(buf);
                String jsonString = buf.readUtf8();
                JsonElement jsonElement = null;
                try {
                    jsonElement = gson.fromJson(jsonString, JsonElement.class);
                } catch (JsonParseException e) {
                    // A body that is not JSON, such as a photo or a form, is sent unchanged.
                }
                // A body that parses to a primitive, such as 42, is sent as it was.
                if (jsonElement != null && (jsonElement.isJsonObject() || jsonElement.isJsonArray())) {
                    sort(jsonElement);
                    // The new body keeps the original content type, and toString writes compact
                    // JSON, so whitespace in the original body is dropped.
                    request = request.newBuilder()
                            .post(RequestBody.create(body.contentType(), jsonElement.toString()))
                            .build();
                }
            }
        }
        return chain.proceed(request);
    }

    public static void sort(JsonElement jsonElement) {
        if (jsonElement.isJsonNull()) {
            return;
        }
        if (jsonElement.isJsonPrimitive()) {
            return;
        } else if (jsonElement.isJsonArray()) {
            for (JsonElement element : jsonElement.getAsJsonArray()) {
                sort(element);
            }
        } else if (jsonElement.isJsonObject()) {
            // Entries are copied into the sorted map first, because the loop below changes the
            // object's own members.
            Map<String, JsonElement> map = new TreeMap<>(new StringComparator());
            for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                // Removing and re-adding moves the key to the end of the object's
                // insertion-ordered members, so after the loop they appear in comparator order;
                // e.g. {"b":1,"a":2} becomes {"a":2,"b":1} if the comparator puts a first.
                jsonElement.getAsJsonObject().remove(entry.getKey());
                jsonElement.getAsJsonObject().add(entry.getKey(), entry.getValue());
                sort(entry.getValue());
            }
        }
    }
}
