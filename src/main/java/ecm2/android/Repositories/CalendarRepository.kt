/*
 * Syncs calendar events from an API result into the provider behind CalendarEvents.EVENTS_URI.
 * process reads the stored ecm2id values once, updates the incoming events whose id is already
 * stored and bulk-inserts the rest. It then deletes every event whose end_mill is before the
 * current time. The id set is read before any write, so each incoming event goes to exactly one of
 * update or create.
 */
package ecm2.android.Repositories

import android.content.ContentProviderOperation
import android.content.ContentResolver
import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.map
import ecm2.android.Models.CalendarEvent
import ecm2.android.Providers.CalendarEvents

class CalendarRepository(private val contentResolver: ContentResolver) {
    private fun getExistingIDs(): Set<Long> {
        val result =
            contentResolver.query(CalendarEvents.EVENTS_URI, arrayOf("ecm2id"), null, null, null)
        // If the query returns null, the set holds only 0 rather than being empty, so an incoming
        // event with id 0 is sent to update and every other event to create.
        val existingIDs = result?.map { it.getLong(0) } ?: listOf(0L)
        result?.close()
        return HashSet(existingIDs)
    }

    fun process(result: ECM2APIResult.Calendar) {
        val existingIDs = getExistingIDs()
        update(result.calendarEvents.filter { it.id in existingIDs })
        create(result.calendarEvents.filter { it.id !in existingIDs })
        cleanExpiredEvents()
    }

    private fun update(calendarEvents: List<CalendarEvent>) {
        // If the URI has no authority, update returns without writing anything.
        val authority = CalendarEvents.EVENTS_URI.authority ?: return
        val operations = calendarEvents.map { calendarUpdateOperation(it) }
        contentResolver.applyBatch(authority, ArrayList(operations))
    }

    private fun create(calendarEvents: List<CalendarEvent>) {
        val operations = calendarEvents.map { it.contentValues }
        contentResolver.bulkInsert(CalendarEvents.EVENTS_URI, operations.toTypedArray())
    }

    private fun cleanExpiredEvents() {
        val now = System.currentTimeMillis()
        // now is in milliseconds and is passed as a string argument, so end_mill is compared
        // against an epoch-millisecond value.
        contentResolver.delete(CalendarEvents.EVENTS_URI, "end_mill < ?", arrayOf("$now"))
    }

    private fun calendarUpdateOperation(calendarEvent: CalendarEvent): ContentProviderOperation {
        val update = calendarEvent.contentValues
        // Dropping "read" means the update leaves the stored read flag of an existing event as it
        // was, because only the columns present in the values are written.
        update.remove("read")
        return ContentProviderOperation.newUpdate(CalendarEvents.EVENTS_URI)
            .withSelection("ecm2id = ?", arrayOf("${calendarEvent.id}"))
            .withValues(update)
            .build()
    }
}
