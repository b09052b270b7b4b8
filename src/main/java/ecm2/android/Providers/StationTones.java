/*
 * Content provider over a single SQLite table, Tones. Each row holds an ecm2id, three tone columns
 * stored as TEXT and three use_cust INTEGER columns. A static UriMatcher maps the table URI and
 * numeric row URIs to two codes; delete, insert, query and update switch on those codes, adding an
 * _id condition for row URIs. onCreate must run first, because it opens the writable database into
 * db, which the other methods use. Writes notify the content resolver, query cursors watch the
 * request URI, and the nested helper creates the table and rebuilds it on upgrade.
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

public class StationTones extends ContentProvider{
	
	// Provider/database info
	private static final String AUTHORITY = "ecm2.android.providers.Tones";
	public static final String DATABASE_NAME = "StationTones";
	/**
	 * Raising this number makes onUpgrade drop the Tones table along with every stored row.
	 */
	private static final int DATABASE_VERSION = 2;
	
	//Table names
	public static final String STATION_TONES_TABLE = "Tones";
	
	//Table ids
	public static final String STATION_TONES_ID = "_id";
	
	//Data 
	public static final String STATION_TONES_ECM2ID = "ecm2id";
	public static final String STATION_TONES_INC_TONE = "inc_tone";
	public static final String STATION_TONES_DL_TONE = "dl_tone";
	public static final String STATION_TONES_EMG_TONE = "emg_tone";
	public static final String STATION_CUSTOM_DL_CHECKED = "use_cust_dl";
	public static final String STATION_CUSTOM_EMG_CHECKED = "use_cust_emg";
	public static final String STATION_CUSTOM_INC_CHECKED = "use_cust_inc";

	
	//URI STATION_TONES_TABLE
	public static final Uri STATION_TONES_URI = Uri.parse("content://" + AUTHORITY + "/" + STATION_TONES_TABLE);
	
	public static final Uri STATION_TONES_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + STATION_TONES_TABLE + "/");
	
	private static final int TONES = 1;
	/**
	 * Code 1 is the whole table and code 2 one row by numeric id; any other URI matches
	 * UriMatcher.NO_MATCH.
	 */
	private static final int TONES_ID = 2;
	
	private static final UriMatcher uriMatcher;
    
    static{
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, STATION_TONES_TABLE, TONES);
            uriMatcher.addURI(AUTHORITY, STATION_TONES_TABLE + "/#", TONES_ID);
    }
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    /**
     * Identity projection map for table-URI queries, so a projection may name only these eight
     * columns.
     */
    private static final HashMap<String, String> mMap;

    static{
            mMap = new HashMap<String, String>();
            mMap.put(STATION_TONES_ID, STATION_TONES_ID);
            mMap.put(STATION_TONES_ECM2ID, STATION_TONES_ECM2ID);
            mMap.put(STATION_TONES_INC_TONE, STATION_TONES_INC_TONE);
            mMap.put(STATION_TONES_DL_TONE, STATION_TONES_DL_TONE);
            mMap.put(STATION_TONES_EMG_TONE, STATION_TONES_EMG_TONE);
            mMap.put(STATION_CUSTOM_DL_CHECKED, STATION_CUSTOM_DL_CHECKED);
            mMap.put(STATION_CUSTOM_EMG_CHECKED, STATION_CUSTOM_EMG_CHECKED);
            mMap.put(STATION_CUSTOM_INC_CHECKED, STATION_CUSTOM_INC_CHECKED);

    }
    
	@Override
	 public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 for an unmatched URI, so nothing is deleted, but the notification below is still
		// sent.
		int count = 0;
        switch (uriMatcher.match(uri))
        {
                case TONES:
                        count = db.delete(STATION_TONES_TABLE, selection, selectionArgs);
                        break;
                case TONES_ID: 
                        // The # pattern guarantees a numeric segment. Example: Tones/3 with
                        // selection use_cust_inc = 1 deletes where _id = 3 AND (use_cust_inc = 1).
                        String id = uri.getPathSegments().get(1);
                        count = db.delete(STATION_TONES_TABLE, STATION_TONES_ID + " = " + id + 
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
                        break;
                default: 
                        break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	 
	@Override
	
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri rowUri = null;
		switch (uriMatcher.match(uri)) {
		
		case TONES:
			//Insert into Tones table
			rowID = db.insert(STATION_TONES_TABLE, null, values);
			// insert returns -1 on failure, so a value above 0 is a new autoincrement id; its row
			// URI is both notified and returned.
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(STATION_TONES_URI_BASE, rowID);
				getContext().getContentResolver().notifyChange(rowUri, null);
				
			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		// Row URIs and unmatched URIs insert nothing, and the method returns null.
		default:
		}
		
		return rowUri;
	}
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DBHelper = new DatabaseHelper(context);
		// First open creates or upgrades the schema through DatabaseHelper.
		db = DBHelper.getWritableDatabase();
		return (db == null)? false:true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Only the table URI sets the projection map; a row URI reads its row by id. The cursor
        // watches the request URI and any row below it.
        if (uriMatcher.match(uri) == TONES)
        {
        	qb.setTables(STATION_TONES_TABLE);
        	qb.setProjectionMap(mMap);
        } else if (uriMatcher.match(uri) == TONES_ID) {
        	qb.setTables(STATION_TONES_TABLE);
        	qb.appendWhere(STATION_TONES_ID + " = ?");
        	// The id is placed first because the appended _id = ? comes before the caller's
        	// selection in the built WHERE clause. Example: args [1] become [3, 1] for Tones/3.
        	selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
        }
       
        Cursor c = qb.query(db, projection, selection,selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
        switch (uriMatcher.match(uri)){
        case TONES:
                count = db.update(STATION_TONES_TABLE, values, selection, selectionArgs);
                break;
        case TONES_ID:
                // The id is put into the SQL and joined with AND to the caller's selection, so
                // selectionArgs bind only placeholders in that selection.
                count = db.update(STATION_TONES_TABLE, values, STATION_TONES_ID + " = " + uri.getPathSegments().get(1) +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
       
        default: 
               
        }
        // Notifies on the request URI even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	/**
	 * Opens the StationTones database file at DATABASE_VERSION; SQLiteOpenHelper calls onCreate
	 * for a new file and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
            DatabaseHelper(Context context){
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            //Create the Tones table
            @Override
            public void onCreate(SQLiteDatabase db) {
                    createTables(db);
            }
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
                    Log.w("StatusList", "Upgrading database from version " + oldVersion 
                                    + " to " + newVersion + ", which will destroy all old data");
                    // Every upgrade discards all saved tone rows; the table is not migrated step
                    // by step.
                    db.execSQL("DROP TABLE IF EXISTS " + STATION_TONES_TABLE);
                    onCreate(db);
            }

            /***********Begin the table schema definition*********/

            private void createTables(SQLiteDatabase db){
                    // Creates all eight mapped columns with no defaults, so any column an insert
                    // leaves out reads as null.
                    db.execSQL("CREATE TABLE " + STATION_TONES_TABLE + "(" + 
                            STATION_TONES_ID + " integer primary key autoincrement, " +  
                            STATION_CUSTOM_INC_CHECKED + " INTEGER, " +
                            STATION_CUSTOM_DL_CHECKED + " INTEGER, " +
                            STATION_CUSTOM_EMG_CHECKED + " INTEGER, " +
                            STATION_TONES_ECM2ID + " TEXT, " + 
                            STATION_TONES_INC_TONE + " TEXT, " +
                            STATION_TONES_DL_TONE + " TEXT, " +
                            STATION_TONES_EMG_TONE + " TEXT" + 
                            ");"); 
            }
    		/***********End the table schema definition*********/
    }
}
