/*
 * Shows one emergency note on a Google map, with nearby hydrants and the user's location. The
 * arguments bundle supplies the note's id, station and text fields. Once the map is ready it is
 * revealed with a circular animation. When the map has loaded, a hydrant helper is built around
 * the note's stored center, the hydrant button is animated in, and a background task reads the
 * note's points to draw a polygon or a single marker and then frames the camera. The task writes
 * `centerPoint`, `northEast` and `southWest`; the menu actions and marker taps read them.
 */
package ecm2.android.Fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecm2.android.EMGPreferences;
import ecm2.android.Helpers.HydrantMapHelper;
import ecm2.android.Helpers.HydrantMapHelperIntent;
import ecm2.android.MainActivity;
import ecm2.android.Models.Hydrant;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.R;
import ecm2.android.Repositories.EmergencyNoteRepository;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the map's marker, location, camera and load listener; only the listener
 * calls inside `onMapReady` connect these callbacks to the map.
 */
public class EMGMap extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback, GoogleMap.OnCameraChangeListener {
    private MapView mMapView;
    private GoogleMap map;
    private Marker user;

    /**
     * First set from the repository in `onMapLoaded`, then replaced by the background task;
     * `navigateTo` and `centerOnNote` read it.
     */
    private LatLng centerPoint;
    /**
     * Assigned only when the note has more than one point; while either is null, `centerOnNote`
     * zooms to `centerPoint` instead.
     */
    private LatLng northEast = null, southWest = null;
    private Location userLocation;

    private long noteId;
    private int stationID;

    private HydrantMapHelper hydrantMapHelper;
    /**
     * The `emg_hyd_rad` preference multiplied by 1000; it is passed to every hydrant toggle and
     * reload.
     */
    private int mapSettingInputRadius;

    private SharedPreferences pref;

    private String company, name, start, ttl, desc;

    private FloatingActionButton fab;

    View view;

    /**
     * The host activity, cast in `onAttach`; hydrant marker taps are forwarded to it.
     */
    EditingMap.OnHydrantClickListener listener;

