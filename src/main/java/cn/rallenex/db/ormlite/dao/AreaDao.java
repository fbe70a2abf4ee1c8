/*
 * Saves area rows into the address database through the DAO that AddressDBHelper provides. Each
 * save inserts a new row or replaces the row with the same areaId.
 */
package cn.rallenex.db.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import cn.rallenex.db.ormlite.AddressDBHelper;
import cn.rallenex.db.ormlite.model.AreaDB;

public class AreaDao {

    private final Dao<AreaDB, Integer> dao;

    private AreaDao(Context context) {
        dao = AddressDBHelper.get(context).dao(AreaDB.class);
    }

    public static AreaDao getInstance(Context context) {
        // Each call builds a new wrapper, but all of them share the one AddressDBHelper.
        return new AreaDao(context);
    }

    public void save(AreaDB m) {
        try {
            // createOrUpdate matches rows on areaId, so saving the same area twice leaves one row.
            dao.createOrUpdate(m);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
