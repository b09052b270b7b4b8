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
            val i_healed = Intent(context, MainActivity::class.java)
            // Only the "special" extra separates this from Basic's intent.
            i_healed.putExtra("special", true)
            return i_healed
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
            val i_healed = Intent(context, MainActivity::class.java)
            // The ID is passed as a String extra, for example 42L becomes "42", so it must be read
            // back with getStringExtra, not getLongExtra.
            i_healed.putExtra("id", messageID.toString())
            // Exactly one of the two flags is set, and the list variant adds the "ToList" suffix.
            // toSceneIntent and notRespondingIntent follow the same pattern.
            if (isIncidentList) {
                i_healed.putExtra("newIncidentStationToList", true)
            } else {
                i_healed.putExtra("newIncidentStation", true)
            }
            return i_healed
        }

        fun toSceneIntent(context: Context, isIncidentList: Boolean): Intent {
            val i_ontw = Intent(context, MainActivity::class.java)
            i_ontw.putExtra("id", messageID.toString())
            if (isIncidentList) {
                i_ontw.putExtra("newIncidentSceneToList", true)
            } else {
                i_ontw.putExtra("newIncidentScene", true)
            }
            return i_ontw
        }

        fun notRespondingIntent(context: Context, isIncidentList: Boolean): Intent {
            val i_nr = Intent(context, MainActivity::class.java)
            i_nr.putExtra("id", messageID.toString())
            if (isIncidentList) {
                i_nr.putExtra("newIncidentNotRespondingToList", true)
            } else {
                i_nr.putExtra("newIncidentNotResponding", true)
            }
            return i_nr
        }

        fun openIncidentIntent(context: Context): Intent {
            val i_b = Intent(context, MainActivity::class.java)
            i_b.putExtra("openIncidentFromNotif", true)
            i_b.putExtra("id", messageID.toString())
            return i_b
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
            val i_emgOpen = Intent(context, MainActivity::class.java)
            // Sets "emg" as contentIntent does, then adds "emgOpenedNotif" and the ID, so this
            // intent carries every extra contentIntent does.
            i_emgOpen.putExtra("emg", true)
            i_emgOpen.putExtra("emgOpenedNotif", true)
            i_emgOpen.putExtra("id", messageID.toString())
            return i_emgOpen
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
            val i_distOpen = Intent(context, MainActivity::class.java)
            // Same "dist" extra as contentIntent, plus the message ID as a String.
            i_distOpen.putExtra("dist", true)
            i_distOpen.putExtra("id", messageID.toString())
            return i_distOpen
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
