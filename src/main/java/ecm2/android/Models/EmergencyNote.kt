/*
 * Builds an immutable emergency note either from the attributes of an XML DOM element or from a
 * call-manager note. Both paths parse coordinate text into LatLng points and normalise the other
 * fields. The note then flattens into ContentValues rows: one for the note itself and one per
 * coordinate, each linked by note_id.
 */
package ecm2.android.Models

import android.content.ContentValues
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Models.EmergencyNote as CallManagerNote
import ecm2.android.Values.GeographyType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.w3c.dom.Element

data class EmergencyNote(
    val id: Long,
    val departmentID: Int,
    val departmentName: String,
    val name: String,
    val description: String,
    val center: LatLng?,
    val geographyType: GeographyType,
    val coordinates: List<LatLng>,
    val startDate: Date,
    val endDate: Date,
    val updatedDate: Date
) {
    companion object {
        /**
         * A missing attribute reads as an empty string, so a missing id, department or date throws
         * instead of producing a note.
         */
        fun fromElement(element: Element): EmergencyNote {
            return EmergencyNote(
                element.getAttribute("EMNID").toLong(),
                element.getAttribute("CDID").toInt(),
                element.getAttribute("CompanyName"),
                element.getAttribute("Name"),
                element.getAttribute("Description"),
                parseCenterPoint(element.getAttribute("CenterPoint")),
                GeographyType.fromString(element.getAttribute("LocationType")),
                parseCoordinates(element.getAttribute("Location")),
                parseDate(element.getAttribute("IncStartDate")),
                parseDate(element.getAttribute("IncTTL")),
                parseDate(element.getAttribute("Updated")),
            )
        }

        /**
         * A null name or notes becomes an empty string, and a null center becomes an empty string,
         * which parseCenterPoint turns into a null center.
         */
        fun fromNote(note: CallManagerNote): EmergencyNote {
            return EmergencyNote(
                note.number,
                note.customer.number,
                note.customer.name,
                note.name ?: "",
                note.notes ?: "",
                parseCenterPoint(note.details.center ?: ""),
                note.type,
                parseCoordinates(note.geography),
                note.details.range.startDate,
                note.details.range.endDate,
                note.modifiedDate
            )
        }

        /**
         * Only text containing "POINT" yields a center; "POINT (-80.1 26.5)" gives the inner
         * "-80.1 26.5", which becomes latitude 26.5, longitude -80.1.
         */
        private fun parseCenterPoint(centerPointString: String): LatLng? = if (centerPointString.contains("POINT"))
            parseCoordinatePair(
                centerPointString.substringAfter("(").substringBefore(")")
            ) else null

        /**
         * Only the text between the first "(" and the next ")" is read, so "LINESTRING (1 2, 3 4)"
         * yields two points, (lat 2, lng 1) and (lat 4, lng 3).
         */
        private fun parseCoordinates(geographyString: String): List<LatLng> = geographyString.substringAfter("(").substringBefore(")").split(",")
            .map { parseCoordinatePair(it.trim()) }

        // Pairs are written as "longitude latitude"
        private fun parseCoordinatePair(coordinates: String): LatLng = coordinates
            .split(" ")
            .let { parts ->
                LatLng(
                    parts.last().toDouble(),
                    parts.first().toDouble()
                )
            }

        /**
         * Expects a 12-hour clock with an AM/PM marker, read as New York time; the non-null
         * assertion throws if parsing yields null.
         */
        private fun parseDate(dateString: String): Date = SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US).let {
            it.timeZone = TimeZone.getTimeZone("America/New_York")
            it.parse(dateString)!!
        }
    }


    /**
     * Rebuilt on every access; read and is_deleted always start at 0, and a null center stores the
     * text "null" for both latitude and longitude.
     */
    val contentValues: ContentValues get() = ContentValues().also {
        it.put("cdid", departmentID)
        it.put("latitude", center?.latitude.toString())
        it.put("longitude", center?.longitude.toString())
        it.put("company_name", departmentName)
        it.put("description", description)
        it.put("type", geographyType.toString())
        it.put("name", name)
        it.put("note_id", id)
        it.put("read", 0)
        it.put("start_date", contentDateString(startDate))
        it.put("ttl", contentDateString(endDate))
        it.put("is_deleted", 0)
        it.put("updated", contentDateString(updatedDate))
    }

    /**
     * Produces one row per coordinate, in list order, so an empty coordinate list gives no rows.
     */
    val coordinatesContentValues: List<ContentValues> get() = coordinates.map {
        ContentValues().also { cv ->
            cv.put("note_id", id)
            cv.put("latitude", it.latitude.toString())
            cv.put("logitude", it.longitude.toString())
        }
    }

    /**
     * Writes a 24-hour timestamp with a numeric offset, using the device's default time zone.
     */
    private fun contentDateString(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date)
}
