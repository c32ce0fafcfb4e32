/*
 * Answers location requests without blocking the caller. getAddress runs the Geocoder lookup on
 * one background thread and posts the outcome to the main thread. getGPSLocation2 hands back the
 * cached GPS fix, or asks LocationManager for one more. Both take their context from the
 * application that ActivityManager holds.
 */
package com.velrivik.base;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.velrivik.base.utils.ActivityManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Location on Android's LocationManager (GPS fix) and Geocoder. Errors: 1 no geocoder, 2 I/O, 3 no address.
 */
public class AMapManager {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads can't build two
     * instances.
     */
    private static AMapManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so lookups queue up and run one at a time in the order they were asked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AMapManager getInstance() {
        if (sInstance == null) sInstance = new AMapManager();
        return sInstance;
    }

    /** Reverse-geocodes the coordinate in the given language; the first address found, or onFailure. */
    public void getAddress(Locale language, double longitude, double latitude, AMapHttpCallback<Address> callback) {
        if (!Geocoder.isPresent()) {
            // Even this early failure is posted, so callback always runs on the main thread, after
            // getAddress has returned.
            handler.post(() -> callback.onFailure(1, "no geocoder on this device"));
            return;
        }
        Geocoder geocoder = new Geocoder(ActivityManager.getManager().getApplication(), language);
        executor.execute(() -> {
            try {
                // Geocoder takes latitude first, the reverse of this method's parameter order;
                // maxResults 1 asks for at most one address.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    handler.post(() -> callback.onFailure(3, "no address at " + latitude + "," + longitude));
                } else {
                    handler.post(() -> callback.onSuccess(addresses.get(0)));
                }
            } catch (IOException e) {
                handler.post(() -> callback.onFailure(2, String.valueOf(e.getMessage())));
            }
        });
    }

    /** One GPS fix for the listener: the last known fix at once, else the next one the GPS reports. */
    @SuppressWarnings("MissingPermission")
    public void getGPSLocation2(LocationListener listener) {
        LocationManager manager = (LocationManager) ActivityManager.getManager().getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            // Posted rather than called directly, so the listener runs on the main thread after
            // this call returns, like an update requested below.
            handler.post(() -> listener.onLocationChanged(last));
        } else {
            manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
        }
    }
}
