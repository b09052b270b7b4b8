/*
 * Holds one notification's title, id, priority, channel and type payload.
 */
package ecm2.android.Notifications

data class ECM2Notification(
    val title: String,
    val id: Int,
    val priority: Int = 1,
    val channel: ECM2NotificationChannel,
    val type: ECM2NotificationType,
) {
}
