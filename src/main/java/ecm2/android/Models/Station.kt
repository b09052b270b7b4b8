/*
 * Builds a Station either from an XML element's attributes or from a Destination, and turns it
 * back into a ContentValues row whose keys name the stored columns. Both builders fall back to 0.0
 * for missing or unparsable coordinates, so a station with no location sits at 0,0.
 */
package ecm2.android.Models

import android.content.ContentValues
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Models.Destination
import org.w3c.dom.Element

data class Station(
    val id: Long,
    val name: String,
    val code: String,
    val latitude: Double,
    val longitude: Double,
    val isDefault: Boolean,
    val departmentID: Long
) {
    companion object {
        /**
         * Only ID must parse: a non-numeric ID makes toLong throw NumberFormatException, while lat
         * and lng fall back to 0.0 and default is true only when it reads "true" in any letter
         * case.
         */
        @JvmStatic
        fun fromElement(element: Element, departmentID: Long): Station {
            return Station(
                id = element.getAttribute("ID").toLong(),
                latitude = element.getAttribute("lat").toDoubleOrNull() ?: 0.0,
                longitude = element.getAttribute("lng").toDoubleOrNull() ?: 0.0,
                code = element.getAttribute("Code"),
                isDefault = element.getAttribute("default")?.toBoolean() ?: false,
                name = element.getAttribute("Name"),
                departmentID = departmentID
            )
        }
        
        /**
         * The customer number becomes departmentID, and a Destination with no number gets id 0, so
         * several such stations would share that id.
         */
        fun fromDestination(destination: Destination, customerNumber: Int) = Station(
            id = destination.number?.toLong() ?: 0L,
            name = destination.name,
            code = destination.code,
            latitude = destination.coordinates?.latitude ?: 0.0,
            longitude = destination.coordinates?.longitude ?: 0.0,
            isDefault = destination.isDefault,
            departmentID = customerNumber.toLong()
        )
    }
    
    /**
     * Numbers and booleans are all written as text, so isDefault is stored as "True" or "False", as the station queries look for "True".
     */
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("station_id", this.id.toString())
        values.put("lat", this.latitude.toString())
        values.put("lng", this.longitude.toString())
        values.put("code", this.code)
        values.put("name", this.name)
        values.put("dftstation", if (this.isDefault) "True" else "False")
        values.put("dept", this.departmentID.toString())
        return values
    }
}
