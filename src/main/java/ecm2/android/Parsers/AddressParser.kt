package ecm2.android.Parsers

import com.google.android.gms.maps.model.LatLng
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

class AddressParser {

    /**
     * Returns null if the XML is malformed, has fewer than four string elements, or either
     * coordinate is not a number. Every exception is swallowed.
     */
    fun parse(xml: String): LatLng? {

        var latLng: LatLng? = null

        try {

            // Prepare the XML parser for retrieving elements
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true

            val parser = factory.newPullParser()
            val reader = StringReader(xml)

            parser.setInput(reader)
            var eventType = parser.eventType

            // The useful data is found in specific 'string' tags.
            // We're interested in the third and fourth occurrence.

            var stringCount = 0
            var latString: String? = null
            var lngString: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG && parser.name == "string") {

                    // The counter is checked before it grows, so 2 is the third string element and
                    // 3 the fourth.
                    when (stringCount++) {
                        // nextText leaves the parser on the closing tag, and the next() below
                        // moves past it.
                        2 -> latString = parser.nextText()
                        3 -> lngString = parser.nextText()
                    }
                }

                eventType = parser.next()
            }

            // Cast the elements to Double
            val latitude = latString?.toDoubleOrNull()
            val longitude = lngString?.toDoubleOrNull()

            // If we have both a latitude and a longitude, we can build a LatLng
            if (latitude != null && longitude != null) {
                latLng = LatLng(latitude, longitude)
            }

        } catch (error: Exception) {}

        return latLng
    }
}
