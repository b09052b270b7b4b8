/*
 * Exercises incident handling end to end under Robolectric. setUp starts the DepartmentWebService,
 * stores the chief's credentials, fixes the device's last location and puts the public DCIM folder
 * inside external storage; each test then launches MainActivity and waits until the startup sync
 * has stored two incident rows. Tests act through the real UI (swiping RecyclerView rows, picking
 * toolbar menu items, pressing dialog buttons) and run the services the app queues,
 * RespondingService and LocationService, by hand, since Robolectric only records started services.
 * Results are read from the web service's recorded responses and uploads, the incidents provider,
 * toasts and snackbars. The List_View preference decides which list fragment drawer row 0 shows,
 * so several tests set it before launch.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.nextStartedService;
import static ecm2.android.AppTestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.MessageEvent;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Adapters.CursorRecyclerViewAdapter;
import ecm2.android.Fragments.IncidentListFragment;
import ecm2.android.Fragments.IncidentsListOldFrag;
import ecm2.android.Providers.Messages;
import ecm2.android.Services.ListenerServiceFromWear;
import ecm2.android.Services.LocationService;
import ecm2.android.Services.RespondingService;
import ecm2.android.Values.IncidentResponseType;
import ecm2.android.ViewModels.ResponderListItem;
import ecm2.stub.DepartmentWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Incidents: the two lists (drawer row 0), the detail screen, responding and declining, the
 * responders list, the incident photo and a response from the watch, each against the web-service
 * stand-in with the sample data (incidents 1001 and 1002 of department 12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class IncidentsTest {
    /**
     * One application context for preferences, the content resolver and the package manager
     * throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private DepartmentWebService service;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startWebService();
        // commit() makes the credentials visible before any activity or API call reads them.
        registerAs("chief@example.org", "secret1");
        // The responder's own position, away from the incidents.
        Location here = new Location("test");
        here.setLatitude(40.05);
        here.setLongitude(-75.15);
        // This position is what the scene response sends as latitude and what the expected ETA
        // below is computed from.
        LocationServices.setLastLocation(here);
        // As on a device, the public DCIM folder lies in external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        service.stop();
        // LocationServices holds the last location and the geofences statically, so resetting
        // keeps them from leaking into the next test.
        LocationServices.reset();
    }

    @Test
    public void listsSwipeRowsAwayWithUndoAndDeleteAll() throws Exception {
        MainActivity activity = startMain();

        // Cards: a swiped card goes, and UNDO brings it back.
        RecyclerView cards = shownList(activity, IncidentListFragment.class);
        // The snackbar is read straight after the swipe, while it is still the current one.
        swipe(cards, 0);
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        assertEquals("Deleted", snackbar.getText().toString());
        assertEquals("UNDO", snackbar.getActionLabel().toString());
        // The row leaves the adapter asynchronously, so UNDO is pressed only once the count has
        // dropped to 1.
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        snackbar.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        waitFor(() -> cards.getAdapter().getItemCount() == 2);

        // The plain list from the cards' menu; drawer row 0 remembers it.
        clickMenu(activity, R.id.list);
        // Default false, so the assert passes only if the menu choice actually stored true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("List_View", false));
        // Selecting row 0 again rebuilds the list, now as IncidentsListOldFrag because List_View
        // is true.
        activity.onNavigationDrawerItemSelected(0);
        RecyclerView list = shownList(activity, IncidentsListOldFrag.class);

        // A swiped row whose snackbar is let go stays gone, also when the list is opened again.
        swipe(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Six seconds of looper time, in 24 steps of 250 ms, let the snackbar time out, so the
        // delete can no longer be undone.
        idleFor(6);
        assertTrue(SnackbarManager.getCurrentSnackbar().isDismissed());
        activity.onNavigationDrawerItemSelected(0);
        // Waits for one row, not two: the swiped incident stays gone once the list is rebuilt.
        RecyclerView reopened = shownList(activity, IncidentsListOldFrag.class, 1);
        assertEquals("STRUCTURE FIRE - FLAMES SHOWING FROM 2ND FLOOR", text(reopened.findViewHolderForAdapterPosition(0).itemView, R.id.text3));

        // Delete all, confirmed in ConfirmDialog.
        clickMenu(activity, R.id.delete_all);
        // The positive button confirms the delete of every incident.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> reopened.getAdapter().getItemCount() == 0);
        // The provider is checked as well as the adapter, so an emptied view over a full table
        // would fail.
        assertEquals(0, incidentRows());

        clickMenu(activity, R.id.cards);
        // Default true, so the assert fails unless the cards choice really stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("List_View", true));
        activity.onNavigationDrawerItemSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With List_View false, drawer row 0 shows the cards fragment again.
        assertTrue(container(activity) instanceof IncidentListFragment);
    }

    @Test
    public void listRowOpensTheDetail() throws Exception {
        // Set before launch so drawer row 0 opens the plain list that openDetail clicks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        MainActivity activity = startMain();
        ContentValues response = new ContentValues();
        // Code 2 stored on incident 1001, the same code the scene response sends, so the detail
        // should read Responding to Scene.
        response.put("response", "2");
        app.getContentResolver().update(Messages.INCIDENTS_URI, response, "message_id=?", new String[]{"1001"});

        // Position 1 is incident 1001, the older one; the newer 1002 sits at 0.
        IncidentDetailActivity detail = openDetail(activity, 1);
        assertEquals("Station 12", text(detail, R.id.station_name));
        // The expected start is a New York local time turned into an instant, then formatted in
        // the JVM's default zone as the detail formats it.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        assertEquals(format.format(Date.from(LocalDateTime.of(2025, 6, 1, 17, 5)
                .atZone(ZoneId.of("America/New_York")).toInstant())), text(detail, R.id.start_time));
        assertEquals("STRUCTURE FIRE - FLAMES SHOWING FROM 2ND FLOOR", text(detail, R.id.description));
        assertEquals("Responding to Scene", text(detail, R.id.txtResponseType));

        // The chief's mode "CM" shows responders, photo and map besides the responses.
        Menu menu = menu(detail);
        for (int item : new int[]{R.id.responding, R.id.not_responding, R.id.responders, R.id.photo, R.id.map}) {
            assertTrue(menu.findItem(item).isVisible());
        }
    }

    @Test
    public void respondToSceneFromACardAndDeclineFromTheDetail() throws Exception {
        MainActivity activity = startMain();
        RecyclerView cards = shownList(activity, IncidentListFragment.class);

        // 1001 (the older, second card) to the scene: the default station (3 Main) is sent.
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("STRUCTURE FIRE - FLAMES SHOWING FROM 2ND FLOOR", text(card, R.id.txtItemBody));
        // Seconds taken before the click; the ETA is checked against this plus the drive time.
        long respondedAt = System.currentTimeMillis() / 1000;
        card.findViewById(R.id.responding).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Responding only queues RespondingService; running it here is what sends the response.
        runRespondingService();
        waitFor(() -> service.responses(1001).size() == 1);
        DepartmentWebService.Response sent = service.responses(1001).get(0);
        // Action code 2 is the scene response and station 3 the default station; latitude is sent
        // as text, hence the parse.
        assertEquals(2, sent.actionCode());
        assertEquals(3, sent.stationId());
        assertEquals(40.05, Double.parseDouble(sent.latitude()), 1e-9);
        // The arrival: the driving time from the member to the incident, as the directions stand-in answers it.
        long drive = DepartmentWebService.drivingSeconds(40.05, -75.15, 40.1012, -75.2035);
        // The ETA arrives as a local date-time with no zone; it is read as New York time to
        // compare epoch seconds.
        long eta = LocalDateTime.parse(sent.eta()).atZone(ZoneId.of("America/New_York")).toEpochSecond();
        // Example: responding at second t with a drive of d seconds gives an ETA of t + d,
        // accepted within 5 seconds either way.
        assertEquals(respondedAt + drive, eta, 5);

        // The reply starts the tracking, fenced at the incident.
        Intent tracking = nextStartedService(LocationService.class);
        // The recorded intent is delivered to a service built by hand; startCommand(0, 1) passes
        // flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1);
        List<Geofence> fences = LocationServices.GeofencingApi.getGeofences();
        // One fence, whose request id is the incident id and whose centre is the incident, within
        // 1e-4 degrees.
        assertEquals(1, fences.size());
        assertEquals("1001", fences.get(0).getRequestId());
        assertEquals(40.1012, fences.get(0).getLatitude(), 1e-4);
        assertEquals(-75.2035, fences.get(0).getLongitude(), 1e-4);
        // The member's moves while responding reach the web service, once the tracking's first
        // lookups (no fix yet, so no route) are done.
        finishAsyncTasks();
        Location moved = new Location("test");
        moved.setLatitude(40.08);
        moved.setLongitude(-75.18);
        // The new last location is only read when RespondingService runs again below.
        LocationServices.setLastLocation(moved);
        runRespondingService();
        // The first recorded response for 1001 is checked, so the new position must show there.
        waitFor(() -> "40.08".equals(service.responses(1001).get(0).latitude()));

        // The view holder is looked up afresh in each check because rebinding may give the
        // position another holder.
        waitFor(() -> "Responding to Scene".equals(text(cards.findViewHolderForAdapterPosition(1).itemView, R.id.txtResponseType)));
        assertEquals(R.drawable.ic_incident_resp, icon(cards.findViewHolderForAdapterPosition(1).itemView));

        // 1002 declined from its detail menu.
        clickMenu(activity, R.id.list);
        // Position 0 is incident 1002, the newer one.
        IncidentDetailActivity detail = openDetail(activity, 0);
        clickMenu(detail, R.id.not_responding);
        runRespondingService();
        waitFor(() -> "Declined".equals(ShadowToast.getTextOfLatestToast()));
        // Declining finishes the detail activity as well as showing the toast.
        assertTrue(detail.isFinishing());
        assertEquals(1, service.responses(1002).size());
        // Action code 0 is the decline, against 2 for the scene response.
        assertEquals(0, service.responses(1002).get(0).actionCode());
        RecyclerView list = shownList(activity, IncidentsListOldFrag.class);
        // Waits for the row's icon to switch to the not-responding drawable once the list reloads.
        waitFor(() -> icon(list.findViewHolderForAdapterPosition(0).itemView) == R.drawable.ic_incident_nr);
    }

    @Test
    public void respondersAreListedUnderTheirStationsThenScene() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        MainActivity activity = startMain();
        // The member responds with no station (so to the default one), the chief to the scene.
        registerAs("member@example.org", "secret2");
        // Each response is sent under the account stored at that moment; blockingGet lets it
        // finish before the credentials change again.
        ECM2APIService.getShared().sendResponse(IncidentResponseType.Station, 1001, 0L, null, null).blockingGet();
        registerAs("chief@example.org", "secret1");
        // The chief responds to the scene with station id 3, against station id 0 for the member.
        ECM2APIService.getShared().sendResponse(IncidentResponseType.Scene, 1001, 3L, null, null).blockingGet();

        IncidentDetailActivity detail = openDetail(activity, 1);
        clickMenu(detail, R.id.responders);
        // The start is only recorded; the activity is built from that intent so its extras carry
        // over.
        Intent respondersIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(RespondersActivity.class.getName(), respondersIntent.getComponent().getClassName());
        RespondersActivity responders = Robolectric.buildActivity(RespondersActivity.class, respondersIntent).setup().get();
        ListView lv = responders.findViewById(R.id.listView1);
        // The adapter is set only once the responders have loaded.
        waitFor(() -> lv.getAdapter() != null);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ResponderListItem item = (ResponderListItem) lv.getAdapter().getItem(i);
            // Trimmed because a header row has a name in only one field, so the other would leave
            // a trailing space.
            rows.add((item.getFirstName() + " " + item.getLastName()).trim());
        }
        // A station header with its member, then the Scene header with the member who responded
        // there.
        assertEquals(List.of("Main", "Sam Ortiz", "Scene", "Dana Miller"), rows);
    }

    /**
     * Native graphics makes Bitmap compress and decode real, so the uploaded JPEG's pixels can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromACardIsStoredByTheWebService() throws Exception {
        MainActivity activity = startMain();
        RecyclerView cards = shownList(activity, IncidentListFragment.class);
        // Position 1 is incident 1001, whose id the upload must carry.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo).performClick();
        // The photo button's dialog is answered with its positive button, which leads to the
        // camera request read next.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // The camera writes its shot where it was asked to.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The file is resolved from the content URI's last segment under DCIM/ECM2, where the app
        // reads the shot back.
        File shot = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ECM2"), output.getLastPathSegment());
        shot.getParentFile().mkdirs();
        // A 64 by 48 solid red image saved as JPEG at quality 90; JPEG shifts colours slightly,
        // which is why the check below allows a margin.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with no data intent, so the app must find the shot through the output
        // URI it gave the camera.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent photoIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photoIntent.getComponent().getClassName());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent).setup().get();
        ImageView image = photo.findViewById(R.id.image);
        // The picture loads asynchronously, so the wait is on the drawable before the message is
        // typed and sent.
        waitFor(() -> image.getDrawable() != null);
        ((TextView) photo.findViewById(R.id.message)).setText("Rear of the house");
        clickMenu(photo, R.id.send);
        waitFor(() -> "Picture Successfully Sent".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, service.uploads().size());
        DepartmentWebService.Upload upload = service.uploads().get(0);
        assertEquals(1001, upload.incidentId());
        assertEquals(12, upload.departmentId());
        assertEquals("Rear of the house", upload.notes());
        assertEquals("chief@example.org", upload.uploader());
        // The sent name begins with the department id and the incident id, 12 and 1001, joined by
        // underscores.
        assertTrue(upload.sentName().startsWith("12_1001_"));
        Bitmap stored = BitmapFactory.decodeByteArray(upload.content(), 0, upload.content().length);
        assertNotNull(stored);
        int middle = stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
        // Red above 200 with green and blue below 60 means the middle pixel is still red after the
        // JPEG and upload round trip.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
    }

    @Test
    public void watchResponseReachesTheWebService() throws Exception {
        // Built without starting the app; the message handler is called directly.
        ListenerServiceFromWear wear = Robolectric.buildService(ListenerServiceFromWear.class).create().get();
        wear.onMessageReceived(new MessageEvent("/response",
                "{\"response\":\"Responding to Scene\",\"messageId\":\"1001\",\"type\":\"inc\"}".getBytes(UTF_8)));
        runRespondingService();
        waitFor(() -> service.responses(1001).size() == 1);
        assertEquals(2, service.responses(1001).get(0).actionCode());
        // The response goes out under the account stored in preferences, the chief's from setUp.
        assertEquals("chief@example.org", service.responses(1001).get(0).email());
    }

    // Helpers

    private void registerAs(String email, String password) {
        // commit() writes synchronously, so the next request or launch sees the new account.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("reg_acnt", email).putString("acnt_password", password).commit();
    }

    /** MainActivity from the launcher, registered, after the first sync brought both incidents. */
    private MainActivity startMain() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("ecm2.android");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Two rows mean the launch sync stored both incidents; the views may still be binding
        // them, which shownList waits for.
        waitFor(() -> incidentRows() == 2);
        return activity;
    }

    private Fragment container(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The recycler of the incident list now shown, once it shows both incidents. */
    private RecyclerView shownList(MainActivity activity, Class<? extends Fragment> kind) throws InterruptedException {
        return shownList(activity, kind, 2);
    }

    /**
     * Waits for the fragment class and its view, then for rows items with the last one bound, so
     * every position up to rows - 1 has a view holder.
     */
    private RecyclerView shownList(MainActivity activity, Class<? extends Fragment> kind, int rows) throws InterruptedException {
        waitFor(() -> kind.isInstance(container(activity)) && container(activity).getView() != null);
        RecyclerView rv = container(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.findViewHolderForAdapterPosition(rows - 1) != null);
        return rv;
    }

    /** Opens the detail of the plain list's row at position. */
    private IncidentDetailActivity openDetail(MainActivity activity, int position) throws InterruptedException {
        RecyclerView list = shownList(activity, IncidentsListOldFrag.class);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the activity start; the detail is then built from that intent.
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncidentDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class, detailIntent).setup().get();
        // Idle so the detail's loading and menu setup run before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Drags the row at position leftwards across most of its width. */
    private void swipe(RecyclerView rv, int position) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        // For a row of width W: down at 0.9W, moves to 0.9W - 40, 0.5W and 0.1W, 100 ms apart; the
        // loop makes five events, as the up reuses the last x.
        float[] xs = {x, x - 40, x - row.getWidth() * 0.4f, x - row.getWidth() * 0.8f};
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 100L, action, xs[Math.min(i, xs.length - 1)], y, 0);
            rv.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idle so the swipe callback and the snackbar it shows run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu menu(AppCompatActivity activity) {
        // Idle first so pending menu inflation or invalidation is done before the toolbar's menu
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a shown item of the toolbar's menu (its handlers report false even when they act). */
    private void clickMenu(AppCompatActivity activity, int id) {
        Menu menu = menu(activity);
        assertTrue(menu.findItem(id).isVisible());
        // Runs the item's handler directly; the idle after lets the transactions and starts it
        // queues take effect.
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    private void clickDialogButton(int which) {
        // Idle first so a dialog queued by the last click is shown and is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the RespondingService the app started last, as the system would. */
    private void runRespondingService() throws InterruptedException {
        Intent responding = nextStartedService(RespondingService.class);
        // handleIntent runs onHandleIntent on the calling thread, so the service's own work is
        // done when this returns.
        Robolectric.buildIntentService(RespondingService.class, responding).create().handleIntent();
    }

    /** Waits for the AsyncTasks queued so far (they run one at a time), then delivers their results. */
    private static void finishAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this latch counts down only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling the main looper then delivers the finished tasks' onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        // seconds * 4 steps of 250 ms; 6 seconds gives 24 steps.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private int incidentRows() {
        Cursor c = app.getContentResolver().query(Messages.INCIDENTS_URI, new String[]{"_id"}, null, null, null);
        // Counts every incident row, with no selection.
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the image was set from, so icons compare
        // as resource ids.
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listRowTappedAsItsRowsReloadOpensTheDetail() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        MainActivity activity = startMain();
        RecyclerView list = shownList(activity, IncidentsListOldFrag.class);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The tap lands when the new rows are in and the old ones not yet bound again.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                row.performClick();
            }
        });
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Marking 1001 read changes the incidents table, which makes the list reload its rows.
        app.getContentResolver().update(Messages.INCIDENTS_URI, read, "message_id=?", new String[]{"1001"});
        // peek leaves the start in place, so it can still be read on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(IncidentDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listBackFromTheBackgroundKeepsItsRowsReadable() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("ecm2.android");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitFor(() -> incidentRows() == 2);
        RecyclerView list = shownList(screen.get(), IncidentsListOldFrag.class);
        // pause, stop, start and resume is the trip to the background and back.
        screen.pause().stop().start().resume();
        Cursor rows = ((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor();
        // The adapter may have dropped its cursor, but a cursor it still holds must be open.
        assertTrue(rows == null || !rows.isClosed());
    }

    @Test
    public void detailPhotoHandsTheCameraAContentUri() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        IncidentDetailActivity detail = openDetail(startMain(), 1);
        clickMenu(detail, R.id.photo);
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void photoThatCannotBeReadIsReported() throws Exception {
        // The uri extra names a file in the cache directory that is never created.
        Intent missing = new Intent(app, PhotoActivity.class).putExtra("messageId", 1001)
                .putExtra("deptID", "12").putExtra("uri", new File(app.getCacheDir(), "gone.jpg").getPath());
        Robolectric.buildActivity(PhotoActivity.class, missing).setup();
        waitFor(() -> "Error Loading Picture".equals(ShadowToast.getTextOfLatestToast()));
    }
}
