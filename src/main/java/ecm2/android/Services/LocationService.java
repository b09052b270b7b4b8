/*
 * Runs as a started service that, given an incident location, watches for arrival there with a 400
 * m entry geofence and keeps estimating the driving time to it from the device's latest position.
 * onStartCommand stores the incident data in fields. If the Play services client is not yet
 * connected, onConnected later requests high-accuracy location updates, adds the geofence and
 * starts the first estimate. Each location update stores currentLocation and launches an ETATask,
 * which queries a directions URL and, when a route duration is found, starts RespondingService
 * with an absolute arrival time. onDestroy removes the updates and the geofence, then disconnects.
 */
package ecm2.android.Services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import ecm2.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocReq;
    /**
     * Incident position; it is the geofence centre and the route destination, and it is replaced
     * on every start command.
     */
    LatLng fenceLoc;
    String messageId;
    SharedPreferences pref;
    String activity;
    Geofence fence;
    /**
     * Latest fix shared between the location callback and ETATask; it falls back to (0,0) when no
     * fix is available.
     */
    Location currentLocation;
    /**
     * Response value passed through unchanged to RespondingService as the "responding" extra.
     */
    String response;
    String stationID;

    @Override
    public void onCreate() {
        super.onCreate();
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting here lets onConnected run even before the first start command arrives; it
        // then registers the fence once fenceLoc is set.
        mGoogleApiClient.connect();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The intent is read without a null check, so START_NOT_STICKY matters: the system never
        // restarts this service with a null intent.
        fenceLoc = intent.getParcelableExtra("incLoc");
        messageId = intent.getStringExtra("messageId");
        stationID = intent.getStringExtra("statID");
        response = intent.getStringExtra("response");

        // Both coordinates must be nonzero, so a (0,0) or missing location starts nothing; a point
        // exactly on the equator or prime meridian is rejected too.
        if (fenceLoc != null &&
                fenceLoc.latitude != 0 &&
                    fenceLoc.longitude != 0) {
            // When not connected, work is deferred to onConnected, which adds the fence and runs
            // the estimate after connecting.
            if (mGoogleApiClient != null &&
                    !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                // fence is only set once, so later start commands for another incident keep the
                // first geofence.
                if (fenceLoc != null && fence == null) {
                    addGeofence(messageId, fenceLoc);
                }
                // The argument is ignored; doInBackground reads the currentLocation field instead.
                new ETATask().execute(currentLocation);
            }
        }

        return START_NOT_STICKY;

    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void addGeofence(String messageId, LatLng fenceLoc) {
        GeofencingRequest geofencingRequest;
        int flags;

        // Android 12 (S) and later require an explicit mutability flag on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Radius is in metres and expiration in milliseconds, so the fence lasts 100 seconds and
        // fires only on entry.
        fence = new Geofence.Builder()
                .setRequestId(messageId)
                .setCircularRegion(
                        fenceLoc.latitude,
                        fenceLoc.longitude,
                        400)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(100000)
                .build();

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // An initial ENTER trigger makes the fence fire at once if the device is already inside
        // the circle.
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
        builder.addGeofence(fence);
        geofencingRequest = builder.build();

        Intent intent = new Intent(this, GeofenceService.class);

        // Request code 45 and the same target intent let onDestroy rebuild an equal PendingIntent
        // to remove this geofence.
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, PendingIntent.getService(this, 45, intent, flags));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int flags;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        if (mGoogleApiClient != null) {
            // Updates and fences can only be removed, and were only added, while connected.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                Intent intent = new Intent(this, GeofenceService.class);
                LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, PendingIntent.getService(this, 45, intent, flags));
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Create a LocationRequest object with specified settings, the LocationListener, and the GoogleApiClient
        mLocReq = LocationRequest.create();
        // Caps delivery at one update every 5 seconds, which also limits how often ETATask runs.
        mLocReq.setFastestInterval(5000);
        mLocReq.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocReq, this);

        if (fenceLoc != null && fence == null) {
            addGeofence(messageId, fenceLoc);
        }

        // Runs the first estimate right after connecting, before any location update has arrived;
        // currentLocation may still be unset then.
        new ETATask().execute();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Placeholder fix at (0,0), used when the callback delivers null.
        Location l = new Location("");
        l.setLatitude(0);
        l.setLongitude(0);

        if (location != null) {
            currentLocation = location;
        } else {
            currentLocation = l;
        }

        // Each update starts a separate network request, so several tasks may finish out of order
        // and each starts RespondingService.
        new ETATask().execute(location);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Could not communicate with GPS, route path will not be tracked", Toast.LENGTH_LONG).show();
    }

    /**
     * Inner class so it can read and write the service's fields; results are handled on the main
     * thread in onPostExecute.
     */
    public class ETATask extends AsyncTask<Location, Void, String> {

        @Override
        protected String doInBackground(Location... params) {

            // Stays null on any non-200 reply, missing JSON field or exception, and onPostExecute
            // then does nothing.
            String time = null;

            try {
                Location l = new Location("");
                l.setLatitude(0);
                l.setLongitude(0);

                if (currentLocation == null) {
                    currentLocation = l;
                }

                // Coordinates are joined with ",%20" (an encoded space); the base address comes
                // from a string resource.
                URL url = new URL(getString(R.string.directions_url) + "?origin=" + String.valueOf(currentLocation.getLatitude()) + ",%20" + String.valueOf(currentLocation.getLongitude()) + "&destination=" + String.valueOf(fenceLoc.latitude) + ",%20" + String.valueOf(fenceLoc.longitude) + "&mode=DRIVING");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == 200) {
                    BufferedInputStream responseStream = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    String response = stringBuilder.toString();

                    JSONObject jsonObject = new JSONObject(response);

                    // Only the first route's first leg is used; each level is checked so an empty
                    // or absent array leaves time null.
                    if (!jsonObject.isNull("routes")) {
                        JSONArray routes = jsonObject.getJSONArray("routes");
                        if (routes.length() > 0) {
                            JSONObject route = routes.getJSONObject(0);
                            if (!route.isNull("legs")) {
                                JSONArray legs = route.getJSONArray("legs");
                                if (legs.length() > 0) {
                                    JSONObject leg = legs.getJSONObject(0);
                                    if (!leg.isNull("duration")) {
                                        // Duration "value" is returned as a string; onPostExecute
                                        // treats it as seconds.
                                        time = String.valueOf(leg.getJSONObject("duration").getInt("value"));
                                    }
                                }
                            }
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return time;

        }

        @Override
        protected void onPostExecute(String seconds) {
            super.onPostExecute(seconds);

            long curTime = System.currentTimeMillis();
            if (seconds != null) {
                // Converts the relative duration to an absolute time in milliseconds, e.g. a
                // "value" of 600 at now=1,000,000 gives 1,600,000.
                long endTime = curTime + Long.parseLong(seconds) * 1000;

                Intent intent = new Intent(LocationService.this, RespondingService.class);
                intent.putExtra("responding", response);
                intent.putExtra("location", new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                intent.putExtra("statID", stationID);
                intent.putExtra("id", messageId);
                intent.putExtra("eta", endTime);
                startService(intent);
            }

        }

    }


}
