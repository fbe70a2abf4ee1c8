// Stand-in for the EaseMob chat SDK 2.x entry point (com.easemob.chat.EMChat): nothing to set up locally.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setAppInited() {
    }
}
