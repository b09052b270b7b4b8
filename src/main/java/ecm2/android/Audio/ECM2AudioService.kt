/*
 * Plays one alert tone at a time through a single shared instance. playAudio resolves an
 * ECM2AudioType to an ECM2AudioItem from department, distribution or preference settings and
 * replaces any tone of equal or lower priority. mediaPlayerPrepared then sets looping and either
 * applies a custom music-stream volume or, outside normal ringer mode, vibrates instead of
 * playing. stopAudio and mediaPlayerComplete both release the player and restore the saved user
 * volume. buildShared must run before shared is read.
 */
package ecm2.android.Audio

import android.content.Context
import android.content.Context.AUDIO_SERVICE
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import androidx.preference.PreferenceManager
import ecm2.android.Extensions.vibrator
import ecm2.android.Models.Tones
import ecm2.android.Repositories.PermissionRepository
import java.lang.ref.WeakReference

class ECM2AudioService private constructor(context: Context)
{
	companion object
	{
		@JvmStatic
		lateinit var shared: ECM2AudioService
			private set

		@JvmStatic
		fun buildShared(context: Context)
		{
			// Passing the application context means the weak reference points at the app-wide
			// context, not a caller's Activity.
			shared = ECM2AudioService(context.applicationContext)
		}
	}

	private var mediaPlayer: MediaPlayer? = null
	private val weakContext = WeakReference(context)
	private val audioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
	/**
	 * With nothing playing the priority is 0, so any type with a non-negative priority may start.
	 */
	private val currentAudioPriority: Int
		get() = currentAudioType?.priority ?: 0
	private val shouldLoopAudio: Boolean
		get() = weakContext.get()?.let {
			PreferenceManager.getDefaultSharedPreferences(it)
				.getBoolean("loop_tone", false)
		} ?: false


	private var currentAudioType: ECM2AudioType? = null
	private var currentVolume: Int? = null


	fun playAudio(audioType: ECM2AudioType)
	{
		try
		{
			// Example: while an Incident tone (10) plays, a DirectMessage request (7) is dropped,
			// but another Incident replaces it.
			if(audioType.priority >= currentAudioPriority)
			{
				stopAudio()
				// If the context is gone, the method returns after the old tone has already been
				// stopped, leaving nothing playing.
				buildAudioItem(audioType).mediaPlayer(weakContext.get() ?: return).also {
					it.setOnPreparedListener(this::mediaPlayerPrepared)
					this.mediaPlayer = it
					this.currentAudioType = audioType
				}
			}
		}
		catch (ignore : Throwable)
		{

		}
	}

	fun stopAudio()
	{
		try
		{
			mediaPlayer?.stop()
			mediaPlayer?.reset()
			mediaPlayer?.release()
			mediaPlayer = null
			this.currentAudioType = null

			// Put back the user's volume if a custom volume was applied.
			currentVolume?.let()
			{
				audioManager.setStreamVolume(STREAM_MUSIC, it, 0)
			}

			currentVolume = null
		}
		catch (ignore : Throwable)
		{

		}
	}

	private fun mediaPlayerPrepared(mediaPlayer: MediaPlayer)
	{
		try
		{
			mediaPlayer.setOnCompletionListener(this::mediaPlayerComplete)
			// While looping, playback continues until stopAudio is called, because the completion
			// callback is not reached.
			mediaPlayer.isLooping = shouldLoopAudio

			val volumeLevelLimit = weakContext.get()?.let { currentAudioType?.volume(it) }

			if(volumeLevelLimit != null)
			{
				// Keep the user's volume so mediaPlayerComplete or stopAudio can put it back.
				currentVolume = audioManager.getStreamVolume(STREAM_MUSIC)

				// The custom volume setting uses a scale of 12 steps
				val maxDeviceVolume = audioManager.getStreamMaxVolume(STREAM_MUSIC)
				// Example: level 6 on a device maximum of 15 gives 6 / 12.0 * 15 = 7.5, which
				// toInt truncates to 7.
				val calculatedVolume = (volumeLevelLimit / 12.0) * maxDeviceVolume
				audioManager.setStreamVolume(STREAM_MUSIC, calculatedVolume.toInt(), 0)
			}
			else
			{
				// Without a custom volume, only play the tone when the ringer is in normal mode
				val currentRingerMode = audioManager.ringerMode
				if(currentRingerMode != AudioManager.RINGER_MODE_NORMAL)
				{
					// vibrate releases the player and clears the type, so start is skipped; no
					// volume was saved on this branch, so none needs restoring.
					vibrate()
					return
				}
			}

			mediaPlayer.start()
		}
		catch (error: Throwable)
		{
			error.printStackTrace()
		}
	}

