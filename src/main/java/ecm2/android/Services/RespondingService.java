/*
 * Sends the user's incident response to the ECM2 API from a worker thread and reports the outcome
 * back through an optional Messenger. onHandleIntent parses the extras and calls
 * respondToIncident, whose results are observed on the main thread. On success the incident row's
 * read flag is updated in the content provider and a Message describing the response is sent. On
 * failure an error Message is sent and a toast is posted to the main looper.
 */
package ecm2.android.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.API.ECM2APIResult;
import ecm2.android.API.ECM2APIService;
import ecm2.android.Notifications.ECM2NotificationService;
import ecm2.android.Providers.Messages;
import ecm2.android.Values.IncidentResponseType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

public class RespondingService extends IntentService {

    private LatLng incidentLocation;

    /**
     * Kept in a field so the asynchronous success and failure handlers can reach it after
     * onHandleIntent returns.
     */
    private Messenger messenger;

    private CompositeDisposable disposeBag = new CompositeDisposable();

    public RespondingService() {
        super("RespondingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            messenger = (Messenger) extras.get("messenger");
        }

        ECM2NotificationService.getShared().clear();

        // These extras arrive as strings; a missing or non-numeric value makes parseInt or
        // parseLong throw before any request is sent.
        int responding = Integer.parseInt(intent.getStringExtra("responding"));
        long id = Long.parseLong(intent.getStringExtra("id"));
        LatLng location = intent.getParcelableExtra("location");
        long stationID = Long.parseLong(intent.getStringExtra("statID"));
        // A missing "eta" defaults to 0, which becomes the epoch date.
        long eta = intent.getLongExtra("eta", 0);
        this.incidentLocation = intent.getParcelableExtra("incLoc");

        respondToIncident(IncidentResponseType.fromValue(responding), id, stationID, location, new Date(eta));
    }

    private void respondToIncident(IncidentResponseType responseType, long id, long stationID, LatLng location, Date timeOfArrival) {
        // The subscription is stored in disposeBag; handlers run on the main thread because of
        // observeOn.
        disposeBag.add(ECM2APIService.getShared().sendResponse(responseType, id, stationID, location, timeOfArrival)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleSuccess, this::handleFailure));
    }

    private void handleSuccess(ECM2APIResult.IncidentResponse response) {
        updateIncident(response);
        trackResponding(response.getResponseType(), response.getIncidentID(), response.getStationID(), response.getCurrentLocation(), response.getTimeOfArrival());
    }

    private void handleFailure(Throwable error) {
        Message m = Message.obtain();
        Bundle b = new Bundle();
        b.putString("response", "error");
        m.setData(b);
        sendMessage(m);

        showError();
    }

    private void showError() {
        Handler handler = new Handler(getMainLooper());
        // Posted through a main-looper Handler so the toast is shown on the UI thread whatever
        // thread calls showError.
        handler.post(() -> Toast.makeText(this, "Response failed, please try again.", Toast.LENGTH_SHORT).show());
    }

    private void trackResponding(IncidentResponseType response, long incID, long statID, LatLng location, Date timeOfArrival) {
        Message message = buildMessage(response, incID, statID, location, timeOfArrival);
        sendMessage(message);
    }

    private Message buildMessage(IncidentResponseType response, long incID, long statID, LatLng location, Date timeOfArrival) {
        Message m = Message.obtain();

        Bundle b = new Bundle();
        // The same numeric value is stored under both "response" and "responding", so a receiver
        // can read either key.
        b.putString("response", Integer.toString(response.getValue()));
        b.putParcelable("location", location);
        b.putString("messageId", Long.toString(incID));
        b.putString("statID", Long.toString(statID));
        b.putString("responding", Integer.toString(response.getValue()));
        b.putParcelable("incLoc", incidentLocation);

        // This one exact timestamp is sent as an eta of 0; any other arrival time is sent in
        // milliseconds.
        if (timeOfArrival.getTime() == 978325200000L) {
            b.putLong("eta", 0);
        } else {
            b.putLong("eta", timeOfArrival.getTime());
        }
        m.setData(b);

        return m;
    }

    private void sendMessage(Message message) {
        try {
            // With no messenger the message is dropped, and a RemoteException is ignored, so
            // delivery is best-effort.
            if (messenger != null) {
                messenger.send(message);
            }
        } catch (RemoteException e) {

        }
    }

    private void updateIncident(ECM2APIResult.IncidentResponse response) {
        ContentValues incidentCV = new ContentValues();

        // Declined incidents get read=2 and all other response types read=1, matched by
        // message_id.
        if (response.getResponseType() == IncidentResponseType.Declined) {
            incidentCV.put("read", 2);
        } else {
            incidentCV.put("read", 1);
        }

        getContentResolver().update(Messages.INCIDENTS_URI, incidentCV, "message_id=?", new String[] {Long.toString(response.getIncidentID())});
    }

}
