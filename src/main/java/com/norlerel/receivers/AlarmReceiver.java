/*
 * Re-enables reader ads when an alarm fires: each of two actions clears the matching closed flag
 * in preferences so that ad can show again, and any other action is ignored.
 */
package com.norlerel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlerel.utils.ConstantPrefs;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the literal side means a null action matches nothing instead of failing.
        if ("com.norlerel.action_reader_reopen_gift_ad".equals(intent.getAction())) {
            ConstantPrefs.setReaderGiftAdClosed(context, false);
        }else if ("com.norlerel.action_reader_reopen_bottom_banner_ad".equals(intent.getAction())){
            ConstantPrefs.setReaderBottomBannerAdClosed(context, false);
        }
    }

}
