/*
 * Sends the app's HTTP calls to its backend and turns each reply into callbacks. The request
 * methods post a task to one background HandlerThread. That task checks connectivity, resolves the
 * path against UrlConfig.baseUrl, builds the OkHttp request with device, token and other headers,
 * and enqueues it. OkHttp's reply goes through handleResponse, which reads the JSON envelope's
 * code field to choose onSuccess, onUnauthorized or onError. Failures are also sent back to the
 * server through logError, which reuses the ApiClient singleton.
 */
package com.norlerel.utils.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.Logger;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.UrlConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network request helper implemented with OkHttp.
 */
public class HttpRequest2 {
    /**
     * One client serves every call, so all requests share its connection pool and its 15-second
     * connect, read and write limits.
     */
    private OkHttpClient okHttpClient;
    private Context appContext;
    private HandlerThread handlerThread;
    private Handler handler;

    public HttpRequest2(Context context) {
        appContext = context.getApplicationContext();
        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();

        // All request building runs on this single thread, so posted tasks run one at a time in
        // posting order; the 5 is passed as the thread priority.
        handlerThread = new HandlerThread("http_thread", 5);
        handlerThread.start();
        // The handler is created after start(), because getLooper() waits until the thread has a
        // looper.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs on an OkHttp callback thread, not the main thread, so callbacks that touch the UI must
     * switch threads themselves. An HTTP 2xx is not enough, because the JSON field code decides
     * the outcome. For example, {"code":1000,"data":"x"} gives onSuccess("x") and {"code":1101}
     * gives onUnauthorized(). {"code":1005} gives onError(1005) plus an error log, and HTTP 500
     * gives onError(500). With a null callback nothing is read or logged.
     */
    private void handleResponse(final String url, final RequestBody params, Response response, ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "controlOnResponse url =" + url);
        if (resultCallback != null) {
            if (response.isSuccessful()) {
                boolean delivered = false;
                try {
                    String string = response.body().string();
                    Logger.info("HttpRequest", " controlOnResponse onSuccess responseString = " + string);
                    JSONObject jObj = new JSONObject(string);
                    int code = jObj.getInt("code");
                    if (code == 1000) {
                        // Missing data is passed on as an empty string, never null; getString also
                        // returns nested objects or arrays as their JSON text.
                        String data = "";
                        if (jObj.has("data")) {
                            data = jObj.getString("data");
                        }
                        delivered = true;
                        resultCallback.onSuccess(data);
                    } else if (code == 1101) {
                        resultCallback.onUnauthorized();
                    } else {
                        resultCallback.onError(code);
                        logError(url, params, code, "response data error");
                    }
                } catch (Exception e) {
                    if (delivered) {
                        Logger.error("HttpRequest", "controlOnResponse onSuccess e = " + e);
                        return;
                    }
                    Logger.error("HttpRequest", "controlOnResponse parserError e = " + e);
                    int errorCode = -1000;
                    resultCallback.onError(errorCode);
                    logError(url, params, errorCode, "PARSE_ERROR : " + e.getMessage());
                }
            } else {
                Logger.error("HttpRequest", "controlOnResponse failure response.code() = " + response.code());
                resultCallback.onError(response.code());
                logError(url, params, response.code(), "server error");
                response.close();
            }
        } else {
            response.close();
        }
    }

