package com.norlerel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlerel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    private Activity activity;
    /**
     * JUnit creates a new instance for each test, so the record starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final LoadingDialog.ConfirmCallback callback = new LoadingDialog.ConfirmCallback() {
        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onConfirm() {
            calls.add("confirm");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle so that it can host a shown dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void confirmAndCancelReachTheCallbackAndCloseTheDialog() {
        Dialog dialog = LoadingDialog.createConfirmDialog(activity, "No", "Yes", "Delete?", callback, true);
        dialog.show();
        // The message passed in appears in the dialog's own message view.
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // The confirm click both reaches the callback and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The second dialog comes from LoadingDialogs but reports to the same callback.
        Dialog second = LoadingDialogs.showConfirmDialog(activity, "No", "Yes", "Log out?", callback, true);
        second.show();
        second.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(second.isShowing());
        // Each button reached the callback exactly once, in click order.
        assertEquals("[confirm, cancel]", calls.toString());
    }

    @Test
    public void upgradeLeavesTheDialogToTheCallback() {
        final List<Dialog> upgraded = new ArrayList<>();
        Dialog dialog = LoadingDialog.createUpgradeDialog(activity, "Later", "Upgrade", "v2", new LoadingDialog.UpgradeCallback() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onUpgrade(Dialog dialog, TextView title, TextView message) {
                title.setText("Upgrading");
                upgraded.add(dialog);
            }
        }, false);
        dialog.show();
        // The upgrade button uses the same id as the confirm button.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(1, upgraded.size());
        // The dialog stays open, because closing it is left to onUpgrade.
        assertTrue(dialog.isShowing());
        // The callback's title change is visible in the dialog, so the view it received is the
        // dialog's own.
        assertEquals("Upgrading", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // onCancel was never called.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void copyrightNoticeReportsTheBox() {
        final List<Boolean> answers = new ArrayList<>();
        // LoadingDialogs.show returns the dialog already showing.
        Dialog dialog = LoadingDialogs.show(activity, new LoadingDialogs.ConfirmListener() {
            @Override
            public void onConfirm(boolean checked) {
                answers.add(checked);
            }
        });
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_dialog_check)).setChecked(true);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // The checked state set just before the click is what the listener receives.
        assertEquals("[true]", answers.toString());
        assertFalse(dialog.isShowing());
    }
}
