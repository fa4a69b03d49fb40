/*
 * Runs for each request that passes through the OkHttp chain; the refer parameter stays in the URL
 * sent to the server.
 */
package com.norlerel.utils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds a "Referer" header taken from the request's "refer" query parameter.
 *
 */
public class RefererInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String refer = chain.request().url().queryParameter("refer");
        Request newRequest = chain.request().newBuilder()
                .addHeader("Referer", TextUtils.isEmpty(refer) ? "" : refer)
                .build();
        return chain.proceed(newRequest);
    }

}
