package com.norlerel.view;

/**
 * The badge span under the name the comment lists use; see RoundBackgroundSpan.
 */
public class RoundTagSpan extends RoundBackgroundSpan {

    public RoundTagSpan(int bgColor, int textColor, int radius, int padding, int textSize) {
        super(bgColor, textColor, radius, padding, textSize);
    }
}
