/*
 * Shows short toasts from a string or a string resource id. Every method ignores a null context,
 * and each alias ends in showToast(Context, String) or showToastById.
 */
package com.norlerel.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        // The application context is used, so the toast keeps no reference to an activity passed
        // in.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastById(Context context, int strId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_SHORT).show();
    }

    public static void showCenteredToast(Context context, int strId) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
        // Setting both center flags places the toast in the middle of the screen with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, int strId) {
        showToastById(context, strId);
    }

    public static void show(Context context, int strId) {
        showToastById(context, strId);
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, int strId) {
        showToastById(context, strId);
    }

    public static void showNotice(Context context, int strId) {
        showToastById(context, strId);
    }

}
