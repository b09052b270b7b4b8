/*
 * Declares the call-manager service's HTTP endpoints as a Retrofit interface. Each method maps a
 * relative path, path segments, query parameters and a JSON body to an RxJava Single, or to a
 * Completable where no response body is read. The paths cover devices, members and availability,
 * distribution messages and lists, incidents and their responders, hydrants, calendar entries,
 * emergency notes and a rollout flag list. Several methods overload one path and differ only in
 * which query parameters they send, so the arguments the caller passes decide the filter.
 */
package ecm2.android.API.CallManager

import ecm2.android.API.Authentication.Models.Device
import ecm2.android.API.CallManager.Models.CalendarMessage
import ecm2.android.API.CallManager.Models.DistributionList
import ecm2.android.API.CallManager.Models.DistributionMessage
import ecm2.android.API.CallManager.Models.EmergencyNote
import ecm2.android.API.CallManager.Models.Hydrant
import ecm2.android.API.CallManager.Models.HydrantEdit
import ecm2.android.API.CallManager.Models.IncidentLocation
import ecm2.android.API.CallManager.Models.IncidentMessage
import ecm2.android.API.CallManager.Models.IncidentResource
import ecm2.android.API.CallManager.Models.IncidentResponder
import ecm2.android.API.CallManager.Models.IncidentResponse
import ecm2.android.API.CallManager.Models.Member
import ecm2.android.API.CallManager.Models.OtherMember
import ecm2.android.API.CallManager.Types.AvailabilityGroupUpdate
import ecm2.android.API.CallManager.Types.AvailabilityUpdate
import ecm2.android.API.CallManager.Types.Message
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.UUID

/**
 * Retrofit builds the implementation at runtime, so members that no Kotlin code calls would
 * otherwise be flagged as unused.
 */
@Suppress("unused")
interface CallManagerAPI {
    @POST("device")
    fun createDevice(
            @Body device: Device
    ): Single<Device>

    @PUT("device")
    fun updateDevice(@Body device: Device
    ): Single<Device>

    /**
     * The UUID goes into the path in its string form, and the Completable only reports whether the
     * delete succeeded.
     */
    @DELETE("device/{deviceID}")
    fun deleteDevice(
            @Path("deviceID") deviceID: UUID
    ): Completable

    @GET("member")
    fun fetchMemberships(): Single<List<Member>>

    /**
     * The response is a list of members, while the group update below returns a single Member.
     */
    @PUT("member/{memberNumber}/availability")
    fun updateAvailability(
            @Path("memberNumber") memberNumber: Long,
            @Body availabilityUpdate: AvailabilityUpdate
    ): Single<List<Member>>

    @PUT("member/{memberNumber}/group")
    fun updateAvailabilityGroup(
            @Path("memberNumber") memberNumber: Long,
            @Body availabilityGroupUpdate: AvailabilityGroupUpdate
    ): Single<Member>

    @GET("customer/{customerNumber}/available")
    fun fetchAvailability(
            @Path("customerNumber") customerNumber: Int
    ): Single<List<OtherMember>>

    /**
     * Only limit is sent here, and omitting it sends limit=20 through the Kotlin default value.
     */
    @GET("distribution")
    fun fetchDistributions(
            @Query("limit") limit: Int = 20
    ): Single<List<DistributionMessage>>

    /**
     * Same path with since added. A call with one Long argument, such as fetchDistributions(5L),
     * resolves here, because the overload above takes an Int.
     */
    @GET("distribution")
    fun fetchDistributions(
            @Query("since") since: Long,
            @Query("limit") limit: Int = 20
    ): Single<List<DistributionMessage>>

    @POST("distribution/list/{distributionListNumber}")
    fun createDistribution(
            @Path("distributionListNumber") distributionListNumber: Long,
            @Body message: Message
    ): Single<DistributionMessage>

    @GET("distribution/list")
    fun fetchDistributionLists(): Single<List<DistributionList>>

    @GET("incident")
    fun fetchIncidents(
            @Query("limit") limit: Int = 20
    ): Single<List<IncidentMessage>>

    /**
     * The query key is sinceNumber even though the argument is named incidentNumber, so the
     * request carries ?sinceNumber=…&limit=20 by default.
     */
    @GET("incident")
    fun fetchIncidents(
            @Query("sinceNumber") incidentNumber: Long,
            @Query("limit") limit: Int = 20
    ): Single<List<IncidentMessage>>

