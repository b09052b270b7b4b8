/*
 * Holds a distribution-list message read from a cursor's current row. It adds the department name,
 * permissions and station id found in the status-list provider for the message's ecm2 id. The
 * constructor runs that lookup synchronously, so building one object per row costs one extra
 * provider query per message. After construction only the expand flag changes.
 */
package ecm2.android.Objects;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import ecm2.android.Providers.StatusList;

public class Distribution {
    private int read;
    private long toc;
    private boolean expand = false;
    private String message;
    private String ecm2Id;
    private long messageId = 0;
    private String permissions;
    private String department;
    private String senderName;
    private String senderEmail;
    private String subject;
    private String stationId;
    private String deptID;

    /**
     * Columns 1, 2 and 4 are read by position, so the caller's projection must put the ecm2 id,
     * the time and the read flag in those slots. The other columns are read by name, and
     * getColumnIndex returns -1 for a missing one.
     */
    public Distribution(Cursor cursor, Context context) {
        toc = cursor.getLong(2);
        ecm2Id = cursor.getString(1);
        message = cursor.getString(cursor.getColumnIndex("message"));
        read = cursor.getInt(4);
        messageId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        senderEmail = cursor.getString(cursor.getColumnIndex("sender_email"));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        deptID = cursor.getString(cursor.getColumnIndex("station_id"));
        // The station id stays "0" unless the status lookup below finds a row.
        stationId = "0";

        // Only the first matching status row is used. If none matches, department and permissions
        // stay null.
        Cursor statusCursor = context.getContentResolver().query(
                StatusList.STATUS_URI,
                new String[]{
                        "name",
                        "permissions",
                        "station_id"
                },
                "ecm2id=?",
                new String[]{
                        ecm2Id
                },
                null
        );

        if (statusCursor != null) {
            if (statusCursor.moveToFirst()) {
                department = statusCursor.getString(0);
                permissions = statusCursor.getString(1);
                // The id is converted to a string so getDepartmentName can pass it as a selection
                // argument.
                stationId = String.valueOf(statusCursor.getInt(2));
            }
            statusCursor.close();
        }

    }

    /**
     * Matches the status-list ecm2id column against stationId, not against this message's ecm2Id.
     * Returns "" when no row matches.
     */
    public String getDepartmentName(Context context) {
        String name = "";
        Cursor cur = context.getContentResolver().query(
                StatusList.STATUS_URI,
                new String[]{
                        "name"
                },
                "ecm2id= ?",
                new String[]{
                        stationId
                },
                null
        );

        if (cur.moveToFirst()) {
            name = cur.getString(0);
        }

        cur.close();

        return name;
    }

    public boolean shouldExpand() {
        return expand;
    }

    /**
     * The flag is kept only in memory for the list UI and is not written back to the provider.
     */
    public void setShouldExpand(boolean value) {
        this.expand = value;
    }

    public String getDepartment() {
        return department;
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

    public long getMessageId() {
        return messageId;
    }

    public String getEcm2Id() {
        return ecm2Id;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * This is the station_id column of the message row itself, while stationId comes from the
     * status lookup.
     */
    public String getDepartmentID() {
        return this.deptID;
    }
}
