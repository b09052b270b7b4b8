/*
 * Holds a member's number, permissions, availability and group, with its customer and destination
 * list.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.MemberAvailability
import ecm2.android.API.CallManager.Types.MemberPermissions

data class Member (
    val number: Long,
    val permissions: MemberPermissions,
    val availability: MemberAvailability,
    val availabilityGroup: String,
    val customer: Customer,
    val destinations: List<Destination>
)
