/*
 * Links a distribution list to a member number along with its permissions and customer, and number
 * is the Long passed as distributionListNumber when posting.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.DistributionPermissions

data class DistributionList(
        val number: Long,
        val memberNumber: Long,
        val name: String,
        val permissions: DistributionPermissions,
        val customer: Customer
)
