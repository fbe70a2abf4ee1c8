/*
 * A command message made of an id, a type string, the sender's nickname and image URL, and the
 * message text. All fields are strings and read-only here.
 */
package cn.rallenex.bean;

public class CmdMessage {
    private String MessageId;
    private String Type;
    private String NickName;
    private String ImageUrl;
    private String Message;

    public String getMessageId() {
        return MessageId;
    }

    public String getType() {
        return Type;
    }

    public String getNickName() {
        return NickName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getMessage() {
        return Message;
    }
}
