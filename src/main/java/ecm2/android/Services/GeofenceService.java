/*
 * Cancels the repeating alarm that restarts this service and stops LocationService. Both happen
 * each time the service handles an intent.
 */
package ecm2.android.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class GeofenceService extends IntentService {

    public GeofenceService() {
        super("GeofenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // On Android 12 and later a PendingIntent must declare its mutability. AlarmManager.cancel
        // removes any alarm whose PendingIntent matches this request code 1 and this service's
        // component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, new Intent(this, GeofenceService.class), flag);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        stopService(new Intent(this, LocationService.class));
    }
}
