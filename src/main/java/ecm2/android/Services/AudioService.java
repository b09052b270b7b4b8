/*
 * Plays one alert tone per start request, choosing the sound from the kind of alert and the
 * station it belongs to. onStartCommand maps the "type" extra to a toneType from 1 to 4 and calls
 * the matching play method. Those methods query content providers for the latest message, look up
 * that station's tone settings, and create a MediaPlayer from a custom URI or the bundled default
 * tone. Playback starts in mpTonePrepared, which applies the loop and volume preferences for the
 * toneType, or vibrates instead when no custom volume is set and the ringer is not normal.
 */
package ecm2.android.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StationTones;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;

public class AudioService extends Service
{
    /**
     * The one active player. Each play method overwrites it, so stopMediaPlayer runs first to
     * release the previous player.
     */
    MediaPlayer mp;
    AudioManager am;
    SharedPreferences pref;

    /**
     * Chooses the volume preference keys in mpTonePrepared: 1 incident, 2 distribution list, 3
     * EMG, 4 special message, 0 none.
     */
    public int toneType;
    /**
     * Music stream volume captured in onCreate and written back by stopMediaPlayer.
     */
    int currentMediaVolume = 0;
    public final int RINGER_MODE_NORMAL = AudioManager.RINGER_MODE_NORMAL;

    public AudioService()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentMediaVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String type = intent.getStringExtra("type");

