package ecm2.android.API.CallManager.Types

import java.util.Date

/**
 * Both ends are required.
 */
data class DateRange(
    val startDate: Date,
    val endDate: Date
)
