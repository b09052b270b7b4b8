/*
 * Describes a destination by name and code, and both number and coordinates may be null.
 */
package ecm2.android.API.CallManager.Models

import com.google.android.gms.maps.model.LatLng

data class Destination(
        val number: Int?,
        val name: String,
        val code: String,
        val isDefault: Boolean,
        val coordinates: LatLng?
)
