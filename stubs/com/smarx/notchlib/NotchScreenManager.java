// Stand-in for NotchLib: this host's screen has no notch, so there is nothing to lay out in it.
package com.smarx.notchlib;

import android.app.Activity;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
    }
}
