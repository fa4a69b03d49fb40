/*
 * Provides the SwitchButton library view under this package's name without changes; its three
 * constructors only forward to the matching library constructors, for use from code and from
 * layout inflation.
 */
package com.norlerel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off switch (kyleduo's SwitchButton).
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
