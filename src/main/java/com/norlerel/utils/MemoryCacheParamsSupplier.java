/*
 * Supplies Fresco's bitmap memory cache limits. get() builds a new MemoryCacheParams on each call,
 * sized from the app's memory class through getMaxCacheSize.
 */
package com.norlerel.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier {

    private ActivityManager activityManager;

    @Override
    public Object get() {
        return createParams();
    }

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public MemoryCacheParams createParams() {
        // From Lollipop on, caps the cache at 56 entries and 5 for the eviction queue entries,
        // with no limit on eviction queue size or max entry size; older versions allow 128
        // entries with no further limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    56,
                    Integer.MAX_VALUE,
                    5,
                    Integer.MAX_VALUE
            );
        } else {
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    128,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE
            );
        }
    }

    private int getMaxCacheSize() {
        // getMemoryClass is given in megabytes, so it is scaled to bytes before the tier checks.
        final int maxMemory = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        // Below 32 MB the cache gets 4 MB and below 64 MB it gets 6 MB. Otherwise it gets 8 MB on
        // GINGERBREAD or older, and a fifth of the memory class on newer versions. Example: a
        // memory class of 48 gives 6 MB; 256 gives 268435456 / 5 = 53687091 bytes.
        if (maxMemory < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                return 8 * 1024 * 1024;
            } else {
                return maxMemory / 5;
            }
        }
    }

}
