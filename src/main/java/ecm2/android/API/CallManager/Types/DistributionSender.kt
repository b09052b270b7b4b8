/*
 * Holds a sender's integer number and optional first and last names.
 */
package ecm2.android.API.CallManager.Types

data class DistributionSender(
    val number: Int,
    val firstName: String?,
    val lastName: String?
)
