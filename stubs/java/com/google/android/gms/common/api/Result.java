// Stand-in for Play services' com.google.android.gms.common.api.Result for this app (the device's Play services program is not here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
