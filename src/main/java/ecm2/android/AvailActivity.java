/*
 * Shows who is available at one station: it themes the screen, looks up the station's name in the
 * local status provider, and hosts an AvailList fragment that loads the people itself. The station
 * ID arrives as an intent extra. It is passed to the fragment inside a "message" argument, not as
 * a number, so AvailList has to parse it back out. Notifications from the shared notification
 * service are cleared whenever the screen comes to the front.
 */
package ecm2.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import ecm2.android.Notifications.ECM2NotificationService;
import ecm2.android.Providers.StatusList;

import java.lang.reflect.Field;

public class AvailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Check police
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPoliceMode = pref.getBoolean("police_mode", false);
        if (isPoliceMode) {
            // The theme is chosen before super.onCreate and setContentView so that the views
            // inflated from avail_layout pick it up.
            this.setTheme(R.style.PoliceTheme);
        }
        else {
            this.setTheme(R.style.FireTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avail_layout);
        Intent intent = getIntent();
        // With no "stationID" extra the ID is 0, and the query looks for a row whose ecm2id is
        // "0".
        long stationID = intent.getLongExtra("stationID", 0);
        String stationName = new String();
        // For example, station 42 gives "AvailabilityChanged-42". AvailList splits this at "-" to
        // get 42 back.
        String message = "AvailabilityChanged-" + stationID;
        Cursor cursor = getContentResolver().query(StatusList.STATUS_URI,
                new String[]{"name"},
                "ecm2id=?",
                new String[]{String.valueOf(stationID)}, null);
        // If no row matches, or the query returns null, stationName stays the empty string created
        // above.
        if (cursor != null && cursor.moveToFirst()) {
            stationName = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        ((TextView)findViewById(R.id.title)).setText("Department: " + stationName);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("PERSONNEL");
        try {
            // Toolbar exposes no API for letter spacing, so reach its title view directly
            Field titleTextField = mToolbar.getClass().getDeclaredField("mTitleTextView");
            titleTextField.setAccessible(true);

            TextView mTitleTextView = (TextView) titleTextField.get(mToolbar);
            mTitleTextView.setLetterSpacing(0.25f);

        } catch (Exception e) {
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ListFragment list = new AvailList();
        Bundle args = new Bundle();
        args.putString("message", message);
        list.setArguments(args);
        transaction.replace(R.id.frame, list).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ECM2NotificationService.getShared().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
