// Stand-in for the EaseMob chat SDK 2.x options (com.easemob.chat.EMChatOptions): no push service here.
package com.easemob.chat;

public class EMChatOptions {
    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
    }
}
