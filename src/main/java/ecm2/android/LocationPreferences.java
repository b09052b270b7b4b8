/*
 * Location settings screen, themed from police_mode and built from the location_preferences XML.
 * Two entries, inc_map_def_zoom and inc_hyd_zoom, each open a dialog with a 0-to-12 slider. The
 * pending value is held in defZoom or hydZoom and stored under the matching key when OK is
 * pressed. In police mode the hydrant zoom entry and the inc_map_rad entry are removed from
 * loc_pref_category.
 */
package ecm2.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class LocationPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener{

    /**
     * Holds the slider value for inc_map_def_zoom while its dialog is open. Only the OK button
     * copies it into preferences.
     */
    private int defZoom;
    /**
     * Plays the same role as defZoom, but for inc_hyd_zoom.
     */
    private int hydZoom;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so that the preference views are built with the
        // chosen theme.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        edit = pref.edit();

        if(pref.getBoolean("police_mode", false)){
            setTheme(R.style.PoliceTheme);
        }else{
            setTheme(R.style.FireTheme);
        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.location_preferences);

        PreferenceScreen defInc = (PreferenceScreen) findPreference("inc_map_def_zoom");
        defInc.setOnPreferenceClickListener(this);

        PreferenceScreen hydIncZoom = (PreferenceScreen) findPreference("inc_hyd_zoom");
        ListPreference incRad = (ListPreference) findPreference("inc_map_rad");
        PreferenceCategory group = (PreferenceCategory) findPreference("loc_pref_category");
        // The listener below is attached in both modes, but in police mode its entry is no longer
        // in the category shown on screen.
        if(pref.getBoolean("police_mode", false)){
            group.removePreference(hydIncZoom);
            group.removePreference(incRad);
        }
        hydIncZoom.setOnPreferenceClickListener(this);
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
        // The key decides which dialog opens. Both branches inflate the same layout but read and
        // write their own key with their own default: 7 here and 8 for the hydrant zoom.
        if(preference.getKey().equals("inc_map_def_zoom")){
            LayoutInflater li = getLayoutInflater();
            final View layout = li.inflate(R.layout.volume_pref_dialog, null);

            AlertDialog.Builder alertDialog;
            // Police mode uses the light alert style and fire mode the dark one.
            if(this.pref.getBoolean("police_mode", false)){
                alertDialog = new AlertDialog.Builder(this, R.style.ECM2_Alert_Light);
            }else{
                alertDialog = new AlertDialog.Builder(this, R.style.ECM2_Alert_Dark);
            }

            // The Cancel label is set on the positive button and OK on the negative one, so only
            // the negative listener saves.
            alertDialog.setTitle("Set Default Zoom").setView(layout).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edit.putInt("inc_map_def_zoom", defZoom).commit();
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialog.create();
            final TextView zoomText = layout.findViewById(R.id.textView1);
            zoomText.setText(pref.getInt("inc_map_def_zoom", 7) + "/12");
            // Seeding defZoom from the stored value (7 when absent) means OK with an untouched
            // slider keeps that level. Moving the slider to 4 and pressing OK stores 4.
            this.defZoom = pref.getInt("inc_map_def_zoom", 7);
            SeekBar zoomSeekBar = layout.findViewById(R.id.seekBar1);
            zoomSeekBar.setMax(12);
            // The progress is set before the listener is attached, so onProgressChanged does not
            // fire for this initial value.
            zoomSeekBar.setProgress(pref.getInt("inc_map_def_zoom", 7));

            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Updates on every slider move, so defZoom matches the number in the label
                    // until the dialog closes.
                    defZoom = progress;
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
        } else if(preference.getKey().equals("inc_hyd_zoom")){
            LayoutInflater li = getLayoutInflater();
            final View layout = li.inflate(R.layout.volume_pref_dialog, null);

            AlertDialog.Builder alertDialog;
            if(this.pref.getBoolean("police_mode", false)){
                alertDialog = new AlertDialog.Builder(this, R.style.ECM2_Alert_Light);
            }else{
                alertDialog = new AlertDialog.Builder(this, R.style.ECM2_Alert_Dark);
            }

            alertDialog.setTitle("Set Hydrant Zoom")
                    .setView(layout)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edit.putInt("inc_hyd_zoom", hydZoom).commit();
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialog.create();
            final TextView zoomText = layout.findViewById(R.id.textView1);
            zoomText.setText(pref.getInt("inc_hyd_zoom", 8) + "/12");
            // hydZoom starts at the stored value, so Cancel leaves preferences unchanged and OK
            // without moving the slider writes the same number back.
            this.hydZoom = pref.getInt("inc_hyd_zoom", 8);
            SeekBar zoomSeekBar = layout.findViewById(R.id.seekBar1);
            zoomSeekBar.setMax(12);
            zoomSeekBar.setProgress(pref.getInt("inc_hyd_zoom", 8));

            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hydZoom = progress;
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

        // Returning false lets the default preference click handling continue after either dialog
        // is shown.
        return false;
    }
}
