// Stand-in for KeepLive: told when the keep-alive service runs and when it ends.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
