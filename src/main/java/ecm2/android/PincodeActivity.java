/*
 * Lets the user replace a PIN for the unit whose UEID arrives in the launching intent, with the
 * current PIN shown as the input's hint. Either the keyboard's Done action or the toolbar's
 * responding item submits the entry. Both paths check it, zero-pad it to four digits and pass UEID
 * and PIN to a PinConfirm dialog in a Bundle. The theme comes from a preference before the layout
 * inflates, and each resume clears the shared notification service.
 */
package ecm2.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ecm2.android.Dialogs.PinConfirm;
import ecm2.android.Notifications.ECM2NotificationService;

import java.lang.reflect.Field;

public class PincodeActivity extends AppCompatActivity{

    /**
     * ueid and initPin are set once in onCreate, while pin is overwritten on every submission
     * attempt.
     */
    int ueid;
    String pin, initPin;
    TextView pinInput;

    @Override
    public void onCreate(Bundle savedInstanceState){

        // The theme must be applied before super.onCreate and setContentView, or the inflated
        // views keep the default theme.
        SharedPreferences     prefs      = PreferenceManager.getDefaultSharedPreferences(this);
        boolean policeMode = prefs.getBoolean("police_mode",false);
        if (policeMode){ setTheme(R.style.PoliceTheme); }
        else{ setTheme(R.style.FireTheme); }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entry);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getMenu();

        toolbar.setTitle("PIN");
        // Widen the title's letter spacing through the toolbar's private title view
        try {
            // If the private field is absent or inaccessible, the exception is swallowed and the
            // title simply keeps its normal spacing.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            ((TextView) f.get(toolbar)).setLetterSpacing(0.25f);
        } catch (Exception e) {
        }
        setSupportActionBar(toolbar);

        Intent i = getIntent();
        // The extra is read as a long and narrowed to int; when it is missing the value is 0,
        // which submission rejects as an error.
        ueid = (int) i.getLongExtra("UEID",0);
        initPin = i.getStringExtra("Pin");

        pinInput = findViewById(R.id.number1);
        // initPin may be null if the intent lacks a "Pin" extra, in which case no hint shows.
        pinInput.setHint(initPin);

        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    pinConfirmation();
                    return true;
                }
                return false;
            }
        });

    }

    private void pinConfirmation() {
        //Called when the result wants to be sent

        pin = String.valueOf(pinInput.getText());
        // The entry is refused when the UEID is not positive, when it is empty, or when it matches
        // the current PIN once padded; for example, typing "42" becomes "0042" and is refused if
        // initPin is "0042".
        if (ueid <= 0 || padPin(pin).equals(initPin) || pin.isEmpty()){
            if (!(ueid>0)){
                Toast.makeText(this,"Error changing status",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "Please enter a new Pin before attempting to change it.", Toast.LENGTH_SHORT).show();
            }
        } else {

            String number = String.valueOf(pinInput.getText());

            if (number.length() > 0) {
                pin = padPin(number);
            } else {
                pin = padPin(String.valueOf(pinInput.getHint()));
            }

            // The Bundle keys match the intent extras, so PinConfirm reads "UEID" and "Pin" under
            // the same names.
            Bundle b = new Bundle();
            b.putInt("UEID",ueid);
            b.putString("Pin",pin);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogFragment pinConfirm = new PinConfirm();
            pinConfirm.setArguments(b);
            // show commits the transaction itself, so no separate commit call is made.
            pinConfirm.show(ft, null);
        }
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Pending notifications are cleared each time this screen returns to the foreground.
        ECM2NotificationService.getShared().clear();
    }

    // Functions for populating the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pin_menu,menu);
        menu.findItem(R.id.responding);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The same checks as pinConfirmation apply here, and every other item finishes the
        // activity.
        if (item.getItemId() == R.id.responding){

            pin = String.valueOf(pinInput.getText());
            if (ueid <= 0 || padPin(pin).equals(initPin) || pin.isEmpty()){
                if (!(ueid>0)){
                    Toast.makeText(this,"Error changing status",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, "Please enter a new Pin before attempting to change it.", Toast.LENGTH_SHORT).show();
                }
            } else {

                String number = String.valueOf(pinInput.getText());

                if (number.length() > 0) {
                    pin = padPin(number);
                } else {
                    pin = padPin(String.valueOf(pinInput.getHint()));
                }

                Bundle b = new Bundle();
                b.putInt("UEID",ueid);
                b.putString("Pin",pin);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DialogFragment pinConfirm = new PinConfirm();
                pinConfirm.setArguments(b);
                pinConfirm.show(ft, null);
            }
        }else{
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Strings of one to three characters are left-padded with zeros to four, so "7" becomes
     * "0007"; empty strings and strings of four or more characters are returned unchanged.
     */
    private String padPin(String pin){

        switch (pin.length()){
            case 1: pin = "000" + pin; break;
            case 2: pin = "00" + pin; break;
            case 3: pin = "0" + pin; break;
        }

        return pin;
    }

}
