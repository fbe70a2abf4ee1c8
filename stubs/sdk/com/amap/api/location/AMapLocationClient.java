// Stand-in for the AMap location SDK client (com.amap.api.location.AMapLocationClient): the fix is the device's
// last known location (GPS, else network) from Android's LocationManager, delivered on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the options, unlike the AMap SDK, where mode and once-only location take effect;
     * here each startLocation delivers exactly one fix.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        AMapLocation result;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = null;
            try {
                l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // only coarse location granted: the network provider below
            }
            if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            result = l != null ? new AMapLocation(l) : new AMapLocation(13, "定位失败，没有可用的位置");
        } catch (SecurityException | IllegalArgumentException e) {
            result = new AMapLocation(12, "缺少定位权限");
        }
        final AMapLocation fix = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onLocationChanged(fix);
        });
    }

    public void stopLocation() {
    }

    public void unRegisterLocationListener(AMapLocationListener l) {
        if (listener == l) listener = null;
    }

    public void onDestroy() {
        listener = null;
    }
}
