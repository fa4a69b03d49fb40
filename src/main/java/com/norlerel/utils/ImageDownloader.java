package com.norlerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts image downloads through the shared Fresco pipeline and keeps one controller per target
 * file path so a pending download can be cancelled by path.
 */
public class ImageDownloader {

    /**
     * Keyed by target file path; a second download to the same path replaces the earlier entry, so
     * only the latest controller can be cancelled. Entries are removed on success, failure or
     * cancel.
     */
    private static Map<String, PipelineDraweeController> activeControllers = Collections.synchronizedMap(new HashMap<>());

    private static Map<String, DataSource> activeDataSources = Collections.synchronizedMap(new HashMap<>());

    public static void downloadToFile(Context context, String filePath, final Analytics.MangaRequestInfo requestInfo) {
        final long startTime = System.currentTimeMillis();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(requestInfo.getUrl()))
                .setProgressiveRenderingEnabled(true)
                .build();
        BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // Copy the downloaded image out of the main disk cache into the target file
                ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(requestInfo.getUrl()));
                // The key is rebuilt from a fresh request for the same URL so it matches the key
                // the pipeline stored the encoded image under; the file is copied from that
                // disk-cache entry, not from the decoded bitmap.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                boolean copied = false;
                try {
                    // Any failure here, including a missing cache entry or a cast failure, is
                    // printed and logged to analytics as a failure.
                    FileUtils.copyFile(((FileBinaryResource) resource).getFile(), new File(filePath));
                    copied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activeControllers.remove(filePath);
                activeDataSources.remove(filePath);
                if (context != null && requestInfo != null) {
                    long endTime = System.currentTimeMillis();
                    if (copied) {
                        Analytics.logRequestSuccess(context, requestInfo, endTime - startTime);
                    } else {
                        Analytics.logRequestFailure(context, requestInfo, endTime - startTime);
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                activeControllers.remove(filePath);
                activeDataSources.remove(filePath);
                if (context != null && requestInfo != null) {
                    long endTime = System.currentTimeMillis();
                    Analytics.logRequestFailure(context, requestInfo, endTime - startTime);
                }
            }

        };
        // The data subscription performs the fetch; the controller built below is tracked so it
        // can be released through cancelDownload.
        DraweeHolder holder = DraweeHolder.create(
                new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(300).setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable()).build(),
                context);
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setOldController(holder.getController());
        controller.setImageRequest(request);
        PipelineDraweeController currentController = (PipelineDraweeController) controller.build();
        // A controller can only attach once it has the holder's hierarchy to draw into.
        currentController.setHierarchy(holder.getHierarchy());
        currentController.onAttach();
        // Registered before the subscription starts, so a result that arrives at once still
        // removes the entry.
        activeControllers.put(filePath, currentController);
        DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        activeDataSources.put(filePath, dataSource);
        dataSource.subscribe(dataSubscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * Returns true only when a controller was registered for the path; the running data
     * subscription for the path is closed as well.
     */
    public static boolean cancelDownload(String filePath) {
        if (activeControllers.containsKey(filePath)) {
            PipelineDraweeController currentController = activeControllers.remove(filePath);
            if (currentController != null) {
                currentController.onDetach();
            }
            DataSource dataSource = activeDataSources.remove(filePath);
            if (dataSource != null) {
                dataSource.close();
            }
            return true;
        }
        return false;
    }

}
