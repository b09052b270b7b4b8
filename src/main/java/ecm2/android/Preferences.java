/*
 * Shows the app's settings screen from an XML resource and also holds the preference keys and
 * static helpers that other code uses to read or reset the default shared preferences. onCreate
 * applies the saved theme, loads the preference tree, caches five volume levels and attaches
 * listeners. onPreferenceClick then opens a 0 to 12 volume dialog, a ringtone picker, the scanner
 * station picker, help, quit or the privacy page, depending on the key. Pickers started with
 * request codes 1, 2 and 3 report back through onActivityResult, which writes the choice into the
 * same preferences. resetAccount clears provider tables and preferences, then restarts at
 * MainActivity.
 */
package ecm2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import ecm2.android.Helpers.PollingHelper;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StationTones;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;

/**
 * Serves as the click listener for most entries and as the change listener for the polling list,
 * so both callbacks below decide what to do by the preference's key.
 */
public class Preferences extends PreferenceActivity implements OnPreferenceClickListener,OnPreferenceChangeListener
{
	/**
	 * Assigned at the start of onCreate, before anything else reads them. Every write in this
	 * activity goes through edit and is committed at once, so later reads through pref see the new
	 * value.
	 */
	private SharedPreferences pref;
	private Editor edit;
	/**
	 * Pending volume levels in the range 0 to 12, with specVol below. They are loaded in onCreate
	 * and updated live by each dialog's seek bar. The OK button stores the field rather than
	 * reading the bar, so the stored level is whatever the bar last reported.
	 */
	private int incVol,dlVol,emgVol,connVol;
	private int specVol;
	
	/**
	 * Keys into the default shared preferences, referenced through these constants. Changing a
	 * string value here leaves anything already stored under the old key unreachable.
	 */
	public static final String ACCOUNT_PASSWORD = "acnt_password";
	public final static String ROLLOUT = "ROLLOUT";
	
	public final static String PHOTO_INC_ID = "photo_inc_id";
	public final static String LAST_EMG_CHECK = "las_emg_check";
	public final static String INC_TONE_CHECKED = "inc_tone_checked";
    public final static String EMG_TONE_CHECKED = "emg_tone_checked";
    
    public final static String LAUNCH_SCANNER = "scanner_launch";
    /**
     * Holds the scanner station as four fields joined by ^, written by setScannerIntent.
     */
    public final static String RADIO_ID = "radio_id";
    
    public final static String INCIDENT_LIST_VIEW = "List_View";
	public final static String LAST_DL_MSG = "last_dl";
	public final static String LAST_INC_MSG = "last_incident";
	/**
	 * Integer volume keys, each holding 0 to 12 as set by the volume dialogs. A missing key reads
	 * as 0.
	 */
	public final static String DL_VOL = "dl_vol";
	public final static String INC_VOL = "inc_vol";
	public final static String EMG_VOL = "emg_note_vol";
	public final static String EMG_HYD_RAD = "emg_hyd_rad";
	public final static String EMG_SHOW_LOC = "emg_show_loc";
	public final static String INC_MAP_RAD = "inc_map_rad";
	public final static String INC_MAP_HYD_ZOOM = "inc_hyd_zoom";
	public final static String INC_MAP_DEF_ZOOM = "inc_map_def_zoom";
	public final static String EMG_NOTE_TONE_URI = "emg_tone_uri";
	public final static String INC_TONE_URI = "inc_tone_uri";
	public final static String DL_TONE_URI = "dl_tone_uri";
	public final static String NEW_ALERT = "new_alert";
	public final static String DEBUGGING = "debugging";
        public final static String DEVICE_REGISTERED_EMAIL = "device_registered_email";
	public final static String REG_ACCOUNT = "reg_acnt";
	public final static String RUN_ONCE = "once";
	public final static String LAST_VER_CHK = "last_ver_chk";
	
        public final static String C2DM_ID = "reg_id";
	public final static String WS_RUNNING = "ws_running";
	public final static String APP_RUNNING = "running";
	public final static String NEW_TEXT_MESSAGE = "txt";
	public final static String CONN_ENABLED = "mute";
	
	public final static String CAL_POLLING = "cal_polling";
	public final static String CAL_LAST_CHK_TIME = "cal_time";
	
	public final static String LOOP_TONE = "loop_tone";
	/**
	 * Holds the connectivity tone as a URI string, written by onActivityResult under request code
	 * 1. It is removed when the picker returns no URI.
	 */
	public final static String CONN_TONE = "conn_tone";
	public final static String CONN_VOL = "conn_vol";
	
