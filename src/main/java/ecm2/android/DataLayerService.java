/*
 * Turns messages from a paired device on the Wearable data layer into one system notification, or
 * removes it. The message path picks what happens: "/cancelnotif" cancels the notification, and
 * every other path builds one whose title, icon and buttons depend on the path. The message bytes
 * are parsed as JSON for its "message" and "type" fields. The raw string is attached as the
 * "messageObj" extra to each activity that the notification's buttons launch.
 */
package ecm2.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLayerService extends WearableListenerService{
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        String path = messageEvent.getPath();
        String messageString = new String(messageEvent.getData());
        // These empty defaults survive if parsing fails or a key is missing, because getString
        // throws before assigning; an empty type then leaves the reply label unset.
        String title = "";
        String type = "";
        try{
            JSONObject jsonObject = new JSONObject(messageString);
            title = jsonObject.getString("message");
            type = jsonObject.getString("type");
        }catch(JSONException e){
            e.printStackTrace();
        }
        if (path.equals("/cancelnotif")){
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 456 is the same id passed to notify below, so this removes whatever notification
            // this service last posted.
            mNotificationManager.cancel(456);
        }else{
            Intent viewIntent = new Intent(this, IncidentActivity.class);
            viewIntent.putExtra("messageObj", messageString);
            // All three PendingIntents use request code 0 but target different activity classes,
            // so they stay distinct; FLAG_UPDATE_CURRENT swaps in the newest message extra.
            PendingIntent viewPendingIntent =
                    PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent replyIntent = new Intent(this, RespondActivity.class);
            replyIntent.putExtra("messageObj", messageString);
            PendingIntent replyPendingIntent =
                    PendingIntent.getActivity(this, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent mapIntent = new Intent(this, NavigateActivity.class);
            mapIntent.putExtra("messageObj", messageString);
            PendingIntent navigationPendingIntent = PendingIntent.getActivity(this, 0, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.BigTextStyle style = new Notification.BigTextStyle();

            style.bigText(title);
            String[] cannedResponses = getResources().getStringArray(R.array.choices);
            // The reply is keyed by "extra_voice_reply"; "inc" offers the canned choices from
            // R.array.choices, while "dl" sets only a label.
            RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("extra_voice_reply");
            if (type.equals("inc")){
                remoteInputBuilder.setLabel("Response");
                remoteInputBuilder.setChoices(cannedResponses);
            }else if (type.equals("dl")){
                remoteInputBuilder.setLabel("Say reply");
            }


            Notification.Action responseAction = new Notification.Action.Builder(R.drawable.ic_full_reply, "Respond", replyPendingIntent)
                    .addRemoteInput(remoteInputBuilder.build())
                    .build();
            Notification.Builder notification = new Notification.Builder(this);
            notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg));
            notification.setStyle(style);

            // The path, not the JSON type, decides the buttons: "/inc" gets Respond and Navigate,
            // "/dl" Respond only, "/emg" Navigate only, others none.
            if (path.equals("/inc")) {
                notification.addAction(responseAction);
                notification.setContentTitle("New incident");
                notification.setSmallIcon(R.drawable.firehall);
                notification.addAction(R.drawable.ic_nav, "Navigate", navigationPendingIntent);
            }else if(path.equals("/dl")){
                notification.setContentTitle("New dist message");
                notification.setSmallIcon(R.drawable.mail_closed);
                notification.addAction(responseAction);
            }else if(path.equals("/emg")){
                notification.setContentTitle("New or updated EMG note");
                notification.setSmallIcon(R.drawable.emgnote_unread);
                // This replaces only the collapsed content text; the expanded big text was already
                // set from the message above.
                title = "New or updated EMG note";
                notification.addAction(R.drawable.ic_nav, "Navigate", navigationPendingIntent);
            }else{
                notification.setContentTitle("New Special Message");
            }
            notification.setContentText(title);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issue it with the notification manager.
            mNotificationManager.notify(456, notification.build());
        }

    }
}
