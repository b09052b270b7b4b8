// Stand-in for Play services' com.google.android.gms.location.Geofence for this app: a circle that never fires (the device's Play services program is not here).
package com.google.android.gms.location;

/**
 * Holds a circular fence as built, for tests to read back. Unlike Play services, build() checks
 * nothing, so a missing request id, region or transition type is accepted rather than rejected.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        // Fences never fire here, so they are not expired either.
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
