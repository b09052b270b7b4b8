/*
 * Lists geometry kinds by integer code: Unknown is 0, then Point, Polygon and Line.
 */
package ecm2.android.API.CallManager.Types

import com.google.gson.annotations.SerializedName

enum class GeographyType(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Point(1),

    @SerializedName("2")
    Polygon(2),

    @SerializedName("3")
    Line(3)
}
