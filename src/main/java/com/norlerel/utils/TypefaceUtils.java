/*
 * Enum singleton TYPEFACE that loads the bundled font asset once and caches it in a static field.
 * applyTo and getTypeface share that cache, so both hand out the same Typeface instance.
 */
package com.norlerel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public enum TypefaceUtils {

    TYPEFACE;

    private static Typeface typeface;

    public void applyTo(TextView textView) {
        // The first caller's context loads the asset; later calls reuse it whatever view they
        // pass.
        if (null == typeface) {
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(),
                    "fonts/Nexa Bold.otf");
        }
        textView.setTypeface(typeface);
    }

    public static Typeface getTypeface(Context context) {
        if (null == typeface) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Nexa Bold.otf");
        }
        return typeface;
    }

}
