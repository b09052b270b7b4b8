/*
 * Identifies a customer, and number is the Int passed as customerNumber in API paths.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.CustomerType

data class Customer(
        val number: Int,
        val name: String,
        val type: CustomerType
)
