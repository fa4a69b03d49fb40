/*
 * Stores four String arrays, one per ad provider named by its field, with plain accessors. The
 * getters return the stored array itself, so writes into it change this object, and any array may
 * be null until it is set.
 */
package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

public class ModelADType extends BaseModel {
    private String[] facebook;
    private String[] mobvista;//mob
    private String[] du;
    private String[] mopub;

    public String[] getFacebook() {
        return facebook;
    }

    public void setFacebook(String[] facebook) {
        this.facebook = facebook;
    }

    public String[] getMobvista() {
        return mobvista;
    }

    public void setMobvista(String[] mobvista) {
        this.mobvista = mobvista;
    }

    public String[] getDu() {
        return du;
    }

    public void setDu(String[] du) {
        this.du = du;
    }

    public String[] getMopub() {
        return mopub;
    }

    public void setMopub(String[] mopub) {
        this.mopub = mopub;
    }
}
