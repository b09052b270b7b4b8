// Stand-in for Play services' com.google.android.gms.wearable.Node for this app (the device's Play services program is not here).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
