/*
 * Device kinds that Gson reads and writes as the numeric strings matching each value.
 */
package ecm2.android.API.Authentication.Types

import com.google.gson.annotations.SerializedName

enum class DeviceType(val value: Int) {
    @SerializedName("0")
    Unknown(0),
    @SerializedName("1")
    Android(1),
    @SerializedName("2")
    iOS(2)
}
