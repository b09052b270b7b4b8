/*
 * Shows one incident to a responder and carries out what they choose to do about it. The activity
 * hosts a detail fragment, opens a map, Street View, hydrant and station dialogs on request, and
 * launches the camera with a file under DCIM. When the user picks a response, it takes the
 * device's location from the fused location client and runs ETATask to ask a directions service
 * for a driving time. It then passes the response code, both coordinates, the station id and an
 * arrival time to RespondingService. A Messenger wrapping ResponseHandler carries the service's
 * reply back to the activity, which then either plays an error sound or shows a toast and
 * finishes. On start, a second client built on the Wearable API sends "/cancelnotif" to every
 * connected wearable node.
 */
package ecm2.android;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import ecm2.android.Dialogs.HydrantInfoDialog;
import ecm2.android.Dialogs.RespondingToDialog;
import ecm2.android.Dialogs.StationListDialog;
import ecm2.android.Fragments.EditingMap;
import ecm2.android.Fragments.IncidentDetailFrag;
import ecm2.android.Fragments.IncidentMapFragment;
import ecm2.android.Fragments.StreetViewFragment;
import ecm2.android.Models.Hydrant;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;
import ecm2.android.Services.GeofenceService;
import ecm2.android.Services.RespondingService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the activity, it acts as the callback target for its fragments and dialogs, the
 * location client's connection and update listener, and a Runnable for the timeout handler, so
 * most of its public methods are entered from those components rather than called here.
 */
