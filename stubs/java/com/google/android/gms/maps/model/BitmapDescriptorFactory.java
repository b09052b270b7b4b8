// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory for this app (the device's Play services program is not here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
