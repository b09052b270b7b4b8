/*
 * Attaches tap actions to a notification builder based on the notification's type. addActions
 * checks the type and sends incidents, distributions and emergency notes to a helper. Each helper
 * gets an Intent from the type object, adds launch flags through addIntentFlags, wraps the Intent
 * in an activity PendingIntent and adds it to the builder. The other listed types get no actions.
 * Incident actions depend on two preferences that are read again on every access, so a changed
 * setting applies to the next notification built.
 */
package ecm2.android.Notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import ecm2.android.R

class ECM2NotificationActions(val context: Context) {
    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * When true, an incident gets a single Open action instead of the three response actions.
     */
    private val policeMode: Boolean
        get() = pref.getBoolean("police_mode", false)
    /**
     * Passed to each incident intent factory, which decides what it changes.
     */
    private val isIncidentList: Boolean
        get() = pref.getBoolean("List_View", false)

    fun addActions(builder: NotificationCompat.Builder, notification: ECM2Notification) {
        val type = notification.type

        if (type is ECM2NotificationType.Incident) addIncidentActions(builder, type)
        else if (type is ECM2NotificationType.Distribution) addDistributionActions(builder, type)
        else if (type is ECM2NotificationType.EmergencyNote) addEmergencyNoteActions(builder, type)
        else if (type is ECM2NotificationType.DirectMessage) { /* no actions */ }
        else if (type is ECM2NotificationType.Duty) { /* no actions */ }
        else if (type is ECM2NotificationType.Basic) { /* no actions */ }
        else if (type is ECM2NotificationType.None) { /* no actions */ }
    }

    private fun addIncidentActions(builder: NotificationCompat.Builder, incident: ECM2NotificationType.Incident) {
        // An incident whose message ID is zero gets no actions, whether or not police mode is on.
        if (incident.messageID == 0L) return

        if (policeMode) {
            val openIncidentIntent = incident.openIncidentIntent(context)
            addIntentFlags(openIncidentIntent)

            // Android 12 (API 31) and later require every PendingIntent to state its mutability,
            // so FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT makes a reused PendingIntent
            // take the new intent's extras.
            val flagImmutable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            builder.addAction(
                R.drawable.ic_reply_white_24dp,
                "Open",
                PendingIntent.getActivity(context, 1, openIncidentIntent, flagImmutable),
            )
            // Returning here keeps the three response actions off police-mode incidents.
            return
        }

        val toStationIntent = incident.toStationIntent(context, isIncidentList)
        val toSceneIntent = incident.toSceneIntent(context, isIncidentList)
        val declineRespondingIntent = incident.notRespondingIntent(context, isIncidentList)

        addIntentFlags(toStationIntent)
        addIntentFlags(toSceneIntent)
        addIntentFlags(declineRespondingIntent)

        val flagImmutable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Request codes 1 to 3 keep these three PendingIntents apart even if their intents compare
        // equal under filterEquals.
        builder.addAction(
            R.drawable.ic_room_white_24dp,
            "To Scene",
            PendingIntent.getActivity(context, 1, toSceneIntent, flagImmutable),
        )
        builder.addAction(
            R.drawable.ic_home_white_24dp,
            "To Station",
            PendingIntent.getActivity(context, 2, toStationIntent, flagImmutable),
        )
        builder.addAction(
            R.drawable.ic_close_white_24dp,
            "Decline Responding",
            PendingIntent.getActivity(context, 3, declineRespondingIntent, flagImmutable),
        )
    }

    private fun addDistributionActions(builder: NotificationCompat.Builder, distribution: ECM2NotificationType.Distribution) {
        val openDistributionIntent = distribution.openDistributionIntent(context)
        addIntentFlags(openDistributionIntent)

        // Same flag choice as for incidents, with the version test written the other way round.
        val flagImmutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        builder.addAction(
            R.drawable.ic_forward_white_24dp,
            "Open Message",
            PendingIntent.getActivity(context, 4, openDistributionIntent, flagImmutable),
        )
    }

    private fun addEmergencyNoteActions(builder: NotificationCompat.Builder, emergencyNote: ECM2NotificationType.EmergencyNote) {
        val openEmergencyNoteIntent = emergencyNote.openEmergencyNoteIntent(context)
        addIntentFlags(openEmergencyNoteIntent)

        val flagImmutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        builder.addAction(
            R.drawable.ic_forward_white_24dp,
            "View Note",
            PendingIntent.getActivity(context, 5, openEmergencyNoteIntent, flagImmutable),
        )
    }

    /**
     * NEW_TASK lets the activity start from outside an activity context, as happens on a
     * notification tap. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
     * activity in its task and clears the activities above it, so that instance receives the
     * intent through onNewIntent instead of a new copy being stacked.
     */
    private fun addIntentFlags(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
