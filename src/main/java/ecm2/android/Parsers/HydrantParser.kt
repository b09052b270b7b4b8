/*
 * Maps each Hydrant node found under the matched RespData nodes to a Hydrant model and returns the
 * list in a Hydrants result.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.getChildrenWithName
import ecm2.android.Extensions.map
import ecm2.android.Models.Hydrant
import org.w3c.dom.NodeList

class HydrantParser : Parser<ECM2APIResult.Hydrants>() {

    override val rootElementName: String
        get() = "RespData"

    override fun parse(nodeList: NodeList): ECM2APIResult.Hydrants {

        // Order follows the node list.
        val hydrants = nodeList.getChildrenWithName("Hydrant").map { Hydrant.fromElement(it) }

        return ECM2APIResult.Hydrants(hydrants)
    }
}
