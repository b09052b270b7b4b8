/*
 * Holds a note's date range and an optional center value.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.DateRange

data class EmergencyNoteDetails(
    val range: DateRange,
    val center: String?
)
