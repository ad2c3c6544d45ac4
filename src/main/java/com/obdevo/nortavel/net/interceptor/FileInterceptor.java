/*
 * Replaces every response's body with a FileResponseBody that wraps it together with the listener
 * given at construction, so reading the body reports progress.
 */
package com.obdevo.nortavel.net.interceptor;

import com.obdevo.nortavel.net.FileResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Wraps a download's body so that its listener hears the progress.
 */
public class FileInterceptor implements Interceptor {

    private final FileResponseBody.ProgressListener listener;

    public FileInterceptor(FileResponseBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only the body is swapped; newBuilder keeps the status and headers.
        return response.newBuilder().body(new FileResponseBody(response.body(), listener)).build();
    }
}
