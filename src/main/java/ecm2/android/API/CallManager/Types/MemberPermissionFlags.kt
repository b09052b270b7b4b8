/*
 * Defines four member permission bits as the powers of two from 1 to 8, so any mix of them fits in
 * one int mask.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

import ecm2.android.Values.IntEnum

enum class MemberPermissionFlags(override val value: Int) : IntEnum {
    @SerializedName("1")
    Respond(1),

    @SerializedName("2")
    EditMap(2),

    @SerializedName("4")
    Availability(4),

    @SerializedName("8")
    Responding(8)
}
