// Stand-in for com.mobi.sdk.ADError of the com.mobi.sdk ad SDK (not served): the error its stand-in ads
// report.
package com.mobi.sdk;

public class ADError {

    static final ADError NO_FILL = new ADError("no fill");

    private String message;

    ADError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
