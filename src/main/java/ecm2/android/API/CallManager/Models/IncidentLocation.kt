/*
 * Describes where an incident is, and the address, cross streets and coordinates may each be
 * missing.
 */
package ecm2.android.API.CallManager.Models

import com.google.android.gms.maps.model.LatLng

data class IncidentLocation(
    val address: String?,
    val crossStreets: String?,
    val coordinates: LatLng?
)
