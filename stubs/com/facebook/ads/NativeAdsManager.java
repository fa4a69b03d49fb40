// Stand-in for com.facebook.ads.NativeAdsManager of Facebook Audience Network: loads no ads, so it
// holds none and nextNativeAd() returns null.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class NativeAdsManager {

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> flags) {
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
