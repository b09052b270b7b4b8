/*
 * Implements ECM2APIProvider over two Retrofit services, one for authentication and one for call
 * manager data, both built on the same interceptor's HTTP client. Fetch methods run their requests
 * on the io scheduler and turn raw responses into ECM2APIResult values through
 * CallManagerAPIMapper, while send methods drop the response body and only signal completion.
 * Login state is one token pair held in memory, handed to the interceptor and copied into default
 * shared preferences. It is read back at construction, and sendRegistration must either refresh it
 * or log in before the device record is posted.
 */
package ecm2.android.API

import android.content.Context
import android.location.Address
import android.os.Build

import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder

import ecm2.android.API.Authentication.AuthenticationAPI
import ecm2.android.API.Authentication.Models.Device
import ecm2.android.API.Authentication.Types.DeviceType
import ecm2.android.API.Authentication.Types.UserLogin
import ecm2.android.API.Authentication.Types.UserToken
import ecm2.android.API.CallManager.CallManagerAPI
import ecm2.android.API.CallManager.Models.IncidentResource
import ecm2.android.API.CallManager.Models.IncidentResponse
import ecm2.android.API.CallManager.Models.HydrantEdit
import ecm2.android.API.CallManager.Parsing.CallManagerAPIMapper
import ecm2.android.API.CallManager.Parsing.DistributionPermissionsDeserializer
import ecm2.android.API.CallManager.Parsing.MemberPermissionsDeserializer
import ecm2.android.API.CallManager.Types.AvailabilityGroupUpdate
import ecm2.android.API.CallManager.Types.AvailabilityUpdate
import ecm2.android.API.CallManager.Types.DistributionPermissions
import ecm2.android.API.CallManager.Types.MemberAvailability
import ecm2.android.API.CallManager.Types.MemberPermissions
import ecm2.android.API.CallManager.Types.Message
import ecm2.android.Extensions.getPackageInfoCompat
import ecm2.android.Models.Hydrant
import ecm2.android.Models.Incident
import ecm2.android.Values.Availability
import ecm2.android.Values.IncidentResponseType

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ECM2NewAPIProvider constructor(context: Context): ECM2APIProvider {
    /**
     * Held weakly so the provider does not keep the context alive; once it is collected, token
     * loading, saving and clearing silently do nothing, and the device identifier and version fall
     * back to empty strings.
     */
    private val weakContext = WeakReference(context)
    private val interceptor = ECM2APIInterceptor()
    /**
     * Non-null means a token pair exists, which decides whether sendRegistration refreshes or logs
     * in.
     */
    private var userToken: UserToken? = null

    private fun isRegistered(): Boolean = userToken != null

    private val authenticationURL = "https://ecm2authenticationapi.azurewebsites.net/user/"
    /**
     * Uses plain Gson, while the call manager service below needs custom permission deserializers.
     */
    private val authenticationAPI: AuthenticationAPI = Retrofit.Builder()
            .baseUrl(authenticationURL)
            .client(interceptor.client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(AuthenticationAPI::class.java)

    private val callManagerURL = "https://ecm2callmanagerapi.azurewebsites.net"
    /**
     * Both services share interceptor.client, so a token set on the interceptor applies to
     * requests from either one.
     */
    private val callManagerAPI: CallManagerAPI = Retrofit.Builder()
            .baseUrl(callManagerURL)
            .client(interceptor.client)
            .addConverterFactory(jsonConverter)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(CallManagerAPI::class.java)

    private val tokenKey = "TOKEN"
    private val refreshTokenKey = "REFRESH_TOKEN"
    private val uniqueIDKey = "PREF_UNIQUE_ID"

    /**
     * Property initializers run in source order, so the preference keys above are already set when
     * this runs; moving this block above them would read null keys.
     */
    init {
        loadToken()
    }

    override fun fetchPermissions(): Single<ECM2APIResult.Permissions> {
        val memberships = callManagerAPI.fetchMemberships()
        val distributionLists = callManagerAPI.fetchDistributionLists()

        // Both requests must succeed for the mapper to combine them; an error from either fails
        // the zipped Single.
        return Single.zip(memberships, distributionLists, CallManagerAPIMapper.permissionsMapper).subscribeOn(Schedulers.io())
    }

    override fun fetchMessages(incidentNumber: Long, distributionNumber: Long): Single<ECM2APIResult.Messages> {
        val incidents = callManagerAPI.fetchIncidents(incidentNumber)
        val distributions = callManagerAPI.fetchDistributions(distributionNumber)

        return Single.zip(incidents, distributions, CallManagerAPIMapper.messagesMapper).subscribeOn(Schedulers.io())
    }

    override fun fetchEmergencyNotes(since: Date): Single<ECM2APIResult.EmergencyNotes> {
        // The Z pattern writes the time in the default time zone with a numeric offset without a
        // colon, such as -0800, and Locale.US keeps the digits ASCII regardless of device
        // language.
        val sinceString = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(since)
        return callManagerAPI.fetchEmergencyNotes(sinceString)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapEmergencyNotes(it) }
    }

    override fun fetchCalendar(): Single<ECM2APIResult.Calendar> {
        return callManagerAPI.fetchCalendar()
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapCalendarMessages(it) }
    }

    override fun fetchDirectMessages(): Single<ECM2APIResult.DirectMessages> {
        //TODO: new api is missing direct messages
        return Single.error(NotImplementedError())
    }

    /**
     * Resolves the incident's location into an Android Address through the mapper.
     */
    override fun fetchAddress(incidentNumber: Long): Single<Address> {
       return callManagerAPI.fetchIncidentLocation(incidentNumber)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapIncidentLocation(it) }
    }

    override fun fetchResponders(incidentID: Long): Single<ECM2APIResult.IncidentResponders> {
        return callManagerAPI.fetchIncidentResponders(incidentID)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapIncidentResponders(it) }
    }
    override fun fetchAvailability(customerID: Int): Single<ECM2APIResult.Availability> {
        return callManagerAPI.fetchAvailability(customerID)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapAvailability(it) }
    }

    /**
     * Looks hydrants up around an incident by its id, while the overload below searches around
     * explicit coordinates for a customer.
     */
    override fun fetchHydrants(filterMeters: Double, incident: Incident): Single<ECM2APIResult.Hydrants> {
        return callManagerAPI.fetchHydrants(incident.id, filterMeters)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapHydrants(it) }
    }

    override fun fetchHydrants(customerID: Int, filterMeters: Double, location: LatLng): Single<ECM2APIResult.Hydrants> {
        return callManagerAPI.fetchHydrants(customerID, location.latitude, location.longitude, filterMeters)
                .subscribeOn(Schedulers.io())
                .map { CallManagerAPIMapper.mapHydrants(it) }
    }

    /**
     * Returns true once the token step and the device post both succeed, false when either is
     * rejected with 401 or 403, and an error for any other failure.
     */
    override fun sendRegistration(userName: String, password: String?, deviceToken: String?): Single<Boolean> {
        // An existing pair is refreshed; without one the user logs in with the given credentials.
        val tokenObservable = if (isRegistered()) {
            refreshToken()
        } else {
            logIn(userName, password)
        }

        return Single.create { emitter ->
            tokenObservable
                    .andThen(sendDevice(deviceToken))
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        emitter.onSuccess(true)
                    }, {
                        if (it is HttpException && ((it.code() == 401) || (it.code() == 403))) {
                            //Unauthorized and forbidden responses report false instead of an error
                            emitter.onSuccess(false)
                        }
                        else {
                            emitter.onError(it)
                        }
                    })
        }
    }

    //Messaging

    override fun sendDistributionMessage(message: String, distributionListID: Long, customerID: Int): Completable {
        // ignoreElement discards the response body, so callers only learn whether the request
        // succeeded; customerID is not part of this request.
        return callManagerAPI.createDistribution(distributionListID, Message(text = message))
                    .subscribeOn(Schedulers.io()).ignoreElement()
    }

    override fun sendAvailability(availability: Availability, memberID: Long): Completable {
        // The app-level Availability is converted into the call manager's MemberAvailability
        // before it is wrapped in the update body.
        return callManagerAPI.updateAvailability(memberID, AvailabilityUpdate(MemberAvailability.fromAvailability(availability)))
                .subscribeOn(Schedulers.io()).ignoreElement()
    }

    override fun sendAvailabilityGroup(group: String, memberID: Long): Completable {
        return callManagerAPI.updateAvailabilityGroup(memberID, AvailabilityGroupUpdate(group))
                .subscribeOn(Schedulers.io()).ignoreElement()
    }

    override fun sendResponse(type: IncidentResponseType, incidentID: Long, stationID: Long,
                              currentLocation: LatLng, timeOfArrival: Date): Completable {
        // Fully qualified because the app's IncidentResponseType is imported under the same simple
        // name.
        val responseType = ecm2.android.API.CallManager.Types.IncidentResponseType.fromIncidentResponseType(type)
        val incidentResponse = IncidentResponse(responseType, timeOfArrival,
                currentLocation, stationID)

        return callManagerAPI.createIncidentResponder(incidentID, incidentResponse)
                .subscribeOn(Schedulers.io()).ignoreElement()
    }

    override fun sendImage(image: String, name: String, notes: String?, incidentID: Long, customerID: Int): Completable {
        return callManagerAPI.createIncidentResource(incidentID, IncidentResource(name, notes, image))
                .subscribeOn(Schedulers.io()).ignoreElement()
    }

    override fun sendHydrants(hydrants: List<Hydrant>, customerID: Int, filterMeters: Double, location: LatLng): Completable {
        // Each hydrant is converted into an edit record and all of them go to the service in one
        // batch request.
        return callManagerAPI.batchHydrants(customerID, hydrants.map { HydrantEdit.fromHydrant(it) })
                .subscribeOn(Schedulers.io()).ignoreElement()
    }

    /**
     * Registers deserializers for the two permission types so call manager responses containing
     * them decode into MemberPermissions and DistributionPermissions.
     */
    private val jsonConverter: GsonConverterFactory
        get() {
            val memberPermissionsDeserializer = MemberPermissionsDeserializer()
            val distributionPermissionsDeserializer = DistributionPermissionsDeserializer()

            // CHECKSTYLE OFF
            val gson = GsonBuilder()
                    .registerTypeAdapter(MemberPermissions::class.java, memberPermissionsDeserializer)
                    .registerTypeAdapter(DistributionPermissions::class.java, distributionPermissionsDeserializer)
                    .create()
            // CHECKSTYLE ON

            return GsonConverterFactory.create(gson)
        }

    // Authentication

    private fun loadToken() {
        // Without a context nothing is loaded and the provider starts unregistered.
        val context = weakContext.get() ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val token = prefs.getString(tokenKey, null)
        val refreshToken = prefs.getString(refreshTokenKey, null)

        // Both values must be stored; if only one is present the pair is ignored and the next
        // registration logs in.
        if ((token != null) && (refreshToken != null)) {
            userToken = UserToken(token, refreshToken)
            interceptor.setToken(token)
        }
    }

    private fun saveToken(token: UserToken) {
        val context = weakContext.get() ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString(tokenKey, token.token)
        editor.putString(refreshTokenKey, token.refreshToken)
        // apply writes asynchronously, so the in-memory token is the current value even before the
        // write finishes.
        editor.apply()
    }

    private fun clearToken() {
        val context = weakContext.get() ?: return
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.remove(tokenKey)
        editor.remove(refreshTokenKey)

        editor.apply()
    }

    /**
     * Fails immediately when no pair is held, since there is nothing to send to the refresh
     * endpoint.
     */
    private fun refreshToken(): Completable {
        val requestToken = userToken
                ?: return Completable.error(Error("No token to refresh"))

        return authenticationAPI.updateToken(requestToken)
                .doOnSuccess { userToken = it; interceptor.setToken(it.token); saveToken(it) }
                .doOnError {
                    // Only a 403 removes the stored and in-memory pair, so the next registration
                    // logs in. Other failures keep it so a later attempt can refresh again.
                    if ((it is HttpException) && (it.code() == 403)) {
                        userToken = null
                        clearToken()
                    }
                }
                .ignoreElement()
    }

    private fun logIn(userName: String, password: String?): Completable {
        val logIn = UserLogin(userName, password)
        // Unlike refreshToken there is no error handling here; a failed login leaves the current
        // state unchanged and the error reaches sendRegistration.
        return authenticationAPI.logIn(logIn)
                .doOnSuccess { userToken = it; interceptor.setToken(it.token); saveToken(it) }
                .ignoreElement()
    }

    /**
     * Random UUID created on first use and kept in its own preferences file, so later
     * registrations report the same identifier until app data is cleared.
     */
    private val appIdentifier: String
        get() {
            val context = weakContext.get() ?: return ""
            val sharedPrefs = context.getSharedPreferences(
                    uniqueIDKey, Context.MODE_PRIVATE)
            var uniqueID = sharedPrefs.getString(uniqueIDKey, null)
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString()
                val editor = sharedPrefs.edit()
                editor.putString(uniqueIDKey, uniqueID)
                editor.apply()
            }
            return uniqueID
        }

    private val appVersion: String
        get() {
            val context = weakContext.get()
            var versionName: String? = null
            if (context != null) {
                val pm = context.packageManager
                // getPackageInfoCompat may return null, in which case the version stays empty.
                val pi = pm.getPackageInfoCompat(context.packageName, 0)
                versionName = pi?.versionName
            }
            return versionName ?: ""
        }

    private val operatingSystem: String
        get() = "" + Build.VERSION.SDK_INT

    /**
     * Builds the Android device record from the push token, stored identifier, SDK level and app
     * version; it has no subscribeOn of its own and runs on the io scheduler set by
     * sendRegistration.
     */
    private fun sendDevice(pushToken: String?): Completable {
        val newDevice = Device(deviceType = DeviceType.Android,
                registrationID = pushToken,
                uniqueID = appIdentifier,
                operatingSystem = operatingSystem,
                version = appVersion)

        return callManagerAPI.createDevice(newDevice).ignoreElement()
    }
}
