/*
 * Builds a notification's body text from its type. It puts that text on the builder as the content
 * text, the ticker and an expanded big-text style, each cut to 200 characters. The None type gives
 * no text and leaves the builder unchanged.
 */
package ecm2.android.Notifications

import androidx.core.app.NotificationCompat

class ECM2NotificationContent {
    fun addContent(builder: NotificationCompat.Builder, notification: ECM2Notification) {
        // Incidents, distributions and emergency notes put the sender before the message, so
        // sender Dispatch and message Fire at Main become "Dispatch: Fire at Main".
        val text = when (notification.type) {
            is ECM2NotificationType.Incident -> notification.type.sender + ": " + notification.type.message
            is ECM2NotificationType.Distribution -> notification.type.sender + ": " + notification.type.message
            is ECM2NotificationType.EmergencyNote -> notification.type.sender + ": " + notification.type.message
            is ECM2NotificationType.DirectMessage -> notification.type.message
            is ECM2NotificationType.Duty -> "${notification.type.stationName}: Personnel availability changed, Would you like to view the available personnel?"
            is ECM2NotificationType.Basic -> notification.type.message
            is ECM2NotificationType.None -> null
        }
        if (text != null) {
            addBigContentText(builder, text)
            addContentText(builder, text)
        }
    }

    private fun addBigContentText(builder: NotificationCompat.Builder, text: String) {
        val style: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
        style.bigText(text.limit(200))
        builder.setStyle(style)
    }

    private fun addContentText(builder: NotificationCompat.Builder, text: String) {
        builder.setContentText(text.limit(200))
        builder.setTicker(text.limit(200))
    }

    /**
     * Cuts by character count: a 250-character string keeps its first 200 characters, and a string
     * of 200 or fewer is returned unchanged.
     */
    private fun String.limit(length: Int): String {
        return if (this.length > length) this.substring(0, length) else this
    }
}
