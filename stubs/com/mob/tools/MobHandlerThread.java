// Stands in for MobTech's MobHandlerThread (com.mob.tools, not served): a named background HandlerThread.
package com.mob.tools;

import android.os.HandlerThread;

public class MobHandlerThread extends HandlerThread {

    public MobHandlerThread() {
        super("MobHandlerThread");
    }
}
