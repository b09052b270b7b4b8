/*
 * Wraps a tone source, either a raw resource ID or a file Uri, and turns it into a MediaPlayer
 * through MediaPlayer.create on request; defaultItem is the built-in tone used when no custom tone
 * applies.
 */
package ecm2.android.Audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import ecm2.android.R

sealed class ECM2AudioItem
{
	class Resource(private val resourceID: Int): ECM2AudioItem()
	{
		override fun mediaPlayer(context: Context): MediaPlayer
		{
			return MediaPlayer.create(context, resourceID)
		}
	}

	class File(private val uri: Uri): ECM2AudioItem()
	{
		override fun mediaPlayer(context: Context): MediaPlayer
		{
			return MediaPlayer.create(context, uri)
		}
	}

	abstract fun mediaPlayer(context: Context): MediaPlayer

	companion object
	{
		val defaultItem: ECM2AudioItem = Resource(R.raw.default_tone)
	}
}
