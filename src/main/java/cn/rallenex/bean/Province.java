/*
 * Second level of the address tree, under AddressBaseInfo: a province id, its name and the cities
 * it contains.
 */
package cn.rallenex.bean;

import java.util.List;

public class Province {
    private int ProvinceId;
    private String ProvinceName;
    private List<City> Cities;

    public int getProvinceId() {
        return ProvinceId;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public List<City> getCities() {
        return Cities;
    }
}
