/*
 * Shows one incident taken from the fragment's arguments: its station name, message, formatted
 * time and a response status read from the incidents provider. The options menu is built from the
 * station's permission string in the status list, and each selected item is passed to the host
 * activity through IncidentDetailsCallbacks. The arguments must be set before onCreateView runs,
 * and stationName and message must be filled in there before the menu is created, because
 * onCreateOptionsMenu reads both.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;
import ecm2.android.Utilities;

public class IncidentDetailFrag extends Fragment {
    String id;
    String stationName;
    String message;
    long toc;
    String stationId;
    String ueid;
    LatLng stationLocation;
    /**
     * Set in onAttach from the host activity. onOptionsItemSelected sends every handled menu
     * action through it.
     */
    IncidentDetailsCallbacks listener;
    private SharedPreferences pref;

    public IncidentDetailFrag() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IncidentDetailsCallbacks. If it does not, the cast
            // fails and a ClassCastException is thrown that names the activity.
            this.listener = (IncidentDetailsCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IncidentDetailsCallbacks");
        }
    }

    public interface IncidentDetailsCallbacks {

        /**
         * Receives the same id, stationLocation, stationId and ueid that onCreateView read from
         * the arguments, unchanged.
         */
        void onResponding(String id, LatLng location, String stationId, String ueid);

        void onNotResponding();

        void onViewResponders();

        void onTakePhoto();

        void onShowMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read here so that both onCreateView and onCreateOptionsMenu can check the police_mode
        // flag.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.incident_dialog_layout, container,
                false);
        // The arguments are required. A missing "toc" defaults to 0, and that value is still
        // formatted as a date.
        Bundle args = getArguments();
        // Message ID
        id = args.getString("id");
        // Full name of station given incident
        stationName = args.getString("stationName");
        // Incident message
        message = args.getString("message");
        // Toc of last message
        toc = args.getLong("toc", 0);
        // Station ID
        stationId = args.getString("stationId");
        // Station UEID
        ueid = args.getString("ueid");
        // Stations location
        stationLocation = args.getParcelable("stationlocation");
        TextView startTime = v.findViewById(R.id.start_time);
        TextView stationTitle = v.findViewById(R.id.station_name);
        TextView stationMessage = v.findViewById(R.id.description);
        TextView responseType = v.findViewById(R.id.txtResponseType);
        // Get response type
        String response = "";
        // The response code is looked up by message_id. If the activity, the cursor or a matching
        // row is missing, response stays "" and no status text is shown.
        if (getActivity()!=null) {
            String[] projection = {
                    "response"
            };
            String where = "message_id"
                    + "=?";
            String[] whereArgs = {String.valueOf(id)};

            Cursor cursor = getActivity().getContentResolver().query(
                    Messages.INCIDENTS_URI, projection, where, whereArgs, null);

            if (cursor != null) {
                // Only the first matching row is used.
                if (cursor.moveToFirst()) {
                    response = cursor.getString(cursor
                            .getColumnIndex("response"));
                }
                cursor.close();
            }
        }
        String status = "";
        // In police mode, codes "2" and "1" both mean "Responding" and "0" means "Declined". Any
        // other code, including "", leaves the status empty.
        if (pref.getBoolean("police_mode",false)) {
            switch (response) {
                case "2":
                    status = "Responding";
                    break;
                case "1":
                    status = "Responding";
                    break;
                case "0":
                    status = "Declined";
                    break;
            }
        } else {
            // Outside police mode, the code tells the two kinds of response apart. Code "0" has no
            // label here, so a declined response shows a blank status.
            switch (response) {
                case "2":
                    status = "Responding to Scene";
                    break;
                case "1":
                    status = "Responding to Station";
                    break;
            }
        }
        responseType.setText(status);
        // Set views
        stationTitle.setText(stationName);
        stationMessage.setText(message);

        startTime.setText(new Utilities(getActivity()).getDateStringFromMilliseconds(toc));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An UPDATE message is matched without regard to case; for example, "update: units clear"
        // also matches. For such a message the responding items are hidden, and only the map item
        // can be turned on.
        inflater.inflate(R.menu.inc_det_menu, menu);
        // Check permissions
        if (message.toUpperCase().startsWith("UPDATE")) {
            // Can't respond to updates
            MenuItem resp = menu.findItem(R.id.responding);
            MenuItem notResp = menu.findItem(R.id.not_responding);
            resp.setVisible(false);
            notResp.setVisible(false);

            // Logic for view map
            Cursor c = getActivity().getContentResolver().query(
                    StatusList.STATUS_URI, // Uri
                    new String[]{
                            "name",
                            "permissions",
                            "ecm2id"
                    },
                    "type=? AND name=?",
                    new String[]{"1", stationName}, null);
            // The station is matched by type "1" and by its display name, not by its id. When no
            // row matches, the menu is left as the menu resource defines it.
            if (c != null) {
                if (c.moveToFirst()) {
                    MenuItem map = menu.findItem(R.id.map);
                    if (map != null) {
                        String perms = c.getString(c
                                .getColumnIndex("permissions"));
                        // A permission string holding "M" makes the map item visible; for example,
                        // "CM" shows the map.
                        if (perms.contains("M"))
                            map.setVisible(true);
                    }
                }
                c.close();
            }

        } else {
            // Logic for the rest
            Cursor c = getActivity().getContentResolver().query(
                    StatusList.STATUS_URI, // Uri
                    new String[]{
                            "name",
                            "permissions",
                            "ecm2id"
                    },
                    "type=? AND name=?",
                    new String[]{"1", stationName}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    MenuItem responders = menu
                            .findItem(R.id.responders);
                    MenuItem photo = menu.findItem(R.id.photo);
                    MenuItem map = menu.findItem(R.id.map);
                    if (responders != null) {
                        String perms = c.getString(c
                                .getColumnIndex("permissions"));
                        // Holding "C" shows the responders item. The photo item is shown as well,
                        // but only outside police mode.
                        if (perms.contains("C")) {
                            responders.setVisible(true);
                            if (!pref.getBoolean("police_mode",false)) {
                                photo.setVisible(true);
                            }

                        }
                    }
                    if (responders != null) {
                        String perms = c.getString(c
                                .getColumnIndex("permissions"));
                        if (perms.contains("M")) {
                            map.setVisible(true);
                        }
                    }
                }
                c.close();
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item ID is matched to one callback, and only the responding action passes incident
        // data with it.
        if (item.getItemId() == R.id.responding) {
            listener.onResponding(id, stationLocation, stationId, ueid);
        } else if (item.getItemId() == R.id.not_responding) {
            listener.onNotResponding();
        } else if (item.getItemId() == R.id.responders) {
            listener.onViewResponders();
        } else if (item.getItemId() == R.id.photo) {
            listener.onTakePhoto();
        } else if (item.getItemId() == R.id.map) {
            listener.onShowMap();
        }
        // Handled items are still passed to the superclass, and its result is returned, so this
        // method does not itself report the item as consumed.
        return super.onOptionsItemSelected(item);
    }

}
