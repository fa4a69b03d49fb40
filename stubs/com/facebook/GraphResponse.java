// Stand-in for com.facebook.GraphResponse of the Facebook SDK (core): the answer of the stand-in
// GraphRequest, whose data comes in the callback's JSONObject.
package com.facebook;

public class GraphResponse {
}
