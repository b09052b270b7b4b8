/*
 * Reads the text of the "string" nodes under "iGetSpecialMessageResult" and turns them into at
 * most one DirectMessage.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.getChildrenWithName
import ecm2.android.Extensions.map
import ecm2.android.Models.DirectMessage
import org.w3c.dom.NodeList

class DirectMessageParser : Parser<ECM2APIResult.DirectMessages>() {

    override val rootElementName: String
        get() = "iGetSpecialMessageResult"

    override fun parse(nodeList: NodeList): ECM2APIResult.DirectMessages {

        val directMessages = nodeList.getChildrenWithName("string").map { it.textContent }

        // The reply is used only when there are exactly three strings with "OK" first; for
        // example, ["OK", "Drill", "42"] gives message "Drill" and incidentId "42".
        if (directMessages.size == 3 && directMessages[0] == "OK") {

            val directMessage = DirectMessage(
                message = directMessages[1],
                incidentId = directMessages[2]
            )

            return ECM2APIResult.DirectMessages(arrayListOf(directMessage))
        }

        // Any other count or status yields an empty list rather than an error.
        return ECM2APIResult.DirectMessages(arrayListOf())
    }
}
