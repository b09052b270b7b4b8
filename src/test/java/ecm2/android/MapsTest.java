/*
 * Robolectric tests of the app's map screens, run against a department web service started fresh
 * for each test. setUp stores account credentials so the app starts registered; most tests then
 * start MainActivity, wait for the first sync to store incidents and notes, and move through
 * drawer, list cards, menus or intents to a map fragment. The test then inspects that map's
 * markers, polygons and camera updates. Markers are told apart only by the drawable their icon was
 * built from. Loading is asynchronous, so the helpers poll with waitFor or advance the main
 * looper, and tearDown stops the service and clears the last location the editor tests set.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.clickPreference;
import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import ecm2.android.Dialogs.HydrantInfoDialog;
import ecm2.android.Fragments.EMGMap;
import ecm2.android.Fragments.EditingMap;
import ecm2.android.Fragments.IncidentListFragment;
import ecm2.android.Fragments.IncidentMapFragment;
import ecm2.android.Fragments.StreetViewFragment;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.stub.DepartmentWebService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The maps: an incident's map with its hydrants and Street View, an emergency note's map, the hydrant editor. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Where incident 1001 is expected on every map. The editor tests also put the device here, so
     * that exactly hydrants 55 and 56 fall within the editor's 1 km.
     */
    private static final LatLng INCIDENT_1001 = new LatLng(40.1012, -75.2035);

    private DepartmentWebService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new service per test, so hydrants and messages changed by one test never reach the
        // next one; tearDown stops it.
        service = AppTestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the credentials are stored before any activity is
        // built and the app starts as registered.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("reg_acnt", "chief@example.org").putString("acnt_password", "secret1").commit();
    }

    @After
    public void tearDown() {
        service.stop();
        // Clears the last location set through setLastLocation, so a test that sets none does not
        // inherit one.
        LocationServices.reset();
    }

    /** Starts the app registered and waits for the first sync to store incidents and notes. */
    private MainActivity startSynced() throws Exception {
        // setup() runs the activity through create, start and resume, which starts the first sync.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two of each, because the tests pick out particular incidents and notes by their text.
        waitFor(() -> count(Messages.INCIDENTS_URI) >= 2 && count(EMGNotes.EMGNOTES_URI) >= 2);
        return activity;
    }

    private int count(Uri uri) {
        // Only _id is fetched, since only the row count matters; try-with-resources closes the
        // cursor even if getCount throws.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, running posted tasks and any delayed ones that fall
        // due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens Emergency Notes from the drawer and taps the flooded-road note's card. */
    private static void tapNote(MainActivity activity) throws Exception {
        activity.onNavigationDrawerItemSelected(3);
        idleFor(100);
        // The click goes to the row's card view rather than to the row, because the card is the
        // view that takes the tap.
        row(activity, R.id.txtItemBody, "Water over the road").findViewById(R.id.card).performClick();
    }

    private static Fragment current(FragmentActivity activity) {
        // The fragment now in the main container, i.e. the screen on show; it is null before the
        // first transaction commits.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static GoogleMap mapOf(View root) {
        return ((MapView) root.findViewById(R.id.map)).getMap();
    }

    /**
     * Compares each marker's icon with a fresh descriptor for the same drawable, so this works
     * only while descriptors built from one resource compare equal.
     */
    private static List<Marker> markersWith(GoogleMap map, int drawable) {
        return map.getMarkers().stream()
                .filter(m -> BitmapDescriptorFactory.fromResource(drawable).equals(m.getIcon()))
                .collect(Collectors.toList());
    }

    /** The row of the shown list whose text view textId contains the words. */
    private static View row(FragmentActivity activity, int textId, String words) throws Exception {
        // Waits for at least two items, then checks every item's text; it throws AssertionError if
        // none contains the words.
        RecyclerView list = current(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the rows on screen, so each position is scrolled into view
            // and the looper idled before its view holder is read; without this
            // findViewHolderForAdapterPosition could return null.
            list.scrollToPosition(i);
            idleFor(100);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(textId)).getText().toString().contains(words)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + words);
    }

    /** Opens incident 1001's map from its card and waits for the fragment's view. */
    private static IncidentMapFragment openIncidentMap(MainActivity activity) throws Exception {
        View card = row(activity, R.id.txtItemBody, "STRUCTURE FIRE");
        ((MapView) card.findViewById(R.id.mapImageView)).getMap().performMapClick(new LatLng(0, 0));
        // The fragment and its view are both awaited, because the transaction commits and creates
        // the view asynchronously.
        waitFor(() -> current(activity) instanceof IncidentMapFragment && current(activity).getView() != null);
        return (IncidentMapFragment) current(activity);
    }

    private static HydrantInfoDialog hydrantDialog(FragmentActivity activity) {
        // Idles first so the dialog fragment's transaction commits; get() throws if no
        // HydrantInfoDialog is attached.
        idleFor(100);
        return (HydrantInfoDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HydrantInfoDialog).findFirst().get();
    }

    @Test
    public void incidentMapShowsTheStoredIncidentAndItsHydrants() throws Exception {
        MainActivity activity = startSynced();
        IncidentMapFragment fragment = openIncidentMap(activity);
        GoogleMap map = mapOf(fragment.getView());
        // Only the incident marker uses the inc_loc icon, so exactly one is expected.
        waitFor(() -> markersWith(map, R.drawable.inc_loc).size() == 1);
        assertEquals(INCIDENT_1001, markersWith(map, R.drawable.inc_loc).get(0).getPosition());

        // The map's load shows the hydrants within the 1 km incident-map radius, by their colour.
        waitFor(() -> markersWith(map, R.drawable.green).size() + markersWith(map, R.drawable.red).size() == 2);
        // One green and one red hydrant are expected; the green one is at hydrant 55's position.
        Marker h55 = markersWith(map, R.drawable.green).get(0);
        assertEquals(new LatLng(40.1015, -75.2030), h55.getPosition());
        assertEquals(new LatLng(40.1008, -75.2042), markersWith(map, R.drawable.red).get(0).getPosition());

        // A hydrant marker opens its details read-only.
        assertTrue(map.performMarkerClick(h55));
        // Read-only shows in three ways: the ID label is filled, the name field is disabled and
        // the save button is hidden.
        AlertDialog dialog = (AlertDialog) hydrantDialog(activity).getDialog();
        assertEquals("ID: 55", ((TextView) dialog.findViewById(R.id.tvHydrantId)).getText().toString());
        assertFalse(dialog.findViewById(R.id.editHydrantName).isEnabled());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.dismiss();

        // Back closes the map.
        activity.onBackPressed();
        // A full second lets the back-stack pop and its transition finish before the container is
        // checked.
        idleFor(1000);
        assertTrue(current(activity) instanceof IncidentListFragment);
    }

    @Test
    public void incidentWithoutStoredPositionIsPlacedByTheServerAndShowsHydrantsOnTheButton() throws Exception {
        MainActivity activity = startSynced();
        // Zeroing lat and lng makes incident 1001 count as having no stored position.
        ContentValues noPosition = new ContentValues();
        noPosition.put("lat", 0.0);
        noPosition.put("lng", 0.0);
        app.getContentResolver().update(Messages.INCIDENTS_URI, noPosition, "message_id=?", new String[]{"1001"});

        IncidentMapFragment fragment = openIncidentMap(activity);
        GoogleMap map = mapOf(fragment.getView());
        // No stored position, and the geocoder finds nothing here (Robolectric's gives up after 15 s):
        // iGetAddress places the incident and the position is stored.
        waitFor(() -> markersWith(map, R.drawable.inc_loc).size() == 1);
        assertEquals(INCIDENT_1001, markersWith(map, R.drawable.inc_loc).get(0).getPosition());
        // The position the server returned must be written back to the provider, not only shown on
        // the map.
        try (Cursor c = app.getContentResolver().query(Messages.INCIDENTS_URI, new String[]{"lat", "lng"},
                "message_id=?", new String[]{"1001"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(INCIDENT_1001, new LatLng(c.getDouble(0), c.getDouble(1)));
        }

        // The floating button loads the hydrants near the incident.
        fragment.getView().findViewById(R.id.fab).performClick();
        waitFor(() -> markersWith(map, R.drawable.green).size() + markersWith(map, R.drawable.red).size() == 2);
    }

    @Test
    public void streetViewOpensAtTheIncidentFromTheDetailMap() throws Exception {
        // List_View switches the incident list to the layout whose rows carry text3, and a tap on
        // such a row starts IncidentDetailActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("List_View", true).commit();
        MainActivity main = startSynced();
        row(main, R.id.text3, "STRUCTURE FIRE").performClick();
        // Robolectric records the started intent without launching it, so the test builds the
        // detail activity from that intent itself.
        Intent detail = shadowOf(app).getNextStartedActivity();
        IncidentDetailActivity activity = Robolectric.buildActivity(IncidentDetailActivity.class, detail).setup().get();

        shadowOf(activity).clickMenuItem(R.id.map);
        waitFor(() -> current(activity) instanceof IncidentMapFragment && current(activity).getView() != null);
        GoogleMap map = mapOf(current(activity).getView());
        waitFor(() -> markersWith(map, R.drawable.inc_loc).size() == 1);

        map.performInfoWindowClick(markersWith(map, R.drawable.inc_loc).get(0));
        // Gives the Street View fragment's transaction and its panorama time to settle before the
        // container is read.
        idleFor(1500);
        StreetViewFragment streetView = (StreetViewFragment) current(activity);
        assertEquals(INCIDENT_1001, streetView.getStreetViewPanorama().getLocation().position);
        // A failed Street View would have shown this toast instead of the panorama.
        assertFalse(ShadowToast.showedToast("Unable to show Street View at this location"));
    }

    @Test
    public void noteMapShowsItsPolygonAndHydrantsNearItsCentre() throws Exception {
        MainActivity activity = startSynced();
        tapNote(activity);
        waitFor(() -> current(activity) instanceof EMGMap && current(activity).getView() != null);
        View view = current(activity).getView();
        GoogleMap map = mapOf(view);

        // The note's shape and its centre marker arrive together, as one polygon plus one
        // emg_point marker.
        waitFor(() -> map.getPolygons().size() == 1 && markersWith(map, R.drawable.emg_point).size() == 1);
        Polygon shape = map.getPolygons().get(0);
        // Five points, because the ring repeats its first corner to close the rectangle.
        assertEquals(Arrays.asList(new LatLng(40.1050, -75.2100), new LatLng(40.1050, -75.2080),
                new LatLng(40.1035, -75.2080), new LatLng(40.1035, -75.2100), new LatLng(40.1050, -75.2100)),
                shape.getPoints());
        LatLng centre = markersWith(map, R.drawable.emg_point).get(0).getPosition();
        // Checked to within 1e-5 degrees rather than for exact equality.
        assertEquals(40.1042, centre.latitude, 1e-5);
        assertEquals(-75.2090, centre.longitude, 1e-5);

        // All four sample hydrants lie within the 3 km note radius of the centre.
        view.findViewById(R.id.fab).performClick();
        // Five markers: the centre marker plus the four hydrants.
        waitFor(() -> map.getMarkers().size() == 5);
    }

    @Test
    public void hydrantEditorSavesAddedMovedAndDeletedHydrants() throws Exception {
        // With the permission granted and a last location set, the editor centres on incident
        // 1001's position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("test");
        here.setLatitude(INCIDENT_1001.latitude);
        here.setLongitude(INCIDENT_1001.longitude);
        LocationServices.setLastLocation(here);

        MainActivity main = startSynced();
        // Drawer row 1 shows the station status list, which holds two stations.
        main.onNavigationDrawerItemSelected(1);
        idleFor(100);
        ListView statusList = current(main).getView().findViewById(android.R.id.list);
        waitFor(() -> statusList.getChildCount() == 2);
        View station = Arrays.asList(statusList.getChildAt(0), statusList.getChildAt(1)).stream()
                .filter(v -> ((TextView) v.findViewById(R.id.txtItemHeader)).getText().toString().equals("Station 12"))
                .findFirst().get();
        // The long-press context menu is shown as a list dialog, so its items are found by label
        // on the latest dialog.
        statusList.showContextMenuForChild(station);
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each item whose label matches is clicked; there is no break, so the loop always runs to
        // the end.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals("- Hydrant Editor")) {
                shadowOf(menu).performItemClick(i);
            }
        }
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditingMapActivity.class.getName(), editor.getComponent().getClassName());

        // The editor is built from the captured intent, which carries the station the menu was
        // opened for.
        EditingMapActivity activity = Robolectric.buildActivity(EditingMapActivity.class, editor).setup().get();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map_frame).getView();
        GoogleMap map = mapOf(view);
        // The department's hydrants within 1 km of here: 55 and 56.
        waitFor(() -> markersWith(map, R.drawable.black).size() == 2);
        Marker h55 = markersWith(map, R.drawable.black).stream()
                .filter(m -> m.getPosition().equals(new LatLng(40.1015, -75.2030))).findFirst().get();
        Marker h56 = markersWith(map, R.drawable.black).stream()
                .filter(m -> m.getPosition().equals(new LatLng(40.1008, -75.2042))).findFirst().get();

        // The floating button adds an unsaved hydrant at the device's location, drawn red.
        view.findViewById(R.id.fab).performClick();
        assertEquals(INCIDENT_1001, markersWith(map, R.drawable.red).get(0).getPosition());
        LatLng moved = new LatLng(40.1020, -75.2025);
        map.performMarkerDrag(h55, moved);
        map.performMarkerClick(h56);
        ((AlertDialog) hydrantDialog(activity).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);

        // The refresh menu item saves the pending edits.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Once saved, the map is fetched again and shows the stand-in's new state.
        waitFor(() -> markersWith(map, R.drawable.black).size() == 2 && map.getMarkers().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(moved, INCIDENT_1001)),
                map.getMarkers().stream().map(Marker::getPosition).collect(Collectors.toSet()));
        List<DepartmentWebService.Hydrant> saved = service.hydrants().stream()
                .sorted(Comparator.comparingLong(DepartmentWebService.Hydrant::id)).collect(Collectors.toList());
        // 55 moved, 56 deleted, 57 and 58 untouched because they lie outside the editor's radius,
        // and 59 is the one added.
        assertEquals(Arrays.asList(55L, 57L, 58L, 59L), saved.stream().map(DepartmentWebService.Hydrant::id)
                .collect(Collectors.toList()));
        assertEquals(moved, new LatLng(saved.get(0).latitude(), saved.get(0).longitude()));
        assertEquals(INCIDENT_1001, new LatLng(saved.get(3).latitude(), saved.get(3).longitude()));
        // The added hydrant takes station 12's department id.
        assertEquals(12, saved.get(3).departmentId());
    }

    /** Opens the hydrant editor for Station 12 here and waits for hydrants 55 and 56. */
    private ActivityController<EditingMapActivity> openEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("test");
        here.setLatitude(INCIDENT_1001.latitude);
        here.setLongitude(INCIDENT_1001.longitude);
        LocationServices.setLastLocation(here);
        // Opens the editor directly with stationId 12, skipping the status-list menu the first
        // editor test goes through.
        ActivityController<EditingMapActivity> editor = Robolectric.buildActivity(EditingMapActivity.class,
                new Intent(app, EditingMapActivity.class).putExtra("stationId", 12)).setup();
        waitFor(() -> markersWith(editorMap(editor.get()), R.drawable.black).size() == 2);
        return editor;
    }

    private static GoogleMap editorMap(EditingMapActivity activity) {
        return mapOf(activity.getSupportFragmentManager().findFragmentById(R.id.map_frame).getView());
    }

    @Test
    public void recreatedEditorAsksBeforeBackClosesUnsavedEdits() throws Exception {
        ActivityController<EditingMapActivity> editor = openEditor();
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // new instance must reload its hydrants.
        editor.recreate();
        EditingMapActivity activity = editor.get();
        waitFor(() -> markersWith(editorMap(activity), R.drawable.black).size() == 2);
        // Adds an unsaved hydrant, so Back has something to lose.
        activity.findViewById(R.id.fab).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back must neither finish the activity nor drop the edit, and must show a confirmation
        // dialog instead.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletedNewHydrantIsDroppedAndAFailedSaveIsNotReportedSaved() throws Exception {
        EditingMapActivity activity = openEditor().get();
        GoogleMap map = editorMap(activity);
        EditingMap fragment = (EditingMap) activity.getSupportFragmentManager().findFragmentById(R.id.map_frame);
        activity.findViewById(R.id.fab).performClick();
        map.performMarkerClick(markersWith(map, R.drawable.red).get(0));
        ((AlertDialog) hydrantDialog(activity).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        map.performMarkerClick(markersWith(map, R.drawable.blue).get(0));
        ((AlertDialog) hydrantDialog(activity).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        // A hydrant that was added and then deleted before any save leaves no edit behind.
        assertFalse(fragment.hasActiveEdits());

        // A long press adds a fresh unsaved hydrant at incident 1001.
        map.performMapLongClick(INCIDENT_1001);
        // With the service stopped the save must fail, so the failure toast shows, the success
        // toast never does, and the red marker stays.
        service.stop();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitFor(() -> ShadowToast.showedToast("No hydrant data found in vicinity."));
        assertFalse(ShadowToast.showedToast("Hydrant saved."));
        assertEquals(1, markersWith(map, R.drawable.red).size());
    }

    @Test
    public void editorZoomDialogSavesTheLevelItShows() {
        EditingMapPreference screen = Robolectric.buildActivity(EditingMapPreference.class).setup().get();
        clickPreference(screen, "editing_default_zoom");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("editing_default_zoom", 0));
    }

    @Test
    public void incidentMapFirstZoomsToTheSetLevel() throws Exception {
        GoogleMap map = mapOf(openIncidentMap(startSynced()).getView());
        waitFor(() -> !map.getCameraUpdates().isEmpty());
        // The first camera update must already use zoom 16; a delta of 0 demands an exact match.
        assertEquals(16, map.getCameraUpdates().get(0).getCameraPosition().zoom, 0);
    }

    @Test
    public void noteMapLeftBeforeItLoadsClosesCleanly() throws Exception {
        MainActivity activity = startSynced();
        tapNote(activity);
        // Runs the transaction without waiting for the map to load, so the map is left while it is
        // still loading.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current(activity) instanceof EMGMap);
        // Popping at once must succeed and throw nothing, even though loading is still under way.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
    }
}
