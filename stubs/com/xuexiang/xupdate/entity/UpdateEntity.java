// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate.entity;

/** What an update check found: whether there is a new version, what it is and where to get it. */
public class UpdateEntity {
    private boolean hasUpdate;
    private boolean isIgnorable;
    private boolean isForce;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    /** Size in KB. */
    private long size;

    public boolean isHasUpdate() { return hasUpdate; }
    public UpdateEntity setHasUpdate(boolean hasUpdate) { this.hasUpdate = hasUpdate; return this; }
    public boolean isIgnorable() { return isIgnorable; }
    public UpdateEntity setIsIgnorable(boolean ignorable) { this.isIgnorable = ignorable; return this; }
    public boolean isForce() { return isForce; }
    public UpdateEntity setForce(boolean force) { this.isForce = force; return this; }
    public int getVersionCode() { return versionCode; }
    public UpdateEntity setVersionCode(int versionCode) { this.versionCode = versionCode; return this; }
    public String getVersionName() { return versionName; }
    public UpdateEntity setVersionName(String versionName) { this.versionName = versionName; return this; }
    public String getUpdateContent() { return updateContent; }
    public UpdateEntity setUpdateContent(String updateContent) { this.updateContent = updateContent; return this; }
    public String getDownloadUrl() { return downloadUrl; }
    public UpdateEntity setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; return this; }
    public long getSize() { return size; }
    public UpdateEntity setSize(long size) { this.size = size; return this; }

    @Override
    public String toString() {
        return "UpdateEntity{hasUpdate=" + hasUpdate + ", versionCode=" + versionCode + ", versionName='" + versionName
                + "', downloadUrl='" + downloadUrl + "', size=" + size + ", force=" + isForce + "}";
    }
}
