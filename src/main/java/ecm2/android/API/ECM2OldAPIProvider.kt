/*
 * Wraps a set of SOAP web-service actions behind ECM2APIProvider, returning RxJava Singles and
 * Completables. Each call builds a SoapObject, adds its action-specific properties and passes it
 * to send. Most calls start from buildRequest, which adds device identity read from shared
 * preferences. send runs the blocking ksoap2 HTTP call on the io scheduler and emits the raw
 * response text. Callers then either hand that text to a parser class or search it for a success
 * marker. fetchMessages chains one address lookup per parsed incident, and the only state shared
 * across calls is the preference store read on every request.
 */
package ecm2.android.API

import android.content.Context
import android.location.Address
import android.os.Build
import android.util.Xml

import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.LatLng

import ecm2.android.Extensions.getPackageInfoCompat
import ecm2.android.Models.Hydrant
import ecm2.android.Models.Incident
import ecm2.android.Parsers.AddressParser
import ecm2.android.Parsers.AvailabilityParser
import ecm2.android.Parsers.CalendarParser
import ecm2.android.Parsers.DirectMessageParser
import ecm2.android.Parsers.EmergencyNoteParser
import ecm2.android.Parsers.HydrantParser
import ecm2.android.Parsers.IncidentResponderParser
import ecm2.android.Parsers.MessageParser
import ecm2.android.Parsers.PermissionParser
import ecm2.android.R
import ecm2.android.Utilities
import ecm2.android.Values.Availability
import ecm2.android.Values.IncidentResponseType

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Holds no cached responses; every public method performs a fresh network round trip each time its
 * returned Single or Completable is subscribed.
 */
class ECM2OldAPIProvider(val context: Context) : ECM2APIProvider {

    /**
     * Endpoint used by every action except image upload, which goes to fireStarterURL.
     */
    private val vm4URL = context.getString(R.string.webservice_url)
    private val fireStarterURL = context.getString(R.string.firestarter_url)
    private val appVersion = context.packageManager.getPackageInfoCompat(context.packageName, 0).versionName
    /**
     * Used both as the SoapObject namespace and, prefixed to the action name, as the SOAPAction
     * header in send.
     */
    private val xmlNamespace = "http://tempuri.org/"
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Recomputed on each read. If versionName were "3.1" and SDK_INT 30, this yields "3.1 OS: 30".
     */
    private val versionString: String
        get() = "$appVersion OS: ${Build.VERSION.SDK_INT}"

    ///Fetching

    override fun fetchPermissions(): Single<ECM2APIResult.Permissions> = send(buildRequest("iGetPermissions2"), "iGetPermissions2", vm4URL)
            .map { response -> PermissionParser().parse(response) }

    /**
     * Parses incidents and distributions, then enriches each incident with coordinates from
     * fetchAddress. A failed lookup falls back to the unmodified parsed incident, so a single bad
     * address does not fail the whole fetch.
     */
    override fun fetchMessages(incidentNumber: Long, distributionNumber: Long): Single<ECM2APIResult.Messages> {
        val request = buildRequest("iRetrieveMsgs2")
        request.addProperty("LastIncNu", incidentNumber)
        request.addProperty("LastDLNu", distributionNumber)

        return send(request, "iRetrieveMsgs2", vm4URL)
                .map { response -> MessageParser().parse(response) }
                .flatMap { parsedResult ->
                    val singles = parsedResult.incidents.map { incident ->
                        fetchAddress(incident.id)
                                .map { address -> Incident(incident.id, incident.departmentID, incident.departmentName, incident.timeOfCall, incident.body, incident.address, address.latitude, address.longitude) }
                                .onErrorReturnItem(incident)
                    }

                    // concat subscribes to the lookups one after another, so the resulting list
                    // keeps the parser's incident order. With no incidents, toList emits an empty
                    // list and only distributions carry data.
                    Single.concat(singles)
                            .toList()
                            .map { incidents ->
                                ECM2APIResult.Messages(incidents, parsedResult.distributions)
                            }
                }
    }

    override fun fetchEmergencyNotes(since: Date): Single<ECM2APIResult.EmergencyNotes> {
        val request = buildRequest("iGetEMGNotes")
        // The date is formatted by Utilities.getStringFromDate, so its format and time zone are
        // set there, not here.
        request.addProperty("lastChecked", lastCheckedString(since))

        return send(request, "iGetEMGNotes", vm4URL)
                .map { response -> EmergencyNoteParser().parse(response) }
    }

