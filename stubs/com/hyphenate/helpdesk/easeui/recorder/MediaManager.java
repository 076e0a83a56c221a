// Stand-in for the Easemob kefu UI kit's voice player. No voice message is played here, so
// release() has nothing to free.
package com.hyphenate.helpdesk.easeui.recorder;

public class MediaManager {
    public static void release() {
    }
}
