/*
 * Percent-encodes curly braces in each request's query as %7B and %7D, keeping the rest of the raw
 * query and the fragment, then proceeds with the new URL. A URISyntaxException from the rebuild is
 * rethrown unchecked through sneakyThrow, since intercept may only declare IOException.
 */
package com.obdevo.nortavel.net.interceptor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 处理带JSON字符串的URL地址（{}不转义）
 */
public final class UrlFormatInterceptor implements Interceptor {
    /**
     * When the query contains "{", the URI is rebuilt from its raw, still-escaped query, with
     * braces quoted.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            URI uri = request.url().uri();

            if (uri.getQuery() != null) {
                CharSequence charSequence = uri.getQuery();
                if (charSequence.length() > 0) {
                    charSequence = uri.getQuery();
                    if (charSequence.toString().contains("{")) {
                        // Only the base goes through the URI constructor; the raw query and
                        // fragment are appended as text so their existing escapes are not encoded
                        // again, e.g. raw query p={x} becomes p=%7Bx%7D.
                        uri = new URI(new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null)
                                + "?" + uri.getRawQuery().replace("{", "%7B").replace("}", "%7D")
                                + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : ""));
                    }
                }
            }
            request = request.newBuilder().url(uri.toURL()).build();
            return chain.proceed(request);
        } catch (URISyntaxException e) {
            throw UrlFormatInterceptor.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as it
        // is; the RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}
