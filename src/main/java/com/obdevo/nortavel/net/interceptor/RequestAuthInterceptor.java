/*
 * Reads the stored OAuth access token on every request and, when one is present, sets a Bearer
 * Authorization header before passing the request on.
 */
package com.obdevo.nortavel.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs api requests with the stored OAuth access token, once the user has logged in.
 */
public class RequestAuthInterceptor implements Interceptor {

    private final Context context;

    public RequestAuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read for each request rather than cached, so a token saved or cleared in
        // preferences takes effect on the next call.
        String token = PreferenceUtils.getInstance(context).getCustomString("oauth_access_token");
        if (!TextUtils.isEmpty(token)) {
            // header() replaces any Authorization value the request already carried.
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return chain.proceed(request);
    }
}
