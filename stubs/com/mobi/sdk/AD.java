// Stand-in for com.mobi.sdk.AD of the com.mobi.sdk ad SDK (not served): one native ad's content. The
// stand-in loads no ads, so none is ever made.
package com.mobi.sdk;

public class AD {

    private String title;
    private String desc;
    private String icon_url;
    private String cover_url;
    private String adAction;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getAdAction() {
        return adAction;
    }
}
