// Stand-in for Play services' com.google.android.gms.location.LocationRequest for this app: holds the settings; updates come only from LocationServices.setLastLocation (the device's Play services program is not here).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Defaults as in Play services: balanced power, hourly, at most every ten minutes.
    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
