/*
 * Shows the responders for one incident as a sectioned list. onCreate picks the theme from the
 * police_mode preference, reads the incident number and department ID from the launching intent,
 * sets up the toolbar and starts a fetch. The refresh menu item starts the same fetch again. Each
 * result is grouped by station, using the department's stations from PermissionRepository, then
 * followed by a Scene or Declined section depending on police_mode, and handed to a fresh
 * RespondersAdapter. Fetches still pending live in disposeBag, which onDestroy clears.
 */
package ecm2.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ecm2.android.API.ECM2APIResult;
import ecm2.android.API.ECM2APIService;
import ecm2.android.Adapters.RespondersAdapter;
import ecm2.android.Models.Responder;
import ecm2.android.Models.ResponderStation;
import ecm2.android.Repositories.PermissionRepository;
import ecm2.android.ViewModels.ResponderListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RespondersActivity extends AppCompatActivity {
    ListView lv;
    /**
     * Kept as the raw deptID extra. handleResponders parses it with Integer.parseInt, so it must
     * be a decimal integer string by the time a result arrives.
     */
    String departmentID;
    /**
     * Incident number from the intent's id extra, 0 when that extra is absent. It is the number
     * passed to fetchResponders.
     */
    int incNum;


    @Override
    public void onCreate(Bundle savedInstanceState){
        //region Custom Theme
        //Check department type to pick theme
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean police_mode =  preferences.getBoolean("police_mode", false);
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        if(police_mode) {
            setTheme (R.style.PoliceTheme);
        } else {
            setTheme (R.style.FireTheme);
        }

        //endregion

        super.onCreate(savedInstanceState);
        setContentView(R.layout.responders_layout);

        incNum = getIntent().getIntExtra("id", 0);
        departmentID = getIntent().getStringExtra("deptID");

        lv = findViewById(R.id.listView1);
        mProgressLoader = findViewById(R.id.responders_loader);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("RESPONDERS");

        try
        {
            // Widens the title's letter spacing by reading Toolbar's private title view through
            // reflection. Any failure is swallowed and the title keeps its default spacing.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = ((TextView) f.get(toolbar));
            titleTextView.setLetterSpacing(.25f);
        }
        catch (Exception ignored){}
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        getResponders();
    }

    @Override
    protected void onDestroy(){
        // A fetch still running is dropped with the screen.
        disposeBag.clear();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.resp_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(item.getItemId() == R.id.refresh){
            getResponders();
        }else if(item.getItemId() == android.R.id.home) {
            finish();
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    FrameLayout mProgressLoader;
    CompositeDisposable disposeBag = new CompositeDisposable();
    /**
     * Shows the loader, then delivers the result on the main thread; doFinally hides the loader
     * after either success or error. Each call adds a new subscription to disposeBag, so a refresh
     * while a fetch is running leaves both running.
     */
    private void getResponders(){
        handleProgressLoader(true);
        disposeBag.add(ECM2APIService.getShared().fetchResponders(incNum)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> handleProgressLoader(false))
                .subscribe(this::handleResponders, this::handleError)
        );
    }

    private void handleResponders(ECM2APIResult.IncidentResponders incidentResponders){
        int deptID = Integer.parseInt(departmentID);

        PermissionRepository permissionRepository = new PermissionRepository(getContentResolver());
        List<ResponderStation> stations = permissionRepository.getStations(deptID);
        List<ResponderListItem> items = new ArrayList<>();

        // Group responders under their station; responders without a station go to the default one
        if(stations.size() > 0){

            // Stations are walked in the order the repository returns them, and that order becomes
            // the section order.
            for(ResponderStation station : stations){
                List<ResponderListItem> stationItems = new ArrayList<>();
                for(Responder responder : incidentResponders.getStation()){
                    // Example: station 5 is the default and station 7 is not. A responder with
                    // station 0 lands under 5, one with 7 lands under 7, and one with 9 matches no
                    // station and is not listed. A station-0 responder appears under every default
                    // station.
                    if(responder.getStationID() == station.getId() || (responder.getStationID() == 0 && station.isDefault())){
                        stationItems.add(new ResponderListItem(responder));
                    }
                }

                // A station header is added only when the station has at least one responder.
                if(stationItems.size() > 0){
                    items.add(new ResponderListItem(station.getName()));
                    items.addAll(stationItems);
                }
            }

        } else {
            // With no stations for the department, every responder goes under a single Station
            // header.
            items.add(new ResponderListItem("Station"));
            for (Responder responder : incidentResponders.getStation()) {
                items.add(new ResponderListItem(responder));
            }
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean police_mode =  preferences.getBoolean("police_mode", false);
        // The trailing section is always added with its header, even when its list is empty.
        if(police_mode) {
            items.add(new ResponderListItem("Declined"));
            for (Responder responder : incidentResponders.getDeclined()) {
                items.add(new ResponderListItem(responder));
            }
        } else {
            items.add(new ResponderListItem("Scene"));
            for(Responder responder : incidentResponders.getScene()){
                items.add(new ResponderListItem(responder));
            }
        }

        // A new adapter replaces the previous one on each result.
        RespondersAdapter adapter = new RespondersAdapter(this, R.layout.responders_list, R.id.tvFirstName, items);
        lv.setAdapter(adapter);
    }

    /**
     * A failure only shows a toast, and the list keeps whatever it showed before.
     */
    private void handleError(Throwable error){
        Toast.makeText(this, "Error getting responders", Toast.LENGTH_SHORT).show();
    }

    private void handleProgressLoader(boolean loading){
        if(loading){
            mProgressLoader.setVisibility(View.VISIBLE);
        } else {
            mProgressLoader.setVisibility(View.GONE);
        }
    }
}
