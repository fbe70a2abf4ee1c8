// Stand-in for the EaseMob chat SDK 2.x notification click listener (com.easemob.chat.OnNotificationClickListener).
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
    Intent onNotificationClick(EMMessage message);
}
