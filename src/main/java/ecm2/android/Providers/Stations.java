/*
 * Exposes one SQLite table of station rows as an Android content provider, so other components
 * reach it through content URIs instead of opening the database. onCreate opens a single writable
 * database through the nested SQLiteOpenHelper, which builds the table the first time it runs. The
 * query, insert, update and delete overrides all share that handle. Each call first classifies its
 * URI with a static UriMatcher: the bare table URI addresses the whole table, and a URI ending in
 * a numeric segment narrows the work to the row with that _id. Successful inserts, and every
 * update and delete, notify the ContentResolver so cursors returned by query can refresh.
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

public class Stations extends ContentProvider {

    private static final String AUTHORITY = "ecm2.android.providers.Stations";
    public static final String DATABASE_NAME = "StationsDB";
    public static final String STATION_LIST_TABLE = "Stations";
    private static final int DATABASE_VERSION = 1;
    /**
     * Addresses the whole table and matches code 1. STATION_URI_BASE differs only by its trailing
     * slash and is the base that insert appends new row ids to.
     */
    public static final Uri STATION_URI = Uri.parse("content://" + AUTHORITY
            + "/" + STATION_LIST_TABLE);
    public static final Uri STATION_URI_BASE = Uri.parse("content://"
            + AUTHORITY + "/" + STATION_LIST_TABLE + "/");
    /**
     * Opened once in onCreate and shared by every CRUD method, so none of them may run before
     * onCreate has succeeded.
     */
    private SQLiteDatabase db;

    /**
     * _id is the autoincrement primary key that single-row URIs select on; station_id is a
     * separate plain integer column.
     */
    public static final String STATION_ID = "_id";
    public static final String STATION_STATION_ID = "station_id";
    public static final String STATION_NAME = "name";
    public static final String STATION_LATITUDE = "lat";
    public static final String STATION_LONGITUDE = "lng";
    public static final String STATION_CODE = "code";
    public static final String STATION_DEFAULT_STATION = "dftstation";
    public static final String STATION_DEPARTMENT_ID = "dept";

    private DatabaseHelper DBHelper;

    public int id;
    public String name;
    public boolean isDefault;
    private static final UriMatcher uriMatcher;
    static {
        // Code 1 is ".../Stations" and code 2 is ".../Stations/<digits>", because "#" only matches
        // a numeric segment. Any other URI yields NO_MATCH and falls into the default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, STATION_LIST_TABLE, 1);
        uriMatcher.addURI(AUTHORITY, STATION_LIST_TABLE + "/#", 2);
    }

    public Stations() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRecords = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // For the table URI the caller's selection and arguments pass straight through, so
                // a null selection deletes every row.
                deletedRecords = db
                        .delete(STATION_LIST_TABLE, selection, selectionArgs);
                break;
            case 2:
                String segment = uri.getPathSegments().get(1);
                // With id 5 and selection "code=?", the where clause becomes "_id = 5 AND
                // (code=?)". The parentheses keep an OR inside the caller's selection from
                // escaping the id filter.
                deletedRecords = db.delete(STATION_LIST_TABLE,
                        STATION_ID
                                + " = "
                                + segment
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                break;
        }
        // Fires on the requested URI whatever the outcome, including zero deleted rows or an
        // unmatched URI.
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
                // SQLiteDatabase.insert returns -1 on failure, so the rowId > 0 test separates
                // success from a failed insert, which is turned into an exception.
                long rowId = db.insert(STATION_LIST_TABLE, null, values);
                if (rowId > 0) {
                    // Row 7 yields ".../Stations/7", which is both the returned URI and the URI
                    // observers are notified on.
                    Uri uriResult = ContentUris.withAppendedId(
                            STATION_URI_BASE, rowId);
                    getContext().getContentResolver()
                            .notifyChange(uriResult, null);
                    return uriResult;
                }
                throw new SQLException("Failed to insert row into " + uri);
            default:
                break;
        }
        // A row-specific or unmatched URI inserts nothing and returns null.
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DBHelper = new DatabaseHelper(context);
        // The first call creates the database file and runs DatabaseHelper.onCreate. A stored
        // version lower than DATABASE_VERSION triggers onUpgrade instead.
        db = DBHelper.getWritableDatabase();
        return (db != null);
    }

    /**
     * Maps each exposed column name to itself. Query uses it for the table URI, so requested
     * projection columns are resolved through these entries.
     */
    private static final HashMap<String, String> mMap;
    static {
        mMap = new HashMap<String, String>();
        mMap.put(STATION_ID, STATION_ID);
        mMap.put(STATION_STATION_ID, STATION_STATION_ID);
        mMap.put(STATION_NAME, STATION_NAME);
        mMap.put(STATION_STATION_ID, STATION_STATION_ID);
        mMap.put(STATION_LATITUDE, STATION_LATITUDE);
        mMap.put(STATION_LONGITUDE, STATION_LONGITUDE);
        mMap.put(STATION_CODE, STATION_CODE);
        mMap.put(STATION_DEFAULT_STATION, STATION_DEFAULT_STATION);
        mMap.put(STATION_DEPARTMENT_ID, STATION_DEPARTMENT_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables(STATION_LIST_TABLE);
                // Only the table URI gets the projection map; the single-row branch leaves
                // projections unmapped.
                qb.setProjectionMap(mMap);
                break;
            case 2:
                qb.setTables(STATION_LIST_TABLE);
                // appendWhere puts "_id = ?" ahead of the caller's selection in the final SQL. The
                // id is therefore prepended to the arguments, so that "?" binds to it and later
                // placeholders bind to the caller's values.
                qb.appendWhere(STATION_ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
                break;
            default:
                break;
        }
        // No GROUP BY or HAVING is used, and sortOrder passes through unchanged.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registers the cursor against the requested URI, so a later notifyChange on that URI
        // tells its observers to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int updatedRecords = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                updatedRecords = db.update(STATION_LIST_TABLE, values,
                        selection, selectionArgs);
                break;
            case 2:
                // The id filter and the caller's selection are combined exactly as in delete, with
                // the id taken from path segment 1.
                updatedRecords = db.update(
                        STATION_LIST_TABLE,
                        values,
                        STATION_ID
                                + " = "
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                break;
        }
        // Notifies even when no row changed or the URI did not match.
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
            // Drops the table and rebuilds it through onCreate, so every stored station row is
            // lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS " + STATION_LIST_TABLE);
            onCreate(db);
        }

        private void createTables(SQLiteDatabase db) {
            // Builds CREATE TABLE Stations(_id integer primary key autoincrement, station_id
            // INTEGER, lat REAL, lng REAL, code TEXT, name TEXT, dftstation INTEGER,dept INTEGER);
            // any column added to the constants must also be added here.
            String CREATE_TABLE = "CREATE TABLE " + STATION_LIST_TABLE + "("
                    + STATION_ID + " integer primary key autoincrement, "
                    + STATION_STATION_ID + " INTEGER, " + STATION_LATITUDE
                    + " REAL, " + STATION_LONGITUDE + " REAL, " + STATION_CODE
                    + " TEXT, " + STATION_NAME + " TEXT, " + STATION_DEFAULT_STATION + " INTEGER,"
                    + STATION_DEPARTMENT_ID + " INTEGER);";
            db.execSQL(CREATE_TABLE);
        }
    }

}
