package ecm2.android.Parsers

import org.w3c.dom.NodeList
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

abstract class Parser<T> {

    /**
     * Malformed XML makes the document builder throw. If the root element name is absent, the
     * subclass receives an empty list.
     */
    fun parse(xml: String): T {

        val rootNodeList = prepare(xml) ?: throw Error("Provided string was not XML")

        return parse(rootNodeList)
    }

    protected abstract val rootElementName: String
    protected abstract fun parse(nodeList: NodeList): T

    /**
     * Only descendants of the document element are searched, never the element itself. Namespace
     * awareness is off, so tag names compare as written, prefix included.
     */
    private fun prepare(xml: String): NodeList? {

        val factory = DocumentBuilderFactory.newInstance()

        // Refuse DOCTYPE declarations so no external entities get resolved, where the platform supports it
        try {
            // Platforms without this feature throw here, and parsing then continues with the
            // factory defaults.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
        }

        // The documentElement tag needs to be the root element.
        // If we don't use this root element, we'll have to iterate through tons of unwanted tags.
        return factory.newDocumentBuilder()
                .parse(ByteArrayInputStream(xml.toByteArray(charset("UTF-8"))))
                .documentElement
                .getElementsByTagName(rootElementName)
    }
}
