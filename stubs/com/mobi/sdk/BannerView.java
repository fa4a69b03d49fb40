// Stand-in for com.mobi.sdk.BannerView of the com.mobi.sdk ad SDK (not served): an empty view (inflatable
// from layouts) that loads no banner and answers the listener's onError on the main thread.
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private String adUnitId;
    private BannerAdListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnidId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ADError.NO_FILL, adUnitId);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
