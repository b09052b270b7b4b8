package ecm2.android.Values

/** Represents the availability of a responder for incidents  */
enum class Availability(val value: Int) {
    /** This responder is available for all incidents  */
    On(1),

    /** This responder is available for certain incidents  */
    Semi(2),

    /** This responder is not available for any incidents  */
    Off(3);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): Availability {
            return when (value) {
                1 -> On
                2 -> Semi
                3 -> Off
                else -> {
                    throw NumberFormatException()
                }
            }
        }
    }
}
