/*
 * Collects the data of the init response into one object: ad settings, an SAQ object, server time,
 * two boolean switches, upgrade, review, invitation and begin-page objects, and two lists of
 * database entity types. Every field is plain storage with a getter and setter and no logic.
 * Nested objects and lists read as null and booleans as false until set, so callers must check for
 * null before walking into them.
 */
package com.norlerel.model.init;

import com.norlerel.db.HotSearch;
import com.norlerel.db.Issue;
import com.norlerel.model.BaseModel;
import com.norlerel.model.ModelInvitation;
import com.norlerel.model.ModelReview;
import com.norlerel.model.ModelSAQ;

import java.util.List;

public class ModelInit extends BaseModel {

    private ModelAD ad;
    /**
     * The field name is upper case, so its accessors are getSAQ and setSAQ, and the JavaBean
     * property derived from them is SAQ.
     */
    private ModelSAQ SAQ;
    private long serverTime;
    private boolean csc;
    private boolean mediaCodeLog;
    private ModelVersion upgrade;
    private ModelReview review;
    /**
     * These lists are typed to com.norlerel.db classes rather than model classes, and the getters
     * return the stored list itself.
     */
    private List<HotSearch> hotWord;
    private List<Issue> issues;
    private ModelInvitation invitation;
    private ModelBeginPage beginPage;

    public boolean isCsc() {
        return csc;
    }

    public void setCsc(boolean csc) {
        this.csc = csc;
    }

    public boolean isMediaCodeLog() {
        return mediaCodeLog;
    }

    public void setMediaCodeLog(boolean mediaCodeLog) {
        this.mediaCodeLog = mediaCodeLog;
    }

    public ModelAD getAd() {
        return ad;
    }

    public void setAd(ModelAD ad) {
        this.ad = ad;
    }

    public ModelSAQ getSAQ() {
        return SAQ;
    }

    public void setSAQ(ModelSAQ SAQ) {
        this.SAQ = SAQ;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public ModelVersion getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(ModelVersion upgrade) {
        this.upgrade = upgrade;
    }

    public ModelReview getReview() {
        return review;
    }

    public void setReview(ModelReview review) {
        this.review = review;
    }

    public List<HotSearch> getHotWord() {
        return hotWord;
    }

    public void setHotWord(List<HotSearch> hotWord) {
        this.hotWord = hotWord;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public ModelInvitation getInvitation() {
        return invitation;
    }

    public void setInvitation(ModelInvitation invitation) {
        this.invitation = invitation;
    }

    public ModelBeginPage getBeginPage() {
        return beginPage;
    }

    public void setBeginPage(ModelBeginPage beginPage) {
        this.beginPage = beginPage;
    }
}
