package ecm2.android.Models

import android.content.ContentValues

/**
 * A server reply carries no title and a broadcast no incident id, so each defaults to empty.
 */
data class DirectMessage(
    val title: String = "",
    val message: String,
    val incidentId: String = ""
) {
    /**
     * Columns of the SpecialMessages table; every row written from here starts not deleted. The
     * incident id is not stored.
     */
    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put("title", title)
            values.put("message", message)
            values.put("is_deleted", 0)
            return values
        }
}
