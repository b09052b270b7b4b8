// Stand-in for Play services' com.google.android.gms.location.LocationListener for this app (the device's Play services program is not here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
