/*
 * Bundles several values into one object: two boolean flags, a ModelAD, a ModelSAQ, a server time,
 * upgrade and review models, lists of HotSearch and Issue records, and an invitation model. Each
 * field has a plain getter and setter; nothing here validates or combines them. Object and list
 * fields stay null, and numbers and flags stay zero or false, until they are set.
 */
package com.norlerel.model;

import com.norlerel.db.HotSearch;
import com.norlerel.db.Issue;
import com.norlerel.model.init.ModelAD;

import java.util.List;

public class ModelInit extends BaseModel {
    private boolean csc;
    private boolean mediaCodeLog;
    private ModelAD ad;
    /**
     * The field, its getter and its setter all keep the upper-case name SAQ.
     */
    private ModelSAQ SAQ;
    /**
     * A long with no unit stated here; it is stored and returned unchanged.
     */
    private long serverTime;
    private ModelVersion upgrade;
    private ModelReview review;
    private List<HotSearch> hotWord;
    private List<Issue> issues;
    private ModelInvitation invitation;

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
}
