/*
 * Maps four customer kinds to integer codes; with Gson, the @SerializedName annotations make them
 * serialize as the strings "0" to "3".
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

enum class CustomerType(val value: Int) {
    @SerializedName("0")
    Other(0),

    @SerializedName("1")
    Fire(1),

    @SerializedName("2")
    EMS(2),

    @SerializedName("3")
    Police(3)
}
