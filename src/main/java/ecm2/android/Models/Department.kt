/*
 * Holds one department membership and builds it from either a server XML element or a Member
 * object, then turns it into ContentValues for a database row. Both factories produce the same
 * fields. The row adds fixed values for station_id, type and dept, and stores ids and coordinates
 * as strings.
 */
package ecm2.android.Models

import android.content.ContentValues
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Models.Member
import ecm2.android.Values.Availability
import ecm2.android.Values.DepartmentPermissions
import java.util.EnumSet
import org.w3c.dom.Element

data class Department (
    val id: Long,
    val name: String,
    val status: String,
    val permissions: EnumSet<DepartmentPermissions>,
    val availability: Availability,
    val ueid: Long,
    val latitude: Double,
    val longitude: Double,
    val group: String
) {


    val contentValues: ContentValues get() {
        val values = ContentValues()
        // The id, ueid and coordinates are stored as text, and availability is stored through its
        // numeric value.
        values.put("ecm2id", id.toString())
        // These constants are the same for every department built here: station 0, type 1, dept 1.
        values.put("station_id", 0)
        values.put("name", name)
        values.put("permissions", DepartmentPermissions.contentValue(permissions))
        values.put("status", status)
        values.put("type", 1)
        values.put("od", availability.value.toString())
        values.put("ueid", ueid.toString())
        values.put("lat", latitude.toString())
        values.put("lng", longitude.toString())
        // The group value is written to the pinCode column, reversing how fromElement reads it.
        values.put("pinCode", group)
        values.put("dept", 1)
        return values
    }


    companion object {
        @JvmStatic
        fun fromElement(element: Element): Department {
            // Only the coordinates tolerate bad input and fall back to 0.0. A non-numeric ID, OD
            // or UEID throws NumberFormatException.
            return Department(
                element.getAttribute("ID").toLong(),
                element.getAttribute("Name"),
                element.getAttribute("Status"),
                DepartmentPermissions.fromString(element.getAttribute("Mode")),
                Availability.fromInt(element.getAttribute("OD").toInt()),
                element.getAttribute("UEID").toLong(),
                element.getAttribute("Deptlat").toDoubleOrNull() ?: 0.0,
                element.getAttribute("Deptlng").toDoubleOrNull() ?: 0.0,
                element.getAttribute("pinCode")
            )
        }

        fun fromMember(member: Member): Department {
            // If several destinations are marked as the default, the first one in list order wins.
            val defaultDestination = member.destinations.firstOrNull { it.isDefault }
            // Fall back to 0,0 when there is no default destination or it has no coordinates
            val coordinates = defaultDestination?.coordinates ?: LatLng(0.0, 0.0)
            // A Member has no status text, so the status is always empty. ueid comes from the
            // member's own number and group from availabilityGroup.
            return Department(
                member.customer.number.toLong(),
                member.customer.name,
                "",
                member.permissions.toDepartmentPermissions(),
                member.availability.toAvailability(),
                member.number.toLong(),
                coordinates.latitude,
                coordinates.longitude,
                member.availabilityGroup
            )

        }


    }

}
