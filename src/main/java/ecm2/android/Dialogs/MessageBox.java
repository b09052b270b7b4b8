/*
 * Activity that shows an alert built from the title and message extras while it sounds a tone or
 * vibrates. onCreate saves the current music volume, calls playTone and then shows the dialog; OK
 * stops playback and finishes the activity. stopMediaPlayer writes the saved music volume back and
 * releases the player held in mp. It also runs from onDestroy, so the sound ends however the
 * activity closes. Any dismissal of the dialog sets the txt preference to false.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import ecm2.android.R;

import java.io.IOException;

public class MessageBox extends Activity implements DialogInterface.OnDismissListener {
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    MediaPlayer mp;
    AudioManager am;
    
    /**
     * Music volume saved before playTone may raise it; stopMediaPlayer writes this value back.
     */
    int currentMediaVolume = 0;
    
    public final int RINGER_MODE_NORMAL = AudioManager.RINGER_MODE_NORMAL;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        edit = pref.edit();
        
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        currentMediaVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        Intent intent = getIntent();
        
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
    
        playTone();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopMediaPlayer();
                MessageBox.this.finish();
            }
        }).create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }
    
    /**
     * The new intent is only passed to super, so the open alert keeps the first title and message.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    public void playTone(){
    
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // The tone plays only in normal ringer mode; other modes get a five-second vibration
        // instead.
        if(am.getRingerMode() == RINGER_MODE_NORMAL) {
            
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_RING);
                Uri tone = Uri.parse(pref.getString("conn_tone", ""));
        
                // An empty conn_tone preference, which is also the default, swaps in a player for
                // the bundled default_tone.
                if(tone != null && tone.toString().length() > 0){
                    player.setDataSource(this, tone);
                }else {
                    player.release();
                    player = MediaPlayer.create(this, R.raw.default_tone);
                }
                player.prepare();
    
            } catch (IllegalArgumentException e) {
                return;
            } catch (IllegalStateException e) {
                // already prepared (e.g. created from the bundled tone)
                try{
                    // After this start, control falls through to the volume step below, which sets
                    // the volume and starts the same player again.
                    mp = player;
                    player.start();
                } catch (Exception e1){
                    return;
                }
    
            } catch (IOException e) {
                // A tone URI that cannot be read falls back to the bundled tone at full music
                // volume. The current volume is saved first so stopMediaPlayer can restore it.
                currentMediaVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                mp = MediaPlayer.create(this, R.raw.default_tone);
                if(mp != null) mp.start();
                return;
            } catch (Exception e){
                e.printStackTrace();
            }
    
            mp = player;
            if(mp != null) {
                // conn_vol is read in tenths: 7 gives 0.7 on both channels, and a missing
                // preference gives 0.
                mp.setVolume(pref.getInt("conn_vol", 0) / 10.0f, pref.getInt("conn_vol", 0) / 10.0f);
                mp.start();
            }
        } else {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(5000);
        }
    }
    
    public void stopMediaPlayer(){
        // The volume reset runs first and each step swallows its own exception, so a failing
        // player cannot skip the reset.
        try{
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
        } catch (Exception e){}
        
        if(mp != null)try{
            mp.stop();
            mp.reset();
            mp.release();
            // Cleared so a second call, such as from onDestroy after OK, skips the player steps.
            mp = null;
        }catch (Exception e){}
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // commit writes synchronously, and this runs on every dismissal, including through OK.
        edit.putBoolean("txt", false).commit();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMediaPlayer();
        mp = null;
    }
}
