/*
 * Holds the app-level tracking and startup options. They are filled either through the nested
 * Builder or by parse from a JSON node, and toStream writes them back out as a JSON object.
 * Builder carries the defaults, and its build passes the builder to the copying constructor; after
 * that, parse is the only method that changes the fields. toStream and parse use the same keys for
 * the five tracking flags, version, build and channel, and each ends by calling an empty hook that
 * subclasses may override to handle their own keys. The Wi-Fi, async start, callback,
 * remote-config and foreground, background and ANR fields are neither written nor read by those
 * two methods.
 */
package com.bugtags.library.obfuscated;

import android.os.Debug;
import android.text.TextUtils;

import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

import java.io.IOException;

/**
 * App配置类
 */
public class AppConfig implements JsonWriter.JsonWritable {

    /**
     * The JSON keys used in toStream and parse differ from these field names: mTrackingCrashLog is
     * stored as trackingCrashes and mTrackingLocation as trackingUserLocation.
     */
    private boolean mTrackingConsoleLog;
    private boolean mTrackingCrashLog;
    private boolean mTrackingLocation;
    private boolean mTrackingUserSteps;
    private boolean mCrashWithScreenshot;
    private String mVersionName;
    /**
     * Boxed so that null can mean no build number was given, in which case toStream leaves the
     * build key out.
     */
    private Integer mVersionCode;
    private boolean mUploadDataOnlyViaWiFi;
    /**
     * Passed through from the builder unchanged; this class does not interpret the value.
     */
    private int mRemoteConfigDataMode;
    /**
     * 启动是否异步
     */
    private boolean mStartAsync;
    /**
     * 启动callback
     */
    private PlatformCallback mStartCallback;
    /**
     * 远程配置回调
     */
    private PlatformCallback2 mRemoteConfigCallback;
    /**
     * 应用分发渠道
     */
    protected String mChannel;

    /**
     * Protected so subclasses can reach these flags, for example from an onToStream or onParse
     * override.
     */
    protected boolean foregroundInit;
    protected boolean trackingBackgroundCrash;
    protected boolean trackingAnr;

    public boolean isStartAsync() {
        return mStartAsync;
    }

    public PlatformCallback getStartCallback() {
        return mStartCallback;
    }


    /**
     * Leaves every field at the Java default (false, 0 or null), unlike Builder, whose tracking
     * flags start true; this suits a config whose values will come from parse.
     */
    public AppConfig() {
    }


    public boolean isTrackingConsoleLog() {
        return mTrackingConsoleLog;
    }

    public boolean isTrackingCrashLog() {
        return mTrackingCrashLog;
    }

    public boolean isTrackingUserSteps() {
        return mTrackingUserSteps;
    }

    public boolean isTrackingLocation() {
        return mTrackingLocation;
    }