    override fun fetchCalendar(): Single<ECM2APIResult.Calendar> = send(buildRequest("iGetCalItems"), "iGetCalItems", vm4URL)
            .map { response -> CalendarParser().parse(response) }

    override fun fetchDirectMessages(): Single<ECM2APIResult.DirectMessages> = send(buildRequest("iGetSpecialMessage"), "iGetSpecialMessage", vm4URL)
            .map { response -> DirectMessageParser().parse(response) }

    /**
     * Emits an error when the response holds no parsable location; fetchMessages relies on that
     * error to keep an incident's original coordinates.
     */
    override fun fetchAddress(incidentNumber: Long): Single<Address> {
        val request = buildRequest("iGetAddress")
        request.addProperty("ID", incidentNumber)

        return send(request, "iGetAddress", vm4URL)
                .map { response ->
                    val latLng = AddressParser().parse(response) ?: throw Exception("No Address")
                    // Only latitude and longitude are set; the other Address fields stay empty,
                    // and the locale carries no meaning for them.
                    Address(Locale.US).apply {
                        latitude = latLng.latitude
                        longitude = latLng.longitude
                    }
                }
    }

    override fun fetchResponders(incidentID: Long): Single<ECM2APIResult.IncidentResponders> {
        val request = buildRequest("bGetResponders")
        request.addProperty("MsgID", incidentID)

        return send(request, "bGetResponders", vm4URL)
                .map { response -> IncidentResponderParser().parse(response) }
    }

    override fun fetchAvailability(customerID: Int): Single<ECM2APIResult.Availability> {
        val request = buildRequest("iWhoIsAvailable")
        request.addProperty("challenge", "CHALLENGE_PLACEHOLDER")
        request.addProperty("dept_id", customerID)

        return send(request, "iWhoIsAvailable", vm4URL)
                .map { response -> AvailabilityParser().parse(response) }
    }

    /**
     * Uses the incident's stored coordinates as the search centre. Numeric values are sent as
     * their toString text, not as SOAP numbers.
     */
    override fun fetchHydrants(filterMeters: Double, incident: Incident): Single<ECM2APIResult.Hydrants> {
        val request = buildRequest("iGetHydrants2")
        request.apply {
            addProperty("challenge", "CHALLENGE_PLACEHOLDER")
            // In this overload the CDID value is the constant 152, while the overload below passes
            // the caller's customerID.
            addProperty("CDID", 152)
            addProperty("radiusInMeters", filterMeters.toString())
            addProperty("latitude", incident.latitude.toString())
            addProperty("longitude", incident.longitude.toString())
        }

        return send(request, "iGetHydrants2", vm4URL)
                .map { response -> HydrantParser().parse(response) }
    }

    /**
     * Same parameters as the incident overload but calls the iEditHydrants action with the
     * caller's customer ID and an arbitrary centre point.
     */
    override fun fetchHydrants(customerID: Int, filterMeters: Double, location: LatLng): Single<ECM2APIResult.Hydrants> {
        val request = buildRequest("iEditHydrants")
        request.apply {
            addProperty("CDID", customerID)
            addProperty("radiusInMeters", filterMeters.toString())
            addProperty("latitude", location.latitude.toString())
            addProperty("longitude", location.longitude.toString())
        }

        return send(request, "iEditHydrants", vm4URL)
                .map { response -> HydrantParser().parse(response) }
    }

    ///Sending

    override fun sendRegistration(userName: String, password: String?, deviceToken: String?): Single<Boolean> {
        // Built directly rather than via buildRequest because DevID and eMailAddress come from the
        // arguments, not from preferences that may not be stored yet.
        val request = SoapObject(xmlNamespace, "iRegDevice2")
        request.apply {
            addProperty("VerNum", versionString)
            addProperty("DevID", deviceToken)
            addProperty("eMailAddress", userName)
            addProperty("devType", 1)
            addProperty("myPDude", password)
        }

        // Any response text containing "OK" anywhere, including inside tags or other words, counts
        // as success.
        return send(request, "iRegDevice2", vm4URL)
                .map { response -> response.contains("OK") }
    }

    override fun sendDistributionMessage(message: String, distributionListID: Long, customerID: Int): Completable {
        val request = buildRequest("iSendDLMsg")
        request.apply {
            addProperty("dept_id", customerID)
            addProperty("dlist_id", distributionListID)
            addProperty("msgTxt", message)
        }

        // contains is case-sensitive, so this check matches the lowercase "ok", unlike the "OK"
        // checks used by the other send methods.
        return send(request, "iSendDLMsg", vm4URL)
                .flatMapCompletable { response ->
                    if (response.contains("ok")) {
                        Completable.complete()
                    } else {
                        Completable.error(Error("Message Failed"))
                    }
                }
    }

