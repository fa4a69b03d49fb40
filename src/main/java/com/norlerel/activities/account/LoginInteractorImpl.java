/*
 * Performs the server login for a social account and, on success, stores the session data and
 * syncs locally saved favorites. requestLogin builds a form map from the profile fields and sends
 * it with the provider token through ApiClient. On success it stores the token, profile, server
 * time and balances in ConstantPrefs and saves the returned schedule list to DBHelper. If
 * favorites are waiting, it uploads them as JSON before reporting. Every outcome reaches the
 * LoginCallback through the handler, and only a failed login request reports false.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norlerel.db.Favorite;
import com.norlerel.model.acoount.ModelLogin;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Logger;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.database.DBHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractorImpl implements LoginInteractor {

    private DBHelper scheduleCache;
    private Context context;
    private ApiClient requestClient;
    /**
     * Created when the interactor is constructed, so every posted callback runs on that thread's
     * looper, whichever thread the network callbacks arrive on.
     */
    private Handler handler = new Handler();

    public LoginInteractorImpl(Context context) {
        this.context = context;
        scheduleCache = DBHelper.getInstance(context);
        requestClient = ApiClient.getInstance(this.context);
    }

    @Override
    public void requestLogin(final String userName, final int loginType, final String qtoke, final String email, String gendle, final String avatar, final LoginCallback callback) {
        Map<String, Object> params = buildLoginParams(userName, loginType, email, gendle, avatar);

        requestClient.login(params, qtoke, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                ModelLogin r = CommUtils.fromJson(response, ModelLogin.class);
                ConstantPrefs.setToken(context, r.getToken());
                ConstantPrefs.setUsername(context, userName);
                ConstantPrefs.setUserAvatar(context, avatar);
                ConstantPrefs.setUserEmail(context, email);
                ConstantPrefs.setServerDiffTime(context, r.getServerTime());
                ConstantPrefs.setUserGoods(context, r.getGoods());
                ConstantPrefs.setUserGiftGoods(context, r.getGiftGoods());

                scheduleCache.saveAutoPays(r.getScheduleList());

                // Favorites returned by getLoginFavorites are uploaded. Sync success, no network
                // and sync error all report the login as successful, so a failed sync never turns
                // the login into a failure.
                final List<Favorite> list = scheduleCache.getLoginFavorites();
                if (list != null && !list.isEmpty()) {
                    requestClient.syncLikedBooks(favoritesToJson(list), new HttpRequest2.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Only a successful sync updates the favorite rows through
                            // updateFavoriteTokens; the other two outcomes leave the rows as they
                            // are.
                            scheduleCache.updateFavoriteTokens(list);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoginResult(true);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoginResult(true);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(int errorCode) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoginResult(true);
                                    }
                                }
                            });
                        }
                    });
                    Logger.d("AccountSelectActivityInteractorImpl", "success response received");
                } else {
                    // With no favorites to sync, success is reported right away.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoginResult(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                // A failed login request reports false, which AccountSelectPresenterImpl turns
                // into its login-failed branch.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginResult(false);
                        }
                    }
                });
            }
        });
    }

    private JSONArray favoritesToJson(List<Favorite> list) {
        JSONArray jsonArray = new JSONArray();
        Favorite fav;
        // Each favorite becomes one object with mangaId, cover, name, lastChapterCount and
        // readSpeed. If a put throws, the object is still added with the keys set before the
        // failure.
        for (int i = 0, len = list.size(); i < len; i++) {
            fav = list.get(i);
            JSONObject json = new JSONObject();
            try {
                json.put("mangaId", fav.getMangaId());
                json.put("cover", fav.getCover());
                json.put("name", fav.getName());
                json.put("lastChapterCount", fav.getLastChapterCount());
                json.put("readSpeed", fav.getReadSpeed());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Null or empty profile fields are sent as "", so every key is always present. The login type
     * is sent as its decimal string, e.g. 2 becomes "2".
     */
    private Map<String, Object> buildLoginParams(String nickName, int type, String email, String gender, String avatar) {
        Map<String, Object> map = new HashMap<>();
        map.put("nickName", TextUtils.isEmpty(nickName) ? "" : nickName);
        map.put("avatar", TextUtils.isEmpty(avatar) ? "" : avatar);
        map.put("email", TextUtils.isEmpty(email) ? "" : email);
        map.put("gender", TextUtils.isEmpty(gender) ? "" : gender);
        map.put("type", "" + type);
        return map;
    }

}
