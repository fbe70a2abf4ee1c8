/*
 * ORMLite mapping for the province table, keyed by provinceId.
 */
package cn.rallenex.db.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "province")
public class ProvinceDB {

    @DatabaseField(id = true)
    private int provinceId;
    @DatabaseField
    private String provinceName;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads them.
     */
    ProvinceDB() {
    }

    public ProvinceDB(int provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }
}
