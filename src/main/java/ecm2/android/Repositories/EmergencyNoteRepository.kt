/*
 * Syncs emergency notes and their map points into the two tables behind EMGNotes. process first
 * deletes notes whose ttl has passed, then reads the stored note_id values. It updates notes
 * already present, bulk-inserts new ones, and inserts the coordinate rows of every incoming note.
 * Finally it removes the notes listed in deletedIDs. Updating a note also deletes its stored
 * points before createLocations inserts the incoming ones, so the points of an updated note are
 * replaced rather than added twice. fetchCenter reads one note's stored latitude and longitude.
 */
package ecm2.android.Repositories

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import com.google.android.gms.maps.model.LatLng
import ecm2.android.API.ECM2APIResult
import ecm2.android.Extensions.compactMap
import ecm2.android.Extensions.map
import ecm2.android.Models.EmergencyNote
import ecm2.android.Providers.EMGNotes
import java.text.SimpleDateFormat

class EmergencyNoteRepository(private val contentResolver: ContentResolver) {

    fun process(result: ECM2APIResult.EmergencyNotes) {
        deleteExpired()

        val existingIDs = fetchExistingIDs()

        update(result.emergencyNotes.filter { it.id in existingIDs })
        create(result.emergencyNotes.filter { it.id !in existingIDs })

        createLocations(result.emergencyNotes)
        delete(result.deletedIDs)
    }

    /**
     * Returns the coordinates of the first row with this note_id, or null when the query returns
     * no cursor or no row matches.
     */
    fun fetchCenter(id: Long): LatLng? {
        val projection = arrayOf("latitude", "longitude")
        val selectionArgs = arrayOf("$id")
        val cursor = contentResolver.query(
            EMGNotes.EMGNOTES_URI, projection, "note_id=?", selectionArgs, null
        )

        var result: LatLng? = null

        if (cursor?.moveToFirst() == true) {
            result = LatLng(cursor.getDouble(0), cursor.getDouble(1))
        }

        cursor?.close()

        return result
    }

    private fun update(emergencyNotes: List<EmergencyNote>) {
        val operations = emergencyNotes.map { updateEmergencyNoteOperation(it) }
        // The notes batch uses a fixed authority string. The points batch below takes its
        // authority from EMG_POINTS_URI and is skipped if that URI has none.
        contentResolver.applyBatch(
            "ecm2.android.providers.EMGNotes", ArrayList<ContentProviderOperation>(operations)
        )

        val authority = EMGNotes.EMG_POINTS_URI.authority ?: return
        // These point deletions run before createLocations in process, which then inserts the
        // incoming coordinates for the same notes.
        val deletePointOperations =
            emergencyNotes.map { deletePointsOperation(it.id) }
        contentResolver.applyBatch(
            authority,
            ArrayList<ContentProviderOperation>(deletePointOperations)
        )
    }

    private fun create(emergencyNotes: List<EmergencyNote>) {
        val operations = emergencyNotes.map { it.contentValues }
        contentResolver.bulkInsert(EMGNotes.EMGNOTES_URI, operations.toTypedArray())
    }

    private fun createLocations(emergencyNotes: List<EmergencyNote>) {
        val operations = mutableListOf<ContentValues>()

        // One note can add several coordinate rows, and the rows of all notes are sent in a single
        // bulkInsert.
        emergencyNotes.forEach { emergencyNote ->
            operations.addAll(emergencyNote.coordinatesContentValues)
        }

        contentResolver.bulkInsert(EMGNotes.EMG_POINTS_URI, operations.toTypedArray())
    }

    /**
     * Removes each note row and its point rows by note_id. This runs both for ids the server
     * reports as deleted and for expired notes found by deleteExpired.
     */
    private fun delete(deletedIDs: List<Long>) {
        val operations = deletedIDs.map { deleteEmergencyNoteOperation(it) }
        contentResolver.applyBatch("ecm2.android.providers.EMGNotes", ArrayList<ContentProviderOperation>(operations))

        val authority = EMGNotes.EMG_POINTS_URI.authority ?: return
        val deletePointOperations = deletedIDs.map { deletePointsOperation(it) }
        contentResolver.applyBatch(authority, ArrayList<ContentProviderOperation>(deletePointOperations))
    }

    private fun deleteExpired() {
        // The Z pattern expects a numeric zone offset such as +0100 directly after the seconds.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val now = System.currentTimeMillis()
        val projection = arrayOf("_id", "ttl", "note_id")
        val result = contentResolver.query(EMGNotes.EMGNOTES_URI, projection, null, null, null)
        // Note ids of notes whose time-to-live lies in the past
        val expiredNoteIDs = result?.compactMap {
            val id = it.getLong(2)
            // A ttl that does not match the pattern makes parse throw ParseException, which stops
            // process before any sync step runs.
            val date = formatter.parse(it.getString(1))!!
            // The test is strictly less than, so a ttl equal to now is not yet expired. A ttl 1000
            // ms before now gives date.time < now, and the id is kept.
            if (date.time < now) { id } else { null }
        } ?: mutableListOf()
        result?.close()
        delete(expiredNoteIDs)
    }

    private fun fetchExistingIDs(): Set<Long> {
        val result =
            contentResolver.query(EMGNotes.EMGNOTES_URI, arrayOf("note_id"), null, null, null)
        // note_id is read as a string and converted, so a non-numeric value throws
        // NumberFormatException. A null cursor gives an empty set.
        val existingIDs = result?.map { it.getString(0).toLong() } ?: mutableListOf()
        result?.close()
        return HashSet(existingIDs)
    }

    private fun updateEmergencyNoteOperation(emergencyNote: EmergencyNote): ContentProviderOperation {
        val update = emergencyNote.contentValues
        // Dropping "read" keeps the stored read flag of an existing note unchanged by the update.
        update.remove("read")
        return ContentProviderOperation.newUpdate(EMGNotes.EMGNOTES_URI)
            .withSelection("note_id = ?", arrayOf("${emergencyNote.id}"))
            .withValues(update)
            .build()
    }

    /**
     * A delete whose selection matches no row changes nothing, so ids that are no longer stored
     * pass through without effect.
     */
    private fun deleteEmergencyNoteOperation(id: Long) = ContentProviderOperation
        .newDelete(EMGNotes.EMGNOTES_URI)
        .withSelection("note_id= ?", arrayOf("$id"))
        .build()

    private fun deletePointsOperation(id: Long) = ContentProviderOperation
        .newDelete(EMGNotes.EMG_POINTS_URI)
        .withSelection("note_id= ?", arrayOf("$id"))
        .build()
}
