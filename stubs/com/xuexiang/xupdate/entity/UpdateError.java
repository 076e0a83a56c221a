// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate.entity;

/** A failed update step: an error code and a detail message. */
public class UpdateError extends Throwable {
    /** The check found no newer version. */
    public static final int CHECK_NO_NEW_VERSION = 2004;
    /** No IUpdateHttpService was set. */
    public static final int NO_HTTP_SERVICE = 2005;
    public static final int DOWNLOAD_FAILED = 4000;
    public static final int INSTALL_FAILED = 5000;

    private final int code;
    private final String detailMsg;

    public UpdateError(int code, String detailMsg) {
        super(detailMsg);
        this.code = code;
        this.detailMsg = detailMsg;
    }

    public int getCode() { return code; }
    public String getDetailMsg() { return detailMsg; }

    @Override
    public String toString() { return "UpdateError{code=" + code + ", detailMsg='" + detailMsg + "'}"; }
}
