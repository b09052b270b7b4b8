// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor for this app: names a drawable, decodes nothing (the device's Play services program is not here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // Equal when made from the same resource, so a test can compare a marker's icon.
    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
