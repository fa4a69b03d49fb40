// Stand-in for com.mobi.sdk.BannerAdListener of the com.mobi.sdk ad SDK (not served).
package com.mobi.sdk;

public interface BannerAdListener {

    void onLoaded();

    void onError(ADError error, String placementId);
}
