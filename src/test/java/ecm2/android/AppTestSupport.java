package ecm2.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import ecm2.stub.DepartmentWebService;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the web-service stand-in with its sample data, waiting for the app's background work, reading a table, tapping a setting and the services the app starts. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in where R.string.webservice_url points, with a fresh copy of the sample data. */
    public static DepartmentWebService startWebService() throws Exception {
        return DepartmentWebService.start(Paths.get("stubs/webservice/sample-data.xml"), DepartmentWebService.DEFAULT_PORT);
    }

    /** The rows of uri in _id order, each as its columns' values joined by "|". */
    public static List<String> rows(Uri uri, String[] columns, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, selection, args, "_id")) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    row.add(c.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    /** Runs the main looper until the condition holds (the app's requests run on RxJava's io threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Taps the preference with key on a settings screen's list. */
    public static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The next start of kind the app queues, skipping the others. */
    public static Intent nextStartedService(Class<?> kind) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = startedService(kind)) != null);
        return found[0];
    }

    private static Intent startedService(Class<?> kind) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName())) {
                return next;
            }
        }
        return null;
    }
}
