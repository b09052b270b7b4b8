/*
 * Drives the app's push handling under Robolectric and checks what comes out of it. Each test gets
 * a fresh web service and stored account credentials from setUp, sends pushes through the push
 * helper, and then reads the results. Notifications are read from the shadow NotificationManager,
 * tones from the sources recorded through ShadowMediaPlayer's media info provider, and response
 * calls from the web service. The fields set in setUp are shared by every helper, and tearDown
 * stops the service after each test.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.clickPreference;
import static ecm2.android.AppTestSupport.nextStartedService;
import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Audio.ECM2AudioService;
import ecm2.android.Audio.ECM2AudioType;
import ecm2.android.Models.Tones;
import ecm2.android.Providers.Messages;
import ecm2.android.Repositories.PermissionRepository;
import ecm2.android.Services.PushNotificationService;
import ecm2.android.Services.RespondingService;
import ecm2.stub.DepartmentWebService;

import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Pushes as Android delivers them (the c2dm RECEIVE broadcast to GcmBroadcastReceiver, then the
 * service it starts), the notifications and tones they give, and a notification button's response.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Started in setUp and stopped in tearDown. alert adds incidents to it, and the button test
     * reads back the responses the app sent to it.
     */
    private DepartmentWebService service;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // commit, unlike apply, writes before returning, so the account is stored before any test
        // pushes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("reg_acnt", "chief@example.org")
                .putString("acnt_password", "secret1")
                .commit();
    }

    @After
    public void tearDown() {
        service.stop();
        LocationServices.reset();
    }

    /** Sends the push broadcast, then runs the service the receiver started with the intent it started it with. */
    private void push(String from, String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName())
                .putExtra("from", from)
                .putExtra("message", message);
        // The broadcast is queued on the main looper. Idling the looper runs the receiver, which
        // starts the service before getNextStartedService is read.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // This pins that the receiver started PushNotificationService and not some other service.
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself. Building it with the captured
        // intent and calling startCommand hands the push's from and message extras to its
        // onStartCommand.
        Robolectric.buildService(PushNotificationService.class, started).create().startCommand(0, 1);
    }

    private Notification notificationWith(String text) {
        // This matches a substring of EXTRA_TEXT, so any notification whose text contains the
        // given text counts. It returns null when none does, which lets callers both poll for a
        // notification and assert that one is gone.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().contains(text)) {
                return n;
            }
        }
        return null;
    }

    /** Adds an incident at the stand-in, pushes ALERT, waits for the incident's notification and returns its MsgID. */
    private long alert(String body) throws Exception {
        // The returned id is the key that service.responses is later checked against.
        long msgId = service.addIncident(12, body, "9 Oak St, Fairview", 40.1020, -75.2010);
        push("123456789", "ALERT");
        // The push carries only "ALERT", so the body can appear only after the app gets the
        // incident from the service. waitFor polls until that notification exists.
        waitFor(() -> notificationWith(body) != null);
        return msgId;
    }

    /** Every tone the app plays from now on, in order (the players are created on the app's threads). */
    private static List<DataSource> recordPlayed() {
        List<DataSource> played = new ArrayList<>();
        // The provider is asked once for each data source given to a shadow player, so each call
        // records one tone. MediaInfo(1000, 0) gives that player a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Players are created on the app's threads while the test reads the list, so every
            // access takes this same lock.
            synchronized (played) {
                played.add(source);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    private static List<DataSource> copy(List<DataSource> played) {
        // The snapshot is taken under the lock, so a test can iterate or compare it while the
        // provider keeps adding.
        synchronized (played) {
            return new ArrayList<>(played);
        }
    }

    private static List<String> titles(Notification n) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : n.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private int specialMessages(String text) {
        // The text is matched exactly through a bound argument, so the count is the number of
        // stored special messages with that text.
        try (Cursor c = app.getContentResolver().query(Messages.SPECIAL_MESSAGE_URI, new String[]{"_id"},
                "message=?", new String[]{text}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void broadcastIsStoredAndShownOnlyWhileRunning() {
        String text = "Radio test at noon";
        // With running false, the broadcast must be neither stored nor shown. Then the same push
        // with running true stores one row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("running", false).commit();
        push("/topics/ecm2_broadcast", text);
        assertEquals(0, specialMessages(text));
        assertNull(shadowOf(notifications).getNotification(1));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("running", true).commit();
        push("/topics/ecm2_broadcast", text);
        assertEquals(1, specialMessages(text));
        // Notification id 1 is where the broadcast notification is expected both times.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull(shown);
        assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("special", false));
    }

    @Test
    public void alertShowsTheNewIncidentWithItsButtons() throws Exception {
        // Messages are fetched and the notifications cleared first, so the only notification left
        // afterward is the one for the incident that alert adds.
        ECM2APIService.getShared().fetchMessages().blockingGet();
        notifications.cancelAll();

        alert("BRUSH FIRE NEAR THE RAIL LINE");
        assertEquals(List.of("To Scene", "To Station", "Decline Responding"), titles(notificationWith("BRUSH FIRE")));
        assertNull(notificationWith("STRUCTURE FIRE"));

        // With police_mode on, the incident notification offers only "Open" instead of the three
        // responding buttons.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("police_mode", true).commit();
        alert("ALARM SOUNDING AT 9 OAK ST");
        assertEquals(List.of("Open"), titles(notificationWith("ALARM SOUNDING")));
    }

    @Test
    public void emergencyNotePlaysTheDepartmentsTone() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/41");
        PermissionRepository tones = new PermissionRepository(app.getContentResolver());
        tones.getTonesForDepartment(12);
        tones.updateTones(new Tones("", "", tone.toString(), false, false, true, 12));
        List<DataSource> played = recordPlayed();

        // The waitFor only ensures that at least one tone was recorded. The loop then requires
        // every recorded source to be the department's note tone.
        push("123456789", "EMGNote");
        waitFor(() -> !copy(played).isEmpty());
        for (DataSource source : copy(played)) {
            assertEquals("the department's note tone", DataSource.toDataSource(app, tone), source);
        }
    }

    @Test
    public void incidentToneAndVolumeFollowTheirSwitches() throws Exception {
        ECM2APIService.getShared().fetchMessages().blockingGet();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at the maximum volume makes any change to the incident volume observable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        Uri tone = Uri.parse("content://media/internal/audio/media/41");
        PermissionRepository tones = new PermissionRepository(app.getContentResolver());
        tones.getTonesForDepartment(12);
        tones.updateTones(new Tones(tone.toString(), "", "", false, false, false, 12));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("inc_vol", 6).commit();
        List<DataSource> played = recordPlayed();

        // "Use Custom Incident Tone" off: the stored tone is not played.
        alert("SMOKE DETECTOR SOUNDING AT 5 PINE RD");
        waitFor(() -> !copy(played).isEmpty());
        // Something did play, but not the stored tone, because the custom-tone flag was false in
        // the stored Tones.
        assertFalse(copy(played).contains(DataSource.toDataSource(app, tone)));

        // Both switches on, the volume's from its row in the settings: the stored tone at 6 of 12 steps.
        tones.updateTones(new Tones(tone.toString(), "", "", true, false, false, 12));
        // The volume switch is turned on by clicking its row in the Preferences activity, not by
        // writing the preference directly.
        clickPreference(Robolectric.buildActivity(Preferences.class).setup().get(), Preferences.INC_CUSTOM_VOL);
        synchronized (played) {
            // Clearing under the lock drops the first alert's tones, so the next assertion sees
            // only the second alert's tones.
            played.clear();
        }
        alert("VEHICLE FIRE ON ROUTE 9");
        // The expected volume is 6 of 12 steps of max, truncated. For example, a max of 15 gives
        // 0.5 × 15 = 7.5, so 7.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (6 / 12.0 * max));
        assertEquals(List.of(DataSource.toDataSource(app, tone)), copy(played));
    }

    @Test
    public void eachIncidentNotificationsButtonSendsItsOwnIncident() throws Exception {
        ECM2APIService.getShared().fetchMessages().blockingGet();
        long older = alert("WIRES DOWN ON ELM ST");
        long msgId = alert("SMOKE IN THE BASEMENT AT 4 ASH CT");
        // One notification per kind: the newer incident's replaces the older one's.
        assertNull(notificationWith("WIRES DOWN"));
        Notification incident = notificationWith("SMOKE IN THE BASEMENT");
        // The button is found by its title's position in the actions, not by a fixed index.
        Notification.Action toScene = incident.actions[titles(incident).indexOf("To Scene")];

        // The action's PendingIntent is replayed into MainActivity, which must start
        // RespondingService. The test then runs that service with the intent it was given.
        Intent button = shadowOf(toScene.actionIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, button).setup();
        Intent responding = nextStartedService(RespondingService.class);
        Robolectric.buildService(RespondingService.class, responding).create().startCommand(0, 1);

        waitFor(() -> !service.responses(msgId).isEmpty());
        // The To Scene response is recorded with action code 2 against the newer incident, and
        // nothing is sent for the older one.
        assertEquals(2, service.responses(msgId).get(0).actionCode());
        assertTrue(service.responses(older).isEmpty());
    }

    @Test
    public void aStoppedOrVibratedToneLeavesNeitherTheVolumeNorItsPriorityBehind() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("custom_inc_tone_vol", true).putInt("inc_vol", 6).commit();
        List<DataSource> played = recordPlayed();
        ECM2AudioService tones = ECM2AudioService.getShared();

        // Stopped at the incident's own volume: the user's volume comes back.
        tones.playAudio(new ECM2AudioType.Incident(12));
        shadowOf(Looper.getMainLooper()).idle();
        // Playing an incident tone with custom volume on sets the music stream to 6/12 of max.
        // stopAudio must then restore the earlier max.
        assertEquals((int) (6 / 12.0 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tones.stopAudio();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Ringer silent: the note's tone vibrates instead, and a later message's lower one still plays.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        tones.playAudio(new ECM2AudioType.EmergencyNote(12));
        shadowOf(Looper.getMainLooper()).idle();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tones.playAudio(new ECM2AudioType.DirectMessage());
        assertEquals(3, copy(played).size());
    }
}
