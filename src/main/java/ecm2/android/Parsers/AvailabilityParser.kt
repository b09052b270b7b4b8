/*
 * Turns the nodes matched under "iWhoIsAvailableResult" into Person objects, then splits them by
 * the chief flag into members and chiefs, each sorted by last name, and returns both lists in one
 * Availability result.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.getChildrenWithName
import ecm2.android.Extensions.map
import ecm2.android.Models.Person
import org.w3c.dom.NodeList

class AvailabilityParser : Parser<ECM2APIResult.Availability>() {

    override val rootElementName: String
        get() = "iWhoIsAvailableResult"

    override fun parse(nodeList: NodeList): ECM2APIResult.Availability {

        // Parse all availability entries
        val availGuys = nodeList.getChildrenWithName("AvailGuy").map {
            Person.fromElement(it)
        }

        // Split the list in department members and chiefs
        val members = availGuys.filter { !it.isChief }.sortedBy { it.lastName }
        // The two filters are complementary, so each person lands in exactly one list; sortedBy is
        // stable, so people sharing a last name keep their order from the XML.
        val chiefs = availGuys.filter { it.isChief }.sortedBy { it.lastName }

        return ECM2APIResult.Availability(
            members = members,
            chiefs = chiefs
        )
    }
}
