/*
 * Lets the user set the distribution tone for one department: whether the default tone is used,
 * and which ringtone is picked. The Tones record is loaded through PermissionRepository for the
 * "stationID" extra. On each change a new Tones is built with one field altered, and it is written
 * back through updateTones. The ringtone picker is started with request code 2 and its choice is
 * handled in onActivityResult. On start the screen asks for storage read permission, and it closes
 * if that is refused.
 */
package ecm2.android;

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

import ecm2.android.Models.Tones;
import ecm2.android.Repositories.PermissionRepository;

public class DistributionTonePrefs extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private PermissionRepository permissionRepository;
    /**
     * Replaced, never changed in place. Each edit makes a new Tones that copies every other field.
     */
    private Tones tones;
    private CheckBoxPreference dlTone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Check police
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPoliceMode = pref.getBoolean("police_mode", false);
        if (isPoliceMode) {
            this.setTheme(R.style.PoliceTheme);
        }
        else {
            this.setTheme(R.style.FireTheme);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dist_tones_prefs);
        Intent intent = getIntent();
        String stationName = intent.getStringExtra("stationName");
        PreferenceScreen station = (PreferenceScreen)findPreference("station");
        station.setTitle(stationName);
        // A missing extra gives 0, and onPreferenceClick then refuses to open the picker.
        long departmentID = intent.getLongExtra("stationID", 0);
        permissionRepository = new PermissionRepository(getContentResolver());
        tones = permissionRepository.getTonesForDistribution(departmentID);
        configureDistribution();
        askPermission();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The result of super is returned either way, null included.
        View v = super.onCreateView(name, context, attrs);
        if (v != null) {
            return v;
        } else {
            return null;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("default_dl_tone")) {
            // The box is toggled here by hand and false is returned, so the framework does not
            // apply the change a second time. The incoming newValue is not read.
            boolean dl = !dlTone.isChecked();
            dlTone.setChecked(dl);
            // Only the distribution-checked flag takes the new value. Incident, emergency-note and
            // the tone URIs are copied unchanged.
            tones = new Tones(tones.getIncident(), tones.getDistribution(), tones.getEmergencyNote(), tones.isIncidentChecked(), dl, tones.isEmergencyNoteChecked(), tones.getDepartmentID());
            permissionRepository.updateTones(tones);
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        // Determine which preference was clicked based on its key
        if (tones.getDepartmentID() == 0) {
            // A department ID of 0 means no Tones row to edit, so the click is left to the
            // framework.
            return false;
        }
        Uri existing = null;
        // 0 stands for "no matching key". Only "st_dl_tone" maps to 2, the code that
        // onActivityResult checks.
        int requestCode = 0;
        if (preference.getKey().equals("st_dl_tone")) {
            existing = Uri.parse(tones.getDistribution());
            requestCode = 2;
        }

        if (requestCode != 0) {
            if (existing != null) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                // The stored tone is passed as the current choice so the picker opens with it
                // selected.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
                startActivityForResult(intent, requestCode);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // resultCode is never read. Only a picked URI in the returned data decides whether
            // anything is saved.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null)
                return;
            if (requestCode == 2) {
                tones = new Tones(tones.getIncident(), uri.toString(), tones.getEmergencyNote(), tones.isIncidentChecked(), tones.isDistributionChecked(), tones.isEmergencyNoteChecked(), tones.getDepartmentID());
            }

            // This runs for any request code that comes back with a URI. For a code other than 2
            // it re-saves the unchanged tones.
            permissionRepository.updateTones(tones);

        }
    }

    private void configureDistribution() {
        dlTone = (CheckBoxPreference)findPreference("default_dl_tone");
        dlTone.setOnPreferenceChangeListener(this);

        PreferenceScreen st = (PreferenceScreen)findPreference("st_dl_tone");
        st.setOnPreferenceClickListener(this);
        // The box is set from the stored flag after the listener is attached. Checking it in code
        // does not call onPreferenceChange.
        dlTone.setChecked(tones.isDistributionChecked());
    }


    private void askPermission() {
        // Runtime permission checks exist only from Android 6.0 (M). On older versions the
        // permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readExternalStoragePermission = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                String[] permissionArr = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                // 152 tags this request. onRequestPermissionsResult does not check the code, so
                // any permission result reaches it.
                requestPermissions(permissionArr, 152);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Leave the screen if the storage permission was not granted
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            onBackPressed();
        }
    }

}
