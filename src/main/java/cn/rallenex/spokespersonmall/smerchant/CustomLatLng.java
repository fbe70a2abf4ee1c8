/*
 * Immutable latitude and longitude pair, used as the optional location of merchant requests.
 */
package cn.rallenex.spokespersonmall.smerchant;

public class CustomLatLng {
    public final double latitude;
    public final double longitude;

    public CustomLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
