// Stand-in for Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport, from
// com.tencent.bugly:crashreport_upgrade): keeps the app id, debug flag and strategy the app
// passes at start; nothing is reported anywhere. Written from the project's callers only.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /** Values of the last initCrashReport call (null / false until it is made). */
    public static volatile Context context;
    public static volatile String appId;
    public static volatile boolean debug;
    public static volatile UserStrategy strategy;

    public static void initCrashReport(Context ctx, String id, boolean isDebug, UserStrategy userStrategy) {
        context = ctx;
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
    }

    public static class UserStrategy {
        private final Context context;
        private long appReportDelay;
        private boolean enableCatchAnrTrace;
        private boolean enableRecordAnrMainStack;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public Context getContext() { return context; }

        public void setAppReportDelay(long delayMillis) { appReportDelay = delayMillis; }

        public long getAppReportDelay() { return appReportDelay; }

        public void setEnableCatchAnrTrace(boolean enable) { enableCatchAnrTrace = enable; }

        public boolean isEnableCatchAnrTrace() { return enableCatchAnrTrace; }

        public void setEnableRecordAnrMainStack(boolean enable) { enableRecordAnrMainStack = enable; }

        public boolean isEnableRecordAnrMainStack() { return enableRecordAnrMainStack; }
    }
}
