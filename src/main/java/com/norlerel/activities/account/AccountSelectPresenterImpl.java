/*
 * Drives Facebook and Google sign-in and passes the resulting account to the server through
 * LoginInteractor. Facebook login needs both a current profile and the email and gender fetched by
 * a Graph request. The profile tracker and the Graph callback each set a ready flag, and whichever
 * finishes second calls finishLoginIfReady. Google results return through handleActivityResult.
 * Both paths end in doLogin, whose server answer reaches finishWithResult. init must run first,
 * because it creates the dialog, login manager, callback manager, trackers and Google client.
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
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norlerel.R;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Logger;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.database.DBHelper;
import com.norlerel.view.LoadingDialogs;

import java.util.Arrays;

import org.json.JSONObject;

public class AccountSelectPresenterImpl implements AccountSelectPresenter {


    private FragmentActivity activity;
    private LoginInteractor loginInteractor;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private LoginManager facebookLoginManager;
    private CallbackManager callbackManager;
    private AccessToken accessToken;
    private Profile profile;
    private GoogleApiClient googleApiClient;

    private Context appContext;
    /**
     * Set in init from CommUtils.dpToPx(appContext, 64) and used as both the width and the height
     * when requesting the Facebook profile picture.
     */
    private int avatarSize = 0;
    /**
     * profileReady and extraInfoReady are cleared when a Facebook login starts and when
     * finishLoginIfReady runs, so each login waits for both halves afresh.
     */
    private boolean profileReady = false;
    /**
     * Seeded from preferences in init and overwritten by the Graph response, so previously stored
     * values are sent when the Graph fields cannot be read.
     */
    private String email = "";
    private String gender = "";
    private boolean extraInfoReady = false;
    /**
     * Stays null until init runs; showLoading and hideLoading check for null, so they are harmless
     * before then.
     */
    Dialog loadingDialog;

    public AccountSelectPresenterImpl(FragmentActivity activity) {
        this.activity = activity;
        loginInteractor = new LoginInteractorImpl(activity);
        appContext = activity.getApplicationContext();

    }

    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void loginWithFacebook() {
        // When a Facebook token and profile are already held, the login goes straight to the
        // server with type 1. The values from profile.getName() and accessToken.getToken() fill the userName
        // and qtoke arguments.
        if (accessToken != null && profile != null) {
            String userName = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            String qtoken = accessToken.getToken();
            Logger.d("AccountSelectActivityPresentImpl", "loginSuccessUpdate name = " + userName + " uri = " + uri);
            doLogin(userName, 1, qtoken, email, gender, uri);
        } else {
            // Otherwise the activity and the permission names "email" and "user_about_me" are
            // passed to facebookLoginManager.logInWithReadPermissions.
            profileReady = false;
            extraInfoReady = false;
            facebookLoginManager.logInWithReadPermissions(activity, Arrays.asList("email", "user_about_me"));
        }
    }

    @Override
    public void loginWithGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // 257 is the request code of the Google sign-in result
        activity.startActivityForResult(signInIntent, 257);
    }

    @Override
    public void stopTracking() {
        // Both trackers are created in init, so calling this before init throws a
        // NullPointerException.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void init() {
        email = ConstantPrefs.getUserEmail(appContext);
        gender = ConstantPrefs.getUserGender(appContext);
        loadingDialog = LoadingDialogs.create(activity);
        facebookLoginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();
        profile = Profile.getCurrentProfile();
        avatarSize = CommUtils.dpToPx(appContext, 64);

        initProfileTracker();
        initAccessTokenTracker();
        initFacebookCallback();
        initGoogleClient();
    }

    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void initAccessTokenTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Logger.d("AccountSelectActivityPresentImpl", "oldAccessToken = " + oldAccessToken + " currentAccessToken = " + currentAccessToken);
                // Replacing the field means a later loginWithFacebook uses the new token. If the
                // new token is null, it goes to the login manager instead.
                accessToken = currentAccessToken;
            }
        };
    }

    private void initProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Logger.d("AccountSelectActivityPresentImpl", "oldProfile = " + oldProfile + " currentProfile = " + currentProfile + " isExtraInfoGet = " + extraInfoReady);
                profile = currentProfile;

                // Marks the profile half of the Facebook login as done. The login is completed
                // here only if the Graph request has already finished; otherwise the Graph
                // callback completes it.
                profileReady = true;
                if (extraInfoReady) {
                    finishLoginIfReady();
                }
            }
        };
    }

    private void finishWithResult(int type, String name, Uri uri) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // An empty name is the failure branch: only the toast is shown. The activity neither sets
        // a result nor finishes, so it stays open.
        if (TextUtils.isEmpty(name)) {
            intent.putExtra("status", 0);
            ToastUtils.show(appContext, R.string.toast_login_failed);
        } else {
            // Observers of DBHelper.favoriteUri are notified, because a successful login may have
            // updated favorite rows through updateFavoriteTokens.
            appContext.getContentResolver().notifyChange(DBHelper.favoriteUri, null);
            intent.putExtra("status", 1);
            intent.putExtra("name", name);
            intent.putExtra("uri", uri);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void finishLoginIfReady() {
        // If either the token or the profile is still null, both are cleared and a type 1 failure
        // is reported. The next loginWithFacebook then goes through the login manager again.
        profileReady = false;
        extraInfoReady = false;
        if (accessToken != null && profile != null) {
            String userName = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            String qtoken = accessToken.getToken();
            Logger.d("AccountSelectActivityPresentImpl", "loginSuccessUpdate name = " + userName + " uri = " + uri);
            doLogin(userName, 1, qtoken, email, gender, uri);
        } else {
            accessToken = null;
            profile = null;
            finishWithResult(1, "", null);
        }
    }

    private void doLogin(final String userName, final int loginType, final String qtoke, final String email, final String gendle, final Uri uri) {
        Logger.d("AccountSelectActivityPresentImpl", "login name  = " + userName + " loginType = " + loginType + " email = " + email + " avatar = " + uri + " gender = " + gendle);
        showLoading();
        // A null avatar is sent to the server as "", while the original uri, possibly null, is
        // what goes into the result intent.
        String avatar = uri == null ? "" : uri.toString();
        loginInteractor.requestLogin(userName, loginType, qtoke, email, gendle, avatar, new LoginInteractor.LoginCallback() {
            @Override
            public void onLoginResult(boolean sucess) {
                // Success also depends on userName: a server success with an empty name still
                // lands in finishWithResult's failure branch.
                if (sucess) {
                    finishWithResult(loginType, userName, uri);
                } else {
                    finishWithResult(loginType, "", null);
                }
            }
        });
    }

    private void initFacebookCallback() {
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onSuccess");
                // The token is stored at once. The login itself waits for both this Graph request
                // and the profile tracker before finishLoginIfReady runs.
                accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    Logger.d("AccountSelectActivityPresentImpl", " object = " + response.toString() + " object = " + object.toString() + " isProfileInfoGet = " + profileReady);
                                    // If the object is null or lacks "email" or "gender", the
                                    // exception is caught. Values read before the failure keep
                                    // their new contents but nothing is saved to preferences. For
                                    // example, a missing gender leaves the new email in memory
                                    // only.
                                    email = object.getString("email");
                                    gender = object.getString("gender");
                                    ConstantPrefs.setUserEmail(appContext, email);
                                    ConstantPrefs.setUserGender(appContext, gender);
                                    Logger.d("AccountSelectActivityPresentImpl", "mEmail = " + email);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The Graph half is marked done whether or not parsing succeeded,
                                // so the login goes ahead with whatever email and gender are held.
                                extraInfoReady = true;
                                if (profileReady) {
                                    finishLoginIfReady();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                ToastUtils.show(appContext, R.string.error_load_data_network);
                Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onError = " + error.getMessage() + " ");
            }

        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the Google branch; results for other request codes reach
        // the Facebook callback manager whatever their result code.
        if (resultCode == Activity.RESULT_OK || requestCode != 257) {
            switch (requestCode) {
                case 257:
                    hideLoading();
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        GoogleSignInAccount account = result.getSignInAccount();
                        if (account != null) {
                            // The Google account's getDisplayName(), getId() and getEmail() values fill the name, token
                            // and email arguments, with login type 2. Gender has no Google source,
                            // so the stored preference value is reused.
                            doLogin(account.getDisplayName(), 2, account.getId(), account.getEmail(), gender, account.getPhotoUrl());
                        } else {
                            finishWithResult(2, "", null);
                        }
                    } else {
                        finishWithResult(2, "", null);
                    }
                    break;
                default:
                    // Every other request code goes to the Facebook callback manager, which
                    // dispatches to the callback registered in initFacebookCallback.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }

}
