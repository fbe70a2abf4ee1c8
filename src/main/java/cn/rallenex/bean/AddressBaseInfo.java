/*
 * Top of the address tree: a version string and its provinces, each holding cities and their
 * areas.
 */
package cn.rallenex.bean;

import java.util.ArrayList;

public class AddressBaseInfo {
    private String Version;
    private ArrayList<Province> Provinces;

    public String getVersion() {
        return Version;
    }

    public ArrayList<Province> getProvinces() {
        return Provinces;
    }
}
