/*
 * Records one member's response to an incident, keyed by a UUID, with the response type and an
 * optional destination.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.IncidentResponseType
import java.util.UUID

data class IncidentResponder(
    val id: UUID,
    val type: IncidentResponseType,
    val member: OtherMember,
    val destination: Destination?
)
