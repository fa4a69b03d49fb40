/*
 * Holds the reading state of one chapter in plain fields: ids, page and scroll position, page
 * mode, brightness, download and load flags, and the comments and recommendation shown with the
 * chapter. The class has only getters and setters, and nothing keeps the values consistent, for
 * example pageIndex against pageCount or imageCount. loaded can be set but has no getter in this
 * class.
 */
package com.norlerel.model;

import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.reader.ModelReaderRecommend;

import java.util.List;

public class ModelChapter2 {
    private String chapterTitle;
    private String nextChapterId;
    /**
     * Page mode starts at 2, not 0. The meaning of each mode value is not defined here.
     */
    private int pageMode = 2;
    private String mangaId;
    private String chapterId;
    private int pageCount;
    /**
     * lastPage and pageIndex both start at zero, and setters accept any int, including negatives.
     */
    private int lastPage = 0;
    private int pageIndex = 0;
    /**
     * Brightness stays 0 until a caller sets it.
     */
    private float brightness = 0;
    /**
     * Download state starts at 0, and its codes are not defined in this class.
     */
    private int downloadState = 0;
    private boolean loaded = false;
    private int imageCount = 0;
    private int scrollOffset;

    private String chapterName;
    private boolean favorited = false;

    /**
     * comments and recommend stay null until set, so readers must check for null. recommendCount
     * is stored on its own and is not derived from recommend.
     */
    private List<ModelComment> comments;
    private ModelReaderRecommend recommend;
    private int recommendCount;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public List<ModelComment> getComments() {
        return comments;
    }

    public void setComments(List<ModelComment> comments) {
        this.comments = comments;
    }

    public ModelReaderRecommend getRecommend() {
        return recommend;
    }

    public void setRecommend(ModelReaderRecommend recommend) {
        this.recommend = recommend;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }
}
