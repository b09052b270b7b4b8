/*
 * Shows one incident on a Google map inside a fragment, along with nearby hydrants, and offers
 * street view and driving directions. onCreateView starts the MapView hidden and requests the map.
 * onMapReady wires the listeners and takes the location and address from the arguments. It then
 * either places the incident marker at once or resolves the address through GetLatLngFromAddress,
 * with the API service's fetchAddress as a second fallback. Once a position exists, the marker is
 * added, the camera moves there and a HydrantMapHelper is built. The floating button and
 * onMapLoaded then toggle hydrants, while fetchMapSettings reapplies map type, hydrant radius and
 * zoom from shared preferences.
 */
package ecm2.android.Fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import ecm2.android.API.ECM2APIService;
import ecm2.android.Helpers.HydrantMapHelper;
import ecm2.android.Helpers.HydrantMapHelperIntent;
import ecm2.android.IncidentInfoWindow;
import ecm2.android.LocationPreferences;
import ecm2.android.MainActivity;
import ecm2.android.Models.Hydrant;
import ecm2.android.Models.Incident;
import ecm2.android.Providers.Messages;
import ecm2.android.R;
import ecm2.android.Repositories.MessageRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself as the map's ready, loaded, marker-click, info-window-click,
 * my-location and camera-change callback; the camera-change callback does nothing.
 */
public class IncidentMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLoadedCallback {


    /**
     * Set in onMapReady and null before that; the marker, camera and hydrant code all run after
     * onMapReady has stored it.
     */
    private GoogleMap googleMap;
    /**
     * Comes from the "location" argument, the geocoder result or the API address, and stays null
     * until one of those succeeds; goToIncident shows a toast and zoomLevelSet does nothing while
     * it is null.
     */
    private LatLng incidentLocation;
    /**
     * The host activity, cast in onAttach; onMarkerClick passes clicked hydrants to it.
     */
    EditingMap.OnHydrantClickListener listener;
    /**
     * The last fix from onMyLocationChange; it stays null until the map reports a position, and
     * goToUserLocation returns early while it is null.
     */
    private Location userLocation;
    /**
     * Read from the "messageId" argument; it keys the content-row update, the repository lookup
     * and the fetchAddress request.
     */
    private long incidentID;
    private Marker incidentMarker;
    /**
     * Used as the marker snippet, the geocoder input, the navigation query and the address written
     * back to the incident row.
     */
    private String incAddress;
    /**
     * The radius passed to toggleHydrants, equal to the "inc_map_rad" preference times 1000, so
     * "2" gives 2000; it is 0 until fetchMapSettings first runs.
     */
    private int mapSettingInputRadius;

    private SharedPreferences pref;
    /**
     * The host activity, cast in onAttach; it receives the incident location when the incident
     * info window is clicked.
     */
    private OnStreetViewClickListener streetViewListener;

    private MapView mapView;
    private FloatingActionButton fab;

    /**
     * Stays null until an incident position is known and the incident row is found; the fab click
     * and marker click both check for null first.
     */
    private HydrantMapHelper hydrantMapHelper = null;
    /**
     * The camera zoom used by goToIncident and goToUserLocation; it starts at 10 and becomes the
     * preference plus 9 once fetchMapSettings runs.
     */
    private int zoom = 10;

    /**
     * True between onResume and onPause; hideMap leaves the back stack alone while it is false.
     */
    private boolean isResumed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (EditingMap.OnHydrantClickListener) activity;
            streetViewListener = (OnStreetViewClickListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHydrantClickListener and OnStreetViewClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the directions and settings
        // items would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Kept so hideMap can run its shrink animation on the whole layout.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.incident_map_layout, container, false);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mapView = rootView.findViewById(R.id.map);
        // The MapView gets no saved state and is resumed right away, so the map starts loading
        // before the fragment's own onResume. It stays invisible until the reveal in onMapReady,
        // and getMapAsync leads to that method.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.setVisibility(View.INVISIBLE);
        mapView.getMapAsync(this);

        fab = rootView.findViewById(R.id.fab);
        fab.hide();
        // Before buildHydrantHelper has succeeded the helper is null, and a click does nothing.
        fab.setOnClickListener((View view) -> {
            if (hydrantMapHelper != null) {
                hydrantMapHelper.toggleHydrants(mapSettingInputRadius);
            }
        });
        return rootView;
    }

