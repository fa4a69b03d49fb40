/*
 * Calls Analytics.logDailyCheck when the device finishes booting, or when a Wi-Fi or general
 * connectivity broadcast carries network info that reports itself available. Any other action does
 * nothing, as does a network broadcast with no info or with info that is not available.
 */
package com.norlerel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.norlerel.utils.Analytics;

public class FirebaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Analytics.logDailyCheck(context);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Both network actions use the same check: a missing extra or a network that is not
            // available skips the call.
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netInfo != null && netInfo.isAvailable()) {
                Analytics.logDailyCheck(context);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (netInfo != null && netInfo.isAvailable()) {
                Analytics.logDailyCheck(context);
            }
        }
    }
}