    /**
     * Runs after `onCreateView`, so `pref` is already assigned when `fetchMapSettings` reads it.
     * The arguments bundle must be present; a missing "cdid" yields station 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        fetchMapSettings();

        noteId = bundle.getLong("noteId", 0);
        name = bundle.getString("name");
        company = bundle.getString("company");
        start = bundle.getString("start");
        ttl = bundle.getString("ttl");
        desc = bundle.getString("desc");
        stationID = bundle.getInt("cdid");
    }

    /**
     * Fails fast with a descriptive `ClassCastException` when the host activity cannot receive
     * hydrant clicks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (EditingMap.OnHydrantClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnHydrantClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, `onCreateOptionsMenu` would not be called and the directions, settings and
        // center items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.emg_map_frag_layout, container, false);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mMapView = view.findViewById(R.id.map);
        // The `MapView` lifecycle is driven by hand. It is created and resumed here and stays
        // invisible until the reveal animation in `onMapReady` shows it.
        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.setVisibility(View.INVISIBLE);

        mMapView.getMapAsync(this);

        // The button stays hidden until `onMapLoaded` animates it in. Its click handler needs
        // `hydrantMapHelper`, which exists only after that callback.
        fab = view.findViewById(R.id.fab);
        fab.hide();

        fab.setVisibility(View.INVISIBLE);

        fab.setOnClickListener(view1 -> hydrantMapHelper.toggleHydrants(mapSettingInputRadius));

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only portrait and landscape changes reload the hydrants, using the current radius.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            hydrantMapHelper.reloadHydrants(mapSettingInputRadius);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Re-reads the radius so a change made on the preferences screen opened from the settings
        // item applies on return.
        fetchMapSettings();
        // Hides the user marker when the location preference is off, or once a location has been
        // received.
        if (user != null && (!pref.getBoolean("emg_show_loc", false) || userLocation != null))
            user.setVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears all markers and shapes and turns off the location layer before the map view is
        // destroyed.
        if (map != null) {
            map.clear();
            map.setMyLocationEnabled(false);
        }

        // Null when the map never finished loading.
        if (hydrantMapHelper != null)
            hydrantMapHelper.clearHydrants();
        hydrantMapHelper = null;
        if (mMapView != null)
            mMapView.onDestroy();

        // The host is assumed to be `MainActivity`; the back arrow is toggled and the activity
        // unlocked as the map goes away.
        if (getActivity() != null) {
            MainActivity act = (MainActivity) getActivity();
            act.toggleArrowBack();
            act.unlock();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emg_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled item still returns the superclass result rather than `true`.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.directions:
                navigateTo();
                break;
            case R.id.settings:
                startActivity(new Intent(getActivity(), EMGPreferences.class));
                break;
            case R.id.note_center:
                centerOnNote();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after the map has rendered. The repository center must exist before the helper is
     * built, because the helper's customer is created from it. In police mode the hydrant button
     * is never shown, so hydrants cannot be toggled.
     */
    @Override
    public void onMapLoaded() {

        if (getActivity() != null) {
            EmergencyNoteRepository repository = new EmergencyNoteRepository(getActivity().getContentResolver());
            centerPoint = repository.fetchCenter(noteId);

            HydrantMapHelperIntent.Customer customer = new HydrantMapHelperIntent.Customer(stationID, centerPoint);
            hydrantMapHelper = new HydrantMapHelper(getActivity(), map, customer);

            if (!pref.getBoolean("police_mode", false)) {
                Animation showFabAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_anim);
                showFabAnim.setInterpolator(new OvershootInterpolator(5));
                fab.setAnimation(showFabAnim);
                showFabAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fab.show();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                fab.startAnimation(showFabAnim);
            }

            // The note id is passed as text and becomes part of the points query's selection.
            new EmgNotePoints().execute(String.valueOf(noteId));
        }
    }

    /**
     * The reveal is delayed 300 ms so the view has been laid out and `getRight`/`getBottom` are
     * non-zero. It starts at (100, 100) with a radius reaching the far corner; for example, right
     * 1080 and bottom 1920 give `hypot` ≈ 2202.9, truncated to 2202.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int cx = mMapView.getRight();
                    int cy = mMapView.getBottom();
                    int finalRadius = (int) Math.hypot(cx, cy);

                    Animator animator = ViewAnimationUtils.createCircularReveal(mMapView, 100, 100, 0, finalRadius);
                    animator.setInterpolator(new DecelerateInterpolator(2f));
                    animator.setDuration(1000);

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mMapView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                } catch (IllegalStateException ignored) {

                }
            }
        }, 300);

        map.setOnMarkerClickListener(EMGMap.this);

        // Without permission or with location services off, a toast is shown and the my-location
        // layer stays disabled.
        if (!isLocationEnabled(getActivity())) {
            Toast.makeText(getActivity(), "Could not Find Location, Check Location Services", Toast.LENGTH_LONG).show();
            map.setMyLocationEnabled(false);
        } else {
            map.setMyLocationEnabled(true);
        }

        map.setTrafficEnabled(true);
        map.setOnCameraChangeListener(this);
        map.setOnMyLocationChangeListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);
        // This registration is what later triggers `onMapLoaded` and the whole note-loading
        // sequence.
        map.setOnMapLoadedCallback(this);
    }

    /**
     * A marker found in the helper's hydrant map is treated as a hydrant; any other marker is
     * treated as the note marker. Returning `true` consumes the tap, so the map applies no default
     * marker handling.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.d("Click Key", marker.getId());

        if (hydrantMapHelper.getHydrants().containsKey(marker)) {
            showHydrantData(hydrantMapHelper.getHydrants().get(marker));
        } else {
            // `start` is parsed with a numeric zone offset and reformatted to a 12-hour US
            // pattern. On a parse failure `startDate` stays empty and the dialog still opens.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            DateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);

            String startDate = new String();
            try {
                Date date = formatter.parse(start);
                startDate = outFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Set up the alert builder
            AlertDialog.Builder builder;
            // Police mode picks the light dialog style; otherwise the dark one is used.
            if (pref.getBoolean("police_mode", false)) {
                builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
            }
            builder.setTitle("Emergency Note Information");

            String msg = "Company Name: " + company +
                    "\nStart Date: " + startDate +
                    "\nEnd Date: " + ttl +
                    "\nName: " + name +
                    "\nDescription: " + desc;
            builder.setMessage(msg);

            builder.show();
        }

        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    private void showHydrantData(Hydrant hydrant) {
        listener.onHydrantClicked(hydrant);
    }

    /**
     * The preference is stored as a string; the default "3" gives 3000. A non-numeric value makes
     * `Integer.valueOf` throw `NumberFormatException`.
     */
    private void fetchMapSettings() {
        mapSettingInputRadius = Integer.valueOf(pref.getString("emg_hyd_rad", "3")) * 1000;
    }

    @Override
    public void onMyLocationChange(Location location) {
        userLocation = location;
    }

    /**
     * Fits the camera to the note's bounds with 10 px padding when they exist, otherwise zooms to
     * level 17 on the center. Without a map, or with neither value set, it does nothing.
     */
    private void centerOnNote() {
        if (map != null && northEast != null && southWest != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(southWest, northEast), 10));
        } else if (map != null && centerPoint != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(centerPoint)
                    .zoom(17)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Opens turn-by-turn navigation to `centerPoint` through a `google.navigation:` URI. Any
     * exception is ignored, such as no app handling the intent or a null center, so the menu tap
     * simply does nothing.
     */
    private void navigateTo() {
        try {
            // Launch Google Maps
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + centerPoint.latitude + "," + centerPoint.longitude));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the provider queries off the main thread. Every map change is posted to a main-looper
     * `Handler`, because `GoogleMap` objects may only be touched on the main thread.
     */
    private class EmgNotePoints extends AsyncTask<String, Void, Void> {

        /**
         * Bounding box of the note's points, seeded from the first row so the 0.0 defaults never
         * enter the comparison.
         */
        double minLat = 0.0, maxLat = 0.0, minLon = 0.0, maxLon = 0.0;

        @Override
        protected Void doInBackground(String... params) {
            LatLng singlePoint = null;

            Cursor points = null;

            // The note id is concatenated straight into the selection; a detached fragment leaves
            // `points` null and nothing is drawn.
            if (getActivity() != null)
                points = getActivity().getContentResolver().query(
                        EMGNotes.EMG_POINTS_URI,
                        new String[]{
                                "latitude",
                                "logitude"
                        },
                        "note_id=" + params[0],
                        null,
                        null
                );

            // Example: rows (1,2), (3,0) and (2,5) give lat 1..3 and lon 0..5, so the box becomes
            // NE (3,5) and SW (1,0).
            if (points != null && points.moveToFirst()) {
                maxLat = points.getDouble(0);
                minLat = points.getDouble(0);

                maxLon = points.getDouble(1);
                minLon = points.getDouble(1);

                do {
                    // After the loop this holds the last row; it matters only in the single-point
                    // branch.
                    singlePoint = new LatLng(points.getDouble(0), points.getDouble(1));

                    if (points.getDouble(0) > maxLat)
                        maxLat = points.getDouble(0);
                    if (points.getDouble(0) < minLat)
                        minLat = points.getDouble(0);
                    if (points.getDouble(1) > maxLon)
                        maxLon = points.getDouble(1);
                    if (points.getDouble(1) < minLon)
                        minLon = points.getDouble(1);
                } while (points.moveToNext());

                // Rewinds the cursor for a second pass that collects the polygon vertices in row
                // order.
                if (points.moveToFirst()) {
                    if (points.getCount() > 1) {
                        northEast = new LatLng(maxLat, maxLon);
                        southWest = new LatLng(minLat, minLon);

                        ArrayList<LatLng> polygonPoints = new ArrayList<>();

                        do {
                            polygonPoints.add(new LatLng(points.getDouble(0), points.getDouble(1)));
                        } while (points.moveToNext());

                        if (getActivity() != null) {
                            // The fill is ARGB with alpha 0x50, roughly 31% opaque, so the map
                            // shows through the red-outlined shape.
                            new Handler(getActivity().getMainLooper()).post(() -> map.addPolygon(new PolygonOptions()
                                    .addAll(polygonPoints)
                                    .strokeWidth(3)
                                    .strokeColor(Color.RED)
                                    .fillColor(0x500011ff)));
                        }

                        // With more than one point, the marker position comes from the notes table
                        // rather than from the points.
                        Cursor center = null;
                        if (getActivity() != null) {
                            center = getActivity().getContentResolver().query(EMGNotes.EMGNOTES_URI,
                                    new String[]{
                                            "latitude",
                                            "longitude"
                                    },
                                    "note_id=" + params[0],
                                    null,
                                    null
                            );
                        }

                        if (center != null && center.moveToFirst()) {
                            // Replaces the repository center read in `onMapLoaded`; this is the
                            // value later used for navigation and camera fallback.
                            centerPoint = new LatLng(center.getFloat(0), center.getFloat(1));
                            if (getActivity() != null)
                                new Handler(getActivity().getMainLooper()).post(() -> {
                                    if (centerPoint != null)
                                        map.addMarker(new MarkerOptions().position(centerPoint)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.emg_point)));
                                });

                            center.close();
                        }
                    } else {
                        // With exactly one point, that point becomes both the center and the
                        // marker position, and the bounds stay null.
                        centerPoint = singlePoint;
                        if (getActivity() != null)
                            new Handler(getActivity().getMainLooper()).post(() -> {
                                Marker centerMarker = map.addMarker(new MarkerOptions().position(centerPoint)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.emg_point)));
                                Log.d("Marker key", centerMarker.getId());
                            });
                    }
                }

                points.close();
            }
            return null;
        }

        /**
         * Runs on the main thread after `doInBackground` returns, so the bounds or center it set
         * are visible to `centerOnNote`.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Center camera on the note
            centerOnNote();
        }
    }

    /**
     * Requires a location permission first. If the `LOCATION_MODE` setting is missing, the mode
     * stays 0, which equals `LOCATION_MODE_OFF`, so the result is `false`.
     */
    private boolean isLocationEnabled(Context context) {
        if (!isLocationAllowed(getContext()))
            return false;

        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Either fine or coarse permission counts as allowed.
     */
    private boolean isLocationAllowed(Context context) {
        return isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION") ||
                isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    private boolean isPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the reveal in reverse, shrinking from the far corner to (100, 100) over 700 ms. When it
     * ends, the view is hidden and the activity is relaunched if the screen was opened from a
     * notification; otherwise the back stack is popped.
     */
    public void hideMap() {
        int cx = view.getRight();
        int cy = view.getBottom();
        int finalRadius = (int) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(view, 100, 100, finalRadius, 0);

        anim.setInterpolator(new AccelerateInterpolator(2f));
        anim.setDuration(700);

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.INVISIBLE);
                if (getActivity() != null) {
                    if (MainActivity.isEmgOpenedFromNotif)
                        reLaunchEmgFrag(getContext());
                    else
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        anim.start();
    }

    /**
     * Starts `MainActivity` again with the "emg" extra set to `true`.
     */
    private void reLaunchEmgFrag(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("emg", true);
        startActivity(intent);
    }
}
