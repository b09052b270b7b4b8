/*
 * Writes direct messages into the provider at Messages.SPECIAL_MESSAGE_URI. process inserts every
 * message of an API result in one applyBatch call, and create inserts a single message. Neither
 * method checks for rows already stored, so each call adds new rows.
 */
package ecm2.android.Repositories

import android.content.ContentProviderOperation
import android.content.ContentResolver
import ecm2.android.API.ECM2APIResult
import ecm2.android.Models.DirectMessage
import ecm2.android.Providers.Messages

class DirectMessageRepository(private val contentResolver: ContentResolver) {
    fun process(result: ECM2APIResult.DirectMessages) {
        // If the URI has no authority, the whole batch is skipped and no message is written.
        val authority = Messages.SPECIAL_MESSAGE_URI.authority ?: return
        val operations = result.directMessages.map { directMessage ->
            ContentProviderOperation.newInsert(Messages.SPECIAL_MESSAGE_URI)
                .withValues(directMessage.contentValues)
                .build()
        }

        contentResolver.applyBatch(authority, ArrayList(operations))
    }

    fun create(directMessage: DirectMessage) {
        contentResolver.insert(
            Messages.SPECIAL_MESSAGE_URI, directMessage.contentValues
        )
    }
}
