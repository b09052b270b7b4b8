/*
 * Immutable emergency note tied to a geography string of a stated type, with a status, an owning
 * customer and nested detail data.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.EntityStatus
import ecm2.android.Values.GeographyType
import java.util.Date

/**
 * Only name and notes are nullable.
 */
data class EmergencyNote(
    val number: Long,
    val name: String?,
    val notes: String?,
    val type: GeographyType,
    val geography: String,
    val modifiedDate: Date,
    val status: EntityStatus,
    val customer: Customer,
    val details: EmergencyNoteDetails
)
