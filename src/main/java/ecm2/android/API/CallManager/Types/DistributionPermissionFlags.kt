/*
 * Defines distribution access bits for EnumFlags, with Read as 1 and Write as 2.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

import ecm2.android.Values.IntEnum

/**
 * The values are distinct powers of two, so both fit one mask.
 */
enum class DistributionPermissionFlags(override val value: Int) : IntEnum {
    @SerializedName("1")
    Read(1),

    @SerializedName("2")
    Write(2)
}
