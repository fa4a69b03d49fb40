/*
 * A service with no behavior of its own; binding returns null, so clients cannot bind to it.
 */
package com.norlerel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AwakeService extends Service {
    public AwakeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
