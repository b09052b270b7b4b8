// Stand-in for Play services' com.google.android.gms.wearable.WearableListenerService for this app: a plain service; a test or host calls onMessageReceived (the device's Play services program is not here).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public WearableListenerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
