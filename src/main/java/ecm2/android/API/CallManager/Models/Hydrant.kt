/*
 * Immutable hydrant record placed at a map LatLng, with a status, an owning customer, and specs
 * reached through document.details.
 */
package ecm2.android.API.CallManager.Models

import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Types.EntityStatus
import java.util.Date

data class Hydrant(
    val number: Long,
    val name: String?,
    val notes: String?,
    val location: LatLng,
    val modifiedDate: Date,
    val status: EntityStatus,
    val customer: Customer,
    val document: HydrantDocument
)
