/*
 * The app's content providers are driven through the application ContentResolver, the same way the
 * app calls them. Tests insert, update, delete and query emergency notes and their points,
 * calendar events, and several other tables by row URI, and also cover a database upgrade and an
 * availability write made through PermissionRepository. A ContentObserver registered per test
 * collects notified URIs into changes, so each write's notification can be checked. Rows are read
 * back with AppTestSupport.rows, and the expectations give each row as its column values joined by
 * "|".
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ecm2.android.Providers.CalendarEvents;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.Providers.Messages;
import ecm2.android.Providers.StationTones;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;
import ecm2.android.Repositories.PermissionRepository;
import ecm2.android.Values.Availability;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emergency-note and calendar providers, written and read through a ContentResolver as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private ContentResolver resolver;
    /**
     * Filled by the observer callback and cleared inside a test whenever only later notifications
     * should be checked. With a null Handler the observer is called on the notifying thread, so an
     * assertion right after a write can already see the URI.
     */
    private final List<Uri> changes = new ArrayList<>();

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void observe(Uri uri) {
        // Passing true for descendants means that notifications for row URIs under the observed
        // table URI also arrive, and the two-argument onChange receives the exact URI that was
        // notified.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
    }

    /**
     * Builds the smallest note row these tests need. The ttl is stored as text with a numeric UTC
     * offset.
     */
    private static ContentValues note(long noteId, String name) {
        ContentValues values = new ContentValues();
        values.put("note_id", noteId);
        values.put("name", name);
        values.put("read", 0);
        values.put("ttl", "2031-12-31T23:59:00-0500");
        return values;
    }

    @Test
    public void emgNotesWritesNotesByRowUriAndPointsByNoteId() {
        observe(EMGNotes.EMGNOTES_URI);
        // Insert returns a row URI made of EMGNOTES_URI_BASE plus the new row id, and that row URI
        // is the one notified.
        Uri first = resolver.insert(EMGNotes.EMGNOTES_URI, note(5, "Flooded underpass"));
        Uri second = resolver.insert(EMGNotes.EMGNOTES_URI, note(6, "Hydrant out of service"));
        String firstId = first.getLastPathSegment();
        assertEquals(Uri.parse(EMGNotes.EMGNOTES_URI_BASE + firstId), first);
        assertTrue(changes.contains(first));

        ContentValues read = new ContentValues();
        read.put("read", 1);
        // An update through a row URI touches only that row, so the count is 1 even though note 6
        // exists.
        assertEquals(1, resolver.update(first, read, null, null));
        assertTrue(changes.contains(first));
        String[] columns = {"note_id", "name", "read"};
        assertEquals(List.of("5|Flooded underpass|1"), rows(first, columns, null));
        assertEquals(List.of("5|Flooded underpass|1", "6|Hydrant out of service|0"),
                rows(EMGNotes.EMGNOTES_URI, columns, null));

        ContentValues point = new ContentValues();
        point.put("note_id", 5L);
        point.put("latitude", "40.105");
        // The column is spelled "logitude" in the points table, and the same spelling is used
        // wherever points are read. A point links to its note through note_id (5), not through the
        // note's row id.
        point.put("logitude", "-75.21");
        resolver.insert(EMGNotes.EMG_POINTS_URI, point);
        assertEquals(List.of("40.105|-75.21"),
                rows(EMGNotes.EMG_POINTS_URI, new String[]{"latitude", "logitude"}, "note_id=?", "5"));

        changes.clear();
        // A delete through a row URI removes only that row. Reading the second row URI afterwards
        // still returns note 6.
        assertEquals(1, resolver.delete(first, null, null));
        assertTrue(changes.contains(first));
        assertEquals(List.of("6|Hydrant out of service|0"), rows(EMGNotes.EMGNOTES_URI, columns, null));
        assertEquals(List.of("6|Hydrant out of service|0"), rows(second, columns, null));
    }

    @Test
    public void calendarEventsWritesEventsAndSelectsByMillisNumerically() {
        observe(CalendarEvents.EVENTS_URI);
        // The two end times bracket the present: 999999999999 ms falls in 2001 and 1900000000000
        // ms falls in 2030. The delete below therefore removes only the first event.
        long now = System.currentTimeMillis();
        ContentValues past = new ContentValues();
        past.put("ecm2id", 899L);
        past.put("subject", "Annual banquet");
        past.put("end_mill", 999999999999L);
        ContentValues coming = new ContentValues();
        coming.put("ecm2id", 900L);
        coming.put("subject", "Drill");
        coming.put("end_mill", 1900000000000L);
        Uri pastRow = resolver.insert(CalendarEvents.EVENTS_URI, past);
        resolver.insert(CalendarEvents.EVENTS_URI, coming);
        assertTrue(changes.contains(pastRow));

        ContentValues subject = new ContentValues();
        subject.put("subject", "Monthly drill");
        changes.clear();
        // An update by selection on the table URI is expected to notify the table URI itself,
        // exactly once.
        assertEquals(1, resolver.update(CalendarEvents.EVENTS_URI, subject, "ecm2id = ?", new String[]{"900"}));
        assertEquals(List.of(CalendarEvents.EVENTS_URI), changes);
        String[] columns = {"ecm2id", "subject"};
        assertEquals(List.of("899|Annual banquet", "900|Monthly drill"), rows(CalendarEvents.EVENTS_URI, columns, null));

        // As the calendar cleanup deletes: the bound text is compared as a number ("999..." > "17..." as text).
        assertEquals(1, resolver.delete(CalendarEvents.EVENTS_URI, "end_mill < ?", new String[]{"" + now}));
        assertEquals(List.of("900|Monthly drill"), rows(CalendarEvents.EVENTS_URI, columns, null));
    }

    @Test
    public void rowUrisReadTheirRowWithTheCallersSelection() {
        // Tables and columns are paired by index, and each column is a text column of its table.
        // The row URI from the second insert must limit the query to that row while still applying
        // the caller's selection, which both rows pass.
        Uri[] tables = {Stations.STATION_URI, StatusList.STATUS_URI, StationTones.STATION_TONES_URI, Messages.INCIDENTS_URI,
                Messages.DIST_URI, Messages.TEMP_URI, Messages.SPECIAL_MESSAGE_URI};
        String[] columns = {"name", "name", "inc_tone", "message", "subject", "message", "title"};
        for (int i = 0; i < tables.length; i++) {
            ContentValues values = new ContentValues();
            values.put(columns[i], "first");
            resolver.insert(tables[i], values);
            values.put(columns[i], "second");
            Uri row = resolver.insert(tables[i], values);
            assertEquals(List.of("second"), rows(row, new String[]{columns[i]}, columns[i] + " <> ?", "third"));
        }
    }

    @Test
    public void messagesUpgradedFromVersion10StoreTheResponse() {
        // Builds a version-10 Messages database whose Incidents table has no response column. The
        // provider opening this file has to upgrade it, and the insert below then needs the
        // response column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Messages"), null);
        old.execSQL("DROP TABLE IF EXISTS Incidents");
        old.execSQL("CREATE TABLE Incidents(_id integer primary key autoincrement, message TEXT)");
        old.setVersion(10);
        old.close();
        // Creates the provider after the file is prepared, so it opens the old schema instead of
        // creating a fresh one.
        Messages messages = Robolectric.setupContentProvider(Messages.class);
        ContentValues values = new ContentValues();
        values.put("response", "Responding");
        messages.insert(Messages.INCIDENTS_URI, values);
        assertEquals(List.of("Responding"), rows(Messages.INCIDENTS_URI, new String[]{"response"}, null));
    }

    @Test
    public void availabilityOfAMemberWithoutGroupIsWrittenForThatMemberAlone() throws Exception {
        // Two members whose rows have no group column, both starting at od 1.
        for (int ueid : new int[]{345, 346}) {
            ContentValues member = new ContentValues();
            member.put("ueid", ueid);
            member.put("od", 1);
            resolver.insert(StatusList.STATUS_URI, member);
        }
        new PermissionRepository(resolver).updateAvailability(Availability.Off, 345);
        // Only member 345's row changes to od 3, and member 346 keeps 1.
        assertEquals(List.of("345|3", "346|1"), rows(StatusList.STATUS_URI, new String[]{"ueid", "od"}, null));
    }
}
