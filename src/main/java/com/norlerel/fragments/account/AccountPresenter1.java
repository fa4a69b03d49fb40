/*
 * Drives the account screen: it reads the stored user fields from ConstantPrefs, pushes them into
 * an AccountView, and keeps the view current through three ContentObservers registered on DBHelper
 * URIs. The constructor starts a background HandlerThread. start() registers the observers, builds
 * the logout and clear-cache confirm dialogs, and starts loading the account info and share
 * options; release() undoes all of that. start() must run before the dialog and logout paths,
 * because the dialogs and accountProvider are only set there. Slow work such as the share-option
 * lookup runs on workerHandler, while its results and the network callbacks are posted to
 * mainHandler, each guarded by isDestroyedOrDetached so a gone view is not touched.
 */
package com.norlerel.fragments.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.account.AccountSelectActivity;
import com.norlerel.model.ModelShortcut;
import com.norlerel.model.init.ModelVersion;
import com.norlerel.utils.AppUpgrader;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.Logger;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.database.DBHelper;
import com.norlerel.view.LoadingDialogs;

import java.util.List;

public class AccountPresenter1 implements AccountFragmentContract {

    /**
     * Both dialogs stay null until start() builds them; showLogoutDialog and showClearCacheDialog
     * check for that and otherwise do nothing.
     */
    private Dialog                     logoutDialog;
    private Dialog                     clearCacheDialog;

    private DBHelper                   accountProvider;
    /**
     * Background thread whose looper backs workerHandler; it is quit in release().
     */
    private HandlerThread              workerThread;
    private Handler                    workerHandler;
    /**
     * Bound to the looper of the thread that creates the presenter. release() sets it to null, and
     * that is what the null checks in the network and worker callbacks test for.
     */
    private Handler                    mainHandler  = new Handler();

    private Fragment                   fragment;
    private Context                    context;
    private AccountView                view;

