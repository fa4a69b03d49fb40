// Stand-in for com.facebook.ads.NativeAd (the classic native-ad API) of Facebook Audience Network:
// loads no ad and answers onError (NO_FILL) on the main thread; with no ad its content getters return
// null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ICON,
        IMAGE
    }

    public static class Image {

        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        loadAd();
    }

    public void destroy() {
        listener = null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Registers nothing in this stub, so no click or impression reaches the listener. The real
     * Audience Network class tracks clicks on the given views.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /**
     * Leaves the ImageView untouched in this stub, whereas Audience Network downloads the image
     * and shows it in that view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