            // Nothing plays while other audio is active on the music stream or when no type was
            // given. In that case the service stops itself.
            if(type != null && !am.isMusicActive())
            {
                // A tone still sounding is released before the next one takes its place.
                stopMediaPlayer();
                switch(type)
                {
                    case "inc":
                        toneType = 1;
                        playSTTone();
                        break;

                    case "dl":
                        toneType = 2;
                        playDLTone();
                        break;

                    case "emg":
                        toneType = 3;
                        playEmgTone();
                        break;

                    case "specMes":
                        toneType = 4;
                        playSpecTone();
                        break;

                    // Unknown type strings are treated as incident tones.
                    default:
                        toneType = 1;
                        playSTTone();
                        break;
                }
            }
            else
            {
                toneType = 0;
                stopSelf();
            }
        }

        // The system will not recreate the service after killing it, so an interrupted tone is not
        // replayed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases any playing tone and restores the music volume before the state is cleared.
        stopMediaPlayer();
        mp = null;
        toneType = 0;
    }

    public void playEmgTone()
    {
        // An exception raised before a player is created ends the method without any tone.
        try
        {
            String tone = "";
            int statusId = 0;

            // Takes the newest EMG note and uses only its company name. That name finds the
            // status-list entry of type "1", whose ecm2id selects the station. If either lookup
            // finds nothing, statusId stays 0 and the tone lookup runs with id 0.
            Cursor lastMessageCursor = getContentResolver().query(EMGNotes.EMGNOTES_URI, new String[] { "company_name" }, null, null, "note_id COLLATE LOCALIZED DESC");

            if(lastMessageCursor != null && lastMessageCursor.moveToFirst())
            {
                String name = lastMessageCursor.getString(0);
                Cursor st = getContentResolver().query(StatusList.STATUS_URI, new String[] { "ecm2id" }, "name=? AND type=?", new String[]{name, "1"}, null);

                if(st != null && st.moveToFirst())
                    statusId = st.getInt(0);

                st.close();
            }

            lastMessageCursor.close();
            Cursor tones = getContentResolver().query(StationTones.STATION_TONES_URI, new String[] { "emg_tone", "use_cust_emg" }, "ecm2id=?", new String[]{String.valueOf(statusId)}, null);

            // The stored URI is used only when the custom flag column is 1. Any other value, or no
            // matching row, plays the default tone.
            if(tones != null && tones.moveToFirst() && tones.getInt(1) == 1)
            {
                tone = tones.getString(0);
                playCustomEmgTone(Uri.parse(tone));
            }
            else
                playDefaultEmgTone();

            tones.close();
        }
        catch (Exception e)
        {

        }
    }

    public void playDLTone()
    {
        try
        {
            String tone = "";
            int statusId = 0;

            // The latest distribution-list message by message_id decides the station. With no
            // rows, statusId stays 0.
            Cursor lastMessageCursor = getContentResolver().query(Messages.DIST_URI, new String[] {"ecm2id"}, null, null, "message_id COLLATE LOCALIZED DESC");

            if(lastMessageCursor != null && lastMessageCursor.moveToFirst())
                statusId = lastMessageCursor.getInt(0);

            lastMessageCursor.close();
            Cursor tones = getContentResolver().query(StationTones.STATION_TONES_URI, new String[] { "dl_tone", "use_cust_dl" }, "ecm2id=?", new String[]{String.valueOf(statusId)}, null);

            if(tones != null && tones.moveToFirst() && tones.getInt(1) == 1)
            {
                tone = tones.getString(0);
                playCustomDLTone(Uri.parse(tone));
            }
            else
                playDefaultDLTone();

            tones.close();
        }
        catch (Exception e)
        {

        }
    }

    public void playSTTone()
    {
        try
        {
            String tone = "";
            int statusId;
            // Each missing cursor or row along the way falls back to the default tone rather than
            // ending without sound.
            Cursor lastMessageCursor = getContentResolver().query(Messages.INCIDENTS_URI, new String[] {"ecm2id"}, null, null, "message_id COLLATE LOCALIZED DESC");

            if(lastMessageCursor != null)
            {
                if(lastMessageCursor.moveToFirst())
                {
                    statusId = lastMessageCursor.getInt(0);
                    Cursor st = getContentResolver().query(StationTones.STATION_TONES_URI, new String[] { "inc_tone", "use_cust_inc" }, "ecm2id=?", new String[]{String.valueOf(statusId)}, null);

                    if(st != null)
                    {
                        if(st.moveToFirst() && st.getInt(1) == 1)
                        {
                            tone = st.getString(0);
                            playCustomSTTone(Uri.parse(tone));
                        }
                        else
                            playDefaultSTTone();

                        st.close();
                    }
                    else
                        playDefaultSTTone();
                }
                else
                    playDefaultSTTone();

                lastMessageCursor.close();
            }
            else
                playDefaultSTTone();
        }
        catch (Exception ex)
        {

        }
    }

    public void playSpecTone()
    {
        try
        {
            // Special messages use one app-wide tone from preferences rather than a per-station
            // setting. An unset preference gives an empty URI and therefore the default tone.
            Uri tone = Uri.parse(pref.getString("spec_tone_uri", ""));
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if(tone == null || tone.toString().equals(""))
                mp = MediaPlayer.create(AudioService.this, R.raw.default_tone);
            else
                mp = MediaPlayer.create(AudioService.this, tone);

            // Playback itself starts in mpTonePrepared.
            mp.setOnPreparedListener(mpTonePrepared);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void playCustomEmgTone(Uri tone)
    {
        try
        {
            // A null or empty URI goes straight to the default tone. If MediaPlayer.create cannot
            // open the URI it returns null, the next call throws, and the catch plays the default
            // tone instead.
            if(tone != null && !tone.toString().equals(""))
            {
                // Get instance of audio manager to get ringtone mode in case it has been changed
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                mp = MediaPlayer.create(AudioService.this, tone);
                mp.setOnPreparedListener(mpTonePrepared);
            }
            else
                playDefaultEmgTone();
        }
        catch (Exception e)
        {
            playDefaultEmgTone();
        }
    }

    public void playCustomDLTone(Uri tone)
    {
        try
        {
            // Follows the same fallback rules as playCustomEmgTone.
            if(tone != null && !tone.toString().equals(""))
            {

                // Get instance of audio manager to get ringtone mode in case it has been changed
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                mp = MediaPlayer.create(AudioService.this, tone);
                mp.setOnPreparedListener(mpTonePrepared);
            }
            else
                playDefaultDLTone();
        }
        catch (Exception e)
        {
            playDefaultDLTone();
        }
    }

    public void playCustomSTTone(Uri tone)
    {
        try
        {
            // Follows the same fallback rules as playCustomEmgTone.
            if(tone != null && !tone.toString().equals(""))
            {
                // Get instance of audio manager to get ringtone mode in case it has been changed
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                mp = MediaPlayer.create(AudioService.this, tone);
                mp.setOnPreparedListener(mpTonePrepared);
            }
            else
                playDefaultSTTone();
        }
        catch (Exception e)
        {
            playDefaultSTTone();
        }
    }

    /**
     * All three default methods play the bundled default_tone resource, and their bodies are
     * identical.
     */
    public void playDefaultEmgTone()
    {
        try
        {
            // Get instance of audio manager to get ringtone mode in case it has been changed
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mp = MediaPlayer.create(AudioService.this, R.raw.default_tone);
            mp.setOnPreparedListener(mpTonePrepared);
        }
        catch (Exception ex)
        {

        }
    }

    public void playDefaultDLTone()
    {
        try
        {
            // Get instance of audio manager to get ringtone mode in case it has been changed
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mp = MediaPlayer.create(AudioService.this, R.raw.default_tone);
            mp.setOnPreparedListener(mpTonePrepared);
        }
        catch (Exception ex)
        {

        }
    }

    public void playDefaultSTTone()
    {
        try
        {
            // Get instance of audio manager to get ringtone mode in case it has been changed
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mp = MediaPlayer.create(AudioService.this, R.raw.default_tone);
            mp.setOnPreparedListener(mpTonePrepared);
        }
        catch (Exception ex)
        {

        }
    }

    public void stopMediaPlayer()
    {
        try
        {
            // The volume is written back every time, even when nothing is playing. The player is
            // released only if it is currently playing.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);

            if(mp != null && mp.isPlaying())
            {
                mp.stop();
                mp.reset();
                mp.release();
                mp = null;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Releases the finished player and clears toneType. A looping player never reports completion,
     * so a looping tone runs until stopMediaPlayer is called.
     */
    MediaPlayer.OnCompletionListener mpOnComplete = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            try
            {
                if(AudioService.this.mp != null)
                {
                    AudioService.this.mp.stop();
                    AudioService.this.mp.reset();
                    AudioService.this.mp.release();
                    AudioService.this.mp = null;
                    toneType = 0;
                }
            }
            catch (Exception e) {}
        }
    };

    MediaPlayer.OnPreparedListener mpTonePrepared = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            try
            {
                if(AudioService.this.mp != null)
                {
                    String[] volSetting = getVolSettingsForTone();
                    // Looping follows the "loop_tone" preference for every tone type.
                    AudioService.this.mp.setLooping(pref.getBoolean("loop_tone", false));

                    // If a custom volume is enabled for this tone type, use it. Else, only play when the ringer mode is normal
                    if (pref.getBoolean(volSetting[0], false))
                    {
                        // The stored level uses a 0 to 10 scale, so a value of 7 gives a player
                        // volume of 0.7 on both channels. With a custom volume, the tone plays
                        // even when the ringer is silent or set to vibrate.
                        float volume = pref.getInt(volSetting[1], 0) / 10f;
                        AudioService.this.mp.setVolume(volume, volume);
                    }
                    else if (am.getRingerMode() != RINGER_MODE_NORMAL)
                    {
                        // Vibrate instead of playing the tone
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(2500);

                        // In this branch the player is released without ever being started, after
                        // the 2500 ms vibration. The completion listener is never attached here.
                        AudioService.this.mp.reset();
                        AudioService.this.mp.release();
                        AudioService.this.mp = null;

                        return;
                    }

                    AudioService.this.mp.start();
                    // The completion listener is set only after playback has begun.
                    AudioService.this.mp.setOnCompletionListener(mpOnComplete);
                }
            }
            catch (Exception e) {}
        }

        // Maps toneType to two preference keys: the boolean that enables a custom volume and the
        // int that holds its level. A toneType of 0 yields empty keys, which read as no custom
        // volume.
        private String[] getVolSettingsForTone()
        {
            String[] result = new String[2];

            switch (toneType)
            {
                // Incident
                case 1:
                    result[0] = "custom_inc_tone_vol";
                    result[1] = "inc_vol";
                    break;

                // Distribution list
                case 2:
                    result[0] = "custom_dl_tone_vol";
                    result[1] = "dl_vol";
                    break;

                // EMG
                case 3:
                    result[0] = "custom_emg_tone_vol";
                    result[1] = "emg_note_vol";
                    break;

                // Special message
                case 4:
                    result[0] = "custom_spec_tone_vol";
                    result[1] = "spec_vol";
                    break;

                default:
                    result[0] = "";
                    result[1] = "";
                    break;
            }

            return result;
        }
    };
}
