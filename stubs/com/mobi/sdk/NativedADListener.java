// Stand-in for com.mobi.sdk.NativedADListener of the com.mobi.sdk ad SDK (not served): the native-ad
// listener, with the same callbacks as ADListener.
package com.mobi.sdk;

public interface NativedADListener extends ADListener {
}
