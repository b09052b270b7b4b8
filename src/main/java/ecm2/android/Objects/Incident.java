/*
 * Incident record built either from a message-cursor row, with station details looked up in
 * providers, or copied from a NotificationIncident. The cursor constructor reads the row, then
 * queries the status list for permissions and a location. It then picks a station: the user's
 * saved station for the department from preferences, or else the department's default station.
 * Whenever a station row is found, its location replaces the status location. setResponding writes
 * the response both to the incidents provider and to the object.
 */
package ecm2.android.Objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.Providers.Messages;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;

public class Incident {
    private boolean expand = false;
    private LatLng position;
    private long toc;
    private String station;
    private String message;
    private int read;
    private int messageId = 0;
    private long id;
    private String stationId = "0";
    private String deptId;
    private String permissions = "";
    private String address = "";
    private LatLng stationLocation;
    private LatLng departmentLocation;
    private Context context;
    private String response = "";
    private String dbResponse = "";
    private long eta = 0;
    private int defaultstationID;
    private String defaultStationName;

    public Incident(Cursor cur, Context context) {
        this.context = context;
        // With a null cursor every field keeps its default, for example stationId "0", permissions
        // "" and address "".
        if (cur != null) {
            position = new LatLng(
                    cur.getDouble(cur.getColumnIndex("lat")),
                    cur.getDouble(cur.getColumnIndex("lng"))
            );
            // Columns 1 to 4 are read by position, so the projection must put station, time,
            // message and read flag there.
            station = cur.getString(1);
            toc = cur.getLong(2);
            message = cur.getString(3);
            read = cur.getInt(4);
            messageId = cur.getInt(cur.getColumnIndex("message_id"));
            id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
            deptId = cur.getString(cur.getColumnIndex("ecm2id"));
            address = cur.getString(cur.getColumnIndex("address"));

            if (context != null ) {
                // Only status rows with type "1" for this department are matched, and only the
                // first one is used.
                Cursor statusCursor = context.getContentResolver().query(
                        StatusList.STATUS_URI,
                        new String[] {
                                "name",
                                "permissions",
                                "ecm2id",
                                "lat",
                                "lng",
                                "ueid"
                        },
                        "type=? AND ecm2id=?",
                        new String[] {
                                "1",
                                deptId
                        },
                        null
                );

                if (statusCursor != null) {
                    if (statusCursor.moveToFirst()) {
                        permissions = statusCursor.getString(statusCursor.getColumnIndex("permissions"));
                        // This location is only a fallback. The station lookups below overwrite it
                        // whenever they find a row.
                        stationLocation = new LatLng(
                                statusCursor.getDouble(statusCursor.getColumnIndex("lat")),
                                statusCursor.getDouble(statusCursor.getColumnIndex("lng"))
                        );
                    }
                    statusCursor.close();
                }

                // The key is "Department" plus the department id, so department "42" uses
                // "Department42". The value -1 means no station has been saved.
                int savedStation = PreferenceManager.getDefaultSharedPreferences(context).getInt("Department" + deptId, -1);
                if (savedStation < 0) {
                    // A department's default station is the row whose dftstation column equals the
                    // exact string "True".
                    Cursor cursor = context.getContentResolver().query(
                            Stations.STATION_URI,
                            new String[] {
                                    "name",
                                    "lat",
                                    "lng",
                                    "station_id"
                            },
                            "dept=? AND dftstation=?",
                            new String[] {
                                    deptId,
                                    "True"
                            },
                            null
                    );

                    // If no station row matches, stationId stays "0" and the location stays
                    // whatever the status lookup set.
                    if (cursor.moveToFirst()) {

                        stationLocation = new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")),
                                cursor.getDouble(cursor.getColumnIndex("lng")));
                        defaultStationName = cursor.getString(cursor.getColumnIndex("name"));
                        stationId = cursor.getString(cursor.getColumnIndex("station_id"));
                    }
                    cursor.close();
                } else {

                    // The saved station id is matched within this department only, so a saved id
                    // is always looked up together with the incident's department id.
                    Cursor cursor = context.getContentResolver().query(
                            Stations.STATION_URI,
                            new String[] {
                                    "name",
                                    "lat",
                                    "lng",
                                    "station_id"
                            },
                            "dept=? AND station_id=?",
                            new String[] {
                                    deptId,
                                    String.valueOf(savedStation)
                            },
                            null
                    );

                    if (cursor.moveToFirst()) {

                        stationLocation = new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")),
                                cursor.getDouble(cursor.getColumnIndex("lng")));
                        defaultStationName = cursor.getString(cursor.getColumnIndex("name"));
                        stationId = cursor.getString(cursor.getColumnIndex("station_id"));
                    }
                    cursor.close();

                }
            }

        }
    }

    /**
     * context is not set here, so setResponding updates only memory. getNumberOfSubStations needs
     * an Incident built with the cursor constructor and a non-null context.
     */
    public Incident(NotificationIncident inc) {
        this.position = inc.getPosition();
        this.toc = inc.getTOC();
        this.station = inc.getStation();
        this.message = inc.getMessage();
        this.read = inc.getRead();
        this.messageId = inc.getMessageId();
        this.id = inc.getId();
        this.deptId = inc.getDepartmentId();
        this.stationId = inc.getStationId();
        this.permissions = inc.getPermissions();
        this.address = inc.getAddress();
        this.stationLocation = inc.getStationLocation();
        this.response = inc.getResponse();
        this.eta = inc.getEta();
    }

    public String getStation() {
        return station;
    }

    public void setStationId(long id) {
        this.stationId = String.valueOf(id);
    }

    public String getMessage() {
        return message;
    }

    public long getTOC() {
        return toc;
    }

    public int getRead() {
        return read;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean shouldExpand() {
        return expand;
    }

    public void setShouldExpand(boolean value) {
        this.expand = value;
    }

    public int getMessageId() {
        return messageId;
    }

    public long getId() {
        return id;
    }

    public String getStationId() {
        return stationId;
    }

    public String getDepartmentId() {
        return deptId;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getDepartmentLocation() {
        return departmentLocation;
    }

    public LatLng getStationLocation() {
        return stationLocation;
    }

    /**
     * Updates every incident row whose message_id equals this incident's message id. The in-memory
     * response changes even when there is no context.
     */
    public void setResponding(String response) {
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("response", response);
            context.getContentResolver().update(
                    Messages.INCIDENTS_URI,
                    values,
                    "message_id=?",
                    new String[] {
                            String.valueOf(getMessageId())
                    }
            );
        }
        this.response = response;
    }

    public String getResponse() {
        return this.response;
    }

    /**
     * The ETA is held in memory only. Unlike the response, it is not written to the provider.
     */
    public void setEta(long eta) {
        this.eta = eta;
    }

    public long getEta() {
        return this.eta;
    }

    public void setStationLocation(LatLng stationLocation) {
        this.stationLocation = stationLocation;
    }

    /**
     * Counts station rows for the department id passed in, which need not be this incident's own
     * department. Returns 0 when the query returns a null cursor.
     */
    public int getNumberOfSubStations(String deptId) {
        Cursor c = context.getContentResolver().query(
                Stations.STATION_URI,
                new String[] { "station_id" },
                "dept=?",
                new String[] { deptId },
                null
        );

        int i = 0;
        if (c != null) {
            i = c.getCount();
            c.close();
        }
        return i;
    }
}
