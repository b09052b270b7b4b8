/*
 * Builds a Responder, meaning a person's response action and target station, either from XML
 * attributes or from an API IncidentResponder.
 */
package ecm2.android.Models

import ecm2.android.API.CallManager.Models.IncidentResponder
import ecm2.android.Values.IncidentResponseType
import org.w3c.dom.Element

data class Responder(
    val firstName: String,
    val lastName: String,
    val action: IncidentResponseType,
    val stationID: Long
)
{
    companion object {
        fun fromElement(element: Element): Responder {
            // A non-numeric ActionCode makes toInt throw, while a non-numeric StationCode falls
            // back to station 0.
            return Responder(
                firstName = element.getAttribute("FName"),
                lastName = element.getAttribute("LName"),
                action = IncidentResponseType.fromValue(element.getAttribute("ActionCode").toInt()),
                stationID = element.getAttribute("StationCode").toLongOrNull() ?: 0
            )
        }

        fun fromIncidentResponder(incidentResponder: IncidentResponder): Responder {
            // Missing names become empty strings, and a responder with no destination gets station
            // 0.
            return Responder(
                firstName = incidentResponder.member.firstName ?: "",
                lastName = incidentResponder.member.lastName ?: "",
                action = IncidentResponseType.fromIncidentResponseType(incidentResponder.type),
                stationID = incidentResponder.destination?.number?.toLong() ?: 0
            )
        }

    }
}
