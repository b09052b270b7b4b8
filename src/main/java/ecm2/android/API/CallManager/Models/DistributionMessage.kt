/*
 * Immutable record tying a numbered message to its date, sender and distribution list.
 */
package ecm2.android.API.CallManager.Models

import ecm2.android.API.CallManager.Types.DistributionSender
import ecm2.android.API.CallManager.Types.Message
import java.util.Date

/**
 * As a data class, two instances are equal when all five fields match.
 */
data class DistributionMessage(
    val number: Long,
    val date: Date,
    val message: Message,
    val sender: DistributionSender,
    val list: DistributionList
)
