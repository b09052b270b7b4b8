/*
 * Carries a response of a given type, while its arrival time, coordinates and numeric destination
 * are optional and may each be null.
 */
package ecm2.android.API.CallManager.Models

import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.CallManager.Types.IncidentResponseType
import java.util.Date

data class IncidentResponse(
    val type: IncidentResponseType,
    val timeOfArrival: Date?,
    val coordinates: LatLng?,
    val destination: Long?
)
