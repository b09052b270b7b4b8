package ecm2.android.Helpers

import com.google.android.gms.maps.model.LatLng

/**
 * Selects the hydrant query, either by customer ID and location or by incident; HydrantMapHelper
 * switches on it exhaustively.
 */
sealed class HydrantMapHelperIntent {
    data class Customer(val customerID: Int, val location: LatLng) : HydrantMapHelperIntent()
    data class Incident(val incident: ecm2.android.Models.Incident) : HydrantMapHelperIntent()
}
