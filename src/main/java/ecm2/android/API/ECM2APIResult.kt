package ecm2.android.API

import com.google.android.gms.maps.model.LatLng

import ecm2.android.Models.CalendarEvent
import ecm2.android.Models.Department
import ecm2.android.Models.DirectMessage
import ecm2.android.Models.Distribution
import ecm2.android.Models.DistributionList
import ecm2.android.Models.EmergencyNote
import ecm2.android.Models.Hydrant
import ecm2.android.Models.Incident
import ecm2.android.Models.Person
import ecm2.android.Models.Responder
import ecm2.android.Models.Station
import ecm2.android.Values.IncidentResponseType

import java.util.Date

/**
 * Acts as a wrapper around the various request API result types that can be received by the [ECM2APIService].
 */
sealed class ECM2APIResult {
    /**
     * Subclass acting as a wrapper around the [Permissions] objects
     */
    data class Permissions(val departments: List<Department>, val distributions: List<DistributionList>, val stations: List<Station>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [CalendarEvent] list
     */
    data class Calendar(val calendarEvents: List<CalendarEvent>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [Availability] list
     */
    data class Availability(val members: List<Person>, val chiefs: List<Person>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [DirectMessage] list
     */
    data class DirectMessages(val directMessages: List<DirectMessage>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [Messages] objects
     */
    data class Messages(val incidents: List<Incident>, val distributions: List<Distribution>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [Hydrant] list
     */
    data class Hydrants(val hydrants: List<Hydrant>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [EmergencyNote] list
     */
    data class EmergencyNotes(val emergencyNotes: List<EmergencyNote>, val deletedIDs: List<Long>) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [IncidentResponders] objects
     */
    data class IncidentResponders(
        val declined: List<Responder>,
        val station: List<Responder>,
        val scene: List<Responder>
    ) : ECM2APIResult()

    /**
     * Subclass acting as a wrapper around the [IncidentResponse] objects
     */
    data class IncidentResponse(val responseType: IncidentResponseType, val incidentID: Long, val stationID: Long, val currentLocation: LatLng, val timeOfArrival: Date) : ECM2APIResult()
}
