/*
 * Wraps one note row from a cursor and loads its geographic points from the provider on a
 * background task. The constructor starts an AsyncTask that reads every point for noteId. With
 * more than one point it fills bounds and the points list, and with exactly one it sets point.
 * onPostExecute then sets ready and calls the listener with the position given at construction. A
 * listener attached after the task has finished is never called, so callers need isNoteReady to
 * catch that case.
 */
package ecm2.android.Objects;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import ecm2.android.Providers.EMGNotes;

import java.util.ArrayList;

public class EMGNote {
    private String companyName;
    private String start;
    private String name;
    private String desc;
    private long id;
    private long noteId;
    private long cdid;
    private String ttl;
    /**
     * ready turns true only in onPostExecute. Until then point and bounds may be null and points
     * may be empty.
     */
    int read = 0;
    private boolean expand;
    private int position;
    boolean ready = false;
    private Context context;
    LatLng point;
    private LatLngBounds bounds;
    ArrayList<LatLng> points = new ArrayList<>();

     OnEMGNoteReadyListener listener;

    /**
     * Columns 1 to 4 are read by position, so the caller's projection must list company, start,
     * name and read in that order. position is passed back unchanged to the listener so it can
     * find the matching list item.
     */
    public EMGNote(Cursor cursor, Context context, int position) {
        this.context = context;
        companyName = cursor.getString(1);
        start = cursor.getString(2);
        name = cursor.getString(3);
        read = cursor.getInt(4);
        id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.position = position;
        desc = cursor.getString(cursor.getColumnIndex("description"));
        noteId = cursor.getLong(cursor.getColumnIndex("note_id"));
        cdid = cursor.getLong(cursor.getColumnIndex("cdid"));
        ttl = cursor.getString(cursor.getColumnIndex("ttl"));
        // The task starts last so noteId and context are set before the background query reads
        // them. Each new EMGNote starts its own query.
        new EmgNotePoints().execute();
    }

    public void setOnNoteReadyListener(OnEMGNoteReadyListener listener) {
        this.listener = listener;
    }

    public boolean isNoteReady() {
        return this.ready;
    }

    public LatLng getPoint() {
        return this.point;
    }

    public boolean shouldExpand() {
        return expand;
    }

    public void setShouldExpand(boolean value) {
        this.expand = value;
    }

    public ArrayList<LatLng> getPoints() {
        return this.points;
    }

    public LatLngBounds getBounds() {
        return this.bounds;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getEnd() {
        return ttl;
    }

    public long getCDID() {
        return cdid;
    }

    public interface OnEMGNoteReadyListener {
        void onNoteReady(int pos);
    }

    public class EmgNotePoints extends AsyncTask<Void, Void, Void> {
        /**
         * The zeros are overwritten by the first row before any comparison, so they do not bias
         * the bounds. For example, latitudes 10 and 12 give a minimum of 10, not 0.
         */
        double minLat = 0, maxLat = 0, minLon = 0, maxLon = 0;

        @Override
        protected Void doInBackground(Void... params) {
            if (context != null) {
                // noteId is a long, so concatenating it into the selection gives a plain numeric
                // comparison such as note_id=7.
                Cursor c = context.getContentResolver().query(
                        EMGNotes.EMG_POINTS_URI,
                        new String[] {
                                "latitude",
                                "logitude"
                        },
                        "note_id=" + noteId,
                        null, null
                );
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The minimums and maximums start at the first row so the loop below can
                        // widen them from there.
                        maxLat = c.getDouble(0);
                        minLat = c.getDouble(0);
                        maxLon = c.getDouble(1);
                        minLon = c.getDouble(1);
                        do {
                            if (c.getDouble(0) > maxLat)
                                maxLat = c.getDouble(0);
                            if (c.getDouble(0) < minLat)
                                minLat = c.getDouble(0);
                            if (c.getDouble(1) > maxLon)
                                maxLon = c.getDouble(1);
                            if (c.getDouble(1) < minLon)
                                minLon = c.getDouble(1);
                        } while (c.moveToNext());

                        // The cursor is rewound because the min/max loop left it after the last
                        // row.
                        if (c.moveToFirst()) {

                            // The corners come from separate minimums and maximums, so points
                            // (1,2) and (3,0) give southwest (1,0) and northeast (3,2). With zero
                            // rows nothing is set, but ready still becomes true.
                            if (c.getCount() > 1) {
                                LatLng northeast = new LatLng(maxLat, maxLon);
                                LatLng southwest = new LatLng(minLat, minLon);
                                bounds = new LatLngBounds(southwest, northeast);
                                do {
                                    points.add(new LatLng(c.getDouble(0), c.getDouble(1)));
                                } while (c.moveToNext());
                            } else {
                                if (context != null) {
                                    // The single-point case runs the query again and takes its
                                    // first row as point.
                                    Cursor cur = context.getContentResolver().query(
                                            EMGNotes.EMG_POINTS_URI,
                                            new String[] {
                                                    "latitude",
                                                    "logitude"
                                            },
                                            "note_id=" + noteId,
                                            null, null
                                    );
                                    if (cur != null) {
                                        if (cur.moveToFirst()) {
                                            point = new LatLng(cur.getDouble(0), cur.getDouble(1));
                                        }
                                        cur.close();
                                    }
                                }
                            }
                        }
                    }
                    c.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the main thread after doInBackground. ready is set before the listener
            // is called so the listener sees isNoteReady as true.
            ready = true;
            if (listener != null)
                listener.onNoteReady(position);
        }
    }
}
