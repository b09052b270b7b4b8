package ecm2.android.Values

enum class GeographyType(val value: Int) {
    Unknown(0),

    /** The geography has a single point  */
    Point(1),

    /** The geography has a single, closed polygon  */
    Polygon(2),

    /** The geography has a single line  */
    Line(3);

    /**
     * These strings must match fromString, and Line uses "LINESTRING". Unknown writes "", and any
     * unmatched string reads back as Unknown.
     */
    override fun toString(): String {
        when (this) {
            Point -> return "Point"
            Polygon -> return "Polygon"
            Line -> return "LINESTRING"
            else -> return ""
        }
    }

    companion object {
        fun fromString(value: String): GeographyType {
            return when (value) {
                "Point" -> Point
                "Polygon" -> Polygon
                "LINESTRING" -> Line
                else -> Unknown
            }
        }
    }
}
