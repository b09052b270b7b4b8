/*
 * Builds a Calendar result by turning every UnitCalItem element found below the first matched
 * RespData node into a CalendarEvent.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.map
import ecm2.android.Models.CalendarEvent
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class CalendarParser : Parser<ECM2APIResult.Calendar>() {

    override val rootElementName: String
        get() = "RespData"

    override fun parse(nodeList: NodeList): ECM2APIResult.Calendar {

        val events = getCalendarNodes(nodeList).map { CalendarEvent.fromElement(it) }

        return ECM2APIResult.Calendar(events)
    }

    private fun getCalendarNodes(nodeList: NodeList): NodeList {

        // Only the first matched RespData node is searched; if none matched, item(0) is null and
        // this cast throws.
        val element = nodeList.item(0) as Element

        // Finds UnitCalItem elements at any depth, in document order.
        return element.getElementsByTagName("UnitCalItem")
    }
}
