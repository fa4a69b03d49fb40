// Stand-in for com.facebook.ads.Ad of Facebook Audience Network (not served in the version the code uses).
package com.facebook.ads;

public interface Ad {
}
