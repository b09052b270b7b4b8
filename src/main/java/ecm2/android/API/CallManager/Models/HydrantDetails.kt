/*
 * Hydrant specs: every numeric value may be null, but color is required.
 */
package ecm2.android.API.CallManager.Models

data class HydrantDetails(
    val waterLineSize: Double?,
    val flowRate: Double?,
    val pressure: Double?,
    val color: String
)
