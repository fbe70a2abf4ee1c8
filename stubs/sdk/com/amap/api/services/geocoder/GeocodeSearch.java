// Stand-in for the AMap search SDK geocoder (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding
// through android.location.Geocoder on a worker thread; 1000 when an address comes back, else 1900, on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the platform Geocoder, not AMap's search service, so results depend on the device's
     * geocoder; the query's radius and coordinate type are ignored.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Thread(() -> {
            String text = null;
            try {
                List<Address> list = new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
                    text = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String address = text;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                if (address != null) listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000);
                else listener.onRegeocodeSearched(null, 1900);
            });
        }).start();
    }
}
