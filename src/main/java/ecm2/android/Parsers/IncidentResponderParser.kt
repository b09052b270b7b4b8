/*
 * Converts the Responder nodes under "bGetRespondersResult" into Responder models, then groups
 * them by their action into declined, station and scene lists for an IncidentResponders result.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.getChildrenWithName
import ecm2.android.Extensions.map
import ecm2.android.Models.Responder
import ecm2.android.Values.IncidentResponseType
import org.w3c.dom.NodeList

class IncidentResponderParser : Parser<ECM2APIResult.IncidentResponders>() {

    override val rootElementName: String
        get() = "bGetRespondersResult"

    override fun parse(nodeList: NodeList): ECM2APIResult.IncidentResponders {

        val responders = nodeList.getChildrenWithName("Responder")
                .map { Responder.fromElement(it) }

        // Each responder goes into at most one list, since the three actions are compared by
        // equality. A responder whose action is none of these three appears in no list.
        return ECM2APIResult.IncidentResponders(
            declined = responders.filter { it.action == IncidentResponseType.Declined },
            station = responders.filter { it.action == IncidentResponseType.Station },
            scene = responders.filter { it.action == IncidentResponseType.Scene }
        )
    }
}
