// Stand-in for the EaseMob chat SDK 2.x group manager (com.easemob.chat.EMGroupManager): the app has no groups.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
