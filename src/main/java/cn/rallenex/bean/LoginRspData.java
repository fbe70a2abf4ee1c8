/*
 * What a login returns: the user id and token, the nickname, the RmtId string, an avatar URL and
 * the password for the chat service.
 */
package cn.rallenex.bean;

public class LoginRspData {
    private int UserId;
    private String Token;
    private String NickName;
    private String RmtId;
    private String ImageUrl;
    private String EaseMobPassword;

    public int getUserId() {
        return UserId;
    }

    public String getToken() {
        return Token;
    }

    public String getNickName() {
        return NickName;
    }

    public String getRmtId() {
        return RmtId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getEaseMobPassword() {
        return EaseMobPassword;
    }
}
