/*
 * Runs as a started Android service: each start intent names a message type in its "msgType"
 * extra, and the service hands the work to a background Runnable that calls the matching SOAP
 * web-service operation over ksoap2. Each response is read either as a SOAP object (to check for
 * empty or "OK" results) or as the raw XML dump, which is parsed with DOM or XmlPullParser and
 * written into content providers for incidents, distribution-list messages, a temp message table,
 * EMG notes and their points, and calendar events. After storing new rows, NotificationHelper
 * raises phone and wearable notifications based on counters filled in by the parsing methods. The
 * fields pref, edit, version, URL, mMsgType, polling and the incMsgs, dlMsgs and emgMsgs counters
 * are set once per start and then read by the methods that follow. Because of that, call order
 * matters: getMessages has to run before callEmgNotes in the same run for the EMG path to see the
 * incident and distribution counts.
 */
package ecm2.android.Services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;

import ecm2.android.Dialogs.NewRespDialog;
import ecm2.android.Helpers.PollingHelper;
import ecm2.android.Logging;
import ecm2.android.NotificationHelper;
import ecm2.android.Objects.DistributionMessage;
import ecm2.android.Objects.IncidentMessage;
import ecm2.android.Parsers.PermissionParser;
import ecm2.android.Parsers.SpecialMessageParser;
import ecm2.android.Preferences;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StationTones;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;
import ecm2.android.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each onStartCommand overwrites the shared instance fields, so two starts handled at the same
 * moment read and write the same preferences, counters and message type.
 */
public class MessageService extends Service {

    /**
     * The String.valueOf form of a SOAP body that has no data; a response whose text contains it
     * is treated as empty by the permissions, address, EMG-notes and calendar calls.
     */
    private String NoData = "anyType{RespData=anyType{}; };";
    /**
     * The empty-response text for iRetrieveMsgs2, whose result element is named Response rather
     * than RespData.
     */
    private String messagesNoData = "anyType{Response=anyType{}; };";

    /**
     * Set from a string resource inside onStartCommand before any SOAP method runs; each
     * HttpTransportSE in this class is built from it.
     */
    private static String   URL;
    /**
     * The numbers written to the temp table's type column (1 for incidents, 2 for distribution
     * messages, 3 for EMG notes) match these constants.
     */
    public static final int INCIDENT            = 1;
    public static final int DISTRIBUTION        = 2;
    public static final int EMG                 = 3;
    public static final int SPECIAL_MESSAGE     = 4;

    /**
     * Passed as the text and id of the wearable notification after new incidents or distribution
     * messages are stored.
     */
    String                  lastMessage;
    String                  lastMessageId;
    SharedPreferences       pref;

    Logging                 logger;
    /**
     * Read from the start intent's "listener" extra on every start; handleCalendarItems sends it
     * result code 1 with an empty bundle when calendar processing ends.
     */
    public ResultReceiver   receiver;
    /**
     * Intent extra key under which callers pass the ResultReceiver.
     */
    public static final     String  BUNDLED_LISTENER = "listener";

    /**
     * The "msgType" extra of the current start; it decides the dispatch, and the error handlers
     * compare it with "ALERT" to decide whether to show a no-internet dialog.
     */
    String  mMsgType;

    /**
     * Parallel lists for one EMG note's Location attribute: index x of lat and index x of lon form
     * one point, and both are cleared whenever a new Location attribute is read.
     */
    ArrayList<String> lat           = new ArrayList<String>();
    ArrayList<String> lon           = new ArrayList<String>();
    /**
     * Editor from pref, shared by all methods; most writes use commit so the value is on disk
     * before the next step.
     */
    SharedPreferences.Editor edit;
    Utilities               util;
    /**
     * versionName of the installed package; it stays null if the package lookup fails and is sent
     * as the version property in each request.
     */
    String                  version;
    NotificationHelper      nHelper;
    /**
     * Counts of new incidents, distribution messages and EMG notes found in this run; the handlers
     * reset them to zero and raise them only when a message has no temp-table row yet.
     */
    int                     incMsgs         = 0;
    int                     dlMsgs          = 0;
    int                     emgMsgs         = 0;
    /**
     * Set to true whenever handleMessages raises a notification for new incidents or distribution
     * messages.
     */
    boolean                 priorityMsgs    = false;
    String                  className       = "MessageService";
    /**
     * The start intent's "polling" extra; when false, a network failure while checking ALERT
     * messages can show the no-internet dialog even without the "txt" preference.
     */
    boolean                 polling;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Captured as final so the anonymous Runnable and the Toast posts can use the service as a
        // Context.
        final Context context = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pref = PreferenceManager.getDefaultSharedPreferences(context);
                edit = pref.edit();
                logger = new Logging(context);

                // ws_running stays true while the Runnable works and is set back to false with
                // commit at the end, whether or not the "running" preference allowed any work.
                edit.putBoolean("ws_running", true).apply();

                boolean running = pref.getBoolean("running", false);
                // The receiver is taken before the running check, so it is replaced on every start
                // even when no work follows.
                receiver = intent.getParcelableExtra(BUNDLED_LISTENER);

