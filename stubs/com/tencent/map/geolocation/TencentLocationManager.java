// Stand-in for the Tencent location SDK (its Dalvik/native code cannot load on the JVM), over the framework
// LocationManager's GPS provider (Robolectric's ShadowLocationManager plays the device). requestLocationUpdates answers
// on the main thread with the last known position (error 0, reason "OK"), or error 1 and no position when the device
// has none, then with each new position at the request's interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Relays framework GPS fixes to Tencent listeners: each listener is paired in a map with a
 * LocationListener, first gets the last known fix (or error 1 and null) on the main thread, then
 * each new fix with error 0.
 */
public class TencentLocationManager {
    private static final int ERROR_NO_LOCATION = 1;
    private static TencentLocationManager instance;

    private final Context appContext;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners =
            new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context appContext) {
        this.appContext = appContext;
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener deviceListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), 0, "OK");
            }
        };
        listeners.put(listener, deviceListener);
        // Only the framework GPS provider is asked, with a minimum distance of 0. The Tencent SDK
        // instead blends its own network, Wi-Fi and satellite positioning.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                deviceListener, Looper.getMainLooper());
        final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.containsKey(listener)) {
                    return;
                }
                if (last != null) {
                    listener.onLocationChanged(new Fix(last), 0, "OK");
                } else {
                    listener.onLocationChanged(null, ERROR_NO_LOCATION, "暂时无法获取位置");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener deviceListener = listeners.remove(listener);
        if (deviceListener != null) {
            locationManager.removeUpdates(deviceListener);
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }
    }
}
