/*
 * Captures an install referrer string. A non-empty referrer extra is saved to preferences and then
 * wrapped in a fresh INSTALL_REFERRER intent. That intent is passed straight to IntentListener's
 * onReceive rather than broadcast. Intents with no referrer, or an empty one, are dropped.
 */
package com.norlerel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.norlerel.utils.ConstantPrefs;

import fraudect.sdk.global.listener.IntentListener;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                ConstantPrefs.setReferrer(context, referrer);
                Intent referrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
                // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API level 12, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= 12) {
                    referrerIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                referrerIntent.putExtra("referrer", referrer);
                new IntentListener().onReceive(context, referrerIntent);
            }
        }
    }
}
