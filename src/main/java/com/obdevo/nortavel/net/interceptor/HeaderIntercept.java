/*
 * Replaces the User-Agent header and adds Connection: close for requests whose host contains
 * "travelapp" or "partner", while other requests go out unchanged. getUserAgent escapes the system
 * http.agent property and splits it on ';'. It then prefixes the parts with a TravelClient token
 * carrying the versionName that getVersionName reads from PackageManager.
 */
package com.obdevo.nortavel.net.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderIntercept implements Interceptor {

    private Context context;

    public HeaderIntercept(Context context) {
        this.context = context;
    }

    /**
     * 获取userAgent的固定格式的部分内容。
     */
    private String getUserAgent() {
        StringBuffer stringBuffer = new StringBuffer();
        String agent = System.getProperty("http.agent");
        for (int i = 0, length = agent.length(); i < length; i++) {
            char c = agent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                stringBuffer.append(String.format("\\u%04x", (int) c));
            } else {
                stringBuffer.append(c);
            }

        }
        stringBuffer.toString().substring(agent.toString().indexOf("("));
        // At least four ';'-separated parts are needed, since arr[0] to arr[3] are read; e.g.
        // "Dalvik/2.1.0 (Linux; U; Android 9; Device Build/X)" gives "Dalvik/2.1.0 (Linux", " U",
        // " Android 9" and " Device Build/X)".
        String arr[] = stringBuffer.toString().split(";");
        String androidVersion = arr[2];
        // A version without a dot is padded, so " Android 9" becomes " Android 9.0.0".
        if (!androidVersion.contains(".")) {
            arr[2] = androidVersion + ".0.0";
        }
        if (stringBuffer.toString().contains("(")) {
            stringBuffer.toString().substring(stringBuffer.toString().indexOf("("));
            // Parts after the fourth are dropped; with versionName 1.0 the example yields "
            // TravelClient/1.0 Dalvik/2.1.0 (Linux; U; Android 9.0.0; Device Build/X)", leading
            // space included.
            return " TravelClient/" + getVersionName(context) + " " + arr[0] + ";" + arr[1] + ";" + arr[2] + ";" + arr[3];
        } else {
            return stringBuffer.toString();
        }
    }


    /**
     * 获取versionName
     */
    public synchronized static String getVersionName(Context context) {
        // On any failure the stack trace is printed and null is returned, which then appears as
        // TravelClient/null in the header.
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Request userAgentRequest = request.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .addHeader("Connection", "close")
                .build();
        // Substring matching means any host containing either word, such as a subdomain, gets the
        // rewritten headers.
        if (host.contains("travelapp") || host.contains("partner")) {
            return chain.proceed(userAgentRequest);
        } else {
            return chain.proceed(request);
        }
    }
}
