/*
 * Activity that asks, through an alert that cannot be cancelled, whether to open the
 * available-personnel list for a station. The station extra carries the station id after a dash.
 * That id looks up the station's name in the StatusList provider for the message and, if the user
 * picks the list, is parsed to a long and passed to AvailActivity. onNewIntent replaces the
 * intent, dismisses the open alert and builds a new one the same way, so only the latest station
 * is shown. Either button finishes the activity.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ecm2.android.AvailActivity;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;

public class NewRespDialog extends Activity {

    /**
     * The alert now on screen, kept so onNewIntent can dismiss it before showing the next one.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String station = intent.getStringExtra("station");
        // The station extra must contain a dash with the station id after it, so "st-12" gives
        // "12". Without a dash, parts[1] throws.
        String[] parts = station.split("-"); //parts[1]: station id

        String stationName = "";

        // Looks for the provider row whose ecm2id equals the id text. With no match, the name
        // stays empty and the message ends after "station ".
        Cursor c = getContentResolver().query(StatusList.STATUS_URI, new String[]{"name"}, "ecm2id=?", new String[]{parts[1]}, null);

        if(c != null && c.moveToFirst()){
            stationName = c.getString(0);
        }

        // Closed after the single read, whether or not a row was found.
        if(c != null) c.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ECM2_Alert_Dark);
        builder.setTitle("Personnel availability changed").setMessage("Would you like to view the available personnel for station " + stationName).setPositiveButton("Go To List", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent launch = new Intent(NewRespDialog.this, AvailActivity.class);
                // parseLong throws NumberFormatException if the text after the dash is not a whole
                // number, such as "st-12a".
                launch.putExtra("stationID", Long.parseLong(parts[1]));
                startActivity(launch);
                dialogInterface.dismiss();
                finish();
            }
        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent){
        // Stored so getIntent returns the new extras that the lines below read.
        setIntent(intent);
        if(dialog != null) dialog.dismiss();
        final String station = getIntent().getStringExtra("station");
        final String[] parts = station.split("-"); //parts[1]: station id

        String stationName = "";

        // Same lookup as in onCreate, now using the id from the new intent.
        Cursor c = getContentResolver().query(StatusList.STATUS_URI, new String[]{"name"}, "ecm2id=?", new String[]{parts[1]}, null);

        if(c != null && c.moveToFirst()){
            stationName = c.getString(0);
        }

        if(c != null) c.close();

        // Built without a style argument, so this alert uses the activity's default dialog theme,
        // unlike the dark one in onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Personnel availability changed").setMessage("Would you like to view the available personnel for station " + stationName).setPositiveButton("Go To List", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent launch = new Intent(NewRespDialog.this, AvailActivity.class);
                launch.putExtra("stationID", Long.parseLong(parts[1]));
                startActivity(launch);
                dialogInterface.dismiss();
                finish();
            }
        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }


}
