/*
 * Long-running service that sets up JPush, tags the device for targeted pushes, keeps a sync
 * account registered and watches clock broadcasts to post an evening recall notification. onCreate
 * initializes JPush and sends the alias and tags, registers the time receiver, then starts a
 * background thread whose first job creates the sync account. A stored flag guards alias and tag
 * registration: success sets it, and failure retries after a minute through the main handler. A
 * start command carrying flag 1 clears it to force a resend. onDestroy tears these down and starts
 * the service again.
 */
package com.norlerel.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlerel.R;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.NotificationHelper;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

public class MangaService extends Service {

    private Context appContext;
    private HandlerThread initThread;
    private Handler initHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        initJPush();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(timeReceiver, mIntentFilter);
        startInitThread();
        syncAccount();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("flag", -1) == 1) {
            handler.removeCallbacksAndMessages(null);
            ConstantPrefs.setJpushInit(appContext, false);
            setAliasAndTags();
        }
        return Service.START_STICKY;
    }


    /**
     * Main-thread handler that retries alias and tag registration; message 1001 is the only one it
     * acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                setAliasAndTags();
            }
        }
    };

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(timeReceiver);
        stopInitThread();
        // Asks to start this service again as it is being destroyed.
        startService(new Intent(this, MangaService.class));
        super.onDestroy();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);

        JPushInterface.init(this);

        /**
         * 定时推送
         */
        JPushInterface.setPushTime(this, null, 8, 0);

        /**
         * 别名与标签
         */
        setAliasAndTags();
    }

    public void setAliasAndTags() {
        // Once a registration has succeeded, the stored flag stays true and later calls return at
        // once, until onStartCommand resets it.
        if (ConstantPrefs.getJpushInit(this)) {
            return;
        }

        String alias = DeviceInfo.getAlias();

        int gender = ConstantPrefs.getGender(appContext);

        Set<String> set = new LinkedHashSet<>();
        // Whole hours of the raw timezone offset, ignoring daylight saving. Example: UTC+5:30 is
        // 19800000 ms, and /60000 gives 330, /60 gives 5, so the tag is "5". UTC-3:30 truncates
        // toward zero to "-3".
        set.add(TimeZone.getDefault().getRawOffset()/60000/60 + "");
        set.add("gp");
        // LinkedHashSet keeps insertion order and drops duplicates; a gender other than 1 or 2
        // adds no gender tag.
        set.add(ConstantPrefs.getSourceCountry(appContext));

        if (gender == 1) {
            set.add("male");
        } else if (gender == 2) {
            set.add("female");
        }

        JPushInterface.setAliasAndTags(this, alias, set, new TagAliasCallback() {
            @Override
            public void gotResult(int resultCode, String alias, Set<String> tags) {
                // Any nonzero result replaces pending retries with a single one a minute later, so
                // repeated failures keep retrying once a minute.
                if (resultCode != 0) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(1001, 60000);
                } else {
                    ConstantPrefs.setJpushInit(appContext, true);
                }
            }
        });
    }

    private void startInitThread() {
        // HandlerThread takes an android.os.Process priority, so the default is passed. Account
        // work runs off the main thread.
        initThread = new HandlerThread("init", android.os.Process.THREAD_PRIORITY_DEFAULT);
        initThread.start();
        initHandler = new Handler(initThread.getLooper());
    }

    private void syncAccount() {
        initHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                Account[] accountsByType = accountManager.getAccountsByType(getString(R.string.sync_account_type));
                Account account;
                // Reuses the first account of the sync type if one exists, and otherwise builds
                // one named after the app.
                if (accountsByType.length > 0) {
                    account = accountsByType[0];
                } else {
                    account = new Account(getString(R.string.app_name), getString(R.string.sync_account_type));
                }
                // addAccountExplicitly returns false when the account already exists, so automatic
                // sync and the hourly periodic sync are set up only when the account is newly
                // added.
                if (accountManager.addAccountExplicitly(account, null, null)) {
                    ContentResolver.setSyncAutomatically(account, "com.norlerel.sync.provider", true);
                    ContentResolver.addPeriodicSync(account, "com.norlerel.sync.provider", Bundle.EMPTY, 3600);
                }
            }
        });
    }

    private void stopInitThread() {
        if (initHandler != null) {
            // Pending account work is dropped before the looper quits, and both references are
            // cleared.
            initHandler.removeCallbacksAndMessages(null);
            initHandler = null;
        }
        if (initThread != null) {
            initThread.quit();
            initThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 监听系统时间修改广播
     */
    BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().toString();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // A set skip flag in AppPaths turns off the recall check entirely.
                if (AppPaths.skipCheck) {
                    return;
                }
                long launchTime = ConstantPrefs.getInstallTime(appContext);
                long currentTimeMillis = System.currentTimeMillis();
                // An install time of 0 or less skips the recall.
                if (launchTime > 0) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // The check runs on every minute tick but acts only from 21:00 local time
                    // onward; earlier hours return.
                    if (hour < 21) {
                        return;
                    }
                    // Needs at least one full day since the last recall notification. Milliseconds
                    // are truncated to whole days, so 23 hours 59 minutes gives 0 and returns.
                    if ((currentTimeMillis - ConstantPrefs.getRecallNotifyTime(appContext)) / 1000 / 60 / 60 / 24 < 1) {
                        return;
                    }
                    long lastOpenAppTime = ConstantPrefs.getLastOpenAppTime(appContext);
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTimeInMillis(lastOpenAppTime);
                    // Days are compared in local time. If the app was opened on the same local day
                    // before 21:00 local, the recall is skipped; an open after 21:00 does not stop
                    // it.
                    if (calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR) && calendar1.get(Calendar.HOUR_OF_DAY) < 21) {
                        return;
                    }
                    NotificationHelper.getInstance(appContext).notifyRecall();
                }
            }
        }
    };
}
