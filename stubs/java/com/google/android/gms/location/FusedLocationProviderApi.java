// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi for this app: serves the location given to LocationServices.setLastLocation (the device's Play services program is not here).
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FusedLocationProviderApi {
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Location lastLocation;

    FusedLocationProviderApi() {
    }

    // The last location set, or null.
    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }

    // Later locations are posted to the listener until it is removed.
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    void setLocation(Location location) {
        lastLocation = location;
        if (location == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (LocationListener listener : listeners) {
            // A listener removed before delivery gets nothing.
            handler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            });
        }
    }

    void reset() {
        listeners.clear();
        lastLocation = null;
    }
}
