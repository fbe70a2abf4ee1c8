/*
 * ORMLite mapping for the single row that records the address data version.
 */
package cn.rallenex.db.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地址库版本号，只有一行
 */
@DatabaseTable(tableName = "province_version")
public class ProvinceVersion {

    @DatabaseField(id = true)
    private int id = 1;
    @DatabaseField
    private String version;

    ProvinceVersion() {
    }

    public ProvinceVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
