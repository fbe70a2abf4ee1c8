/*
 * Saves province rows into the address database through the DAO that AddressDBHelper provides. A
 * save inserts a new row or replaces the row with the same provinceId.
 */
package cn.rallenex.db.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import cn.rallenex.db.ormlite.AddressDBHelper;
import cn.rallenex.db.ormlite.model.ProvinceDB;

public class ProvinceDao {

    private final Dao<ProvinceDB, Integer> dao;

    private ProvinceDao(Context context) {
        dao = AddressDBHelper.get(context).dao(ProvinceDB.class);
    }

    public static ProvinceDao getInstance(Context context) {
        // Each call builds a new wrapper, but all of them share the one AddressDBHelper.
        return new ProvinceDao(context);
    }

    public void save(ProvinceDB m) {
        try {
            // createOrUpdate matches rows on provinceId, so saving the same province again
            // replaces that row.
            dao.createOrUpdate(m);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