    /**
     * Refreshes the nickname when anything under sourceUri changes. Its Handler is created along
     * with the presenter, so onChange arrives on that thread and updates the view directly.
     */
    private ContentObserver            infoObserver = new ContentObserver(new Handler()) {
                                                        @Override
                                                        public void onChange(boolean selfChange) {
                                                            super.onChange(selfChange);
                                                            if (!view.isDestroyedOrDetached())
                                                                view.showNickname(ConstantPrefs.getSourceName(context));
                                                        }
                                                    };
    /**
     * Re-shows the username and avatar on account changes. onChange already runs on mainHandler's
     * thread; the extra post defers the view update to a later message on the same queue.
     */
    private ContentObserver            avatarObserver = new ContentObserver(mainHandler) {
                                                        @Override
                                                        public void onChange(boolean selfChange) {
                                                            super.onChange(selfChange);
                                                            if (!view.isDestroyedOrDetached()) {
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        view.showAccountInfo(ConstantPrefs.getUsername(context),
                                                                                Uri.parse(ConstantPrefs.getUserAvatar(context)));
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    };
    /**
     * Updates the new-message badge when msgUri or any URI below it changes, since it is
     * registered with the descendants flag set.
     */
    private ContentObserver            accountObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!view.isDestroyedOrDetached()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showBadge(ConstantPrefs.getNewMsg(context));
                    }
                });
            }
        }
    };

    public AccountPresenter1(Fragment fragment, AccountView view) {
        this.fragment = fragment;
        this.view = view;
        this.context = fragment.getContext();
        // The second argument is the thread priority. The looper only exists once the thread is
        // started, so getLooper() must follow start().
        workerThread = new HandlerThread("account", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void start() {

        accountProvider = DBHelper.getInstance(context);
        // The true flag also delivers changes for URIs below each base URI. Each registration here
        // has a matching unregister in release().
        context.getContentResolver().registerContentObserver(DBHelper.sourceUri, true, infoObserver);
        context.getContentResolver().registerContentObserver(DBHelper.accountChangeUri, true, avatarObserver);
        context.getContentResolver().registerContentObserver(DBHelper.msgUri, true, accountObserver);

        // The initial values are read synchronously, so the screen is filled before any observer
        // fires.
        view.showNickname(ConstantPrefs.getSourceName(context));
        view.showBadge(ConstantPrefs.getNewMsg(context));

        // Built once here and shown later from showLogoutDialog(). Confirming wipes every stored
        // profile field and the local favorites.
        logoutDialog = LoadingDialogs.showConfirmDialog(context, "", context.getString(R.string.account_logout_confirm),
                context.getString(R.string.account_logout_warn), new LoadingDialogs.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The token and profile fields are set to empty strings and the balances
                        // to zero. Later reads, such as the isEmpty check in onLoginClick, then
                        // treat the user as logged out.
                        ConstantPrefs.setToken(context, "");
                        ConstantPrefs.setUserAvatar(context, "");
                        ConstantPrefs.setUsername(context, "");
                        ConstantPrefs.setUserGender(context, "");
                        ConstantPrefs.setUserEmail(context, "");
                        ConstantPrefs.setUserGoods(context, 0.0F);
                        ConstantPrefs.setUserGiftGoods(context, 0.0F);

                        view.showAccountInfo("", null);
                        accountProvider.clearLocalFavorites();
                        // notifyChange tells every ContentObserver registered on favoriteUri that
                        // the favorites were cleared.
                        context.getContentResolver().notifyChange(DBHelper.favoriteUri, null);
                    }
                }, true);
        clearCacheDialog = LoadingDialogs.showConfirmDialog(context, "", context.getString(R.string.account_clear_cache_confirm),
                context.getString(R.string.account_clear_cache_content), new LoadingDialogs.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                        // The view is set straight to zero instead of measuring the cache again.
                        view.showCacheSize("0 KB", false);
                        ToastUtils.show(context, context.getString(R.string.account_clear_cache_success));
                    }
                }, true);
        loadAccountInfo();
        loadShareOptions();
    }

    @Override
    public void checkUpdate() {
        // The loading indicator is hidden on every outcome: success, error and no network each
        // post hideUpdateLoading.
        view.showUpdateLoading();

        ApiClient.getInstance(context).checkUpgrade(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(final String content) {
                // Checked on the callback's thread before posting. Once release() has set
                // mainHandler to null, the result is dropped.
                final Handler handler = mainHandler;
                if (!view.isDestroyedOrDetached() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The JSON is parsed inside the posted runnable, so it runs on
                            // mainHandler's thread.
                            final ModelVersion version = CommUtils.fromJson(content, ModelVersion.class);
                            int curVersion = DeviceInfo.getAppVersionCode(context);
                            view.hideUpdateLoading();
                            // Only a strictly higher code offers an upgrade. Server 12 against
                            // installed 11 shows the dialog, while 11 against 11 shows the
                            // already-latest toast.
                            if (version.getVersionCode() > curVersion) {
                                // type 1 is a forced upgrade: cancelling exits the app
                                final boolean forceUpdate = version.getType() == 1;
                                // The last argument is !forceUpdate, so it is false for a forced
                                // upgrade.
                                LoadingDialogs.showUpgradeDialog(context, context.getString(R.string.dlg_cancel),
                                        context.getString(R.string.upgrade_confirm), version.getMessage(),
                                        new LoadingDialogs.UpgradeDialogListener() {

                                            @Override
                                            public void onCancel() {
                                                if (forceUpdate)
                                                    System.exit(0);
                                            }

                                            @Override
                                            public void onUpgrade(Dialog dlg, TextView titleView, TextView statusView) {
                                                // A forced upgrade keeps the dialog open and
                                                // retitles it as upgrading; an optional upgrade
                                                // dismisses the dialog first.
                                                if (version.getType() == 1) {
                                                    titleView.setText(R.string.upgrading);
                                                } else
                                                    dlg.dismiss();

                                                AppUpgrader.startUpgrade(context, version.getUrl(), version.getPkgName(), version
                                                        .getJumpType());

                                            }
                                        }, !forceUpdate).show();
                            } else {
                                ToastUtils.show(context, R.string.upgrade_is_lastest_version);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                final Handler handler = mainHandler;
                if (!view.isDestroyedOrDetached() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideUpdateLoading();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                final Handler handler = mainHandler;
                if (!view.isDestroyedOrDetached() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, R.string.error_no_network);
                            view.hideUpdateLoading();
                        }
                    });
                }
            }

        });
    }

    /**
     * Reads the current cache size and shows it formatted, with a flag set when it passes the
     * limit.
     */
    private void loadCacheSize() {
        long size = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        // 300 * 1024 * 1024 = 314,572,800 bytes. Only a size strictly above this sets the limit
        // flag.
        long limitSize = 300 * 1024 * 1024;
        boolean cacheLimit = size > limitSize ? true : false;
        if (size > 0) {
            // The first two entries of the formatted result are joined into one label.
            String[] items = CommUtils.formatFileSize(size);
            view.showCacheSize(items[0] + items[1], cacheLimit);
        } else {
            // A zero or negative size shows the fixed "0 KB" label without the flag.
            view.showCacheSize("0 KB", false);
        }
    }

    private void loadShareOptions() {

        // Share options are looked up on the worker thread, and only the finished list is posted
        // back to mainHandler.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The shared text is share_content, then share_url, then this app's package name,
                // joined together.
                final List<ModelShortcut> options = ShareUtils.getShareTargets(context,
                        context.getString(R.string.share_content) + context.getString(R.string.share_url) + context.getPackageName(), 4);
                final Handler handler = mainHandler;
                if (!view.isDestroyedOrDetached() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showShareOptions(options);
                        }
                    });
                }
            }
        });
    }

    private void loadAccountInfo() {
        String username = ConstantPrefs.getUsername(context);
        String avatar = ConstantPrefs.getUserAvatar(context);

        // Uri.parse is applied to the stored avatar string even when it is empty, whereas logout
        // passes a null Uri instead.
        view.showAccountInfo(username, Uri.parse(avatar));
    }

    @Override
    public void onLoginClick() {
        // Only starts the login flow when no username is stored. Request code 1 is the one
        // onActivityResult handles.
        if (TextUtils.isEmpty(ConstantPrefs.getUsername(context))) {
            fragment.startActivityForResult(new Intent(context, AccountSelectActivity.class), 1);
        }
    }

    @Override
    public void showLogoutDialog() {
        if (logoutDialog != null)
            logoutDialog.show();
    }

    @Override
    public void showClearCacheDialog() {
        if (clearCacheDialog != null)
            clearCacheDialog.show();
    }

    @Override
    public void refreshCacheSize() {
        loadCacheSize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to 1 for both status and type.
                    int status = data.getIntExtra("status", 1);
                    int loginType = data.getIntExtra("type", 1);

                    String userName = "";
                    Uri avatar = null;
                    // Any status other than 1 leaves the name empty and the avatar null, which
                    // updateLoginStatus reports as a failed login.
                    if (status == 1) {
                        userName = data.getStringExtra("name");
                        avatar = data.getParcelableExtra("uri");
                    }
                    this.updateLoginStatus(loginType, userName, avatar);
                }

                break;

        }
    }

    @Override
    public void release() {
        // Undoes start(): the observers are unregistered, pending runnables are dropped from both
        // handlers, and the worker looper is stopped. The handler fields become null, so callbacks
        // still in flight skip their view updates.
        context.getContentResolver().unregisterContentObserver(infoObserver);
        context.getContentResolver().unregisterContentObserver(avatarObserver);
        context.getContentResolver().unregisterContentObserver(accountObserver);
        if (logoutDialog != null)
            logoutDialog.dismiss();
        if (clearCacheDialog != null)
            clearCacheDialog.dismiss();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            // quit() discards any messages still queued on the worker looper.
            workerThread.quit();
            workerThread = null;
        }

    }

    private void updateLoginStatus(int type, String userName, Uri avatar) {
        Logger.debug("AccountFragmentPresentImpl", "updateLoginStatus type = " + type + " name = " + userName + " uri = " + avatar);

        // Success is judged only by a non-empty name; type is logged but does not change the
        // outcome.
        if (TextUtils.isEmpty(userName)) {
            view.showAccountInfo("", null);
            ToastUtils.show(context, R.string.toast_login_failed);
        } else {
            view.showAccountInfo(userName, avatar);
            ToastUtils.show(context, R.string.toast_login_success);
        }

    }
}
