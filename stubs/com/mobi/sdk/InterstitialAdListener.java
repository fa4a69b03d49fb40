// Stand-in for com.mobi.sdk.InterstitialAdListener of the com.mobi.sdk ad SDK (not served).
package com.mobi.sdk;

public interface InterstitialAdListener {

    void onLoaded(AD ad, String placementId);

    void onError(ADError error, String placementId);

    void onShowed();

    void onClick();

    void onDismissed();
}
