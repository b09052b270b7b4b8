/*
 * Groups an incident's text fields, and any of the four may be null.
 */
package ecm2.android.API.CallManager.Models

data class IncidentDetails(
    val body: String?,
    val number: String?,
    val nature: String?,
    val comments: String?
)
