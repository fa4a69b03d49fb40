/*
 * Forwards every received broadcast to the agent's onActionReceived, ignoring the intent's action
 * and extras.
 */
package com.bugtags.library.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AgentHolder.getAgent().onActionReceived();
    }

}
