/*
 * Builds and enqueues the SDK's HTTP requests: an init request carrying an encoded JSON snapshot
 * of the environment, a members request and a login request. Each factory method picks the URL,
 * attaches parameters, sets the same retry policy, adds the request to RequestQueue and returns it
 * so the caller keeps a handle.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;

public class RequestFactory {
    /**
     * Send init request
     */
    public static InitRequest sendInit(EnvironmentInfo req, Context context,
                                       ApiResponse.SuccessCallback<JsonNode> listener,
                                       ApiResponse.ErrorCallback errorListener,
                                       ExtraWriter extraWriter) {
        String url;
        // With absolute URLs enabled, ServerConfig.buildUrl may switch to the dedicated base;
        // otherwise the endpoint's full URL from the configured base is used.
        if (ServerConfig.isUseAbsoluteUrl()) {
            url = ServerConfig.buildUrl(ApiEndpoint.INIT);
        } else {
            url = ApiEndpoint.INIT.getFullUrl();
        }

        InitRequest request = new InitRequest(ApiEndpoint.INIT.getMethod(),
                url, listener, errorListener);

        StringWriter stringWriter = new StringWriter();
        JsonWriter json = new JsonWriter(stringWriter);


        // collect must run before serializing so that the written JSON reflects the current
        // environment.
        req.collect(context);
        try {
            // The extra writer is attached only for this one serialization and cleared right
            // after, so later writes of the same EnvironmentInfo do not include the caller's extra
            // fields.
            if (extraWriter != null) {
                req.setExtraWriter(extraWriter);
            }
            json.value(req);
            req.setExtraWriter(null);
            json.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(json);
        }

        try {
            // getBytes uses the platform default charset, and FileUtils.encode then turns those
            // bytes into the data parameter.
            byte[] dataBytes = stringWriter.toString().getBytes();
            String data = FileUtils.encode(dataBytes);
            request.putParam("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setRetryPolicy(new RetryPolicy(30 * 1000, 0, 1.0f));

        RequestQueue.add(request);
        return request;
    }

    public static PostRequest requestMembers(ApiResponse.SuccessCallback<JsonNode> listener, ApiResponse.ErrorCallback errorListener) {
        String url = ServerConfig.buildUrl(ApiEndpoint.MEMBERS);
        PostRequest request = new PostRequest(
                ApiEndpoint.MEMBERS.getMethod(), url, listener, errorListener
        );
        request.setRetryPolicy(new RetryPolicy(30 * 1000, 0, 1.0f));
        RequestQueue.add(request);
        return request;
    }

    public static PostRequest requestPassport(String email, String password, String captcha, String t,
                                              ApiResponse.SuccessCallback<JsonNode> listener, ApiResponse.ErrorCallback errorListener) {
        String url = ServerConfig.buildUrl(ApiEndpoint.PASSPORT);
        PostRequest request = new PostRequest(
                ApiEndpoint.PASSPORT.getMethod(), url, listener, errorListener
        );
        request.addParam("email", email);
        request.addParam("password", password);

        // captcha and _t are sent as a pair and only when a non-empty captcha is given; otherwise
        // t is ignored.
        if (!TextUtils.isEmpty(captcha)) {
            request.addParam("captcha", captcha);
            request.addParam("_t", t);
        }

        request.setRetryPolicy(new RetryPolicy(30 * 1000, 0, 1.0f));
        RequestQueue.add(request);
        return request;
    }

}
