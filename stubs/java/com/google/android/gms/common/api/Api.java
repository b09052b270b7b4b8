// Stand-in for Play services' com.google.android.gms.common.api.Api for this app: names an API a client is built with (the device's Play services program is not here).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
