/*
 * Runs Facebook and Google sign-in for a FragmentActivity, then logs the identity in to the server
 * through AccountLoginImpl. On success it closes the activity with the user's name and avatar.
 * init() must run before any other method, because it creates the dialog, Facebook managers,
 * trackers and Google client. Facebook login finishes only after both the profile tracker and the
 * Graph request for email and gender have reported, tracked by profileReady and infoReady. Google
 * login finishes in onActivityResult under request code 257.
 */
package com.norlerel.activities.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.ProfileTracker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.norlerel.R;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.view.LoadingDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class SocialLoginHandler implements AccountLoginHandler {
    private FragmentActivity activity;
    /**
     * google 登录
     */
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * facebook 登录状态跟踪
     */
    private com.facebook.AccessTokenTracker accessTokenTracker;
    /**
     * facebook 登录
     */
    private LoginManager loginManager;
    /**
     * facebook 用户信息
     */
    private Profile profile;
    /**
     * Receives the results onActivityResult forwards for every request code other than 257, and
     * passes them to the LoginManager callback registered in initFacebookCallback.
     */
    private com.facebook.CallbackManager callbackManager;
    /**
     * facebook 用户数据
     */
    private AccessToken accessToken;
    /**
     * 用户信息状态跟踪
     */
    private ProfileTracker profileTracker;

    /**
     * Used for preferences, toasts, dp conversion and building the Google client.
     */
    private Context appContext;
    private LoginApi loginModel;

    /**
     * 头像展示尺寸
     */
    private int avatarSize = 0;
    /**
     * profile 数据是否已准备好
     */
    private boolean profileReady = false;
    /**
     * email
     */
    private String email = "";
    /**
     * gender
     */
    private String gender = "";
    /**
     * other facebook info 是否已准备好
     */
    private boolean infoReady = false;

    public SocialLoginHandler(FragmentActivity activity) {
        this.activity = activity;
        loginModel = new AccountLoginImpl(activity);
        appContext = activity.getApplicationContext();
    }

    Dialog loadingDialog;

    private void showLoading() {
        if (activity != null && loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * login with facebook
     */
    @Override
    public void loginByFacebook() {

        // A cached token and profile from an earlier session go straight to the server login
        // without opening the Facebook dialog.
        if (accessToken != null && profile != null) {
            String name = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            loginToServer(name, 1, accessToken.getToken(), email, gender, uri);
            return;
        }
        // Both flags are reset so that finishFacebookLogin runs only after this attempt's profile
        // change and Graph reply have both arrived.
        profileReady = false;
        infoReady = false;
        loginManager.logInWithReadPermissions(activity, Arrays.asList(
                "email", "user_about_me"));
    }

    @Override
    public void loginByGoogle() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // 257 is the request code onActivityResult checks to send the result to the Google branch.
        activity.startActivityForResult(signInIntent, 257);
    }

    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(appContext)
                .enableAutoManage(activity, new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * 释放资源
     */
    @Override
    public void stopTracking() {
        // Requires init() to have run, since both trackers are created there.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Email and gender saved by an earlier Graph request are reloaded, so a cached-session
        // login can send them.
        email = ConstantPrefs.getUserEmail(appContext);
        gender = ConstantPrefs.getUserGender(appContext);
        loadingDialog = LoadingDialog.create(activity);
        loginManager = LoginManager.getInstance();
        callbackManager = com.facebook.CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();
        profile = Profile.getCurrentProfile();
        // 64 dp converted to pixels; the same value is used for both width and height of the
        // Facebook profile picture.
        avatarSize = CommUtils.dpToPx(appContext, 64.0F);
        initProfileTracker();
        initAccessTokenTracker();
        initFacebookCallback();
        initGoogleClient();
    }

    private void initAccessTokenTracker() {
        accessTokenTracker = new com.facebook.AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                accessToken = newAccessToken;
            }
        };
    }

    private void initProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                profile = currentProfile;
                // A profile change marks its half ready. Whichever of this and the Graph callback
                // arrives second calls finishFacebookLogin.
                profileReady = true;
                if (infoReady) {
                    finishFacebookLogin();
                }
            }
        };
    }

    /**
     * 结束登录流程
     */
    private void finishLogin(int type, String nickName, Uri uri) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // An empty nickName counts as failure: a toast is shown and the activity stays open. A
        // non-empty name returns RESULT_OK with type, status 1, name and avatar uri, then closes
        // the activity.
        if (TextUtils.isEmpty(nickName)) {
            intent.putExtra("status", 0);
            ToastUtils.showToastById(appContext, R.string.toast_login_failed);
        } else {
            intent.putExtra("status", 1);
            intent.putExtra("name", nickName);
            intent.putExtra("uri", uri);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void finishFacebookLogin() {
        // Flags are cleared first, so a later profile change or Graph reply cannot run this again
        // for the same attempt.
        profileReady = false;
        infoReady = false;
        if (accessToken != null && profile != null) {
            String name = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            loginToServer(name, 1, accessToken.getToken(), email, gender, uri);
        } else {
            // A missing token or profile clears both caches, so the next loginByFacebook opens a
            // fresh dialog; failure is then reported with type 1.
            accessToken = null;
            profile = null;
            finishLogin(1, "", null);
        }
    }

    private void loginToServer(final String nickName, final int type, String token, String email, String gender, final Uri uri) {
        showLoading();
        // A null avatar uri is sent as "", while the callback keeps the original Uri for the
        // result intent.
        String uriStr = uri == null ? "" : uri.toString();
        loginModel.login(nickName, type, token, email, gender, uriStr, new LoginApi.LoginCallback() {
            @Override
            public void onLoginResult(boolean result) {
                if (result) {
                    finishLogin(type, nickName, uri);
                } else {
                    finishLogin(type, "", null);
                }
            }
        });
    }

    private void initFacebookCallback() {
        loginManager.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // The token is stored at once, but the server login waits for both the Graph
                // request below and the profile tracker.
                accessToken = loginResult.getAccessToken();

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // If the reply lacks email or gender, getString throws,
                                    // nothing is saved to preferences, and the earlier gender is
                                    // kept. infoReady is still set, so the login goes ahead with
                                    // those values.
                                    email = object.getString("email");
                                    gender = object.getString("gender");
                                    ConstantPrefs.setUserEmail(appContext, email);
                                    ConstantPrefs.setUserGender(appContext, gender);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                infoReady = true;
                                if (profileReady) {
                                    finishFacebookLogin();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks for id, name, email and gender; the callback reads only email and gender.
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                // No Graph request is made, so infoReady stays false and this attempt sends no
                // server login.
                e.printStackTrace();
                ToastUtils.showToastById(appContext, R.string.error_load_data_network);
            }
        });
    }

    /**
     * 对回调进行处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the Google branch; results for other request codes reach
        // the Facebook callback manager whatever their result code.
        if (resultCode == Activity.RESULT_OK || requestCode != 257) {
            if (requestCode != 257) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                hideLoading();
                com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // A successful result with an account logs in with type 2, the account id as
                    // token and the stored gender. Any other outcome reports a Google failure.
                    if (acct != null) {
                        loginToServer(acct.getDisplayName(), 2, acct.getId(), acct.getEmail(), gender, acct.getPhotoUrl());
                        return;
                    }
                }
                finishLogin(2, "", null);
            }
        }
    }
}
