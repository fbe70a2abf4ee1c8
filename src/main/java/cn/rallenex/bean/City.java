/*
 * Middle level of the address tree: a city's id and name and the areas inside it; Province holds
 * the cities.
 */
package cn.rallenex.bean;

import java.util.List;

public class City {
    private int CityId;
    private String CityName;
    private List<Area> Areas;

    public int getCityId() {
        return CityId;
    }

    public String getCityName() {
        return CityName;
    }

    public List<Area> getAreas() {
        return Areas;
    }
}
