/*
 * Reads and writes the version of the address data, which is kept as the single row of the
 * province_version table. When nothing is stored, reads fall back to
 * AppConfig.ADDRESS_BASE_INFO_VERSION.
 */
package cn.rallenex.db.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import cn.rallenex.db.ormlite.AddressDBHelper;
import cn.rallenex.db.ormlite.model.ProvinceVersion;
import cn.rallenex.rmt.AppConfig;

public class ProvinceVersionDao {

    private final Dao<ProvinceVersion, Integer> dao;

    private ProvinceVersionDao(Context context) {
        dao = AddressDBHelper.get(context).dao(ProvinceVersion.class);
    }

    public static ProvinceVersionDao getInstance(Context context) {
        return new ProvinceVersionDao(context);
    }

    /**
     * 已保存的地址库版本号，没有时为内置库的版本号
     */
    public String getVersion() {
        try {
            // Id 1 is the only row, because every ProvinceVersion has id 1.
            ProvinceVersion pv = dao.queryForId(1);
            // A missing row and a row with a null version both give the built-in version.
            return pv != null && pv.getVersion() != null ? pv.getVersion() : AppConfig.ADDRESS_BASE_INFO_VERSION;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(ProvinceVersion pv) {
        try {
            // The id is always 1, so each save overwrites the one stored version.
            dao.createOrUpdate(pv);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
