/*
 * Lets the user set the incident and emergency-note tones of one station, named and identified by
 * the launching intent's stationName and stationID extras. onCreate loads that station's Tones
 * through PermissionRepository, then registers this activity as listener on two checkboxes and two
 * picker entries. A checkbox toggle or a picked ringtone builds a new Tones from the current one
 * with one field replaced and writes it back with updateTones. The screen also asks for external
 * storage read permission and closes itself when that permission is refused.
 */
package ecm2.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import ecm2.android.Models.Tones;
import ecm2.android.Repositories.PermissionRepository;

@SuppressWarnings({"unused","RedundantSuppression"})
public class StationTonesPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private PermissionRepository permissionRepository;
    private CheckBoxPreference incTone;
    private CheckBoxPreference emgTone;

    // Current tone settings. They are never changed in place; each edit replaces them with a new
    // Tones that differs in one field, which is then persisted.
    private Tones tones;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the correct theme
        //region Custom Theme
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean police_mode =  preferences.getBoolean("police_mode", false);
        if(police_mode) {
            setTheme(R.style.PoliceTheme);
        } else {
            setTheme(R.style.FireTheme);
        }
        //endregion

        addPreferencesFromResource(R.xml.station_tones_prefs);

        Intent intent = getIntent();
        String departmentName = intent.getStringExtra("stationName");
        // The preference XML must hold a PreferenceScreen with key station, since findPreference
        // returns null for a missing key and setTitle would then fail.
        PreferenceScreen screen = (PreferenceScreen) findPreference("station");
        screen.setTitle(departmentName);
        // This is 0 when the extra is absent. A department ID of 0 makes the click and change
        // handlers ignore input.
        long departmentID = intent.getLongExtra("stationID", 0L);

        this.permissionRepository = new PermissionRepository(getContentResolver());
        this.tones = permissionRepository.getTonesForDepartment(departmentID);

        configureIncident();
        configureEMG();
        askPermission();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        if(v != null){
            return v;
        } else {
            return null;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
       // Returning false stops the framework from applying the new value itself. Instead, the
       // handlers flip the checkbox and save the change to the repository. With a department ID of
       // 0 or below, the change is refused and nothing is saved.
       if(tones.getDepartmentID() > 0) {
           if (preference.getKey().equals("default_inc_tone")) {
               incidentCheckChange();
           } else if(preference.getKey().equals("default_emg_tone")){
               emgCheckChanged();
           }
       }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(tones.getDepartmentID() == 0) return false;

        // Request code 1 means the incident tone and 3 the emergency note; onActivityResult uses
        // the same codes to decide which field to replace. Any other key leaves the code at 0, and
        // the method returns false.
        int requestCode = 0;
        Uri existingUri = null;

        switch (preference.getKey()){
            case "st_inc_tone":
                requestCode = 1;
                existingUri = Uri.parse(tones.getIncident());
                break;

            case "st_emg_tone":
                requestCode = 3;
                existingUri = Uri.parse(tones.getEmergencyNote());
                break;
        }

        if(requestCode == 0 || existingUri == null){
            return false;
        }

        // Opens the system ringtone picker for notification sounds, with the stored tone
        // preselected.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        startActivityForResult(intent, requestCode);

        return true;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A cancelled picker, which gives no intent, or a null picked URI changes nothing.
        if (intent != null)
        {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null)
            {
                return;
            }
            // Example: a result with code 3 keeps the incident and distribution URIs and all three
            // flags, and replaces only the emergency-note URI.
            switch (requestCode) {
                case 1:
                    tones = new Tones(uri.toString(), tones.getDistribution(), tones.getEmergencyNote(),
                            tones.isIncidentChecked(), tones.isDistributionChecked(), tones.isEmergencyNoteChecked(), tones.getDepartmentID());
                    break;
                case 3:
                    tones = new Tones(tones.getIncident(), tones.getDistribution(), uri.toString(),
                            tones.isIncidentChecked(), tones.isDistributionChecked(), tones.isEmergencyNoteChecked(), tones.getDepartmentID());
                    break;
            }
            // This runs for any request code once a URI is present; for other codes it writes back
            // the unchanged settings.
            permissionRepository.updateTones(tones);
        }
    }

    private void configureIncident(){
        this.incTone = (CheckBoxPreference) this.findPreference("default_inc_tone");
        incTone.setOnPreferenceChangeListener(this);
        PreferenceScreen incPref = (PreferenceScreen) this.findPreference("st_inc_tone");
        incPref.setOnPreferenceClickListener(this);
        incTone.setChecked(tones.isIncidentChecked());
    }

    private void configureEMG(){
        this.emgTone = (CheckBoxPreference) this.findPreference("default_emg_tone");
        emgTone.setOnPreferenceChangeListener(this);
        PreferenceScreen emgPref = (PreferenceScreen) this.findPreference("st_emg_tone");
        emgPref.setOnPreferenceClickListener(this);
        emgTone.setChecked(tones.isEmergencyNoteChecked());
    }

    private void incidentCheckChange(){
        // The new state is the inverse of the checkbox's current state, not newValue. Because
        // onPreferenceChange returns false, the box has not changed yet, so the two agree for a
        // normal click.
        boolean checkedPreference = !incTone.isChecked();
        incTone.setChecked(checkedPreference);
        tones = new Tones(tones.getIncident(), tones.getDistribution(), tones.getEmergencyNote(),
                checkedPreference, tones.isDistributionChecked(), tones.isEmergencyNoteChecked(), tones.getDepartmentID());
        permissionRepository.updateTones(tones);
    }

    // Same toggle as incidentCheckChange, applied to the emergency-note flag.
    private void emgCheckChanged() {
        boolean checkedPreference = !emgTone.isChecked();
        emgTone.setChecked(checkedPreference);
        tones = new Tones(tones.getIncident(), tones.getDistribution(),
                tones.getEmergencyNote(), tones.isIncidentChecked(), tones.isDistributionChecked(),
                checkedPreference, tones.getDepartmentID());
        permissionRepository.updateTones(tones);
    }

    private void askPermission(){
        // Runtime permission requests exist only from API 23 (M) on; earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 152);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, since 152 is the only request made here. An empty
        // result, as when the request is interrupted, is treated like a denial and closes the
        // screen.
        if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED){
            onBackPressed();
        }
    }
}
