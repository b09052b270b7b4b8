/*
 * Applies the police or fire theme from shared preferences, then shows the preference screen
 * defined in emg_prefs.
 */
package ecm2.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class EMGPreferences extends PreferenceActivity {

    private SharedPreferences pref;

    public EMGPreferences() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPoliceMode = pref.getBoolean("police_mode", false);
        if (isPoliceMode) {
            this.setTheme(R.style.PoliceTheme);
        }
        else {
            // The theme must be set before super.onCreate for the preference views to use it.
            this.setTheme(R.style.FireTheme);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.emg_prefs);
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
}
