// Stand-in for the AMap location SDK options (com.amap.api.location.AMapLocationClientOption).
package com.amap.api.location;

/**
 * Setters store nothing here, unlike the AMap SDK option.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }
}