    /**
     * Hands the request to OkHttp's own dispatcher, so the HandlerThread is free again as soon as
     * enqueue returns. Transport failures such as timeouts or refused connections arrive in
     * onFailure as -100. Anything that reaches the server goes to handleResponse.
     */
    private void enqueueCall(final Request request, final ResultCallback resultCallback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug("HttpRequest", "enqueue onFailure    throwable = " + e.getMessage());
                if (resultCallback != null) {
                    resultCallback.onError(-100);
                }
                // Logged even when there is no callback, unlike handleResponse, which logs only
                // when a callback is present.
                logError(request.url().url().toString(), request.body(), -100, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(request.url().url().toString(), request.body(), response, resultCallback);
            }
        });
    }

    /**
     * Copies the request body into a buffer to record what was sent. It then uploads one record of
     * code, url, params, message and local time through ApiClient.uploadErrorLog. That upload is
     * itself queued on the HandlerThread.
     */
    private void logError(final String url, final RequestBody requestBody, final int code, String message) {
        // the error log upload itself is not reported again
        if (url.contains("api/log/errContent")) {
            return;
        }
        String params = "";
        okio.Buffer buffer = new okio.Buffer();
        if (requestBody != null) {
            try {
                requestBody.writeTo(buffer);
                // Backslashes are removed, so {"a":"x\/y"} is stored as {"a":"x/y"}, and a form
                // body stays as text such as a=1&b=2. If writing fails, params stays empty.
                params = buffer.readUtf8().replaceAll("\\\\", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("HttpRequest", "logError url = " + url + " params = " + params
                + " error_code = " + code + " message = " + message);

        try {
            JSONArray array = new JSONArray();
            JSONObject jObj = new JSONObject();
            jObj.put("code", code);
            jObj.put("url", url);
            jObj.put("params", params);
            jObj.put("content", message);
            jObj.put("timestamp", System.currentTimeMillis());
            array.put(jObj);

            // With a null callback nobody hears the upload's result, although ApiClient still
            // saves the record locally when the upload fails.
            ApiClient.getInstance(appContext).uploadErrorLog(array, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network no request is built and only onNoNetwork runs, with no error log.
     */
    protected void getNormal(final String url, final ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "routeUrl");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    String url_final = completeUrl(url);
                    Logger.debug("HttpRequest", "getNormal url = " + url + " url_final = " + url_final);
                    Request request = getNormalGetRequest(url_final);
                    enqueueCall(request, resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNoNetwork();
                    }
                }
            }
        });
    }

    /**
     * Adds the token header only when a token is stored. If DeviceInfo throws a crypto exception
     * the info header is left out entirely; if only the URL encoding fails, info is sent empty.
     */
    private Request getNormalGetRequest(final String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).get();

        try {
            String sb = "";
            try {
                sb = URLEncoder.encode(DeviceInfo.getEncryptedInfo(appContext), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger.debug("HttpRequest", "sb = " + sb);
            builder.addHeader("info", sb);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        String token = ConstantPrefs.getToken(appContext);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        return builder.build();
    }

    /**
     * Map values are converted with String.valueOf, so 5 becomes "5", true becomes "true" and null
     * becomes "null". A null map sends an empty form. The map is read later on the HandlerThread,
     * not at call time, so the caller should not change it after calling.
     */
    protected void postForm(final String url, final Map<String, Object> params, final ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (params != null ? params.toString() : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    String url_final = completeUrl(url);
                    okhttp3.FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    if (params != null) {
                        Set<Map.Entry<String, Object>> entrys = params.entrySet();
                        Iterator<Map.Entry<String, Object>> iter = entrys.iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, Object> entry = iter.next();
                            formBodyBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    FormBody formBody = formBodyBuilder.build();
                    Request post = getPostRequest(url_final, formBody);
                    enqueueCall(post, resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNoNetwork();
                    }
                }
            }
        });
    }

    /**
     * Wraps the array under one key: jsonkey "contents" with [{"type":1}] gives
     * {"contents":[{"type":1}]}. jsonArray must be non-null, since its toString() runs inside the
     * task; the null check above applies only to the log line.
     */
    protected void postJson(final String url, final String jsonkey, final JSONArray jsonArray, final ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (jsonArray != null ? jsonArray.toString() : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    String urlFinal = completeUrl(url);
                    MediaType JSON = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(JSON, "{\"" + jsonkey + "\":" + jsonArray.toString() + "}");

                    Request post = getPostRequest(urlFinal, body);
                    enqueueCall(post, resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNoNetwork();
                    }
                }
            }
        });
    }

    /**
     * Sends the same headers as the GET, plus sex taken from the stored gender. Because sex
     * follows info in the same try, a crypto exception from DeviceInfo drops both headers, while a
     * failed URL encoding only leaves info empty.
     */
    private Request getPostRequest(final String url, final RequestBody requestBody) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(requestBody);
        try {
            String h_normal = "";
            String sb = "";
            try {
                h_normal = DeviceInfo.getEncryptedInfo(appContext);
                sb = URLEncoder.encode(h_normal, "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger.debug("HttpRequest", "header_normal = " + h_normal);
            builder.addHeader("info", sb);
            builder.addHeader("sex", String.valueOf(ConstantPrefs.getGender(appContext)));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        String token = ConstantPrefs.getToken(appContext);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        return builder.build();
    }

    /**
     * Works like getPostRequest, but adds a qtoken header with the given value and no sex header.
     */
    private Request getQtokenRequest(final String url, final RequestBody requestBody, final String qtoken) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(requestBody);
        try {
            String sb = "";
            try {
                sb = URLEncoder.encode(DeviceInfo.getEncryptedInfo(appContext), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.addHeader("info", sb);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        builder.addHeader("qtoken", qtoken);

        String token = ConstantPrefs.getToken(appContext);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        return builder.build();
    }

    // api/user/login
    protected void postFormWithQtoken(final String url, final String qtoken, final Map<String, Object> hashMap, final ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (hashMap != null ? hashMap.toString() : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    String url_final = completeUrl(url);
                    okhttp3.FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    // This needs a non-null map; each value is converted with String.valueOf, so
                    // non-String values such as Integers are sent as their text.
                    Set<Map.Entry<String, Object>> entrys = hashMap.entrySet();
                    Iterator<Map.Entry<String, Object>> iter = entrys.iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Object> entry = iter.next();
                        formBodyBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    FormBody formBody = formBodyBuilder.build();
                    Request post = getQtokenRequest(url_final, formBody, qtoken);
                    enqueueCall(post, resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNoNetwork();
                    }
                }
            }
        });
    }

    /**
     * Receives the result of every request. onSuccess and onError must be implemented; onNoNetwork
     * and onUnauthorized do nothing unless overridden, so a caller that ignores them gets no
     * signal for those cases.
     */
    public static abstract class ResultCallback {
        public abstract void onSuccess(String strData);

        public abstract void onError(int errorCode);

        public void onNoNetwork() {
        }

        public void onUnauthorized() {
        }
    }

    /**
     * A path is joined to UrlConfig.baseUrl; an absolute http:// or https:// URL is used as it is.
     */
    protected String completeUrl(String url) {
        String url_final = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url_final = UrlConfig.baseUrl + url;
        }
        Logger.debug("HttpRequest", "BASE_URL = " + UrlConfig.baseUrl + "_ final_url = " + url_final);
        return url_final;
    }
}
