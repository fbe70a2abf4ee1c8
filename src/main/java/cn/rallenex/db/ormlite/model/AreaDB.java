/*
 * ORMLite mapping for the area table. Each row also holds the ids and names of its province and
 * city, so one row is enough to show a full address. areaId is the primary key.
 */
package cn.rallenex.db.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "area")
public class AreaDB {

    @DatabaseField(id = true)
    private int areaId;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private String provinceName;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String areaName;
    @DatabaseField
    private String zipCode;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads them.
     */
    AreaDB() {
    }

    /**
     * The argument order differs from the field order: areaId is the fifth argument, after
     * cityName.
     */
    public AreaDB(int provinceId, String provinceName, int cityId, String cityName, int areaId, String areaName,
                  String zipCode) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.areaId = areaId;
        this.areaName = areaName;
        this.zipCode = zipCode;
    }
}
