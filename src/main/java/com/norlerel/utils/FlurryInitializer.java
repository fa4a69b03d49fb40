package com.norlerel.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

public class FlurryInitializer {

    /**
     * Sets the Flurry user id at the start of every session rather than once, so it follows the
     * current value from DeviceInfo.
     */
    public static void initFlurry(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {

                    @Override
                    public void onSessionStarted() {
                        FlurryAgent.setUserId(DeviceInfo.getUserId());
                    }

                }).build(context, "YOUR_FLURRY_API_KEY");
    }

}
