package ecm2.android;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.ValueAnimator;

import ecm2.android.API.ECM2APIService;
import ecm2.android.BroadcastReceivers.NetworkReceiver;
import ecm2.android.Dialogs.CalendarEventDialog;
import ecm2.android.Dialogs.CaptureImageDialog;
import ecm2.android.Dialogs.ConfirmDialog;
import ecm2.android.Dialogs.DistDialog;
import ecm2.android.Dialogs.HydrantInfoDialog;
import ecm2.android.Dialogs.NewDLMessageDialog;
import ecm2.android.Dialogs.RegistrationDialog;
import ecm2.android.Dialogs.ReplyToDialog;
import ecm2.android.Dialogs.RespondingToDialog;
import ecm2.android.Dialogs.SpecialMessageDialog;
import ecm2.android.Dialogs.StationListDialog;
import ecm2.android.Fragments.CalendarFrag;
import ecm2.android.Fragments.CalendarListFrag;
import ecm2.android.Fragments.DayFrag;
import ecm2.android.Fragments.DistributionFragment;
import ecm2.android.Fragments.EMGFragment;
import ecm2.android.Fragments.EMGMap;
import ecm2.android.Fragments.EditingMap;
import ecm2.android.Fragments.IncidentListFragment;
import ecm2.android.Fragments.IncidentMapFragment;
import ecm2.android.Fragments.IncidentsListOldFrag;
import ecm2.android.Fragments.SpecialMessagFrag;
import ecm2.android.Fragments.StatusFrag;
import ecm2.android.Fragments.StreetViewFragment;
import ecm2.android.Helpers.PollingHelper;
import ecm2.android.Models.Hydrant;
import ecm2.android.Notifications.ECM2NotificationService;
import ecm2.android.Objects.Distribution;
import ecm2.android.Objects.EMGNote;
import ecm2.android.Objects.Incident;
import ecm2.android.Objects.NotificationIncident;
import ecm2.android.Objects.SpecialMessage;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StatusList;
import ecm2.android.Services.GeofenceService;
import ecm2.android.Services.LocationService;
import ecm2.android.Services.RespondingService;
import ecm2.android.data.repositories.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * Launcher activity: hosts the drawer screens, the dialogs they open and the incident responses.
 */