    @GET("incident/{incidentNumber}")
    fun fetchIncident(
            @Path("incidentNumber") incidentNumber: Long
    ): Single<IncidentMessage>

    /**
     * Returns a list of responders rather than only the one that was created.
     */
    @POST("incident/{incidentNumber}/responder")
    fun createIncidentResponder(
            @Path("incidentNumber") incidentNumber: Long,
            @Body incidentResponse: IncidentResponse
    ): Single<List<IncidentResponder>>

    @POST("incident/{incidentNumber}/resource")
    fun createIncidentResource(
            @Path("incidentNumber") incidentNumber: Long,
            @Body incidentResource: IncidentResource
    ): Single<List<IncidentResponder>>

    @GET("incident/{incidentNumber}/responder")
    fun fetchIncidentResponders(
            @Path("incidentNumber") incidentNumber: Long
    ): Single<List<IncidentResponder>>

    @GET("incident/{incidentNumber}/location")
    fun fetchIncidentLocation(
            @Path("incidentNumber") incidentNumber: Long
    ): Single<IncidentLocation>

    /**
     * Searches within meters of the incident, and limit defaults to 100 in all three hydrant
     * queries.
     */
    @GET("incident/{incidentNumber}/hydrant")
    fun fetchHydrants(
            @Path("incidentNumber") incidentNumber: Long,
            @Query("meters") meters: Double,
            @Query("limit") limit: Int = 100
    ): Single<List<Hydrant>>

    /**
     * Runs the same radius search around an explicit latitude and longitude for a customer instead
     * of an incident.
     */
    @GET("customer/{customerNumber}/hydrant")
    fun fetchHydrants(
            @Path("customerNumber") customerNumber: Int,
            @Query("latitude") latitude: Double,
            @Query("longitude") longitude: Double,
            @Query("meters") meters: Double,
            @Query("limit") limit: Int = 100
    ): Single<List<Hydrant>>

    /**
     * With no location or radius, only limit is sent, so fetchHydrants(7) requests
     * customer/7/hydrant?limit=100.
     */
    @GET("customer/{customerNumber}/hydrant")
    fun fetchHydrants(
            @Path("customerNumber") customerNumber: Int,
            @Query("limit") limit: Int = 100
    ): Single<List<Hydrant>>

    /**
     * Update and create share this path and the HydrantEdit body, and differ only in PUT versus
     * POST.
     */
    @PUT("customer/{customerNumber}/hydrant")
    fun updateHydrant(
            @Path("customerNumber") customerNumber: Int,
            @Body hydrant: HydrantEdit
    ): Single<Hydrant>

    @POST("customer/{customerNumber}/hydrant")
    fun createHydrant(
            @Path("customerNumber") customerNumber: Int,
            @Body hydrant: HydrantEdit
    ): Single<Hydrant>

    /**
     * Sends many edits in one request and returns the resulting hydrants as a list.
     */
    @POST("customer/{customerNumber}/hydrant/batch")
    fun batchHydrants(
            @Path("customerNumber") customerNumber: Int,
            @Body hydrants: List<HydrantEdit>
    ): Single<List<Hydrant>>

    @DELETE("customer/{customerNumber}/hydrant/{hydrantNumber}")
    fun deleteHydrant(
            @Path("customerNumber") customerNumber: Int,
            @Path("hydrantNumber") hydrantNumber: Long
    ): Completable

    @GET("calendar")
    fun fetchCalendar(): Single<List<CalendarMessage>>

    /**
     * Here since is a Long, while the emergency-note query below takes since as a String.
     */
    @GET("calendar")
    fun fetchCalendar(
            @Query("since") since: Long
    ): Single<List<CalendarMessage>>

    /**
     * Both overloads share this path: a String argument sends since, and a Long argument sends
     * sinceNumber.
     */
    @GET("emergencyNote")
    fun fetchEmergencyNotes(
            @Query("since") since: String
    ): Single<List<EmergencyNote>>

    @GET("emergencyNote")
    fun fetchEmergencyNotes(
            @Query("sinceNumber") since: Long
    ): Single<List<EmergencyNote>>

    /**
     * The response body is parsed as a JSON array of booleans.
     */
    @GET("rollout")
    fun fetchRollout(): Single<List<Boolean>>
}
