/*
 * Pairs a required subject with a body that may be null.
 */
package ecm2.android.API.CallManager.Types

data class CreateDistribution(
    val subject: String,
    val body: String?
)
