/*
 * Wraps one SQLite database file with two tables: a contact snapshot keyed by user id, and message
 * entries looked up by nickname or message id. The constructor opens the database for writing
 * straight away, and every method then uses that one handle until close. Saving contacts replaces
 * the whole table. Message entries are inserted, updated and read one row at a time, with reads
 * going through queryMsg.
 */
package cn.rallenex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import cn.rallenex.bean.Contact;
import cn.rallenex.msg.MsgBean;
import cn.rallenex.rmt.AppData;

/**
 * 本地数据库：联系人与通讯录消息
 */
public class DBManager {

    private final Helper helper;
    private final SQLiteDatabase db;

    public DBManager() {
        helper = new Helper(AppData.getContext());
        db = helper.getWritableDatabase();
    }

    /**
     * 保存联系人，表中只保留这次的联系人
     */
    public void saveAllContact(List<Contact> contacts) {
        // The delete and all inserts run in one transaction, so a failure midway rolls back and
        // keeps the old contacts instead of leaving the table empty.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM contact");
            for (Contact c : contacts) {
                // OR REPLACE means two contacts with the same UserId leave only the later one in
                // the table.
                db.execSQL("INSERT OR REPLACE INTO contact (UserId, NickName, ImageUrl, Level) VALUES (?, ?, ?, ?)",
                        new Object[]{c.getUserId(), c.getNickName(), c.getImageUrl(), c.getLevel()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public MsgBean getMsgContactBean(String nickName) {
        return queryMsg("NickName = ?", nickName);
    }

    public MsgBean getMsgBeanByMsgId(String msgId) {
        return queryMsg("MsgId = ?", msgId);
    }

    public void saveMsgBean(MsgBean mb) {
        // MsgId has no unique constraint, so each call adds a row even for an id already stored,
        // while updateMsgBean changes every row with that id.
        db.execSQL("INSERT INTO msg (MsgType, NickName, ImageUrl, MsgId, LastInfo) VALUES (?, ?, ?, ?, ?)",
                new Object[]{mb.getMsgType(), mb.getNickName(), mb.getImageUrl(), mb.getMsgId(), mb.getLastInfo()});
    }

    public void updateMsgBean(MsgBean mb) {
        db.execSQL("UPDATE msg SET MsgType = ?, NickName = ?, ImageUrl = ?, LastInfo = ? WHERE MsgId = ?",
                new Object[]{mb.getMsgType(), mb.getNickName(), mb.getImageUrl(), mb.getLastInfo(), mb.getMsgId()});
    }

    public void close() {
        helper.close();
    }

    private MsgBean queryMsg(String where, String arg) {
        try (Cursor c = db.rawQuery("SELECT MsgType, NickName, ImageUrl, MsgId, LastInfo FROM msg WHERE "
                + where + " LIMIT 1", new String[]{String.valueOf(arg)})) {
            // No matching row gives null, which callers must handle.
            if (!c.moveToFirst()) {
                return null;
            }
            MsgBean mb = new MsgBean();
            mb.setMsgType(c.getInt(0));
            mb.setNickName(c.getString(1));
            mb.setImageUrl(c.getString(2));
            mb.setMsgId(c.getString(3));
            mb.setLastInfo(c.getString(4));
            return mb;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Schema version 1; raising it makes the framework call onUpgrade, which here changes
            // nothing.
            super(context, "rmt.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contact (UserId INTEGER PRIMARY KEY, NickName TEXT, ImageUrl TEXT, Level INTEGER)");
            db.execSQL("CREATE TABLE msg (Id INTEGER PRIMARY KEY AUTOINCREMENT, MsgType INTEGER, NickName TEXT,"
                    + " ImageUrl TEXT, MsgId TEXT, LastInfo TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
