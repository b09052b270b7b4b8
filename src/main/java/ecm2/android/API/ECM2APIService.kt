/*
 * Wraps an ECM2APIProvider in a process-wide singleton that exposes each server call as an RxJava
 * Single or Completable. On success, most fetches write the result through a content-resolver
 * repository, some queue it with ECM2NotificationService, and then emit it on a matching
 * PublishSubject. buildShared must run before anything reads shared. Cursors kept in default
 * SharedPreferences (last incident id, last distribution id, last emergency-note check time,
 * device token) are read when a request is built and advanced after a successful reply. The
 * context is held weakly, and most accessors force-unwrap it, so they throw if it has been
 * cleared.
 */
package ecm2.android.API

import android.content.Context
import android.location.Address

import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.LatLng

import ecm2.android.Models.Hydrant
import ecm2.android.Models.Incident
import ecm2.android.Notifications.ECM2NotificationService
import ecm2.android.Repositories.CalendarRepository
import ecm2.android.Repositories.DirectMessageRepository
import ecm2.android.Repositories.EmergencyNoteRepository
import ecm2.android.Repositories.MessageRepository
import ecm2.android.Repositories.PermissionRepository
import ecm2.android.Utilities
import ecm2.android.Values.Availability
import ecm2.android.Values.IncidentResponseType

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.util.Date

class ECM2APIService private constructor(context: Context) {

    /**
     * Emits Failure for empty credentials, Success when the provider replies true, and Error when
     * the call fails; a false reply emits nothing.
     */
    val registrationSubject: PublishSubject<RegistrationResult> = PublishSubject.create()

    /**
     * Each subject receives a result only after its repository has processed it; PublishSubject
     * does not replay, so a late subscriber misses earlier results.
     */
    val permissionsSubject = PublishSubject.create<ECM2APIResult.Permissions>()
    val messagesSubject = PublishSubject.create<ECM2APIResult.Messages>()
    val emergencyNotesSubject = PublishSubject.create<ECM2APIResult.EmergencyNotes>()
    val calendarSubject = PublishSubject.create<ECM2APIResult.Calendar>()
    val directMessagesSubject = PublishSubject.create<ECM2APIResult.DirectMessages>()

    companion object {
        @JvmStatic
        lateinit var shared: ECM2APIService
            private set

        @JvmStatic
        fun buildShared(context: Context) {
            val appContext = context.applicationContext
            shared = ECM2APIService(appContext)
        }
    }

    /**
     * Getters that use !! throw NullPointerException once this is cleared, while deviceToken and
     * the availability updates quietly skip their work instead.
     */
    private val weakContext = WeakReference(context)

    private var apiProvider: ECM2APIProvider = ECM2OldAPIProvider(context)

    /**
     * Time of the last successful emergency-note fetch; the default string applies when the key
     * has never been written, and the key spelling must stay as is to read stored values.
     */
    private var emgDate: Date
        get() {
            val context = weakContext.get()!!
            val contextPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val dateString = contextPrefs.getString("las_emg_check", "01/01/2001 00:00:01")
            return Utilities(context).getDateFromDateString(dateString)
        }
        set(value) {
            val context = weakContext.get()!!
            val contextPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val dateString = Utilities(context).getStringFromDate(value)
            contextPrefs.edit().putString("las_emg_check", dateString).apply()
        }

    /**
     * Returns null when the context is gone or no token is stored, and the setter then silently
     * drops the value.
     */
    private var deviceToken: String?
        get() {
            val context = weakContext.get() ?: return null
            val contextPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            return contextPrefs.getString("reg_id", null)
        }
        set(value) {
            val context = weakContext.get() ?: return
            val contextPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            contextPrefs.edit().also {
                it.putString("reg_id", value)
                it.apply()
            }
        }

    /**
     * Goes through shared, not this, and runs permissions first, then messages, emergency notes
     * and calendar one after another; each error, including one thrown while processing, becomes
     * completion, so one failure never stops the rest. Direct messages are not part of this chain.
     */
    fun fetchData(): Completable {
        return shared.fetchPermissions()
            .ignoreElement()
            .onErrorComplete()
            .andThen(
                Completable.concatArray(
                    shared.fetchMessages()
                        .ignoreElement()
                        .onErrorComplete(),
                    shared.fetchEmergencyNotes()
                        .ignoreElement()
                        .onErrorComplete(),
                    shared.fetchCalendar()
                        .ignoreElement()
                        .onErrorComplete()
                )
            )
    }

