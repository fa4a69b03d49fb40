/*
 * Groups the advertising switches of the init response: one boolean per placement, plus nested
 * objects for placements that need more than an on/off flag. All fields are plain storage with
 * accessors. An unset boolean reads as false and an unset nested object as null, so callers must
 * check type, exitReaderPop and readLastCpAd for null before use.
 */
package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

public class ModelAD extends BaseModel {
    private boolean featuredBanner;
    private boolean readerFullScreen;
    private boolean searchResultBottom;
    private boolean categoryDetailBottom;
    private boolean readerBottomBanner;
    private boolean favouriteRandom;

    /**
     * These flags follow the same pattern as those above. show, show1 and show2 are separate
     * fields with separate accessors, and nothing here ties them together.
     */
    private boolean hot;
    private boolean recommend;
    private boolean detail;
    private boolean show;
    private boolean show1;
    private boolean show2;
    private boolean featuredVideo;
    private boolean categoryDetailPop;
    private boolean downloadClickPop;
    /**
     * ModelReadLastCpAd uses the same ModelADType class, so both hold their per-provider string
     * arrays in the same shape.
     */
    private ModelADType type;
    /**
     * Carries its own show flag and time, so this placement is switched apart from the booleans
     * here.
     */
    private ModelExitReaderPop exitReaderPop;
    /**
     * Has its own show flag and its own ModelADType, separate from type above, so code reading
     * that placement must look inside this object, not at type.
     */
    private ModelReadLastCpAd readLastCpAd;

    public ModelADType getType() {
        return type;
    }

    public void setType(ModelADType type) {
        this.type = type;
    }

    public boolean isReaderFullScreen() {
        return readerFullScreen;
    }

    public void setReaderFullScreen(boolean readerFullScreen) {
        this.readerFullScreen = readerFullScreen;
    }

    /**
     * The is-prefixed getters follow JavaBean naming for boolean properties, so each maps to a
     * property named after its field, such as featuredBanner.
     */
    public boolean isFeaturedBanner() {
        return featuredBanner;
    }

    public void setFeaturedBanner(boolean featuredBanner) {
        this.featuredBanner = featuredBanner;
    }

    public boolean isSearchResultBottom() {
        return searchResultBottom;
    }

    public void setSearchResultBottom(boolean searchResultBottom) {
        this.searchResultBottom = searchResultBottom;
    }

    public boolean isCategoryDetailBottom() {
        return categoryDetailBottom;
    }

    public void setCategoryDetailBottom(boolean categoryDetailBottom) {
        this.categoryDetailBottom = categoryDetailBottom;
    }

    public boolean isReaderBottomBanner() {
        return readerBottomBanner;
    }

    public void setReaderBottomBanner(boolean readerBottomBanner) {
        this.readerBottomBanner = readerBottomBanner;
    }

    public boolean isFavouriteRandom() {
        return favouriteRandom;
    }

    public void setFavouriteRandom(boolean favouriteRandom) {
        this.favouriteRandom = favouriteRandom;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isDetail() {
        return detail;
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow1() {
        return show1;
    }

    public void setShow1(boolean show1) {
        this.show1 = show1;
    }

    public boolean isShow2() {
        return show2;
    }

    public void setShow2(boolean show2) {
        this.show2 = show2;
    }

    public boolean isFeaturedVideo() {
        return featuredVideo;
    }

    public void setFeaturedVideo(boolean featuredVideo) {
        this.featuredVideo = featuredVideo;
    }

    public boolean isCategoryDetailPop() {
        return categoryDetailPop;
    }

    public void setCategoryDetailPop(boolean categoryDetailPop) {
        this.categoryDetailPop = categoryDetailPop;
    }

    public boolean isDownloadClickPop() {
        return downloadClickPop;
    }

    public void setDownloadClickPop(boolean downloadClickPop) {
        this.downloadClickPop = downloadClickPop;
    }

    public ModelExitReaderPop getExitReaderPop() {
        return exitReaderPop;
    }

    public void setExitReaderPop(ModelExitReaderPop exitReaderPop) {
        this.exitReaderPop = exitReaderPop;
    }

    public ModelReadLastCpAd getReadLastCpAd() {
        return readLastCpAd;
    }

    public void setReadLastCpAd(ModelReadLastCpAd readLastCpAd) {
        this.readLastCpAd = readLastCpAd;
    }
}
