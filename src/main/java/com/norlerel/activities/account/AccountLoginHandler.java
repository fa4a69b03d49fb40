/*
 * Defines the social-login steps an account screen drives: Facebook and Google sign-in, setup
 * before use, release of trackers, and forwarding of activity results.
 */
package com.norlerel.activities.account;

import android.content.Intent;

public interface AccountLoginHandler {
    /**
     * 通过facebook登录
     */
    void loginByFacebook();

    /**
     * 通过google登录
     */
    void loginByGoogle();

    /**
     * 释放资源
     */
    void stopTracking();

    /**
     * 初始化
     */
    void init();

    /**
     * 对回调进行处理
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
