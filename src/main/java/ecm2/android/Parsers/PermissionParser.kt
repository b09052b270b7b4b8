/*
 * Builds a Permissions result of departments, stations and distribution lists from a parsed XML
 * permissions document. parse passes the node list to processPermissions, which treats the first
 * node as the root element and walks every Permission element found beneath it. Each element is
 * sorted by its Type attribute: "ST" gives a department plus one station per element child, and
 * "DL" gives a distribution list.
 */
package ecm2.android.Parsers

import ecm2.android.API.ECM2APIResult
import ecm2.android.Models.Department
import ecm2.android.Models.DistributionList
import ecm2.android.Models.Station
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class PermissionParser : Parser<ECM2APIResult.Permissions>() {
    override val rootElementName: String
        get() = "Permissions"

    override fun parse(nodeList: NodeList): ECM2APIResult.Permissions = processPermissions(nodeList)

    private fun processPermissions(permissionNodes: NodeList): ECM2APIResult.Permissions {
        val departmentList = mutableListOf<Department>()
        val stationList = mutableListOf<Station>()
        val distributionLists = mutableListOf<DistributionList>()
        val departmentNodeList = getDepartmentNodes(permissionNodes)

        for (i in 0 until departmentNodeList.length) {
            // getElementsByTagName returns only elements, so this cast holds for every item.
            val currentNode = departmentNodeList.item(i) as Element
            // Permission elements whose Type is neither "ST" nor "DL" are skipped and add nothing
            // to the result.
            when (currentNode.getAttribute("Type")) {
                "ST" -> {
                    val department = Department.fromElement(currentNode)
                    departmentList.add(department)
                    // Stations from all departments go into one flat list, so the department id
                    // passed here is the only link back to the owning department.
                    stationList.addAll(processStations(currentNode, department.id))
                }
                "DL" -> distributionLists.add(DistributionList.fromElement(currentNode))
            }
        }

        return ECM2APIResult.Permissions(departmentList, distributionLists, stationList)
    }

    private fun processStations(departmentElement: Element, departmentID: Long): List<Station> {
        val stations = mutableListOf<Station>()
        val stationNodeList = departmentElement.childNodes

        for (i in 0 until stationNodeList.length) {
            // Every element child of a department is a station. Text between them is skipped.
            val currentNode = stationNodeList.item(i) as? Element ?: continue
            stations.add(Station.fromElement(currentNode, departmentID))
        }

        return stations
    }

    private fun getDepartmentNodes(permissionsElements: NodeList): NodeList {
        // The first node must be an Element, or the cast throws ClassCastException.
        // getElementsByTagName searches all descendants, not just direct children, so nested
        // Permission elements are returned too.
        return (permissionsElements.item(0) as Element).getElementsByTagName("Permission")
    }
}
