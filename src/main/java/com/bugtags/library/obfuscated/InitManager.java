/*
 * Runs the SDK's init handshake and applies what the server returns. The constructor prepares
 * default success and error callbacks, the remote config store and a time-sync helper. start then
 * hooks cached init and passport responses and sends the init request unless a stored block time
 * still lies in the future. A live response goes through handleInitData, which updates members,
 * time, settings, block days and the user, and then through handleInitResponse, which applies
 * remote config and the auto-send flag; a cached response only gets handleInitData.
 */
package com.bugtags.library.obfuscated;

import android.os.Handler;
import android.text.TextUtils;

import io.bugtags.platform.BugtagsRemoteConfig;

import java.io.IOException;

/**
 * 初始化相关任务管理
 */
public class InitManager {

    private AgentConfig platformConfiguration;
    private EnvironmentInfo requests;
    private InitListener listener;
    private TimeSyncHandler timeSync;

    private RemoteConfigStore remoteConfigStore;
    private BugtagsRemoteConfig remoteConfig;
    /**
     * When true, the next init request carries _s set to 1 and the flag is then cleared, so it is
     * sent only once.
     */
    private boolean pendingSync;
    private UserDataProvider userProvider;

    /**
     * Default callbacks that initRequest uses whenever the caller passes null.
     */
    private ApiResponse.SuccessCallback<JsonNode> initSuccess;
    private ApiResponse.ErrorCallback initError;

