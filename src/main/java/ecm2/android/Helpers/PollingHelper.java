/*
 * Schedules repeating background fetches of incident messages and calendar data, with intervals in
 * milliseconds read from the default shared preferences. Both subscriptions are held in static
 * fields, so every instance shares one incident poll and one calendar poll, and each schedule call
 * disposes the previous subscription before storing the new one. Fetched results are dropped by
 * ignoreElements, so each tick runs a fetch only for what the fetch itself does. An error in any
 * fetch completes the chain, which ends that poll until it is scheduled again.
 */
package ecm2.android.Helpers;

import android.content.Context;
import android.preference.PreferenceManager;

import ecm2.android.API.ECM2APIService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PollingHelper {

    private Context context;
    // Shared by every instance, so the app runs one incident poll and one calendar poll.
    private static Disposable incidentDisposable = null;
    private static Disposable calendarDisposable = null;

    public PollingHelper(Context context) {
        this.context = context;
    }

    /**
     * A positive interval restarts incident polling and returns true. Zero or a negative value
     * cancels it and returns false, so a stored "0" turns polling off.
     */
    public boolean updateIncidentPolling(long interval) {
        if (interval > 0) {
            scheduleIncidentPolling(interval);
            return true;
        }
        cancelIncidentPolling();
        return false;
    }

    public boolean updateIncidentPolling() {
        long interval = getIncidentInterval();
        return updateIncidentPolling(interval);
    }

    public void updateCalendarPolling() {
        // The preference is stored as a string, so Long.parseLong throws NumberFormatException on
        // non-numeric text. The default 1800000 ms is 30 minutes. Unlike incident polling, there
        // is no cancel path here for zero or negative values.
        String intervalStr = PreferenceManager.getDefaultSharedPreferences(context).getString("cal_polling", "1800000");
        long interval = Long.parseLong(intervalStr);
        scheduleCalendarPolling(interval);
    }

    private void scheduleIncidentPolling(long interval) {
        // Replace any poll that is already running
        cancelIncidentPolling();

        // Observable.interval waits one full interval before its first tick, so nothing is fetched
        // right away. Because flatMapSingle subscribes to each fetch as it arrives, a fetch slower
        // than the interval can overlap the next one.
        incidentDisposable = Observable.interval(interval, TimeUnit.MILLISECONDS)
                .flatMapSingle(
                        tick -> ECM2APIService.getShared().fetchMessages()
                )
                .ignoreElements()
                .onErrorComplete()
                .subscribe();

    }

    /**
     * Clearing the field after dispose lets a later call tell that no poll is running.
     */
    private void cancelIncidentPolling() {
        if (incidentDisposable != null) {
            incidentDisposable.dispose();
            incidentDisposable = null;
        }
    }

    private void scheduleCalendarPolling(long interval) {
        // Replace any poll that is already running
        if (calendarDisposable != null) {
            calendarDisposable.dispose();
        }

        calendarDisposable = Observable.interval(interval, TimeUnit.MILLISECONDS)
                .flatMapSingle(
                        tick -> ECM2APIService.getShared().fetchCalendar()
                )
                .ignoreElements()
                .onErrorComplete()
                .subscribe();

    }

    private long getIncidentInterval() {
        // The default 600000 ms is 10 minutes. A non-numeric stored value makes parseLong throw.
        String interval = PreferenceManager.getDefaultSharedPreferences(context).getString("msg_polling", "600000");
        return Long.parseLong(interval);
    }

}
