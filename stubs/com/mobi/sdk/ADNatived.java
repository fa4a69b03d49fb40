// Stand-in for com.mobi.sdk.ADNatived (native ads) of the com.mobi.sdk ad SDK (not served): loads no ad
// and answers the listener's onError on the main thread.
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class ADNatived {

    private String placementId;
    private ADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.placementId = placementId;
    }

    public void loadAd(ADListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ADNatived.this.listener != null) {
                    ADNatived.this.listener.onError(ADError.NO_FILL, placementId);
                }
            }
        });
    }

    public void registerViewForInteraction(AD ad, List<View> clickableViews) {
    }

    public void destroy() {
        listener = null;
    }
}
