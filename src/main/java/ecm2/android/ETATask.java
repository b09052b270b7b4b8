/*
 * Asks a directions service, in the background, for the driving time from a user's location to a
 * destination. doInBackground builds a GET URL from the two coordinate pairs and directionsUrl and
 * reads the body of a 200 reply. It then takes the duration in seconds of the first leg of the
 * first route. That duration is passed as a string to onPostExecute on the main thread. Any
 * failure along the way yields null.
 */
package ecm2.android;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETATask extends AsyncTask<Void, Void, String> {
    double userLatitude = 0;
    double userLongitude = 0;
    Location userLoc;
    LatLng destLoc;
    String directionsUrl;


    /**
     * userLoc must not be null. Its coordinates are copied now, so later changes to that Location
     * are not seen. directionsUrl is the directions service's address (R.string.directions_url).
     */
    public ETATask (Location userLoc, LatLng destLoc, String directionsUrl) {
        this.userLoc = userLoc;
        this.userLatitude = this.userLoc.getLatitude();
        this.userLongitude = this.userLoc.getLongitude();
        this.destLoc = destLoc;
        this.directionsUrl = directionsUrl;
    }
    @Override
    protected String doInBackground(Void... params) {
        String travelTime = null;
        try {
            // For example, user (40.1, -75.2) to (40.3, -75.0) gives
            // "?origin=40.1,%20-75.2&destination=40.3,%20-75.0&mode=DRIVING", where %20 is an
            // encoded space after each comma.
            String link = directionsUrl + "?origin=" + String.valueOf(userLatitude) + ",%20" + String.valueOf(userLongitude) + "&destination=" + String.valueOf(destLoc.latitude) + ",%20" + String.valueOf(destLoc.longitude) + "&mode=DRIVING";
            URL url = new URL(link);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            int responseCode = conn.getResponseCode();

            // Any status other than 200 skips parsing and leaves travelTime null.
            if (responseCode == 200) {
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while((line = br.readLine()) != null) {
                    // readLine drops line breaks and the lines are joined with nothing between
                    // them. JSON parsing does not depend on them.
                    sb.append(line);
                }
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(sb.toString());

                // Travel time in seconds of the first leg of the first route
                if (!jsonObject.isNull("routes")) {
                    JSONArray routes = jsonObject.getJSONArray("routes");
                    if (routes.length() > 0) {
                        JSONObject route = routes.getJSONObject(0);
                        if (!route.isNull("legs")) {
                            JSONArray legs = route.getJSONArray("legs");
                            if (legs.length() > 0) {
                                JSONObject leg = legs.getJSONObject(0);
                                if (!leg.isNull("duration")) {
                                    JSONObject duration = leg.getJSONObject("duration");
                                    // A missing or non-numeric "value" throws here. The catch
                                    // below then returns null.
                                    int value = duration.getInt("value");
                                    travelTime = String.valueOf(value);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network, URL and JSON errors all land here, so the caller sees null rather than an
            // exception.
            e.printStackTrace();
        }
        return travelTime;
    }


    @Override
    protected void onPostExecute(String travelTime) {
        super.onPostExecute(travelTime);
        // Null means no travel time could be read, so nothing further is done.
        if (travelTime == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Long eta = Long.parseLong(travelTime);
    }
}
