/*
 * Opens the province, city and area address database as one shared helper and gives out typed
 * ORMLite DAOs for its four tables. AssetsDBFileMoveManager copies the file named by DB_NAME into
 * place, and the DAO classes in the dao package reach the tables through get(context).dao(...).
 * Table creation only adds tables that do not exist yet.
 */
package cn.rallenex.db.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import cn.rallenex.db.ormlite.model.AreaDB;
import cn.rallenex.db.ormlite.model.CityDB;
import cn.rallenex.db.ormlite.model.ProvinceDB;
import cn.rallenex.db.ormlite.model.ProvinceVersion;

/**
 * 省市区地址库（由AssetsDBFileMoveManager从assets复制）
 */
public class AddressDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Package-private so that AssetsDBFileMoveManager copies to the same file name that this
     * helper opens.
     */
    static final String DB_NAME = "address.db";

    private static AddressDBHelper instance;

    private final Context app;

    private AddressDBHelper(Context app) {
        super(app, DB_NAME, null, 1);
        this.app = app;
    }

    public static synchronized AddressDBHelper get(Context context) {
        Context app = context.getApplicationContext();
        // The helper is tied to the application context, so a call made with a different
        // application context builds a new helper.
        if (instance == null || instance.app != app) {
            instance = new AddressDBHelper(app);
        }
        return instance;
    }

    /**
     * Turns ORMLite's checked SQLException into an unchecked IllegalStateException, so callers
     * need no try block.
     */
    public <T> Dao<T, Integer> dao(Class<T> cls) {
        try {
            return getDao(cls);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource cs) {
        // createTableIfNotExists leaves any table already present in the database as it is, with
        // its rows.
        try {
            TableUtils.createTableIfNotExists(cs, ProvinceVersion.class);
            TableUtils.createTableIfNotExists(cs, ProvinceDB.class);
            TableUtils.createTableIfNotExists(cs, CityDB.class);
            TableUtils.createTableIfNotExists(cs, AreaDB.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource cs, int oldVersion, int newVersion) {
    }
}
