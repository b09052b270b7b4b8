/*
 * Holds one MemberAvailability value, whose serialized names set its numeric form.
 */
package ecm2.android.API.CallManager.Types

data class AvailabilityUpdate(
    val availability: MemberAvailability
)
