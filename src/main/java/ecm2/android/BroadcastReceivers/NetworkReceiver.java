/*
 * Reacts to connectivity broadcasts only while the running preference is true, which it is by
 * default, and keeps a connected flag in shared preferences. Going offline stores false. The first
 * broadcast after coming back online stores true and cancels notification 4. It then updates
 * incident and calendar polling, and it fetches data at once when incident polling was not
 * updated.
 */
package ecm2.android.BroadcastReceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Helpers.PollingHelper;
import ecm2.android.Utilities;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utilities utilities = new Utilities(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("running", true)) {
            // Defaults to true, so a broadcast while online with no stored flag does nothing.
            boolean wasConnected = prefs.getBoolean("connected", true);

            if (!utilities.isNetworkAvailable()) {
                editor.putBoolean("connected", false).apply();
            } else if (!wasConnected) {
                //We are back online
                editor.putBoolean("connected", true).apply();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(4);

                PollingHelper helper = new PollingHelper(context);
                if (!helper.updateIncidentPolling()) {
                    //Incident polling was not updated. Fetch now.
                    ECM2APIService.getShared().fetchData()
                            .onErrorComplete()
                            .subscribe();
                }
                helper.updateCalendarPolling();
            }
        }

    }
}
