/*
 * Turns API results and push commands into system notifications and plays each one's sound itself,
 * since the channel is silent. queueResult maps a fetched result to notification types, and each
 * push command is mapped to API calls whose errors are swallowed. Both lead to display, which
 * builds the notification, adds content and buttons, attaches a tap intent and posts it under a
 * fixed id for its kind. The single instance holds only a weak reference to the application
 * context, so any step that needs it quietly does nothing once that reference is cleared.
 */
package ecm2.android.Notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import ecm2.android.API.ECM2APIResult
import ecm2.android.API.ECM2APIService
import ecm2.android.Audio.ECM2AudioService
import ecm2.android.Audio.ECM2AudioType
import ecm2.android.Providers.StatusList
import ecm2.android.R
import ecm2.android.data.repositories.PreferenceRepository
import io.reactivex.Completable
import java.lang.ref.WeakReference

/**
 * A single instance is used. buildShared must run before shared is read, or the lateinit access
 * throws. It is built before ECM2AudioService, so ECM2AudioService.shared is only read in methods.
 */
class ECM2NotificationService private constructor(context: Context)
{
	companion object
	{
		@JvmStatic
		lateinit var shared: ECM2NotificationService
			private set

		@JvmStatic
		fun buildShared(context: Context)
		{
			shared = ECM2NotificationService(context.applicationContext)
		}
	}

	/**
	 * Every method that needs a context reads this reference and returns early, or returns null or
	 * complete, when it is gone.
	 */
	private val weakContext = WeakReference(context)
	private val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

	// The action buttons use request codes 1 to 5 for MainActivity intents that differ only in
	// extras, so content intents are moved past them.
	private val contentRequestCodeOffset = 5


	fun display(notification: ECM2Notification)
	{
		val context = weakContext.get() ?: return

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Channels exist only from Android 8.0, where the builder's channel id must name a
			// registered channel.
			notification.channel.register(notificationManager)
		}

		val builder = NotificationCompat.Builder(context, notification.channel.channelId)
			.setContentTitle(notification.title)
			.setSmallIcon(R.drawable.app_notification_icon)
			.setPriority(notification.priority)

		ECM2NotificationContent().addContent(builder, notification)
		ECM2NotificationActions(context).addActions(builder, notification)

		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
		// SINGLE_TOP reuses a running instance of the target activity instead of stacking a new
		// one.
		val contentIntent = notification.type.contentIntent(context)
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

		// UPDATE_CURRENT replaces the extras of an earlier pending intent with the same request
		// code. Android 12 and later require an explicit mutability flag.
		val flagImmutable = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
		// For example, an Incident has id 2, so its tap intent uses request code 7, which stays
		// clear of the buttons' codes 1 to 5.
		builder.setContentIntent(
			PendingIntent.getActivity(context, notification.id + contentRequestCodeOffset, contentIntent, flagImmutable)
		)

		// Posting under an id already shown replaces that notification, so each kind shows at most
		// one.
		notificationManager.notify(notification.id, builder.build())

		// The channel is silent, so the sound is played here.
		audioType(notification.type)?.let { ECM2AudioService.shared.playAudio(it) }