                // When the "running" preference is false, the start does nothing but toggle
                // ws_running.
                if(running){
                    util = new Utilities(context);
                    nHelper = new NotificationHelper(context);
                    PackageInfo pInfo = null;
                    try{
                        // If the package lookup throws, version keeps its previous value, which is
                        // null on a fresh instance.
                        pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                    }catch (PackageManager.NameNotFoundException e){
                        e.printStackTrace();
                    }

                    // URL has to be set before any SOAP helper below runs, because every
                    // HttpTransportSE is built from it.
                    URL = getString(R.string.webservice_url);

                    mMsgType = intent.getStringExtra("msgType");
                    polling = intent.getBooleanExtra("polling", false);

                    // Polling is rescheduled on each polling start above API 18; running is
                    // already known to be true here.
                    if(android.os.Build.VERSION.SDK_INT > 18 && polling && running){
                        PollingHelper pollingHelper = new PollingHelper(context);
                        pollingHelper.updateIncidentPolling();
                    }

                    // A null message type skips every branch; plain equals checks match exact
                    // types, and contains checks let the type carry extra text.
                    if(mMsgType != null){
                        if(mMsgType.equals("ALERT")){
                            getMessages();

                        } else if (mMsgType.equals("Reg")){
                            makeWSCalls();
                            callEmgNotes();

                        } else if(mMsgType.equals("PermChanged")){
                            getPermissions();

                        } else if(mMsgType.equals("EMGNote")){
                            nHelper.setUpdatedEmg(false);
                            callEmgNotes();

                        } else if(mMsgType.equals("UpdatedEMGNote")){
                            nHelper.setUpdatedEmg(true);
                            callEmgNotes();

                        } else if(mMsgType.equals("Cal")){
                            callStaCalendar();

                        } else if(mMsgType.contains("AvailabilityChanged")){
                            // Below API 16 the station text goes to a dialog activity instead of a
                            // notification; FLAG_ACTIVITY_NEW_TASK is needed because the activity
                            // is started from a service context.
                            if(android.os.Build.VERSION.SDK_INT < 16){
                                Intent newIntent = new Intent(context, NewRespDialog.class);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("station", mMsgType);
                                startActivity(newIntent);

                            }else{
                                String msg = mMsgType;
                                String[] parts = msg.split("-");

                                String stationName = "";
                                ContentResolver cr = getContentResolver();
                                Cursor cur = cr.query(StatusList.STATUS_URI,
                                        new String[]{"name"},
                                        "ecm2id=?",
                                        new String[]{parts[1]},
                                        null);
                                // If no status row has that ecm2id, the notification is shown with
                                // an empty station name.
                                if (cur != null && cur.moveToFirst()) {
                                    stationName = cur.getString(0);
                                }
                                cur.close();

                                NotificationHelper nHelper = new NotificationHelper(context);
                                nHelper.showDutyNotification(stationName, parts[1]);

                            }
                        } else if(mMsgType.contains("SendDL")){
                            String message = intent.getStringExtra("message");
                            // Missing extras default to 0, which sendDLMessage rejects with a
                            // toast before any call is made.
                            long deptID = intent.getLongExtra("deptID", 0);
                            long dlID = intent.getLongExtra("dlId", 0);

                            sendDLMessage(message, deptID, dlID);

                        } else if(mMsgType.equals("OD")){
                            // A missing ueid defaults to 0, which changeDuty rejects; a missing
                            // status defaults to 1.
                            int ueid = intent.getIntExtra("ueid", 0);
                            int status = intent.getIntExtra("status", 1);

                            changeDuty(ueid, status);

                        } else if(mMsgType.equals("Pin")){
                            int ueid = intent.getIntExtra("ueid", 0);
                            String pin = intent.getStringExtra("pin");

                            changePin(ueid, pin);

                        } else if(mMsgType.equals("SpecialMessage")){
                            NotificationHelper nHelper = new NotificationHelper(context);
                            callSpecialMessage();

                        } else if(mMsgType.equals("GCMReg")){
                            // The new push token replaces reg_id, and registration runs again
                            // through savePushToken.
                            String token = intent.getStringExtra("token");
                            savePushToken(token);

                        } else if(mMsgType.equals("ecm2_broadcast")){
                            // nothing to do for broadcasts
                        }else if(mMsgType.equals("ManualReg")){
                            // The register result is 1 on success, 2 when the server reports a
                            // missing email address, and 3 on any other reply or failure.
                            String newEMail = intent.getStringExtra("email");
                            String newPass = intent.getStringExtra("password");

                            int results = register(newEMail, newPass);

                            if(results == 1){
                                PollingHelper pollingHelper = new PollingHelper(context);
                                pollingHelper.updateCalendarPolling();
                                // The new credentials are stored only after the server accepts
                                // them, so a failed manual attempt leaves the saved account
                                // untouched.
                                edit.putString("reg_acnt", newEMail).commit();
                                edit.putString("acnt_password", newPass).commit();
                                Preferences.TEMP_EMAIL = null;
                                Preferences.TEMP_PASS = null;
                                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(4);
                                // Toasts must be posted to the main looper because this code runs
                                // on the AsyncTask thread.
                                Handler handler = new Handler(getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Registration successful", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // getPermissions also fetches messages and the special message
                                // when it gets data, so a successful registration fills every
                                // table in one pass.
                                getPermissions();
                                callEmgNotes();
                                callStaCalendar();
                            }else if(results == 2){
                                Handler handler = new Handler(getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Registration unsuccessful. Please check your email and password, and try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                util.sendNotRegisteredNotification();
                            }else{
                                Handler handler = new Handler(getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Registration unsuccessful. Please check your email and password, and try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                util.sendNotRegisteredNotification();
                            }
                        } else if(mMsgType.equals("Test")){
                            nHelper.createNotification("Hello World");
                        }
                    }
                }
                // commit rather than apply, so the flag is on disk before the Runnable returns.
                edit.putBoolean("ws_running", false).commit();
            }
        };

        AsyncTask.execute(runnable);
        return START_NOT_STICKY;
    }

