/*
 * Holds one dispatched incident call and converts it to and from three shapes: a ContentValues
 * row, an XML element and an API IncidentMessage. The contentValues getter writes the row, and
 * fromContentValues reads the same keys back. Time of call is kept as epoch milliseconds, which
 * getTimeOfCall produces from the XML text form. Coordinates are 0.0 when the source has none.
 */
package ecm2.android.Models

import android.content.ContentValues
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Models.IncidentMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.w3c.dom.Element

/**
 * Represents one incident call, dispatched to your department
 */
public data class Incident(
    val id: Long,
    val departmentID: Int,
    val departmentName: String,
    val timeOfCall: Long,
    val body: String,
    val address: String,
    val latitude: Double,
    val longitude: Double
) {
    /**
     * Converts this [Incident] to [ContentValues]
     */
    val contentValues: ContentValues
        get() {
            // Column keys here must match those read by fromContentValues; id and department ID
            // are written as strings, while toc, lat and lng stay numeric.
            val contentValues = ContentValues()

            contentValues.put("message_id", id.toString())
            contentValues.put("ecm2id", departmentID.toString())
            contentValues.put("station", departmentName)
            contentValues.put("toc", timeOfCall)
            contentValues.put("address", address)
            contentValues.put("message", body)
            // The read, response and is_deleted columns exist only in the row, so every converted
            // incident starts unread, unanswered and not deleted, and fromContentValues ignores
            // them.
            @Suppress("SpellCheckingInspection")
            contentValues.put("read", 0)

            contentValues.put("response", "")


            contentValues.put("lat", latitude)
            contentValues.put("lng", longitude)
            contentValues.put("is_deleted", 0)

            return contentValues
        }

    public companion object {
        @JvmStatic
        public fun fromContentValues(contentValues: ContentValues): Incident {
            // A missing key makes getAsLong, getAsInteger or getAsDouble return null, which fails
            // here because every constructor parameter is non-null.
            return Incident(
                id = contentValues.getAsLong("message_id"),
                departmentID = contentValues.getAsInteger("ecm2id"),
                departmentName = contentValues.getAsString("station"),
                timeOfCall = contentValues.getAsLong("toc"),
                body = contentValues.getAsString("message"),
                address = contentValues.getAsString("address"),
                latitude = contentValues.getAsDouble("lat"),
                longitude = contentValues.getAsDouble("lng")
            )
        }

        @JvmStatic
        fun fromElement(element: Element): Incident {
            val idString = element.getAttribute("MsgID")
            // A non-numeric MsgID throws here, while a bad department ID falls back to 0 on the
            // next lines.
            val id = idString.toLong()
            val departmentIDString = element.getAttribute("ID")
            val departmentID = departmentIDString.toIntOrNull() ?: 0
            val timeOfCallString = element.getAttribute("TOC")
            val departmentName = element.getAttribute("Name")
            val address = element.getAttribute("Loc")
            val body = element.textContent
            // The XML form carries no coordinates, so latitude and longitude are set to 0.0.
            return Incident(
                id,
                departmentID,
                departmentName,
                timeOfCall = getTimeOfCall(timeOfCallString).time,
                body,
                address,
                0.0,
                0.0
            )
        }

        fun fromIncidentMessage(incidentMessage: IncidentMessage): Incident {
            // A missing location gives 0,0 coordinates and an empty address, matching the XML
            // path.
            val coordinates = incidentMessage.location?.coordinates ?: LatLng(0.0, 0.0)
            return Incident(
                id = incidentMessage.number,
                departmentID = incidentMessage.customer.number,
                departmentName = incidentMessage.customer.name,
                timeOfCall = incidentMessage.date.time,
                body = incidentMessage.details.body ?: "",
                address = incidentMessage.location?.address ?: "",
                latitude = coordinates.latitude,
                longitude = coordinates.longitude
            )
        }


        fun getTimeOfCall(timeString: String) : Date
        {
            // The pattern is month/day/year with a 24-hour clock, read as America/New_York local
            // time, so the returned instant does not depend on the device's time zone; text that
            // does not match makes parse throw.
            val format = SimpleDateFormat( "MM/dd/yyyy HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("America/New_York")
            return format.parse(timeString)!!
        }

    }
}
