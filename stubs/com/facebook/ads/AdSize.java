// Stand-in for com.facebook.ads.AdSize of Facebook Audience Network: the banner sizes the code asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
