/*
 * Adds an HTTP Basic Authorization header to each request in the OkHttp chain, built from the
 * username and password given at construction and encoded as UTF-8.
 */
package com.obdevo.nortavel.net.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口固定安全登录的头文件
 */
public final class BasicAuthenticatorInterceptor implements Interceptor {

    private final String username;
    private final String password;

    public BasicAuthenticatorInterceptor(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request != null ? request.newBuilder() : null;
        if (builder != null) {
            // header() replaces any existing Authorization value instead of appending, so the
            // request carries exactly one; e.g. user "a" with password "b" yields "Basic YTpi".
            builder = builder.header("Authorization", Credentials.basic(this.username, this.password, Charset.forName("UTF-8")));
        } else {
            builder = null;
        }
        return chain.proceed(builder.build());
    }
}
