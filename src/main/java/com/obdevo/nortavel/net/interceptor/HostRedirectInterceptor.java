package com.obdevo.nortavel.net.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting that points the app at another server: when the system property nortavel.server holds a
 * base URL (e.g. http://127.0.0.1:8089, the stand-in server of stubs/server on this machine), every request
 * goes there instead, keeping its path and query and telling the host it was meant for in X-Original-Host.
 * Without the property the hosts the code names are used.
 */
public class HostRedirectInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty("nortavel.server");
        if (server == null || server.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).header("X-Original-Host", request.url().host()).build());
    }
}
