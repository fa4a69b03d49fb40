/*
 * Lists the server endpoints, each with its path and an integer method code. The full URL is the
 * current base from ServerConfig plus the path, so it changes whenever ServerConfig is
 * reconfigured; the cache key joins the method code and that URL.
 */
package com.bugtags.library.obfuscated;

public enum ApiEndpoint {
    INIT("/stat/init", 1),
    MEMBERS("/members/", 0),
    PASSPORT("/passport/login", 1),
    ISSUES("/issues/", 1),
    FILE_UPLOAD("/files/upload", 1),
    FILE_SIGN("/files/sign", 1);

    private String url;
    private int method;

    private ApiEndpoint(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public int getMethod() {
        return this.method;
    }

    public String getFullUrl() {
        return ServerConfig.getBaseUrl() + url;
    }

    public String getPath() {
        return url;
    }

    public String getCacheKey() {
        return method + ":" + getFullUrl();
    }

}