	private fun mediaPlayerComplete(mediaPlayer: MediaPlayer)
	{
		try
		{
			// Same teardown as stopAudio, so the priority drops back to 0 once a non-looping tone
			// ends.
			mediaPlayer.stop()
			mediaPlayer.reset()
			mediaPlayer.release()
			this.mediaPlayer = null
			this.currentAudioType = null

			currentVolume?.let()
			{
				audioManager.setStreamVolume(STREAM_MUSIC, it, 0)
			}

			currentVolume = null
		}
		catch (ignore : Throwable)
		{

		}
	}

	private fun buildAudioItem(audioType: ECM2AudioType): ECM2AudioItem
	{
		// Incident and EmergencyNote pass a selector that yields an empty string when their switch
		// is off, which buildDepartmentAudioItem treats as no tone.
		val item = when(audioType)
		{
			is ECM2AudioType.Incident -> buildDepartmentAudioItem(audioType.departmentID) { if(it.isIncidentChecked) it.incident else "" }
			is ECM2AudioType.Distribution -> buildDistributionAudioItem(audioType.distributionListID)
			is ECM2AudioType.EmergencyNote -> buildDepartmentAudioItem(audioType.departmentID) { if(it.isEmergencyNoteChecked) it.emergencyNote else "" }
			is ECM2AudioType.DirectMessage -> buildDirectMessageAudioItem()
			is ECM2AudioType.Basic -> ECM2AudioItem.defaultItem
		}

		// A null item means no tone is configured, its "Use Custom" switch is off or the context is
		// gone, so the default tone plays.
		return item ?: ECM2AudioItem.defaultItem
	}

	private fun buildDepartmentAudioItem(departmentID: Long, tone: (Tones) -> String): ECM2AudioItem?
	{
		val context = weakContext.get() ?: return null
		val tones = PermissionRepository(context.contentResolver).getTonesForDepartment(departmentID)

		if(tone(tones).isNotEmpty())
		{
			return ECM2AudioItem.File(Uri.parse(tone(tones)))
		}

		return null
	}

	private fun buildDistributionAudioItem(distributionListID: Long): ECM2AudioItem?
	{
		val context = weakContext.get() ?: return null
		val tones = PermissionRepository(context.contentResolver).getTonesForDistribution(distributionListID)

		if(tones.isDistributionChecked && tones.distribution.isNotEmpty())
		{
			return ECM2AudioItem.File(Uri.parse(tones.distribution))
		}

		return null
	}

	private fun buildDirectMessageAudioItem(): ECM2AudioItem?
	{
		val context = weakContext.get() ?: return null
		val toneUri = PreferenceManager.getDefaultSharedPreferences(context).getString("spec_tone_uri", "")

		if(toneUri != null && toneUri.isNotEmpty())
		{
			return ECM2AudioItem.File(Uri.parse(toneUri))
		}

		return null
	}

	private fun vibrate()
	{
		val context = weakContext.get() ?: return
		val vibrator = context.vibrator

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// On API 26 and later this is a 2500 ms one-shot at amplitude 255; older versions use
			// the duration-only call.
			vibrator.vibrate(VibrationEffect.createOneShot(2500, 255))
		}
		else
		{
			vibrator.vibrate(2500)
		}

		// Drops the player that was never started, so the next playAudio is not blocked by this
		// type's priority.
		mediaPlayer?.reset()
		mediaPlayer?.release()
		mediaPlayer = null
		currentAudioType = null
	}
}
