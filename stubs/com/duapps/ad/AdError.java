// Stand-in for com.duapps.ad.AdError of the DU ad SDK (not served): the error its stand-in ad reports.
package com.duapps.ad;

public class AdError {

    static final AdError NO_FILL = new AdError(1001, "no fill");

    private int errorCode;
    private String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
