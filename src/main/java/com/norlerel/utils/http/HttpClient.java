/*
 * Sends requests to the API server and turns its JSON replies into callbacks. Each send method
 * posts a task to a private HandlerThread, which checks connectivity and resolves the path against
 * UrlConfig.baseUrl. It then builds the request with an info header of encrypted device data, plus
 * a token header when one is stored, and hands it to OkHttp asynchronously. handleResponse reads
 * the reply envelope: code 1000 delivers the data field to onSuccess and any other code goes to
 * onError, while a transport failure reports -100, an unreadable body -1000 and a non-2xx status
 * its HTTP code. onNoNetwork runs on the handler thread, and the other callbacks run on an OkHttp
 * worker thread.
 */
package com.norlerel.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.UrlConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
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
 * <p>Description: HTTP客户端</p>
 */

public class HttpClient {

    /**
     * Application context, used for connectivity checks, device info and the stored token.
     */
    private Context context;
    private OkHttpClient client;
    private HandlerThread thread;
    private Handler handler;

    public HttpClient(Context context) {
        this.context = context.getApplicationContext();
        // Connect, read and write each time out after 15 seconds; a timeout arrives through
        // onFailure as -100.
        this.client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        //子线程处理发送请求
        this.thread = new HandlerThread("http_thread", android.os.Process.THREAD_PRIORITY_DEFAULT);
        // The thread must be started before its looper is read, because getLooper returns null for
        // a thread that has not started.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    /**
     * Without a callback the body is only closed, which releases the connection.
     */
    private void handleResponse(final String url, final RequestBody query, Response response, final ResultCallback rc) {
        if (rc == null) {
            response.body().close();
            return;
        }

        if (response.isSuccessful()) {
            // Set just before onSuccess, so an exception thrown inside the caller's onSuccess is
            // printed instead of also triggering onError(-1000).
            boolean delivered = false;
            try {
                String bodyStr = response.body().string();

                JSONObject jsonObject = new JSONObject(bodyStr);
                int code = jsonObject.getInt("code");
                if (code == 1000) {
                    // getString returns the data value as text, so an object or array arrives as
                    // its JSON string, and a missing data field gives an empty string. For
                    // {"code":1000,"data":[1,2]} onSuccess gets [1,2], and for {"code":1002}
                    // onError gets 1002.
                    String data = jsonObject.has("data") ? jsonObject.getString("data") : "";
                    delivered = true;
                    rc.onSuccess(data);
                } else {
                    rc.onError(code);
                }
            } catch (Exception e) {
                if (delivered) {
                    e.printStackTrace();
                } else {
                    // A body that is not JSON, or that lacks an integer code, ends here with
                    // -1000.
                    rc.onError(-1000);
                }
            }
        } else {
            response.body().close();
            // The HTTP status is passed as the error code, for example 404 or 500, so callers see
            // both server codes and HTTP codes through onError.
            rc.onError(response.code());
        }
    }

    private void enqueue(final Request request, final ResultCallback rc) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (rc != null) {
                    rc.onError(-100);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, not the handler thread.
                HttpClient.this.handleResponse(request.url().url().toString(), request.body(), response, rc);
            }
        });
    }

    protected void get(final String url, final ResultCallback rc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The connectivity check happens when the task runs on the handler thread, not
                // when get is called.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String urlStr = HttpClient.this.resolveUrl(url);
                    enqueue(buildGetRequest(urlStr), rc);
                } else if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }

    private Request buildGetRequest(String urlStr) {
        Request.Builder builder = new Request.Builder();
        builder.url(urlStr).get();
        try {
            String infoEncrypted = "";
            try {
                // The encrypted device info is URL-encoded so it fits in a header; a crypto
                // exception skips the header entirely, while an encoding exception sends it empty.
                infoEncrypted = URLEncoder.encode(DeviceInfo.getEncryptedInfo(HttpClient.this.context), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.addHeader("info", infoEncrypted);
        } catch (IllegalBlockSizeException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        String userToken = ConstantPrefs.getToken(context);
        // The token header is added only when a non-empty token is stored.
        if (!TextUtils.isEmpty(userToken)) {
            builder.addHeader("token", userToken);
        }
        return builder.build();
    }

    protected void post(final String url, final Map<String, Object> params, final ResultCallback rc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String urlStr = HttpClient.this.resolveUrl(url);
                    FormBody.Builder builder = new FormBody.Builder();
                    if (params != null) {
                        // Each value becomes text through String.valueOf, so a null value is sent
                        // as null, and a null params map sends an empty form.
                        for (Map.Entry entry : params.entrySet()) {
                            builder.add((String) entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    FormBody body = builder.build();
                    enqueue(buildPostRequest(urlStr, body), rc);
                } else if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }

    protected void postJson(final String url, final String key, final JSONArray arr, final ResultCallback rc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String urlStr = HttpClient.this.resolveUrl(url);
                    // The body is built by joining strings, giving {"key":[...]}, so key must not
                    // need JSON escaping.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"" + key + "\":" + arr.toString() + "}");
                    Request req = buildPostRequest(urlStr, body);
                    enqueue(req, rc);
                } else if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }

    private Request buildPostRequest(String urlStr, RequestBody body) {
        Request.Builder builder = new Request.Builder();
        builder.url(urlStr).post(body);
        try {
            String infoEncrypted = "";
            try {
                infoEncrypted = URLEncoder.encode(DeviceInfo.getEncryptedInfo(HttpClient.this.context), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.addHeader("info", infoEncrypted);
        } catch (IllegalBlockSizeException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        String userToken = ConstantPrefs.getToken(context);
        if (!TextUtils.isEmpty(userToken)) {
            builder.addHeader("token", userToken);
        }
        return builder.build();
    }
    private Request buildTokenPostRequest(String urlStr, RequestBody body,String token) {
        Request.Builder builder = new Request.Builder();
        builder.url(urlStr).post(body);
        try {
            String infoEncrypted = "";
            try {
                infoEncrypted = URLEncoder.encode(DeviceInfo.getEncryptedInfo(HttpClient.this.context), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.addHeader("info", infoEncrypted);
        } catch (IllegalBlockSizeException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        // qtoken holds the caller's token and is added in addition to the stored user token, not
        // instead of it.
        builder.addHeader("qtoken", token);
        String userToken = ConstantPrefs.getToken(context);
        if (!TextUtils.isEmpty(userToken)) {
            builder.addHeader("token", userToken);
        }
        return builder.build();
    }
    protected void postForm(final String url, final String token, final Map<String, Object> params, final ResultCallback rc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String urlStr = HttpClient.this.resolveUrl(url);
                    FormBody.Builder builder = new FormBody.Builder();
                    // params is read without a null check, unlike in post.
                    for (Map.Entry<String, Object> entry : params.entrySet())
                        builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                    FormBody formBody = builder.build();
                    enqueue(buildTokenPostRequest(urlStr, formBody, token), rc);
                } else if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });

    }

    /**
     * Paths without an http or https scheme get the base URL prepended: api/book/find becomes the
     * base URL followed by api/book/find, since the base ends with a slash.
     */
    protected String resolveUrl(String url) {
        String urlStr = url;
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
            urlStr = UrlConfig.baseUrl + urlStr;
        }
        return urlStr;
    }


    public static abstract class ResultCallback {
        public abstract void onSuccess(String response);

        public abstract void onError(int errorCode);

        /**
         * Optional: the default does nothing, so callers override it only when they need to react
         * to a missing connection.
         */
        public void onNoNetwork() {
        }
    }
}
