/*
 * A screen for choosing one of three duty states, stored as the code od (1 on duty, 2 off_dutyy, 3
 * off_dutyn), and sending it to the API for the user entry ueid. At start it writes the three
 * flags from the "od" extra into shared preferences before loading duty_pref. The checkboxes
 * therefore open showing that state. Choosing any box sets od, checks only that box and closes the
 * screen. The back key and onDestroy each send od through sendAvailability when ueid is positive,
 * and show a toast otherwise.
 */
package ecm2.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Values.Availability;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class DutyPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    SharedPreferences pref;
    private final CompositeDisposable disposeBag;
    /**
     * 0 means no user entry is known. No request is sent then, and an error toast is shown
     * instead.
     */
    private int ueid;
    /**
     * The status to send, in the range 1 to 3. It starts at 1 and is replaced from the intent and
     * on each choice.
     */
    private int od;


    public DutyPreference() {
        ueid = 0;
        od = 1;
        disposeBag = new CompositeDisposable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPoliceMode = pref.getBoolean("police_mode", false);
        if (isPoliceMode) {
            this.setTheme(R.style.PoliceTheme);
        }
        else {
            this.setTheme(R.style.FireTheme);
        }
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        ueid = intent.getIntExtra("ueid", 0);
        // A missing extra gives 1. A value outside 1 to 3 matches no case, so the stored flags
        // keep whatever they held before.
        od = intent.getIntExtra("od", 1);
        switch (od) {
            case 1: {
                // Each flag is written and committed on its own, synchronously, before
                // addPreferencesFromResource, so the checkboxes load these values.
                pref.edit().putBoolean("on_duty", true).commit();
                pref.edit().putBoolean("off_dutyy", false).commit();
                pref.edit().putBoolean("off_dutyn", false).commit();
                break;
            }
            case 2: {
                pref.edit().putBoolean("on_duty", false).commit();
                pref.edit().putBoolean("off_dutyy", true).commit();
                pref.edit().putBoolean("off_dutyn", false).commit();
                break;
            }
            case 3: {
                pref.edit().putBoolean("on_duty", false).commit();
                pref.edit().putBoolean("off_dutyy", false).commit();
                pref.edit().putBoolean("off_dutyn", true).commit();
                break;
            }
        }
        addPreferencesFromResource(R.xml.duty_pref);
        final CheckBoxPreference on_duty = (CheckBoxPreference)findPreference("on_duty");
        final CheckBoxPreference off_dutyy = (CheckBoxPreference)findPreference("off_dutyy");
        final CheckBoxPreference off_dutyn = (CheckBoxPreference)findPreference("off_dutyn");
        on_duty.setOnPreferenceChangeListener(this);
        off_dutyy.setOnPreferenceChangeListener(this);
        off_dutyn.setOnPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        if (v != null) {
            return v;
        } else {
            return null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the current od before super handles the key and closes the
            // screen.
            if (this.ueid > 0) {
                disposeBag.add(
                        ECM2APIService.getShared().sendAvailability(Availability.fromInt(od), this.ueid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {}, e -> Toast.makeText(getApplicationContext(), "Error changing status", Toast.LENGTH_SHORT).show())
                );
            }
            else {
                Toast.makeText(this, "Error changing status", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each box is rechecked by hand and false is returned, so the framework never stores
        // newValue. Tapping a box that is already checked leaves it checked.
        final CheckBoxPreference on_duty = (CheckBoxPreference)findPreference("on_duty");
        final CheckBoxPreference off_dutyy = (CheckBoxPreference)findPreference("off_dutyy");
        final CheckBoxPreference off_dutyn = (CheckBoxPreference)findPreference("off_dutyn");
        if (preference.getKey().equals("on_duty")) {
            od = 1;
            on_duty.setChecked(true);
            off_dutyy.setChecked(false);
            off_dutyn.setChecked(false);

        }
        else if (preference.getKey().equals("off_dutyy")) {
            // For example, tapping "off_dutyy" sets od to 2, checks only that box and finishes,
            // and onDestroy then sends 2.
            od = 2;
            on_duty.setChecked(false);
            off_dutyy.setChecked(true);
            off_dutyn.setChecked(false);
        }
        else if (preference.getKey().equals("off_dutyn")) {
            od = 3;
            on_duty.setChecked(false);
            off_dutyy.setChecked(false);
            off_dutyn.setChecked(true);

        }
        finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the second place od is sent. It covers exits that bypass onKeyDown, such as a
        // choice made in onPreferenceChange.
        if (this.ueid > 0) {
            disposeBag.add(
                    ECM2APIService.getShared().sendAvailability(Availability.fromInt(od), this.ueid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {}, e -> Toast.makeText(getApplicationContext(), "Error changing status", Toast.LENGTH_SHORT).show())
            );
        } else {
            Toast.makeText(this, "Error changing status", Toast.LENGTH_SHORT).show();
        }
    }
}