public class IncidentDetailActivity extends AppCompatActivity implements RespondingToDialog.OnResponseClickListener,
		IncidentDetailFrag.IncidentDetailsCallbacks, HandlePlayServicesError, IncidentMapFragment.OnStreetViewClickListener,
		EditingMap.OnHydrantClickListener, HydrantInfoDialog.OnHydrantUpdated, StationListDialog.OnStationClicked,
		GoogleApiClient.ConnectionCallbacks, LocationListener, Runnable, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Incident message id held as text; onCreate sets it from the int extra "id", giving "0" when
	 * the extra is missing, and later code parses it back with Integer.parseInt.
	 */
	String id;
	HandlePlayServicesError mError;
	/**
	 * Request codes handed to the Play services error dialogs and resolution intents, one per
	 * error kind, so each result can be told apart in onActivityResult.
	 */
	private int GOOGLE_PLAY_SERVICE_SIGN_IN_CODE = 12,
			GOOGLE_PLAY_SERVICE_UPDATE_CODE = 13,
			GOOGLE_PLAY_SERVICE_DISABLED_CODE = 14,
			GOOGLE_PLAY_SERVICE_MISSING_CODE = 15,
			GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE = 16,
			GOOGLE_PLAY_SERVICE_RESOLUTION_CODE = 17;


	private String stationId;


	LatLng departmentLocation;
	LatLng stationLocation;
	LatLng incidentLocation;
    /**
     * Copied from the "multi" extra in onCreate.
     */
    boolean multi = false;
	String stationName;

	/**
	 * Request code for the camera intent; onActivityResult handles a result only when it carries
	 * this code.
	 */
	private static final int CAMERA_REQUEST = 1888;
    /**
     * File URI of the photo being taken; it is set only in takePhoto and is not saved with
     * instance state, so a new instance of the activity sees null here.
     */
    private Uri photoUri;
	private String photoPath;
	private String deptID;
	long toc;

	private String incAddress;

	/**
	 * Response code sent to RespondingService: "1" for responding to a station, "2" for the scene;
	 * it stays null until one of those callbacks runs.
	 */
	String responding = null;

	/**
	 * Built only when Play services is available; otherwise both clients stay null, which is why
	 * every use checks for null.
	 */
	GoogleApiClient mGoogleLocationApiClient;
	GoogleApiClient mGoogleApiClient;
	private boolean mRequestingLocationUpdates = false;
	/**
	 * When true, onConnected calls getMyLocation once connected, and getMyLocation does not show
	 * its error toast.
	 */
	private boolean isRespondingFromNotification = false;
	LocationRequest mLocReq;

	Handler locationTimeoutHandler;
	private String stationUeid;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo details are read back from preferences because the field values may be gone if
        // the activity was recreated while the camera was in front.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IncidentDetailActivity.this);
        int messageId = prefs.getInt("PhotomessageId", -1);
        Long toc = prefs.getLong("Phototoc", -1);
        String deptID = prefs.getString("PhotodeptID", "-1");
        String photoPath = prefs.getString("Photoabs", "-1");
        Uri uri = Uri.parse(prefs.getString("PhotoURI", "-1"));

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The first branch uses the fields set by takePhoto in this same instance; otherwise,
            // when the saved message id is positive, the values stored in preferences are used.
            if (id != null && photoUri != null) {
                // The broadcast asks the media scanner to index the new file so it shows up in the
                // gallery.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(photoUri);

                this.sendBroadcast(mediaScanIntent);

                Intent photoActivity = new Intent(this, PhotoActivity.class);
                photoActivity.putExtra("messageId", Integer.parseInt(id));
                photoActivity.putExtra("toc", this.toc);
                photoActivity.putExtra("uri", this.photoPath);
                photoActivity.putExtra("deptID", this.deptID);
                startActivity(photoActivity);
            } else if (messageId > 0) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);

                this.sendBroadcast(mediaScanIntent);

                Intent photoActivity = new Intent(this, PhotoActivity.class);
                photoActivity.putExtra("messageId", messageId);
                photoActivity.putExtra("toc", toc);
                photoActivity.putExtra("deptID", deptID);
                photoActivity.putExtra("uri", photoPath);
                startActivity(photoActivity);
            }
            // The stored photo keys are cleared only after a successful camera result; a cancelled
            // capture leaves them in place for the next one.
            prefs.edit().remove("Photoabs").apply();
            prefs.edit().remove("PhotoURI").apply();
            prefs.edit().remove("PhotomessageId").apply();
            prefs.edit().remove("Phototoc").apply();
            prefs.edit().remove("PhotodeptID").apply();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the views would
		// inflate with the default theme.
		boolean isPolice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("police_mode", false);
		if (isPolice) {
			setTheme(R.style.PoliceTheme);
		} else {
			setTheme(R.style.Theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inc_detail_layout);

		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent startingIntent = getIntent();
		id = String.valueOf(startingIntent.getIntExtra("id", 0));
		stationName = startingIntent.getStringExtra("stationName");
		String message = startingIntent.getStringExtra("message");
		toc = startingIntent.getLongExtra("toc", 0);
		deptID = startingIntent.getStringExtra("deptID");
		stationId = startingIntent.getStringExtra("statID");
		stationLocation = startingIntent.getParcelableExtra("stationlocation");
		incidentLocation = startingIntent.getParcelableExtra("location");
		incAddress = startingIntent.getStringExtra("address");
		multi = startingIntent.getBooleanExtra("multi", false);
		departmentLocation = startingIntent.getParcelableExtra("departmentLoc");
		stationUeid = startingIntent.getStringExtra("stationUeid");

		// The fragment manager restores fragments after a configuration change, so a new detail
		// fragment is added only when the container is empty; otherwise a second copy would be
		// stacked.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment frag = new IncidentDetailFrag();
			Bundle fragArgs = new Bundle();
			fragArgs.putString("id", id);
			fragArgs.putString("stationName", stationName);
			fragArgs.putString("message", message);
			fragArgs.putLong("toc", toc);
			fragArgs.putString("deptID", deptID);
			fragArgs.putString("stationId", stationId);
			fragArgs.putParcelable("location", incidentLocation);
			fragArgs.putParcelable("stationlocation", stationLocation);
			fragArgs.putString("ueid", stationUeid);
			frag.setArguments(fragArgs);
			ft.replace(R.id.container, frag
			).commit();
		}

		// Both clients are built only when Play services reports SUCCESS; any other code goes to
		// handleGooglePlayServices, which shows an error dialog or starts a resolution.
		int checkGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (checkGoogle == ConnectionResult.SUCCESS) {
			mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle connectionHint) {
							// Once connected, the client asks for every connected wearable node
							// and sends each one "/cancelnotif" with no payload; a failed send is
							// only logged.
							Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
									new ResultCallback<NodeApi.GetConnectedNodesResult>() {
										@Override
										public void onResult(NodeApi.GetConnectedNodesResult result) {
											for (final Node node : result.getNodes()) {
												Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/cancelnotif", null).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
													@Override
													public void onResult(MessageApi.SendMessageResult result) {
														if (!result.getStatus().isSuccess()) {
															Log.d("ECM2 Wear", "Failed to send response to device");
														}
													}
												});
											}
										}
									}
							);
						}

						@Override
						public void onConnectionSuspended(int i) {

						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {

						}
					})
					.build();
			mGoogleApiClient.connect();

			// The location client uses this activity for its callbacks, so onConnected below runs
			// when it connects.
			mGoogleLocationApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			mGoogleLocationApiClient.connect();
		} else {
			handleGooglePlayServices(checkGoogle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect and disconnect are paired with onStart and onStop, so the clients are released
		// while the activity is not visible and reconnected when it returns.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
		if (mGoogleLocationApiClient != null && !mGoogleLocationApiClient.isConnected()) {
			mGoogleLocationApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		if (mGoogleLocationApiClient != null) {
			mGoogleLocationApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// While the map fragment is showing, Up hides the map instead of closing the activity.
			if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof IncidentMapFragment) {
				((IncidentMapFragment) getSupportFragmentManager().findFragmentById(R.id.container)).hideMap();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRespondingToStationClick(String dept) {
		// The ETA lookup started here completes in onPostExecute on the main thread, which runs
		// after this callback returns, so it reads responding only after the assignment on the
		// next line.
		getMyLocation();
		responding = "1";
	}

	@Override
	public void onRespondingToSceneClick(String dept, LatLng loc) {
		getMyLocation();
		responding = "2";
	}

	/**
	 * Takes the last known fused location and starts ETATask from it toward the incident; mLocReq
	 * is built here but this method registers no updates with it.
	 */
	private void getMyLocation() {
		if (mGoogleLocationApiClient != null && mGoogleLocationApiClient.isConnected()) {
			mLocReq = LocationRequest.create()
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
					.setFastestInterval(500)
					.setInterval(500);
			Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleLocationApiClient);
            // With no last known fix, a Location at latitude 0, longitude 0 is used so that an ETA
            // request and a response are still sent.
            if (loc == null) {
                loc = new Location("");
                loc.setLatitude(0);
                loc.setLongitude(0);
            }
            new ETATask(loc, incidentLocation).execute();

		} else {
			// Without a connected location client nothing is sent; the user gets a toast unless
			// the response came from a notification.
			if (!isRespondingFromNotification){
				Toast.makeText(this, "An error occurred. Please make sure you are connected to the " +
                    "internet and try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRespondingToOtherClick(String dept) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The "Other" choice opens the station list for this department; the pick returns through
		// onStationClicked.
		DialogFragment frag = new StationListDialog();
		Bundle b = new Bundle();
		b.putString("deptID", deptID);
		b.putString("modular", "Other");
		frag.setArguments(b);
		frag.show(ft, null);
	}

	/**
	 * Marks the user as responding to the chosen station, keeps its id, and looks up its
	 * coordinates in the station provider, keeping (0, 0) when the query finds no row or returns
	 * null.
	 */
	@Override
	public void onStationClicked(long station, String dept) {
		// set location to coord of station
		LatLng loc = new LatLng(0, 0);
		getMyLocation();
		responding = "1";
		stationId = String.valueOf(station);
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(Stations.STATION_URI, new String[]{"lat", "lng"}, "dept=? AND station_id=?", new String[]{dept, String.valueOf(station)}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				loc = new LatLng(c.getDouble(c.getColumnIndex("lat")), c.getDouble(c.getColumnIndex("lng")));
			}
			c.close();
		}
		stationLocation = loc;
	}

	@Override
	public void onRespondingUnitClicked(int stationId, String departmentID) {
		LatLng loc = new LatLng(0, 0);
		getMyLocation();
		responding = "1";
		this.stationId = String.valueOf(stationId);
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(Stations.STATION_URI, new String[]{"lat", "lng"}, "dept=? AND station_id=?", new String[]{deptID, this.stationId}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				loc = new LatLng(c.getDouble(c.getColumnIndex("lat")), c.getDouble(c.getColumnIndex("lng")));
			}
			c.close();
		}
		stationLocation = loc;
	}

	@Override
	public void onDefaultStationClicked(int station_id, String deptID) {
		ContentValues vals = new ContentValues();
		vals.put("dftstation", "True");
		ContentResolver cr = getContentResolver();
		cr.update(Stations.STATION_URI, vals, "dept=? AND station_id=?", new String[]{deptID, String.valueOf(station_id)});
	}

	/**
	 * The message id, department, time, file path and URI are saved to preferences before the
	 * camera starts, so onActivityResult can find them even in a recreated activity.
	 */
	private void takePhoto() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("PhotomessageId", Integer.parseInt(id)).apply();
        prefs.edit().putString("PhotodeptID", this.deptID).apply();
        prefs.edit().putLong("Phototoc", this.toc).apply();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File photo;
		File dir_path = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "ECM2");
		// If the ECM2 folder is missing and cannot be created, a toast is shown but the method
		// still builds the file path and starts the camera.
		if (!dir_path.exists() && !dir_path.mkdir()){
			Toast.makeText(this,
					"Please check SD card! Image shot is impossible!",
					Toast.LENGTH_SHORT).show();
			}

		// The file name follows the pattern IMG_yyyyMMdd_HHmmss.jpg, formatted with Locale.US so
		// the digits stay ASCII whatever the device locale.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String photoName = "IMG_" + timeStamp + ".jpg";
		photo = new File(dir_path.getPath() + File.separator + photoName);
		this.photoPath = photo.getAbsolutePath();
        prefs.edit().putString("Photoabs", photoPath).apply();
		photoUri = Uri.fromFile(photo);
        prefs.edit().putString("PhotoURI", photoUri.toString()).apply();
		// The camera is handed a content URI for the file: a file URI leaving the app is refused
		// from Android 7 on. photoUri stays the file URI for the media scanner.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "ecm2.android.fileprovider", photo));
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	@Override
	public void onShowMap() {
		int checkGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (checkGoogle == ConnectionResult.SUCCESS) {
			ContentResolver cr = getContentResolver();
			// Looks for the station's status row of type "1" whose name matches stationName; the
			// map opens only when that row's permissions text contains "M", so "RM" allows it and
			// "R" does not.
			Cursor c = cr.query(StatusList.STATUS_URI, new String[]{"name", "permissions", "ecm2id"},
					"type=? AND name=?", new String[]{"1", stationName}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					if (c.getString(c.getColumnIndex("permissions")).contains("M")) {
                        // Column index 2 is ecm2id, the third name in the projection, and it is
                        // passed to the map as its department id.
                        int deptID = c.getInt(2);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment frag = new IncidentMapFragment();
                        Bundle b = new Bundle();
                        b.putInt("deptID", deptID);
                        b.putInt("messageId", Integer.parseInt(id));
                        b.putParcelable("location", incidentLocation);
                        b.putString("address", incAddress);
                        frag.setArguments(b);
                        // The map and Street View fragments go on the back stack, so going back
                        // returns to the detail fragment.
                        ft.replace(R.id.container, frag).addToBackStack(null).commit();
					}
				}
				c.close();
			}
		} else {
			handleGooglePlayServices(checkGoogle);
		}
	}

	@Override
	public void onResponding(String messageId, LatLng loc, String stationId, String ueid) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment frag = new RespondingToDialog();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("stationName", stationName);
		b.putParcelable("location", loc);
		b.putParcelable("incidentLocation", incidentLocation);
		b.putString("deptID", deptID);
		b.putString("statID", stationId);
        int counter = 0;
        ContentResolver cr = getContentResolver();
        // Counts status rows of type "1" for this department; with at least one row the dialog
        // gets multi=true, and with none the key is left out.
        Cursor c = cr.query(StatusList.STATUS_URI, new String[]{"_id"}, "type=? AND ecm2id=?", new String[]{"1", deptID}, null);
        if (c != null) {
            counter = c.getCount();
            c.close();
        }
        if (counter > 0) {
            b.putBoolean("multi", true);
        }

		frag.setArguments(b);
		frag.show(ft, null);
        if (!(mGoogleLocationApiClient == null) && mGoogleLocationApiClient.isConnected()) {
            Intent geofenceService = new Intent(this, GeofenceService.class);
            // From Android 12 a PendingIntent has to declare whether it is mutable, so
            // FLAG_MUTABLE is added there; older releases get FLAG_UPDATE_CURRENT alone.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_UPDATE_CURRENT;
			// Geofences are removed by PendingIntent, so request code 45 and the service intent
			// have to match the ones used when the geofences were added.
			LocationServices.GeofencingApi.removeGeofences(mGoogleLocationApiClient, PendingIntent.getService(this, 45, geofenceService, flags));
        }
	}

	@Override
	public void onNotResponding() {
		final LatLng resp_loc = new LatLng(0, 0);
		final LatLng inc_loc = new LatLng(0, 0);

		Handler responseHandler = new ResponseHandler(this);

		Intent responding_service = new Intent(this, RespondingService.class);
		responding_service.putExtra("responding", "0");
		// The Messenger gives the service a way to post its reply to ResponseHandler on this
		// thread, where the activity then reacts to it.
		responding_service.putExtra("messenger", new Messenger(responseHandler));
		responding_service.putExtra("location", resp_loc);
		responding_service.putExtra("incLoc", inc_loc);
		responding_service.putExtra("statID", "-1");
		responding_service.putExtra("id", String.valueOf(id));
		long arrival = 978324900000L;
		responding_service.putExtra("eta", arrival);
		startService(responding_service);
	}

	@Override
	public void onViewResponders() {
		Intent responders = new Intent(this, RespondersActivity.class);
		responders.putExtra("id", Integer.valueOf(id));
		responders.putExtra("deptID", deptID);
		startActivity(responders);
	}

	@Override
	public void onTakePhoto() {
		takePhoto();
	}

	@Override
	public void handleGooglePlayServices(int errorCode) {
		ConnectionResult connectionResult;
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING:
				GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICE_MISSING_CODE
				).show();
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICE_UPDATE_CODE
				).show();
				break;
			case ConnectionResult.SERVICE_DISABLED:
				GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICE_DISABLED_CODE
				).show();
				break;
			case ConnectionResult.SIGN_IN_REQUIRED:
				// The ConnectionResult here is made without a PendingIntent, so
				// startResolutionForResult has no resolution to start in these three cases.
				connectionResult = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
				try {
					connectionResult.startResolutionForResult(this, GOOGLE_PLAY_SERVICE_SIGN_IN_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
				break;
			case ConnectionResult.INVALID_ACCOUNT:
				connectionResult = new ConnectionResult(ConnectionResult.INVALID_ACCOUNT, null);
				try {
					connectionResult.startResolutionForResult(this, GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
				break;
			case ConnectionResult.RESOLUTION_REQUIRED:
				connectionResult = new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, null);
				try {
					connectionResult.startResolutionForResult(this, GOOGLE_PLAY_SERVICE_RESOLUTION_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, hides the map while it is shown, and the event is consumed.
		if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof IncidentMapFragment) {
			((IncidentMapFragment) getSupportFragmentManager().findFragmentById(R.id.container)).hideMap();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStreetViewClicked(LatLng pos) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment frag = new StreetViewFragment();
		Bundle b = new Bundle();
		b.putParcelable("pos", pos);
		frag.setArguments(b);
		ft.replace(R.id.container, frag).addToBackStack(null).commit();
	}

	@Override
	public void onHydrantUpdated(Bundle args) {

	}

	@Override
	public void onHydrantClicked(Hydrant hyd) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment frag = new HydrantInfoDialog();
		Bundle args = new Bundle();

		args.putString("color", hyd.hydColor);
		args.putString("id", hyd.hydId);
		args.putParcelable("location", hyd.hydLoc);
		args.putString("update", hyd.hydUpdate);
		args.putString("name", hyd.hydName);
		args.putString("press", hyd.hydPress);
		args.putString("flow", hyd.hydFlow);
		args.putString("diameter", hyd.hydDia);
		args.putString("desc", hyd.hydDesc);
		args.putString("markerId", hyd.marker.getId());
		args.putBoolean("editable", false);
		frag.setArguments(args);
		frag.show(ft, null);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The flag is cleared before getMyLocation so a later reconnect does not send the response
		// a second time.
		if (isRespondingFromNotification) {
			isRespondingFromNotification = false;
			getMyLocation();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d("", "");
	}

	@Override
	public void onLocationChanged(Location location) {
		locationTimeoutHandler.removeCallbacks(this);
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleLocationApiClient, this);
		new ETATask(location, incidentLocation).execute();
	}

	@Override
	public void run() {
	}

    /**
     * Starts RespondingService with the response and a Messenger for its reply, then marks
     * location updates as no longer requested.
     */
    private void sendResponse(String response, int id, LatLng resp_loc, LatLng inc_loc, String statID, long arrival) {
        Handler responseHandler = new ResponseHandler(this);

        Intent responding_service = new Intent(this, RespondingService.class);
        responding_service.putExtra("responding", response);
        responding_service.putExtra("messenger", new Messenger(responseHandler));
        responding_service.putExtra("location", resp_loc);
        responding_service.putExtra("incLoc", inc_loc);
        responding_service.putExtra("statID", statID);
        responding_service.putExtra("id", String.valueOf(id));
        responding_service.putExtra("eta", arrival);
        startService(responding_service);
        mRequestingLocationUpdates = false;
    }
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		connectionResult.getErrorCode();
	}

	/**
	 * Static, and holds the activity through a WeakReference for finish(), so a reply that is
	 * still queued does not hold on to the activity through the handler.
	 */
	public static class ResponseHandler extends Handler {
		private Context context;
        private final WeakReference<IncidentDetailActivity> mTarget;

		public ResponseHandler(IncidentDetailActivity context) {
			// The no-argument Handler constructor binds to the calling thread's looper; the
			// callbacks that create this handler run on the main thread, so replies are handled
			// there.
			super();
			this.context = context;
            this.mTarget = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// The service's bundle must carry a "response" string: "error" plays the error sound,
			// "0" shows Declined, and any other value shows Responding; the activity finishes on
			// every path except error.
			if (b.getString("response").equals("error")) {
				MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.error);
				try {
					// The player releases itself once playback ends, so nothing else has to keep a
					// reference to it.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				if (b.getString("response").equals("0")){
					Toast.makeText(this.context, "Declined", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Responding to incident", Toast.LENGTH_LONG).show();
				}
                mTarget.get().finish();

			}

		}
	}

	/**
	 * Inner, not static, so onPostExecute can read the activity's responding, id and stationId
	 * fields and call sendResponse.
	 */
	public class ETATask extends AsyncTask<Void, Void, String> {
		Location userLoc;
		LatLng destLoc;

		public ETATask(Location userLoc, LatLng destLoc) {
			this.userLoc = userLoc;
			this.destLoc = destLoc;
		}

		@Override
		protected String doInBackground(Void... params) {
			String eta = null;
			try {
				// Coordinates are joined with ",%20" (an encoded space); for example, an origin at
				// 40.1, -75.2 is written as origin=40.1,%20-75.2.
				String urlString = getString(R.string.directions_url) + "?origin=" +
						String.valueOf(userLoc.getLatitude()) + ",%20" + String.valueOf(userLoc.getLongitude()) +
						"&destination=" + String.valueOf(destLoc.latitude) + ",%20" + String.valueOf(destLoc.longitude) +
						"&mode=DRIVING";
				URL url = new URL(urlString);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				// Only HTTP 200 is parsed; any other status, or any exception while reading or
				// parsing, leaves eta null.
				if (urlConn.getResponseCode() == 200) {
					InputStream is = new BufferedInputStream(urlConn.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					String line;
					StringBuilder jsonBuilder = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						jsonBuilder.append(line);
					}
					JSONObject resp = new JSONObject(jsonBuilder.toString());
					// Only the first leg of the first route is read, and its duration value is in
					// seconds; a missing routes, legs or duration field leaves eta null.
					if (!resp.isNull("routes")) {
						JSONArray routes = resp.getJSONArray("routes");
						if (routes.length() > 0) {
							JSONObject route = routes.getJSONObject(0);
							if (!route.isNull("legs")) {
								JSONArray legs = route.getJSONArray("legs");
								if (legs.length() > 0) {
									JSONObject leg = legs.getJSONObject(0);
									if (!leg.isNull("duration")) {
										eta = String.valueOf(leg.getJSONObject("duration").getInt("value"));
									}
								}
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return eta;
		}

		@Override
		protected void onPostExecute(String eta) {
			super.onPostExecute(eta);
			if (userLoc != null) {
				LatLng respLoc = new LatLng(userLoc.getLatitude(), userLoc.getLongitude());
				if (eta != null) {
					// The seconds are changed to milliseconds and added to the current time; for
					// example, an eta of 420 gives now plus 420000 ms.
					long arrival = System.currentTimeMillis() + (Long.parseLong(eta) * 1000);
					sendResponse(responding, Integer.parseInt(id), respLoc, destLoc, stationId, arrival);
				} else {
					// With no ETA from the service, a fixed arrival value is sent so the response
					// still goes out.
					long arrival = 978325200000L;
					sendResponse(responding, Integer.parseInt(id), respLoc, destLoc, stationId, arrival);
				}
			}
		}
	}

}
