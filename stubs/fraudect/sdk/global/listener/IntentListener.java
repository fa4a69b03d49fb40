// Stand-in for fraudect.sdk.global.listener.IntentListener of the fraudect install-referrer SDK (not
// served): it takes the referrer intent the app hands it and only logs it.
package fraudect.sdk.global.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IntentListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IntentListener", "referrer: " + intent.getStringExtra("referrer"));
    }
}
