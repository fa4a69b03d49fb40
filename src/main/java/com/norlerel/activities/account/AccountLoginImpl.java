/*
 * Logs a social identity in to the app's server, stores the returned session data in preferences,
 * then uploads any local favorites waiting for sync. login() builds the form fields and calls
 * BookApi.login. On success it writes the token, name, avatar and server time, then checks the
 * favorites store. Each result reaches the caller through LoginCallback, posted to the handler
 * created with this object. Only a failed server login reports false; once login succeeds the
 * result is true whether or not the favorite sync works.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norlerel.db.Favorite;
import com.norlerel.model.acoount.ModelLogin;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginImpl implements LoginApi {
    private Context context;
    private BookApi apiClient;
    private MangaDbManager favoriteDao;
    /**
     * Bound to the looper of the thread that constructs this object; every LoginCallback result is
     * posted here and runs on that thread.
     */
    private Handler handler = new Handler();

    public AccountLoginImpl(Context context) {
        this.context = context;
        favoriteDao = MangaDbManager.getInstance(context);
        apiClient = BookApi.getInstance(this.context);
    }

    @Override
    public void login(final String nickName, final int type, final String token, final String email, final String gender, final String avatar, final LoginCallback callback) {
        // The token is not put into the parameter map; it goes to BookApi.login as its own
        // argument.
        Map<String, Object> params = buildLoginParams(nickName, type, email, gender, avatar);
        apiClient.login(params, token, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                ModelLogin modelLogin = CommUtils.fromJson(json, ModelLogin.class);
                ConstantPrefs.setToken(context, modelLogin.getToken());
                ConstantPrefs.setUsername(context, nickName);
                ConstantPrefs.setUserAvatar(context, avatar);
                ConstantPrefs.setServerDiffTime(context, modelLogin.getServerTime());
                final List<Favorite> list = favoriteDao.loadFavoritesToSync();
                // A null or empty list skips the sync request and reports success at once.
                if (list == null || list.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoginResult(true);
                            }
                        }
                    });
                } else {
                    JSONArray array = buildFavoriteArray(list);
                    apiClient.syncLikeBooks(array, new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // The same list is passed to saveFavorites only after the upload
                            // succeeds. On no network or an error it is left as it is, and login
                            // still reports true.
                            favoriteDao.saveFavorites(list);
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
                            // The base class's no-network handling runs before success is
                            // reported.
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
                        public void onError(int statusCode) {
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
                }
            }

            // Only this outer error reports false, and nothing has been written to preferences at
            // this point.
            @Override
            public void onError(int statusCode) {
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

    /**
     * Turns each Favorite into a JSON object with mangaId, cover, name, lastChapterCount and
     * readSpeed, in list order; two favorites give an array of two objects. If a put throws, the
     * object keeps the fields set before it and is still added, so the array length always equals
     * the list size.
     */
    private JSONArray buildFavoriteArray(List<Favorite> list) {
        JSONArray jsonArray = new JSONArray();
        int l = list.size();
        for (int i = 0; i < l; i++) {
            Favorite favorite = list.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mangaId", favorite.getMangaId());
                jsonObject.put("cover", favorite.getCover());
                jsonObject.put("name", favorite.getName());
                jsonObject.put("lastChapterCount", favorite.getLastChapterCount());
                jsonObject.put("readSpeed", favorite.getReadSpeed());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private Map<String, Object> buildLoginParams(String nickName, int type, String email, String gender, String avatar) {
        Map<String, Object> map = new HashMap<>();
        // Null or empty strings become "", so all four keys are always present.
        map.put("nickName", TextUtils.isEmpty(nickName) ? "" : nickName);
        map.put("avatar", TextUtils.isEmpty(avatar) ? "" : avatar);
        map.put("email", TextUtils.isEmpty(email) ? "" : email);
        map.put("gender", TextUtils.isEmpty(gender) ? "" : gender);
        // The type is sent as text; for example, 2 becomes "2".
        map.put("type", "" + type);
        return map;
    }
}
