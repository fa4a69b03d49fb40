// Stand-in for com.google.android.gms.common.api.Api of Google Play services: names an API with options
// of type O for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api<O> {
}
