/*
 * Holds an editable copy of a hydrant, turning its text fields into numbers where they parse and
 * keeping name, notes, location and color as given.
 */
package ecm2.android.API.CallManager.Models

import com.google.android.gms.maps.model.LatLng
import ecm2.android.Models.Hydrant

data class HydrantEdit(
    val number: Long?,
    val name: String?,
    val notes: String?,
    val coordinates: LatLng,
    val waterLineSize: Double?,
    val flowRate: Double?,
    val pressure: Double?,
    val color: String
) {
    companion object {
        /**
         * A field that fails to parse becomes null instead of throwing, so "6" gives 6.0 while
         * "six" or a blank gives null.
         */
        fun fromHydrant(hydrant: Hydrant): HydrantEdit {
            return HydrantEdit(
                number = hydrant.hydId.toLongOrNull(),
                name = hydrant.hydName,
                notes = hydrant.hydDesc,
                coordinates = hydrant.hydLoc,
                waterLineSize = hydrant.hydDia.toDoubleOrNull(),
                flowRate = hydrant.hydFlow.toDoubleOrNull(),
                pressure = hydrant.hydPress.toDoubleOrNull(),
                color = hydrant.hydColor
            )
        }
    }
}
