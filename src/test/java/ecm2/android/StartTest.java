/*
 * Checks how MainActivity starts and navigates under Robolectric, against a fresh web service for
 * each test. Without an account, launch shows the non-cancelable registration dialog; with stored
 * credentials, it shows the incident list and syncs. Each navigation drawer row opens its fragment
 * or activity, and notification content intents route to their screens. Going back from the
 * incident map restores the list, the unlocked drawer and the hidden arrow. Helpers write
 * credentials straight into default preferences, launch from the launcher intent, read the
 * container fragment after idling the main looper, and count provider rows that match a selection.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import ecm2.android.Fragments.CalendarFrag;
import ecm2.android.Fragments.DistributionFragment;
import ecm2.android.Fragments.EMGFragment;
import ecm2.android.Fragments.EMGMap;
import ecm2.android.Fragments.IncidentListFragment;
import ecm2.android.Fragments.IncidentMapFragment;
import ecm2.android.Fragments.SpecialMessagFrag;
import ecm2.android.Fragments.StatusFrag;
import ecm2.android.Notifications.ECM2NotificationType;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.stub.DepartmentWebService;

import com.google.android.gms.location.LocationServices;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starting MainActivity, its drawer rows, the notification intents it opens and going back from a pushed screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private DepartmentWebService service;
    private Application app;

    /**
     * Each test gets its own running service. tearDown stops it and resets LocationServices, so
     * state does not carry into the next test.
     */
    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.stop();
        LocationServices.reset();
    }

    /**
     * commit writes synchronously, unlike apply, so the credentials are stored before launch()
     * builds the activity.
     */
    private void register() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("reg_acnt", "chief@example.org")
                .putString("acnt_password", "secret1")
                .commit();
    }

    /**
     * setup() drives create, start, postCreate, resume and visible. The controller is returned so
     * a test can later deliver new intents to the same activity.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("ecm2.android");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Idles the main looper first, so pending fragment transactions have run before the container
     * is read. Returns null if no fragment is there.
     */
    private static Fragment screen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Projects only _id because just the row count matters; try-with-resources closes the cursor.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void launcherWithoutAccountAsksToRegister() {
        MainActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment registration = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("registration");
        assertNotNull(registration);
        assertTrue(registration.getDialog().isShowing());
        assertFalse(registration.isCancelable());
    }

    @Test
    public void launcherWithAccountShowsIncidentsAndSyncs() throws Exception {
        register();
        MainActivity activity = launch().get();

        assertTrue(screen(activity) instanceof IncidentListFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("registration"));
        // Message 1001 belongs to the sample data. The wait passes once the sync has stored
        // exactly one row for it.
        waitFor(() -> count(Messages.INCIDENTS_URI, "message_id=?", "1001") == 1);
    }

    @Test
    public void eachDrawerRowOpensItsScreen() {
        register();
        MainActivity activity = launch().get();
        ListView rows = activity.mNavigationDrawerFragment.getView().findViewById(R.id.list);
        // Header views shift list positions, so row r is clicked at position r + header while its
        // id stays r.
        int header = rows.getHeaderViewsCount();
        Class<?>[] screens = {IncidentListFragment.class, StatusFrag.class, DistributionFragment.class,
                EMGFragment.class, CalendarFrag.class, SpecialMessagFrag.class, Preferences.class, PdfWebView.class};

        // Goes from the last row to the first. Rows 0 to 5 replace the fragment in the container.
        // Rows 6 and 7 start Preferences and PdfWebView, which Robolectric only records, so their
        // intents are read with getNextStartedActivity.
        for (int row = screens.length - 1; row >= 0; row--) {
            rows.performItemClick(null, row + header, row);
            if (row < 6) {
                assertEquals("row " + row, screens[row], screen(activity).getClass());
            } else {
                Intent started = shadowOf(app).getNextStartedActivity();
                assertEquals("row " + row, screens[row].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void notificationIntentsOpenTheirScreens() throws Exception {
        register();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The emergency-note intent below refers to note 6, so the test waits until that note has
        // synced into EMGNotes.
        waitFor(() -> count(EMGNotes.EMGNOTES_URI, "note_id=?", "6") == 1);

        // newIntent hands each content intent to the already running activity, as tapping a
        // notification would while the app is open.
        controller.newIntent(new ECM2NotificationType.Distribution("Dana Miller", "Drill", 2001L, 77L).contentIntent(app));
        assertTrue(screen(activity) instanceof DistributionFragment);

        controller.newIntent(new ECM2NotificationType.DirectMessage("Second alarm").contentIntent(app));
        assertTrue(screen(activity) instanceof SpecialMessagFrag);

        controller.newIntent(new ECM2NotificationType.EmergencyNote("Station 12", "Use the hydrant", 6L, 12L)
                .openEmergencyNoteIntent(app));
        Fragment map = screen(activity);
        assertTrue(map instanceof EMGMap);
        // The map receives the note id as the long argument noteId, and the static flag
        // MainActivity.isEmgOpenedFromNotif is set.
        assertEquals(6L, map.getArguments().getLong("noteId"));
        assertTrue(MainActivity.isEmgOpenedFromNotif);
    }

    @Test
    public void backFromIncidentMapReturnsToList() throws Exception {
        register();
        MainActivity activity = launch().get();
        RecyclerView cards = screen(activity).getView().findViewById(R.id.recycler_view);
        // Cards appear only after the sync has filled the list, so the test waits for at least one
        // child before tapping.
        waitFor(() -> cards.getChildCount() > 0);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Tapping the first card pushes the incident map. While it is shown, the start drawer is
        // locked closed and the up arrow is visible.
        cards.getChildAt(0).findViewById(R.id.card).performClick();
        assertTrue(screen(activity) instanceof IncidentMapFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(activity.isArrowShown());

        activity.onBackPressed();
        // Advances the main looper's clock by one second, so work posted with a delay after back
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen(activity) instanceof IncidentListFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.isArrowShown());
    }
}