    public boolean isCrashWithScreenshot() {
        return mCrashWithScreenshot;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public Integer getVersionCode() {
        return mVersionCode;
    }

    public boolean isUploadDataOnlyViaWiFi() {
        return mUploadDataOnlyViaWiFi;
    }

    public int getRemoteConfigDataMode() {
        return mRemoteConfigDataMode;
    }

    public PlatformCallback2 getRemoteConfigCallback() {
        return mRemoteConfigCallback;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isTrackingBackgroundCrash() {
        return trackingBackgroundCrash;
    }

    public boolean isTrackingAnr() {
        return trackingAnr;
    }

    public boolean isForegroundInit() {
        return foregroundInit;
    }

    /**
     * Copies every builder field one by one, so a field added to Builder must also be copied here
     * or it stays at its default.
     */
    public AppConfig(Builder builder) {
        mTrackingConsoleLog = builder.mTrackingConsoleLog;
        mTrackingCrashLog = builder.mTrackingCrashLog;
        mTrackingLocation = builder.mTrackingLocation;
        mTrackingUserSteps = builder.mTrackingUserSteps;
        mCrashWithScreenshot = builder.mCrashWithScreenshot;
        mVersionName = builder.mVersionName;
        mVersionCode = builder.mVersionCode;
        mUploadDataOnlyViaWiFi = builder.mUploadDataOnlyViaWiFi;
        mStartAsync = builder.mStartAsync;
        mStartCallback = builder.mStartCallback;
        mRemoteConfigDataMode = builder.mRemoteConfigDataMode;
        mRemoteConfigCallback = builder.mRemoteConfigCallback;
        mChannel = builder.mChannel;
        foregroundInit = builder.foregroundInit;
        trackingBackgroundCrash = builder.trackingBackgroundCrash;
        trackingAnr = builder.trackingAnr;
    }


    @Override
    public void toStream(JsonWriter w) throws IOException {
        // The five tracking flags are always written and the optional values follow only when
        // present, so a reader must treat version, build and channel as possibly absent.
        w.beginObject();
        w.name("trackingConsoleLog").value(mTrackingConsoleLog);
        w.name("trackingCrashes").value(mTrackingCrashLog);
        w.name("trackingUserSteps").value(mTrackingUserSteps);
        w.name("trackingUserLocation").value(mTrackingLocation);
        w.name("crashWithScreenshot").value(mCrashWithScreenshot);
        // An empty version name is treated the same as null and is left out.
        if (!TextUtils.isEmpty(mVersionName)) {
            w.name("version").value(mVersionName);
        }
        // The build key is written only after a version code was set; a null code is omitted
        // rather than written as a value.
        if (mVersionCode != null) {
            ((JsonBaseWriter) w.name("build")).value(mVersionCode);
        }
        if (mChannel != null) {
            w.name("channel").value(mChannel);
        }
        // Called before endObject so that any keys a subclass adds land inside the same JSON
        // object.
        onToStream(w);
        w.endObject();
    }

    /**
     * Empty hook; a subclass overrides it to append more name/value pairs while the object is
     * still open.
     */
    public void onToStream(JsonWriter w) throws IOException {
    }

    /**
     * The five tracking flags are always overwritten from the node, but version, build and channel
     * are replaced only when their key is present, so earlier values survive a partial node.
     */
    public void parse(JsonNode data) {
        mTrackingConsoleLog = data.optBoolean("trackingConsoleLog");
        mTrackingCrashLog = data.optBoolean("trackingCrashes");
        mTrackingUserSteps = data.optBoolean("trackingUserSteps");
        mTrackingLocation = data.optBoolean("trackingUserLocation");
        mCrashWithScreenshot = data.optBoolean("crashWithScreenshot");
        if (data.has("version")) {
            mVersionName = data.optString("version");
        }
        if (data.has("build")) {
            mVersionCode = data.optInt("build");
        }
        if (data.has("channel")) {
            mChannel = data.optString("channel");
        }
        // Runs last, after the base fields are set, so a subclass override can already read them.
        onParse(data);
    }

    public void onParse(JsonNode data) {
    }

    public static class Builder {

        protected boolean mTrackingConsoleLog = true;
        /**
         * Crash tracking defaults to on only if no debugger is attached at the moment this Builder
         * is created; a later trackingCrashLog call overrides that default.
         */
        protected boolean mTrackingCrashLog = true && !Debug.isDebuggerConnected();
        protected boolean mTrackingUserSteps = true;
        protected boolean mTrackingLocation = true;
        protected boolean mCrashWithScreenshot = true;
        protected String mVersionName = null;
        protected Integer mVersionCode = null;
        /**
         * Wi-Fi-only upload defaults to off, while mStartAsync, mRemoteConfigDataMode, the
         * callbacks, mChannel and the three public flags start at the Java defaults (false, 0,
         * null).
         */
        protected boolean mUploadDataOnlyViaWiFi = false;
        /**
         * 是否启动异步
         */
        protected boolean mStartAsync;
        protected PlatformCallback mStartCallback;

        protected int mRemoteConfigDataMode;

        protected PlatformCallback2 mRemoteConfigCallback;

        protected String mChannel;

        public boolean foregroundInit;
        public boolean trackingBackgroundCrash;
        public boolean trackingAnr;

        public Builder startAsync(boolean startAsync) {
            mStartAsync = startAsync;
            return this;
        }

        public Builder startCallback(PlatformCallback startCallback) {
            mStartCallback = startCallback;
            return this;
        }

        /**
         * Each call creates a new AppConfig from the current builder values, so one builder can
         * produce several configs.
         */
        public AppConfig build() {
            return new AppConfig(this);
        }

        /**
         * 是否追踪控制台日志
         */
        public Builder trackingConsoleLog(boolean enable) {
            this.mTrackingConsoleLog = enable;
            return this;
        }

        /**
         * 是否追踪崩溃日志
         */
        public Builder trackingCrashLog(boolean enable) {
            this.mTrackingCrashLog = enable;
            return this;
        }

        /**
         * 是否记录用户操作步骤
         */
        public Builder trackingUserSteps(boolean enable) {
            this.mTrackingUserSteps = enable;
            return this;
        }

        /**
         * 是否获得用户地理位置
         */
        public Builder trackingLocation(boolean enable) {
            this.mTrackingLocation = enable;
            return this;
        }

        /**
         * 绑定崩溃时是否携带截屏
         */
        public Builder crashWithScreenshot(boolean enable) {
            this.mCrashWithScreenshot = enable;
            return this;
        }

        /**
         * 版本名
         */
        public Builder versionName(String versionName) {
            this.mVersionName = versionName;
            return this;
        }

        /**
         * 版本号
         */
        public Builder versionCode(int versionCode) {
            // The int is boxed when stored, so once this is called the built config always writes
            // a build key.
            this.mVersionCode = versionCode;
            return this;
        }

        /**
         * 应用渠道命名
         *
         * @param channel 渠道名称，如：wandoujia, baidu, koogame 等
         */
        public Builder channel(String channel) {
            this.mChannel = channel;
            return this;
        }

        /**
         * 是否只在 WiFi 联网时上传数据
         */
        public Builder uploadDataOnlyViaWiFi(boolean enable) {
            this.mUploadDataOnlyViaWiFi = enable;
            return this;
        }


        /**
         * 是否动态设置，如果动态设置传dashboard的dataMode，默认0
         */
        public Builder remoteConfigDataMode(int dataMode) {
            // Any int is accepted without a range check and stored as given.
            this.mRemoteConfigDataMode = dataMode;
            return this;
        }

        public Builder remoteConfigCallback(PlatformCallback2 remoteConfigCallback) {
            this.mRemoteConfigCallback = remoteConfigCallback;
            return this;
        }

        public Builder trackingAnr(boolean trackingAnr) {
            this.trackingAnr = trackingAnr;
            return this;
        }

        public Builder trackingBackgroundCrash(boolean trackingBackgroundCrash) {
            this.trackingBackgroundCrash = trackingBackgroundCrash;
            return this;
        }

        public Builder foregroundInit(boolean foregroundInit) {
            this.foregroundInit = foregroundInit;
            return this;
        }
    }

}
