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
 *  Content provider used to store emergency notes.
 *
 *  The notes and the points outlining each note's area are kept in separate tables. Points belong
 *  to a note through the server's note_id, not through the note row's _id.
 */
public class EMGNotes extends ContentProvider {

	// Provider/database info
	private static final String AUTHORITY = "ecm2.android.providers.EMGNotes";
	/**
	 * This is the database file name SQLiteOpenHelper opens, so changing it starts from an empty
	 * database.
	 */
	public static final String DATABASE_NAME = "EMGNotes";
	/**
	 * Raising this drops and recreates both tables, because onUpgrade has no in-place steps.
	 */
	private static final int DATABASE_VERSION = 1;

	//Table names
	public static final String EMGNOTES_TABLE = "emgnotes";
	public static final String EMG_POINTS_TABLE = "emgpoints";

	//Column names
	/**
	 * The two tables share the names "_id", "note_id" and "latitude", so each shared name needs
	 * only one entry in the projection map.
	 */
	public static final String EMG_ID = "_id";
	public static final String EMG_NOTE_ID = "note_id";
	public static final String EMG_CDID = "cdid";
	public static final String EMG_COMPANY_NAME = "company_name";
	public static final String EMG_NAME = "name";
	public static final String EMG_DESCRIPTION = "description";
	public static final String EMG_TYPE = "type";
	public static final String EMG_LATITUDE = "latitude";
	public static final String EMG_LONGITUDE = "longitude";
	public static final String EMG_READ = "read";
	public static final String EMG_START_DATE = "start_date";
	public static final String EMG_TTL = "ttl";
	public static final String EMG_TEMP_DELETE = "is_deleted";
	public static final String EMG_UPDATED = "updated";
	public static final String POINT_ID = "_id";
	public static final String POINT_NOTE_ID = "note_id";
	public static final String POINT_LATITUDE = "latitude";
	// Spelled this way by every reader and writer of the points table.
	public static final String POINT_LONGITUDE = "logitude";

	//URI EMGNOTES_TABLE
	public static final Uri EMGNOTES_URI = Uri.parse("content://" + AUTHORITY + "/" + EMGNOTES_TABLE);

