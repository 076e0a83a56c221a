// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.Beta, from
// com.tencent.bugly:crashreport_upgrade): checkUpgrade only counts the request; there is no
// upgrade server to ask (the app's own update check goes through XUpdate). Written from the
// project's callers only.
package com.tencent.bugly.beta;

import java.util.concurrent.atomic.AtomicInteger;

public class Beta {

    /** How many times checkUpgrade has been called. */
    public static final AtomicInteger upgradeChecks = new AtomicInteger();

    public static void checkUpgrade() {
        upgradeChecks.incrementAndGet();
    }
}
