/*
 * Exposes one sync adapter, shared by every instance of this service through a static field, to
 * the sync framework; each sync run it receives transfers no data itself and only starts
 * AwakeService.
 */
package com.norlerel.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.norlerel.service.AwakeService;

public class UpSyncService extends Service {

    private static final Object SYNC_LOCK = new Object();
    private static SyncAdapterImpl adapter;

    @Override
    public void onCreate() {
        // The lock keeps a second adapter from being built if onCreate runs more than once; the
        // application context keeps the shared adapter from holding this service.
        synchronized (SYNC_LOCK) {
            if (adapter == null) {
                adapter = new SyncAdapterImpl(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }

    static class SyncAdapterImpl extends AbstractThreadedSyncAdapter {

        public SyncAdapterImpl(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            getContext().startService(new Intent(getContext(), AwakeService.class));
        }

    }
}
