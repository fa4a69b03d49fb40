package com.norlerel.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Dims (alpha below 1) or restores (1) the whole window behind a popup.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

}