public class MainActivity extends AppCompatActivity implements IncidentListFragment.OnIncidentClickListener,
		IncidentsListOldFrag.OnShowIncidentCardsClick, RespondingToDialog.OnResponseClickListener,
		StationListDialog.OnStationClicked, HandlePlayServicesError, StatusFrag.OnShowNewDlMessage,
		RegistrationDialog.RegDialogCallback, DistributionFragment.OnDistClick,
		DistDialog.DistributionDialogCallbacks, ReplyToDialog.OnReplyViaSelected, EMGFragment.OnEMGClickListener,
		EditingMap.OnHydrantClickListener, HydrantInfoDialog.OnHydrantUpdated,
		IncidentMapFragment.OnStreetViewClickListener, CalendarFrag.CalendarCallbacks,
		CalendarListFrag.OnShowMonthClick, DayFrag.OnEventClickListener,
		SpecialMessagFrag.OnSpecialMessageClickListener, ConfirmDialog.OnConfirmCallback,
		CaptureImageDialog.OnCapturePhotoClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * When true, EMGMap.hideMap starts this activity again with "emg" instead of popping the map.
	 */
	public static boolean isEmgOpenedFromNotif = false;

	/**
	 * Shared by every instance, so the quit path cancels the pollers started by an earlier
	 * instance; a helper only cancels its own.
	 */
	static PollingHelper pollingHelper;

	private static final String REGISTRATION_DIALOG_TAG = "registration";

	private int GOOGLE_PLAY_SERVICE_SIGN_IN_CODE = 12,
			GOOGLE_PLAY_SERVICE_UPDATE_CODE = 13,
			GOOGLE_PLAY_SERVICE_DISABLED_CODE = 14,
			GOOGLE_PLAY_SERVICE_MISSING_CODE = 15,
			GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE = 16,
			GOOGLE_PLAY_SERVICE_RESOLUTION_CODE = 17;

	private static final int CAMERA_REQUEST = 1888;
	private static final int GALLERY_REQUEST = 1889;

	NavigationDrawerFragment mNavigationDrawerFragment;
	DrawerLayout mDrawerLayout;

	/**
	 * True while the toolbar shows the back arrow; the animators only run when this changes.
	 */
	private boolean arrowShown = false;

	/**
	 * The police mode this instance was themed with; a relaunch with another value recreates it.
	 */
	private boolean policeMode;

	private PreferenceRepository preferenceRepository;
	private NetworkReceiver networkReceiver;
	private CompositeDisposable disposeBag = new CompositeDisposable();

	GoogleApiClient mGoogleLocationApiClient;

	/**
	 * A notification response that arrived before the location client connected; onConnected
	 * runs it once.
	 */
	private Runnable pendingResponse;

	/**
	 * The incident whose responding dialog is open, read again by the dialog's callbacks.
	 */
	private Incident respondingIncident;

	/**
	 * Time of call of the incident whose photo dialog is open.
	 */
	private long photoToc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView, or the inflated
		// views use the default theme.
		policeMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("police_mode", false);
		if (policeMode) {
			setTheme(R.style.PoliceTheme);
		} else {
			setTheme(R.style.FireTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mDrawerLayout = findViewById(R.id.drawer_layout);

		// On recreation the fragment manager has already restored the drawer fragment. A new one
		// is committed at once so it is attached before setUp.
		FragmentManager fm = getSupportFragmentManager();
		mNavigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
		if (mNavigationDrawerFragment == null) {
			mNavigationDrawerFragment = new NavigationDrawerFragment();
			fm.beginTransaction().replace(R.id.navigation_drawer, mNavigationDrawerFragment).commitNow();
		}
		mNavigationDrawerFragment.setUp(mDrawerLayout, toolbar);

		preferenceRepository = new PreferenceRepository(this);
		preferenceRepository.setAppRunning(true);

		if (pollingHelper == null) {
			pollingHelper = new PollingHelper(getApplicationContext());
		}

		if (Preferences.doTempCredentialsExist()) {
			// Credentials typed before an account reset are sent again in the relaunched app.
			disposeBag.add(ECM2APIService.getShared().sendRegistration(Preferences.TEMP_EMAIL, Preferences.TEMP_PASS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::handleTempRegistration, error -> showRegistrationDialog()));
		} else if (!preferenceRepository.isUserRegistered()) {
			showRegistrationDialog();
		} else {
			fetchAndPoll();
		}

		networkReceiver = new NetworkReceiver();
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From Android 13 a runtime receiver states whether it is exported; system broadcasts
		// still reach a receiver that is not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(networkReceiver, networkFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(networkReceiver, networkFilter);
		}

		// The location client is created only when Play services are available; otherwise the
		// error is handed to handleGooglePlayServices and it stays null.
		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			mGoogleLocationApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			mGoogleLocationApiClient.connect();
		} else {
			handleGooglePlayServices(playServicesStatus);
		}

		if (savedInstanceState == null) {
			handleIntent(getIntent());
		} else if (fm.findFragmentById(R.id.container) instanceof EMGMap) {
			// A restored emergency note map does not set the arrow itself.
			toggleIconToArrow();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Preferences relaunches this activity after police mode changes; the theme is only
		// applied in onCreate.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("police_mode", false) != policeMode) {
			recreate();
			return;
		}
		handleIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleLocationApiClient != null && !mGoogleLocationApiClient.isConnected()) {
			mGoogleLocationApiClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ECM2NotificationService.getShared().clear();

		// Set by the Preferences "quit" screen, which finishes back to here.
		if (preferenceRepository.getShouldQuitApp()) {
			preferenceRepository.setShouldQuitApp(false);
			preferenceRepository.setAppRunning(false);
			pollingHelper.updateIncidentPolling(0);
			finish();
		}
	}

	@Override
	protected void onStop() {
		if (mGoogleLocationApiClient != null) {
			mGoogleLocationApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		disposeBag.dispose();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
		if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else if (current instanceof IncidentMapFragment) {
			((IncidentMapFragment) current).hideMap();
		} else if (current instanceof EMGMap) {
			((EMGMap) current).hideMap();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	// region Intents

	/**
	 * Shows the screen an intent asks for. Notification intents carry their "id" as a String.
	 */
	private void handleIntent(Intent intent) {
		String id = intent.getStringExtra("id");

		if (intent.getBooleanExtra("special", false)) {
			onNavigationDrawerItemSelected(5);
		} else if (intent.getBooleanExtra("dist", false)) {
			onNavigationDrawerItemSelected(2);
			if (id != null) {
				Distribution dist = findDistribution(id);
				if (dist != null) {
					onDistClick(dist);
				}
			}
		} else if (intent.getBooleanExtra("emg", false)) {
			onNavigationDrawerItemSelected(3);
			isEmgOpenedFromNotif = false;
			if (intent.getBooleanExtra("emgOpenedNotif", false) && id != null) {
				EMGNote note = findEMGNote(id);
				if (note != null) {
					showEMGMap(note);
					isEmgOpenedFromNotif = true;
				}
			}
		} else if (intent.getBooleanExtra("newIncidentStation", false)) {
			showIncidents(false);
			respondFromNotification(id, "1");
		} else if (intent.getBooleanExtra("newIncidentScene", false)) {
			showIncidents(false);
			respondFromNotification(id, "2");
		} else if (intent.getBooleanExtra("newIncidentNotResponding", false)) {
			showIncidents(false);
			respondFromNotification(id, "0");
		} else if (intent.getBooleanExtra("newIncidentStationToList", false)) {
			showIncidents(true);
			respondFromNotification(id, "1");
		} else if (intent.getBooleanExtra("newIncidentSceneToList", false)) {
			showIncidents(true);
			respondFromNotification(id, "2");
		} else if (intent.getBooleanExtra("newIncidentNotRespondingToList", false)) {
			showIncidents(true);
			respondFromNotification(id, "0");
		} else if (intent.getBooleanExtra("openIncidentFromNotif", false)) {
			onNavigationDrawerItemSelected(0);
			if (id != null) {
				showIncidentDetail(new Incident(new NotificationIncident(this, id)));
			}
		} else {
			onNavigationDrawerItemSelected(0);
		}
	}

	private Distribution findDistribution(String messageId) {
		Distribution dist = null;
		Cursor c = getContentResolver().query(Messages.DIST_URI,
				new String[]{"_id", "ecm2id", "toc", "message", "read",
						"sender_email", "sender_name", "subject", "station_id"},
				"message_id=?", new String[]{messageId}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				dist = new Distribution(c, this);
			}
			c.close();
		}
		return dist;
	}

	private EMGNote findEMGNote(String noteId) {
		EMGNote note = null;
		Cursor c = getContentResolver().query(EMGNotes.EMGNOTES_URI,
				new String[]{"_id", "company_name", "start_date", "name", "read",
						"latitude", "longitude", "description", "note_id", "cdid", "ttl"},
				"note_id=?", new String[]{noteId}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				note = new EMGNote(c, this, 0);
			}
			c.close();
		}
		return note;
	}

	/**
	 * The incident row for a message id, built with this activity as its context so that
	 * setResponding writes to the provider.
	 */
	private Incident findIncident(String messageId) {
		Incident incident = null;
		Cursor c = getContentResolver().query(Messages.INCIDENTS_URI,
				new String[]{"_id", "station", "toc", "message", "read", "ecm2id",
						"lat", "lng", "message_id", "address"},
				"message_id=?", new String[]{messageId}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				incident = new Incident(c, this);
			}
			c.close();
		}
		return incident;
	}

	// endregion

	// region Drawer

	/**
	 * Rows 0 to 5 replace the screen and drop whatever was pushed over it; 6 and 7 start their
	 * own activities.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		switch (position) {
			case 0:
				showIncidents(preferenceRepository.getShowIncidentListView());
				break;
			case 1:
				showScreen(new StatusFrag());
				break;
			case 2:
				showScreen(new DistributionFragment());
				break;
			case 3:
				showScreen(new EMGFragment());
				break;
			case 4:
				showScreen(new CalendarFrag());
				break;
			case 5:
				showScreen(new SpecialMessagFrag());
				break;
			case 6:
				startActivity(new Intent(this, Preferences.class));
				break;
			case 7:
				startActivity(new Intent(this, PdfWebView.class));
				break;
		}
	}

	private void showIncidents(boolean asList) {
		if (asList) {
			showScreen(new IncidentsListOldFrag());
		} else {
			showScreen(new IncidentListFragment());
		}
	}

	/**
	 * The back stack is popped at once, so pushed maps run their onDestroy (arrow back, unlock)
	 * before anything pushed next.
	 */
	private void showScreen(Fragment frag) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.container, frag).commit();
	}

	private void pushScreen(Fragment frag, Bundle args) {
		frag.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, frag).addToBackStack(null).commit();
	}

	private void showDialog(DialogFragment frag, Bundle args) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		frag.setArguments(args);
		frag.show(ft, null);
	}

	boolean isArrowShown() {
		return arrowShown;
	}

	public void toggleIconToArrow() {
		if (!arrowShown) {
			arrowShown = true;
			ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
			anim.addUpdateListener(new DrawerArrowAnimatorListener(this));
			anim.start();
		}
	}

	public void toggleArrowBack() {
		if (arrowShown) {
			arrowShown = false;
			ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
			anim.addUpdateListener(new DrawerArrowAnimatorListener(this));
			anim.start();
		}
	}

	public void lock() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlock() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	// endregion

	// region Registration

	private void showRegistrationDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// Shown once: a restored or still open dialog is not stacked again.
		if (!fm.isStateSaved() && fm.findFragmentByTag(REGISTRATION_DIALOG_TAG) == null) {
			DialogFragment newFragment = new RegistrationDialog();
			newFragment.setCancelable(false);
			newFragment.show(fm.beginTransaction(), REGISTRATION_DIALOG_TAG);
		}
	}

	private void handleTempRegistration(Boolean registered) {
		if (registered) {
			Preferences.TEMP_EMAIL = null;
			Preferences.TEMP_PASS = null;
			fetchAndPoll();
		} else {
			showRegistrationDialog();
		}
	}

	/**
	 * The dialog stays open after a failed attempt, so the user can correct the entry.
	 */
	@Override
	public void attemptLogIn(AlertDialog dialog, String email, String pass) {
		disposeBag.add(ECM2APIService.getShared().sendRegistration(email, pass)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(registered -> handleLogIn(dialog, registered), error -> handleLogIn(dialog, false)));
	}

	private void handleLogIn(AlertDialog dialog, boolean registered) {
		if (registered) {
			dialog.dismiss();
			Toast.makeText(this, "Registration successful", Toast.LENGTH_SHORT).show();
			fetchAndPoll();
		} else {
			Toast.makeText(this, "Registration unsuccessful. Please check your email and password, and try again.", Toast.LENGTH_SHORT).show();
		}
	}

	private void fetchAndPoll() {
		ECM2APIService.getShared().fetchData().subscribe();
		pollingHelper.updateIncidentPolling();
		pollingHelper.updateCalendarPolling();
	}

	// endregion

	// region Incidents

	@Override
	public void onIncidentClick(Incident incident, MapView view) {
		if (view != null) {
			// A card's map opens the full map over the list.
			int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (playServicesStatus == ConnectionResult.SUCCESS) {
				Bundle b = new Bundle();
				b.putInt("messageId", incident.getMessageId());
				b.putParcelable("location", incident.getPosition());
				b.putString("address", incident.getAddress());
				// Added to the back stack so hideMap can pop it.
				pushScreen(new IncidentMapFragment(), b);
				lock();
			} else {
				handleGooglePlayServices(playServicesStatus);
			}
		} else {
			showIncidentDetail(incident);
		}
	}

	private void showIncidentDetail(Incident incident) {
		Intent detail = new Intent(this, IncidentDetailActivity.class);
		detail.putExtra("id", incident.getMessageId());
		detail.putExtra("stationName", incident.getStation());
		detail.putExtra("message", incident.getMessage());
		detail.putExtra("toc", incident.getTOC());
		detail.putExtra("deptID", incident.getDepartmentId());
		detail.putExtra("statID", incident.getStationId());
		detail.putExtra("stationlocation", incident.getStationLocation());
		detail.putExtra("location", incident.getPosition());
		detail.putExtra("departmentLoc", incident.getDepartmentLocation());
		detail.putExtra("address", incident.getAddress());
		detail.putExtra("multi", isMultiStation(incident.getDepartmentId()));
		startActivity(detail);
	}

	/**
	 * Any status row of type "1" for the department marks it as multi, which adds "Other" to the
	 * responding dialog.
	 */
	private boolean isMultiStation(String deptID) {
		int counter = 0;
		if (deptID != null) {
			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(StatusList.STATUS_URI, new String[]{"_id"}, "type=? AND ecm2id=?", new String[]{"1", deptID}, null);
			if (c != null) {
				counter = c.getCount();
				c.close();
			}
		}
		return counter > 0;
	}

	@Override
	public void onShowIncidentsList() {
		preferenceRepository.setShowIncidentListView(true);
		showIncidents(true);
	}

	@Override
	public void onShowIncidentsCards() {
		preferenceRepository.setShowIncidentListView(false);
		showIncidents(false);
	}

	@Override
	public void onDeleteAllIncidents() {
		showConfirmDialog(ConfirmDialog.DELETE_ALL_INCIDENTS);
	}

	@Override
	public void onRespondingClicked(Incident incident) {
		respondingIncident = incident;

		Bundle b = new Bundle();
		b.putString("id", String.valueOf(incident.getMessageId()));
		b.putParcelable("location", incident.getStationLocation());
		b.putParcelable("incidentLocation", incident.getPosition());
		b.putString("deptID", incident.getDepartmentId());
		if (isMultiStation(incident.getDepartmentId())) {
			b.putBoolean("multi", true);
		}
		showDialog(new RespondingToDialog(), b);

		if (!(mGoogleLocationApiClient == null) && mGoogleLocationApiClient.isConnected()) {
			Intent geofenceService = new Intent(this, GeofenceService.class);
			// From Android 12 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is
			// added there.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
					? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
					: PendingIntent.FLAG_UPDATE_CURRENT;
			// Removal matches the PendingIntent by component and request code 45, so both must
			// stay the same as in the registration.
			LocationServices.GeofencingApi.removeGeofences(mGoogleLocationApiClient, PendingIntent.getService(this, 45, geofenceService, flags));
		}
	}

	@Override
	public void onNotRespondingClicked(Incident incident) {
		sendDecline(String.valueOf(incident.getMessageId()));
	}

	@Override
	public void onRespondersClicked(Incident incident) {
		Intent responders = new Intent(this, RespondersActivity.class);
		responders.putExtra("id", incident.getMessageId());
		// RespondersActivity lists the stations of this department.
		responders.putExtra("deptID", incident.getDepartmentId());
		startActivity(responders);
	}

	@Override
	public void onRespondingToStationClick(String departmentID) {
		if (respondingIncident != null) {
			respond("1", respondingIncident.getStationId());
		}
	}

	@Override
	public void onRespondingToSceneClick(String incidentID, LatLng incidentLocation) {
		if (respondingIncident != null) {
			respond("2", respondingIncident.getStationId());
		}
	}

	@Override
	public void onRespondingToOtherClick(String departmentID) {
		Bundle b = new Bundle();
		b.putString("deptID", departmentID);
		b.putString("modular", "Other");
		showDialog(new StationListDialog(), b);
	}

	@Override
	public void onRespondingUnitClicked(int stationId, String departmentID) {
		if (respondingIncident != null) {
			respond("1", String.valueOf(stationId));
		}
	}

	@Override
	public void onStationClicked(long stationID, String dept) {
		if (respondingIncident != null) {
			respond("1", String.valueOf(stationID));
		}
	}

	@Override
	public void onDefaultStationClicked(int stationID, String dept) {
		// Incident and NotificationIncident read this preference to pick the responding station.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("Department" + dept, stationID).apply();
	}

	private void respond(String response, String statID) {
		Incident incident = respondingIncident;
		startResponse(response, String.valueOf(incident.getMessageId()), incident.getPosition(), statID, incident, false);
	}

	/**
	 * A response from a notification button: "1" station, "2" scene, "0" decline. No dialog is
	 * shown.
	 */
	private void respondFromNotification(String id, String response) {
		if (id == null) {
			return;
		}
		if (response.equals("0")) {
			sendDecline(id);
			return;
		}
		Incident incident = new Incident(new NotificationIncident(this, id));
		// That copy has no context, so the response is written through the provider's row.
		startResponse(response, id, incident.getPosition(), incident.getStationId(), findIncident(id), true);
	}

	/**
	 * Takes the last known location (0,0 when there is none) and starts the ETA request, which
	 * sends the response when it finishes. Before the location client connects, a notification
	 * response waits for onConnected; any other shows an error.
	 */
	private void startResponse(String response, String messageId, LatLng incidentLocation, String statID,
							   Incident incident, boolean fromNotification) {
		if (mGoogleLocationApiClient != null && mGoogleLocationApiClient.isConnected()) {
			Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleLocationApiClient);
			if (loc == null) {
				loc = new Location("");
				loc.setLatitude(0);
				loc.setLongitude(0);
			}
			new RespondETATask(loc, incidentLocation, response, messageId, statID, incident).execute();
		} else if (fromNotification) {
			pendingResponse = () -> startResponse(response, messageId, incidentLocation, statID, incident, false);
		} else {
			Toast.makeText(this, "An error occurred. Please make sure you are connected to the " +
					"internet and try again.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts RespondingService with the reply and a Messenger. ResponseHandler is built here, on
	 * the main thread, so the service's reply is handled on its looper.
	 */
	private void sendResponse(String response, String id, LatLng resp_loc, LatLng inc_loc, String statID,
							  long arrival, Incident incident) {
		Handler responseHandler = new ResponseHandler(this, incident);

		Intent responding_service = new Intent(this, RespondingService.class);
		responding_service.putExtra("responding", response);
		responding_service.putExtra("messenger", new Messenger(responseHandler));
		responding_service.putExtra("location", resp_loc);
		responding_service.putExtra("incLoc", inc_loc);
		responding_service.putExtra("statID", statID);
		responding_service.putExtra("id", id);
		responding_service.putExtra("eta", arrival);
		startService(responding_service);
	}

	/**
	 * Declining sends zero locations, statID "-1" and a fixed eta, since none of them apply.
	 */
	private void sendDecline(String id) {
		final LatLng resp_loc = new LatLng(0, 0);
		final LatLng inc_loc = new LatLng(0, 0);

		Handler responseHandler = new ResponseHandler(this, null);

		Intent responding_service = new Intent(this, RespondingService.class);
		responding_service.putExtra("responding", "0");
		responding_service.putExtra("messenger", new Messenger(responseHandler));
		responding_service.putExtra("location", resp_loc);
		responding_service.putExtra("incLoc", inc_loc);
		responding_service.putExtra("statID", "-1");
		responding_service.putExtra("id", id);
		long arrival = 978324900000L;
		responding_service.putExtra("eta", arrival);
		startService(responding_service);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Cleared first, so a reconnect does not send it again.
		if (pendingResponse != null) {
			Runnable response = pendingResponse;
			pendingResponse = null;
			response.run();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		connectionResult.getErrorCode();
	}

	/**
	 * Handles RespondingService's reply. "error" plays a sound; "0" shows "Declined". Any other
	 * value is a response to the station or scene: it is recorded on the incident, and the reply,
	 * whose keys are LocationService's extras, starts the tracking.
	 */
	public static class ResponseHandler extends Handler {
		private final Context context;
		private final Incident incident;

		public ResponseHandler(MainActivity activity, Incident incident) {
			super();
			this.context = activity.getApplicationContext();
			this.incident = incident;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if (b.getString("response").equals("error")) {
				MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.error);
				try {
					// The player releases itself once the sound has finished.
					mPlayer.setOnCompletionListener(MediaPlayer::release);
					mPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else if (b.getString("response").equals("0")) {
				Toast.makeText(context, "Declined", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Responding to incident", Toast.LENGTH_LONG).show();
				if (incident != null) {
					incident.setResponding(b.getString("response"));
				}
				context.startService(new Intent(context, LocationService.class).putExtras(b));
			}
		}
	}

	/**
	 * The app's ETATask (the driving time from userLoc to destLoc), sending the response when it
	 * finishes, on the main thread, as IncidentDetailActivity's does.
	 */
	public class RespondETATask extends ETATask {
		String response;
		String messageId;
		String statID;
		Incident incident;

		public RespondETATask(Location userLoc, LatLng destLoc, String response, String messageId, String statID,
							  Incident incident) {
			super(userLoc, destLoc, getString(R.string.directions_url));
			this.response = response;
			this.messageId = messageId;
			this.statID = statID;
			this.incident = incident;
		}

		@Override
		protected void onPostExecute(String durationSeconds) {
			LatLng respLoc = new LatLng(userLoc.getLatitude(), userLoc.getLongitude());
			// The duration is in seconds, added to now in milliseconds. The fixed value stands
			// for no duration.
			long arrival = durationSeconds != null ? System.currentTimeMillis() + (Long.parseLong(durationSeconds) * 1000) : 978325200000L;
			sendResponse(response, messageId, respLoc, destLoc, statID, arrival, incident);
		}
	}

	// endregion

	// region Photo

	@Override
	public void onTakePhotoClicked(Incident incident) {
		photoToc = incident.getTOC();
		Bundle b = new Bundle();
		b.putString("id", String.valueOf(incident.getMessageId()));
		b.putString("deptID", incident.getDepartmentId());
		showDialog(new CaptureImageDialog(), b);
	}

	/**
	 * Saves the message, department and time to preferences before launching the camera, with
	 * the photo's path and URI, so onActivityResult finds them even if this instance is gone by
	 * the time the camera returns.
	 */
	@Override
	public void onCameraClick(String id, String departmentID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putInt("PhotomessageId", Integer.parseInt(id)).apply();
		prefs.edit().putString("PhotodeptID", departmentID).apply();
		prefs.edit().putLong("Phototoc", this.photoToc).apply();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File photo;
		File dir_path = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "ECM2");
		if (!dir_path.exists() && !dir_path.mkdir()) {
			Toast.makeText(this,
					"Please check SD card! Image shot is impossible!",
					Toast.LENGTH_SHORT).show();
		}

		// Locale.US keeps the digits ASCII on any device locale. Names look like
		// IMG_yyyyMMdd_HHmmss.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String photoName = "IMG_" + timeStamp + ".jpg";
		photo = new File(dir_path.getPath() + File.separator + photoName);
		prefs.edit().putString("Photoabs", photo.getAbsolutePath()).apply();
		Uri photoUri = Uri.fromFile(photo);
		prefs.edit().putString("PhotoURI", photoUri.toString()).apply();
		// The camera is handed a content URI for the file: a file URI leaving the app is refused
		// from Android 7 on. The saved PhotoURI stays the file URI for the media scanner.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "ecm2.android.fileprovider", photo));
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	@Override
	public void onGalleryClick(String id, String departmentID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putInt("PhotomessageId", Integer.parseInt(id)).apply();
		prefs.edit().putString("PhotodeptID", departmentID).apply();
		prefs.edit().putLong("Phototoc", this.photoToc).apply();

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_REQUEST);
	}

	/**
	 * A photo from the camera goes to PhotoActivity as its file path, after the media scanner is
	 * told about it; one from the gallery as its content URI. The saved keys are removed only
	 * after a successful pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int messageId = prefs.getInt("PhotomessageId", -1);
		long toc = prefs.getLong("Phototoc", -1);
		String deptID = prefs.getString("PhotodeptID", "-1");

		String photoUri = null;
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.parse(prefs.getString("PhotoURI", "-1")));
			this.sendBroadcast(mediaScanIntent);

			photoUri = prefs.getString("Photoabs", "-1");
		} else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			photoUri = data.getData().toString();
		}

		if (photoUri != null) {
			if (messageId > 0) {
				Intent photoActivity = new Intent(this, PhotoActivity.class);
				photoActivity.putExtra("messageId", messageId);
				photoActivity.putExtra("toc", toc);
				photoActivity.putExtra("uri", photoUri);
				photoActivity.putExtra("deptID", deptID);
				startActivity(photoActivity);
			}
			prefs.edit().remove("Photoabs").apply();
			prefs.edit().remove("PhotoURI").apply();
			prefs.edit().remove("PhotomessageId").apply();
			prefs.edit().remove("Phototoc").apply();
			prefs.edit().remove("PhotodeptID").apply();
		}
	}

	// endregion

	// region Play services

	/**
	 * Each error gets its own request code so the result can tell them apart. Codes not listed
	 * here are ignored.
	 */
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
				// The result is built without a PendingIntent.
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

	// endregion

	// region Maps

	@Override
	public void onStreetViewClicked(LatLng pos) {
		Bundle b = new Bundle();
		b.putParcelable("pos", pos);
		pushScreen(new StreetViewFragment(), b);
		lock();
	}

	@Override
	public void onHydrantUpdated(Bundle args) {

	}

	@Override
	public void onHydrantClicked(Hydrant hyd) {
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
		showDialog(new HydrantInfoDialog(), args);
	}

	// endregion

	// region Stations and distributions

	@Override
	public void onShowNewDlMessage(String name, long stationId, long ecm2ID) {
		Bundle args = new Bundle();
		args.putLong("deptID", stationId);
		args.putLong("listId", ecm2ID);
		args.putString("name", name);
		showDialog(new NewDLMessageDialog(), args);
	}

	@Override
	public void onDistClick(Distribution dist) {
		Bundle b = new Bundle();
		b.putString("department", dist.getDepartment());
		b.putString("message", dist.getMessage());
		b.putLong("toc", dist.getTOC());
		b.putLong("id", dist.getMessageId());
		b.putString("permissions", dist.getPermissions());
		b.putString("email", dist.getSenderEmail());
		b.putString("name", dist.getSenderName());
		b.putString("subject", dist.getSubject());
		b.putString("stationId", dist.getDepartmentID());
		b.putString("ecm2id", dist.getEcm2Id());
		showDialog(new DistDialog(), b);
	}

	@Override
	public void onDeleteAllDists() {
		showConfirmDialog(ConfirmDialog.DELETE_ALL_DISTS);
	}

	@Override
	public void onReplyToSender(String stationID, String toEmail, String fullName, String messageSubject) {
		Bundle b = new Bundle();
		b.putString("email", toEmail);
		b.putString("name", fullName);
		b.putString("subject", messageSubject);
		showDialog(new ReplyToDialog(), b);
	}

	@Override
	public void onReplyToList(String departmentID) {
		Cursor c = getContentResolver().query(StatusList.STATUS_URI,
				new String[]{"name", "station_id", "ecm2id"},
				"ecm2id=?", new String[]{departmentID}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				onShowNewDlMessage(c.getString(0), c.getLong(1), c.getLong(2));
			}
			c.close();
		}
	}

	@Override
	public void onReplyVia(int replyMethod, String email, String name, String subject) {
		if (replyMethod == ReplyToDialog.TEXT_REPLY) {
			Intent text = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + email));
			startActivity(text);
		} else if (replyMethod == ReplyToDialog.OTHER_REPLY) {
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
			mail.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(mail);
		}
	}

	// endregion

	// region Emergency notes

	@Override
	public void onEMGClicked(EMGNote emgNote) {
		showEMGMap(emgNote);
		isEmgOpenedFromNotif = false;
	}

	/**
	 * EMGMap sets neither the arrow nor the lock itself; its onDestroy undoes both.
	 */
	private void showEMGMap(EMGNote emgNote) {
		Bundle b = new Bundle();
		b.putLong("noteId", emgNote.getNoteId());
		b.putString("name", emgNote.getName());
		b.putString("company", emgNote.getCompanyName());
		b.putString("start", emgNote.getStart());
		b.putString("ttl", emgNote.getEnd());
		b.putString("desc", emgNote.getDescription());
		b.putInt("cdid", (int) emgNote.getCDID());
		pushScreen(new EMGMap(), b);
		toggleIconToArrow();
		lock();
	}

	@Override
	public void onDeleteAllEmgs() {
		showConfirmDialog(ConfirmDialog.DELETE_ALL_EMGS);
	}

	// endregion

	// region Calendar

	@Override
	public void onShowCalendarListClick() {
		showScreen(new CalendarListFrag());
	}

	@Override
	public void onShowCalendarMonth() {
		showScreen(new CalendarFrag());
	}

	@Override
	public void onDayClick(long day) {
		Bundle b = new Bundle();
		b.putLong("date", day);
		pushScreen(new DayFrag(), b);
		lock();
	}

	@Override
	public void onEventClick(long eventId) {
		Bundle b = new Bundle();
		b.putLong("id", eventId);
		showDialog(new CalendarEventDialog(), b);
	}

	// endregion

	// region Messages

	@Override
	public void onSpecialMessageClicked(SpecialMessage sm) {
		Bundle b = new Bundle();
		b.putString("title", sm.getTitle());
		b.putString("message", sm.getMessage());
		showDialog(new SpecialMessageDialog(), b);
	}

	@Override
	public void onDeleteAllSpecial() {
		showConfirmDialog(ConfirmDialog.DELETE_ALL_SPECIAL);
	}

	// endregion

	// region Delete all

	private void showConfirmDialog(int flag) {
		Bundle b = new Bundle();
		b.putInt("flag", flag);
		showDialog(new ConfirmDialog(), b);
	}

	@Override
	public void onConfirmCallback(int flag) {
		ContentResolver cr = getContentResolver();
		switch (flag) {
			case ConfirmDialog.DELETE_ALL_INCIDENTS:
				cr.delete(Messages.INCIDENTS_URI, null, null);
				break;
			case ConfirmDialog.DELETE_ALL_DISTS:
				cr.delete(Messages.DIST_URI, null, null);
				break;
			case ConfirmDialog.DELETE_ALL_EMGS:
				cr.delete(EMGNotes.EMGNOTES_URI, null, null);
				cr.delete(EMGNotes.EMG_POINTS_URI, null, null);
				break;
			case ConfirmDialog.DELETE_ALL_SPECIAL:
				cr.delete(Messages.SPECIAL_MESSAGE_URI, null, null);
				break;
		}
	}

	// endregion
}
