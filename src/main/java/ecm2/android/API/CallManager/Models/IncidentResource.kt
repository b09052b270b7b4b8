/*
 * Names a resource attached to an incident, with required data and optional notes.
 */
package ecm2.android.API.CallManager.Models

data class IncidentResource(
    val name: String,
    val notes: String?,
    val data: String
)
