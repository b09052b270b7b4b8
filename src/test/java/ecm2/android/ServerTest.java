/*
 * Drives registration through MainActivity's dialog and drives sync through ECM2APIService against
 * a DepartmentWebService started by AppTestSupport, then checks stored preferences, the device ids
 * the service recorded and the provider tables. Each test gets a freshly started service in setUp,
 * which stops in tearDown. setUp also stores a reg_id so that registration has a device id to
 * send. Requests run asynchronously, so tests poll with waitFor rather than asserting at once. Two
 * tests use other endpoints: a throwaway HttpServer for the hydrant delete, and the service's log
 * dump for the log upload.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.waitFor;
import static ecm2.android.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.API.CallManager.CallManagerAPI;
import ecm2.android.API.ECM2APIService;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;
import ecm2.stub.DepartmentWebService;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** Registration and sync against the department web-service stand-in and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The account the tests register. Elsewhere the tests show "secret1" accepted for it and
     * "wrong99" refused.
     */
    private static final String CHIEF = "chief@example.org";
    /**
     * Stored as reg_id and expected back as the service's device id for CHIEF after registration.
     */
    private static final String DEVICE = "device-1";

    private DepartmentWebService service;
    private SharedPreferences preferences;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startWebService();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the value is in place before the activity or a sync
        // reads it.
        preferences.edit().putString("reg_id", DEVICE).commit();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    // Registration, through the dialog MainActivity shows while no account is stored

    private AlertDialog registrationDialog() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ecm2.android");
        // Starting from the launcher intent with no stored account makes MainActivity show the
        // dialog under the tag "registration".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        DialogFragment registration = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("registration");
        return (AlertDialog) registration.getDialog();
    }

    /**
     * Fills both fields and presses the positive button. That click runs the local checks and, if
     * they pass, sends the request.
     */
    private static void logIn(AlertDialog dialog, String email, String password) {
        ((TextInputLayout) dialog.findViewById(R.id.email)).getEditText().setText(email);
        ((TextInputLayout) dialog.findViewById(R.id.password)).getEditText().setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registrationDialogStaysOpenOnWrongPasswordThenRegistersAndSyncs() throws Exception {
        AlertDialog dialog = registrationDialog();

        // A wrong password should show the failure toast, leave the dialog open, store no account
        // and register no device.
        logIn(dialog, CHIEF, "wrong99");
        waitFor(() -> "Registration unsuccessful. Please check your email and password, and try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("", preferences.getString("reg_acnt", ""));
        assertNull(service.deviceId(CHIEF));

        // The email is typed in mixed case but is expected to be stored and registered as the
        // lower-case CHIEF.
        logIn(dialog, "Chief@Example.org", "secret1");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals(DEVICE, service.deviceId(CHIEF));
        assertEquals(CHIEF, preferences.getString("reg_acnt", null));
        assertEquals("secret1", preferences.getString("acnt_password", null));
        // The calendar is the last part of the sync.
        waitFor(() -> rows(Messages.INCIDENTS_URI, new String[]{"message_id"}, null).size() == 2
                && rows(CalendarEvents.EVENTS_URI, new String[]{"ecm2id"}, null).size() == 1);
    }

    @Test
    public void registrationDialogRefusesBadEntriesWithoutAskingTheServer() throws Exception {
        AlertDialog dialog = registrationDialog();

        // An address without "@" and a two-character password are both refused locally, each with
        // its own toast.
        logIn(dialog, "chief.example.org", "secret1");
        assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());
        logIn(dialog, CHIEF, "se");
        assertEquals("Password must be between 3 and 15 characters.", ShadowToast.getTextOfLatestToast());

        // A request sent would answer within this time and add its own toast.
        long end = System.currentTimeMillis() + 1000;
        // Polls until the deadline passes; the condition does nothing but read the clock.
        waitFor(() -> System.currentTimeMillis() > end);
        // Exactly the two validation toasts, so no server reply added a third.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertEquals("", preferences.getString("reg_acnt", ""));
    }

    // Sync, from a registered state

    private void signIn() {
        // Stores the account and password directly, giving sync a registered state without going
        // through the dialog.
        preferences.edit().putString("reg_acnt", CHIEF).putString("acnt_password", "secret1").commit();
    }

    /**
     * Blocks until the Single emits or fails, and rethrows a failure as an AssertionError so the
     * test fails with its cause. A null result counts as not yet finished, so this helper needs a
     * non-null value.
     */
    private static <T> T await(Single<T> single) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(result::set, error::set);
        waitFor(() -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    private static void await(Completable completable) throws InterruptedException {
        // toSingleDefault(true) turns completion into a non-null value that the Single overload
        // can detect.
        await(completable.toSingleDefault(true));
    }

    private void sync() throws InterruptedException {
        await(ECM2APIService.getShared().fetchData());
    }

    /**
     * The incident columns read by the sync tests, in the same order as the fields of FIRE and
     * ACCIDENT.
     */
    private static final String[] INCIDENT = {"message_id", "ecm2id", "station", "message", "address", "lat", "lng"};
    private static final String FIRE = "1001|12|Station 12|STRUCTURE FIRE - FLAMES SHOWING FROM 2ND FLOOR|123 Main St, Fairview|40.1012|-75.2035";
    private static final String ACCIDENT = "1002|12|Station 12|MOTOR VEHICLE ACCIDENT WITH INJURIES|400 Maple Ave, Fairview|40.1105|-75.215";

    @Test
    public void syncFillsEveryTableFromTheServer() throws Exception {
        signIn();
        sync();

        // One status row for department 12 and one for list 77, followed by the two stations of
        // department 12.
        assertEquals(List.of("1|12|Station 12", "2|77|Officers"),
                rows(StatusList.STATUS_URI, new String[]{"type", "ecm2id", "name"}, null));
        assertEquals(List.of("3|Main|12", "4|North|12"),
                rows(Stations.STATION_URI, new String[]{"station_id", "name", "dept"}, null));
        assertEquals(List.of(FIRE, ACCIDENT), rows(Messages.INCIDENTS_URI, INCIDENT, null));
        assertEquals(List.of("2001|Dana Miller|Drill|Drill Tuesday at 7 PM at Main."), rows(Messages.DIST_URI,
                new String[]{"message_id", "sender_name", "subject", "message"}, null));
        assertEquals(List.of("5|Flooded underpass|Polygon", "6|Hydrant out of service|Point"),
                rows(EMGNotes.EMGNOTES_URI, new String[]{"note_id", "name", "type"}, null));
        // The polygon note has five points and the point note has one. The point reads back
        // latitude first.
        assertEquals(5, rows(EMGNotes.EMG_POINTS_URI, new String[]{"_id"}, "note_id=?", "5").size());
        assertEquals(List.of("40.1015|-75.204"),
                rows(EMGNotes.EMG_POINTS_URI, new String[]{"latitude", "logitude"}, "note_id=?", "6"));
        assertEquals(List.of("900|Monthly drill"), rows(CalendarEvents.EVENTS_URI, new String[]{"ecm2id", "subject"}, null));
    }

    @Test
    public void secondSyncAddsOnlyTheNewIncident() throws Exception {
        signIn();
        sync();
        // addIncident returns the new message id, which goes into the expected third row.
        long added = service.addIncident(12, "BRUSH FIRE", "9 Oak Rd, Fairview", 40.12, -75.22);
        sync();

        // The second sync appends only the new incident; the distribution and the notes are not
        // duplicated.
        assertEquals(List.of(FIRE, ACCIDENT, added + "|12|Station 12|BRUSH FIRE|9 Oak Rd, Fairview|40.12|-75.22"),
                rows(Messages.INCIDENTS_URI, INCIDENT, null));
        assertEquals(1, rows(Messages.DIST_URI, new String[]{"_id"}, null).size());
        assertEquals(2, rows(EMGNotes.EMGNOTES_URI, new String[]{"_id"}, null).size());
    }

    @Test
    public void syncRemovesAnExpiredEmergencyNoteAndItsPoints() throws Exception {
        // Inserts note 9, whose ttl has passed, plus one point for it. The service's data does not
        // include this note.
        ContentValues expired = new ContentValues();
        expired.put("cdid", 12);
        expired.put("latitude", "40.1");
        expired.put("longitude", "-75.2");
        expired.put("company_name", "Station 12");
        expired.put("description", "Detour");
        expired.put("type", "Point");
        expired.put("name", "Parade");
        expired.put("note_id", 9L);
        expired.put("read", 0);
        expired.put("start_date", "2024-07-04T09:00:00-0400");
        expired.put("ttl", "2024-07-04T17:00:00-0400");
        expired.put("is_deleted", 0);
        expired.put("updated", "2024-07-04T09:00:00-0400");
        resolver.insert(EMGNotes.EMGNOTES_URI, expired);
        ContentValues point = new ContentValues();
        point.put("note_id", 9L);
        point.put("latitude", "40.1");
        point.put("logitude", "-75.2");
        resolver.insert(EMGNotes.EMG_POINTS_URI, point);

        signIn();
        sync();

        // After the sync only the service's notes 5 and 6 remain, and note 9's point has gone with
        // it.
        assertEquals(List.of("5", "6"), rows(EMGNotes.EMGNOTES_URI, new String[]{"note_id"}, null));
        assertEquals(List.of(), rows(EMGNotes.EMG_POINTS_URI, new String[]{"_id"}, "note_id=?", "9"));
    }

    @Test
    public void deleteHydrantSendsADelete() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 picks a free port. The handler records each method and path, then replies 204
        // with no body, since -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // A Retrofit client aimed at that server. blockingAwait waits for the call to finish
            // before the server stops.
            new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                    .create(CallManagerAPI.class).deleteHydrant(12, 55L).blockingAwait();
        } finally {
            server.stop(0);
        }
        // The CallManagerAPI call is expected to turn into exactly one DELETE on the customer's
        // hydrant path.
        assertEquals(List.of("DELETE /customer/12/hydrant/55"), requests);
    }

    @Test
    public void logUploadKeepsAnAmpersandInTheCarrierName() throws Exception {
        // Sets a carrier name containing an ampersand, which the uploaded XML must carry without
        // breaking.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("AT&T");
        File log = new File(Environment.getExternalStorageDirectory(), "ecm2log.xml");
        log.getParentFile().mkdirs();
        // One log entry for SendLog to upload. The file is expected to be emptied once the upload
        // is done, which the next wait relies on.
        Files.writeString(log.toPath(), "<entry/>\n");
        new Logging(RuntimeEnvironment.getApplication()).SendLog("2.1", DEVICE, CHIEF, "MANUAL");
        waitFor(() -> log.length() == 0);
        // Parses the first log the service received. This succeeds and yields the carrier name
        // unchanged only if the ampersand was escaped in the upload.
        Element info = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(service.dumpLogs().get(0)))).getElementsByTagName("devinfo").item(0);
        assertEquals("AT&T", info.getAttribute("serviceProvider"));
    }
}
