// Stand-in for the EaseMob chat SDK 2.x message body (com.easemob.chat.MessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
