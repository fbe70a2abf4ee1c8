/*
 * Saves city rows into the address database through the DAO that AddressDBHelper provides. A save
 * inserts a new row or replaces the row with the same cityId.
 */
package cn.rallenex.db.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import cn.rallenex.db.ormlite.AddressDBHelper;
import cn.rallenex.db.ormlite.model.CityDB;

public class CityDao {

    private final Dao<CityDB, Integer> dao;

    private CityDao(Context context) {
        dao = AddressDBHelper.get(context).dao(CityDB.class);
    }

    public static CityDao getInstance(Context context) {
        // Each call builds a new wrapper, but all of them share the one AddressDBHelper.
        return new CityDao(context);
    }

    public void save(CityDB m) {
        try {
            // createOrUpdate matches rows on cityId, so saving the same city again replaces that
            // row.
            dao.createOrUpdate(m);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