    public BugtagsRemoteConfig getRemoteConfig() {
        return this.remoteConfig;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public void setUserProvider(UserDataProvider userProvider) {
        this.userProvider = userProvider;
    }

    public InitManager(AgentConfig platformConfiguration, EnvironmentInfo requests, InitListener listener) {
        this.platformConfiguration = platformConfiguration;
        this.requests = requests;
        this.listener = listener;

        initSuccess = new ApiResponse.SuccessCallback<JsonNode>() {
            @Override
            public void onSuccess(JsonNode response) {
                handleResponse(response);
            }

            public void handleResponse(JsonNode response) {
                Logger.dump("init", response);
                // An empty or missing data node is only logged, and nothing is applied.
                if (response.optNode("data").length() > 0) {
                    // handleInitData runs before handleInitResponse, so members, settings and user
                    // are set before the remote config and the auto-send flag.
                    handleInitData(response.optNode("data"));
                    handleInitResponse(response.optNode("data"));

                } else {
                    Logger.e("Bugtags Init Error! Empty Data!");
                }
            }
        };

        initError = new ApiResponse.ErrorCallback() {
            public void onError(ApiError error) {
                Logger.dump("Bugtags Init Error: ", error.getMessage());
                Logger.e("Bugtags Init Error: ", error);
            }
        };

        // The store is created here but only started in start, where it receives the
        // configuration.
        remoteConfigStore = new RemoteConfigStore();
        remoteConfig = new BugtagsRemoteConfig(remoteConfigStore);
        timeSync = new TimeSyncHandler(platformConfiguration.getApplication());
    }

    public void start() {
        remoteConfigStore.onStart(platformConfiguration);

        // Cached init data reaches only handleInitData, so the remote config and the auto-send
        // flag are never taken from the cache.
        RequestQueue.registerCacheCallback(
                ApiEndpoint.INIT.getCacheKey(),
                new RequestQueue.CacheCallback() {
                    @Override
                    public void onCacheLoaded(JsonNode data) {
                        Logger.dump("init", data);
                        if (data.optNode("data").length() > 0) {
                            handleInitData(data.optNode("data"));
                        }
                    }
                }
        );

        loadPassport();

        // A blocked init skips only the network request; the cache callbacks and passport loading
        // above are still registered.
        if (!isInitBlocked()) {
            initRequest(null, null);
        }
    }

    private void handleInitResponse(JsonNode data) {
        JsonNode extra = data.optNode("extra");

        // extra.rc is applied only when present and non-empty; otherwise the existing remote
        // config is kept.
        if (extra.has("rc")) {
            applyRemoteConfig(extra.optNode("rc"));
        }
        // The auto-send flag is set on every live response, whether or not the v key is present.
        platformConfiguration.setAutoSend(data.optBoolean("v"));
    }

    private void applyRemoteConfig(JsonNode data) {
        if (data.length() > 0) {
            remoteConfigStore.parse(data);
        }
    }

    public void purge() {
        if (remoteConfigStore != null) {
            remoteConfigStore.purge();
        }
    }

    /**
     * Compares whole seconds, the stored time against now; a missing key reads as 0, so init is
     * blocked only while a saved time lies in the future.
     */
    private boolean isInitBlocked() {
        String key = blockKey();
        long until = PrefsUtils.getPrefs(platformConfiguration.getApplication()).getLong(key, 0);
        long now = System.currentTimeMillis() / 1000;
        Logger.d(key, until, now);
        return until > now;
    }

    /**
     * A days value of 0 or less removes the key and so lifts any block.
     */
    private void setBlockDays(int days) {
        String key = blockKey();
        Logger.d(key);
        if (days > 0) {
            // Example: with days = 3 and now = 1,000,000 s, the stored value is 1,000,000 +
            // 259,200 = 1,259,200.
            long until = System.currentTimeMillis() / 1000 + (days * 24 * 60 * 60);
            PrefsUtils.getEditor(platformConfiguration.getApplication())
                    .putLong(key, until)
                    .commit();
            Logger.d("put", until);
        } else {
            Logger.d("remove");
            PrefsUtils.getEditor(platformConfiguration.getApplication())
                    .remove(key)
                    .commit();
        }
    }

    public void bindHandler(Handler backgroundHandler) {
        if (timeSync != null) {
            timeSync.setHandler(backgroundHandler);
        }
    }

    /**
     * Null callbacks fall back to the defaults, and the ExtraWriter below adds the remote-config
     * version, data mode, optional user data and the one-shot _s flag inside the environment
     * object.
     */
    public void initRequest(ApiResponse.SuccessCallback<JsonNode> initSuccess, ApiResponse.ErrorCallback initError) {
        if (initSuccess == null) {
            initSuccess = this.initSuccess;
        }

        if (initError == null) {
            initError = this.initError;
        }

        RequestFactory.sendInit(requests, platformConfiguration.getApplication(), initSuccess, initError,
                new ExtraWriter() {
                    @Override
                    public void write(Object obj, Object... objects) {
                        // The writer expects exactly one extra argument, the JsonWriter; any other
                        // call shape writes nothing.
                        if (objects != null && objects.length == 1) {
                            JsonWriter w = (JsonWriter) objects[0];
                            try {
                                ((JsonBaseWriter) w.name("rc")).value(remoteConfigStore.getVersion());
                                ((JsonBaseWriter) w.name("rcm")).value(remoteConfigStore.getDataMode());
                                if (userProvider != null) {
                                    w.name("user_data").value(userProvider.getUserData());
                                }
                                // Cleared as soon as it is written, even if the request later
                                // fails, so _s is not resent.
                                if (pendingSync) {
                                    ((JsonBaseWriter) w.name("_s")).value(1L);
                                    pendingSync = false;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    public void loadMembers() {
        RequestFactory.requestMembers(
                new ApiResponse.SuccessCallback<JsonNode>() {
                    @Override
                    public void onSuccess(JsonNode jsonNode) {
                        handleResponse(jsonNode);
                    }

                    public void handleResponse(JsonNode data){
                        Logger.dump("member", data);
                        handleMembers(data);
                    }
                }, new ApiResponse.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        Logger.e("Bugtags Load Member Error: ", error);
                    }
                }
        );
    }

    private void loadPassport() {
        RequestQueue.registerCacheCallback(
                ApiEndpoint.PASSPORT.getCacheKey(),
                new RequestQueue.CacheCallback() {
                    @Override
                    public void onCacheLoaded(JsonNode data) {
                        Logger.dump("passport", data);

                        // Cached passport data that is non-empty restores the access token, user,
                        // members and avatar.
                        if (data.optNode("data").length() > 0) {
                            JsonNode dataJson = data.optNode("data");
                            String token = dataJson.optString("access_token");
                            JsonNode user = dataJson.optNode("user");
                            JsonNode members = dataJson.optNode("members");

                            SdkSession.saveAccessToken(token, platformConfiguration.getApplication());
                            UserCache.getInstance().setUser(user);
                            UserCache.getInstance().setMembers(members);

                            if (user.optString("avatar").length() > 0 && listener != null) {
                                listener.onAvatar(user.optString("avatar"));
                            }
                        }
                    }
                }
        );
    }

    private void handleMembers(JsonNode data) {
        // Members are replaced only when ret is 0; any other code leaves the cache untouched.
        if (data != null && data.optInt("ret") == 0) {
            JsonNode dataJson = data.optNode("data");
            Logger.dump("data:", dataJson);
            UserCache.getInstance().setMembers(dataJson);
        }
    }

    private void handleInitData(JsonNode data) {
        JsonNode members = data.optNode("members");
        UserCache.getInstance().setMembers(members);

        // The server's _tm value goes to the time-sync helper on every pass, whether the data is
        // live or cached.
        timeSync.syncTime(data.optString("_tm"));

        JsonNode settings = data.optNode("settings");
        if (settings.length() > 0) {
            if (settings.has("anon")) {
                // anon is applied only when present: 1 turns debug mode on and any other value
                // turns it off.
                platformConfiguration.setDebugMode(settings.optInt("anon") == 1);
            }
            // p is read even when absent, so a missing key passes optInt's default to
            // setBlockDays, and a value of 0 or below clears the stored block.
            int p = settings.optInt("p");
            Logger.d("block day", p);
            setBlockDays(p);

            // 输出服务端下发的版本提示
            JsonNode version = settings.optNode("version");
            String warnings = version.optString("m");
            if (!TextUtils.isEmpty(warnings)) {
                Logger.e("Bugtags", warnings);
            }

            // mode, dp and ea reach the listener only when present and a listener exists; in
            // addition, ea must be true and dp non-empty.
            if (settings.has("mode")) {
                int mode = settings.optInt("mode");
                if (listener != null) {
                    listener.onModeChanged(mode);
                }
            }

            if (settings.has("dp")) {
                JsonNode push = settings.optNode("dp");
                if (push.length() > 0 && listener != null) {
                    listener.onDpSettings(push);
                }
            }

            if (settings.has("ea") && settings.optBoolean("ea") && listener != null) {
                listener.onEaEnabled();
            }
        }

        // The user is always replaced, even by an empty node, and the avatar callback fires only
        // for a non-empty avatar string.
        JsonNode user = data.optNode("user");
        UserCache.getInstance().setUser(user);

        if (user.optString("avatar").length() > 0 && listener != null) {
            listener.onAvatar(user.optString("avatar"));
        }
    }

    /**
     * The key includes the app key, so each app key keeps its own block time in preferences.
     */
    private String blockKey() {
        return String.format("%s-%s", "x-io.bugtags.library-init_blocker",
                platformConfiguration.getAppKey());
    }

    /**
     * Receives the server-driven settings from handleInitData, and the avatar from both init data
     * and cached passport data.
     */
    public interface InitListener {
        void onModeChanged(int mode);

        void onDpSettings(JsonNode dp);

        void onEaEnabled();

        void onAvatar(String avatar);
    }

}
