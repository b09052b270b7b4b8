// Stand-in for Play services' com.google.android.gms.location.GeofencingApi for this app: records the fences, which never fire (the device's Play services program is not here).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class GeofencingApi {
    private static final class Entry {
        final GeofencingRequest request;
        final PendingIntent pendingIntent;

        Entry(GeofencingRequest request, PendingIntent pendingIntent) {
            this.request = request;
            this.pendingIntent = pendingIntent;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        entries.add(new Entry(request, pendingIntent));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    // Drops every fence added with an equal PendingIntent.
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        entries.removeIf(entry -> entry.pendingIntent.equals(pendingIntent));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    // Test hook: the fences now registered.
    public synchronized List<Geofence> getGeofences() {
        List<Geofence> fences = new ArrayList<>();
        for (Entry entry : entries) {
            fences.addAll(entry.request.getGeofences());
        }
        return fences;
    }

    synchronized void reset() {
        entries.clear();
    }
}
