/*
 * Helpers for DOM NodeLists that cast every node they touch to Element, so a non-element node
 * throws.
 */
package ecm2.android.Extensions

import org.w3c.dom.Element
import org.w3c.dom.NodeList

fun <T> NodeList.map(mapper: (Element) -> T): List<T> {
    val list = mutableListOf<T>()
    for (i in 0 until this.length) {
        val node = this.item(i) as Element
        list.add(mapper(node))
    }
    return list
}

fun NodeList.getChildrenWithName(name: String): NodeList {
    // Only the first node is searched, through all of its descendants; an empty list makes this
    // cast fail.
    val element = item(0) as Element

    return element.getElementsByTagName(name)
}