    /**
     * Builds an iRegDevice2 request from the version plus SDK level, the stored push token, the
     * email, device type 1 and the password, then classifies the reply. Returns 1, 2 or 3 as
     * described at the ManualReg branch; the missing-email test comes first, so a reply that
     * contains both texts yields 2.
     */
    private int register(String email, String password){
        int results = 3;
        SoapObject objOut = new SoapObject("http://tempuri.org/", "iRegDevice2");
        // Sends versionName followed by " OS: " and the numeric SDK level in one property.
        objOut.addProperty("VerNum", version+" OS: "+Build.VERSION.SDK_INT);
        objOut.addProperty("DevID", pref.getString("reg_id", null));
        objOut.addProperty("eMailAddress", email);
        objOut.addProperty("devType", 1);
        objOut.addProperty("myPDude", password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet mode makes ksoap2 serialize properties the way ASP.NET SOAP services expect.
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        envelope.setOutputSoapObject(objOut);
        envelope.bodyOut = objOut;

        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        // debug has to stay true: ksoap2 fills responseDump only in debug mode, and every parser
        // in this class reads that raw XML.
        httpTransportSE.debug = true;

        try {
            httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The SOAP action is the namespace followed by the operation name and must match the
            // request object's name.
            httpTransportSE.call("http://tempuri.org/iRegDevice2", envelope);
            SoapObject response = (SoapObject)envelope.bodyIn;

            // The reply is matched by substring of its string form, not by field.
            if(String.valueOf(response).contains("Error missing email address")){
                results = 2;
            }else if(String.valueOf(response).contains("OK")){
                results = 1;
            }

        } catch (IOException ex){
            Logging logging = new Logging(getApplicationContext());
            logging.append("D", "MessageService register", "ex exception hit", ex.toString());
            logging.append("D", "MessageService register", "creds", email);
            // Only failures whose text names a network, connection or unknown-host problem may
            // show the dialog, and only for ALERT starts.
            if(ex.toString().contains("Network") || ex.toString().contains("Connection") || ex.toString().contains("UnknownHostException")){
                if(pref.getBoolean("txt", false) && mMsgType.equals("ALERT")){
                    util.showNoInternetDialog(this, "ALERT", "Could not check for new messages. Please check you internet and restart your ECM2 app.");
                }else if(!polling && mMsgType.equals("ALERT")){
                    util.showNoInternetDialog(this, "ALERT", "Could not check for new messages. Please check you internet and restart your ECM2 app.");
                }
            }
            // Both failure branches ask the service to stop and report 3.
            results = 3;
            stopSelf();

        } catch (Exception e) {
            Logging logging = new Logging(getApplicationContext());
            logging.append("D", "MessageService register", "e exception hit", e.toString());
            logging.append("D", "MessageService register", "creds", email);
            e.printStackTrace();
            results = 3;
            stopSelf();
        }

        return results;
    }

    /**
     * Requests iGetPermissions2 for the stored device and account. When the reply has data, the
     * raw XML goes to PermissionParser first, then messages and the special message are fetched,
     * so stored permissions are in place before new messages arrive. An empty reply leads to no
     * further calls.
     */
    public void getPermissions(){
        SoapObject objOut = new SoapObject("http://tempuri.org/", "iGetPermissions2");
        objOut.addProperty("VerNum",        version);
        objOut.addProperty("DevID",         pref.getString("reg_id", null));
        objOut.addProperty("eMailAddress",  pref.getString("reg_acnt", null));
        objOut.addProperty("devType",       1);
        objOut.addProperty("devType",       1);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        envelope.setOutputSoapObject(objOut);
        envelope.bodyOut = objOut;

        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        httpTransportSE.debug = true;

        try {
            httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            httpTransportSE.call("http://tempuri.org/iGetPermissions2", envelope);
            SoapObject response = (SoapObject)envelope.bodyIn;

            if(!String.valueOf(response).contains(NoData)) {
                // responseDump holds the full XML envelope, which the parser reads instead of the
                // SOAP object.
                handlePermissions(httpTransportSE.responseDump);
                getMessages();
                callSpecialMessage();
            }
        }catch (IOException ex) {
            // A network failure shows the dialog only when the "txt" preference is set and the
            // current start is an ALERT.
            if(ex.toString().contains("Network") || ex.toString().contains("Connection") || ex.toString().contains("UnknownHostException")){
                if(pref.getBoolean("txt", false) && mMsgType.equals("ALERT")){
                    util.showNoInternetDialog(this, "ALERT", "Could not check for new messages. Please check you internet and restart your ECM2 app.");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores permission data through PermissionParser and then, on API 23 and later, deletes every
     * station-tones row when external storage cannot be read.
     */
    private void handlePermissions(String data){
        PermissionParser parser = new PermissionParser(getContentResolver());
        parser.parse(data);

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getContentResolver().delete(StationTones.STATION_TONES_URI,null,null);
            }
        }

    }

    /**
     * Runs only when a push token and a non-empty account are stored. It purges old soft-deleted
     * rows, sends the highest stored incident and distribution ids as LastIncNu and LastDLNu, and
     * passes a non-empty reply to handleMessages.
     */
    private void getMessages(){
        if(pref.getString("reg_id", null) != null && pref.getString("reg_acnt", null) != null && !pref.getString("reg_acnt", null).equals("")){

            // The purge runs before the highest ids are read, so those ids come from the tables
            // after old soft-deleted rows are gone.
            checkIfDeletedMsgsShouldDelete();

            int lastInc = getHighestIncident();
            int lastDL = getHighestDistMsg();

            // Below API 16 the progress and result are shown as plain status notifications.
            if(android.os.Build.VERSION.SDK_INT < 16){
                util.sendNotifications("Checking for new Incidents...");
            }

            SoapObject objOut = new SoapObject("http://tempuri.org/", "iRetrieveMsgs2");

            objOut.addProperty("VerNum",        version);
            objOut.addProperty("DevID",         pref.getString("reg_id", null));
            objOut.addProperty("eMailAddress",  pref.getString("reg_acnt", null));
            objOut.addProperty("devType",       1);
            objOut.addProperty("LastIncNu",     lastInc);
            objOut.addProperty("LastDLNu",      lastDL);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;


            try {
                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iRetrieveMsgs2", envelope);
                SoapObject response = (SoapObject)envelope.bodyIn;

                // A reply matching messagesNoData stores nothing; otherwise the raw XML is parsed.
                if(String.valueOf(response).contains(messagesNoData)){
                    if(android.os.Build.VERSION.SDK_INT < 16) {
                        util.sendNotifications("No new messages found");
                    }
                }else{
                    handleMessages(httpTransportSE.responseDump);
                }

            }catch (IOException ex){
                if(ex.toString().contains("Network") || ex.toString().contains("Connection") || ex.toString().contains("UnknownHostException")){
                    if(pref.getBoolean("txt", false) && mMsgType.equals("ALERT")){
                        util.showNoInternetDialog(this, "ALERT", "Could not check for new messages. Please check your internet and restart your ECM2 app.");
                    }else if(!polling && mMsgType.equals("ALERT")){
                        util.showNoInternetDialog(this, "ALERT", "Could not check for new messages. Please check your internet and restart your ECM2 app.");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Hard-deletes soft-deleted rows (is_deleted=1) whose toc is older than a cutoff: 48 hours for
     * distribution messages and 12 hours for incidents. For example, with now at 1,000,000,000 ms
     * the incident cutoff is 1,000,000,000 - 43,200,000 = 956,800,000, so a deleted incident with
     * toc 950,000,000 is removed. Any exception ends the whole method, so a failure in the
     * distribution step also skips the incident step.
     */
    private void checkIfDeletedMsgsShouldDelete(){
        try {
            long lessThan48 = getTimeToCheck(1);
            long lessThan12 = getTimeToCheck(2);

            Cursor cursor = getContentResolver().query(Messages.DIST_URI,
                    new String[] {
                            "_id",
                            "toc"
                    },
                    "is_deleted=? AND toc<?",
                    new String[] {
                            "1",
                            String.valueOf(lessThan48)
                    },
                    null);

            purgeOldDeletedMessages(cursor, Messages.DIST_URI);

            cursor.close();

            Cursor incCursor = getContentResolver().query(Messages.INCIDENTS_URI,
                    new String[] {
                            "_id",
                            "toc"
                    },
                    "is_deleted=? AND toc<?",
                    new String[] {
                            "1",
                            String.valueOf(lessThan12)
                    },
                    null);

            purgeOldDeletedMessages(incCursor, Messages.INCIDENTS_URI);

            incCursor.close();


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes each row of the cursor one by one, using the name of the cursor's first column (here
     * "_id") and that row's int value as the key. A null or empty cursor deletes nothing, and the
     * caller still owns and closes the cursor.
     */
    private void purgeOldDeletedMessages(Cursor cursor, Uri uri){
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String key = cursor.getColumnName(0);
                int id = cursor.getInt(0);

                getContentResolver().delete(uri,
                        key + "=?",
                        new String[]{
                                String.valueOf(id)
                        });
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * Returns a millisecond cutoff: metric 1 gives now minus 48 hours, metric 2 gives now minus 12
     * hours, and any other metric gives 0, which a toc<0 test never matches for real timestamps.
     */
    private long getTimeToCheck(int metric) {
        switch (metric) {
            case 1: {
                // 1000*60*60*48 is 172,800,000, which fits in an int before it is widened to long,
                // so the product does not overflow.
                return System.currentTimeMillis() - (1000 * 60 * 60 * 48);
            }
            case 2: {
                return System.currentTimeMillis() - (1000 * 60 * 60 * 12);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Parses the iRetrieveMsgs2 XML with DOM and walks each Msg under the first Messages element.
     * Type "ST" builds an incident and stores it if its id is not already in the incidents table;
     * type "DL" does the same for distribution messages. The counters start at zero and are raised
     * by the insert helpers, and a notification goes out when at least one new message was
     * counted. Any exception stops the walk, and messages already stored stay stored.
     */
    private void handleMessages(String data){
        boolean running = pref.getBoolean("running", false);
        incMsgs = 0;
        dlMsgs = 0;
        ContentValues cv = new ContentValues();
        // Built with Locale.US; the resolution below goes through the coordinate text or the
        // server, not through this geocoder.
        Geocoder geocoder = new Geocoder(this, Locale.US);

        try{
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The XML is encoded to UTF-8 bytes so the DOM builder can read it as a stream.
            InputStream inStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
            Document document = builder.parse(inStream);
            Element rootElement = document.getDocumentElement();
            NodeList responseList = rootElement.getElementsByTagName("Response");
            if(responseList.getLength() > 0){
                Element response = (Element) responseList.item(0);
                String id = response.getAttribute("ID").toString();
                String error = response.getAttribute("ERRORMSG").toString();
            }
            NodeList messagesList = rootElement.getElementsByTagName("Messages");

            if(messagesList.getLength() > 0){
                Element messages = (Element)messagesList.item(0);
                NodeList msgList = messages.getElementsByTagName("Msg");
                for(int i=0; i < msgList.getLength(); i++){
                    Element msg = (Element)msgList.item(i);

                    // Type values other than "ST" and "DL" are skipped.
                    if(msg.getAttribute("Type").equals("ST")){
                        IncidentMessage inc = getIncObjFromElement(msg);
                        Address address = null;

                        // inc is null when its attributes could not be read; duplicates are
                        // detected by message id in the incidents table.
                        if(inc != null && !doesIncidentExist(inc.getId())){
                            try{
                                // An address written as a coordinate pair is parsed directly; any
                                // other text makes a separate iGetAddress call for this incident's
                                // id.
                                if(Utilities.isLocationLongLat(inc.getAddress())){
                                    address = new Address(Locale.US);
                                    String[] coordinates = Utilities.getLongLat(inc.getAddress());
                                    address.setLatitude(Double.parseDouble(coordinates[0]));
                                    address.setLongitude(Double.parseDouble(coordinates[1]));

                                    LatLng mark = new LatLng(address.getLatitude(), address.getLongitude());

                                    // These keys are wiped by cv.clear in handleIncDbValues, so
                                    // the stored lat and lng come from the address object passed
                                    // there.
                                    cv.put("lat", address.getLatitude());
                                    cv.put("lng", address.getLongitude());

                                }else{
                                    String coord = msg.getAttribute("Loc");
                                    address = callGetAddress(inc.getId());
                                }

                            }catch (Exception e){
                                address = new Address(Locale.US);
                                address.setLongitude(0.0);
                                address.setLatitude(0.0);
                            }

                            handleIncDbValues(cv, inc, address);
                        }

                    } else if(msg.getAttribute("Type").equals("DL")){
                        // getDLObjFromElement has no try, so an exception there goes to the outer
                        // catch and the remaining messages and the notification are skipped.
                        DistributionMessage distMsg = getDLObjFromElement(msg);
                        if(!doesDistExist(distMsg.getId())){
                            handleDistDbValues(cv, distMsg);
                        }
                    }
                }

                // The counts go to NotificationHelper before sending, so the notification can show
                // how many of each kind arrived.
                nHelper.setNumberOfDistMessages(dlMsgs);
                nHelper.setNumberOfIncidents(incMsgs);

                // Notifies only when this parse stored at least one new incident or distribution
                // message.
                if((!mMsgType.equals("Reg") || mMsgType.equals("Reg")) && (incMsgs + dlMsgs > 0)){
                    edit.putBoolean("new_alert", true).commit();
                    priorityMsgs = true;
                    nHelper.sendNotification();
                    nHelper.sendWearableNotification(lastMessage, lastMessageId, "", "");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls iGetAddress for one message id and returns an Address carrying the coordinates from
     * parseIncAddress. It returns null when the reply is empty or the call throws; when the reply
     * has no usable coordinates, the Address is returned without latitude or longitude set, which
     * handleIncDbValues stores as 0, 0.
     */
    private Address callGetAddress(String msgId){
        SoapObject objOut = new SoapObject("http://tempuri.org/", "iGetAddress");
        objOut.addProperty("ID",  msgId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        envelope.setOutputSoapObject(objOut);
        envelope.bodyOut = objOut;

        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        httpTransportSE.debug = true;

        Address address = null;

        try {
            httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            httpTransportSE.call("http://tempuri.org/iGetAddress", envelope);
            SoapObject response = (SoapObject)envelope.bodyIn;

            if(!String.valueOf(response).contains(NoData)) {
                address = new Address(Locale.US);
                LatLng coord = parseIncAddress(httpTransportSE.responseDump);
                if(coord != null){
                    address.setLatitude(coord.latitude);
                    address.setLongitude(coord.longitude);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Walks the XML and counts <string> elements from zero; the third (count 2) is the latitude
     * text and the fourth (count 3) the longitude. For example, strings "A", "B", "40.1", "-75.2"
     * give LatLng(40.1, -75.2). If either value is missing, or parsing fails, the result is null.
     */
    private LatLng parseIncAddress(String data){
        LatLng coord = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser pullParser = parserFactory.newPullParser();
            pullParser.setInput(new StringReader(data));
            String latitude     = null;
            String longitude    = null;
            int eventType       = pullParser.getEventType();
            int count           = 0;
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if(pullParser.getName().equals("string")){
                            // nextText moves the parser to the element's end tag, so the following
                            // next() call continues after this element.
                            String text = pullParser.nextText();
                            // the third and fourth <string> values are latitude and longitude
                            if(count == 2){
                                latitude = text;
                            }else if(count == 3){
                                longitude = text;
                            }
                            count++;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = pullParser.next();

            }

            if(latitude != null && longitude != null){
                coord = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return coord;
    }

    /**
     * Runs only when registered. It sends the last check time under "lastChecked" to iGetEMGNotes
     * and stores a new check time of now minus two minutes. On an empty reply it deletes notes
     * whose ttl has passed and, for a "Reg" start, sends any notification still owed for
     * incidents; otherwise the raw XML goes to handleEMGNotes.
     */
    public void callEmgNotes(){
        if(pref.getString("reg_id", null) != null && pref.getString("reg_acnt", null) != null && !pref.getString("reg_acnt", null).equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            boolean running = pref.getBoolean("running", false);

            Calendar cal = Calendar.getInstance();
            // cal is replaced by a fresh instance on the next line, so only the two-minute offset
            // goes into the stored check time.
            cal.add(Calendar.DATE,-7);
            cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, -2);
            Date date = cal.getTime();

            SoapObject objOut = new SoapObject("http://tempuri.org/", "iGetEMGNotes");
            objOut.addProperty("Ver", version);
            objOut.addProperty("DevID", pref.getString("reg_id", null));
            objOut.addProperty("eMailAddress", pref.getString("reg_acnt", null));
            objOut.addProperty("DevType", 1);

            // The check time is stored in the MM/dd/yyyy HH:mm:ss pattern of sdf; a fixed early
            // default is sent when no check has been stored yet.
            String date2 = pref.getString("las_emg_check", "01/01/2001 00:00:01");

            if (date2 != null) {
                objOut.addProperty("lastChecked", date2);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            Log.v("CallEmgHydrants", "Body Out: " + envelope.bodyOut.toString());
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;

            try {

                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iGetEMGNotes", envelope);
                SoapObject response = (SoapObject)envelope.bodyIn;

                if(String.valueOf(response).contains(NoData)) {

                    // The check time is saved before expired notes are purged, so a failure in the
                    // purge still advances it.
                    edit.putString("las_emg_check", sdf.format(date)).commit();

                    Cursor cur = this.getContentResolver().query(EMGNotes.EMGNOTES_URI, new String[]{"_id","ttl"},null, null, null);

                    if(cur != null && cur.moveToFirst()){
                        long now = System.currentTimeMillis();
                        do{
                            int id = cur.getInt(0);
                            String ttlstring = cur.getString(1);

                            // ttl values are read as 12-hour times with an AM/PM marker in the
                            // device's default zone; one unparseable ttl throws and ends the purge
                            // loop through the outer catch.
                            SimpleDateFormat ttltime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                            Date ttldate = ttltime.parse(ttlstring);
                            long millis = ttldate.getTime();

                            if(now>millis){
                                this.getContentResolver().delete(EMGNotes.EMGNOTES_URI, "_id=?", new String[]{String.valueOf(id)});
                            }

                        }
                        while(cur.moveToNext());
                    }

                    cur.close();
                    // With no EMG data, handleEMGNotes does not run to send the combined
                    // notification, so a "Reg" start sends the one for incidents and distribution
                    // messages here.
                    if (mMsgType.equals("Reg") && (incMsgs + dlMsgs > 0)) {
                        nHelper.sendNotification();
                        nHelper.sendWearableNotification(lastMessage, lastMessageId, "", "");
                        edit.putBoolean("new_alert", true).commit();
                    }
                }else{
                    // The check time is saved before the notes are parsed, so a failure inside
                    // handleEMGNotes still advances it.
                    edit.putString("las_emg_check", sdf.format(date)).commit();
                    handleEMGNotes(httpTransportSE.responseDump);
                }
            } catch (IOException ex){

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads ID, MsgID, TOC, Name and Loc attributes and the element text into an IncidentMessage;
     * MsgID is passed before ID. Any exception, including one from the constructor, returns null,
     * which the caller skips.
     */
    private IncidentMessage getIncObjFromElement(Element msg){
        IncidentMessage inc;

        try{
            String id = msg.getAttribute("ID").toString();
            String messId = msg.getAttribute("MsgID").toString();
            String time = msg.getAttribute("TOC").toString();
            String name = msg.getAttribute("Name").toString();
            String loc = msg.getAttribute("Loc").toString();
            String body = msg.getTextContent();

            inc = new IncidentMessage(messId, id, time, name, loc, body, this);

            return inc;
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Counts the incident as new only when the temp table has no row for its id, and in that case
     * adds a temp row of type 1 with station name and body. It then clears the shared
     * ContentValues and inserts the full incident row, unread and not deleted, with toc in epoch
     * milliseconds and coordinates from the address, or 0, 0 when the address is null or lacks
     * either coordinate. Any exception is swallowed, so that incident is dropped without notice.
     */
    private void handleIncDbValues(ContentValues cv, IncidentMessage inc, Address address){

        try{
            ContentResolver cr = this.getContentResolver();
            Cursor cursor = cr.query(Messages.TEMP_URI,
                    new String[] { "_id" },
                    "message_id=?",
                    new String[] { inc.getId() },
                    null);

            if(cursor == null || !cursor.moveToFirst()) {
                incMsgs++;

                ContentValues tempValues = new ContentValues();
                tempValues.put("message_id", inc.getId());
                tempValues.put("type", 1);
                tempValues.put("sender", inc.getStationName());
                tempValues.put("message", inc.getMessageBody());

                getContentResolver().insert(Messages.TEMP_URI, tempValues);
            }

            cursor.close();

            // cv is reused across messages by handleMessages, so clearing it keeps values from an
            // earlier message out of this row.
            cv.clear();

            cv.put("ecm2id", inc.getStationId());
            cv.put("message", inc.getMessageBody());
            cv.put("read", 0);
            cv.put("message_id", inc.getId());
            cv.put("station", inc.getStationName());
            cv.put("address", inc.getAddress());
            cv.put("toc", inc.getTimestamp().getTime());
            cv.put("response", "");

            if(address != null){
                if(address.hasLongitude() && address.hasLatitude()){
                    LatLng mark = new LatLng(address.getLatitude(), address.getLongitude());

                    cv.put("lat", address.getLatitude());
                    cv.put("lng", address.getLongitude());

                }else{
                    cv.put("lat", 0);
                    cv.put("lng", 0);
                }
            }else{
                cv.put("lat", 0);
                cv.put("lng", 0);
            }

            cv.put("is_deleted", 0);

            this.getContentResolver().insert(Messages.INCIDENTS_URI, cv);

        }catch (Exception e){

        }
    }

    /**
     * Reports whether any incident row has this message id. Any exception yields false, so the
     * incident is then treated as new.
     */
    private boolean doesIncidentExist(String msgId){
        boolean exists = false;

        try{
            Cursor cursor = getContentResolver().query(
                    Messages.INCIDENTS_URI,
                    new String[] { "_id" },
                    "message_id=?",
                    new String[] {msgId},
                    null);

            if(cursor != null && cursor.getCount() > 0){
                exists = true;
                cursor.close();
                return exists;
            }else{
                cursor.close();
                return exists;
            }

        } catch(Exception ex){
            return exists;
        }
    }

    /**
     * Reads the distribution-list attributes and the element text into a DistributionMessage. DOM
     * getAttribute returns an empty string for a missing attribute, so absent fields arrive as ""
     * instead of null.
     */
    private DistributionMessage getDLObjFromElement(Element msg){
        DistributionMessage dlMsg;

        String id = msg.getAttribute("ID").toString();
        String dlMessId = msg.getAttribute("MsgID").toString();
        String time = msg.getAttribute("TOC").toString();
        String sndrName = msg.getAttribute("SenderName").toString();
        String sndrEmail = msg.getAttribute("SenderEmail").toString();
        String subj = msg.getAttribute("Subject").toString();
        String sttnId = msg.getAttribute("STID").toString();
        String body = msg.getTextContent();

        dlMsg = new DistributionMessage(id, dlMessId, time, sndrName, sndrEmail, subj, sttnId, body);

        return dlMsg;
    }

    /**
     * Counts a distribution message as new when the temp table has no row for its id. The temp row
     * of type 2 is written only when the list id matches a status row, whose name becomes the
     * sender, yet the count is raised either way. The full row is then inserted into the
     * distribution table with a trimmed body, unread and not deleted.
     */
    private void handleDistDbValues(ContentValues cv, DistributionMessage dl){

        String correctString = dl.getMessageBody().trim();

        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(Messages.TEMP_URI,
                new String[] { "_id" },
                "message_id=?",
                new String[] { dl.getId() },
                null);

        // The first cursor is closed here before the variable is reused for the status lookup; the
        // close after the block then closes whichever cursor the variable holds.
        if(cursor == null || !cursor.moveToFirst()) {
            dlMsgs++;
            cursor.close();

            cursor = this.getContentResolver().query(
                    StatusList.STATUS_URI,
                    new String[] { "name" },
                    "ecm2id=?",
                    new String[] { dl.getListId() },
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                ContentValues tempValues = new ContentValues();
                tempValues.put("message_id", dl.getId());
                tempValues.put("type", 2);
                tempValues.put("sender", cursor.getString(0));
                tempValues.put("message", correctString);

                this.getContentResolver().insert(Messages.TEMP_URI, tempValues);
            }
        }

        cursor.close();

        cv.clear();

        cv.put("ecm2id", dl.getListId());
        cv.put("message", correctString);
        cv.put("message_id", dl.getId());
        cv.put("sender_email", dl.getSenderEmail());
        cv.put("sender_name", dl.getSenderName());
        cv.put("station_id", dl.getStationId());
        cv.put("subject", dl.getSubject());
        cv.put("toc", dl.getTimestamp().getTime());
        cv.put("read", 0);
        cv.put("is_deleted", 0);

        this.getContentResolver().insert(Messages.DIST_URI, cv);
    }

    /**
     * Returns true when the distribution table already holds a row with this message id.
     */
    private boolean doesDistExist(String msgId){
        boolean exists = false;

        Cursor cursor = getContentResolver().query(
                Messages.DIST_URI,
                new String[] { "_id" },
                "message_id=?",
                new String[] {msgId},
                null);

        if(cursor == null || !cursor.moveToFirst()){
            cursor.close();
            return exists;
        }else{
            exists = true;
            cursor.close();
            return exists;
        }
    }

    /**
     * Pull-parses iGetEMGNotes XML. A Delete element queues removal of the note named by its first
     * attribute, plus its points. Any other element's attributes are copied into local variables,
     * and an element with a non-zero CDID is upserted by note id together with its points,
     * replacing any stored ones. Queued deletes and ttl expiries go through one applyBatch at the
     * end, followed by a notification if anything new or updated arrived.
     */
    private void handleEMGNotes(String data){

        boolean running = pref.getBoolean("running", false);
        emgMsgs = 0;

        try {
            // These values are not reset between elements (only cdid is), so an element missing an
            // attribute keeps the previous element's value.
            String name                 = "";
            String location             = "";
            String description          = "";
            String latitude             = "";
            String longitude            = "";
            String companyName          = "";
            String startDate            = "";
            String ttl                  = "";
            String updated              = "";
            String lastNoteId           = "";
            int cdid                    = 0;
            int noteId                  = 0;
            XmlPullParserFactory parserFactory  = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser pullParser            = parserFactory.newPullParser();
            pullParser.setInput(new StringReader(data));
            // Deletes are collected here and applied together after the parse; inserts and updates
            // go straight to the provider as each element is read.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            int attrCount = 0;
            int eventType = pullParser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:

                        if(pullParser.getName().equals("Delete")){
                            // The note id is taken from attribute index 0, so a Delete element
                            // must carry it as its first attribute.
                            int noteToDel = Integer.parseInt(pullParser.getAttributeValue(0));
                            operations.add(ContentProviderOperation.newDelete(EMGNotes.EMGNOTES_URI).withSelection("note_id=?", new String[]{String.valueOf(noteToDel)}).build());
                            operations.add(ContentProviderOperation.newDelete(EMGNotes.EMG_POINTS_URI).withSelection("note_id=?", new String[]{String.valueOf(noteToDel)}).build());
                        }else{

                            attrCount = pullParser.getAttributeCount();

                            for(int i = 0; i < attrCount; i++){
                                if(pullParser.getAttributeName(i).equals("CenterPoint")){
                                    String centerpoint = pullParser.getAttributeValue(i);
                                    // For a center point written as "POINT (-75.1 40.2)", the text
                                    // from after "(" to the last space gives longitude "-75.1",
                                    // and the text from after the last space to ")" gives latitude
                                    // "40.2".
                                    if(centerpoint.contains("POINT")){
                                        longitude = centerpoint.substring(centerpoint.indexOf("(")+1, centerpoint.lastIndexOf(" "));
                                        latitude = centerpoint.substring(centerpoint.lastIndexOf(" ")+1, centerpoint.indexOf(")"));
                                    }
                                }
                                if(pullParser.getAttributeName(i).equals("CDID")){
                                    cdid = Integer.parseInt(pullParser.getAttributeValue(i));
                                }

                                if(pullParser.getAttributeName(i).equals("CompanyName")){
                                    companyName = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("EMNID")){
                                    noteId = Integer.parseInt(pullParser.getAttributeValue(i));
                                }

                                if(pullParser.getAttributeName(i).equals("Name")){
                                    name = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("Description")){
                                    description = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("IncStartDate")){
                                    startDate = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("IncTTL")){
                                    ttl = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("Location")){
                                    String loc = pullParser.getAttributeValue(i);
                                    // A single point is written "lon lat"; several points are
                                    // separated by ", ", for example "-75.1 40.2, -75.3 40.4"
                                    // gives lat [40.2, 40.4] and lon [-75.1, -75.3].
                                    if(!loc.contains(",")){
                                        lat.clear();
                                        lon.clear();
                                        String[] data1 = loc.split(" ");
                                        lat.add(data1[1]);
                                        lon.add(data1[0]);
                                    }else{
                                        String[] list = loc.split(", ");
                                        String[] data1;
                                        lat.clear();
                                        lon.clear();

                                        for(int c=0; c<list.length; c++){
                                            data1 = list[c].split(" ");
                                            lat.add(data1[1]);
                                            lon.add(data1[0]);
                                        }
                                    }
                                }

                                if(pullParser.getAttributeName(i).equals("LocationType")){
                                    location = pullParser.getAttributeValue(i);
                                }

                                if(pullParser.getAttributeName(i).equals("Updated")){
                                    updated = pullParser.getAttributeValue(i);
                                }
                            }
                        }

                        // A non-zero cdid marks an element that describes a note; cdid is reset to
                        // 0 after the write, so each such element is written once.
                        if(cdid != 0){

                            lastNoteId = String.valueOf(noteId);

                            // The start date is read as a 12-hour time in the America/New_York
                            // zone and written in the device's zone with a numeric offset; on a
                            // parse failure start_date is stored as "".
                            SimpleDateFormat dateFormatIn = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                            dateFormatIn.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                            SimpleDateFormat dateFormatOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            String dateOut = "";
                            try {
                                dateOut = dateFormatOut.format(dateFormatIn.parse(startDate));
                            } catch (ParseException ex) {
                            }

                            Cursor cursor = getContentResolver().query(
                                    EMGNotes.EMGNOTES_URI,
                                    new String[] { "_id" },
                                    "note_id=" + noteId,
                                    null,
                                    null);

                            // An existing note is updated in place and its points are replaced;
                            // updates add a temp row only if none exists and do not raise emgMsgs.
                            if(cursor != null && cursor.moveToFirst()) {
                                // update

                                Cursor tempCur = getContentResolver().query(Messages.TEMP_URI,
                                        new String[] { "_id" },
                                        "message_id=" + noteId,
                                        null,
                                        null);

                                if(tempCur == null || !tempCur.moveToFirst()){
                                    ContentValues tempVals = new ContentValues();
                                    tempVals.put("message_id", noteId);
                                    tempVals.put("type", 3);
                                    tempVals.put("sender", companyName);
                                    tempVals.put("message", description);
                                    getContentResolver().insert(Messages.TEMP_URI, tempVals);
                                }

                                ContentValues cv = new ContentValues();
                                cv.put("cdid", cdid);
                                cv.put("latitude", latitude);
                                cv.put("longitude", longitude);
                                cv.put("company_name", companyName);
                                cv.put("description", description);
                                cv.put("type", location);
                                cv.put("name", name);
                                cv.put("note_id", noteId);
                                cv.put("read", 0);
                                cv.put("start_date", dateOut);
                                cv.put("ttl", ttl);
                                cv.put("is_deleted", 0);
                                cv.put("updated", updated);

                                getContentResolver().update(EMGNotes.EMGNOTES_URI, cv, "note_id=" + noteId, null);

                                // Old points are removed before the new list is inserted so a
                                // reshaped note does not keep stale vertices.
                                getContentResolver().delete(EMGNotes.EMG_POINTS_URI, "note_id=" + noteId, null);

                                for (int x=0; x < lat.size(); x++) {
                                    cv.clear();
                                    cv.put("note_id", noteId);
                                    cv.put("latitude", lat.get(x));
                                    cv.put("logitude", lon.get(x));
                                    getContentResolver().insert(EMGNotes.EMG_POINTS_URI, cv);
                                }
                            }else{
                                //insert

                                Cursor tempCur = getContentResolver().query(Messages.TEMP_URI,
                                        new String[] { "_id" },
                                        "message_id=" + noteId,
                                        null,
                                        null);

                                if(tempCur == null || !tempCur.moveToFirst()) {
                                    ContentValues tempVals = new ContentValues();
                                    tempVals.put("message_id", noteId);
                                    tempVals.put("type", 3);
                                    tempVals.put("sender", companyName);
                                    tempVals.put("message", description);
                                    getContentResolver().insert(Messages.TEMP_URI, tempVals);
                                }

                                // Only newly inserted notes count toward the EMG notification.
                                emgMsgs++;

                                ContentValues cv = new ContentValues();
                                cv.put("cdid", cdid);
                                cv.put("latitude", latitude);
                                cv.put("longitude", longitude);
                                cv.put("company_name", companyName);
                                cv.put("description", description);
                                cv.put("type", location);
                                cv.put("name", name);
                                cv.put("note_id", noteId);
                                cv.put("read", 0);
                                cv.put("start_date", dateOut);
                                cv.put("ttl", ttl);
                                cv.put("is_deleted", 0);
                                cv.put("updated", updated);

                                getContentResolver().insert(EMGNotes.EMGNOTES_URI, cv);

                                for (int x=0; x < lat.size(); x++) {
                                    cv.clear();
                                    cv.put("note_id", noteId);
                                    cv.put("latitude", lat.get(x));
                                    cv.put("logitude", lon.get(x));
                                    getContentResolver().insert(EMGNotes.EMG_POINTS_URI, cv);
                                }
                            }
                            cursor.close();

                            cdid = 0;
                        }
                        break;
                }
                eventType = pullParser.next();

            }

            // after the whole document: drop expired notes, apply the deletes and notify
            Cursor cursor = getContentResolver().query(EMGNotes.EMGNOTES_URI,
                    new String[]{"_id", "ttl", "note_id"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                long now = System.currentTimeMillis();
                do {
                    int id = cursor.getInt(0);
                    String ttlstring = cursor.getString(1);
                    SimpleDateFormat ttltime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                    // An unparseable ttl throws to the outer catch, so the batch, including queued
                    // Delete elements, is then not applied.
                    Date ttldate = ttltime.parse(ttlstring);
                    long millis = ttldate.getTime();

                    if (now > millis) {
                        operations.add(ContentProviderOperation.newDelete(EMGNotes.EMGNOTES_URI).withSelection("_id=?", new String[]{String.valueOf(id)}).build());
                        operations.add(ContentProviderOperation.newDelete(EMGNotes.EMG_POINTS_URI).withSelection("note_id=?", new String[]{cursor.getString(2)}).build());
                    }
                } while (cursor.moveToNext());
            } else {
                // With no notes left in the table, every point row is queued for deletion.
                operations.add(ContentProviderOperation.newDelete(EMGNotes.EMG_POINTS_URI).withSelection(null, null).build());
            }

            cursor.close();

            nHelper.setNumberOfEmgs(emgMsgs);

            // The batch runs in list order, Delete elements from the XML first and then expiries,
            // against the provider authority given by name.
            getContentResolver().applyBatch("ecm2.android.providers.EMGNotes", operations);

            // Also fires when incidents or distribution messages were counted earlier in this run,
            // or when the start was "UpdatedEMGNote"; the wearable shows the last parsed
            // description and note id.
            if((emgMsgs > 0) || (incMsgs + dlMsgs > 0) || nHelper.getEmgUpdatedVal()){
                edit.putBoolean("new_alert", true).commit();
                nHelper.sendNotification();
                nHelper.sendWearableNotification(description, lastNoteId, "", "");
            }
        }catch (Exception e){
            Log.v("EMGNOTE", e.toString());
        }
    }

    /**
     * Requests iGetCalItems for the registered device and passes a non-empty reply to
     * handleCalendarItems; an empty reply or a failed call changes nothing and does not notify the
     * receiver.
     */
    private void callStaCalendar(){
        if(pref.getString("reg_id", null) != null && pref.getString("reg_acnt", null) != null && !pref.getString("reg_acnt", null).equals("")) {
            SoapObject objOut = new SoapObject("http://tempuri.org/", "iGetCalItems");
            objOut.addProperty("Ver",           version);
            objOut.addProperty("DevID",         pref.getString("reg_id", null));
            objOut.addProperty("eMailAddress",  pref.getString("reg_acnt", null));
            objOut.addProperty("DevType",       1);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet             = true;
            envelope.encodingStyle      = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;

            try {
                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iGetCalItems", envelope);
                SoapObject response = (SoapObject)envelope.bodyIn;

                if(!String.valueOf(response).contains(NoData)) {
                    handleCalendarItems(httpTransportSE.responseDump);
                }
            } catch (IOException ex){
                if(ex.toString().contains("Network") || ex.toString().contains("Connection") || ex.toString().contains("UnknownHostException")){

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pull-parses calendar items, copying Updated, CDID, Company, End, Start, Body, Subject and
     * ECM2ID attributes into locals, and upserts an event by ecm2id once cdid is non-zero. It then
     * deletes events whose end has passed and events whose ecm2id was not listed in this reply, so
     * the table mirrors the server. The receiver is told in a separate try, so it hears even when
     * parsing failed.
     */
    public void handleCalendarItems(String data){
        try{
            XmlPullParserFactory parserFactory  = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser pullParser            = parserFactory.newPullParser();
            pullParser.setInput(new StringReader(data));
            int attrCount                       = 0;
            int eventType                       = pullParser.getEventType();
            List<Integer> list                  = new ArrayList<Integer>();
            String updated                      = "";
            String body                         = "";
            int cdid                            = 0;
            String company                      = "";
            String end                          = "";
            String start                        = "";
            String subject                      = "";
            int ecm2id                          = 0;


            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:

                        attrCount = pullParser.getAttributeCount();

                        for(int i = 0; i < attrCount; i++){

                            if(pullParser.getAttributeName(i).equals("Updated")){
                                updated = pullParser.getAttributeValue(i);
                            } else if(pullParser.getAttributeName(i).equals("CDID")){
                                cdid = Integer.parseInt(pullParser.getAttributeValue(i));
                            } else if(pullParser.getAttributeName(i).equals("Company")){
                                company = pullParser.getAttributeValue(i);
                            } else if (pullParser.getAttributeName(i).equals("End")){
                                end = pullParser.getAttributeValue(i);
                            } else if(pullParser.getAttributeName(i).equals("Start")){
                                start = pullParser.getAttributeValue(i);
                            } else if(pullParser.getAttributeName(i).equals("Body")){
                                body = pullParser.getAttributeValue(i);
                            } else if(pullParser.getAttributeName(i).equals("Subject")){
                                subject = pullParser.getAttributeValue(i);
                            } else if(pullParser.getAttributeName(i).equals("ECM2ID")){
                                ecm2id = Integer.parseInt(pullParser.getAttributeValue(i));
                                // Every ECM2ID seen is recorded; the cleanup after the parse
                                // deletes stored events whose id is not in this list.
                                list.add(Integer.valueOf(ecm2id));
                            }
                        }
                        break;
                }
                if (cdid != 0) {
                    // Start and End are read as 12-hour America/New_York times and written without
                    // seconds in the device's zone, with their epoch millis stored alongside.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                    Date startParse = null;
                    Date endParse = null;
                    SimpleDateFormat dateFormatOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
                    String startOut = "";
                    String endOut = "";
                    try {
                        startParse = dateFormat.parse(start);
                        endParse = dateFormat.parse(end);
                        startOut = dateFormatOut.format(startParse);
                        endOut = dateFormatOut.format(endParse);
                    } catch (ParseException pex) {

                    }
                    Cursor cursor = getContentResolver().query(
                            CalendarEvents.EVENTS_URI,
                            new String[]{
                                    "_id",
                                    "read",
                                    "updated"
                            },
                            "ecm2id=" + ecm2id,
                            null,
                            null);

                    // An existing event keeps its read flag unless the server's Updated time is
                    // later than the stored one, in which case read is reset to 0; for example a
                    // stored time a day older than the new one marks the event unread again.
                    if (cursor != null && cursor.moveToFirst()) {
                        String updateOld = cursor.getString(2);
                        SimpleDateFormat updatedDateFormatIn = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                        // The stored updated value has to be in the same 12-hour pattern, since it
                        // was written from an earlier Updated attribute.
                        Date updateOldDate = updatedDateFormatIn.parse(updateOld);

                        Date newUpdated = updatedDateFormatIn.parse(updated);

                        int readRTN;
                        if (newUpdated.getTime() > updateOldDate.getTime()) {
                            readRTN = 0;
                        } else {
                            readRTN = cursor.getInt(1);
                        }

                        String eventId = cursor.getString(0);

                        ContentValues cv = new ContentValues();
                        cv.put("body", body);
                        cv.put("cdid", cdid);
                        cv.put("company_name", company);
                        cv.put("ecm2id", ecm2id);
                        cv.put("read", readRTN);
                        cv.put("end_date", endOut);
                        cv.put("start_date", startOut);
                        cv.put("subject", subject);
                        cv.put("updated", updated);
                        cv.put("start_mill", startParse.getTime());
                        cv.put("end_mill", endParse.getTime());

                        getContentResolver().update(CalendarEvents.EVENTS_URI, cv, "_id=" + eventId, null);
                    } else {
                        //insert

                        ContentValues cv = new ContentValues();
                        cv.put("body", body);
                        cv.put("cdid", cdid);
                        cv.put("company_name", company);
                        cv.put("ecm2id", ecm2id);
                        cv.put("read", 0);
                        cv.put("end_date", endOut);
                        cv.put("start_date", startOut);
                        cv.put("subject", subject);
                        cv.put("updated", updated);
                        cv.put("start_mill", startParse.getTime());
                        cv.put("end_mill", endParse.getTime());

                        getContentResolver().insert(CalendarEvents.EVENTS_URI, cv);
                    }

                    cursor.close();
                }
                eventType = pullParser.next();

            }

            Cursor cursor  = getContentResolver().query(
                    CalendarEvents.EVENTS_URI,
                    new String[]{
                            "_id",
                            "end_mill",
                            "ecm2id"
                    },
                    null,
                    null,
                    null);

            if(cursor != null && cursor.moveToFirst()){
                long now = System.currentTimeMillis();
                do{
                    int id = cursor.getInt(0);
                    int ecm2 = cursor.getInt(2);

                    long millis = cursor.getLong(1);

                    // end_mill holds epoch milliseconds, so an event whose end is before now is
                    // removed.
                    if(now>millis){
                        getContentResolver().delete(CalendarEvents.EVENTS_URI, "_id=?", new String[]{String.valueOf(id)});
                    }

                    // ecm2 is autoboxed to Integer, so contains compares by value; for example
                    // with stored ids 5 and 7 and a reply listing only 5, event 7 is deleted.
                    if(!list.contains(ecm2)){
                        getContentResolver().delete(CalendarEvents.EVENTS_URI, "ecm2id=?", new String[]{String.valueOf(ecm2)});
                    }
                }
                while(cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            if(receiver != null){
                Bundle bundle = new Bundle();
                // Result code 1 with an empty bundle is the only signal sent; listeners learn that
                // calendar work finished, not what changed.
                receiver.send(1, bundle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rejects a null or empty body or a non-positive department or list id with a toast and makes
     * no call. Otherwise it sends iSendDLMsg and treats a reply containing lowercase "ok" as sent;
     * success is silent, and failure toasts are posted to the main looper.
     */
    private void sendDLMessage(final String messageBody, final long deptID, final long dlId){
        if(messageBody == null || messageBody.equals("") || deptID <= 0 || dlId <= 0){
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MessageService.this, "Error getting message information, cannot send",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            SoapObject objOut = new SoapObject("http://tempuri.org/", "iSendDLMsg");

            objOut.addProperty("Ver",                   version);
            objOut.addProperty("DevID",                 pref.getString("reg_id", null));
            objOut.addProperty("eMailAddress",          pref.getString("reg_acnt", null));
            objOut.addProperty("dept_id",               deptID);
            objOut.addProperty("dlist_id",              dlId);
            objOut.addProperty("msgTxt",                messageBody);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;

            try{
                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iSendDLMsg", envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;

                if(!String.valueOf(response).contains("ok")){
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageService.this, "Message not sent correctly",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessageService.this, "Error sending message",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Rejects a ueid of zero or below with a toast. Otherwise it sends iSetDuty with the status
     * and ueid, and on a reply containing "OK" refreshes permissions so the stored data reflects
     * the new status; any other reply or an exception shows a toast.
     */
    private void changeDuty(final int ueid, int newStatus){
        if(ueid > 0){
            SoapObject objOut = new SoapObject("http://tempuri.org/", "iSetDuty");
            objOut.addProperty("Snicker", "SERVICE_SECRET_PLACEHOLDER");
            objOut.addProperty("myStatus", newStatus);
            objOut.addProperty("myUEID", ueid);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet             = true;
            envelope.encodingStyle      = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;

            try{
                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iSetDuty", envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;

                if(!String.valueOf(response).contains("OK")){
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageService.this, "Unable to set status",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    getPermissions();
                }
            }catch (Exception e){
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessageService.this, "Error setting status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else{
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MessageService.this, "Error setting status", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as changeDuty for iSetDeptPin: a non-positive ueid or failure gives a toast, and
     * an "OK" reply shows "Pin Changed!" and then refreshes permissions.
     */
    private void changePin(final int ueid, String pin){
        if(ueid > 0){
            SoapObject objOut = new SoapObject("http://tempuri.org/", "iSetDeptPin");
            // The Snicker value is passed through Utilities.Encode here, unlike the iSetDuty
            // request.
            objOut.addProperty("Snicker", Utilities.Encode("SERVICE_SECRET_PLACEHOLDER"));
            objOut.addProperty("myPin", pin);
            objOut.addProperty("myUEID", ueid);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet             = true;
            envelope.encodingStyle      = "http://schemas.xmlsoap.org/soap/encoding/";

            envelope.setOutputSoapObject(objOut);
            envelope.bodyOut = objOut;

            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.debug = true;

            try{
                httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                httpTransportSE.call("http://tempuri.org/iSetDeptPin", envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;

                if(!String.valueOf(response).contains("OK")){
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageService.this, "Unable to change pin",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageService.this, "Pin Changed!",Toast.LENGTH_SHORT).show();
                        }
                    });
                    getPermissions();
                }
            }catch (Exception e){
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessageService.this, "Error changing pin", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else{
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MessageService.this, "Error changing pin", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Unlike the other fetches, this one has no registration check and no empty-reply check: every
     * reply's raw XML goes to SpecialMessageParser.
     */
    private void callSpecialMessage(){
        SoapObject objOut = new SoapObject("http://tempuri.org/", "iGetSpecialMessage");
        objOut.addProperty("eMailAddress",  pref.getString("reg_acnt", null));
        objOut.addProperty("DevID",         pref.getString("reg_id", null));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        envelope.setOutputSoapObject(objOut);
        envelope.bodyOut = objOut;

        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        httpTransportSE.debug = true;

        try {
            httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            httpTransportSE.call("http://tempuri.org/iGetSpecialMessage", envelope);
            SoapObject response = (SoapObject)envelope.bodyIn;

            SpecialMessageParser specParser = new SpecialMessageParser(this);
            specParser.parse(httpTransportSE.responseDump);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the push topic named by station only when a push token is stored.
     */
    private void subscribeToStations(String station){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String regId = pref.getString("reg_id", "");
        if(!regId.isEmpty()){
            FirebaseMessaging.getInstance().subscribeToTopic(station);
        }
    }

    /**
     * Mirror of subscribeToStations that leaves the topic, also only when a push token is stored.
     */
    private void unsubscribeFromStations(String station){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String regId = pref.getString("reg_id", "");
        if(!regId.isEmpty()){
            FirebaseMessaging.getInstance().unsubscribeFromTopic(station);
        }
    }

    /**
     * apply updates the in-memory preferences at once, so register reads the new reg_id right
     * away. The default of true for "running" matters little here because onStartCommand reaches
     * this only when running is already true.
     */
    private void savePushToken(String token){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putString("reg_id", token).apply();

        if(pref.getBoolean("running", true)){
            makeWSCalls();
            callEmgNotes();
            callStaCalendar();
        }
    }

    /**
     * When a temporary registration is active, it skips the server and broadcasts a
     * registration-error action. Otherwise it registers with the stored account and password,
     * falling back to Preferences.TEMP_PASSWORD, then fetches permissions on 1 or logs and
     * notifies on 2; a result of 3 leads to nothing more.
     */
    private void makeWSCalls(){

        if(!Preferences.IS_TEMP_REG_ACTIVE) {
            int results = register(pref.getString("reg_acnt", null), pref.getString("acnt_password", Preferences.TEMP_PASSWORD));

            if (results == 1) {
                getPermissions();
            } else if (results == 2) {
                Logging log = new Logging(getApplicationContext());
                log.append("D", "Make Web Service Calls", "successful register failed #2", "");

                util.sendNotRegisteredNotification();
            }
        }else{
            Logging log = new Logging(getApplicationContext());
            log.append("D", "Make Web Service Calls", "is temp reg active is true & in else", "");

            Intent intent = new Intent();
            intent.setAction("ecm2.android.MainActivity.MainActivity.ACTION_REG_ERROR");
            sendBroadcast(intent);
        }
    }

    /**
     * Sorts incident rows by message_id descending and returns the first one, or 0 when the table
     * is empty; the result is sent as LastIncNu.
     */
    private int getHighestIncident(){
        int highestStatNu = 0;
        Cursor incCur = getContentResolver().query(
                Messages.INCIDENTS_URI,
                new String[]{
                        "message_id"
                },
                null,
                null,
                "message_id DESC");
        if (incCur != null && incCur.moveToFirst()) {
            highestStatNu = incCur.getInt(0);
        }

        incCur.close();
        return highestStatNu;
    }

    /**
     * Same as getHighestIncident for the distribution table; the result is sent as LastDLNu.
     */
    private int getHighestDistMsg(){
        int highestStatNu = 0;
        Cursor dlCur = getContentResolver().query(
                Messages.DIST_URI,
                new String[]{
                        "message_id"
                },
                null,
                null,
                "message_id DESC");
        if (dlCur != null && dlCur.moveToFirst()) {
            highestStatNu = dlCur.getInt(0);
        }

        dlCur.close();
        return highestStatNu;
    }

    /**
     * Holds its Context through a WeakReference so the task does not keep the context from being
     * garbage collected; doInBackground does no work and yields null.
     */
    private static class HandleIntentTask extends AsyncTask<Void, Void, Long> {

        private WeakReference<Context> context = null;

        public HandleIntentTask(Context c){
            this.context = new WeakReference<Context>(c);
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return null;
        }
    }
}
