/*
 * Gives member availability the codes 0 to 2 and converts both ways to the app's Availability
 * enum, matching each constant to the one with the same name.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

import ecm2.android.Values.Availability

enum class MemberAvailability(val value: Int) {
    @SerializedName("0")
    Off(0),
    @SerializedName("1")
    Semi(1),
    @SerializedName("2")
    On(2);

    /**
     * Because the when is exhaustive, a constant added here must be mapped before the code
     * compiles.
     */
    fun toAvailability(): Availability {
        return when (this) {
            Off -> Availability.Off
            Semi -> Availability.Semi
            On -> Availability.On
        }
    }

    companion object {
        /**
         * Reverses toAvailability, so fromAvailability(x.toAvailability()) returns x for each of
         * the three constants.
         */
        fun fromAvailability(availability: Availability): MemberAvailability {
            return when (availability) {
                Availability.Off -> Off
                Availability.Semi -> Semi
                Availability.On -> On
            }
        }
    }
}
