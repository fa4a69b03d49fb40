/*
 * All dialogs come from newDialog, a title-less Dialog holding one layout. The message dialogs
 * share the confirm layout through newMessageDialog, and each factory then wires the two button
 * ids to its own callback. The extra names for create forward their arguments unchanged.
 * LoadingDialogs uses the package-private helpers to build further dialogs.
 */
package com.norlerel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlerel.R;

/**
 * Factory of the app's dialogs: a loading spinner, a confirm dialog, an upgrade dialog and a
 * two-button offer. Every factory returns the dialog unshown; callers show it.
 */
public class LoadingDialog {

    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * onUpgrade gets the dialog, its title and its message, and decides itself whether to dismiss.
     */
    public interface UpgradeCallback {
        void onCancel();

        void onUpgrade(Dialog dialog, TextView title, TextView message);
    }

    public static Dialog create(Context context) {
        Dialog dialog = newDialog(context, R.layout.dialog_loading);
        // Neither the back key nor an outside tap closes the spinner; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createLoading(Context context) {
        return create(context);
    }

    public static Dialog createLoadingDialog(Context context) {
        return create(context);
    }

    /**
     * A confirm dialog; an empty button text hides that button. Either button dismisses the
     * dialog before the callback runs.
     */
    public static Dialog create(Context context, String cancel, String confirm, String message,
                                final ConfirmCallback callback, boolean cancelable) {
        final Dialog dialog = newMessageDialog(context, cancel, confirm, message, cancelable);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so a callback that opens another dialog does
                // not stack it on this one.
                dialog.dismiss();
                // A null callback is allowed; the button then only dismisses the dialog.
                if (callback != null) callback.onCancel();
            }
        });
        dialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) callback.onConfirm();
            }
        });
        return dialog;
    }

    public static Dialog createConfirm(Context context, String cancel, String confirm, String message,
                                       ConfirmCallback callback, boolean cancelable) {
        return create(context, cancel, confirm, message, callback, cancelable);
    }

    public static Dialog createConfirmDialog(Context context, String cancel, String confirm, String message,
                                             ConfirmCallback callback, boolean cancelable) {
        return create(context, cancel, confirm, message, callback, cancelable);
    }

    public static Dialog createDialog(Context context, String cancel, String confirm, String message,
                                      ConfirmCallback callback, boolean cancelable) {
        return create(context, cancel, confirm, message, callback, cancelable);
    }

    /**
     * An upgrade dialog: cancel dismisses it and calls onCancel; upgrade leaves it open and hands
     * it to onUpgrade.
     */
    public static Dialog create(Context context, String cancel, String upgrade, String message,
                                final UpgradeCallback callback, boolean cancelable) {
        final Dialog dialog = newMessageDialog(context, cancel, upgrade, message, cancelable);
        final TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        final TextView messageView = (TextView) dialog.findViewById(R.id.tv_dialog_message);
        // Only this factory makes the title view visible; the others never touch it.
        titleView.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) callback.onCancel();
            }
        });
        dialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: onUpgrade may rewrite the title and message it is handed and
                // must dismiss the dialog itself. With a null callback the button does nothing.
                if (callback != null) callback.onUpgrade(dialog, titleView, messageView);
            }
        });
        return dialog;
    }

    public static Dialog createUpgradeDialog(Context context, String cancel, String upgrade, String message,
                                             UpgradeCallback callback, boolean cancelable) {
        return create(context, cancel, upgrade, message, callback, cancelable);
    }

    /**
     * The offer of the reader app: "go" and "later" each dismiss the dialog, then run their
     * listener.
     */
    public static Dialog create(Context context, final View.OnClickListener go, final View.OnClickListener later) {
        // The text and both labels come from string resources. "Later" takes the cancel button and
        // "go" the confirm button. The dialog is cancelable, so the back key can close it without
        // running either listener.
        final Dialog dialog = newMessageDialog(context, context.getString(R.string.loading_dialog_later),
                context.getString(R.string.loading_dialog_go), context.getString(R.string.loading_dialog_new_app), true);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The clicked button view is passed on to the listener.
                if (later != null) later.onClick(v);
            }
        });
        dialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (go != null) go.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * Package-private so LoadingDialogs can build the confirm layout and attach its own handlers.
     * It sets no click listener, so buttons do nothing until the caller adds one.
     */
    static Dialog newMessageDialog(Context context, String cancel, String confirm, String message, boolean cancelable) {
        Dialog dialog = newDialog(context, R.layout.dialog_confirm);
        // Controls cancelling with the back key; that path runs no callback, since only button
        // clicks reach callbacks.
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
        // An empty or null text hides the button with GONE, which also removes its space from the
        // layout.
        setButton((TextView) dialog.findViewById(R.id.btn_dialog_cancel), cancel);
        setButton((TextView) dialog.findViewById(R.id.btn_dialog_confirm), confirm);
        return dialog;
    }

    static Dialog newDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because Android rejects window features once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }

    private static void setButton(TextView button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
    }
}
