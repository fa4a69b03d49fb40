package com.norlerel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.norlerel.utils.FlurryInitializer;
import com.norlerel.utils.MemoryCacheParamsSupplier;

public class MangaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .build());
        // Flurry analytics, once per process; Adjust is not started, as the code gives it no app token.
        FlurryInitializer.initFlurry(this);
    }

}
