// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService for this app: hands each started intent to onNewToken or onMessageReceived (the device's Play services program, which delivers pushes, is not here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FirebaseMessagingService extends Service {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    // Runs the intent at once: a NEW_TOKEN action with extra "token" is a new token, anything else
    // a raw push. Then the wake lock of a wakeful start is released and the service stops.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