		// queueResult skips types that have this flag set.
		notification.type.wasDisplayed = true
	}

	fun queueResult(result: ECM2APIResult)
	{
		// Department ids are widened to Long for the audio lookup. Any other result kind gives an
		// empty list, so nothing is shown.
		val types: List<ECM2NotificationType> = when(result)
		{
			is ECM2APIResult.Messages -> result.incidents.map {
				ECM2NotificationType.Incident(it.departmentName, it.body, it.id, it.departmentID.toLong())
			} + result.distributions.map {
				ECM2NotificationType.Distribution(it.senderName, it.body, it.id, it.distributionListID)
			}
			is ECM2APIResult.EmergencyNotes -> result.emergencyNotes.map {
				ECM2NotificationType.EmergencyNote(it.departmentName, it.description, it.id, it.departmentID.toLong())
			}
			is ECM2APIResult.DirectMessages -> result.directMessages.map {
				ECM2NotificationType.DirectMessage(it.message)
			}
			else -> emptyList()
		}

		// The highest priority is displayed first; ECM2AudioService keeps the higher sound.
		types.sortedByDescending { it.notificationPriority }
			.filter { !it.wasDisplayed }
			.forEach { display(buildNotification(it)) }
	}

	fun handlePushNotification(body: String)
	{
		val api = ECM2APIService.shared

		// The branches are checked in order. Only the availability command is matched as a
		// substring, because it carries a station id. Unknown commands and "ecm2_broadcast"
		// complete without doing anything.
		val work: Completable = when
		{
			body == "ALERT" -> api.fetchMessages().ignoreElement()
			// A true registration reply fetches permissions and messages. Any failure before the
			// emergency notes is dropped, so the notes are fetched either way. defer builds that
			// fetch only when the earlier steps finish.
			body == "Reg" -> api.sendRegistration(userAccount(), accountPassword())
				.flatMapCompletable { if(it) fetchPermissionsAndMessages() else Completable.complete() }
				.onErrorComplete()
				.andThen(Completable.defer { api.fetchEmergencyNotes().ignoreElement() })
			body == "PermChanged" -> fetchPermissionsAndMessages()
			body == "EMGNote" -> api.fetchEmergencyNotes().ignoreElement()
			body == "UpdatedEMGNote" -> api.fetchEmergencyNotes().ignoreElement()
			body == "Cal" -> api.fetchCalendar().ignoreElement()
			body.contains("AvailabilityChanged") -> Completable.fromAction { displayDuty(body) }
			body == "SpecialMessage" -> api.fetchDirectMessages().ignoreElement()
			body == "ecm2_broadcast" -> Completable.complete()
			body == "Test" -> Completable.fromAction { display(buildNotification(ECM2NotificationType.Basic("Hello World"))) }
			else -> Completable.complete()
		}

		// The empty error handler drops failures, so they do not reach RxJava's global error
		// handler.
		work.subscribe({}, {})
	}

	fun handlePushNotification(data: Map<String, String>)
	{
		// Without a "payload" entry nothing is run.
		val command = data["payload"] ?: return
		handlePushNotification(command)
	}

	/**
	 * The token is saved in every case. Registration runs only when the app is running and a user
	 * is registered, and nothing happens until the caller subscribes to the returned Completable.
	 */
	fun handleNewToken(token: String): Completable
	{
		val context = weakContext.get() ?: return Completable.complete()
		val preferences = PreferenceRepository(context)

		preferences.pushToken = token

		if(preferences.isAppRunning && preferences.isUserRegistered)
		{
			val api = ECM2APIService.shared
			// A registration error fails the returned Completable, and fetchData is then never
			// run.
			return api.sendRegistration(preferences.userAccount, accountPassword())
				.ignoreElement()
				.andThen(Completable.defer { api.fetchData() })
		}

		return Completable.complete()
	}

	fun clear()
	{
		// This removes every notification this app has posted, not just the current one, and
		// silences any sound that is playing.
		notificationManager.cancelAll()
		ECM2AudioService.shared.stopAudio()
	}

	private fun fetchPermissionsAndMessages(): Completable
	{
		val api = ECM2APIService.shared
		// A permissions failure fails the whole chain. After that, messages and then direct
		// messages are fetched in order, and each one's error is ignored so that one failure does
		// not skip the other.
		return api.fetchPermissions().flatMapCompletable {
			Completable.concatArray(
				api.fetchMessages()
					.ignoreElement()
					.onErrorComplete(),
				api.fetchDirectMessages()
					.ignoreElement()
					.onErrorComplete()
			)
		}
	}

	/**
	 * The command reads "AvailabilityChanged-<station ecm2id>".
	 */
	private fun displayDuty(command: String)
	{
		val context = weakContext.get() ?: return
		// For example, "AvailabilityChanged-12" gives station id "12".
		val stationID = command.split("-")[1]

		// The name stays empty when the query returns no cursor or no matching row.
		var stationName = ""
		context.contentResolver.query(
			StatusList.STATUS_URI,
			arrayOf("name"),
			"ecm2id=?",
			arrayOf(stationID),
			null
		)?.use {
			if(it.moveToFirst())
			{
				stationName = it.getString(0)
			}
		}

		display(buildNotification(ECM2NotificationType.Duty(stationName, stationID)))
	}

	private fun buildNotification(type: ECM2NotificationType): ECM2Notification
	{
		// Every kind of notification goes to the All channel and takes its title and id from its
		// kind.
		return ECM2Notification(
			title = title(type),
			id = notificationID(type),
			channel = ECM2NotificationChannel.All,
			type = type
		)
	}

	/**
	 * One id per kind: a newer notification replaces the older one of its kind, so the buttons,
	 * whose request codes are fixed per kind, always carry the shown notification's id. Id 1 is
	 * kept for broadcasts and 4 for the connection notice that NetworkReceiver cancels.
	 */
	private fun notificationID(type: ECM2NotificationType): Int
	{
		return when(type)
		{
			is ECM2NotificationType.Incident -> 2
			is ECM2NotificationType.Distribution -> 3
			is ECM2NotificationType.EmergencyNote -> 5
			is ECM2NotificationType.DirectMessage -> 6
			is ECM2NotificationType.Duty -> 7
			is ECM2NotificationType.Basic -> 8
			is ECM2NotificationType.None -> 9
		}
	}

	private fun title(type: ECM2NotificationType): String
	{
		return when(type)
		{
			is ECM2NotificationType.Incident -> "New incident"
			is ECM2NotificationType.Distribution -> "New dist message"
			is ECM2NotificationType.EmergencyNote -> "New or updated EMG note"
			is ECM2NotificationType.DirectMessage -> "New Special Message"
			is ECM2NotificationType.Duty -> "Availability changed"
			is ECM2NotificationType.Basic -> weakContext.get()?.getString(R.string.app_name) ?: ""
			is ECM2NotificationType.None -> ""
		}
	}

	/**
	 * Priorities use the audio scale, where the fixed types take 7 to 10; Basic and Duty rank
	 * below them as they do in notificationPriority. None is silent.
	 */
	private fun audioType(type: ECM2NotificationType): ECM2AudioType?
	{
		return when(type)
		{
			is ECM2NotificationType.Incident -> ECM2AudioType.Incident(type.departmentID)
			is ECM2NotificationType.Distribution -> ECM2AudioType.Distribution(type.distributionListID)
			is ECM2NotificationType.EmergencyNote -> ECM2AudioType.EmergencyNote(type.departmentID)
			is ECM2NotificationType.DirectMessage -> ECM2AudioType.DirectMessage()
			is ECM2NotificationType.Basic -> ECM2AudioType.Basic(6)
			is ECM2NotificationType.Duty -> ECM2AudioType.Basic(5)
			is ECM2NotificationType.None -> null
		}
	}

	private fun userAccount(): String?
	{
		val context = weakContext.get() ?: return null
		return PreferenceRepository(context).userAccount
	}

	private fun accountPassword(): String?
	{
		val context = weakContext.get() ?: return null
		// The password comes from the default shared preferences under "acnt_password", and is
		// read directly rather than through PreferenceRepository.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("acnt_password", null)
	}
}
