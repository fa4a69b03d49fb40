// Stand-in for com.facebook.login.LoginManager of the Facebook SDK (login): opens the stand-in login
// screen (com.facebook.FacebookActivity) for a result; on RESULT_OK it makes the returned user current
// (a fresh token and a profile) and calls onSuccess, else onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** The Facebook SDK's request code for login results. */
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                String name = data.getStringExtra(FacebookActivity.EXTRA_NAME);
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), name,
                        data.getStringExtra(FacebookActivity.EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(name));
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }
}
