// Stand-in for the AMap search SDK geocode result (com.amap.api.services.geocoder.GeocodeResult); never produced here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
