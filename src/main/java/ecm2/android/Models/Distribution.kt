/*
 * Models one distribution message and converts it between its incoming forms and a database row.
 * An instance is built either by fromElement, which reads attributes of an XML element, or by
 * fromDistributionMessage, which maps an API model. contentValues then flattens the instance for
 * insertion. Only XML dates pass through parseDateString; API dates are used as given.
 */
package ecm2.android.Models

import android.content.ContentValues
import ecm2.android.API.CallManager.Models.DistributionMessage
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.w3c.dom.Element

data class Distribution(
        val id: Long,
        val distributionListID: Long,
        val departmentID: Int,
        val createdDate: Date,
        val senderName: String,
        val senderEmail: String,
        val subject: String,
        val body: String
)
{
    /**
     * A new ContentValues is built on each access. IDs are stored as decimal strings, so an id of
     * 42 becomes "42", while the date is stored as epoch milliseconds.
     */
    val contentValues: ContentValues get(){
        val values =  ContentValues()

        values.put("message_id", id.toString())
        values.put("ecm2id", distributionListID.toString())
        values.put("station_id", departmentID.toString())
        values.put("toc", createdDate.time)
        values.put("sender_name", senderName)
        values.put("sender_email", senderEmail)
        values.put("subject", subject)
        values.put("message", body)

        // Every row produced here starts out unread and not deleted.
        values.put("read", 0)
        values.put("is_deleted", 0)

        return values
    }

    companion object {
        @JvmStatic
        fun fromElement(element: Element): Distribution{
            // Numeric attributes must hold digits. A missing attribute reads as an empty string,
            // and toLong or toInt then throws NumberFormatException.
            val id = element.getAttribute("MsgID").toLong()
            val distributionListID = element.getAttribute("ID").toLong()
            val departmentID = element.getAttribute("STID").toInt()
            val createdDate = parseDateString(element.getAttribute("TOC"))
            val senderName = element.getAttribute("SenderName")
            val senderEmail = element.getAttribute("SenderEmail")
            val subject = element.getAttribute("Subject")
            // The body is the element's whole text content, including the text of any child
            // elements.
            val body = element.textContent

            return Distribution(id, distributionListID, departmentID,
                    createdDate, senderName, senderEmail, subject,
                    body)
        }

        fun fromDistributionMessage(distributionMessage: DistributionMessage): Distribution {
            // The sender name is the first and last name joined by one space. The API model gives
            // no email, so senderEmail is left empty.
            val senderName = distributionMessage.sender.firstName + " " + distributionMessage.sender.lastName
            val subject = distributionMessage.message.subject ?: ""
            val body = distributionMessage.message.body ?: ""

            return Distribution(
                id = distributionMessage.number,
                distributionListID = distributionMessage.list.number,
                departmentID = distributionMessage.list.customer.number,
                createdDate = distributionMessage.date,
                senderName = senderName,
                senderEmail = "",
                subject = subject,
                body = body
            )
        }

        // Falls back to the epoch when the date string cannot be parsed.
        private fun parseDateString(dateString: String): Date {
            return try {
                val format = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
                // The string is read as New York local time in month/day/year, 24-hour form, and
                // turned into an absolute instant.
                format.timeZone = TimeZone.getTimeZone("America/New_York")
                format.parse(dateString)!!
            } catch (e: ParseException) {
                e.printStackTrace()
                Date(0)
            }
        }
    }
}
