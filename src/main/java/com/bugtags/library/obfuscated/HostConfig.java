/*
 * Describes one server as scheme, prefix, host and path, and formats them into a base URL. Nothing
 * is placed between prefix and host, so a prefix must carry its own separator; an empty prefix
 * yields the scheme, the host and the default /api path.
 */
package com.bugtags.library.obfuscated;

/**
 * 服务器私有配置
 */

public class HostConfig {

    private String scheme = "https";
    private String prefix = "";
    private String host;
    private String name;
    private String path = "/api";

    public HostConfig(String host, String name) {
        reset(host, name);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getName() {
        return name;
    }

    public void reset(String host, String name) {
        this.host = host;
        this.name = name;
    }

    public String buildUrl() {
        return String.format("%s://%s%s%s", scheme, prefix, host, path);
    }

}
