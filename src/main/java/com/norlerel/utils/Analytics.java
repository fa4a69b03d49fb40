/*
 * Firebase events start from one Bundle made by createBaseBundle, whose submit_time is the device
 * clock shifted by the server offset stored in ConstantPrefs. createRequestBundle adds the fields
 * of a MangaRequestInfo on top of that Bundle, and the success and failure methods differ only in
 * the event name. The daily check keeps its state in ConstantPrefs as a yyyy-MM-dd string, so
 * launches after the first one on the same day log no further check3. The Flurry methods are thin
 * aliases that end in FlurryAgent.logEvent or FlurryAgent.endTimedEvent.
 */
package com.norlerel.utils;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends launch and image-request events to Firebase Analytics, each with a submit_time adjusted by
 * the stored server clock offset, and screen and click events to Flurry.
 */
public class Analytics {

    /**
     * Day key for the daily check; it formats in the default time zone, so the day turns over at
     * local midnight.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Format for submit_time; like dateFormat it renders local time, applied after the offset is
     * added.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Each launch logs launcher3, then runs the once-a-day check3 through logDailyCheck.
     */
    public static void logLaunch(Context context) {
        Bundle base = createBaseBundle(context);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("launcher3", base);

        logDailyCheck(context);
    }

    public static void logDailyCheck(Context context) {
        String currentDate = currentDate();
        String loggedDate = ConstantPrefs.getFirebaseLogDate(context);
        // Any stored value other than today's string triggers the event, whether it is earlier,
        // later or a value left from before any check. After the write below, later calls that day
        // find equal strings and log nothing.
        if (!loggedDate.equals(currentDate)) {
            Bundle base = createBaseBundle(context);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("check3", base);
            ConstantPrefs.setFirebaseLogDate(context, currentDate());
        }
    }

    /**
     * costTime goes out unchanged as load_time; ImageDownloader passes the milliseconds from the
     * start of the request to its result.
     */
    public static void logRequestSuccess(Context context, MangaRequestInfo requestInfo, long costTime) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createRequestBundle(context, requestInfo, costTime);
        analytics.logEvent("manga_request_success", bundle);
    }

    public static void logRequestFailure(Context context, MangaRequestInfo requestInfo, long costTime) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createRequestBundle(context, requestInfo, costTime);
        analytics.logEvent("manga_request_fail", bundle);
    }

    /**
     * Screen and click events go to Flurry, which the app starts in FlurryInitializer; they need
     * no context. A value travels as the event parameter "value", a page type as "type".
     */
    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logEvent(String event, String value) {
        FlurryAgent.logEvent(event, param("value", value));
    }

    public static void logEventValue(String event, String value) {
        logEvent(event, value);
    }

    public static void onEvent(String event) {
        logEvent(event);
    }

    public static void countEvent(String event) {
        logEvent(event);
    }

    public static void countEvent(String event, String value) {
        logEvent(event, value);
    }

    /** A page is a timed event: started here and ended by onPageEnd with the same name. */
    public static void onPageStart(String page) {
        FlurryAgent.logEvent(page, true);
    }

    public static void onPageEnd(String page) {
        FlurryAgent.endTimedEvent(page);
    }

    public static void onPageStart(String page, String type) {
        FlurryAgent.logEvent(page, param("type", type), true);
    }

    public static void onPageEnd(String page, String type) {
        FlurryAgent.endTimedEvent(page, param("type", type));
    }

    public static void pageStart(String page, String type) {
        onPageStart(page, type);
    }

    public static void pageEnd(String page, String type) {
        onPageEnd(page, type);
    }

    /**
     * Flurry takes parameters as a map, so each single key-value pair is wrapped in a new
     * one-entry HashMap.
     */
    private static Map<String, String> param(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static Bundle createBaseBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("submit_time", getSubmitTime(context));
        return bundle;
    }

    private static Bundle createRequestBundle(Context context, MangaRequestInfo requestInfo, long costTime) {
        Bundle base = createBaseBundle(context);
        base.putString("source_website", requestInfo.getSourceWebsite());
        base.putString("source_name", requestInfo.getSourceName());
        base.putString("manga_id", requestInfo.getMangaId());
        base.putString("manga_name", requestInfo.getMangaName());
        // The chapter index, position and url are "" until their setters are called.
        base.putString("manga_chapter_index", requestInfo.getChapterIndex());
        base.putString("manga_chapter_position", requestInfo.getChapterPosition());
        base.putString("url", requestInfo.getUrl());
        // Every value in the bundle is a string, so the number is sent as its decimal text; for
        // example, a costTime of 350 becomes "350".
        base.putString("load_time", String.valueOf(costTime));
        return base;
    }

    private static String currentDate() {
        return dateFormat.format(new Date());
    }

    private static String getSubmitTime(Context context) {
        // Read on every call, so an offset stored later by setServerDiffTime is used at once.
        long timeOffset = ConstantPrefs.getServerDiffTime(context);
        // Example: an offset of 5000 ms renders a time five seconds ahead of the device clock, and
        // a negative offset moves it back.
        return dateTimeFormat.format(new Date(System.currentTimeMillis() + timeOffset));
    }

    /**
     * Request details for the Firebase request events. The constructor and setters turn null into
     * "", so every getter returns a non-null string and the bundle never holds null.
     */
    public static class MangaRequestInfo {
        private String sourceWebsite;
        private String sourceName;
        private String mangaId;
        private String mangaName;
        private String chapterIndex = "";
        private String chapterPosition = "";
        private String url = "";

        public MangaRequestInfo(String sourceWebsite, String sourceName, String mangaId, String mangaName) {
            this.sourceWebsite = sourceWebsite == null ? "" : sourceWebsite;
            this.sourceName = sourceName == null ? "" : sourceName;
            this.mangaId = mangaId == null ? "" : mangaId;
            this.mangaName = mangaName == null ? "" : mangaName;
        }

        public String getSourceWebsite() {
            return sourceWebsite;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getMangaId() {
            return mangaId;
        }

        public String getMangaName() {
            return mangaName;
        }

        public String getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(String chapterIndex) {
            this.chapterIndex = chapterIndex == null ? "" : chapterIndex;
        }

        public String getChapterPosition() {
            return chapterPosition;
        }

        public void setChapterPosition(String chapterPosition) {
            this.chapterPosition = chapterPosition == null ? "" : chapterPosition;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url == null ? "" : url;
        }

    }

}
