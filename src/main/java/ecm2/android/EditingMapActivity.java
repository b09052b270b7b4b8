/*
 * Hosts the hydrant-editing map. It picks the police or fire theme from shared preferences, places
 * an EditingMap fragment for the station id carried by the launching intent, and seeds a default
 * editing zoom of 10. A hydrant click reported by the fragment opens an editable
 * HydrantInfoDialog, and that dialog's result bundle goes back to the fragment through
 * onHydrantUpdated. Leaving by the back key or the up button, and opening the settings screen,
 * first ask whether to save whenever the fragment reports unsaved edits.
 */
package ecm2.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ecm2.android.Dialogs.HydrantInfoDialog;
import ecm2.android.Fragments.EditingMap;
import ecm2.android.Models.Hydrant;

@SuppressWarnings("ALL")
public class EditingMapActivity extends AppCompatActivity implements EditingMap.OnHydrantClickListener, HydrantInfoDialog.OnHydrantUpdated{

    public String dragColor = "";
    public String editHydrantResponse;
    public String itemNumber = "";
    public boolean dupAction = false;
    public int mapSettingInputRadius;
    public int currentView = 0;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    TextView locationText;
    EditingMap editMap;
    boolean launch = true;

    private Boolean mapSettingSat = false;
    private int mStationId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The police_mode flag chooses the theme. setTheme runs before super.onCreate and
        // setContentView so that the inflated views are built with that theme.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        edit = pref.edit();

        if(pref.getBoolean("police_mode", false)){
            setTheme(R.style.PoliceTheme);
        }else{
            setTheme(R.style.FireTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editing_map);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing stationId extra yields 0, and the fragment then receives that value under the
        // key "station".
        mStationId = getIntent().getIntExtra("stationId", 0);

        //SETTING UP THE MAP FRAGMENT----------
        if(getSupportFragmentManager().findFragmentById(R.id.map_frame) == null){
            // On a fresh start map_frame holds no fragment yet, so one is created with the station
            // argument.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            editMap = new EditingMap();
            Bundle editMapArgs = new Bundle();
            editMapArgs.putInt("station", mStationId);
            editMap.setArguments(editMapArgs);
            ft.replace(R.id.map_frame, editMap).commit();
        }else{
            // After recreation the fragment manager has already restored the fragment, so it is
            // reused rather than stacking a second map on top.
            editMap = (EditingMap) getSupportFragmentManager().findFragmentById(R.id.map_frame);
        }

        //Setting default zoom level for first time viewing the map
        if(pref.getInt("editing_default_zoom", 0) == 0){
            // getInt returns 0 both when the key is absent and when 0 was stored, so either case
            // is reset to 10. For example, a user who picks 0 on the settings screen's 0-to-12
            // slider gets 10 again the next time this activity is created.
            edit.putInt("editing_default_zoom", 10).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The save prompt only appears when there are unsaved edits, and then it takes the key
        // event; otherwise the event goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(editMap.hasActiveEdits()){
                saveChanges();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editing_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a fragment reference, every menu item, including refresh and settings, simply
        // closes the activity.
        if(this.editMap != null){
            if(item.getItemId() == R.id.refresh){
                editMap.refreshMap();
            }else if(item.getItemId() == R.id.settings){
                showOptionsDialog();
            }else if (item.getItemId() == android.R.id.home){
                // The up button goes through the same save prompt as the back key instead of
                // closing directly.
                saveChanges();
            }
        }else{
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showOptionsDialog(){
        // Both answers open EditingMapPreference, and YES first asks the fragment to save its
        // hydrants. With no active edits the settings screen opens at once, with no dialog.
        if(editMap.hasActiveEdits()){
            AlertDialog.Builder builder;

            // Police mode uses the light alert style and fire mode the dark one.
            if(pref.getBoolean("police_mode", false)){
                builder = new AlertDialog.Builder(this, R.style.ECM2_Alert_Light);
            }else{
                builder = new AlertDialog.Builder(this, R.style.ECM2_Alert_Dark);
            }

            builder.setMessage("Would you like to save your changes before refreshing the map?");
            builder.setCancelable(true);

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editMap.saveHydrants();
                    Intent intent = new Intent(EditingMapActivity.this, EditingMapPreference.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(EditingMapActivity.this, EditingMapPreference.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.setTitle("Refresh?");
            alert.show();
        }else{
            startActivity(new Intent(this, EditingMapPreference.class));
        }
    }

    private void saveChanges(){
        if(editMap.hasActiveEdits()){
            // Unlike the settings prompt, this builder uses the default alert style whatever the
            // police_mode setting.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Would you like to save your changes before closing?");
            builder.setCancelable(true);

            // YES dismisses the dialog but does not finish the activity here.
            builder.setPositiveButton("YES", (dialog, which) -> {
                dialog.dismiss();
                // The static flag is raised before the save starts, so it is already true while
                // saveHydrants runs.
                EditingMap.isBackActive = true;
                editMap.saveHydrants();
            });

            builder.setNegativeButton("NO", (dialog, which) -> {
                // NO closes the activity without asking the fragment to save, so the edits are
                // dropped.
                dialog.cancel();
                finish();
            });

            AlertDialog alert = builder.create();
            alert.setTitle("Hydrant Editing");
            alert.setIcon(R.drawable.hydrant_red);
            alert.show();
        }else{
            finish();
        }
    }

    @Override
    public void onHydrantClicked(Hydrant hydrant) {
        // Copies each hydrant field into the dialog's arguments, together with the marker's id and
        // editable=true so the dialog opens for editing. show commits the given transaction with a
        // null tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment hydInfoDialog = new HydrantInfoDialog();
        Bundle args = new Bundle();
        args.putString("color", hydrant.hydColor);
        args.putString("id", hydrant.hydId);
        args.putParcelable("location", hydrant.hydLoc);
        args.putString("update", hydrant.hydUpdate);
        args.putString("name", hydrant.hydName);
        args.putString("press", hydrant.hydPress);
        args.putString("flow", hydrant.hydFlow);
        args.putString("diameter", hydrant.hydDia);
        args.putString("desc", hydrant.hydDesc);
        args.putString("markerId", hydrant.marker.getId());
        args.putBoolean("editable", true);
        hydInfoDialog.setArguments(args);
        hydInfoDialog.show(ft, null);
    }

    @Override
    public void onHydrantUpdated(Bundle result) {
        editMap.hydrantUpdated(result);
    }
}
