/*
 * Wraps a single group string in a data class with value equality.
 */
package ecm2.android.API.CallManager.Types

data class AvailabilityGroupUpdate(
    val group: String
)
