package ecm2.android.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecm2.android.API.ECM2APIResult;
import ecm2.android.API.ECM2APIService;
import ecm2.android.Models.Hydrant;
import ecm2.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Fragment for editing map

public class EditingMap extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    // Disposebag for rx
    private CompositeDisposable disposeBag = new CompositeDisposable();
    // ECM2 customer id
    private int customerID;
    // List of hydrants
    private Map<String, Hydrant> hydrantList = new HashMap<String, Hydrant>();
    /**
     * Null until onMapReady, so every use outside the map callbacks checks it first.
     */
    private GoogleMap map;
    private MapView mapView;
    OnHydrantClickListener listener;
    private ProgressDialog mLoader;
    private FloatingActionButton fab;
    /**
     * Set only in fetchMapSettings from the "editing_map_radius" preference and sent with every
     * fetch and save request.
     */
    private int mapSettingInputRadius;
    private SharedPreferences pref;
    /**
     * Static, so it is shared by every instance. When true, the next successful save completion
     * finishes the host activity and resets it; a failed save only resets it.
     */
    public static boolean isBackActive;
    private float zoom = 10f; // Default map level if not set.
    /**
     * When true, the next location update recenters and refetches even after the first fix.
     * onMyLocationChange sets it back to false.
     */
    private boolean fromPref = false;
    /**
     * False until the first location update after onResume. Only that update moves the camera and
     * fetches, so later updates don't pull the view back to the user.
     */
    private Boolean initialFix = false;
    private Location userLocation;
    /**
     * Blocks the FAB from adding a second unsaved hydrant. refreshMap clears it once a save is
     * issued. A long-press sets it but does not check it.
     */
    private boolean newHydrantOnMap = false; // Was a new hydrant added?
    /**
     * The most recent red marker made by newHydrant. When it is non-null after a successful save,
     * the "Hydrant saved." toast is shown and the marker turns black.
     */
    private Marker newHydrantMarker; // Current "new" marker

    public interface OnHydrantClickListener {
        void onHydrantClicked(Hydrant hydrant);
    }

    /**
     * customerID stays 0 when there are no arguments or no "station" key.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            customerID = args.getInt("station",0);
        }
    }

    /**
     * The host activity must implement OnHydrantClickListener; otherwise attaching fails at once
     * instead of on the first marker tap.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnHydrantClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHydrantClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize views
        View rootView = inflater.inflate(R.layout.emg_note_map, container, false);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mLoader = new ProgressDialog(getActivity());
        // Get map view
        mapView = rootView.findViewById(R.id.map);
        // The MapView gets no saved state and is resumed straight away; the fragment's resume,
        // pause, low-memory and destroy calls are forwarded to it as well.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
        fab = rootView.findViewById(R.id.fab);
        // Stays hidden until onMapLoaded animates it in.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener((view) -> {
            // Add hydrant floating action button
            addHydrant();
        });
        return rootView;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Override marker click
        if (hydrantList.containsKey(marker.getId())) {
            // Get hydrant object from id
            Hydrant hyd = hydrantList.get(marker.getId());
            // Notify the listener of the tapped hydrant
            listener.onHydrantClicked(hyd);
        }
        // Returning false still lets the map run its default marker-click behaviour after the
        // listener is told.
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Reacts only to the first fix after onResume or to a fix forced by fromPref.
        if (!initialFix || fromPref) {
            userLocation = location;
            // userLocation must be set before fetchHydrants, which reads it without a null check.
            goToUserLocation();
            fetchHydrants();
            fromPref = false;
            initialFix = true;
        }
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // New hydrants need a location because save and fetch both build their request center from
        // userLocation.
        if (userLocation != null) {
            // New hydrant added
            newHydrantOnMap = true;
            // New hydrant object
            Hydrant hydrant = new Hydrant();
            // hydId "0" marks a hydrant not yet in the database, and saveHydrants always sends
            // such entries.
            hydrant.hydId = "0";
            hydrant.hydLoc = point;
            hydrant.hydName = "";
            hydrant.hydDesc = "";
            hydrant.hydDia = "0";
            hydrant.hydFlow = "0";
            hydrant.hydPress = "0";
            hydrant.hydColor = "green";
            hydrant.hydUpdate = "";
            hydrant.markerColor = "red";
            hydrant.edited = true;
            // Make marker
            hydrant.marker = newHydrant(point);
            // Keep track of it using id
            hydrantList.put(hydrant.marker.getId(), hydrant);
        } else {
            showToast("Please wait while we get your location.");
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Check if its our marker
        if (hydrantList.containsKey(marker.getId())) {
            Hydrant dragged = hydrantList.get(marker.getId());
            if (dragged != null) {
                // Fetched ("black") or edited ("blue") entries get a new blue marker at the drop
                // point. New ("red") entries keep their marker and only take the new position.
                if (dragged.markerColor.equals("black") || dragged.markerColor.equals("blue")) {
                    // A fetched hydrant was moved: replace its marker with a blue (edited) one
                    dragged.edited = true;
                    dragged.markerColor = "blue";
                    Marker fetchedMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.blue)).draggable(true).position(marker.getPosition()));
                    dragged.marker = fetchedMarker;
                    dragged.hydLoc = fetchedMarker.getPosition();
                    // Store under the new id before dropping the old key. Both keys point to the
                    // same Hydrant, so nothing is lost in between.
                    hydrantList.put(fetchedMarker.getId(), dragged);
                    // remove old markers id from hydrant list
                    hydrantList.remove(marker.getId());
                    // remove old marker
                    marker.remove();
                } else {
                    dragged.hydLoc = marker.getPosition();
                }
            }
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Reset initial fix so we center back on user
        initialFix = false;
        // Fetch the map user wants
        fetchMapSettings();
    }

    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (this.map != null) {
            // Clear markers
            this.map.clear();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapLoaded() {
        // Fab animation
        Animation showFab = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_anim);
        // Tension 5 gives a strong overshoot as the FAB appears.
        showFab.setInterpolator(new OvershootInterpolator(5));
        fab.setAnimation(showFab);
        showFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the animation starts, so the button appears as it animates in
                // rather than before.
                fab.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fab.startAnimation(showFab);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map is ready, call all setup: location, marker events, camera events etc.
        this.map = googleMap;
        this.map.setOnMarkerClickListener(this);
        this.map.setTrafficEnabled(true);
        this.map.setOnCameraChangeListener(this);
        this.map.setOnMyLocationChangeListener(this);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMarkerDragListener(this);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.setOnMapLoadedCallback(this);
        // Enabled only if fine or coarse permission is already granted; nothing is requested here.
        // Without it no location updates arrive, so onMyLocationChange never runs the first fetch.
        boolean locationEnabled = isLocationEnabled(getContext());
        this.map.setMyLocationEnabled(locationEnabled);
        // Also called from onResume, because the map type can only be applied once the map exists.
        fetchMapSettings();
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Clean up map and location when dismissed
        if (this.map != null) {
            if (this.map.isMyLocationEnabled()) {
                this.map.setMyLocationEnabled(false);
            }
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Map type needs the map, but radius and zoom are read whenever there is an activity. Lines
     * after the inner block use the pref field set in onCreateView.
     */
    private void fetchMapSettings() {
        if (getActivity() != null) {
            if (this.map != null) {
                // Get map look and feel
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Unknown stored values fall back to the normal road map, the same as "Road View".
                String mapType = pref.getString("editing_map_view", "Road View");
                switch (mapType) {
                    case "Satellite View":
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case "Road View":
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case "Hybrid View":
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case "Terrain View":
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    default:
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException.
            String radius = pref.getString("editing_map_radius", "1");
            if (Integer.valueOf(radius) >= 1 && Integer.valueOf(radius) >= 50) {
                // For example, "50" gives 5,000,000, while "1" takes the else branch and gives
                // 1,000.
                mapSettingInputRadius = Integer.valueOf(radius) * 100000;
            } else {
                mapSettingInputRadius = Integer.valueOf(radius) * 1000;
            }
            // Default index 14 is outside the cases in zoomLevelSet, so zoom keeps its current
            // value (10 at start).
            zoomLevelSet(pref.getInt("editing_default_zoom", 14));
        }
    }

    /**
     * Does nothing until both a location and the map exist. It uses the zoom value current at call
     * time.
     */
    private void goToUserLocation() {
        if (userLocation != null && map != null) {
            LatLng myLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            CameraPosition camPos = new CameraPosition.Builder().target(myLatLng).zoom(zoom).build();
            CameraUpdate cam = CameraUpdateFactory.newCameraPosition(camPos);
            map.animateCamera(cam);
        }
    }

    /**
     * Maps a preference index to a zoom level of index + 9 for 0..13; for example, 5 gives 14. Any
     * other index leaves zoom and the camera unchanged.
     */
    private void zoomLevelSet(int level) {
        switch (level) {
            case 1:
                zoom = 10f;
                goToUserLocation();
                break;
            case 2:
                zoom = 11f;
                goToUserLocation();
                break;
            case 3:
                zoom = 12f;
                goToUserLocation();
                break;
            case 4:
                zoom = 13f;
                goToUserLocation();
                break;
            case 5:
                zoom = 14f;
                goToUserLocation();
                break;
            case 6:
                zoom = 15f;
                goToUserLocation();
                break;
            case 7:
                zoom = 16f;
                goToUserLocation();
                break;
            case 8:
                zoom = 17f;
                goToUserLocation();
                break;
            case 9:
                zoom = 18f;
                goToUserLocation();
                break;
            case 10:
                zoom = 19f;
                goToUserLocation();
                break;
            case 11:
                zoom = 20f;
                goToUserLocation();
                break;
            case 12:
                zoom = 21f;
                goToUserLocation();
                break;
            case 13:
                zoom = 22f;
                goToUserLocation();
                break;
            case 0:
                zoom = 9f;
                goToUserLocation();
                break;
        }
    }

    public void refreshMap() {
        // Refresh the map given current and updated settings
        fetchMapSettings();
        // With pending edits, the save's completion triggers the refetch. Otherwise markers and
        // entries are dropped and fetched again right away.
        if (this.hasActiveEdits()) {
           saveHydrants();
           // Cleared as soon as the save is issued, not when it succeeds.
           newHydrantOnMap = false;
        } else {
            hydrantList.clear();
            this.map.clear();
            fetchHydrants();
        }
    }

    private Marker plotFetchedHydrant(LatLng position) {
        // Load given hydrant marker from fetch onto map
        return this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.black)).draggable(true).position(position));
    }

    private void addHydrant() {
        // Create new hydrant
        if (!newHydrantOnMap) {
            if (userLocation != null) {
                newHydrantOnMap = true;
                // Empty hydrant obj
                Hydrant hydrant = new Hydrant();
                // Hydrant ID not set yet, set to "0".
                hydrant.hydId = "0";
                // Hydrant location (user's)
                hydrant.hydLoc = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                // Add blankables
                hydrant.hydName = "";
                hydrant.hydDesc = "";
                // Zero diameter
                hydrant.hydDia = "0";
                // Zero flow
                hydrant.hydFlow = "0";
                // Zero press
                hydrant.hydPress = "0";
                // Green status
                hydrant.hydColor = "green";
                // Updated blank
                hydrant.hydUpdate = "";
                // Red marker
                hydrant.markerColor = "red";
                // It's edited, we will save it.
                hydrant.edited = true;
                // Make marker for map
                hydrant.marker = newHydrant(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                // Store hydrant object in list (id,hyd)
                hydrantList.put(hydrant.marker.getId(), hydrant);
            } else {
                showToast("Please wait while we get your location.");
            }
        } else {
            // A hydrant was already added, tell user to save our sync hydrant
            Toast.makeText(getActivity(), "Please sync the newest hydrant before adding another.", Toast.LENGTH_LONG).show();
        }
    }

    public void hydrantUpdated(Bundle args) {
        // User can delete through editing or edit with new info in editing
        // Args = hydrant bundle
        String id = args.getString("markerId");
        // A missing "deleted" key counts as an edit. An id not in hydrantList is ignored.
        boolean deleted = args.getBoolean("deleted", false);
        String color = args.getString("color");
        String name = args.getString("name");
        String press = args.getString("press");
        String flow = args.getString("flow");
        String diameter = args.getString("diameter");
        String desc = args.getString("desc");
        // Get hydrant in map based on marker id
        Hydrant updated = hydrantList.get(id);
        if (updated != null) {
            if (deleted) {
                // Only a new ("0") entry is dropped outright. Any other deleted entry stays listed
                // and flagged, so the next save sends its deletion.
                if (updated.hydId.equals("0")) {
                    // It was never saved to database, we can simply remove it from our hyd store and the map
                    hydrantList.remove(updated.marker.getId());
                    updated.marker.remove();
                } else {
                    // It was fetched from database, delete its ID from database when syncing
                    updated.deleted = true;
                    updated.marker.remove();
                }
            } else {
                // Get basic info
                updated.markerColor = "blue";
                updated.hydColor = color;
                updated.hydName = name;
                updated.hydPress = press;
                updated.hydFlow = flow;
                updated.hydDesc = desc;
                updated.hydDia = diameter;
                updated.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue));
            }
            // Set for deletions too, so hasActiveEdits makes refreshMap save rather than refetch.
            updated.edited = true;
        }
    }

    private void updateHydrantColorOnSave() {
        if (newHydrantMarker != null) {
            // Any exception from setIcon is swallowed; the reference is cleared only if setIcon
            // succeeds.
            try {
                newHydrantMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.black));
                newHydrantMarker = null;
            } catch (Exception ignored) {
            }
        }
    }

    // Custom marker UI
    private Marker newHydrant(LatLng position) {
        // Only the latest new marker is tracked; a later call replaces the reference.
        newHydrantMarker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.red)).draggable(true));
        return newHydrantMarker;
    }

    private void fetchHydrants() {
        // Get hydrants for customer near our current location within our map setting's radius
        mLoader.setMessage("Loading...");
        mLoader.show();
        // userLocation must be non-null here; callers reach this only after a location fix.
        LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        Disposable disposable = ECM2APIService.getShared().fetchHydrants(customerID, mapSettingInputRadius, userLatLng)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Runs after success or error, so the loader is always dismissed.
                    mLoader.dismiss();
                })
                .subscribe(this::handleHydrantsResult, this::handleHydrantsError);
        disposeBag.add(disposable);
    }

    private void handleHydrantsResult(ECM2APIResult.Hydrants result) {
        // An empty result leaves the current markers and entries alone. A non-empty one replaces
        // both entirely, dropping any unsaved local edits.
        if (!result.getHydrants().isEmpty()) {
            // Clear map markers
            this.map.clear();
            // Clear hydrant map
            hydrantList.clear();
            for (Hydrant hyd : result.getHydrants()) {
                // plot the marker
                hyd.marker = plotFetchedHydrant(hyd.hydLoc);
                // store it for map interaction
                hydrantList.put(hyd.marker.getId(), hyd);
            }
        } else {
            showToast("No hydrant data found in vicinity.");

        }
    }

    private void handleHydrantsError(Throwable err) {
        showToast("No hydrant data found in vicinity.");
    }

    public void saveHydrants() {
        List<Hydrant> edits = new ArrayList<>();
        for (Hydrant hydrant : hydrantList.values()) {
            // Picks new ("0"), edited or moved ("blue") and deleted entries. An empty list is
            // still sent.
            if (hydrant.hydId.equals("0")) {
                // needs adding to database
                edits.add(hydrant);
            } else if (hydrant.markerColor.equals("blue")) {
                // this is a fetch hydrant we edited or placed the marker on
                edits.add(hydrant);
            } else if (hydrant.deleted) {
                // this is marked for deletion
                edits.add(hydrant);
            }
        }
        sendHydrants(edits);
    }

    private void sendHydrants(List<Hydrant> edits) {
        // Save Hydrants to server and receive changes back, refreshing map
        mLoader.setMessage("Loading...");
        mLoader.show();
        LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        Disposable disposable = ECM2APIService.getShared().sendHydrants(edits, customerID, mapSettingInputRadius, userLatLng)
                .observeOn(AndroidSchedulers.mainThread())
                // when we are done with sending we can view the changes
                .doFinally(this::handleSendHydrantsCompletion)
                .subscribe(this::handleSendHydrantsResult, this::handleSendHydrantsError);
        disposeBag.add(disposable);
    }

    private void handleSendHydrantsResult() {
        // Edits were saved, refresh map to show our edits
        if (newHydrantMarker != null) {
            updateHydrantColorOnSave();
            showToast("Hydrant saved.");
        }
        // Clear all markers
        for (Hydrant hydrant : hydrantList.values()) {
            // Every marker is removed and the list emptied before the refetch, so server ids
            // replace the "0" placeholders.
            hydrant.marker.remove();
        }
        // Clear edit list
        hydrantList.clear();
        // Fetch the list again to get hydrant ID from server for newly plotted hydrants
        // Get newly added hydrants building hydrant list
       fetchHydrants();
    }

    private void handleSendHydrantsError(Throwable err) {
            showToast("No hydrant data found in vicinity.");
            isBackActive = false;
    }

    private void handleSendHydrantsCompletion() {
        mLoader.dismiss();
        if (isBackActive) {
            // Reset before finishing so the static flag does not carry over to the next instance.
            isBackActive = false;
            // If the back button was pressed close activity after saving edits
            getActivity().finish();
        }
    }

    private void showToast(String msg) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public boolean hasActiveEdits() {
        // True if any entry has edited set, including deleted entries.
        for (Hydrant hydrant : this.hydrantList.values()) {
            if (hydrant.edited) {
                return true;
            }
        }
        return false;
    }

    // GPS Stuff //

    private boolean isLocationEnabled(Context context) {
        // Either fine or coarse permission is enough to enable the my-location layer.
        return isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION") || isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    private boolean isPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