    fun fetchPermissions(): Single<ECM2APIResult.Permissions> {
        return apiProvider.fetchPermissions().doOnSuccess {
            // The repository is built at success time, so a cleared context fails the Single here
            // rather than when it is created.
            val repo = PermissionRepository(weakContext.get()!!.contentResolver)
            repo.process(it)
            permissionsSubject.onNext(it)
        }
    }

    fun fetchMessages(): Single<ECM2APIResult.Messages> {
        // Built eagerly, and the cursors are read now, so a cleared context throws before any
        // Single exists.
        val repo = MessageRepository(weakContext.get()!!.contentResolver)
        return apiProvider.fetchMessages(incidentNumber, distributionNumber)
            .map {
                // Cursors, notifications and the subject all see only what filterExisting returns,
                // not the raw reply.
                repo.filterExisting(it)
            }
            .doOnSuccess {
                // The highest id becomes the new cursor, e.g. ids 12, 15, 9 store 15; an empty
                // list gives null and leaves it unchanged. Cursors advance before repo.process, so
                // a processing failure still moves them.
                it.incidents.map { incident ->
                    incident.id
                }.maxOrNull()?.let { incId ->
                    incidentNumber = incId
                }
                it.distributions.map { distribution ->
                    distribution.id
                }.maxOrNull()?.let { distId ->
                    distributionNumber = distId
                }
                // Order is store, then notify, then publish, so subscribers can read the stored
                // rows.
                repo.process(it)
                ECM2NotificationService.shared.queueResult(it)
                messagesSubject.onNext(it)
            }
    }

    fun fetchEmergencyNotes(): Single<ECM2APIResult.EmergencyNotes> {
        val repo = EmergencyNoteRepository(weakContext.get()!!.contentResolver)
        return apiProvider.fetchEmergencyNotes(emgDate).doOnSuccess {
            repo.process(it)
            ECM2NotificationService.shared.queueResult(it)
            emergencyNotesSubject.onNext(it)
            // Uses the device clock at success time; if processing throws first, the date stays
            // put and the next call asks with the same date again.
            emgDate = Date(System.currentTimeMillis())
        }
    }

    fun fetchCalendar(): Single<ECM2APIResult.Calendar> {
        val repo = CalendarRepository(weakContext.get()!!.contentResolver)
        return apiProvider.fetchCalendar().doOnSuccess {
            repo.process(it)
            calendarSubject.onNext(it)
        }
    }

    fun fetchDirectMessages(): Single<ECM2APIResult.DirectMessages> {
        val repo = DirectMessageRepository(weakContext.get()!!.contentResolver)
        return apiProvider.fetchDirectMessages().doOnSuccess {
            repo.process(it)
            ECM2NotificationService.shared.queueResult(it)
            directMessagesSubject.onNext(it)
        }
    }

    /**
     * Pass-through with no persistence or subject emission.
     */
    fun fetchResponders(incidentID: Long): Single<ECM2APIResult.IncidentResponders> {
        return apiProvider.fetchResponders(incidentID)
    }

    fun fetchAddress(incidentID: Long): Single<Address> {
        // Writes the returned address onto the stored incident only after the server replies.
        return apiProvider.fetchAddress(incidentID).doOnSuccess {
            val repo = MessageRepository(weakContext.get()!!.contentResolver)
            repo.updateAddress(incidentID, it)
        }
    }

    fun fetchAvailability(customerID: Int): Single<ECM2APIResult.Availability> {
        return apiProvider.fetchAvailability(customerID)
    }

    fun fetchHydrants(filterMeters: Double, incident: Incident): Single<ECM2APIResult.Hydrants> {
        return apiProvider.fetchHydrants(filterMeters, incident)
    }

    fun fetchHydrants(customerID: Int, filterMeters: Double, location: LatLng): Single<ECM2APIResult.Hydrants> {
        return apiProvider.fetchHydrants(customerID, filterMeters, location)
    }

