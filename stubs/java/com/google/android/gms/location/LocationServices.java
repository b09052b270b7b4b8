// Stand-in for Play services' com.google.android.gms.location.LocationServices for this app: the location comes from setLastLocation, called by a test or run (the device's Play services program is not here).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }

    // Test/run hook: the device's location. getLastLocation returns it from now on, and it is
    // posted to every update listener, including each map's my-location layer. Null forgets it.
    public static void setLastLocation(Location location) {
        FusedLocationApi.setLocation(location);
    }

    // Test hook: forgets the location, update listeners and geofences (they are static state).
    public static void reset() {
        FusedLocationApi.reset();
        GeofencingApi.reset();
    }
}
