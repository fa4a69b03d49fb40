/*
 * Holds the process-wide server choice in static fields: the current HostConfig, the base URL
 * built from it, and a flag for absolute URLs. configure must run before URLs are built, because
 * apiBaseUrl is only set there and ApiEndpoint.getFullUrl reads it. buildUrl sends the endpoints
 * of a server named online to a fixed dedicated base and all others to the configured base.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

/**
 * 服务器配置管理类
 */

public class ServerConfig {

    private static HostConfig currentServer;
    private static String apiBaseUrl;
    private static boolean useAbsoluteUrl;

    public static boolean isUseAbsoluteUrl() {
        return useAbsoluteUrl;
    }

    public static void setUseAbsoluteUrl(boolean useAbsoluteUrl) {
        ServerConfig.useAbsoluteUrl = useAbsoluteUrl;
    }

    // 专属部署版本
    private static final String exclusiveBaseUrl = new HostConfig(
            "dedicated.sdk-host.example", "exclusive"
    ).buildUrl();

    /**
     * Stores the given configuration, then rebuilds apiBaseUrl from that same object's current
     * prefix.
     */
    public static void configure(final HostConfig configuration, Context context) {
        currentServer = configuration;
        configure(configuration.getPrefix());
    }

    private static void configure(String prefix) {
        if (currentServer == null) {
            currentServer = new HostConfig("sdk-host.example", "online");
        }

        // This changes the shared HostConfig, so any caller holding the same object also sees the
        // new prefix.
        currentServer.setPrefix(prefix);
        apiBaseUrl = currentServer.buildUrl();
    }

    public static String buildUrl(ApiEndpoint api) {
        if (getServer() != null && "online".equals(getServer().getName())) {
            return exclusiveBaseUrl + api.getPath();
        }
        return api.getFullUrl();
    }

    public static HostConfig getServer() {
        return currentServer;
    }

    public static String getBaseUrl() {
        return apiBaseUrl;
    }

}
