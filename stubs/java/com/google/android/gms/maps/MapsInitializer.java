// Stand-in for Play services' com.google.android.gms.maps.MapsInitializer for this app: nothing to load, since the device's Play services program is not here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
