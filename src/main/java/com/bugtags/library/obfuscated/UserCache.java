/*
 * Keeps the logged-in user and the team members as JSON nodes in one lazily created, process-wide
 * instance. Only getInstance is synchronized, and each setter simply replaces the previous node.
 */
package com.bugtags.library.obfuscated;

/**
 * 用户管理缓存
 */

public class UserCache {

    private static UserCache instance;

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }

        return instance;
    }

    private JsonNode user;
    private JsonNode members;


    /**
     * 设置当前登陆用户信息
     */
    public void setUser(JsonNode user) {
        this.user = user;
    }

    /**
     * 获取当前登陆用户信息
     */
    public JsonNode getUser() {
        return user;
    }

    /**
     * 设置当前team的成员信息
     */
    public void setMembers(JsonNode members) {
        this.members = members;
    }

    /**
     * 获取当前team的成员信息
     */
    public JsonNode getMembers() {
        return members;
    }

}
