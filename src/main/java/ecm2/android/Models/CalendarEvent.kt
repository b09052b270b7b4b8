/*
 * Holds one calendar entry and builds it from either a server XML element or a CalendarMessage
 * object, then flattens it into ContentValues for a database row. Both factories fill the same
 * eight fields, so code reading the row does not depend on which source produced the event. Two
 * shared, lazily created formatters handle the text forms of the dates.
 */
package ecm2.android.Models

import android.content.ContentValues
import ecm2.android.API.CallManager.Models.CalendarMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.w3c.dom.Element

data class CalendarEvent (
    val id: Long,
    val departmentID: Int,
    val departmentName: String,
    val subject: String,
    val body: String,
    val startDate: Date,
    val endDate: Date,
    val updatedDate: Date
){
    companion object{

        /**
         * Parses and formats server timestamps as 12-hour text with an AM/PM marker in New York
         * time, so "03/04/2024 01:30:00 PM" becomes the same instant on any device.
         */
        val serverFormatter: SimpleDateFormat by lazy {
            SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("America/New_York")
            }
        }

        /**
         * Uses the device's default locale and time zone, with Z writing a numeric offset such as
         * -0500.
         */
        val localFormatter: SimpleDateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ")

        }




        /**
         * A missing or non-numeric ECM2ID or CDID throws NumberFormatException, and an unparseable
         * date throws ParseException.
         */
        fun fromElement(element: Element): CalendarEvent {
            return CalendarEvent(
                element.getAttribute("ECM2ID").toLong(), //ID
                element.getAttribute("CDID").toInt(), //Customer ID
                element.getAttribute("Company"), //Customer name
                element.getAttribute("Subject"),
                element.getAttribute("Body"),
                CalendarEvent.serverFormatter.parse(element.getAttribute("Start"))!!,
                CalendarEvent.serverFormatter.parse(element.getAttribute("End"))!!,
                CalendarEvent.serverFormatter.parse(element.getAttribute("Updated"))!!
            )
        }

        /**
         * A null subject or body becomes an empty string, and the customer number becomes
         * departmentID.
         */
        fun fromCalendarMessage(calendarMessage: CalendarMessage): CalendarEvent{
            return CalendarEvent(
                calendarMessage.number.toLong(),
                calendarMessage.customer.number,
                calendarMessage.customer.name,
                calendarMessage.message.subject ?: "",
                calendarMessage.message.body ?: "",
                calendarMessage.range.startDate,
                calendarMessage.range.endDate,
                calendarMessage.modifiedDate
            )
        }
    }

    /**
     * Start and end are written in local form, but updated goes back through serverFormatter so it
     * matches the server's text.
     */
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("ecm2id", id)
        values.put("cdid", departmentID)
        values.put("company_name", departmentName)
        values.put("subject", subject)
        values.put("body", body)
        values.put("start_date",
            CalendarEvent.localFormatter.format(startDate))
        values.put("end_date",
            CalendarEvent.localFormatter.format(endDate))
        values.put("updated",
            CalendarEvent.serverFormatter.format(updatedDate))
        // Epoch milliseconds sit next to the text dates so rows can be compared numerically.
        values.put("start_mill", startDate.time)
        values.put("end_mill", endDate.time)
        // Every row built here starts out unread.
        values.put("read", false)
        return values
    }
}
