// Stand-in for Play services' com.google.android.gms.maps.StreetViewPanorama for this app: keeps the position it is given (the device's Play services program is not here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        location = new StreetViewPanoramaLocation(position);
    }

    // Null until a position is set.
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
