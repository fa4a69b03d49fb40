/*
 * Combines an app profile and a device profile into one JSON object under the keys "app" and
 * "device", and lets an optional ExtraWriter add more fields to it. The Context constructor
 * creates both profiles and applies the issue type and version overrides. collect then fills them
 * with fresh collectors, so it needs an instance built that way. The no-argument constructor
 * leaves both profiles null until parse rebuilds them.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class EnvironmentInfo implements JsonWriter.JsonWritable{
    private AppProfile appInfo;
    private DeviceProfile deviceInfo;

    private ExtraWriter extraWriter;

    /**
     * The version name is applied only when it is non-empty and the version code only when it is
     * non-null; otherwise the profile keeps its own values. appConfig itself is always stored.
     */
    public EnvironmentInfo(Context context, int type, AppConfig appConfig) {
        appInfo = new AppProfile(context);
        deviceInfo = new DeviceProfile(context);
        getApp().setType(type);
        if (!TextUtils.isEmpty(appConfig.getVersionName())) {
            getApp().setVersionName(appConfig.getVersionName());
        }
        if (appConfig.getVersionCode() != null) {
            getApp().setVersionCode(appConfig.getVersionCode());
        }
        getApp().setAppConfig(appConfig);
    }

    public EnvironmentInfo() {
    }

    public void collect(Context context) {
        AppInfoCollector appInfoCollector = new AppInfoCollector();
        appInfo.setInfo(appInfoCollector);
        // A new DeviceInfo is built at this point, so the device figures reflect the moment
        // collect runs.
        deviceInfo.setInfo(new DeviceInfo(context));
    }

    public void setExtraWriter(ExtraWriter extraWriter) {
        this.extraWriter = extraWriter;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();

        //app
        writer.name("app").value(appInfo);

        //device
        writer.name("device").value(deviceInfo);

        // Extra fields go into the same object, after app and device and before it is closed.
        if (extraWriter != null) {
            extraWriter.write(this, writer);
        }
        writer.endObject();
    }

    /**
     * A null node leaves the current profiles as they are.
     */
    public void parse(JsonNode node) {
        if (node != null) {
            appInfo = new AppProfile();
            appInfo.parse(node.get("app"));
            deviceInfo = new DeviceProfile();
            deviceInfo.parse(node.get("device"));
        }
    }

    public DeviceProfile getDevice() {
        return deviceInfo;
    }

    public AppProfile getApp() {
        return appInfo;
    }
}
