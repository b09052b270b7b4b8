/*
 * Settings screen for the editing map, themed from police_mode and built from the
 * editing_map_preferences XML. Clicking the editing_default_zoom entry opens a dialog with a
 * slider from 0 to 12. The chosen level is held in the zoom field and is written to
 * editing_default_zoom only when the OK button is pressed.
 */
package ecm2.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class EditingMapPreference extends PreferenceActivity implements Preference.OnPreferenceClickListener{

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private int zoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        edit = pref.edit();

        if(pref.getBoolean("police_mode", false)){
            setTheme(R.style.PoliceTheme);
        }else{
            setTheme(R.style.FireTheme);
        }

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.editing_map_preferences);

        // The cast requires the XML to declare this key as a PreferenceScreen, which serves here
        // only as a clickable entry.
        PreferenceScreen mapZoomPref = (PreferenceScreen) findPreference("editing_default_zoom");
        mapZoomPref.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View preference = super.onCreateView(name, context, attrs);

        if (preference != null) {
            return preference;
        }

        return null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals("editing_default_zoom")){
            LayoutInflater li = getLayoutInflater();
            final View layout = li.inflate(R.layout.volume_pref_dialog, null);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // The Cancel label is set on the positive button and OK on the negative one, so the
            // negative listener is the one that stores the value.
            alertDialog.setTitle("Set Default Zoom").setView(layout).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously. zoom holds the slider's last reported
                            // value, or the stored value if the slider was never moved.
                            edit.putInt("editing_default_zoom", zoom).commit();
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            final TextView zoomText = layout.findViewById(R.id.textView1);
            zoomText.setText(String.valueOf(pref.getInt("editing_default_zoom", 7)) + "/12");
            // Seeding zoom from the stored value (7 if absent) means that pressing OK without
            // touching the slider writes the same level back; a stored 10 stays 10.
            zoom = pref.getInt("editing_default_zoom", 7);
            SeekBar zoomSeekBar = layout.findViewById(R.id.seekBar1);
            zoomSeekBar.setMax(12);
            // The progress is set before the listener is attached, so this initial value does not
            // pass through onProgressChanged.
            zoomSeekBar.setProgress(pref.getInt("editing_default_zoom", 7));

            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    zoom = progress;
                    zoomText.setText(String.valueOf(progress) + "/12");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            alert.show();
        }

        // Returning false leaves the click unconsumed, so the preference framework's default
        // handling still runs after the dialog is shown.
        return false;
    }
}
