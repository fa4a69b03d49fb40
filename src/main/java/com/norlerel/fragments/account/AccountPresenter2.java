/*
 * Drives the account screen. It copies the stored user profile and source name from preferences
 * into the view. Logout and image-cache clearing run behind confirmation dialogs, and the
 * presenter also launches the account chooser, applies its result and checks for app upgrades. The
 * share-target lookup runs on a private HandlerThread, and results come back through a main-thread
 * Handler; each async callback first checks that the view is alive and the handler is still set.
 * start must run before the dialogs or the database helper are used, and release tears down the
 * observer, dialogs, handlers and worker thread.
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
import com.norlerel.model.LauncherItem;
import com.norlerel.model.ModelVersion;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.AppUpgrader;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;

import java.util.List;

public class AccountPresenter2 implements AccountPresenter {
    /**
     * Host fragment. The account chooser is launched through it, so the activity result is
     * delivered to that fragment rather than to its activity.
     */
    private Fragment fragment;
    private AccountView view;
    /**
     * Taken from the fragment at construction, so the fragment must already be attached. It backs
     * every preference, resource and content-resolver call below.
     */
    private Context context;

    private Dialog logoutDialog;
    private Dialog clearCacheDialog;
    private MangaDbManager dbHelper;
    private HandlerThread workerThread;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the presenter must be
     * built on a thread that has one. mainHandler is set to null in release, and the async
     * callbacks treat that as their signal to stop.
     */
    private Handler workerHandler, mainHandler = new Handler();
    private boolean released = false;

    /**
     * Keeps the shown source name in step with changes under sourceUri. It is registered in start
     * and unregistered in release.
     */
    private ContentObserver accountObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Change notifications can arrive after the view is destroyed, so return rather than
            // touch it.
            if (view.isViewDestroyed()) return;
            view.setSourceName(ConstantPrefs.getSourceName(context));
        }
    };

    public AccountPresenter2(Fragment fragment, AccountView view) {
        this.fragment = fragment;
        this.view = view;
        this.context = fragment.getContext();
        // The thread is started before getLooper is called, so the worker handler can be built
        // right away. It keeps running until release quits it.
        workerThread = new HandlerThread("account", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void start() {
        // dbHelper must be set before the logout dialog can be confirmed, because the confirm
        // callback uses it.
        dbHelper = MangaDbManager.getInstance(context);
        // Passing true also delivers changes for URIs under sourceUri.
        context.getContentResolver().registerContentObserver(MangaDbManager.sourceUri, true, accountObserver);

        //set source name
        view.setSourceName(ConstantPrefs.getSourceName(context));

        // Both dialogs are built once per start and only shown later by showLogoutDialog and
        // showClearCacheDialog, which skip the call if start never ran.
        logoutDialog = LoadingDialog.createDialog(
                context, "",
                context.getString(R.string.account_logout_confirm),
                context.getString(R.string.account_logout_warn),
                new LoadingDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Clears the five stored profile values to empty strings. login and
                        // loadAccountInfo read an empty username as logged out.
                        ConstantPrefs.setToken(context, "");
                        ConstantPrefs.setUserAvatar(context, "");
                        ConstantPrefs.setUsername(context, "");
                        ConstantPrefs.setUserGender(context, "");
                        ConstantPrefs.setUserEmail(context, "");

                        view.setAccount("", null);
                        // Only non-local favorites are removed. The change is announced on
                        // favoriteUri after the rows are gone, so observers reload the pruned
                        // data.
                        dbHelper.removeNonLocalFavorites();
                        context.getContentResolver().notifyChange(MangaDbManager.favoriteUri, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true);


        clearCacheDialog = LoadingDialog.createDialog(
                context,
                "",
                context.getString(R.string.account_clear_cache_confirm),
                context.getString(R.string.account_clear_cache_content),
                new LoadingDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Clears the Fresco image pipeline caches, then confirms with a toast.
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                        ToastUtils.showToast(context, context.getString(R.string.account_clear_cache_success));
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true);

        // Account info is applied at once, while the share items arrive later from the worker
        // thread.
        loadAccountInfo();
        loadShareContent();
    }

    @Override
    public void pause() {

    }

    @Override
    public void checkUpgrade() {
        // Every callback path hides this progress again (success, error and no network), unless
        // the view was destroyed first.
        view.showProgress();
        BookApi.getInstance(context).checkUpgrade(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                // The field is read once into a local, so a release that nulls mainHandler cannot
                // cause a null dereference between the check and the post.
                final Handler handler = mainHandler;
                if (view.isViewDestroyed() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON is parsed inside the main-thread runnable, after the network
                        // callback returns.
                        final ModelVersion version = CommUtils.fromJson(json, ModelVersion.class);
                        int curVersion = DeviceInfo.getAppVersionCode(context);
                        view.hideProgress();
                        // A strictly higher server code offers an upgrade. For example, server 12
                        // against installed 11 shows the dialog, while 11 against 11 shows the
                        // already-latest toast.
                        if (version.getVersionCode() > curVersion) {
                            // Type 1 marks a forced upgrade.
                            final boolean forced = version.getType() == 1;

                            LoadingDialog.createUpgradeDialog(
                                    context,
                                    context.getString(R.string.dlg_cancel),
                                    context.getString(R.string.upgrade_confirm),
                                    version.getMessage(),
                                    new LoadingDialog.UpgradeCallback() {
                                        @Override
                                        public void onCancel() {
                                            if (forced) {
                                                // Cancelling a forced upgrade ends the whole
                                                // process, so the app cannot be used without
                                                // upgrading.
                                                System.exit(0);
                                            }
                                        }

                                        @Override
                                        public void onUpgrade(Dialog dialog, TextView tvOk, TextView tvCancel) {
                                            // A forced upgrade keeps the dialog open and changes
                                            // the OK label to the upgrading text. Otherwise the
                                            // dialog is dismissed before the upgrade starts.
                                            if (version.getType() == 1) tvOk.setText(R.string.upgrading);
                                            else dialog.dismiss();

                                            AppUpgrader.startUpgrade(context,
                                                    version.getUrl(),
                                                    version.getPkgName(),
                                                    version.getJumpType());
                                        }
                                    }, !forced).show();
                        } else {
                            ToastUtils.showToastById(context, R.string.upgrade_is_lastest_version);
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {
                final Handler handler = mainHandler;
                if (view.isViewDestroyed() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideProgress();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                final Handler handler = mainHandler;
                if (view.isViewDestroyed() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastById(context, R.string.error_no_network);
                        view.hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Builds the share text from two string resources and looks up share targets off the main
     * thread. The result is then posted back to the view.
     */
    private void loadShareContent() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<LauncherItem> shareItems = ShareUtils.getShareTargets(
                        context,
                        context.getString(R.string.share_content) + context.getString(R.string.share_url),
                        4);
                // Same local-copy check as in checkUpgrade. After release, the result is dropped
                // instead of being posted.
                final Handler handler = mainHandler;
                if (view.isViewDestroyed() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setShareItems(shareItems);
                    }
                });
            }
        });
    }

    private void loadAccountInfo() {
        // Pushes the stored username and avatar to the view. On logout both values are stored as
        // empty strings.
        String username = ConstantPrefs.getUsername(context);
        String avatar = ConstantPrefs.getUserAvatar(context);

        view.setAccount(username, Uri.parse(avatar));
    }

    @Override
    public void login() {
        String username = ConstantPrefs.getUsername(context);
        // Opens the account chooser only when no username is stored. When someone is already
        // logged in, the call does nothing. Request code 1 is matched in onActivityResult.
        if (TextUtils.isEmpty(username)) {
            fragment.startActivityForResult(new Intent(context, AccountSelectActivity.class), 1);
        }
    }

    @Override
    public void showLogoutDialog() {
        if (logoutDialog != null) logoutDialog.show();
    }

    @Override
    public void showClearCacheDialog() {
        if (clearCacheDialog != null) clearCacheDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the login request from login; any other code, or a result that is not OK, is
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // status defaults to 1 when the extra is absent, and only status 1 reads name and
                // uri. For any other status the name stays empty, so handleLoginResult reports a
                // failed login.
                int status = data.getIntExtra("status", 1);
                int loginType = data.getIntExtra("type", 1);
                String name = "";
                Uri avatar = null;

                if (status == 1) {
                    name = data.getStringExtra("name");
                    avatar = data.getParcelableExtra("uri");
                }

                handleLoginResult(loginType, name, avatar);
            }
        }
    }

    @Override
    public void release() {
        // Teardown undoes start and the constructor: unregister the observer, dismiss any open
        // dialogs, then drop queued work on both handlers.
        context.getContentResolver().unregisterContentObserver(accountObserver);
        if (logoutDialog != null)
            logoutDialog.dismiss();
        if (clearCacheDialog != null)
            clearCacheDialog.dismiss();

        // Once mainHandler is null, callbacks still in flight return early at their handler null
        // check.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            // quit stops the worker looper, so work still queued on it never runs.
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * An empty or null username is treated as a failed login; the view is cleared and a failure
     * toast shown. Otherwise the name and avatar are shown with a success toast.
     */
    private void handleLoginResult(int type, String username, Uri avatar) {
        if (TextUtils.isEmpty(username)) {
            view.setAccount("", null);
            ToastUtils.showToastById(context, R.string.toast_login_failed);
        } else {
            view.setAccount(username, avatar);
            ToastUtils.showToastById(context, R.string.toast_login_success);
        }

        //reload favorites
        context.getContentResolver().notifyChange(MangaDbManager.favoriteUri, null);
    }
}