    fun sendRegistration(userName: String?, password: String?): Single<Boolean> {
        // Null or empty credentials short-circuit without a network call.
        if (userName.isNullOrEmpty() || password.isNullOrEmpty()) {
            registrationSubject.onNext(RegistrationResult.Failure)
            return Single.just(false)
        }

        // deviceToken may be null if none is stored or the context is gone.
        return apiProvider.sendRegistration(userName, password, deviceToken)
            .doOnSuccess {
                // Credentials are saved only on a true reply; if the context is gone, Success is
                // still emitted without saving.
                if (it) {
                    val context = weakContext.get()
                    context?.let {
                        PreferenceManager.getDefaultSharedPreferences(it).edit().also {
                                editor ->
                            editor.putString("reg_acnt", userName)
                            editor.putString("acnt_password", password)
                            editor.apply()
                        }
                    }
                    registrationSubject.onNext(RegistrationResult.Success)
                }
            }
            .doOnError {
                // The error is reported on the subject and still propagates to the subscriber.
                registrationSubject.onNext(RegistrationResult.Error)
            }
    }

    fun sendDistributionMessage(message: String, distributionListID: Long, customerID: Int): Completable {
        return apiProvider.sendDistributionMessage(message, distributionListID, customerID)
    }

    fun sendAvailability(availability: Availability, memberID: Long): Completable {
        // Local availability changes only after the server completes; with a cleared context the
        // server is updated but the local copy is not.
        return apiProvider.sendAvailability(availability, memberID)
            .doOnComplete {
                weakContext.get()?.let {
                    val repo = PermissionRepository(it.contentResolver)
                    repo.updateAvailability(availability, memberID)
                }
            }
    }

    fun sendAvailabilityGroup(group: String, memberID: Long): Completable {
        return apiProvider.sendAvailabilityGroup(group, memberID)
            .doOnComplete {
                weakContext.get()?.let {
                    val repo = PermissionRepository(it.contentResolver)
                    repo.updateAvailabilityGroup(group, memberID)
                }
            }
    }

    fun sendResponse(
        type: IncidentResponseType,
        incidentID: Long,
        stationID: Long?,
        currentLocation: LatLng?,
        timeOfArrival: Date?
    ): Single<ECM2APIResult.IncidentResponse> {
        // Null arguments are replaced by fixed defaults, so the server and the echoed result both
        // carry these substitutes, never nulls.
        val station = stationID ?: 0L
        val location = currentLocation ?: LatLng(0.0, 0.0)
        val arrival = timeOfArrival ?: Date(978325200000L)
        // On completion, yields an IncidentResponse built from exactly the values sent, not from
        // any server data.
        return apiProvider.sendResponse(
            type,
            incidentID,
            station,
            location,
            arrival
        ).toSingleDefault(
            ECM2APIResult.IncidentResponse(
                type,
                incidentID,
                station,
                location,
                arrival
            )
        )
    }

    fun sendImage(image: String, name: String, notes: String?, incidentID: Long, customerID: Int): Completable {
        return apiProvider.sendImage(image, name, notes, incidentID, customerID)
    }

    fun sendHydrants(hydrants: List<Hydrant>, customerID: Int, filterMeters: Double, location: LatLng): Completable {
        return apiProvider.sendHydrants(hydrants, customerID, filterMeters, location)
    }

    /**
     * Last seen incident id, 0 when never stored; apply writes asynchronously, and the next
     * fetchMessages sends this value.
     */
    private var incidentNumber: Long
        get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(weakContext.get()!!)
            return preferences.getLong("last_incident", 0L)
        }
        set(value) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(weakContext.get()!!)
            preferences.edit().also {
                it.putLong("last_incident", value)
                it.apply()
            }
        }

    /**
     * Last seen distribution id, 0 when never stored, advanced the same way as incidentNumber.
     */
    private var distributionNumber: Long
        get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(weakContext.get()!!)
            return preferences.getLong("last_dl", 0L)
        }
        set(value) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(weakContext.get()!!)
            preferences.edit().also {
                it.putLong("last_dl", value)
                it.apply()
            }
        }
}
