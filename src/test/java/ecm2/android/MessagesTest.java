/*
 * Robolectric tests of distribution lists, special messages and emergency notes, each opened from
 * the navigation drawer of a registered app. setUp starts the department web service, stores the
 * credentials, launches MainActivity through its launcher intent and waits until calendar events
 * are stored, which marks the end of the first sync. Tests open a list by drawer row, find the
 * dialog fragment a tap shows, press its buttons, and then check what reached the service, the
 * content providers or the started intents. swipe and letTimePass feed a finger drag and drawn
 * frames so swipe-to-delete and its snackbar run as on a device.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nispok.snackbar.SnackbarManager;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Dialogs.DistDialog;
import ecm2.android.Dialogs.NewDLMessageDialog;
import ecm2.android.Dialogs.ReplyToDialog;
import ecm2.android.Dialogs.SpecialMessageDialog;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Services.PushNotificationService;
import ecm2.stub.DepartmentWebService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Distribution messages, special messages and emergency notes, from the drawer of a registered app. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private DepartmentWebService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startWebService();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("reg_acnt", "chief@example.org").putString("acnt_password", "secret1").commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ecm2.android");
        // Launching through the package's launcher intent starts the app as a user would.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The start's sync has finished once the calendar, fetched last, is stored.
        waitFor(() -> count(CalendarEvents.EVENTS_URI, null) > 0);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void messageSentToListComesBackOnTheListAfterSync() throws Exception {
        // Drawer row 2 holds the distribution lists; the first row in this test's data is list 77.
        RecyclerView list = openList(2);
        list.getChildAt(0).performClick();
        AlertDialog dist = dialog(DistDialog.class);
        // In DistDialog the negative button opens the compose dialog.
        dist.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog compose = dialog(NewDLMessageDialog.class);
        ((EditText) compose.findViewById(R.id.editText1)).setText("Hose testing Saturday");
        compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The service already holds one message, so a second shows this one has arrived.
        waitFor(() -> service.distributionMessages().size() == 2);
        DepartmentWebService.DistributionMessage sent = service.distributionMessages().get(1);
        assertEquals(77, sent.listId());
        assertEquals("Hose testing Saturday", sent.body());

        // Runs a full sync; subscribe() takes no callbacks, so the test only watches the list
        // change.
        ECM2APIService.getShared().fetchData().subscribe();
        waitFor(() -> list.getChildCount() == 2);
        // The newest message is shown at the top.
        assertEquals("Hose testing Saturday", ((TextView) list.getChildAt(0).findViewById(R.id.text3)).getText().toString());
    }

    @Test
    public void replyToSenderByTextStartsSmsToTheSender() throws Exception {
        RecyclerView list = openList(2);
        list.getChildAt(0).performClick();
        // The positive buttons pick reply, then reply by text.
        dialog(DistDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(ReplyToDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the posted SMS intent is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Sent as smsto plus the sender's account.
        assertEquals("smsto:chief@example.org", sms.getDataString());
    }

    @Test
    public void specialMessageOpensInItsDialog() throws Exception {
        // A push on the department topic whose message is SpecialMessage makes the app fetch and
        // store the special message.
        Intent push = new Intent().putExtra("from", "/topics/department").putExtra("message", "SpecialMessage");
        Robolectric.buildService(PushNotificationService.class, push).create().startCommand(0, 1);
        waitFor(() -> count(Messages.SPECIAL_MESSAGE_URI, null) == 1);

        // Drawer row 5 holds the special messages.
        RecyclerView list = openList(5);
        list.getChildAt(0).performClick();
        AlertDialog dialog = dialog(SpecialMessageDialog.class);
        assertEquals("Second alarm requested for 123 Main St",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void swipedNoteWhoseSnackbarGoesDeletesExactlyItsPoints() throws Exception {
        waitFor(() -> count(EMGNotes.EMGNOTES_URI, null) == 2);
        // Note 5 is a polygon with several points and note 6 a single point, so the two cases can
        // be told apart.
        int polygonPoints = count(EMGNotes.EMG_POINTS_URI, "5");
        int pointPoints = count(EMGNotes.EMG_POINTS_URI, "6");
        assertTrue(polygonPoints > 1 && pointPoints == 1);

        RecyclerView list = openList(3);
        swipe(list, list.getChildAt(0));
        // Ten seconds of drawn frames let the snackbar time out, and only then is the delete
        // carried out.
        letTimePass(10000);

        waitFor(() -> count(EMGNotes.EMGNOTES_URI, null) == 1);
        String kept = noteIdLeft();
        // The test does not fix which note is listed first, so the deleted one is found from the
        // one that remains.
        String gone = kept.equals("5") ? "6" : "5";
        assertEquals(0, count(EMGNotes.EMG_POINTS_URI, gone));
        // The remaining note keeps every point it had.
        assertEquals(kept.equals("5") ? polygonPoints : pointPoints, count(EMGNotes.EMG_POINTS_URI, kept));
    }

    /** Taps drawer row `row` and waits for its list to show rows. */
    private RecyclerView openList(int row) throws InterruptedException {
        // The position is offset by the header count because performItemClick counts header views;
        // the row is passed as the id.
        activity.mNavigationDrawerFragment.mDrawerList.performItemClick(null,
                row + activity.mNavigationDrawerFragment.mDrawerList.getHeaderViewsCount(), row);
        waitFor(() -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            View view = screen == null ? null : screen.getView();
            // Waits for a fragment with a view whose list has at least one child, since rows are
            // bound asynchronously.
            return view != null && ((RecyclerView) view.findViewById(R.id.recycler_view)).getChildCount() > 0;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.recycler_view);
    }

    private AlertDialog dialog(Class<? extends DialogFragment> type) throws InterruptedException {
        // The dialog fragment is attached asynchronously after the tap, so the test waits before
        // reading its dialog.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (AlertDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(f -> ((DialogFragment) f).getDialog()).findFirst().get();
    }

    /** Runs the clock on with the screen drawn frame by frame, so view animations (the snackbar's) play out. */
    private void letTimePass(int millis) {
        View screen = activity.getWindow().getDecorView();
        // The frames are drawn into an off-screen bitmap the size of the decor view; view
        // animations advance only when drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame and 100 ms of clock per step, so 10000 gives 100 steps.
        for (int t = 0; t < millis; t += 100) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Drags row across most of the list's width, as a finger would. */
    private static void swipe(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts at a tenth of the width, nudges 40 px to start it, then moves to 60% and
        // 90% of the width, 50 ms between events.
        float x = list.getWidth() / 10f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {x, x + 40, x + list.getWidth() / 2f, x + list.getWidth() * 0.8f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, xs[i], y, 0));
        }
        // Lifting at the last x completes the swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + xs.length * 50, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    /** Rows of uri, or of its rows with that note_id. */
    private int count(android.net.Uri uri, String noteId) {
        ContentResolver resolver = activity.getContentResolver();
        // A null noteId counts every row; otherwise only the rows of that note.
        Cursor c = resolver.query(uri, new String[]{"_id"}, noteId == null ? null : "note_id=?",
                noteId == null ? null : new String[]{noteId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String noteIdLeft() {
        Cursor c = activity.getContentResolver().query(EMGNotes.EMGNOTES_URI, new String[]{"note_id"}, null, null, null);
        // Expects at least one note left; on an empty cursor getString would throw.
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        return id;
    }

    @Test
    public void undoAfterLeavingTheMessagesBringsTheMessageBack() throws Exception {
        Intent push = new Intent().putExtra("from", "/topics/department").putExtra("message", "SpecialMessage");
        Robolectric.buildService(PushNotificationService.class, push).create().startCommand(0, 1);
        RecyclerView list = openList(5);
        swipe(list, list.getChildAt(0));
        // The swiped message leaves the list at once while its snackbar is still showing.
        waitFor(() -> list.getChildCount() == 0);
        // Switching lists before undo checks that undo still works after the messages screen has
        // been left.
        openList(2);
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        // Undo clears is_deleted, so the message counts as not deleted again.
        Cursor c = activity.getContentResolver().query(Messages.SPECIAL_MESSAGE_URI, new String[]{"_id"}, "is_deleted=0", null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void messageTheListRefusesIsReportedAsNotSent() throws Exception {
        // A member who may only read list 77.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("reg_acnt", "member@example.org").putString("acnt_password", "secret2").commit();
        // Opens the compose dialog directly for list 77 of department 12, under the heading
        // Officers.
        activity.onShowNewDlMessage("Officers", 12, 77);
        AlertDialog compose = dialog(NewDLMessageDialog.class);
        ((EditText) compose.findViewById(R.id.editText1)).setText("Hose testing Saturday");
        compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Error sending message".equals(ShadowToast.getTextOfLatestToast()));
        // The service still holds only its original message, so nothing was stored.
        assertEquals(1, service.distributionMessages().size());
    }
}
