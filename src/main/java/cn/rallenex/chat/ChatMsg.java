/*
 * Marker chat-message type: Serializable, with no fields or methods of its own.
 */
package cn.rallenex.chat;

import java.io.Serializable;

public class ChatMsg implements Serializable {
}
