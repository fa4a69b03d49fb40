/*
 * Builds request parameters for the featured home data and sends each request through the shared
 * BookApi instance to a fixed path, with the reply going to the caller's callback.
 */
package com.norlerel.fragments.mall.featured;

import android.content.Context;

import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class FeaturedApiImpl implements FeaturedApi {

    Context context;
    BookApi httpClient;

    public FeaturedApiImpl(Context context) {
        this.context = context;
        this.httpClient = BookApi.getInstance(context);
    }

    @Override
    public void getFeatured(HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        // The first block's timestamp comes from stored preferences, while the theme lists take
        // theirs from the caller.
        params.put("timestamp", ConstantPrefs.getFeaturedPart1Timestamp(context));
        // sex is read from the stored gender setting at call time, so a changed choice applies to
        // the next request.
        params.put("sex", ConstantPrefs.getGender(context));
        httpClient.request("api/v2/home/part1", params, callback);
    }

    @Override
    public void getThemeList(String timestamp, HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("timestamp", timestamp);
        params.put("sex", ConstantPrefs.getGender(context));
        httpClient.request("api/v3/home/theme/list", params, callback);
    }

    @Override
    public void getHotThemeList(String timestamp, HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Same path as getThemeList; only type differs, 2 here against 1 there.
        params.put("type", 2);
        params.put("timestamp", timestamp);
        params.put("sex", ConstantPrefs.getGender(context));
        httpClient.request("api/v3/home/theme/list", params, callback);
    }

}
