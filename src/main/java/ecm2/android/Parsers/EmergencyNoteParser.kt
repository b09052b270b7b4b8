/*
 * Parses the first matched RespData node into two parts: EMGNote elements become EmergencyNote
 * objects, and the EMNID attributes of Delete elements become ids of notes to remove. Both parts
 * are returned together.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.map
import ecm2.android.Models.EmergencyNote
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class EmergencyNoteParser : Parser<ECM2APIResult.EmergencyNotes>() {

    override val rootElementName: String
        get() = "RespData"

    override fun parse(nodeList: NodeList): ECM2APIResult.EmergencyNotes {

        val emergencyNotes = getEmergencyNoteNodes(nodeList).map { EmergencyNote.fromElement(it) }
        // A missing or non-numeric EMNID makes toLong throw NumberFormatException, which
        // propagates out of parse.
        val deleteIds = getDeleteNodes(nodeList).map { it.getAttribute("EMNID").toLong() }

        return ECM2APIResult.EmergencyNotes(emergencyNotes, deleteIds)

    }

    private fun getEmergencyNoteNodes(nodeList: NodeList): NodeList {

        // Both helpers read the same first RespData node, so notes and deletions come from one
        // subtree; with no match the cast throws.
        val element = nodeList.item(0) as Element

        return element.getElementsByTagName("EMGNote")
    }

    private fun getDeleteNodes(nodeList: NodeList): NodeList {

        val element = nodeList.item(0) as Element

        return element.getElementsByTagName("Delete")
    }
}
