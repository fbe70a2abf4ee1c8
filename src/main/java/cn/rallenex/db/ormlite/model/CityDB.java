/*
 * ORMLite mapping for the city table. Each row is keyed by cityId and also holds the id and name
 * of its province.
 */
package cn.rallenex.db.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "city")
public class CityDB {

    @DatabaseField(id = true)
    private int cityId;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private String provinceName;
    @DatabaseField
    private String cityName;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads them.
     */
    CityDB() {
    }

    public CityDB(int provinceId, String provinceName, int cityId, String cityName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
    }
}
