/*
 * Answers connectivity questions from ConnectivityManager's NetworkInfo for Wi-Fi and for mobile.
 * Both methods apply the same test, so isNetworkAvailable is true exactly when getNetworkType is
 * not 0.
 */
package com.norlerel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return 1 for Wi-Fi, 2 for mobile data, 0 when not connected
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so the result is 1 when both Wi-Fi and mobile are connected. A
        // null NetworkInfo, which is returned for an unsupported type, counts as not connected.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 1;
        } else if (mobInfo != null && mobInfo.isConnected() && mobInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 2;
        }
        // Other transports, such as Ethernet, are not queried, so they return 0.
        return 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (mobInfo != null && mobInfo.isConnected() && mobInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

}
