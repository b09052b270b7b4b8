/*
 * Holds one calendar entry, keyed by number, with its message, date range, last-modified date,
 * status and owning customer.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.DateRange
import ecm2.android.API.CallManager.Types.EntityStatus
import ecm2.android.API.CallManager.Types.Message
import java.util.Date

data class CalendarMessage(
        val number: Long,
        val message: Message,
        val range: DateRange,
        val modifiedDate: Date,
        val status: EntityStatus,
        val customer: Customer
)
