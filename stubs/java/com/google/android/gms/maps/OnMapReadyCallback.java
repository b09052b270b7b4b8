// Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback for this app (the device's Play services program is not here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
