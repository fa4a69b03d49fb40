package com.norlerel.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sends app events to Firebase Analytics. Each event carries a submit_time that is adjusted by the
 * stored server clock offset.
 */
public class Analytics {

    /**
     * Loaded once from preferences on first use and cached for the rest of the process, so later
     * changes to the stored offset are ignored.
     */
    private static Long timeOffset;
    /**
     * SimpleDateFormat is not thread-safe; these shared instances assume callers do not format
     * from several threads at once.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void logLaunch(Context context) {
        Bundle base = createBaseBundle(context);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("launcher3", base);

        logDailyCheck(context);
    }

    /**
     * Sends "check3" at most once per local calendar date, which is recorded in preferences once
     * the event has been sent.
     */
    public static void logDailyCheck(Context context) {
        String currentDate = currentDate();
        String loggedDate = AppPreferences.getFirebaseLogDate(context);
        if (!loggedDate.equals(currentDate)) {
            Bundle base = createBaseBundle(context);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("check3", base);
            AppPreferences.setFirebaseLogDate(context, currentDate());
        }
    }

    /**
     * costTime is the elapsed milliseconds and is sent as a string in load_time.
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
        // The chapter index, position and url stay null until their setters are called; the
        // constructor only defaults the first four fields to "".
        base.putString("manga_chapter_index", requestInfo.getChapterIndex());
        base.putString("manga_chapter_position", requestInfo.getChapterPosition());
        base.putString("url", requestInfo.getUrl());
        base.putString("load_time", String.valueOf(costTime));
        return base;
    }

    private static String currentDate() {
        return dateFormat.format(new Date());
    }

    private static String getSubmitTime(Context context) {
        if (timeOffset == null) {
            timeOffset = AppPreferences.getServerDiffTime(context);
        }
        return dateTimeFormat.format(new Date(System.currentTimeMillis() + timeOffset));
    }

    /**
     * Describes one image request for analytics. Every setter replaces null with "".
     */
    public static class MangaRequestInfo {
        private String sourceWebsite;
        private String sourceName;
        private String mangaId;
        private String mangaName;
        private String chapterIndex;
        private String chapterPosition;
        private String url;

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
