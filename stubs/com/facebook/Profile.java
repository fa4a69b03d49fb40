// Stand-in for com.facebook.Profile of the Facebook SDK (core): the profile of the user the stand-in
// login signed in; it has no picture.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile currentProfile;

    private String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        ProfileTracker.notifyChange(old, profile);
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
