package ecm2.android.Notifications

import android.content.Context
import android.content.Intent

import ecm2.android.MainActivity

/**
 * The different types of notifications that ECM2 will generate.
 */
sealed class ECM2NotificationType {

    /**
     * Declared in the base class body, so data class equals, hashCode and copy ignore it: two
     * Basic values with the same message compare equal whatever their wasDisplayed is, and copy()
     * resets it to false.
     */
    var wasDisplayed = false

    /**
     * The priority of this ECM2NotificationType.
     */
    abstract val notificationPriority: Int

    /**
     * Returns an Intent of the MainActivity, with some extra information passed to tell MainActivity what to display  when it opens.
     * @param context The context that the intent should be relative to
     */
    abstract fun contentIntent(context: Context): Intent

    /**
     * 'Basic' is a type of notification that just displays a string to the user.
     * @param message The message to display to the user
     */
    data class Basic(val message: String): ECM2NotificationType () {
        override val notificationPriority: Int
            get() = 91

        /**
         * Plain intent with no extras, so MainActivity receives no hint of what to display.
         */
        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }

    /**
     * 'Direct Message' is a type of notification that is like 'Basic', but opens MainActivity
     * with the "special" extra set.
     * @param message The message to display to the user.
     */
    data class DirectMessage(val message: String): ECM2NotificationType() {
        override val notificationPriority: Int
            get() = 97

        override fun contentIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // Only the "special" extra separates this from Basic's intent.
            intent.putExtra("special", true)
            return intent
        }
    }

    /**
     * 'Duty' is a type of notification about a duty station.
     * @param stationName The name of the station to display to the user.
     * @param stationId The ID of the station.
     */
    data class Duty(val stationName: String,
                    val stationId: String): ECM2NotificationType() {

        override val notificationPriority: Int
            get() = 90

        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }

    /**
     * 'Incident' is a type of notification about an incident.
     * @param sender The sender of the incident
     * @param message The message to display to the user.
     * @param messageID The ID of the message, passed along so the incident can be opened directly.
     * @param departmentID The department ID number
     */
    data class Incident(val sender: String,
                        val message: String,
                        val messageID: Long,
                        val departmentID: Long): ECM2NotificationType() {
        /**
         * Highest of all the types: Incident 100, Distribution 99, EmergencyNote 98, DirectMessage
         * 97, Basic 91, Duty 90, None 0.
         */
        override val notificationPriority: Int
            get() = 100

        /**
         * Carries no extras. The station, scene, not-responding and open intents below are the
         * ones that carry the incident ID.
         */
        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        fun toStationIntent(context: Context, isIncidentList: Boolean): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // The ID is passed as a String extra, for example 42L becomes "42", so it must be read
            // back with getStringExtra, not getLongExtra.
            intent.putExtra("id", messageID.toString())
            // Exactly one of the two flags is set, and the list variant adds the "ToList" suffix.
            // toSceneIntent and notRespondingIntent follow the same pattern.
            if (isIncidentList) {
                intent.putExtra("newIncidentStationToList", true)
            } else {
                intent.putExtra("newIncidentStation", true)
            }
            return intent
        }

        fun toSceneIntent(context: Context, isIncidentList: Boolean): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("id", messageID.toString())
            if (isIncidentList) {
                intent.putExtra("newIncidentSceneToList", true)
            } else {
                intent.putExtra("newIncidentScene", true)
            }
            return intent
        }

        fun notRespondingIntent(context: Context, isIncidentList: Boolean): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("id", messageID.toString())
            if (isIncidentList) {
                intent.putExtra("newIncidentNotRespondingToList", true)
            } else {
                intent.putExtra("newIncidentNotResponding", true)
            }
            return intent
        }

        fun openIncidentIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("openIncidentFromNotif", true)
            intent.putExtra("id", messageID.toString())
            return intent
        }
    }

    /**
     * 'Emergency Note' is a type of notification about an emergency note.
     * @param sender The sender of the emergency note
     * @param message The message to display to the user.
     * @param messageID The ID of the emergency note, passed along so the emergency note can be opened directly.
     * @param departmentID The department ID number
     */
    data class EmergencyNote(val sender: String,
                             val message: String,
                             val messageID: Long,
                             val departmentID: Long): ECM2NotificationType() {
        override val notificationPriority: Int
            get() = 98

        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra("emg", true)
            }
        }

        fun openEmergencyNoteIntent(context: Context): Intent{
            val intent = Intent(context, MainActivity::class.java)
            // Sets "emg" as contentIntent does, then adds "emgOpenedNotif" and the ID, so this
            // intent carries every extra contentIntent does.
            intent.putExtra("emg", true)
            intent.putExtra("emgOpenedNotif", true)
            intent.putExtra("id", messageID.toString())
            return intent
        }
    }

    /**
     * 'Distribution' is a type of notification about a distribution list message.
     * @param sender The sender of the distribution
     * @param message The message to display to the user.
     * @param messageID The ID of the message, passed along so the message can be opened directly.
     * @param distributionListID The ID of the distribution list.
     */
    data class Distribution(val sender: String,
                            val message: String,
                            val messageID: Long,
                            val distributionListID: Long): ECM2NotificationType() {
        override val notificationPriority: Int
            get() = 99

        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra("dist", true)
            }
        }

        fun openDistributionIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // Same "dist" extra as contentIntent, plus the message ID as a String.
            intent.putExtra("dist", true)
            intent.putExtra("id", messageID.toString())
            return intent
        }
    }

    /**
     * 'None' stands for the absence of any of the other notification types.
     */
    class None: ECM2NotificationType() {

        /**
         * Zero ranks below every other type, whose priorities run from 90 (Duty) to 100
         * (Incident).
         */
        override val notificationPriority: Int
            get() = 0

        override fun contentIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
