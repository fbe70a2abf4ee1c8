/*
 * Lowest level of the address tree, held by City: an id, a display name and a postal code.
 */
package cn.rallenex.bean;

public class Area {
    private int AreaId;
    private String AreaName;
    private String ZipCode;

    public int getAreaId() {
        return AreaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public String getZipCode() {
        return ZipCode;
    }
}
