package ecm2.android.API

import android.location.Address

import com.google.android.gms.maps.model.LatLng

import ecm2.android.Models.Hydrant
import ecm2.android.Models.Incident
import ecm2.android.Values.Availability
import ecm2.android.Values.IncidentResponseType

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Date

/**
 * Protocol defining all the developed APIs
 */
interface ECM2APIProvider {
    /**
     * Registers the user with the service
     *
     * @param userName the user name to register with
     * @param deviceToken the FCM device token, for push notifications
     * @return returns a [Boolean] where a `true` indicates successful registration, while a `false` indicates a failure to register
     */
    fun sendRegistration(userName: String, password: String?, deviceToken: String?): Single<Boolean>

    /**
     * Fetches a list of the users permissions from the ECM2 servers
     *
     * @return returns the [ECM2APIResult.Permissions] of the device if successful
     */
    fun fetchPermissions(): Single<ECM2APIResult.Permissions>

    /**
     * Fetches a list of the currently active calendar events from the ECM2 servers
     *
     * @return returns the [ECM2APIResult.Calendar] of the device if successful
     */
    fun fetchCalendar(): Single<ECM2APIResult.Calendar>

    /**
     * Fetches a list of the current availability from the ECM2 servers
     *
     * @param customerID the customer id for associated users
     * @return returns the [ECM2APIResult.Availability] of the device if successful
     */
    fun fetchAvailability(customerID: Int): Single<ECM2APIResult.Availability>

    /**
     * Fetches a list of the direct messages from the ECM2 servers
     *
     * @return returns the [ECM2APIResult.DirectMessages] of the device if successful
     */
    fun fetchDirectMessages(): Single<ECM2APIResult.DirectMessages>

    /**
     * Fetches a list of the most recent messages and distributions from the ECM2 servers
     *
     * @param incidentNumber the upper limit on the number of recent incidents to gather
     * @param distributionNumber the upper limit on the number of recent distributions to gather
     * @return returns the [ECM2APIResult.Messages] of the device if successful
     */
    fun fetchMessages(incidentNumber: Long, distributionNumber: Long): Single<ECM2APIResult.Messages>

    /**
     * Downloads all the hydrants within the department that is within the filterMeters of the specified incident
     *
     * @param filterMeters the distance within which hydrants are downloaded
     * @param incident the incident from which the search is performed
     * @return returns the [ECM2APIResult.Hydrants] of the device if successful
     */
    fun fetchHydrants(filterMeters: Double, incident: Incident): Single<ECM2APIResult.Hydrants>

    /**
     * Downloads all the hydrants within filterMeters of the current location
     *
     * @param customerID the customer id for associated users
     * @param filterMeters the distance within which hydrants are downloaded
     * @param location the current location of the device
     * @return returns the [ECM2APIResult.Hydrants] of the device if successful
     */
    fun fetchHydrants(customerID: Int, filterMeters: Double, location: LatLng): Single<ECM2APIResult.Hydrants>

    /**
     * Fetches the user notes since the supplied [Date] object
     *
     * @param since the criteria specifying the start of the date range
     * @return returns the [ECM2APIResult.EmergencyNotes] if successful
     */
    fun fetchEmergencyNotes(since: Date): Single<ECM2APIResult.EmergencyNotes>

    /**
     * Fetches a list of responders from the ECM2 servers
     *
     * @param incidentID the id value used to find all associated data
     * @return returns the [ECM2APIResult.IncidentResponders] if successful
     */
    fun fetchResponders(incidentID: Long): Single<ECM2APIResult.IncidentResponders>

    /**
     * Fetches the address of the incident
     *
     * @param incidentNumber the id value used to find all associated data
     * @return returns the address of the incident if successful
     */
    fun fetchAddress(incidentNumber: Long): Single<Address>

    /**
     * Sends the members current availability to the ECM2 servers
     *
     * @param availability the current [Availability] of the user
     * @param memberID the [Availability]'s associated member id
     */
    fun sendAvailability(availability: Availability, memberID: Long): Completable

    /**
     * Sends the members current availability group to the ECM2 servers
     *
     * @param group the current availability group of the user
     * @param memberID the group's associated member id
     */
    fun sendAvailabilityGroup(group: String, memberID: Long): Completable

    /**
     * Sends an image to ECM2 servers
     *
     * @param image the [String] value of the image encoded suitably to be sent to the server
     * @param name the name of the resulting image object
     * @param notes the associated notes/description to the image
     * @param incidentID the associated incident id
     * @param customerID the customer id for associated users
     */
    fun sendImage(image: String, name: String, notes: String?, incidentID: Long, customerID: Int): Completable

    /**
     * Sends a text message to the distribution list given by the [distributionListID]
     *
     * @param message the message being communicated
     * @param distributionListID the id of the list to receive the distribution
     * @param customerID the customer id for associated users
     */
    fun sendDistributionMessage(message: String, distributionListID: Long, customerID: Int): Completable

    /**
     * Sends a response to a given incident.
     *
     * @param type the [IncidentResponseType] of the response given
     * @param incidentID the id of the incident being responded to
     * @param stationID the id of the station the responder is associated with
     * @param currentLocation the current location of the responder
     * @param timeOfArrival the estimated time of arrival of a responder
     */
    fun sendResponse(type: IncidentResponseType, incidentID: Long, stationID: Long, currentLocation: LatLng, timeOfArrival: Date): Completable

    /**
     * Sends a list of the given [hydrants] to the server.
     *
     * @param hydrants the list of hydrants to send
     * @param customerID the customer id for associated users
     * @param filterMeters the distance within which hydrants have been downloaded
     * @param location the current location of the device
     */
    fun sendHydrants(hydrants: List<Hydrant>, customerID: Int, filterMeters: Double, location: LatLng): Completable

}