    override fun sendAvailability(availability: Availability, memberID: Long): Completable {
        val request = buildRequest("iSetDuty")
        request.apply {
            addProperty("Snicker", "CHALLENGE_PLACEHOLDER")
            addProperty("myStatus", availability.value)
            addProperty("myUEID", memberID)
        }

        // Failure is signalled with java.lang.Error rather than an Exception; subscribers catching
        // only Exception will not see it.
        return send(request, "iSetDuty", vm4URL)
                .flatMapCompletable { response ->
                    if (response.contains("OK")) {
                        Completable.complete()
                    } else {
                        Completable.error(Error("Could not set availability"))
                    }
                }
    }

    override fun sendAvailabilityGroup(group: String, memberID: Long): Completable {
        val request = buildRequest("iSetDeptPin")
        request.apply {
            addProperty("Snicker", Utilities.Encode("CHALLENGE_PLACEHOLDER"))
            addProperty("myPin", group)
            addProperty("myUEID", memberID)
        }

        return send(request, "iSetDeptPin", vm4URL)
                .flatMapCompletable { response ->
                    if (response.contains("OK")) {
                        Completable.complete()
                    } else {
                        Completable.error(Error("Could not set availability group"))
                    }
                }
    }

    /**
     * Sends the response code, station and current position, with the ETA formatted by
     * timeOfArrivalString.
     */
    override fun sendResponse(type: IncidentResponseType, incidentID: Long, stationID: Long, currentLocation: LatLng, timeOfArrival: Date): Completable {
        val request = buildRequest("iSendResponse2")
        request.apply {
            addProperty("ACode", type.value)
            addProperty("MsgNum", incidentID)
            addProperty("StaID", stationID)
            addProperty("myLat", currentLocation.latitude.toString())
            addProperty("myLng", currentLocation.longitude.toString())
            addProperty("myETA", timeOfArrivalString(timeOfArrival))
        }

        return send(request, "iSendResponse2", vm4URL)
                .flatMapCompletable { response ->
                    if (response.contains("OK")) {
                        Completable.complete()
                    } else {
                        Completable.error(Error("Could not respond to incident"))
                    }
                }
    }

    /**
     * Uploads a base64 or other string-encoded image to the fireStarter endpoint rather than
     * vm4URL. For customer 7 and incident 42 the file name takes the form
     * "7_42_MM/dd/yyyy_hh:mm:ss aa.jpg", filled in with the current time.
     */
    override fun sendImage(image: String, name: String, notes: String?, incidentID: Long, customerID: Int): Completable {
        val request = buildRequest("UploadFile")
        request.apply {
            addProperty("VirtualPath", "")
            addProperty("Name", "${customerID}_${incidentID}_${imageDateTimeString()}.jpg")
            addProperty("Content", image)
            addProperty("STID", customerID)
            addProperty("IncNum", incidentID)
            addProperty("Notes", notes)
            // Falls back to an empty uploader when no account has been registered.
            addProperty("uploader", preferences.getString("reg_acnt", ""))
        }

        // Success is detected by the text "true" appearing anywhere in the response envelope.
        return send(request, "UploadFile", fireStarterURL)
                .flatMapCompletable { response ->
                    if (response.contains("true")) {
                        Completable.complete()
                    } else {
                        Completable.error(Error("Could not send image"))
                    }
                }
    }

    override fun sendHydrants(hydrants: List<Hydrant>, customerID: Int, filterMeters: Double, location: LatLng): Completable {
        // Serializes the whole list first; if serialization does not produce the expected XML
        // header, no request is made.
        val xmlBody = hydrantUpdateString(hydrants)

        if (xmlBody != null) {
            val request = buildRequest("aUpdateHydrants")
            request.apply {
                addProperty("CDID", customerID)
                addProperty("radiusInMeters", filterMeters.toString())
                addProperty("latitude", location.latitude.toString())
                addProperty("longitude", location.longitude.toString())
                addProperty("xDoc", xmlBody)
            }

            return send(request, "aUpdateHydrants", vm4URL)
                    .flatMapCompletable { response ->
                        if (response.contains("aUpdateHydrantsResult")) {
                            Completable.complete()
                        } else {
                            Completable.error(Error("Server returned error result"))
                        }
                    }
        } else {
            return Completable.error(Error("Hydrant string was invalid"))
        }
    }

