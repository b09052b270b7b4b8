/*
 * Holds one distribution-list message as received strings, plus a Date parsed from the TOC string
 * when the object is built. Apart from that parsing, the values are stored unchanged and never
 * modified afterwards.
 */
package ecm2.android.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DistributionMessage {

    private String listId;
    private String id;
    private String TOC;
    private String senderName;
    private String senderEmail;
    private String subject;
    private String stationId;
    private String messageBody;
    private Date timestamp; // Parsed TOC

    public DistributionMessage(String listId, String id, String TOC, String senderName, String senderEmail, String subject, String stationId, String body) {

        this.listId = listId;
        this.id = id;
        this.TOC = TOC;
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.subject = subject;
        this.stationId = stationId;
        this.messageBody = body;

        // Parsing runs last, so every other field is already set even when parsing fails.
        setDate(TOC);

    }

    public String getListId() {
        return listId;
    }

    public String getId() {
        return id;
    }

    public String getTOC() {
        return TOC;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getSubject() {
        return subject;
    }

    public String getStationId() {
        return stationId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    private void setDate(String toc) {
        try {
            // The text is read as a 24-hour month/day/year time in America/New_York, so the
            // resulting instant does not depend on the device's time zone. On ParseException the
            // stack trace is printed and timestamp stays null, and getTimestamp then returns null.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            this.timestamp = sdf.parse(toc);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
