// Stand-in for com.duapps.ad.DuNativeAd of the DU ad SDK (not served): loads no ad and answers the
// listener's onError on the main thread.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DuNativeAd {

    private DuAdListener listener;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destory() {
        listener = null;
    }
}
