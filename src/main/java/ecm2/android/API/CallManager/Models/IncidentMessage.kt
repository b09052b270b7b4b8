/*
 * Bundles an incident's number, date, details and customer with an optional location into one
 * message.
 */
package ecm2.android.API.CallManager.Models

import java.util.Date

data class IncidentMessage(
    val number: Long,
    val date: Date,
    val details: IncidentDetails,
    val location: IncidentLocation?,
    val customer: Customer
)
