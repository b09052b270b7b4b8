/*
 * Receives messages from a paired wearable and dispatches on the message path. "/response" either
 * posts a distribution reply through the API, when the station's status row grants "W" permission,
 * or forwards a responding choice to RespondingService. "/openmessage" opens MainActivity only if
 * the referenced incident, distribution or EMG note exists locally. "/navigate" resolves a
 * destination in a background AsyncTask and launches turn-by-turn navigation: an incident address
 * comes from a SOAP call, and an EMG note's coordinates come from the EMGNotes provider. JSON
 * errors are only printed.
 */
package ecm2.android.Services;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import ecm2.android.API.ECM2APIService;
import ecm2.android.MainActivity;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;

import io.reactivex.disposables.CompositeDisposable;

import java.io.StringReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListenerServiceFromWear extends WearableListenerService {

    /**
     * Holds subscriptions to distribution-message API calls made from this service.
     */
    private final CompositeDisposable disposeBag = new CompositeDisposable();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        if(messageEvent.getPath().equals("/response")) {
            // The payload bytes are a JSON object carrying response, messageId and type, plus
            // ecm2Id and stationId for distribution replies.
            String messageJSON = new String(messageEvent.getData());

            try {
                JSONObject jObj = new JSONObject(messageJSON);
                String respData = jObj.getString("response");
                String messageId = jObj.getString("messageId");
                String type = jObj.getString("type");

                if (type.equals("dl")) {
                    String[] projection = {StatusList.STATUS_PERMISSIONS};
                    // Looks up the permissions of the status row whose type is 2 and whose ecm2id
                    // is the sent ecm2Id. Only the first matching row is examined.
                    Cursor cursor = getContentResolver().query(StatusList.STATUS_URI, projection, "type=? AND ecm2id=?", new String[]{"2", jObj.getString("ecm2Id")}, null);
                    if(cursor != null) {
                        if(cursor.moveToFirst()) {
                            String permissions = cursor.getString(cursor.getColumnIndex(StatusList.STATUS_PERMISSIONS));
                            // A reply is sent only when that permissions text contains "W";
                            // otherwise the wear response is dropped silently.
                            if(permissions.contains("W")) {
                                long ecm2Id = Long.valueOf(jObj.getString("ecm2Id"));
                                // The "stationId" field is sent as the customer ID argument.
                                int customerID = Integer.valueOf(jObj.getString("stationId"));
                                // onErrorComplete turns an API failure into a plain completion, so
                                // errors are neither reported nor retried.
                                disposeBag.add(ECM2APIService.getShared()
                                        .sendDistributionMessage(respData, ecm2Id, customerID).onErrorComplete().subscribe());
                            }
                        }
                        cursor.close();
                    }
                } else {
                    // Checks run in order, so a reply containing both "station" and "scene" counts
                    // as station. "Not responding to station" also matches here first.
                    if (respData.toLowerCase(Locale.US).contains("station")) {
                        Intent respondingIntent = new Intent(ListenerServiceFromWear.this, RespondingService.class);
                        respondingIntent.putExtra("responding", "1");
                        respondingIntent.putExtra("id", messageId);
                        respondingIntent.putExtra("statID", "0");
                        startService(respondingIntent);
                    } else if (respData.toLowerCase(Locale.US).contains("scene")) {
                        Intent respondingIntent = new Intent(ListenerServiceFromWear.this, RespondingService.class);
                        respondingIntent.putExtra("responding", "2");
                        respondingIntent.putExtra("id", messageId);
                        respondingIntent.putExtra("statID", "0");
                        startService(respondingIntent);
                    } else if (respData.toLowerCase(Locale.US).contains("not responding")) {
                        Intent respondingIntent = new Intent(ListenerServiceFromWear.this, RespondingService.class);
                        respondingIntent.putExtra("responding", "0");
                        respondingIntent.putExtra("id", messageId);
                        // Only the not-responding case sends statID "-1"; text matching none of
                        // the three phrases starts nothing.
                        respondingIntent.putExtra("statID", "-1");
                        startService(respondingIntent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(messageEvent.getPath().equals("/openmessage")) {
            try {
                String messageJSON = new String(messageEvent.getData());
                JSONObject jObj = new JSONObject(messageJSON);

                if(jObj.getString("type").equals("inc")) {
                    // Opens the app only when an incident row with this message_id exists locally.
                    // MainActivity gets no extra for incidents.
                    Cursor cursor = getContentResolver().query(Messages.INCIDENTS_URI, new String[]{"_id"}, "message_id=?", new String[]{jObj.getString("messageId")}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            Intent openMessageIntent = new Intent(ListenerServiceFromWear.this, MainActivity.class);
                            // NEW_TASK is required to start an activity from a service context;
                            // CLEAR_TOP reuses an existing MainActivity instance in the task.
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(openMessageIntent);
                        }
                        cursor.close();
                    }
                } else if(jObj.getString("type").equals("dl")) {
                    Cursor cursor = getContentResolver().query(Messages.DIST_URI, new String[]{"_id"}, "message_id=?", new String[]{jObj.getString("messageId")}, null);
                    if(cursor != null) {
                        if(cursor.moveToFirst()) {
                            Intent openMessageIntent = new Intent(ListenerServiceFromWear.this, MainActivity.class);
                            // The "dist" extra tells MainActivity that the message is a
                            // distribution-list entry.
                            openMessageIntent.putExtra("dist", true);
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(openMessageIntent);
                        }
                        cursor.close();
                    }
                } else if(jObj.getString("type").equals("emg")) {
                    // EMG notes are matched on note_id rather than message_id, and MainActivity
                    // gets the "emg" extra.
                    Cursor cursor = getContentResolver().query(EMGNotes.EMGNOTES_URI, new String[]{"_id"}, "note_id=?", new String[]{jObj.getString("messageId")}, null);
                    if(cursor != null) {
                        if(cursor.moveToFirst()) {
                            Intent openMessageIntent = new Intent(ListenerServiceFromWear.this, MainActivity.class);
                            openMessageIntent.putExtra("emg", true);
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(openMessageIntent);
                        }
                        cursor.close();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(messageEvent.getPath().equals("/navigate")) {
            try {
                String messageJSON = new String(messageEvent.getData());
                JSONObject jObj = new JSONObject(messageJSON);

                if(jObj.getString("type").equals("inc")) {
                    // Incidents are resolved to an address through the SOAP web service off the
                    // main thread.
                    new CallViewIncidentAsync().execute(jObj.getString("messageId"));
                } else {
                    // Any type other than "inc" is treated as an EMG note and resolved to
                    // coordinates from the EMGNotes provider.
                    new EmgNotePoints().execute(jObj.getString("messageId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // viewIncident
    public class CallViewIncidentAsync extends AsyncTask<String, Void, String>
    {
        /**
         * SOAP namespace, prefixed to the method name to form the SOAPAction header.
         */
        private String NAMESPACE = "http://tempuri.org/";
        /**
         * Sentinel compared against the text form of an empty response body. It is also returned
         * on any failure, so onPostExecute can skip parsing.
         */
        private String NoData = "anyType{RespData=anyType{}; };";
        String messageId;

        @Override
        protected String doInBackground(String... params)
        {
            String webMethName = "iGetAddress";
            String SOAP_ACTION = NAMESPACE + webMethName;
            messageId = params[0];
            // Runs the blocking SOAP call on the AsyncTask worker thread; onPostExecute then
            // receives either raw response XML or the sentinel.
            String response = callViewIncident(SOAP_ACTION, messageId);
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Parsing and launching navigation happen on the main thread, and only for a non-empty
            // response.
            if (!result.contains(NoData))
            {
                parseViewIncident(result);
            }
        }

        // calls the web service to get the address of the given incident
        public String callViewIncident(String SOAP_ACTION, String messageID)
        {

            //Create request
            SoapObject request = new SoapObject(NAMESPACE, "iGetAddress");
            //Property which holds input parameters
            request.addProperty("ID", messageID);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Serializes the request in the form expected by a .NET (ASMX) SOAP service, including
            // namespaced parameter elements.
            envelope.dotNet = true;

            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
            //Set output SOAP object
            envelope.setOutputSoapObject(request);
            //Set input SOAP object
            envelope.bodyOut = request;

            //Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(getResources().getString(R.string.webservice_url));
            // With debug enabled ksoap2 keeps the raw response text in responseDump, which is what
            // gets returned for parsing.
            androidHttpTransport.debug = true;
            SoapObject result = null;
            String rawResponse = null;
            try {
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                //Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);

                //Get the response
                result = (SoapObject) envelope.bodyIn;
                // The SoapObject's string form shows whether RespData was empty; when it was, the
                // sentinel is returned instead of the raw XML.
                rawResponse = String.valueOf(result);
                if (rawResponse.contains(NoData))
                {
                    rawResponse = NoData;
                } else {
                    // The raw XML is returned rather than the parsed SoapObject because
                    // parseViewIncident walks the <string> elements itself.
                    rawResponse = androidHttpTransport.responseDump;
                }
            } catch (Exception e) {
                // Network, SOAP and cast failures all collapse into the sentinel, so the caller
                // never gets null.
                rawResponse = NoData;
                e.printStackTrace();
            }
            return rawResponse;
        }

        private void parseViewIncident(String result)
        {
            try
            {
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                XmlPullParser pullParser = pullParserFactory.newPullParser();
                // Feeds the raw SOAP response XML to a namespace-aware pull parser.
                pullParser.setInput(new StringReader(result));
                int parserEvent = pullParser.getEventType();
                String address = null;
                String station = null;
                String residualsText = null;
                // Counts <string> elements. Index 1 becomes address, used as the destination,
                // index 2 is station, and index 3 is residualsText.
                int elementStarted = 0;
                Boolean textStarts = false;
                // Walks the XML until the end, or until the break below fires once address,
                // station and residuals text are known.
                while (parserEvent != XmlPullParser.END_DOCUMENT)
                {
                    switch (parserEvent)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // A <string> start tag marks text to read on this same pass through
                            // the loop.
                            if (pullParser.getName().equals("string"))
                            {
                                textStarts = true;
                            }
                            break;
                    }
                    if (textStarts)
                    {
                        textStarts = false;
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() moves past the element.
                        String value = pullParser.nextText();
                        if (elementStarted == 0) //The first string element is skipped
                        {
                        } else if (elementStarted == 1) //Address
                        {
                            address = value;
                        } else if (elementStarted == 2)
                        {
                            station = value;
                        } else if (elementStarted == 3)
                        {
                            residualsText = value;
                        }
                        elementStarted++;
                    }
                    // Advances before the completion check below, so that check sees the values
                    // set on this pass.
                    parserEvent = pullParser.next();

                    // Navigation starts only once the third and fourth <string> values are set. A
                    // response with fewer <string> elements launches nothing.
                    if (station != null && residualsText != null)
                    {
                        try {
                            // The address string is passed unencoded as the navigation query.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mapIntent);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        // This break leaves the while loop, so navigation is launched at most
                        // once.
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public class EmgNotePoints extends AsyncTask<String, Void, LatLng> {

        @Override
        protected LatLng doInBackground(String... params) {
            // Fetches the stored points for the note id sent from the wear device; column 0 is
            // latitude and column 1 is longitude.
            Cursor pointsCursor = getContentResolver().query(EMGNotes.EMG_POINTS_URI, new String[]{"latitude", "logitude"}, "note_id=?", new String[]{params[0]}, null);

            if (pointsCursor != null) {
                if (pointsCursor.moveToFirst()) {
                    if (pointsCursor.moveToFirst()) {
                        // With more than one point, the note's own latitude and longitude from
                        // EMGNOTES_URI are used instead of any single point.
                        if (pointsCursor.getCount() > 1) {
                            Cursor locationCursor = getContentResolver().query(EMGNotes.EMGNOTES_URI, new String[]{"latitude", "longitude"}, "note_id=?", new String[]{params[0]}, null);
                            if (locationCursor != null) {
                                if (locationCursor.moveToFirst()) {
                                    // Reads both columns as floats for the note location.
                                    LatLng point = new LatLng(locationCursor.getFloat(0), locationCursor.getFloat(1));
                                    locationCursor.close();
                                    pointsCursor.close();
                                    return point;
                                }
                            }
                            locationCursor.close();
                        } else {
                            // Exactly one point: its coordinates become the destination.
                            LatLng point = new LatLng(pointsCursor.getDouble(0), pointsCursor.getDouble(1));
                            pointsCursor.close();
                            return point;
                        }
                    }
                }

            }
            pointsCursor.close();
            // Null means no destination was found, and onPostExecute then does nothing.
            return null;

        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            if (latLng != null) {
                try {
                    // Latitude 41.5 and longitude -87.2 give the query "41.5 -87.2", separated by
                    // a space.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latLng.latitude + " " + latLng.longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapIntent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
