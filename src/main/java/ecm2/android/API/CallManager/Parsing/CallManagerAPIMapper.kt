/*
 * Turns raw CallManager API models into app models wrapped in ECM2APIResult variants. Two RxJava
 * BiFunction values each merge a pair of lists into one result, so they fit operators that pair
 * two emissions. The plain functions each take one list or object and return one result.
 * Everything sits in the companion object and holds no state, so calls can come in any order, and
 * every list keeps its input order.
 */
package ecm2.android.API.CallManager.Parsing

import android.location.Address
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Models.CalendarMessage
import ecm2.android.API.CallManager.Models.DistributionList
import ecm2.android.API.CallManager.Models.DistributionMessage
import ecm2.android.API.CallManager.Models.EmergencyNote
import ecm2.android.API.CallManager.Models.Hydrant
import ecm2.android.API.CallManager.Models.IncidentLocation
import ecm2.android.API.CallManager.Models.IncidentMessage
import ecm2.android.API.CallManager.Models.IncidentResponder
import ecm2.android.API.CallManager.Models.Member
import ecm2.android.API.CallManager.Models.OtherMember
import ecm2.android.API.CallManager.Types.EntityStatus
import ecm2.android.API.ECM2APIResult
import ecm2.android.Models.Department
import ecm2.android.Models.Distribution
import ecm2.android.Models.Incident
import ecm2.android.Models.Person
import ecm2.android.Models.Station
import ecm2.android.Values.IncidentResponseType
import io.reactivex.functions.BiFunction
import java.util.Locale

class CallManagerAPIMapper {

    companion object {

        /**
         * Builds one department per member and one app distribution list per API list, then
         * flattens the stations. Example: a member with customer number 12 and two destinations
         * gives two stations, each built with 12.
         */
        val permissionsMapper = BiFunction<List<Member>, List<DistributionList>, ECM2APIResult.Permissions>{ members, lists ->
            val departments = members.map { Department.fromMember(it) }
            val distributionLists = lists.map {ecm2.android.Models.DistributionList.fromDistributionList(it)}
            // Every destination of a member becomes a station tagged with that member's customer number
            val stations = members.flatMap { member ->
                member.destinations.map { Pair(member.customer.number, it)}
            }.map { Station.fromDestination(it.second, it.first.toInt()) }

            ECM2APIResult.Permissions(departments, distributionLists, stations)
        }

        /**
         * Converts each incident and distribution message one to one; empty inputs give empty
         * lists in the result.
         */
        val messagesMapper = BiFunction<List<IncidentMessage>, List<DistributionMessage>, ECM2APIResult.Messages>{ incidents, distributions ->
            val incidentList = incidents.map { Incident.fromIncidentMessage(it) }
            val distributionList = distributions.map { Distribution.fromDistributionMessage(it) }
            ECM2APIResult.Messages(incidentList, distributionList)
        }

        /**
         * Splits notes by status. Enabled notes become app notes; every other note adds only its
         * number to the removal list, so each input note lands in exactly one of the two lists.
         */
        fun mapEmergencyNotes(emergencyNotes: List<EmergencyNote>): ECM2APIResult.EmergencyNotes {
            val activeNotes = emergencyNotes.filter{ it.status == EntityStatus.Enabled } .map{ ecm2.android.Models.EmergencyNote.fromNote(it) }
            val toRemove = emergencyNotes.filter{ it.status != EntityStatus.Enabled }.map{ it.number }

            return ECM2APIResult.EmergencyNotes(activeNotes, toRemove)
        }

        fun mapCalendarMessages(calendarMessages: List<CalendarMessage>): ECM2APIResult.Calendar {
            return ECM2APIResult.Calendar(calendarMessages.map{ ecm2.android.Models.CalendarEvent.fromCalendarMessage(it) })
        }

        /**
         * Only latitude and longitude are set on the returned Address, and null coordinates become
         * 0.0, 0.0 rather than a null result.
         */
        fun mapIncidentLocation(location: IncidentLocation): Address {
            val coord = location.coordinates ?: LatLng(0.0,0.0)
            val address = Address(Locale.US)
            address.latitude = coord.latitude
            address.longitude = coord.longitude

            return address
        }

        /**
         * Groups responders by action. A responder whose action is none of the three listed types
         * lands in no list. Example: actions Scene, Declined, Scene give one declined, no station
         * and two scene.
         */
        fun mapIncidentResponders(incidentResponders: List<IncidentResponder>): ECM2APIResult.IncidentResponders {
            val responders = incidentResponders.map { ecm2.android.Models.Responder.fromIncidentResponder(it) }
            val declined = responders.filter { it.action == IncidentResponseType.Declined }
            val station = responders.filter { it.action == IncidentResponseType.Station }
            val scene = responders.filter { it.action == IncidentResponseType.Scene }

            return ECM2APIResult.IncidentResponders(declined, station, scene)
        }

        /**
         * Each person goes into exactly one list by isChief, so the two lists together hold every
         * input member.
         */
        fun mapAvailability(availableMembers: List<OtherMember>): ECM2APIResult.Availability {
            val persons = availableMembers.map { Person.fromOtherMember(it) }
            val firefighters = persons.filter { !it.isChief }
            val chiefs = persons.filter { it.isChief }

            return ECM2APIResult.Availability(firefighters, chiefs)
        }

        /**
         * Builds one app hydrant per API hydrant, in input order.
         */
        fun mapHydrants(hydrants: List<Hydrant>): ECM2APIResult.Hydrants {
            return ECM2APIResult.Hydrants(hydrants.map { ecm2.android.Models.Hydrant.fromHydrant(it) })
        }

    }
}
