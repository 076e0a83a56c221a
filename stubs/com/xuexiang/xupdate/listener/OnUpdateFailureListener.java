// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

/** Told when an update check or download fails (code 2004: no new version). */
public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
