/*
 * Drives MainActivity's calendar screens under Robolectric against a locally started
 * DepartmentWebService. setUp stores an account in the default preferences, launches the app,
 * waits until ECM2APIService's calendar subject emits the startup sync result, then opens drawer
 * row 4 so the container holds CalendarFrag. Each test then goes from the month view to the day
 * view, the list or the event dialog, and reads results back through the fragment container, the
 * dialog fragments and the events content provider. Helpers draw frames and dispatch touches so
 * WeekView lays events out as on screen, and reflection reads where it drew them.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alamkanak.weekview.WeekView;
import com.telerik.widget.calendar.RadCalendarView;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Dialogs.CalendarEventDialog;
import ecm2.android.Fragments.CalendarFrag;
import ecm2.android.Fragments.CalendarListFrag;
import ecm2.android.Fragments.DayFrag;
import ecm2.android.Models.CalendarEvent;
import ecm2.android.Providers.CalendarEvents;
import ecm2.stub.DepartmentWebService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calendar screens of a registered app, with the stand-in's event 900 (03/20/2030 7 to 9 PM, New York). */
@RunWith(RobolectricTestRunner.class)
// Tall enough for the day view to show the whole day, evening events included.
@Config(qualifiers = "w411dp-h1400dp")
public class CalendarTest {
    /**
     * The event's times are fixed in New York time, so converting them here keeps the expected
     * epoch millis the same whatever the JVM's default zone is.
     */
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    /**
     * Start and end are two hours apart; the insert-intent test compares these exact millis with
     * the beginTime and endTime extras.
     */
    private static final long DRILL_START = ZonedDateTime.of(2030, 3, 20, 19, 0, 0, 0, NEW_YORK).toInstant().toEpochMilli();
    private static final long DRILL_END = ZonedDateTime.of(2030, 3, 20, 21, 0, 0, 0, NEW_YORK).toInstant().toEpochMilli();

