/*
 * Wrapper holding one HydrantDetails, which Hydrant reads as document.details.
 */
package ecm2.android.API.CallManager.Models

data class HydrantDocument(
    val details: HydrantDetails
)
