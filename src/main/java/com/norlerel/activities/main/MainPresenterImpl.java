/*
 * Drives the main screen. It tracks the current tab, routes launch intents to detail, web,
 * recommendation or download screens, and applies a startup config fetched from the server. start
 * must run first. It records the open time, selects tab 1, requests the config, handles the intent
 * and schedules a media codec upload that is meant to happen once. One Handler, bound to the
 * thread that constructs this object, carries the Back-exit timeout, the config UI work and the
 * delayed upload. release cancels it and sets it null, and later callbacks test for null to stop.
 */
package com.norlerel.activities.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.download.DownLoadDetailActivity;
import com.norlerel.activities.rank.RecommendActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.model.ModelInit;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.AppUpgrader;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenterImpl implements MainPresenter {

    private FragmentActivity activity;
    MainView view;
    /**
     * True only during the 2000 ms window after a first Back press.
     */
    private boolean exitPending;
    /**
     * -1 until the first selectTab. It is passed as the old tab to updateTab, so nothing is hidden
     * on the first switch.
     */
    private int currentTab = -1;
    // Clears the pending exit flag once the back-press window has passed.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the one handleBackPress schedules, and it ends the exit window.
            if (msg.what == 0 && exitPending) {
                exitPending = false;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starts false, so a server value of true is saved to prefs on the first config, while false
     * is never written by this instance unless true was seen earlier.
     */
    boolean cscEnabled = false;

    public MainPresenterImpl(FragmentActivity activity, MainView view) {
        this.activity = activity;
        this.view = view;
        // Stamps a static launch time each time the main screen builds a presenter.
        AppPaths.lastLaunchTime = System.currentTimeMillis();
    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        handleBackPress();
        return true;
    }

    private void handleBackPress() {
        // Example: the first press at t = 0 shows the toast and opens the window. A second press
        // before t = 2000 ms finishes the activity. A press after the message has cleared the flag
        // starts a new window.
        if (exitPending) {
            activity.finish();
        } else {
            ToastUtils.showToastById(activity, R.string.click_again_to_finish);
            exitPending = true;
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void selectTab(int tab) {
        // currentTab is updated last because updateTab needs the previous tab to hide it.
        view.highlightTab(tab);
        view.updateTab(currentTab, tab);
        currentTab = tab;
    }

    @Override
    public void start(Intent intent) {
        long lastOpenTime = ConstantPrefs.getLastOpenAppTime(activity);
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastOpenTime);
        // Compares calendar days in the default time zone. Any different year or day of year turns
        // the reader interstitial flag on.
        if (now.get(Calendar.YEAR) != last.get(Calendar.YEAR) || now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)) {
            ConstantPrefs.setReaderInterstitial(activity, true);
        }
        ConstantPrefs.recordLastOpenAppTime(activity);

        // The default tab is set before handleIntent, so intents that select tab 0 override it.
        selectTab(1);
        loadRemoteConfig();
        handleIntent(intent);
        uploadMediaCodecInfo();
    }


    @Override
    public void handleIntent(Intent intent) {
        String name;
        // The default 1 matches no case, so a plain launch keeps tab 1 and opens nothing else.
        int skipType = intent.getIntExtra("skip_type", 1);
        switch (skipType) {
            case 3:
                selectTab(0);
                break;
            // Switches to the bookrack and opens details with event source 7, but only if manga_id
            // is non-empty.
            case 2:
                selectTab(0);
                String mangaId = intent.getStringExtra("manga_id");
                if (!TextUtils.isEmpty(mangaId)) {
                    activity.startActivity(new Intent(activity, DetailsActivity.class).putExtra("event_source", 7).putExtra("manga_id", mangaId));
                }
                break;
            case 4:
                name = intent.getStringExtra("title");
                String url = intent.getStringExtra("url");
                // Only the url is checked. The title is passed on even when it is missing.
                if (!TextUtils.isEmpty(url)) {
                    activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url).putExtra("title", name));
                }
                break;
            case 21:
            // Opens the recommendation screen without checking that recommend_id is present.
            case 16:
                name = intent.getStringExtra("recommend_id");
                activity.startActivity(new Intent(activity, RecommendActivity.class).putExtra("recommend_id", name));
                break;
            case 17:
                String mError = intent.getStringExtra("manga_id");
                // Unlike type 2, this forwards the incoming event_source, falling back to 7, and
                // does not check the id.
                int eventSource = intent.getIntExtra("event_source", 7);
                Intent intentDetail = new Intent(activity, DetailsActivity.class);
                intentDetail.putExtra("manga_id", mError);
                intentDetail.putExtra("event_source", eventSource);
                activity.startActivity(intentDetail);
                break;
            case 7:
                // Handled the same way as 8.
            case 8:
                // Both id and name must be non-empty before the download detail screen opens.
                selectTab(0);
                String mangaIdAlt = intent.getStringExtra("manga_id");
                String mangaNameAlt = intent.getStringExtra("manga_name");
                if (!TextUtils.isEmpty(mangaIdAlt) && !TextUtils.isEmpty(mangaNameAlt)) {
                    Intent alt = new Intent(activity, DownLoadDetailActivity.class);
                    alt.putExtra("manga_id", mangaIdAlt);
                    alt.putExtra("manga_name", mangaNameAlt);
                    activity.startActivity(alt);
                }
                break;
            case 18:
                // Same handling as types 7 and 8.
                selectTab(0);
                String mangaIdAlt3 = intent.getStringExtra("manga_id");
                String mangaNameAlt3 = intent.getStringExtra("manga_name");
                if (!TextUtils.isEmpty(mangaIdAlt3) && !TextUtils.isEmpty(mangaNameAlt3)) {
                    Intent alt = new Intent(activity, DownLoadDetailActivity.class);
                    alt.putExtra("manga_id", mangaIdAlt3);
                    alt.putExtra("manga_name", mangaNameAlt3);
                    activity.startActivity(alt);
                }
                break;
        }
    }

    @Override
    public int getCurrentTab() {
        // Reports tab 1 before any tab has been selected, matching the default chosen in start.
        return currentTab < 0 ? 1 : currentTab;
    }

    @Override
    public void release() {
        if (handler != null) {
            // Clearing all messages drops a pending exit reset, a posted config runnable and the
            // delayed upload. Repeat calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    void loadRemoteConfig() {
        // Example: installed 3 days ago with 4 favorites gives isOld true and isRich false. With 0
        // favorites isOld is forced false. With 10 or more favorites isRich is true.
        boolean isOld = System.currentTimeMillis() - ConstantPrefs.getInstallTime(activity) > 24 * 60 * 60 * 1000;
        boolean isRich = false;
        int count = MangaDbManager.getInstance(activity).loadTopFavorites().size();
        if (count == 0) {
            isOld = false;
        } else if (count >= 10) {
            isRich = true;
        }
        BookApi.getInstance(activity).initBase(ConstantPrefs.getSourceId(activity), isOld, isRich, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                // The field is read once, so the null check and the later post use the same
                // handler even if release runs in between.
                final Handler mainHandler = handler;
                if (view.isDestroyed() || mainHandler == null) {
                    return;
                }

                // An unparseable body leaves every setting as it was.
                final ModelInit init = CommUtils.fromJson(json, ModelInit.class);
                if (init == null) {
                    return;
                }

                if (cscEnabled != init.isCsc()) {
                    ConstantPrefs.setCsc(activity, init.isCsc());
                    cscEnabled = init.isCsc();
                }

                // These values go straight to prefs and the database. Work that shows UI is posted
                // to the handler below.
                ConstantPrefs.setMediaCodeLog(activity, init.isMediaCodeLog());

                if (init.getInvitation() != null) {
                    ConstantPrefs.setInvitationShow(activity, init.getInvitation().isShow());
                    ConstantPrefs.setInvitationUrl(activity, init.getInvitation().getUrl());
                }

                if (init.getIssues() != null) {
                    MangaDbManager.getInstance(activity).saveIssues(init.getIssues());
                }

                if (init.getHotWord() != null) {
                    MangaDbManager.getInstance(activity).saveHotSearches(init.getHotWord());
                }

                // Running on the handler's thread keeps the badge and the dialogs on the thread
                // that created the presenter.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConstantPrefs.setServerDiffTime(activity, init.getServerTime());

                        if (init.getSAQ() != null) {
                            ConstantPrefs.setCanShowSaq(activity, init.getSAQ().isShow());
                            ConstantPrefs.setSaqUrl(activity, init.getSAQ().getUrl());
                            if (init.getSAQ().isShow()) view.showSaqBadge();
                        }

                        int localVersionCode = DeviceInfo.getAppVersionCode(activity);

                        // Type 1 marks a forced upgrade.
                        if (init.getUpgrade() != null && ((init.getUpgrade().getVersionCode() > localVersionCode &&
                                init.getUpgrade().getType() == 1) ||
                                (init.getUpgrade().getVersionCode() - localVersionCode) >= 5)) {
                            // In the forced case, cancelling kills the process. Confirming keeps
                            // the dialog open with an upgrading title, while an optional upgrade
                            // dismisses it first. Both paths start AppUpgrader.
                            final boolean isForceLocal = init.getUpgrade().getType() == 1;
                            LoadingDialog.create(activity, activity.getString(R.string.dlg_cancel),
                                    activity.getString(R.string.upgrade_confirm),
                                    init.getUpgrade().getMessage(), new LoadingDialog.UpgradeCallback() {
                                @Override
                                public void onCancel() {
                                    if (isForceLocal) {
                                        Process.killProcess(Process.myPid());
                                    }
                                }

                                @Override
                                public void onUpgrade(Dialog dialog, TextView title, TextView message) {
                                    if (init.getUpgrade().getType() == 1) {
                                        title.setText(R.string.upgrading);
                                    } else {
                                        dialog.dismiss();
                                    }
                                    AppUpgrader.startUpgrade(activity, init.getUpgrade().getUrl(), init.getUpgrade().getPkgName(), init.getUpgrade().getJumpType());
                                }
                            }, !isForceLocal).show();
                        }
                        if (init.getReview() != null) {
                            // When the server's status is true, the user must either go to source
                            // selection or have the process killed.
                            if (init.getReview().isStatus()) {
                                LoadingDialog.create(activity, activity.getString(R.string.dlg_cancel),
                                        activity.getString(R.string.dlg_confirm),
                                        activity.getString(R.string.source_changed),
                                        new LoadingDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                activity.startActivity(new Intent(activity, SourceSelectActivity.class));
                                            }

                                            @Override
                                            public void onCancel() {
                                                Process.killProcess(Process.myPid());
                                            }
                                        }, false).show();
                            }
                        }

                        if (init.getReview() != null) {
                            // A true status sets both source flags. Otherwise a version that
                            // differs from the stored source version sets only the update flag.
                            if (init.getReview().isStatus()) {
                                ConstantPrefs.setSourceReview(activity, true);
                                ConstantPrefs.setSourceUpdate(activity, true);
                            } else if (init.getReview().getVersion() != ConstantPrefs.getSourceVersion(activity)) {
                                ConstantPrefs.setSourceUpdate(activity, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    private void uploadMediaCodecInfo() {
        // The log flag is read from prefs, and the config callback updates that same pref. Once
        // the uploaded flag is set, this returns at once on every later start.
        if (!ConstantPrefs.getMediaCodeLog(activity) || ConstantPrefs.getUploadedMedia(activity))
            return;

        if (handler == null || view.isDestroyed())
            return;

        // After a 5000 ms delay, reads the two system media XML files and sends their text and a
        // timestamp as a one-element JSON array.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String codeCs = FileUtils.readFileToString(new File("/system/etc/media_codecs.xml"));
                String codeProfIles = FileUtils.readFileToString(new File("/system/etc/media_profiles.xml"));

                try {
                    long timeStamp = System.currentTimeMillis();
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("mediaCodecsXmlStr", codeCs);
                    object.put("mediaProfilesXmlStr", codeProfIles);
                    object.put("timestamp", timeStamp);
                    array.put(object);


                    BookApi.getInstance(activity).uploadMediaLog(array, new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // Success, error and no-network all set the uploaded flag, so a
                            // response of any kind ends further attempts. Only an exception while
                            // building the request leaves the flag unset.
                            ConstantPrefs.setUploadedMedia(activity, true);
                        }

                        @Override
                        public void onError(int code) {
                            ConstantPrefs.setUploadedMedia(activity, true);
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            ConstantPrefs.setUploadedMedia(activity, true);
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 5000);
    }
}