    ///Helpers

    private fun buildRequest(action: String): SoapObject {
        val userAccount = preferences.getString("reg_acnt", null)
        val pushToken = preferences.getString("reg_id", null)
        val request = SoapObject(xmlNamespace, action)
        request.apply {
            addProperty("VerNum", versionString)
            addProperty("DevID", pushToken)
            addProperty("eMailAddress", userAccount)
            addProperty("devType", 1)
        }

        return request
    }

    private fun send(request: SoapObject, action: String, url: String): Single<String> {
        // Single.create is lazy: nothing is sent until subscription, and every new subscription
        // repeats the HTTP call.
        val single = Single.create<String> { emitter ->
            // And we need an envelope to transport this garbage to the server...
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // Marks the envelope for .NET-style services, which changes how ksoap2 serializes
            // parameter names and types.
            envelope.dotNet = true
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"
            // The request is set both through setOutputSoapObject and bodyOut, so the body holds
            // this SoapObject either way.
            envelope.setOutputSoapObject(request)
            envelope.bodyOut = request

            try {
                val transport = HttpTransportSE(url)
                // ksoap2 fills responseDump only when debug is enabled, and send returns
                // responseDump, so turning this off would make every call fail with "Response was
                // null".
                transport.debug = true
                transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                transport.call(xmlNamespace + action, envelope)

                // This is the full raw response XML, which is why callers search substrings or run
                // their own parsers instead of reading envelope.getResponse.
                val response = transport.responseDump

                if (response != null) {
                    emitter.onSuccess(response)
                } else {
                    emitter.onError(Error("Response was null"))
                }
            } catch (exception: Throwable) {
                exception.printStackTrace()
                emitter.onError(exception)
            }
        }

        // Moves the blocking network call off the caller's thread; observers still receive results
        // on the io scheduler unless they add observeOn.
        return single.subscribeOn(Schedulers.io())
    }

    private fun lastCheckedString(date: Date): String {
        return Utilities(context).getStringFromDate(date)
    }

    private fun timeOfArrivalString(date: Date): String {
        // Produces local time without an offset, for example "2024-01-31T14:05:00" style text,
        // always rendered in the America/New_York zone regardless of device zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("America/New_York")
        return simpleDateFormat.format(date)
    }

    private fun imageDateTimeString(): String {
        // One timestamp feeds both formatters so the date and time parts cannot straddle midnight.
        val time = System.currentTimeMillis()
        val dfDate = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        // Twelve-hour clock with an AM/PM marker, so the name contains spaces, colons and slashes.
        val dfTime = SimpleDateFormat("hh:mm:ss aa", Locale.US)

        return "${dfDate.format(Date(time))}_${dfTime.format(Date(time))}"
    }

    /**
     * Builds a respData document with one Hydrant element per entry, then strips the XML
     * declaration so the body can be embedded as a string property.
     */
    private fun hydrantUpdateString(hydrants: List<Hydrant>): String? {
        val writer = StringWriter()

        val serializer = Xml.newSerializer()
        serializer.apply {
            setOutput(writer)
            startDocument("UTF-8", true)
            startTag("", "respData")

            hydrants.forEach {
                val lat = it.hydLoc.latitude.toString()
                val lng = it.hydLoc.longitude.toString()

                startTag("", "Hydrant")
                attribute("", "Update", it.hydUpdate)
                attribute("", "Color", it.hydColor)
                attribute("", "FlowRate", it.hydFlow)
                attribute("", "pipeDiameter", it.hydDia)
                attribute("", "Pressure", it.hydPress)
                attribute("", "Description", it.hydDesc)
                attribute("", "Name", it.hydName)
                // Coordinates are written longitude first, separated by a space, such as "-80.1
                // 26.7".
                attribute("", "Location", "$lng $lat")
                attribute("", "Id", it.hydId)
                // Booleans serialize as "true" or "false".
                attribute("", "delete", it.deleted.toString())
                endTag("", "Hydrant")
            }

            endTag("", "respData")
            endDocument()
        }

        val xml = writer.toString()
        // startDocument with an encoding writes a declaration, so the text normally starts with
        // it. Everything after the first "?>" is kept; otherwise null signals invalid output to
        // sendHydrants.
        return if (xml.startsWith("<?xml ")) {
            xml.substring(xml.indexOf("?>") + 2)
        } else {
            null
        }
    }
}
