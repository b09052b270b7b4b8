package ecm2.android.Providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 *  Content provider used to store the departments' calendar events.
 */
public class CalendarEvents extends ContentProvider {

	// Provider/database info
	private static final String AUTHORITY = "ecm2.android.providers.CalendarEvents";
	/**
	 * This is the database file name SQLiteOpenHelper opens, so changing it starts from an empty
	 * database.
	 */
	public static final String DATABASE_NAME = "CalendarEvents";
	/**
	 * Raising this drops and recreates the events table, because onUpgrade has no in-place steps.
	 */
	private static final int DATABASE_VERSION = 1;

	//Table names
	public static final String EVENTS_TABLE = "events";

	//Column names
	public static final String EVENT_ID = "_id";
	public static final String EVENT_ECM2ID = "ecm2id";
	public static final String EVENT_CDID = "cdid";
	public static final String EVENT_COMPANY_NAME = "company_name";
	public static final String EVENT_SUBJECT = "subject";
	public static final String EVENT_BODY = "body";
	/**
	 * Start and end are kept twice: as local text ("yyyy-MM-dd'T'HH:mmZ") for display and as epoch
	 * milliseconds for the range selections.
	 */
	public static final String EVENT_START_DATE = "start_date";
	public static final String EVENT_END_DATE = "end_date";
	public static final String EVENT_START_MILL = "start_mill";
	public static final String EVENT_END_MILL = "end_mill";
	public static final String EVENT_UPDATED = "updated";
	public static final String EVENT_READ = "read";

	//URI EVENTS_TABLE
	public static final Uri EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_TABLE);

	public static final Uri EVENTS_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_TABLE + "/");

	/**
	 * EVENTS matches the table URI and EVENTS_ID the table URI with a numeric row id appended.
	 */
	private static final int EVENTS = 1;
	private static final int EVENTS_ID = 2;

	private static final UriMatcher uriMatcher;

    static{
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, EVENTS_TABLE, EVENTS);
            uriMatcher.addURI(AUTHORITY, EVENTS_TABLE + "/#", EVENTS_ID);
    }

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * This is an identity projection map for the events columns. SQLiteQueryBuilder rejects any
     * requested column not listed here, so a new column must go into this map as well as into the
     * schema.
     */
    private static final HashMap<String, String> mMap;

    static{
    		mMap = new HashMap<String, String>();
            mMap.put(EVENT_ID, EVENT_ID);
            mMap.put(EVENT_ECM2ID, EVENT_ECM2ID);
            mMap.put(EVENT_CDID, EVENT_CDID);
            mMap.put(EVENT_COMPANY_NAME, EVENT_COMPANY_NAME);
            mMap.put(EVENT_SUBJECT, EVENT_SUBJECT);
            mMap.put(EVENT_BODY, EVENT_BODY);
            mMap.put(EVENT_START_DATE, EVENT_START_DATE);
            mMap.put(EVENT_END_DATE, EVENT_END_DATE);
            mMap.put(EVENT_START_MILL, EVENT_START_MILL);
            mMap.put(EVENT_END_MILL, EVENT_END_MILL);
            mMap.put(EVENT_UPDATED, EVENT_UPDATED);
            mMap.put(EVENT_READ, EVENT_READ);
    }

	/**
	 * A table URI deletes with the caller's selection. A row URI deletes by id, ANDed with any
	 * selection in parentheses. An unmatched URI deletes nothing and returns 0, but observers of
	 * that URI are still notified.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
        switch (uriMatcher.match(uri))
        {
                case EVENTS:
                        count = db.delete(EVENTS_TABLE, selection, selectionArgs);
                        break;
                case EVENTS_ID:
                        count = db.delete(EVENTS_TABLE, rowSelection(selection), rowSelectionArgs(uri, selectionArgs));
                        break;
                default:
                        break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * Only the table URI inserts. A row URI or an unknown URI returns null without writing or
	 * notifying.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri rowUri = null;
		switch (uriMatcher.match(uri)) {

		case EVENTS:
			rowID = db.insert(EVENTS_TABLE, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id is raised as
			// SQLException instead of returning a URI for a row that does not exist.
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(EVENTS_URI_BASE, rowID);
				// The change is reported on the new row's URI. Observers of the table URI hear it
				// only if they registered for descendants, as loaders' cursors do.
				getContext().getContentResolver().notifyChange(rowUri, null);

			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		default:
		}

		return rowUri;
	}

	/**
	 * Opening the writable database here runs the helper's onCreate or onUpgrade when the provider
	 * starts. A null database returns false, which reports the provider as not loaded.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DBHelper = new DatabaseHelper(context);
		db = DBHelper.getWritableDatabase();
		return (db == null)? false:true;
	}

	/**
	 * A row URI reads that row only, ANDed with any selection. The cursor is registered on the
	 * request URI, so it refreshes on changes notified for that URI or any row below it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(EVENTS_TABLE);
		qb.setProjectionMap(mMap);
        switch (uriMatcher.match(uri)) {
        case EVENTS:
        	break;
        case EVENTS_ID:
        	selection = rowSelection(selection);
        	selectionArgs = rowSelectionArgs(uri, selectionArgs);
        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * This uses the same id-plus-selection rule as delete. No matching row returns 0. An unmatched
	 * URI updates nothing but still notifies.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
        switch (uriMatcher.match(uri)){
        case EVENTS:
                count = db.update(EVENTS_TABLE, values, selection, selectionArgs);
                break;
        case EVENTS_ID:
                count = db.update(EVENTS_TABLE, values, rowSelection(selection), rowSelectionArgs(uri, selectionArgs));
                break;
        default:

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * For example, selection "read = 1" becomes "_id = ? AND (read = 1)". The parentheses keep an
	 * OR inside the selection from widening the id filter.
	 */
	private static String rowSelection(String selection) {
		return EVENT_ID + " = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	}

	/**
	 * The row id from the URI goes first, matching the "?" that rowSelection puts first.
	 */
	private static String[] rowSelectionArgs(Uri uri, String[] selectionArgs) {
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[extra + 1];
		args[0] = uri.getPathSegments().get(1);
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}

	/**
	 * Opens the CalendarEvents database and keeps its table at the current schema.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
            DatabaseHelper(Context context){
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                    createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
                    Log.w("CalendarEvents", "Upgrading database from version " + oldVersion
                                    + " to " + newVersion + ", which will destroy all old data");
                    db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
                    onCreate(db);
            }

    		/***********Begin the table schema definition*********/

            private void createTables(SQLiteDatabase db){
                    // start_mill and end_mill are INTEGER, so a selection such as "end_mill < ?"
                    // with a bound string compares numerically: SQLite converts the string to the
                    // column's affinity.
                    db.execSQL("CREATE TABLE " + EVENTS_TABLE + "(" +
                                   EVENT_ID + " integer primary key autoincrement, " +
                                   EVENT_ECM2ID + " INTEGER, " +
                                   EVENT_CDID + " INTEGER, " +
                                   EVENT_COMPANY_NAME + " TEXT, " +
                                   EVENT_SUBJECT + " TEXT, " +
                                   EVENT_BODY + " TEXT, " +
                                   EVENT_START_DATE + " TEXT, " +
                                   EVENT_END_DATE + " TEXT, " +
                                   EVENT_START_MILL + " INTEGER, " +
                                   EVENT_END_MILL + " INTEGER, " +
                                   EVENT_UPDATED + " TEXT, " +
                                   EVENT_READ + " INTEGER" +
                                   ");");
            }
    		/***********End the table schema definition*********/
    }

}
