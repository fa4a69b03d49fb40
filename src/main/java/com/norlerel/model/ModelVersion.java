package com.norlerel.model;

/**
 * Upgrade information: a version code, type 1 for a forced upgrade, a message and where to get it.
 */
public class ModelVersion extends BaseModel {
    private int versionCode;
    private int type;
    private String message;
    private String url;
    private String pkgName;
    private int jumpType;

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getJumpType() {
        return jumpType;
    }
}
