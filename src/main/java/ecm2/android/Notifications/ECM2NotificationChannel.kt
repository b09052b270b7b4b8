/*
 * Defines notification channels as enum constants, each giving its ID, name, description and
 * importance. register builds a silent channel from these values and creates it on the given
 * manager.
 */
package ecm2.android.Notifications

import android.app.NotificationChannel
import android.app.NotificationManager

enum class ECM2NotificationChannel {
    All {
        override val channelId: String
            get() = "ALL_SILENT"

        override val channelName: String
            get() = "All"

        override val channelDescription: String
            get() = "All notifications"

        override val channelImportance: Int
            get() = NotificationManager.IMPORTANCE_MAX
    };

    abstract val channelId: String
    abstract val channelName: String
    abstract val channelDescription: String?
    abstract val channelImportance: Int

    fun register(manager: NotificationManager) {
        val notificationChannel = NotificationChannel(this.channelId, this.channelName, this.channelImportance).apply {
            this@ECM2NotificationChannel.channelDescription?.let { description = it }
            // Clearing the sound keeps the channel silent even at maximum importance. After
            // creation, a channel keeps the sound and importance it was first registered with.
            setSound(null, null)
        }
        manager.createNotificationChannel(notificationChannel)
    }
}