	public final static String SPEC_VOL = "spec_vol";
	/**
	 * Holds the special message tone URI string, written under request code 2.
	 */
	public final static String SPEC_TONE_URI = "spec_tone_uri";
	
	public final static String INC_CUSTOM_VOL = "custom_inc_tone_vol";
	public final static String DL_CUSTOM_RING_VOL ="custom_dl_tone_vol";
	public final static String EMG_CUSTOM_VOL = "custom_emg_tone_vol";
	public final static String SPEC_CUSTOM_VOL = "custom_spec_tone_vol";
	
	public final static String INC_MAP_SHOW_LOCATION = "show_inc_loc";
	public final static String INC_MAP_STYLE = "inc_map_style";
	public final static String EDIT_SHOW_LOCATION = "show_usr_location";
	public final static String EDIT_MAP_RADIUS = "editing_map_radius";
	public final static String EDIT_MAP_DEF_ZOOM = "editing_default_zoom";
	public final static String EDIT_MAPVIEW = "editing_map_view";
	public static final String CONNECTED_TO_NETWORK = "connected";
	
	/**
	 * Set to true by the quit entry just before this screen finishes.
	 */
	public final static String QUIT_APP = "quit";
	
	/**
	 * Selects PoliceTheme when true and FireTheme otherwise, both here and in the checkbox
	 * listener.
	 */
	public final static String POLICE_MODE= "police_mode";
	
	public final static String NOTIFICATION_WAKE_OFF= "notification_wake_off";
	
	/**
	 * Key of the list entry whose string value onPreferenceChange parses as a long.
	 */
	public final static String MSG_POLLING = "msg_polling";
	
	public final static String FIRST_RUN = "first_run";
	/**
	 * This field is not final, so code elsewhere may reassign it.
	 */
	public static String TEMP_PASSWORD = "NoPasswordSet";
	