	public static final Uri EMGNOTES_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + EMGNOTES_TABLE + "/");

	//URI EMG_POINTS_TABLE
	public static final Uri EMG_POINTS_URI = Uri.parse("content://" + AUTHORITY + "/" + EMG_POINTS_TABLE);

	public static final Uri EMG_POINTS_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + EMG_POINTS_TABLE + "/");

	/**
	 * Codes come in pairs: the odd code is a table URI and the next even code is that table URI
	 * with a numeric row id appended.
	 */
	private static final int NOTES = 1;
	private static final int NOTES_ID = 2;
	private static final int POINTS = 3;
	private static final int POINTS_ID = 4;

	private static final UriMatcher uriMatcher;

    static{
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, EMGNOTES_TABLE, NOTES);
            uriMatcher.addURI(AUTHORITY, EMGNOTES_TABLE + "/#", NOTES_ID);
            uriMatcher.addURI(AUTHORITY, EMG_POINTS_TABLE, POINTS);
            uriMatcher.addURI(AUTHORITY, EMG_POINTS_TABLE + "/#", POINTS_ID);
    }

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * A single identity projection map serves both tables. SQLiteQueryBuilder rejects any
     * requested column not listed here, so a new column must go into this map as well as into the
     * schema.
     */
    private static final HashMap<String, String> mMap;

    static{
    		mMap = new HashMap<String, String>();
            mMap.put(EMG_ID, EMG_ID);
            mMap.put(EMG_NOTE_ID, EMG_NOTE_ID);
            mMap.put(EMG_CDID, EMG_CDID);
            mMap.put(EMG_COMPANY_NAME, EMG_COMPANY_NAME);
            mMap.put(EMG_NAME, EMG_NAME);
            mMap.put(EMG_DESCRIPTION, EMG_DESCRIPTION);
            mMap.put(EMG_TYPE, EMG_TYPE);
            mMap.put(EMG_LATITUDE, EMG_LATITUDE);
            mMap.put(EMG_LONGITUDE, EMG_LONGITUDE);
            mMap.put(EMG_READ, EMG_READ);
            mMap.put(EMG_START_DATE, EMG_START_DATE);
            mMap.put(EMG_TTL, EMG_TTL);
            mMap.put(EMG_TEMP_DELETE, EMG_TEMP_DELETE);
            mMap.put(EMG_UPDATED, EMG_UPDATED);

            mMap.put(POINT_LONGITUDE, POINT_LONGITUDE);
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
                case NOTES:
                        count = db.delete(EMGNOTES_TABLE, selection, selectionArgs);
                        break;
                case NOTES_ID:
                        count = db.delete(EMGNOTES_TABLE, rowSelection(EMG_ID, selection), rowSelectionArgs(uri, selectionArgs));
                        break;
                case POINTS:
                        count = db.delete(EMG_POINTS_TABLE, selection, selectionArgs);
                        break;
                case POINTS_ID:
                        count = db.delete(EMG_POINTS_TABLE, rowSelection(POINT_ID, selection), rowSelectionArgs(uri, selectionArgs));
                        break;
                default:
                        break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * Only table URIs insert. A row URI or an unknown URI returns null without writing or
	 * notifying.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri rowUri = null;
		switch (uriMatcher.match(uri)) {

		case NOTES:
			rowID = db.insert(EMGNOTES_TABLE, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id is raised as
			// SQLException instead of returning a URI for a row that does not exist.
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(EMGNOTES_URI_BASE, rowID);
				// The change is reported on the new row's URI. Observers of the table URI hear it
				// only if they registered for descendants, as loaders' cursors do.
				getContext().getContentResolver().notifyChange(rowUri, null);

			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		case POINTS:
			rowID = db.insert(EMG_POINTS_TABLE, null, values);
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(EMG_POINTS_URI_BASE, rowID);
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
		qb.setProjectionMap(mMap);
        switch (uriMatcher.match(uri)) {
        case NOTES:
        	qb.setTables(EMGNOTES_TABLE);
        	break;
        case NOTES_ID:
        	qb.setTables(EMGNOTES_TABLE);
        	selection = rowSelection(EMG_ID, selection);
        	selectionArgs = rowSelectionArgs(uri, selectionArgs);
        	break;
        case POINTS:
        	qb.setTables(EMG_POINTS_TABLE);
        	break;
        case POINTS_ID:
        	qb.setTables(EMG_POINTS_TABLE);
        	selection = rowSelection(POINT_ID, selection);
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
        case NOTES:
                count = db.update(EMGNOTES_TABLE, values, selection, selectionArgs);
                break;
        case NOTES_ID:
                count = db.update(EMGNOTES_TABLE, values, rowSelection(EMG_ID, selection), rowSelectionArgs(uri, selectionArgs));
                break;
        case POINTS:
                count = db.update(EMG_POINTS_TABLE, values, selection, selectionArgs);
                break;
        case POINTS_ID:
                count = db.update(EMG_POINTS_TABLE, values, rowSelection(POINT_ID, selection), rowSelectionArgs(uri, selectionArgs));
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
	private static String rowSelection(String idColumn, String selection) {
		return idColumn + " = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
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
	 * Opens the EMGNotes database and keeps its two tables at the current schema.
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
                    Log.w("EMGNotes", "Upgrading database from version " + oldVersion
                                    + " to " + newVersion + ", which will destroy all old data");
                    db.execSQL("DROP TABLE IF EXISTS " + EMGNOTES_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + EMG_POINTS_TABLE);
                    onCreate(db);
            }

    		/***********Begin the table schema definition*********/

            private void createTables(SQLiteDatabase db){
                    // note_id is text: readers convert it with toLong or getLong, and selections
                    // compare it either with a bound string or with a bare number, which SQLite
                    // turns into text for a TEXT column. Coordinates are written as decimal
                    // strings and stored as REAL.
                    db.execSQL("CREATE TABLE " + EMGNOTES_TABLE + "(" +
                                   EMG_ID + " integer primary key autoincrement, " +
                                   EMG_NOTE_ID + " TEXT, " +
                                   EMG_CDID + " INTEGER, " +
                                   EMG_COMPANY_NAME + " TEXT, " +
                                   EMG_NAME + " TEXT, " +
                                   EMG_DESCRIPTION + " TEXT, " +
                                   EMG_TYPE + " TEXT, " +
                                   EMG_LATITUDE + " REAL, " +
                                   EMG_LONGITUDE + " REAL, " +
                                   EMG_READ + " INTEGER, " +
                                   EMG_START_DATE + " TEXT, " +
                                   EMG_TTL + " TEXT, " +
                                   EMG_TEMP_DELETE + " INTEGER, " +
                                   EMG_UPDATED + " TEXT" +
                                   ");");
                    db.execSQL("CREATE TABLE " + EMG_POINTS_TABLE + "(" +
                                    POINT_ID + " integer primary key autoincrement, " +
                                    POINT_NOTE_ID + " TEXT, " +
                                    POINT_LATITUDE + " REAL, " +
                                    POINT_LONGITUDE + " REAL" +
                                    ");");
            }
    		/***********End the table schema definition*********/
    }

}
