/*
 * Holds one incident message as the strings received, with a Date derived from the TOC string
 * through Utilities.getDateFromDateString at construction. Each message creates its own Utilities
 * from the given context and keeps it in a field.
 */
package ecm2.android.Objects;

import android.content.Context;

import ecm2.android.Utilities;

import java.util.Date;

public class IncidentMessage {

    private String id;
    private String stationId;
    private String TOC;
    private String stationName;
    private String address;
    private String messageBody;
    private Date timestamp; // Parsed TOC
    Utilities util;

    public IncidentMessage(String id, String stationId, String TOC, String stationName, String address, String body, Context context) {

        this.id = id;
        this.stationId = stationId;
        this.TOC = TOC;
        this.stationName = stationName;
        this.address = address;
        this.messageBody = body;
        this.util = new Utilities(context);
        // The timestamp is computed once here, and since there are no setters it stays consistent
        // with TOC.
        this.timestamp = util.getDateFromDateString(TOC);

    }

    public String getId() {
        return id;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTOC() {
        return TOC;
    }

    public String getStationName() {
        return stationName;
    }

    public String getAddress() {
        return address;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
