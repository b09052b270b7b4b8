/*
 * Shows an alert dialog that lists one department's stations from the stations provider and
 * reports the tapped station to the host activity, which must implement OnStationClicked. The
 * arguments supply the department id and a "modular" mode. "Other" sends a tap to
 * onStationClicked, "Default" sends it to onDefaultStationClicked, and any other value just
 * dismisses the dialog. The query cursor is kept in a field so the click handler can read it, and
 * it is closed when the dialog is dismissed.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import ecm2.android.Providers.Stations;
import ecm2.android.R;

public class StationListDialog extends DialogFragment{
    AlertDialog dialog;
    OnStationClicked listener;
    Cursor cursor;
    Cursor stationCursor;

    public interface OnStationClicked {
        void onStationClicked(long stationID, String dept);
        void onDefaultStationClicked(int stationID, String dept);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // Failing the cast at attach time exposes a host without the callbacks before any
            // dialog is built.
            listener = (StationListDialog.OnStationClicked) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnStationClicked");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.station_list_dialog, null);

        Bundle args = getArguments();
        // Both values are read without a null check on the bundle, so the dialog must be created
        // with arguments that carry "deptID" and "modular".
        final String deptID = args.getString("deptID");
        final String modular = args.getString("modular");

        cursor = getActivity().getContentResolver().query(Stations.STATION_URI,
                new String[]{"_id", "station_id", "name", "lat", "lng"},
                "dept=? ", new String[]{deptID}, null);

        // A null or empty result leaves the list with no adapter, so the dialog opens with an
        // empty list and no tap handler.
        if (cursor != null && cursor.moveToFirst()) {
            ListView listView = view.findViewById(R.id.listView);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                    android.R.layout.simple_list_item_2, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(listener != null && "Other".equals(modular)){
                        // The cursor is shared with the adapter, so it is moved to the tapped row
                        // before station_id is read; the int is widened to long for
                        // onStationClicked.
                        cursor.moveToPosition(position);
                        int stationID = cursor.getInt(cursor.getColumnIndex("station_id"));
                        listener.onStationClicked(stationID, deptID);
                    }else if(listener != null && "Default".equals(modular)){
                        cursor.moveToPosition(position);
                        int stationID = cursor.getInt(cursor.getColumnIndex("station_id"));
                        listener.onDefaultStationClicked(stationID, deptID);
                    }
                    dialog.dismiss();
                }
            });
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean policeMode = pref.getBoolean("police_mode", false);
        AlertDialog.Builder builder;
        // Police mode picks the light dialog style, and otherwise the dark one is used.
        if(policeMode){
            builder = new AlertDialog.Builder(
                    getActivity(), R.style.ECM2_Alert_Light);
        }else{
            builder = new AlertDialog.Builder(
                    getActivity(), R.style.ECM2_Alert_Dark);
        }

        builder.setView(view);
        builder.setTitle("Select Station");

        dialog = builder.create();

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the cursor here rather than earlier keeps its rows readable for the click
        // handler while the dialog is showing.
        if(cursor != null) cursor.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog already exists by this point, so getDialog() and its window can be used to
        // set the animation.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;

    }
}
