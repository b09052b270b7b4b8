/*
 * Describes each kind of alert tone with a fixed playback priority and the preference keys for its
 * optional custom volume. volume returns the stored level only when the switch key is true and the
 * level key exists, otherwise null, which makes the service fall back to the ringer-mode check.
 */
package ecm2.android.Audio

import android.content.Context
import androidx.preference.PreferenceManager

sealed class ECM2AudioType
{
	abstract protected val useCustomVolumeKey: String

	abstract protected val customVolumeKey: String

	abstract val priority: Int

	fun volume(context: Context): Int?
	{
		val sp = PreferenceManager.getDefaultSharedPreferences(context)

		return if(sp.getBoolean(useCustomVolumeKey, false) && sp.contains(customVolumeKey))
		{
			sp.getInt(customVolumeKey, 0)
		}
		else
		{
			null
		}
	}

	// The caller chooses the priority, so a Basic tone can rank above or below the fixed types (7
	// to 10).
	class Basic(override val priority: Int) : ECM2AudioType()
	{
		override val useCustomVolumeKey: String = ""
		override val customVolumeKey: String = ""
	}


	class DirectMessage : ECM2AudioType()
	{
		override val priority: Int = 7
		override val useCustomVolumeKey: String = "custom_spec_tone_vol"
		override val customVolumeKey: String = "spec_vol"
	}

	class EmergencyNote(val departmentID: Long) : ECM2AudioType()
	{
		override val priority: Int = 8
		override val useCustomVolumeKey: String = "custom_emg_tone_vol"
		override val customVolumeKey: String = "emg_note_vol"
	}

	class Distribution(val distributionListID: Long) : ECM2AudioType()
	{
		override val priority: Int = 9
		override val useCustomVolumeKey: String = "custom_dl_tone_vol"
		override val customVolumeKey: String = "dl_vol"
	}

	class Incident(val departmentID: Long) : ECM2AudioType()
	{
		override val priority: Int = 10
		override val useCustomVolumeKey: String = "custom_inc_tone_vol"
		override val customVolumeKey: String = "inc_vol"
	}
}
