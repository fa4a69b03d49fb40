// Stand-in for com.mobvista.msdk.out.Campaign of the MobVista ad SDK (not served): one loaded ad. The
// stand-in loads no ads, so none is ever made.
package com.mobvista.msdk.out;

public class Campaign {

    private String appName;
    private String appDesc;
    private String adCall;
    private String iconUrl;
    private String imageUrl;
    private int type;
    private Object nativead;

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public Object getNativead() {
        return nativead;
    }
}