    private void zoomLevelSet(int z) {
        if (incidentLocation != null && googleMap != null) {
            // The stored preference is offset by 9 before use, so the default of 7 gives camera
            // zoom 16. fetchMapSettings stores the same offset value in zoom even when the
            // location or map is still null.
            zoom = z + 9;
            CameraPosition camera = new CameraPosition.Builder()
                    .target(incidentLocation)
                    .zoom(zoom)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }



    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.toggleIconToArrow();
        }
        // The 300 ms delay lets the MapView be laid out so getRight and getBottom give real sizes.
        // The radius is the diagonal from the origin; for a 1080 by 1920 view it is about 2202,
        // which reaches every corner from the centre at (100, 100). A detached view makes
        // createCircularReveal throw IllegalStateException, and the catch drops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    int finalRadius = (int) Math.hypot(mapView.getRight(), mapView.getBottom());
                    Animator reveal = ViewAnimationUtils.createCircularReveal(mapView,
                            100, 100, 0, finalRadius);
                    reveal.setInterpolator(new DecelerateInterpolator(2));
                    reveal.setDuration(1000);
                    reveal.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view is made visible only when the circle starts growing, so the
                            // map never appears before the reveal.
                            mapView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    reveal.start();
                } catch (IllegalStateException e) {
                }
            }
        }, 300);

        this.googleMap = googleMap;
        if (this.googleMap != null && getActivity() != null) {

            Bundle args = getArguments();
            args.getInt("stationId", 0);
            // The int argument widens into the long field; 0 is used when the argument is missing.
            incidentID = args.getInt("messageId", 0);
            this.googleMap.setOnMarkerClickListener(this);
            // The my-location layer is turned on only when a location permission is granted and
            // location mode is not off; otherwise the user gets a toast.
            if (!isLocationEnabled(getActivity())) {
                Toast.makeText(getActivity(), "Could not Find Location, Check Location Services",
                        Toast.LENGTH_LONG).show();
                this.googleMap.setMyLocationEnabled(false);
            } else {
                this.googleMap.setMyLocationEnabled(true);
            }
            this.googleMap.setTrafficEnabled(true);
            this.googleMap.setOnCameraChangeListener(this);
            this.googleMap.setOnMyLocationChangeListener(this);
            this.googleMap.setIndoorEnabled(true);
            this.googleMap.setOnInfoWindowClickListener(this);
            this.googleMap.setInfoWindowAdapter(new IncidentInfoWindow(getActivity()));
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            // onMapLoaded animates the fab in and applies the preferences once tiles have loaded.
            this.googleMap.setOnMapLoadedCallback(this);

            incidentLocation = args.getParcelable("location");
            incAddress = args.getString("address");


            // A latitude or longitude of exactly 0.0 counts as missing, so (0.0, 12.5) takes the
            // geocoding path. The title "Incident" is what onInfoWindowClick matches on.
            if (incidentLocation != null && incidentLocation.latitude != 0.0 && incidentLocation.longitude != 0.0) {
                incidentMarker = this.googleMap.addMarker(new MarkerOptions()
                        .title("Incident")
                        .snippet(incAddress)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.inc_loc))
                        .position(incidentLocation));
                goToIncident();
                buildHydrantHelper();
            } else {
                // Geocoding runs on a background thread; the marker and hydrant helper are created
                // later in onPostExecute.
                GetLatLngFromAddress task = new GetLatLngFromAddress(incAddress);
                task.execute();
            }


        } else if (getActivity() != null) {
            // When no map is available, the whole host activity is finished after the toast, not
            // just this fragment.
            Toast.makeText(getActivity(), "Error showing map",
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Implemented by the host activity, which receives the incident position for street view.
     */
    public interface OnStreetViewClickListener {
        public void onStreetViewClicked(LatLng incidentLoc);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers titled "Incident" open street view; clicking the info window of a marker
        // with any other title does nothing.
        if (marker.getTitle().equals("Incident")) {
            streetViewListener.onStreetViewClicked(incidentLocation);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {


        if (hydrantMapHelper != null && hydrantMapHelper.getHydrants().containsKey(marker)) {
            Hydrant hydrant = hydrantMapHelper.getHydrants().get(marker);
            listener.onHydrantClicked(hydrant);
            return true;
        }

        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        userLocation = location;
    }

    @Override
    public void onMapLoaded() {
        if (getActivity() != null) {
            Animation fabAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_anim);
            OvershootInterpolator interpolator = new OvershootInterpolator(5);
            fabAnimation.setInterpolator(interpolator);
            fab.setAnimation(fabAnimation);
            fabAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            fab.startAnimation(fabAnimation);
            fetchMapSettings();
            if (hydrantMapHelper != null) {
                hydrantMapHelper.toggleHydrants(mapSettingInputRadius);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        isResumed = true;
        fetchMapSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        isResumed = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.toggleArrowBack();
            main.unlock();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.incident_map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.directions:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + incAddress));
                    startActivity(i);
                } catch (Exception e) {
                }
                break;

            case R.id.settings:
                Intent mapSettings = new Intent(getActivity(), LocationPreferences.class);
                startActivity(mapSettings);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the incident address into a position off the main thread. A null result makes
     * onPostExecute ask the API service for the address instead.
     */
    public class GetLatLngFromAddress extends AsyncTask<Void, Void, LatLng> {

        String address;
        /**
         * Holds the fetchAddress subscription made in onPostExecute.
         */
        CompositeDisposable disposeBag = new CompositeDisposable();

        public GetLatLngFromAddress(String address) {
            this.address = address;
        }

        @Override
        protected LatLng doInBackground(Void... params) {
            if (getActivity() != null) {
                if (address != null) {
                    Geocoder coder = new Geocoder(getActivity(), Locale.US);
                    List<Address> addresses;
                    try {
                        // Asks for at most one match, using US locale rules.
                        addresses = coder.getFromLocationName(address, 1);
                        if (addresses.size() > 0) {
                            if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "Address has no location",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (IOException ex) {
                    }

                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error getting address",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng location) {
            super.onPostExecute(location);
            if (getActivity() != null) {
                if (location != null) {
                    incidentLocation = location;
                    ContentValues values = new ContentValues();
                    values.put("lat", incidentLocation.latitude);
                    values.put("lng", incidentLocation.longitude);
                    values.put("address", incAddress);
                    getActivity().getContentResolver().update(Messages.INCIDENTS_URI,
                            values, "message_id=?", new String[]{String.valueOf(incidentID)});
                    incidentMarker = googleMap.addMarker(new MarkerOptions()
                            .title("Incident")
                            .snippet(incAddress)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.inc_loc))
                            .position(location));
                    goToIncident();
                    buildHydrantHelper();
                } else {
                    // The success branch runs on the main thread because of observeOn. On error
                    // the user sees a toast and the camera moves to the user's last fix, if there
                    // is one.
                    disposeBag.add(ECM2APIService.getShared().fetchAddress(incidentID)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(address -> {
                                        incidentLocation = new LatLng(address.getLatitude(), address.getLongitude());
                                        // fetchAddress has stored the position in the incident row,
                                        // which the hydrant helper reads.
                                        plotIncident();
                                        if (getActivity() != null) {
                                            buildHydrantHelper();
                                        }
                                    },
                                    e -> {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "No valid address.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        goToUserLocation();
                                    }));
                }
            }
        }
    }

    /**
     * Returns false when neither location permission is granted. If the LOCATION_MODE setting is
     * missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so the result is also false.
     */
    private boolean isLocationEnabled(FragmentActivity activity) {

        if (!isLocationAllowed(getContext())) {
            return false;
        }

        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
            return true;
        }

        return false;
    }

    /**
     * Animates to the incident at the current zoom; with no incident position it only shows a
     * toast.
     */
    private void goToIncident() {
        if (incidentLocation != null) {
            CameraPosition camera = new CameraPosition.Builder()
                    .target(incidentLocation)
                    .zoom(zoom)
                    .build();
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
            }
        } else {
            Toast.makeText(getActivity(), "Error finding incident location",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void goToUserLocation() {
        // no fix has been received yet when location is disabled or not granted
        if (userLocation == null) {
            return;
        }
        LatLng latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        CameraPosition camera = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
    }

    /**
     * Any style value other than the three named ones, including the default "Road View", selects
     * the normal map. With defaults, radius "1" becomes 1000 and zoom 7 becomes 16. A radius
     * string that is not an integer makes Integer.valueOf throw NumberFormatException. The zoom
     * field is updated even when zoomLevelSet cannot animate because the map or location is still
     * null.
     */
    private void fetchMapSettings() {
        if (googleMap != null) {
            if (pref.getString("inc_map_style", "Road View").equals("Satellite View")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (pref.getString("inc_map_style", "Road View").equals("Hybrid View")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (pref.getString("inc_map_style", "Road View").equals("Terrain View")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
        int mapInputRadius = Integer.valueOf(pref.getString("inc_map_rad", "1"));
        mapSettingInputRadius = mapInputRadius * 1000;
        int zoomLevel = pref.getInt("inc_map_def_zoom", 7);
        zoom = zoomLevel + 9;
        zoomLevelSet(zoomLevel);
    }

    /**
     * Public exit animation: the layout shrinks toward (100, 100) over 700 ms and is then hidden.
     * It pops this fragment's back stack entry, or falls back to onBackPressed when the stack is
     * empty. Nothing is popped unless the fragment is attached and resumed.
     */
    public void hideMap() {

        int finalRadius = (int) Math.hypot(rootView.getRight(), rootView.getBottom());

        // shrink the view from its full radius down to zero
        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, 100, 100, finalRadius, 0);
        anim.setInterpolator(new AccelerateInterpolator(2));
        anim.setDuration(700);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.INVISIBLE);
                if (getActivity() != null && isResumed) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        getActivity().onBackPressed();
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * True when either fine or coarse location permission is granted.
     */
    private boolean isLocationAllowed(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean isPermissionGranted(Context context, String permission) {
        return (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Used by the fetchAddress success path. It adds the incident marker and moves the camera
     * there, or shows a toast and moves to the user's location when no position is set.
     */
    private void plotIncident() {
        if (getActivity() != null) {
            if(incidentLocation != null) {
                incidentMarker = googleMap.addMarker(new MarkerOptions()
                        .title("Incident")
                        .snippet(incAddress)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.inc_loc))
                        .position(incidentLocation));
                goToIncident();
            } else {
                Toast.makeText(getActivity(), "No valid address.", Toast.LENGTH_LONG).show();
                goToUserLocation();
            }
        }
    }

    /**
     * Looks up the incident row by incidentID through MessageRepository. If there is no row, it
     * returns and leaves the helper null. Otherwise the helper is bound to the current map.
     * Callers check getActivity() first, because it is used here without a null check.
     */
    private void buildHydrantHelper() {
        MessageRepository repository = new MessageRepository(getActivity().getContentResolver());
        Incident inc = repository.fetchIncident(incidentID);
        if (inc == null) {
            return;
        }
        HydrantMapHelperIntent.Incident helperIncident = new HydrantMapHelperIntent.Incident(inc);
        hydrantMapHelper = new HydrantMapHelper(getActivity(), googleMap, helperIncident);
    }
}