    /**
     * Set to null by a test that stops the service itself, which tells tearDown not to stop it a
     * second time.
     */
    private DepartmentWebService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the activity so the sync that runs at launch finds the service answering.
        service = AppTestSupport.startWebService();
        // commit() writes synchronously, so the credentials are in place before the activity is
        // built below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("reg_acnt", "chief@example.org").putString("acnt_password", "secret1").commit();
        AtomicBoolean synced = new AtomicBoolean();
        // Subscribed before launch so the startup sync's result is not missed; any emitted result
        // sets the flag.
        ECM2APIService.getShared().getCalendarSubject().subscribe(result -> synced.set(true));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ecm2.android");
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor(synced::get);
        // ListView positions count header views while the adapter id does not, so the header count
        // is added to reach adapter row 4.
        activity.mNavigationDrawerFragment.mDrawerList.performItemClick(null,
                4 + activity.mNavigationDrawerFragment.mDrawerList.getHeaderViewsCount(), 4);
        // Fragment replacement is asynchronous; waiting for the view too ensures findViewById on
        // it works in the tests.
        waitFor(() -> screen() instanceof CalendarFrag && screen().getView() != null);
    }

    @After
    public void tearDown() {
        // A test that takes the service offline stops it and nulls the field, so this runs only
        // when the service is still up.
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void dayWithAnEventOpensTheDayViewShowingItAndTheEventOpensItsDialog() throws Exception {
        RadCalendarView month = screen().getView().findViewById(R.id.calendarView);
        // The month's adapter fills once events are read from the store; a count of one is event
        // 900 alone.
        waitFor(() -> month.getEventAdapter().getEvents().size() == 1);
        // Clicking the event's date is what switches the container from CalendarFrag to DayFrag.
        month.performDateClick(DRILL_START);
        waitFor(() -> screen() instanceof DayFrag && screen().getView() != null);

        WeekView week = screen().getView().findViewById(R.id.weekView);
        // WeekView scrolls to the day and computes its event rectangles only while drawing, so a
        // second of drawn frames lets both settle before they are read.
        letTimePass(1000);
        Calendar shown = week.getFirstVisibleDay();
        Calendar drill = Calendar.getInstance();
        drill.setTimeInMillis(DRILL_START);
        // Both sides use Calendar in the JVM's default zone, so the day-of-year values are
        // comparable.
        assertEquals(drill.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
        // The day view's events carry the provider row id, not the web service's ecm2id, hence the
        // lookup through drillRowId.
        RectF drawn = drawnEvent(week, drillRowId());
        assertNotNull("the day view shows the event", drawn);

        // Tapping the centre of the drawn rectangle lands on the event rather than on empty time.
        tap(week, drawn.centerX(), drawn.centerY());
        AlertDialog dialog = dialog();
        assertEquals("Monthly drill", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void listHoldsTheFutureEventAndNotOneThatHasEnded() throws Exception {
        // An event stored by an earlier sync that has ended since; offline, no sync clears it first.
        Date start = new Date(System.currentTimeMillis() - 3 * 3600_000L);
        // The event ran from three hours ago until one hour ago, so it has already ended when the
        // list is built.
        Date end = new Date(System.currentTimeMillis() - 3600_000L);
        // Written straight into the events provider, with no sync involved.
        activity.getContentResolver().insert(CalendarEvents.EVENTS_URI,
                new CalendarEvent(950, 12, "Station 12", "Hose testing", "Main", start, end, start).getContentValues());
        // With the service down no later sync rewrites the table; nulling the field keeps tearDown
        // from stopping it again.
        service.stop();
        service = null;

        ListView list = openList();
        // Exactly one row: the ended event is dropped and event 900 remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Monthly drill", ((TextView) list.getChildAt(0).findViewById(R.id.staCalSubj)).getText().toString());
    }

    @Test
    public void addToCalendarStartsTheInsertIntentWithTitleAndTimes() throws Exception {
        ListView list = openList();
        // The first row is event 900; clicking it opens CalendarEventDialog, whose positive button
        // asks to add the event to the device calendar.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler, which records the activity start read next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        // ACTION_EDIT with the calendar event item type is the calendar provider's insert form;
        // title, beginTime and endTime are CalendarContract's extra keys.
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals("Monthly drill", insert.getStringExtra("title"));
        assertEquals(DRILL_START, insert.getLongExtra("beginTime", 0));
        assertEquals(DRILL_END, insert.getLongExtra("endTime", 0));
    }

    @Test
    public void eventGoneFromTheStoreShowsADialogSayingSo() throws Exception {
        // An id that matches no stored event, so the click finds nothing to show and the dialog
        // reports it instead.
        activity.onEventClick(-1);
        assertEquals("This event is no longer available", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eventWithoutADateLeavesTheOthersOnTheMonth() throws Exception {
        Date start = new Date(System.currentTimeMillis() + 3600_000L);
        // Built as a normal event, then start_date is nulled in its values so the stored row has
        // no date the month can place it on.
        ContentValues undated = new CalendarEvent(951, 12, "Station 12", "Pump drill", "Main", start, start, start).getContentValues();
        undated.putNull("start_date");
        activity.getContentResolver().insert(CalendarEvents.EVENTS_URI, undated);
        // A second event one hour ahead, with a date, to show that the other events still load
        // beside the undated one.
        activity.getContentResolver().insert(CalendarEvents.EVENTS_URI,
                new CalendarEvent(950, 12, "Station 12", "Hose testing", "Main", start, start, start).getContentValues());
        // Kept so the wait below needs a new CalendarFrag built after the inserts, not the one
        // left from setUp.
        Fragment before = screen();
        activity.mNavigationDrawerFragment.mDrawerList.performItemClick(null,
                4 + activity.mNavigationDrawerFragment.mDrawerList.getHeaderViewsCount(), 4);
        waitFor(() -> screen() != before && screen() instanceof CalendarFrag && screen().getView() != null);
        RadCalendarView month = screen().getView().findViewById(R.id.calendarView);
        // Two events: event 900 from the startup sync and the dated 950; the undated row adds
        // none.
        waitFor(() -> month.getEventAdapter().getEvents().size() == 2);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The month menu's list item, then the list once it shows rows. */
    private ListView openList() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.list);
        // A child count above zero means the list has laid out rows, so getChildAt(0) in the tests
        // is not null.
        waitFor(() -> screen() instanceof CalendarListFrag && screen().getView() != null
                && ((CalendarListFrag) screen()).getListView().getChildCount() > 0);
        return ((CalendarListFrag) screen()).getListView();
    }

    private AlertDialog dialog() throws InterruptedException {
        // The dialog is shown as a DialogFragment, so the wait is on the fragment manager, then
        // its Dialog is taken.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CalendarEventDialog));
        return (AlertDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalendarEventDialog).map(f -> ((DialogFragment) f).getDialog()).findFirst().get();
    }

    private long drillRowId() {
        // Finds event 900's provider row id by its ecm2id column; the sync must already have
        // stored it, as the cursor is read without checking moveToFirst.
        Cursor c = activity.getContentResolver().query(CalendarEvents.EVENTS_URI, new String[]{"_id"},
                "ecm2id=?", new String[]{"900"}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Runs the clock on with the screen drawn frame by frame, as a device shows it. */
    private void letTimePass(int millis) {
        View root = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view so each draw covers the whole window; the sizes are
        // nonzero only because setup already laid the window out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Draw, then move the looper clock 100 ms: 1000 ms gives ten draws, and the final draw
        // renders the state after the last step.
        for (int t = 0; t < millis; t += 100) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        root.draw(canvas);
    }

    /** Where the week view last drew the event with row id, or null (the view keeps this to itself). */
    private static RectF drawnEvent(WeekView week, long id) throws Exception {
        // mEventRects is private to WeekView; each entry pairs a WeekViewEvent with the RectF it
        // was drawn in, and entries whose rectF is null are skipped.
        Field rects = WeekView.class.getDeclaredField("mEventRects");
        rects.setAccessible(true);
        for (Object rect : (List<?>) rects.get(week)) {
            // getField finds only public fields; setAccessible is still called so the reads work
            // whatever access the nested class has.
            Field event = rect.getClass().getField("originalEvent");
            Field drawn = rect.getClass().getField("rectF");
            event.setAccessible(true);
            drawn.setAccessible(true);
            if (((com.alamkanak.weekview.WeekViewEvent) event.get(rect)).getId() == id && drawn.get(rect) != null) {
                return (RectF) drawn.get(rect);
            }
        }
        return null;
    }

    /**
     * A down and an up 50 ms apart at the same point make one tap; idling 500 ms then lets the
     * click and the dialog it shows run.
     */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
