/*
 * Exercises the stations screen (drawer row 1) and the settings screen (drawer row 6) of a
 * registered app against the department web service. Each station-menu action or setting is
 * performed as a user would. Its effect is then checked at the service (duty, PIN, responses,
 * polled incidents) and in the UI. start() stores credentials, launches MainActivity and keeps its
 * controller in main and the activity in activity, which every UI helper reads. Tests that replace
 * RxJava schedulers or the error handler restore them with RxJavaPlugins.reset in a finally block.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.clickPreference;
import static ecm2.android.AppTestSupport.nextStartedService;
import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import ecm2.android.Dialogs.PinConfirm;
import ecm2.android.Dialogs.RespondingToDialog;
import ecm2.android.Dialogs.StationListDialog;
import ecm2.android.Fragments.IncidentListFragment;
import ecm2.android.Fragments.StatusFrag;
import ecm2.android.Providers.Messages;
import ecm2.android.Services.RespondingService;
import ecm2.stub.DepartmentWebService;

import com.google.android.gms.location.LocationServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stations screen's menu and the settings of a registered app (chief@example.org, UEID 345 of Station 12). */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    /**
     * Set by start() or directly by a test; it stays null in tests that start no service, which
     * tearDown skips.
     */
    private DepartmentWebService service;
    /**
     * Controller of the launched MainActivity, kept so tests can pause, stop, restart or resume it
     * and deliver new intents to it.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
        LocationServices.reset();
    }

    @Test
    public void dutyChangeReachesTheServiceAndTheRowIcon() throws Exception {
        start(AppTestSupport.startWebService());
        openStations();
        // The station menu item only records a startActivity call, so the test builds
        // DutyPreference itself from the recorded intent.
        ActivityController<DutyPreference> duty = Robolectric.buildActivity(DutyPreference.class,
                fromStationMenu("- On/Off Duty")).setup();
        clickPreference(duty.get(), "off_dutyn");
        assertTrue(duty.get().isFinishing());
        // The screen is already finishing; pausing, stopping and destroying it runs the rest of
        // its lifecycle before the checks.
        duty.pause().stop().destroy();

        // The service must come to report duty value 3 for UEID 345, and the row's type icon must
        // be created from ic_station_off_duty.
        waitFor(() -> service.duty(345) == 3);
        waitFor(() -> R.drawable.ic_station_off_duty == shadowOf(((ImageView) stationRow().findViewById(R.id.typeIV))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newPinReachesTheServiceAndTheRow() throws Exception {
        start(AppTestSupport.startWebService());
        openStations();
        PincodeActivity pin = Robolectric.buildActivity(PincodeActivity.class, fromStationMenu("- Change Pin")).setup().get();
        TextView entry = pin.findViewById(R.id.number1);
        // Typing 4321 and sending IME_ACTION_DONE submits the PIN and brings up a PinConfirm
        // dialog, whose positive button confirms it.
        entry.setText("4321");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> pin.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PinConfirm));
        PinConfirm confirm = (PinConfirm) pin.getSupportFragmentManager().getFragments().get(0);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Both the service's stored PIN for UEID 345 and the row's txtPin text must become 4321.
        waitFor(() -> "4321".equals(service.pinCode(345)));
        waitFor(() -> "4321".equals(((TextView) stationRow().findViewById(R.id.txtPin)).getText().toString()));
    }

    @Test
    public void availabilityListsChiefsFirst() throws Exception {
        // The member comes first in the service's answer and sorts first by name.
        String data = Files.readString(Paths.get("stubs/webservice/sample-data.xml"));
        String chief = "<Member Email=\"chief@example.org\" UEID=\"345\" Mode=\"CM\" OD=\"1\" pinCode=\"0001\"/>";
        String member = "<Member Email=\"member@example.org\" UEID=\"346\" Mode=\"\" OD=\"2\" pinCode=\"0002\"/>";
        // Both Member elements must occur verbatim in the sample file; otherwise the replacements
        // below would change nothing and the test would prove nothing.
        assertTrue(data.contains(chief) && data.contains(member));
        // Deletes the member element and reinserts it just before the chief's, then renames LName
        // Ortiz to Adams. So the non-chief now leads in both file order and name.
        data = data.replace(member, "").replace(chief, member + chief).replace("LName=\"Ortiz\"", "LName=\"Adams\"");
        // The edited data goes to a temporary file, deleted when the JVM exits, and a service is
        // started from it on DEFAULT_PORT.
        Path file = Files.createTempFile("department", ".xml");
        Files.writeString(file, data);
        file.toFile().deleteOnExit();
        start(DepartmentWebService.start(file, DepartmentWebService.DEFAULT_PORT));
        openStations();

        AvailActivity avail = Robolectric.buildActivity(AvailActivity.class, fromStationMenu("- Availability")).setup().get();
        ListView people = avail.findViewById(android.R.id.list);
        // Worked case: although Sam Adams leads in the data, Dana Miller is still row 0 with
        // imageView1 visible, and Sam Adams is row 1 with it gone.
        waitFor(() -> people.getAdapter() != null && people.getChildCount() == 2);
        assertEquals("Dana Miller", ((TextView) people.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.VISIBLE, people.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
        assertEquals("Sam Adams", ((TextView) people.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, people.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void chosenDefaultStationIsUsedByTheNextResponse() throws Exception {
        start(AppTestSupport.startWebService());
        openStations();
        stationMenu("- Default Station");
        waitFor(() -> dialogOf(StationListDialog.class) != null);
        ListView stations = dialogOf(StationListDialog.class).findViewById(R.id.listView);
        waitFor(() -> stations.getChildCount() == 2);
        // The test does not rely on the list order. It reads row 0's text and picks index 0 if
        // that row says North, otherwise index 1.
        int north = ((TextView) stations.getChildAt(0).findViewById(android.R.id.text1)).getText().toString().equals("North") ? 0 : 1;
        stations.performItemClick(stations.getChildAt(north), north, stations.getAdapter().getItemId(north));
        // Reopening the stations screen shows the chosen default North in the Station 12 row's
        // txtDetail.
        openStations();
        assertEquals("North", ((TextView) stationRow().findViewById(R.id.txtDetail)).getText().toString());

        // Back on the incident list, the test waits until the card whose body contains MOTOR
        // VEHICLE ACCIDENT is bound. It then presses that card's responding button and confirms
        // the RespondingToDialog.
        drawerRow(0);
        waitFor(() -> screen() instanceof IncidentListFragment && cardOf("MOTOR VEHICLE ACCIDENT") != null);
        cardOf("MOTOR VEHICLE ACCIDENT").findViewById(R.id.responding).performClick();
        waitFor(() -> dialogOf(RespondingToDialog.class) != null);
        ((androidx.appcompat.app.AlertDialog) dialogOf(RespondingToDialog.class)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Robolectric records started services without running them. The test builds the
        // IntentService from the recorded intent and runs handleIntent on this thread.
        Intent response = nextStartedService(RespondingService.class);
        Robolectric.buildIntentService(RespondingService.class, response).create().handleIntent();
        // Incident 1002 must get exactly one response, and its station id must be 4, the id this
        // test expects for the chosen North default.
        waitFor(() -> service.responses(1002).size() == 1);
        assertEquals(4, service.responses(1002).get(0).stationId());
    }

    @Test
    public void policeModeRestartsTheAppInThePoliceTheme() throws Exception {
        start(AppTestSupport.startWebService());
        // Before the switch, the theme's colorPrimary resolves to R.color.primary.
        assertEquals(color(R.color.primary), primaryColor(activity));
        ActivityController<Preferences> settings = openSettings();
        clickPreference(settings.get(), Preferences.POLICE_MODE);

        // Toggling police mode records a start of MainActivity. That intent is delivered to the
        // existing controller and the looper is idled, after which colorPrimary must resolve to
        // police_primary.
        Intent relaunch = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), relaunch.getComponent());
        settings.pause().stop().destroy();
        main.newIntent(relaunch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color(R.color.police_primary), primaryColor(main.get()));
    }

    @Test
    public void quitClearsTheRunningFlag() throws Exception {
        start(AppTestSupport.startWebService());
        // A launched app has the running flag set in default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("running", false));
        ActivityController<Preferences> settings = openSettings();
        clickPreference(settings.get(), Preferences.QUIT_APP);
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Brings MainActivity back to the front after settings closes. The flag must then read
        // false, hence the default of true in the check, and the activity must be finishing.
        main.restart().resume();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("running", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverStopsThePollThatWasRunning() throws Exception {
        start(AppTestSupport.startWebService());
        // Waits for the two sample incidents, so the launch sync has finished before the
        // schedulers are replaced.
        waitFor(() -> hasIncident(1001) && hasIncident(1002));
        // The polls' timers run on a test clock, and their fetches at once on this thread.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ActivityController<Preferences> settings = openSettings();
            clickPreference(settings.get(), Preferences.MSG_POLLING);
            // Choosing Every 5 minutes starts a poll. One 5-minute advance of the test clock makes
            // a single tick fetch the newly added incident.
            pick("Every 5 minutes");
            long polled = service.addIncident(12, "ODOR OF GAS AT 7 BIRCH LN", "7 Birch Ln", 40.11, -75.21);
            clock.advanceTimeBy(5, TimeUnit.MINUTES);
            assertTrue(hasIncident(polled));

            clickPreference(settings.get(), Preferences.MSG_POLLING);
            // After Never is chosen, 2 hours of test time would be 24 ticks at the 5-minute
            // interval, yet the later incident must still be missing.
            pick("Never");
            long later = service.addIncident(12, "LIFT ASSIST AT 2 CEDAR WAY", "2 Cedar Way", 40.12, -75.22);
            clock.advanceTimeBy(2, TimeUnit.HOURS);
            assertFalse(hasIncident(later));
        } finally {
            // Restores the default schedulers and handlers, so later tests are not left on the
            // test clock.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void settingsOpenWithNoAccountRegistered() {
        // Built with no intent and no stored account; the registered-email summary must then be
        // blank.
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals("", settings.findPreference(Preferences.DEVICE_REGISTERED_EMAIL).getSummary().toString());
    }

    @Test
    public void cancelledTonePickersKeepTheStoredTones() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit stores both tone URIs synchronously before the settings screen is built.
        prefs.edit().putString(Preferences.SPEC_TONE_URI, "content://tones/1").putString(Preferences.CONN_TONE, "content://tones/2").commit();
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        // Each key opens a tone picker activity. Answering it with RESULT_CANCELED and no data
        // must leave both stored URIs as they were.
        for (String key : new String[]{"spec_tone", "conn_tone"}) {
            clickPreference(settings, key);
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
        assertEquals("content://tones/1", prefs.getString(Preferences.SPEC_TONE_URI, null));
        assertEquals("content://tones/2", prefs.getString(Preferences.CONN_TONE, null));
    }

    @Test
    public void failedAvailabilityRequestsTellTheUser() throws Exception {
        // No stand-in runs, so both requests fail.
        Robolectric.buildActivity(AvailActivity.class, new Intent().putExtra("stationID", 12L)).setup();
        waitFor(() -> "Unable to load availability".equals(ShadowToast.getTextOfLatestToast()));
        // Running DutyPreference through its whole lifecycle with ueid 345 and od 3, with no
        // service to reach, must end with the toast Error changing status.
        Robolectric.buildActivity(DutyPreference.class, new Intent().putExtra("ueid", 345).putExtra("od", 3))
                .setup().pause().stop().destroy();
        waitFor(() -> "Error changing status".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void availabilityAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        service = AppTestSupport.startWebService();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("reg_acnt", "chief@example.org").commit();
        // The io scheduler is a TestScheduler, so the availability request stays queued until
        // triggerActions. The screen is destroyed first, then the request runs and the main looper
        // delivers its result. Any error routed to RxJavaPlugins lands in crash, which must stay
        // null.
        TestScheduler io = new TestScheduler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setErrorHandler(crash::set);
        try {
            Robolectric.buildActivity(AvailActivity.class, new Intent().putExtra("stationID", 12L)).setup().pause().stop().destroy();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash.get());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Registers the sample chief and starts the app from the launcher against the given stand-in. */
    private void start(DepartmentWebService started) throws Exception {
        service = started;
        // commit writes synchronously, so the account is stored before MainActivity is built from
        // the launcher intent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("reg_acnt", "chief@example.org").putString("acnt_password", "secret1").commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ecm2.android");
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = main.get();
    }

    private void drawerRow(int row) {
        // Header views shift list positions, so the click uses row plus the header count as
        // position and row as id.
        activity.mNavigationDrawerFragment.mDrawerList.performItemClick(null,
                row + activity.mNavigationDrawerFragment.mDrawerList.getHeaderViewsCount(), row);
    }

    private Fragment screen() {
        // Unlike StartTest's helper, this does not idle the main looper; callers that need a
        // settled screen wait for it first.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Drawer row 1, once it lists Station 12 and the Officers list. */
    private void openStations() throws InterruptedException {
        drawerRow(1);
        waitFor(() -> screen() instanceof StatusFrag && screen().getView() != null
                && ((StatusFrag) screen()).getListView().getChildCount() == 2);
    }

    private View stationRow() {
        // Row 0 of the stations list is taken as the Station 12 row.
        return ((StatusFrag) screen()).getListView().getChildAt(0);
    }

    /** Long-presses the Station 12 row and picks title from its menu. */
    private void stationMenu(String title) {
        stationRow().performLongClick();
        pick(title);
    }

    /** Picks title from the list of the dialog shown last. */
    private static void pick(String title) {
        // Casts the latest dialog to the framework AlertDialog and compares each item's
        // String.valueOf text with title. The first match is clicked and the main looper idled; no
        // match throws AssertionError.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItem(i)))) {
                menu.getListView().performItemClick(null, i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static boolean hasIncident(long msgId) {
        // True only when exactly one row of the incidents provider has this message_id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Messages.INCIDENTS_URI,
                new String[]{"_id"}, "message_id=?", new String[]{String.valueOf(msgId)}, null)) {
            return c.getCount() == 1;
        }
    }

    /** The screen the station menu item starts. */
    private Intent fromStationMenu(String title) {
        stationMenu(title);
        // The menu item only records its startActivity call. The recorded intent is returned so
        // the test can build that activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Dialog dialogOf(Class<? extends DialogFragment> type) {
        // Returns the dialog of the first attached fragment of that type, or null while none is
        // attached, which lets waitFor poll it.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .map(f -> ((DialogFragment) f).getDialog()).findFirst().orElse(null);
    }

    private View cardOf(String text) {
        // Scans only the cards currently bound as children. Returns null when no txtItemBody among
        // them contains the text.
        RecyclerView cards = screen().getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView body = cards.getChildAt(i).findViewById(R.id.txtItemBody);
            if (body != null && body.getText().toString().contains(text)) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** Drawer row 6, as the settings screen it starts, in front of the app. */
    private ActivityController<Preferences> openSettings() {
        // Settings is recorded, not started. main is paused and stopped as when another activity
        // covers it, then Preferences is built from the recorded intent.
        drawerRow(6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    private int color(int id) {
        // Reads the color resource with no theme applied.
        return activity.getResources().getColor(id, null);
    }

    private static int primaryColor(Activity shown) {
        // Resolves colorPrimary through the activity's theme, following references because
        // resolveRefs is true. data then holds the color int itself.
        TypedValue value = new TypedValue();
        shown.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
