/*
 * Keeps a cookie session with the partner API host named in the code. Before a request to that
 * host, cookies stored in PreferenceUtils are added when the request has no Cookie header
 * mentioning userId. After the response, its Set-Cookie values are handed to cacheRFCookie for
 * later requests.
 */
package com.obdevo.nortavel.net.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RFConverterInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Request.Builder builder = request.newBuilder();
        if (host.contains("api.partner.travelapp.example")) {
            String oldListCookie = request.header("Cookie");
            // Each stored cookie goes in as its own Cookie header, added next to any Cookie header
            // already present.
            if (TextUtils.isEmpty(oldListCookie) || !oldListCookie.contains("userId")) {
                List<String> cookieArray = PreferenceUtils.getInstance(CustomApplication.instance).getRFCookie();
                if (!CommonUtils.INSTANCE.isListEmpty(cookieArray)) {
                    for (String s : cookieArray) {
                        builder.addHeader("Cookie", s);
                    }
                }
            }
        }
        Request rfRequest = builder.build();
        Response response;
        // For other hosts the builder holds no changes, so both branches send an equal request.
        if (host.contains("travelapp") || host.contains("partner")) {
            response = chain.proceed(rfRequest);
        } else {
            response = chain.proceed(request);
        }
        if (host.contains("api.partner.travelapp.example")) {
            List<String> cookieArray = response.headers("Set-Cookie");
            // A response without Set-Cookie headers leaves the stored cookies as they were.
            if (!CommonUtils.INSTANCE.isListEmpty(cookieArray)) {
                PreferenceUtils.getInstance(CustomApplication.instance).cacheRFCookie(cookieArray);
            }
        }
        return response;
    }
}
