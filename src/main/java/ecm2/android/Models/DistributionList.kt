/*
 * Models a distribution list, built either from an XML element or from the API's DistributionList
 * model, and flattens it into ContentValues for storage. Both construction paths convert
 * permissions through DistributionListPermissions, from the Mode string in XML or from the API
 * value.
 */
package ecm2.android.Models

import android.content.ContentValues
import ecm2.android.Values.DistributionListPermissions
import java.util.EnumSet
import org.w3c.dom.Element

data class DistributionList(
        val id: Long,
        val name: String,
        val status: String,
        val permissions: EnumSet<DistributionListPermissions>,
        val departmentID: Long
)
{
    val contentValues: ContentValues get(){
        val values =  ContentValues()

        values.put("ecm2id", id.toString())
        values.put("station_id", departmentID.toString())
        values.put("name", name)
        // The EnumSet is converted to a single stored value by
        // DistributionListPermissions.contentValue.
        values.put("permissions",
            DistributionListPermissions.contentValue(permissions)
        )
        values.put("status", status)
        // Every list row is written with type 2.
        values.put("type", 2)

        return values
    }

    companion object {

        @JvmStatic
        fun fromElement(distributionElement: Element): DistributionList {
            val id = distributionElement.getAttribute("ID").toLong()
            val name = distributionElement.getAttribute("Name")
            val status = distributionElement.getAttribute("Status")
            val permissions = DistributionListPermissions.fromString(
                    distributionElement.getAttribute("Mode"))
            // A missing or non-numeric STID makes toLong throw NumberFormatException, just as ID
            // does.
            val departmentID = distributionElement.getAttribute("STID").toLong()

            return DistributionList(id, name, status, permissions, departmentID)
        }

        fun fromDistributionList(distributionList: ecm2.android.API.CallManager.Models.DistributionList):
                DistributionList {

            // The API model carries no status, so status is empty. memberNumber becomes the id,
            // and the customer number is widened to Long for departmentID.
            return DistributionList(
                id = distributionList.memberNumber,
                name = distributionList.name,
                status = "",
                permissions = distributionList.permissions.toDistributionListPermissions(),
                departmentID = distributionList.customer.number.toLong()
            )
        }
    }
}
