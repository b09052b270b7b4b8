/*
 * Receives a push broadcast and forwards the same intent, retargeted at PushNotificationService,
 * through startWakefulService. A wake lock then keeps the device awake while that service starts,
 * and the broadcast result is set to OK.
 */
package ecm2.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import ecm2.android.Services.PushNotificationService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
