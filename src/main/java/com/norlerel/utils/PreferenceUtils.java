package com.norlerel.utils;

import android.content.Context;

/**
 * The login token for the local stores, read from the same "constant" preferences entry that
 * ConstantPrefs.setToken writes. It reads the file directly so that the stores need nothing else
 * of ConstantPrefs.
 */
public class PreferenceUtils {

    /** "" when no one is logged in, as ConstantPrefs.getToken. */
    public static String getToken(Context context) {
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("token", "");
    }

}
