/*
 * Receives Firebase Cloud Messaging messages and token refreshes and hands them to the shared
 * notification service. Nothing is handled while the "running" preference is false. A "message"
 * entry sent by a sender whose name contains "ecm2_broadcast" is saved as a DirectMessage and
 * shown as a notification. Message text from any other sender goes to handlePushNotification, and
 * so does the whole data map when there is no "message" entry. Each new token goes to
 * handleNewToken, and its subscription is held in disposeBag.
 */
package ecm2.android.Services

import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ecm2.android.Models.DirectMessage
import ecm2.android.Notifications.ECM2Notification
import ecm2.android.Notifications.ECM2NotificationChannel
import ecm2.android.Notifications.ECM2NotificationService.Companion.shared
import ecm2.android.Notifications.ECM2NotificationType
import ecm2.android.Repositories.DirectMessageRepository
import io.reactivex.disposables.CompositeDisposable

class PushNotificationService : FirebaseMessagingService() {
    /** Holds the subscriptions started by this service  */
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        // This is the same "running" key that PreferenceRepository.isAppRunning reads. Its default
        // of true means a device that never saved the flag still handles messages.
        val running = sharedPreferences.getBoolean("running", true)
        if (!running) return

        val from = message.from
        val data = message.data
        val body = data["message"]

        if (body != null) {
            // A substring match, so any sender string containing that text counts as a broadcast.
            if (from != null && from.contains("ecm2_broadcast")) {
                // Handle broadcast message
                val directMessage = DirectMessage(title = "Message from ECM2", message = body)

                // The broadcast is stored before it is displayed, so the text is kept in the
                // repository alongside the notification.
                DirectMessageRepository(contentResolver).create(directMessage)

                val notificationType = ECM2NotificationType.DirectMessage(body)
                val notification = ECM2Notification(
                    title = "Message from ECM2",
                    id = 1,
                    channel = ECM2NotificationChannel.All,
                    type = notificationType
                )

                shared.display(notification)
            } else {
                // Handle a message body from any other sender
                shared.handlePushNotification(body)
            }
        } else {
            // Handle a notification without a message body from its data map
            shared.handlePushNotification(data)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        disposeBag.add(
            shared.handleNewToken(token)
                .onErrorComplete()
                .subscribe()
        )
    }
}
