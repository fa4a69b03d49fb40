// Stand-in for com.facebook.GraphRequest (+ GraphJSONObjectCallback) of the Facebook SDK (core): a "me"
// request answers, on the main thread, every asked field: id (the token), name and email of the signed-in
// user, and others (gender) from the run's system properties standin.signin.<field>; no network is used.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private AccessToken accessToken;
    private GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        List<String> fields = Arrays.asList(parameters.getString("fields", "").split(","));
        try {
            // Every asked field is answered; one that the run does not give is empty.
            for (String field : fields) {
                String value = field.equals("id") ? accessToken.getToken() : field.equals("name") ? accessToken.name
                        : field.equals("email") ? accessToken.email : System.getProperty("standin.signin." + field);
                me.put(field, value == null ? "" : value);
            }
        } catch (JSONException e) {
            Log.e("GraphRequest", "me", e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
