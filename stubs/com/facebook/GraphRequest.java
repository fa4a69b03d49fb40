// Stand-in for com.facebook.GraphRequest (+ GraphJSONObjectCallback) of the Facebook SDK (core): a "me"
// request answers, on the main thread, with the asked "fields" the signed-in user has (name, email),
// taken from the access token; no network is used.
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
            if (fields.contains("name") && accessToken.name != null) {
                me.put("name", accessToken.name);
            }
            if (fields.contains("email") && accessToken.email != null) {
                me.put("email", accessToken.email);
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
