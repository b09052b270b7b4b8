/*
 * Walks every Msg element below the first matched "Messages" node and sorts it by its Type
 * attribute: some become Incident objects and some become Distribution alerts. Both lists are
 * returned in one Messages result.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Models.Distribution
import ecm2.android.Models.Incident
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class MessageParser : Parser<ECM2APIResult.Messages>() {

    override val rootElementName: String = "Messages"

    override fun parse(nodeList: NodeList): ECM2APIResult.Messages {

        val incidents = mutableListOf<Incident>()
        val alerts = mutableListOf<Distribution>()

        val messageNodes = getMessageNodes(nodeList)

        for (i in 0 until messageNodes.length) {

            // getElementsByTagName yields only element nodes, so this cast holds.
            val message = messageNodes.item(i) as Element

            // "ST" marks an incident and "DL" a distribution alert. Any other Type value is
            // skipped, and no error is raised for it.
            when (message.getAttribute("Type")) {
                "ST" -> incidents.add(Incident.fromElement(message))
                "DL" -> alerts.add(Distribution.fromElement(message))
            }
        }

        return ECM2APIResult.Messages(incidents, alerts)
    }

    private fun getMessageNodes(nodeList: NodeList): NodeList {

        val element = nodeList.item(0) as Element

        // Matches Msg at any depth in document order, so each output list keeps the order in which
        // the messages appear in the XML.
        return element.getElementsByTagName("Msg")
    }
}
