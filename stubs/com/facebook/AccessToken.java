// Stand-in for com.facebook.AccessToken of the Facebook SDK (core): the token of the user the stand-in
// login signed in (see FacebookActivity); it also keeps that user's name and e-mail for GraphRequest.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private String token;
    String name;
    String email;

    public AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyChange(old, accessToken);
    }

    public String getToken() {
        return token;
    }
}