	/**
	 * Static fields held only in memory, so they reset whenever the process restarts.
	 * doTempCredentialsExist reads TEMP_EMAIL and TEMP_PASS.
	 */
	public static boolean IS_TEMP_REG_ACTIVE = false;
	public static boolean IS_REG_DIALOG_SHOWN = false;
	public static String TEMP_EMAIL = "";
	public static String TEMP_PASS= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		// setPreferenceStyles reads pref, so pref has to be assigned before that call.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();	
		// The theme must be set before super.onCreate and before the preference views are
		// inflated. Otherwise the first layout would use the activity's default theme.
		setPreferenceStyles();

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.app_settings);

		// Removes the dividers between rows by making them transparent and zero pixels high.
		ListView lv = getListView();
		lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
		lv.setDividerHeight(0);
		
		// A missing volume key reads as 0, matching the starting point the dialogs show.
		incVol = pref.getInt(INC_VOL, 0);
		dlVol = pref.getInt(DL_VOL, 0);
		emgVol = pref.getInt(EMG_VOL, 0);
		connVol = pref.getInt(CONN_VOL, 0);
		specVol = pref.getInt(SPEC_VOL, 0);
		
		// Each key looked up here must exist in the app_settings XML. findPreference returns null
		// for an unknown key, and the very next call would then throw.
		PreferenceScreen inc_vol_scr = (PreferenceScreen)findPreference("ic_vol");
	    inc_vol_scr.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen dl_vol_scr = (PreferenceScreen)findPreference("dl_vol");
	    dl_vol_scr.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen emg_vol_scr = (PreferenceScreen)findPreference("emg_vol");
	    emg_vol_scr.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen app_help = (PreferenceScreen)findPreference("app_help");
	    app_help.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen special_msg_vol = (PreferenceScreen)findPreference("sp_vol");
	    special_msg_vol.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen tone_chooser = (PreferenceScreen)findPreference("spec_tone");
	    tone_chooser.setOnPreferenceClickListener(this);
	    
	    // Whether this box is enabled depends on the package checks below, and it gets no listener
	    // of its own.
	    CheckBoxPreference launchScannerBox = (CheckBoxPreference) findPreference(LAUNCH_SCANNER);  
	    
	    PreferenceScreen scanner_radio = (PreferenceScreen)findPreference("scanner_radio");
	    scanner_radio.setOnPreferenceClickListener(this);
	    
	    PreferenceScreen quit_app = (PreferenceScreen)findPreference("quit");
	    quit_app.setOnPreferenceClickListener(this);
	    
	    CheckBoxPreference policeModeBox = (CheckBoxPreference) findPreference(Preferences.POLICE_MODE);       
    	// Applies the newly chosen theme, then restarts the app from its launch activity so that
    	// screens already open are rebuilt with that theme.
    	policeModeBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
	    {
            public boolean onPreferenceChange(Preference preference, Object newValue) 
          {
                // For a checkbox, newValue is a Boolean; its text form "true" or "false" is parsed
                // back into a boolean.
                if(Boolean.valueOf(newValue.toString()))
                	Preferences.this.setTheme(R.style.PoliceTheme);
                else
                	Preferences.this.setTheme(R.style.FireTheme);

                // Relaunch the app so the new theme is applied everywhere
                Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );

                // CLEAR_TOP removes activities above an existing launch activity, so the relaunch
                // does not stack a second copy on top.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
                
            	// Returning true lets the checkbox store the new value before the app relaunches.
            	return true;
            }
        });
    	
    	PreferenceScreen privacyPolicy = (PreferenceScreen)findPreference("privacy_policy");
    	privacyPolicy.setOnPreferenceClickListener(this);

	    // Enables the scanner checkbox only when one of two scanner packages is installed. If
	    // neither is found, the box is unchecked and disabled, so an earlier true value cannot
	    // stay in effect.
	    PackageManager pm = getPackageManager();
        
       	try
       	{
	         pm.getPackageInfo("com.scannerradio", PackageManager.GET_META_DATA);
	         launchScannerBox.setEnabled(true);               
       	} 
       	catch (PackageManager.NameNotFoundException e)
       	{
       		launchScannerBox.setChecked(false);
       		launchScannerBox.setEnabled(false);
       	}
       	// The second package is checked only when the first lookup failed, because only that path
       	// leaves the box disabled.
       	if(!launchScannerBox.isEnabled())
       	{
       		try
           	{
       			pm.getPackageInfo("com.scannerradio_pro", PackageManager.GET_META_DATA);
       			launchScannerBox.setEnabled(true);
           	} 
	       	catch (PackageManager.NameNotFoundException e)
	       	{
	   			launchScannerBox.setChecked(false);
	   			launchScannerBox.setEnabled(false);
	       	}
       	}
       	
       	PreferenceScreen connVolScr = (PreferenceScreen)findPreference("conn_vol");
       	connVolScr.setOnPreferenceClickListener(this);
       
	    PreferenceScreen connToneScr = (PreferenceScreen)findPreference("conn_tone");
	    connToneScr.setOnPreferenceClickListener(this);
	    
	    // This activity's onPreferenceChange handles the polling list, which is the only entry
	    // registered to it.
	    ListPreference msg_polling = (ListPreference)findPreference("msg_polling");
	    msg_polling.setOnPreferenceChangeListener(this);	      
	    
	    PreferenceScreen acnt = (PreferenceScreen)findPreference(DEVICE_REGISTERED_EMAIL);
	    setAccountSummaryText(acnt);
	    
	    // Shows the version string that Utilities reports as the summary of a display-only entry.
	    Preference ver = findPreference("app_version");
	    Utilities u = new Utilities(this);
	    ver.setSummary(u.getAppVersion());
	                
	}

	/**
	 * Returns the superclass view unchanged, and a null result from the superclass stays null.
	 */
	@Override
    public View onCreateView(String name, Context context, AttributeSet attrs) 
	{
	    final View view = super.onCreateView(name, context, attrs);
	    if (view != null) 
	    {
	        return view;
	    }
	    return null;
	}

	/**
	 * Uses an empty string when no account is stored, so the summary shows blank instead of stale
	 * text.
	 */
	private void setAccountSummaryText(PreferenceScreen acnt) 
	{
		String account = getUserRegistered(this);
		SpannableString span = new SpannableString(account != null ? account : "");
	
		acnt.setSummary(span);
		acnt.setOnPreferenceClickListener(this);
	}

	/**
	 * Returns true only when both the stored account and the stored password are non-null and
	 * non-empty. For example, an account set with password "" gives false.
	 */
	public static boolean isUserRegistered(Context context)
	{
		boolean reg = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String account = Preferences.getUserRegistered(context);
		String pass = prefs.getString(Preferences.ACCOUNT_PASSWORD, null);
		
		if (account != null && pass != null && !account.equals("")&& !pass.equals(""))
			reg = true;
		
		return reg;
	} 
	
	/**
	 * Makes the same non-null, non-empty check against the static in-memory fields rather than the
	 * stored preferences.
	 */
	public static boolean doTempCredentialsExist()
	{
		boolean doTempExist = false;
		
		if(TEMP_EMAIL != null && TEMP_PASS != null && !TEMP_EMAIL.equals("") && !TEMP_PASS.equals(""))
			doTempExist = true;
		
		return doTempExist;
	}

	/**
	 * A missing POLICE_MODE key reads as false, so FireTheme is the default.
	 */
	private void setPreferenceStyles() 
	{		
		if(pref.getBoolean(POLICE_MODE, false))
			setTheme(R.style.PoliceTheme);
		else
			setTheme(R.style.FireTheme);
		
	}

	/**
	 * Dispatches on the clicked entry's key. It returns false in every case, which leaves the
	 * framework's default click handling in place.
	 */
	public boolean onPreferenceClick(Preference preference) 
	{	
		if(preference.getKey().equals("app_help"))
		{
			// Finishing after the start means pressing back from the help view does not return to
			// this screen.
			Intent i = new Intent(Preferences.this,PdfWebView.class);
			startActivity(i);
			finish();
			
		}
		else if(preference.getKey().equals("ic_vol"))
		{
			// Builds a dialog around the shared volume_pref_dialog layout. The button labeled
			// Cancel only dismisses; the one labeled OK commits incVol.
			View v = getLayoutInflater().inflate(R.layout.volume_pref_dialog, null);
			Builder build = new Builder(this);
			build.setTitle("Incident Alert Volume").setView(v)
				 .setPositiveButton("Cancel", new OnClickListener() 
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("OK", new OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						edit.putInt(INC_VOL, incVol).commit();
						dialog.dismiss();
					}
				});
			final AlertDialog vol = build.create();
			
			final TextView tv = v.findViewById(R.id.textView1);
			// Starts the label from the stored value, so a stored 7 shows "7/12" until the bar
			// moves.
			tv.setText(pref.getInt(INC_VOL, 0)+"/12");
			
			SeekBar bar = v.findViewById(R.id.seekBar1);
			bar.setMax(12);
			// The initial progress is set before the listener is attached, so this setup does not
			// trigger onProgressChanged or change incVol.
			bar.setProgress(pref.getInt(INC_VOL, 0));
			
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					// Keeps the field and the label in step with the bar. Nothing is stored until
					// OK is pressed.
					incVol = progress;
					tv.setText(progress+"/12");
				}
			});
			
			vol.show();
		}
		else if(preference.getKey().equals("dl_vol"))
		{
			// Uses the same dialog as the incident branch, bound to DL_VOL and dlVol.
			View v = getLayoutInflater().inflate(R.layout.volume_pref_dialog, null);
			Builder build = new Builder(this);
			build.setTitle("Distribution Alert Volume").setView(v)
				 .setPositiveButton("Cancel", new OnClickListener() 
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("OK", new OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						edit.putInt(DL_VOL, dlVol).commit();
						dialog.dismiss();
					}
				});
			final AlertDialog vol = build.create();
			
			final TextView tv = v.findViewById(R.id.textView1);
			tv.setText(pref.getInt(DL_VOL, 0)+"/12");
			
			SeekBar bar = v.findViewById(R.id.seekBar1);
			bar.setMax(12);
			bar.setProgress(pref.getInt(DL_VOL, 0));
			
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					dlVol = progress;
					tv.setText(progress+"/12");
				}
			});
			
			vol.show();
		}
		else if(preference.getKey().equals("emg_vol"))
		{
			// Uses the same dialog as the incident branch, bound to EMG_VOL and emgVol.
			View v = getLayoutInflater().inflate(R.layout.volume_pref_dialog, null);
			Builder build = new Builder(this);
			build.setTitle("EMG Note Alert Volume").setView(v)
				 .setPositiveButton("Cancel", new OnClickListener() 
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("OK", new OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						edit.putInt(EMG_VOL, emgVol).commit();
						dialog.dismiss();
					}
				});
			final AlertDialog vol = build.create();
			
			final TextView tv = v.findViewById(R.id.textView1);
			tv.setText(pref.getInt(EMG_VOL, 0)+"/12");
			
			SeekBar bar = v.findViewById(R.id.seekBar1);
			bar.setMax(12);
			bar.setProgress(pref.getInt(EMG_VOL, 0));
			
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					emgVol = progress;
					tv.setText(progress+"/12");
				}
			});
			
			vol.show();
		}
		else if(preference.getKey().equals("sp_vol"))
		{
			// Uses the same dialog as the incident branch, bound to SPEC_VOL and specVol.
			View v = getLayoutInflater().inflate(R.layout.volume_pref_dialog, null);
			Builder build = new Builder(this);
			build.setTitle("Special Message Alert Volume").setView(v)
				 .setPositiveButton("Cancel", new OnClickListener() 
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("OK", new OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						edit.putInt(SPEC_VOL, specVol).commit();
						dialog.dismiss();
					}
				});
			final AlertDialog vol = build.create();
			
			final TextView tv = v.findViewById(R.id.textView1);
			tv.setText(pref.getInt(SPEC_VOL, 0)+"/12");
			
			SeekBar bar = v.findViewById(R.id.seekBar1);
			bar.setMax(12);
			bar.setProgress(pref.getInt(SPEC_VOL, 0));
			
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					specVol = progress;
					tv.setText(progress+"/12");
				}
			});
			
			vol.show();
		}
		else if(preference.getKey().equals("conn_vol"))
		{
			// Uses the same dialog as the incident branch, bound to CONN_VOL and connVol.
			View v = getLayoutInflater().inflate(R.layout.volume_pref_dialog, null);
			Builder build = new Builder(this);
			build.setTitle("Connectivity Alert Error Volume").setView(v)
				 .setPositiveButton("Cancel", new OnClickListener() 
				 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("OK", new OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						edit.putInt(CONN_VOL, connVol).commit();
						dialog.dismiss();
					}
				});
			final AlertDialog vol = build.create();
			
			final TextView tv = v.findViewById(R.id.textView1);
			tv.setText(pref.getInt(CONN_VOL, 0)+"/12");
			
			SeekBar bar = v.findViewById(R.id.seekBar1);
			bar.setMax(12);
			bar.setProgress(pref.getInt(CONN_VOL, 0));
			
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					connVol = progress;
					tv.setText(progress+"/12");
				}
			});
			
			vol.show();
		}
		else if(preference.getKey().equals("spec_tone"))
		{
			// Opens the system notification tone picker with the stored special tone preselected.
			// Request code 2 sends the result to the SPEC_TONE_URI branch of onActivityResult.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");      
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(pref.getString(SPEC_TONE_URI, "")));   
			startActivityForResult(intent, 2);
		}
		else if(preference.getKey().equals("conn_tone"))
		{
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");      
			// Passes the stored connectivity tone as the current choice only when one exists.
			// Otherwise the picker is asked to offer a silent entry. Request code 1 routes the
			// result back.
			if(pref.getString(CONN_TONE, null) != null)
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(pref.getString(CONN_TONE, null)));   
			else
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			startActivityForResult(intent, 1);
		}
		else if(preference.getKey().equals("scanner_radio"))
		{
	       	// Tries the two scanner packages in turn and sends the pick action to the first one
	       	// installed. If neither is present, the click does nothing. Either path returns
	       	// through request code 3.
	       	PackageManager pm = getPackageManager();
	       	try
	       	{
		         pm.getPackageInfo("com.scannerradio_pro", PackageManager.GET_META_DATA);
		         
		         Intent intent = new Intent();
		         intent.setAction("com.scannerradio_pro.intent.action.ACTION_PICK");
		         startActivityForResult(intent,3);
	       	} 
	       	catch (PackageManager.NameNotFoundException e)
	       	{
	       		try
	           	{
		         	pm.getPackageInfo("com.scannerradio", PackageManager.GET_META_DATA);
		         		         	
		         	Intent intent = new Intent();
		         	intent.setAction("com.scannerradio.intent.action.ACTION_PICK");
			        startActivityForResult(intent,3);
	           	} 
	           	catch (PackageManager.NameNotFoundException ex) 
	           	{}
	       	}
		}
		else if(preference.getKey().equals(QUIT_APP))
		{
			// The flag is committed before finish so that it is already stored when this screen
			// closes.
			edit.putBoolean(Preferences.QUIT_APP, true).commit();
			finish();
		}
		else if(preference.getKey().equals("privacy_policy"))
		{
			// Opens the privacy page in whatever app handles the view action, then closes this
			// screen.
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.alerts-vendor.example/privacy.aspx"));
			startActivity(i);
			finish();
		}
		return false;
	}
	
	/**
	 * Returns null when no account was ever stored, or after clearSharedPrefs has run.
	 */
	public static String getUserRegistered(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	return prefs.getString(REG_ACCOUNT, null);
	}

	/**
	 * Order matters: provider data and preferences are wiped before MainActivity starts, so the
	 * restarted app finds no old account or messages.
	 */
	public static void resetAccount(Context context) 
	{
		//clear all SQL tables
		deleteAllSQLTables(context);
		//clear sharedpreferences
		clearSharedPrefs(context);
		//reload application at 1st screen
		launchMainActivity(context);
	}

	/**
	 * Removes every key, including the theme, volumes and tones, not only the account. commit
	 * writes synchronously before returning.
	 */
	public static void clearSharedPrefs(Context context) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = prefs.edit();
		e.clear();
		e.commit();
	}

	/**
	 * Passes no selection to each provider, asking it to delete every row in that table.
	 */
	public static void deleteAllSQLTables(Context context) 
	{
		context.getContentResolver().delete(CalendarEvents.EVENTS_URI, null, null);
		context.getContentResolver().delete(EMGNotes.EMGNOTES_URI, null, null);
		context.getContentResolver().delete(EMGNotes.EMG_POINTS_URI, null, null);
		context.getContentResolver().delete(Messages.DIST_URI, null, null);
		context.getContentResolver().delete(Messages.INCIDENTS_URI, null, null);
		context.getContentResolver().delete(Messages.SPECIAL_MESSAGE_URI, null, null);
		context.getContentResolver().delete(Messages.TEMP_URI, null, null);
		context.getContentResolver().delete(Stations.STATION_URI, null, null);
		context.getContentResolver().delete(StationTones.STATION_TONES_URI, null, null);
		context.getContentResolver().delete(StatusList.STATUS_URI, null, null);
	}

	public static void launchMainActivity(Context context)
	{
		Intent i = new Intent(context,MainActivity.class);
		// NEW_TASK allows a start from a non-Activity context. Combined with CLEAR_TASK, it makes
		// MainActivity the only activity in a fresh task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Uri uri = null;
		// Request codes match the starters in onPreferenceClick: 1 is the connectivity tone
		// picker, 2 is the special message tone picker, and 3 is the scanner station pick. A
		// cancelled tone picker keeps the stored tone.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK)
		{	
			// A null data Intent raises the caught NullPointerException, which leaves uri null, so
			// the tone is then removed.
			try{ uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);}catch(NullPointerException e){
			Log.d("Pref", "Ringtone error "+e.toString());}
			
			// When the picker's silent entry is chosen it returns a null URI. Storing null removes
			// the key, so later reads get their default.
			if(uri != null)
				edit.putString(SPEC_TONE_URI, uri.toString()).commit();
			else if(uri == null)
				edit.putString(SPEC_TONE_URI, null).commit();
		}
		else if(requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			try{uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);}catch(NullPointerException e){
			Log.d("Pref", "Ringtone error "+e.toString());}
			
			if(uri != null)
				edit.putString(CONN_TONE, uri.toString()).commit();
			else if(uri == null)
				edit.putString(CONN_TONE, null).commit();
		}
		else if(requestCode == 3)
		{
			// A station is stored only on RESULT_OK with a non-null data Intent that carries a
			// "playIntent" Intent extra.
			if (resultCode == Activity.RESULT_OK)
			{
				if(data != null)
				{
					Intent i = (Intent) data.getExtras().get("playIntent");

					setScannerIntent(i);
				}
			}
		}	
	}

	// Stores the station picked in the scanner app as action^action^description^directory line
	public void setScannerIntent(Intent i) 
	{
		String action = i.getAction();
		// Without this bundle extra nothing is written, and any earlier RADIO_ID value stays.
		Bundle b = i.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if(b != null)
		{
			String bundleAction = b.getString("action");
			String description = b.getString("description");
			String directoryLine = b.getString("localeDirectoryLine");
			// Writes only when all four parts are present. For example, the parts x, y, z and w
			// are stored as "x^y^z^w".
			if(action != null && bundleAction != null && description != null && directoryLine != null)
				edit.putString(RADIO_ID, action+"^"+bundleAction+"^"+description+"^"+directoryLine).commit();
		}
	}

	/**
	 * Only the polling list is registered here, so newValue is its entry value as a String. For
	 * example, "60000" becomes 60000 and is passed to updateIncidentPolling. A non-numeric value
	 * would throw NumberFormatException. Returning true lets the list store the value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		long time = Long.parseLong((String) newValue);
		PollingHelper pollingHelper = new PollingHelper(this);
		pollingHelper.updateIncidentPolling(time);
        
		return true;
	}
	
}
