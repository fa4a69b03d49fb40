/*
 * Featured home requests: the first block and two theme lists paged by timestamp, answered through
 * a callback.
 */
package com.norlerel.fragments.mall.featured;

import com.norlerel.utils.http.HttpClient;

interface FeaturedApi {
    void getFeatured(HttpClient.ResultCallback callback);

    void getThemeList(String timestamp, HttpClient.ResultCallback callback);

    void getHotThemeList(String timestamp, HttpClient.ResultCallback callback);
}
