/*
 * Encodes entity state as integers, with Deleted as -1, then Disabled and Enabled.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

enum class EntityStatus(val value: Int) {
    @SerializedName("-1")
    Deleted(-1),
    @SerializedName("0")
    Disabled(0),
    @SerializedName("1")
    Enabled(1),
}
