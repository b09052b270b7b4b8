// Stand-in for Play services' com.google.android.gms.maps.model.StreetViewPanoramaLocation for this app (the device's Play services program is not here).
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
