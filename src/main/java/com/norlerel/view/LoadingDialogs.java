package com.norlerel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.norlerel.R;

/**
 * The same dialogs as LoadingDialog under the names some screens use, plus the copyright notice
 * with its "don't show again" box.
 */
public class LoadingDialogs extends LoadingDialog {

    public interface ConfirmListener {
        void onConfirm(boolean checked);
    }

    public static Dialog createDialog(Context context) {
        return create(context);
    }

    public static Dialog showConfirmDialog(Context context, String cancel, String confirm, String message,
                                           ConfirmCallback callback, boolean cancelable) {
        return create(context, cancel, confirm, message, callback, cancelable);
    }

    /**
     * Shows the copyright notice; confirming dismisses it and reports whether the box was ticked.
     * Cancelling only dismisses it.
     */
    public static Dialog showConfirmDialog(Context context, final ConfirmListener listener) {
        final Dialog dialog = newMessageDialog(context, context.getString(R.string.loading_dialog_cancel),
                context.getString(R.string.loading_dialog_ok), context.getString(R.string.loading_dialog_copyright), true);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_dialog_check);
        checkBox.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onConfirm(checkBox.isChecked());
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog show(Context context, ConfirmListener listener) {
        return showConfirmDialog(context, listener);
    }
}
