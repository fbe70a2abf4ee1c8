/*
 * One of the user's contacts: id, nickname, avatar URL, profession text, level and whether they
 * are a spokesperson. DBManager.saveAllContact stores only the id, nickname, image URL and level
 * of each contact.
 */
package cn.rallenex.bean;

import java.io.Serializable;

public class Contact implements Serializable {
    private int UserId;
    private String NickName;
    private String ImageUrl;
    private String ProfessionDescription;
    /**
     * Saved as the integer Level column of the local contact table.
     */
    private int Level;
    /** Comma-joined user ids of the chain that leads to this contact. */
    private String ParentContacts;
    private boolean SpokespersonInd;

    public int getUserId() {
        return UserId;
    }

    public String getNickName() {
        return NickName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getProfessionDescription() {
        return ProfessionDescription;
    }

    public int getLevel() {
        return Level;
    }

    public String getParentContacts() {
        return ParentContacts;
    }

    public boolean isSpokespersonInd() {
        return SpokespersonInd;
    }
}
