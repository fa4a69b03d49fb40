/*
 * Provides the RoundedImageView library view under this package's name and adds nothing to it;
 * each constructor passes its arguments straight to the matching library constructor, which
 * handles attributes and style.
 */
package com.norlerel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView with rounded corners (makeramen's RoundedImageView).
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
