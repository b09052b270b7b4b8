/*
 * Serves the Status table of a SQLite database through a content provider, addressed by one table
 * URI and by per-row "/#" URIs. onCreate opens a single writable handle through the nested helper,
 * which is shared by query, insert, update and delete. Each call routes on the UriMatcher code,
 * and row URIs add an _id filter ahead of any caller selection. When the stored schema version is
 * older, upgrading keeps existing rows and only adds the distribution_header column if a table
 * lacks it.
 */
package ecm2.android.Providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class StatusList extends ContentProvider {

	private static final String AUTHORITY = "ecm2.android.providers.StatusList";
	public static final String DATABASE_NAME = "StatusList";
	public static final String STATUS_LIST_TABLE = "Status";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on databases stored at a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 21;
	public static final Uri STATUS_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + STATUS_LIST_TABLE);
	public static final Uri STATUS_URI_BASE = Uri.parse("content://"
			+ AUTHORITY + "/" + STATUS_LIST_TABLE + "/");
	private SQLiteDatabase db;

	// Status Table Columns
	public static final String STATUS_ID = "_id";
	public static final String STATUS_ECM2ID = "ecm2id";
	public static final String STATUS_NAME = "name";
	public static final String STATUS_STATION_ID = "station_id";
	public static final String STATUS_PERMISSIONS = "permissions";
	public static final String STATUS_TYPE = "type";
	public static final String STATUS_STATUS = "status";
	public static final String STATUS_OD = "od";
	public static final String STATUS_UEID = "ueid";
	public static final String STATUS_LATITUDE = "lat";
	public static final String STATUS_LONGITUDE = "lng";
	public static final String STATUS_CODE = "code";
	public static final String STATUS_DEFAULT_STATION = "dftstation";
	public static final String STATUS_DEPARTMENT = "dept";
	public static final String STATUS_PIN = "pinCode";
    public static final String STATUS_HEADER = "distribution_header";

	private DatabaseHelper DBHelper;

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the whole Status table. Code 2 requires a numeric id segment such as
		// ".../Status/12".
		uriMatcher.addURI(AUTHORITY, STATUS_LIST_TABLE, 1);
		uriMatcher.addURI(AUTHORITY, STATUS_LIST_TABLE + "/#", 2);
	}

	public StatusList() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletedRecords = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			deletedRecords = db
					.delete(STATUS_LIST_TABLE, selection, selectionArgs);
			break;
		case 2:
			// For ".../Status/12" the segments are ["Status", "12"]. With selection "type=?" the
			// resulting where clause is "_id = 12 AND (type=?)".
			String segment = uri.getPathSegments().get(1);
			deletedRecords = db.delete(STATUS_LIST_TABLE, STATUS_ID + " = "
					+ segment
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;
		default:
			break;
		}
		// Fires on the requested URI whether or not any row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedRecords;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case 1:
			// insert returns -1 when the row cannot be written, and that case becomes an
			// SQLException.
			long rowId = db.insert(STATUS_LIST_TABLE, null, values);
			if (rowId > 0) {
				// Builds the new row's URI, such as ".../Status/3", which is both the return value
				// and the URI observers are notified on.
				Uri uriResult = ContentUris.withAppendedId(STATUS_URI_BASE,
						rowId);
				getContext().getContentResolver().notifyChange(uriResult, null);
				return uriResult;
			}
			throw new SQLException("Failed to insert row into " + uri);
		default:
			break;
		}
		// Only the table URI inserts; other URIs return null without writing.
		return null;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		DBHelper = new DatabaseHelper(context);
		// The first open runs DatabaseHelper.onCreate; an older stored version runs onUpgrade
		// instead.
		db = DBHelper.getWritableDatabase();
		return (db != null);
	}

	/**
	 * Identity projection map covering every column, including distribution_header, used only for
	 * table-URI queries.
	 */
	private static final HashMap<String, String> mMap;
	static {
		mMap = new HashMap<String, String>();
		mMap.put(STATUS_ECM2ID, STATUS_ECM2ID);
		mMap.put(STATUS_ID, STATUS_ID);
		mMap.put(STATUS_NAME, STATUS_NAME);
		mMap.put(STATUS_PERMISSIONS, STATUS_PERMISSIONS);
		mMap.put(STATUS_STATION_ID, STATUS_STATION_ID);
		mMap.put(STATUS_TYPE, STATUS_TYPE);
		mMap.put(STATUS_STATUS, STATUS_STATUS);
		mMap.put(STATUS_OD, STATUS_OD);
		mMap.put(STATUS_UEID, STATUS_UEID);
		mMap.put(STATUS_LATITUDE, STATUS_LATITUDE);
		mMap.put(STATUS_LONGITUDE, STATUS_LONGITUDE);
		mMap.put(STATUS_CODE, STATUS_CODE);
		mMap.put(STATUS_DEFAULT_STATION, STATUS_DEFAULT_STATION);
		mMap.put(STATUS_DEPARTMENT, STATUS_DEPARTMENT);
		mMap.put(STATUS_PIN, STATUS_PIN);
        mMap.put(STATUS_HEADER, STATUS_HEADER);
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables(STATUS_LIST_TABLE);
			qb.setProjectionMap(mMap);
			break;
		case 2:
			qb.setTables(STATUS_LIST_TABLE);
			// The appended "_id = ?" precedes the caller's selection in the SQL, so the id from
			// path segment 1 is placed first in the argument array.
			qb.appendWhere(STATUS_ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
			break;
		default:
			break;
		}
		Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Lets a later notifyChange on this URI prompt observers to re-query the cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updatedRecords = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			updatedRecords = db.update(STATUS_LIST_TABLE, values, selection,
					selectionArgs);
			break;
		case 2:
			// Same id-plus-selection where clause as delete, so the caller's selectionArgs bind
			// only the placeholders inside their own selection.
			updatedRecords = db.update(
					STATUS_LIST_TABLE,
					values,
					STATUS_ID
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			break;
		}
		// Notifies regardless of how many rows were updated.
		getContext().getContentResolver().notifyChange(uri, null);
		return updatedRecords;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(DATABASE_NAME, "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Add the distribution header column if it is missing
            Cursor cursor = db.rawQuery("select * from " + STATUS_LIST_TABLE + " limit 1", null);
            // Reads the column names from a one-row cursor, which carries the table's columns even
            // when the table is empty. getColumnIndex returns -1 when distribution_header is
            // absent.
            if (cursor.getColumnIndex(STATUS_HEADER) == -1) {
                // Existing rows are kept and receive NULL in the new column.
                db.execSQL("ALTER TABLE " + STATUS_LIST_TABLE + " ADD COLUMN " + STATUS_HEADER + " INTEGER");
            }
            // Closed once the column check is done.
            cursor.close();
		}

		// NOTE: ALWAYS - ENSURE COLUMN ALIGNMENT
		private void createTables(SQLiteDatabase db) {
			// Fresh databases get distribution_header here directly, so onUpgrade's ALTER only
			// touches older tables that lack it.
			String CREATE_TABLE = "CREATE TABLE " + STATUS_LIST_TABLE + "("
					+ STATUS_ID + " integer primary key autoincrement, "
					+ STATUS_ECM2ID + " INTEGER, " + STATUS_STATION_ID
					+ " INTEGER, " + STATUS_PERMISSIONS + " TEXT, "
					+ STATUS_STATUS + " TEXT, " + STATUS_TYPE + " INTEGER, "
					+ STATUS_OD + " INTEGER, " + STATUS_UEID + " INTEGER, "
					+ STATUS_LATITUDE + " INTEGER, " + STATUS_LONGITUDE
					+ " INTEGER, " + STATUS_CODE + " TEXT, "
					+ STATUS_DEFAULT_STATION + " TEXT, " + STATUS_DEPARTMENT + " INTEGER, "
                    + STATUS_PIN + " TEXT, " + STATUS_NAME + " TEXT, "+ STATUS_HEADER +" INTEGER);";
			db.execSQL(CREATE_TABLE);
		}
	}

}
