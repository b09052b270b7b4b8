/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and hands them on. If the "running"
 * preference is true, a broadcast message is stored through the content resolver and shown as a
 * notification. Other payloads go to MessageService as the "msgType" extra. A new token goes to
 * MessageService with "msgType" set to "GCMReg".
 */
package ecm2.android;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ecm2.android.Providers.Messages;
import ecm2.android.Services.MessageService;

import java.util.Map;

public class FCMIntentService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String from = message.getFrom();

        // Check if message contains a data payload.
        Map<String, String> data = message.getData();
        // Check if ECM2 services have been stopped
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as running, so messages are handled until false is stored.
        if (prefs.getBoolean("running", true)) {
            if (data.get("message") != null) {
                String rawMessage = data.get("message");
                // Senders whose address contains "ecm2_broadcast" are stored and notified locally;
                // any other sender is forwarded to MessageService.
                if (message.getFrom().contains("ecm2_broadcast")){
                    ContentValues cv = new ContentValues();
                    cv.put("message", rawMessage);
                    cv.put("title", "Message from ECM2");
                    // 0 marks the new row as not deleted.
                    cv.put("is_deleted", 0);
                    getContentResolver().insert(Messages.SPECIAL_MESSAGE_URI, cv);

                    NotificationHelper helper = new NotificationHelper(this);
                    helper.sendEcm2Notification("Message from ECM2", rawMessage);
                } else {

                    Intent serviceIntent = new Intent(this, MessageService.class);
                    serviceIntent.putExtra("msgType", rawMessage);
                    startService(serviceIntent);
                }
            } else {
                // With no "message" key, the "payload" value is forwarded instead; it is null if
                // neither key is present.
                String rawMessage = data.get("payload");
                Intent serviceIntent = new Intent(this, MessageService.class);
                serviceIntent.putExtra("msgType", rawMessage);
                startService(serviceIntent);
            }
            // Message received over GCM, send to MessageService
        }

    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Start MessageService (if not already running) and provide it with the Gcm Reg Payload
        Intent serviceIntent = new Intent(this, MessageService.class);
        serviceIntent.putExtra("msgType", "GCMReg");
        serviceIntent.putExtra("token", token);
        startService(serviceIntent);
    }
}
