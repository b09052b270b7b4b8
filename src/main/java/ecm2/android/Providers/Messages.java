/*
 * Exposes one SQLite database through a content provider with four tables: Incidents,
 * Distributions, New and SpecialMessages. Each table has a table URI and a row URI ending in a
 * numeric id. The static UriMatcher turns a request URI into one of eight codes, and delete,
 * insert, query and update switch on that code to pick the table; for row URIs they also add an
 * _id condition. onCreate must run first, because it opens the writable database held in db, which
 * every other method uses. Writes notify the content resolver and query cursors watch the request
 * URI; the nested helper builds the schema on first open and steps older schema versions forward.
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

/**	
 *  Content provider used to store station messages.
 *  
 *  The Messages content provider keeps incidents, distribution messages,
 *  new-message entries and special messages in separate tables.
 *  
 *
 */
public class Messages extends ContentProvider {
	
	// Provider/database info
	private static final String AUTHORITY = "ecm2.android.providers.Messages";
	/**
	 * File name handed to SQLiteOpenHelper, which opens or creates the database under this name.
	 */
	public static final String DATABASE_NAME = "Messages";
	/**
	 * When the stored version is lower, the helper calls onUpgrade with the stored value as
	 * oldVersion. The upgrade switch steps only versions 5 through 10 forward, so a stored 11 or
	 * 12 takes its default branch.
	 */
	private static final int DATABASE_VERSION = 13;
	
	//Table names
	public static final String INCIDENTS_TABLE = "Incidents";
	public static final String DISTRIBUTION_MESSAGES_TABLE = "Distributions";
	public static final String NEW_MESSAGES_TABLE = "New";
	public static final String SPECIAL_MESSAGES_TABLE = "SpecialMessages";
	
	//Column names
	public static final String SPECIAL_ID = "_id";
	/**
	 * SPECIAL_ID above, this constant, TEMP_ID and DIST_ID all name the column _id. The names
	 * read, message, message_id, toc, ecm2id and is_deleted are likewise shared by several tables.
	 */
	public static final String INCIDENT_ID = "_id";
	public static final String INCIDENT_STATION_NAME = "station";
	public static final String INCIDENT_READ = "read";
	public static final String INCIDENT_TOC = "toc";
	public static final String INCIDENT_ECM2ID = "ecm2id";
	public static final String INCIDENT_MESSAGE_ID = "message_id";
	public static final String INCIDENT_MESSAGE = "message";
	public static final String INCIDENT_LAT = "lat";
	public static final String INCIDENT_LNG = "lng";
	/**
	 * Upgrades add this column to Incidents, Distributions and SpecialMessages with DEFAULT 0,
	 * while createTables declares it with no default.
	 */
	public static final String INCIDENT_TEMP_DELETE = "is_deleted";
	public static final String INCIDENT_ADDRESS = "address";
	public static final String INCIDENT_RESPONSE = "response";
	public static final String DIST_READ = "read";
	public static final String DIST_TEMP_DELETE = "is_deleted";
	public static final String TEMP_ID = "_id";
	public static final String TEMP_MSG_ID = "message_id";
	public static final String TEMP_TYPE = "type";
	public static final String TEMP_MSG = "message";
	public static final String TEMP_SENDER = "sender";
	public static final String SPECIAL_TITLE = "title";
	public static final String SPECIAL_MESSAGE = "message";
	public static final String SPECIAL_MESSAGE_DELETE = "is_deleted";
	
	//Fields for DISTRIBUTION_MESSAGES database
	public static final String DIST_ID = "_id";
	public static final String DIST_MESSAGE_ID = "message_id";
	public static final String DIST_STATION_ID = "station_id";
	public static final String DIST_TOC = "toc";
	public static final String DIST_ECM2ID = "ecm2id";
	public static final String DIST_SENDER_EMAIL = "sender_email";
	public static final String DIST_SENDER_NAME = "sender_name";
	public static final String DIST_SUBJECT = "subject";
	public static final String DIST_MESSAGE = "message";

	//URI INCIDENTS_TABLE
	public static final Uri INCIDENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + INCIDENTS_TABLE);

	/**
	 * The trailing-slash form is the base that insert passes to ContentUris.withAppendedId to
	 * build the URI of a newly inserted row.
	 */
	public static final Uri INCIDENTS_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + INCIDENTS_TABLE + "/");

	//URI DISTRIBUTION_MESSAGES_TABLE
	public static final Uri DIST_URI = Uri.parse("content://" + AUTHORITY + "/" + DISTRIBUTION_MESSAGES_TABLE);

	public static final Uri DIST_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + DISTRIBUTION_MESSAGES_TABLE + "/");
	
	//URI SPECIAL_MESSAGES_TABLE
	public static final Uri SPECIAL_MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/" + SPECIAL_MESSAGES_TABLE);
	
	public static final Uri SPECIAL_MESSAGE_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + SPECIAL_MESSAGES_TABLE + "/");
	
	//URI NEW_MESSAGES_TABLE
	public static final Uri TEMP_URI = Uri.parse("content://" + AUTHORITY + "/" + NEW_MESSAGES_TABLE);

	public static final Uri TEMP_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + NEW_MESSAGES_TABLE + "/");


	/**
	 * Odd codes stand for a whole table and even codes for one row of the table whose code is one
	 * lower.
	 */
	private static final int INCIDENTS = 1;
	private static final int INCIDENTS_ID = 2;
	private static final int DISTRIBUTION = 3;
	private static final int DISTRIBUTION_ID = 4;
	private static final int STATION_TEMP_MESSAGES = 5;
	private static final int STATION_TEMP_MESSAGES_ID = 6;
	private static final int SPECIAL_MESSAGES = 7;
	private static final int SPECIAL_MESSAGES_ID = 8;
	
	/**
	 * Filled in once by the static block below. Any URI outside the eight patterns gets
	 * UriMatcher.NO_MATCH (-1), so delete and update return 0 for it and insert returns null.
	 */
	private static final UriMatcher uriMatcher;
    
    static{
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, INCIDENTS_TABLE, INCIDENTS);
            // The # wildcard matches only a numeric segment, so path segment 1 of a row URI is
            // always digits. For example, Incidents/42 gives the segments [Incidents, 42].
            uriMatcher.addURI(AUTHORITY, INCIDENTS_TABLE + "/#", INCIDENTS_ID);
            uriMatcher.addURI(AUTHORITY, DISTRIBUTION_MESSAGES_TABLE, DISTRIBUTION);
            uriMatcher.addURI(AUTHORITY, DISTRIBUTION_MESSAGES_TABLE + "/#", DISTRIBUTION_ID);
            uriMatcher.addURI(AUTHORITY, NEW_MESSAGES_TABLE, STATION_TEMP_MESSAGES);
            uriMatcher.addURI(AUTHORITY, NEW_MESSAGES_TABLE + "/#", STATION_TEMP_MESSAGES_ID);
            uriMatcher.addURI(AUTHORITY, SPECIAL_MESSAGES_TABLE, SPECIAL_MESSAGES);
            uriMatcher.addURI(AUTHORITY, SPECIAL_MESSAGES_TABLE + "/#", SPECIAL_MESSAGES_ID);
    
    }
    
    /**
     * Set once in onCreate and used directly by every request method, so no request can be served
     * before onCreate has opened the database.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    
    /**
     * Projection map for table-URI queries. Each name maps to itself, so a projection may name
     * only these columns. The map holds the union of all four tables' columns; shared names such
     * as _id, read and message are put more than once, and the HashMap keeps a single, identical
     * entry for each.
     */
    private static final HashMap<String, String> mMap;

    static{
    		mMap = new HashMap<String, String>();
            mMap.put(DIST_ID, DIST_ID);
            mMap.put(DIST_ECM2ID, DIST_ECM2ID);
            mMap.put(DIST_MESSAGE, DIST_MESSAGE);
            mMap.put(DIST_MESSAGE_ID, DIST_MESSAGE_ID);
            mMap.put(DIST_SENDER_EMAIL, DIST_SENDER_EMAIL);
            mMap.put(DIST_SENDER_NAME, DIST_SENDER_NAME);
            mMap.put(DIST_STATION_ID, DIST_STATION_ID);
            mMap.put(DIST_SUBJECT, DIST_SUBJECT);
            mMap.put(DIST_TOC, DIST_TOC);
            mMap.put(DIST_READ, DIST_READ);
            mMap.put(DIST_TEMP_DELETE, DIST_TEMP_DELETE);
            
            mMap.put(INCIDENT_ECM2ID, INCIDENT_ECM2ID);
            mMap.put(INCIDENT_ID, INCIDENT_ID);
            mMap.put(INCIDENT_MESSAGE, INCIDENT_MESSAGE);
            mMap.put(INCIDENT_READ, INCIDENT_READ);
            mMap.put(INCIDENT_TOC, INCIDENT_TOC);
            mMap.put(INCIDENT_MESSAGE_ID, INCIDENT_MESSAGE_ID);
            mMap.put(INCIDENT_STATION_NAME, INCIDENT_STATION_NAME);
            mMap.put(INCIDENT_LAT, INCIDENT_LAT);
            mMap.put(INCIDENT_LNG, INCIDENT_LNG);
            mMap.put(INCIDENT_TEMP_DELETE, INCIDENT_TEMP_DELETE);
            mMap.put(INCIDENT_ADDRESS, INCIDENT_ADDRESS);
            mMap.put(INCIDENT_RESPONSE, INCIDENT_RESPONSE);
            
            mMap.put(TEMP_ID, TEMP_ID);
            mMap.put(TEMP_MSG_ID, TEMP_MSG_ID);
            mMap.put(TEMP_TYPE, TEMP_TYPE);
            mMap.put(TEMP_MSG, TEMP_MSG);
            mMap.put(TEMP_SENDER, TEMP_SENDER);
            mMap.put(SPECIAL_ID, SPECIAL_ID);
            mMap.put(SPECIAL_TITLE, SPECIAL_TITLE);
            mMap.put(SPECIAL_MESSAGE, SPECIAL_MESSAGE);
            mMap.put(SPECIAL_MESSAGE_DELETE, SPECIAL_MESSAGE_DELETE);
    }
    
	@Override
	 public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 for an unmatched URI, so nothing is deleted, 0 is returned, and the change
		// notification below is still sent.
		int count = 0;
        switch (uriMatcher.match(uri))
        {
                case INCIDENTS:
                        count = db.delete(INCIDENTS_TABLE, selection, selectionArgs);
                        break;
                case INCIDENTS_ID: 
                        // For a row URI, the id segment is put into the SQL and joined with AND to
                        // the caller's selection; selectionArgs bind only placeholders in that
                        // selection. Example: Incidents/42 with selection read = 1 deletes where
                        // _id = 42 AND (read = 1).
                        String incidentRowId = uri.getPathSegments().get(1);
                        count = db.delete(INCIDENTS_TABLE, INCIDENT_ID + " = " + incidentRowId + 
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
                        break;
                case DISTRIBUTION:
                        count = db.delete(DISTRIBUTION_MESSAGES_TABLE, selection, selectionArgs);
                        break;
                case DISTRIBUTION_ID: 
                        String distributionRowId = uri.getPathSegments().get(1);
                        count = db.delete(DISTRIBUTION_MESSAGES_TABLE, DIST_ID + " = " + distributionRowId + 
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
                        break;
                case STATION_TEMP_MESSAGES:
                        count = db.delete(NEW_MESSAGES_TABLE, selection, selectionArgs);
                        break;
                case STATION_TEMP_MESSAGES_ID: 
                        String newMessageRowId = uri.getPathSegments().get(1);
                        count = db.delete(NEW_MESSAGES_TABLE, TEMP_ID + " = " + newMessageRowId + 
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
                        break;
                case SPECIAL_MESSAGES:
                        count = db.delete(SPECIAL_MESSAGES_TABLE, selection, selectionArgs);
                        break;
                case SPECIAL_MESSAGES_ID: 
                        String specialRowId = uri.getPathSegments().get(1);
                        count = db.delete(SPECIAL_MESSAGES_TABLE, SPECIAL_ID + " = " + specialRowId + 
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
                        break;
                default: 
                        break;
        }
        // Sends a change for the request URI whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	 
	@Override
	
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri rowUri = null;
		switch (uriMatcher.match(uri)) {
		
		case INCIDENTS:
			//Insert into Incidents table
			rowID = db.insert(INCIDENTS_TABLE, null, values);
			// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so
			// any value above 0 is a new row. Anything else is thrown to the caller as an
			// SQLException.
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(INCIDENTS_URI_BASE, rowID);
				// Notifies with the new row's URI rather than the request URI.
				getContext().getContentResolver().notifyChange(rowUri, null);
				
			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		case DISTRIBUTION:
			//Insert into Distributions table
			rowID = db.insert(DISTRIBUTION_MESSAGES_TABLE, null, values);
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(DIST_URI_BASE, rowID);
				getContext().getContentResolver().notifyChange(rowUri, null);
				
			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		case STATION_TEMP_MESSAGES:
			rowID = db.insert(NEW_MESSAGES_TABLE, null, values);
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(TEMP_URI_BASE, rowID);
				getContext().getContentResolver().notifyChange(rowUri, null);
				
			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		case SPECIAL_MESSAGES:
			rowID = db.insert(SPECIAL_MESSAGES_TABLE, null, values);
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(SPECIAL_MESSAGE_URI_BASE, rowID);
				getContext().getContentResolver().notifyChange(rowUri, null);
				
			} else
				throw new SQLException("Failed to insert row into " + uri);
			break;
		// Row URIs and unmatched URIs insert nothing: rowUri stays null, no notification is sent,
		// and null is returned.
		default:
		}
		
		return rowUri;
	}
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DBHelper = new DatabaseHelper(context);
		// Opening the database here runs the helper's onCreate or onUpgrade when needed, so the
		// schema is current before any request is served.
		db = DBHelper.getWritableDatabase();
		// Reports success to the framework only when a database handle was obtained.
		return (db == null)? false:true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Table URIs restrict projection columns through mMap. Row URIs leave the projection
        // unmapped and instead add an _id = ? condition.
        if (uriMatcher.match(uri) == INCIDENTS)
        {
        	qb.setTables(INCIDENTS_TABLE);
        	qb.setProjectionMap(mMap);
        } else if (uriMatcher.match(uri) == INCIDENTS_ID){
        	qb.setTables(INCIDENTS_TABLE);
        	qb.appendWhere(INCIDENT_ID + " = ?");
        	// The id goes first in the argument list because the appended where clause comes
        	// before the caller's selection in the built SQL. Example: Incidents/42 with selection
        	// read = ? and args [0] becomes _id = ? AND (read = ?) with args [42, 0].
        	selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
        }else if (uriMatcher.match(uri) == DISTRIBUTION){
        	qb.setTables(DISTRIBUTION_MESSAGES_TABLE);
        	qb.setProjectionMap(mMap);
        }else if (uriMatcher.match(uri) == DISTRIBUTION_ID){
        	qb.setTables(DISTRIBUTION_MESSAGES_TABLE);
        	qb.appendWhere(DIST_ID + " = ?");
        	selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
        }else if (uriMatcher.match(uri) == STATION_TEMP_MESSAGES){
        	qb.setTables(NEW_MESSAGES_TABLE);
        	qb.setProjectionMap(mMap);
        }else if (uriMatcher.match(uri) == STATION_TEMP_MESSAGES_ID){
        	qb.setTables(NEW_MESSAGES_TABLE);
        	qb.appendWhere(TEMP_ID + " = ?");
        	selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
        } else if (uriMatcher.match(uri) == SPECIAL_MESSAGES){
        	qb.setTables(SPECIAL_MESSAGES_TABLE);
        	qb.setProjectionMap(mMap);
        } else if (uriMatcher.match(uri) == SPECIAL_MESSAGES_ID){
        	qb.setTables(SPECIAL_MESSAGES_TABLE);
        	qb.appendWhere(SPECIAL_ID + " = ?");
        	selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)}, selectionArgs);
        }
        // No group-by or having clause is used, and sortOrder is passed through as given.
        Cursor c = qb.query(db, projection, selection,selectionArgs, null, null, sortOrder);
        // The cursor registers on the request URI, so a notifyChange from the write methods lets
        // it report that its data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Stays 0 for an unmatched URI, so update then changes nothing but still notifies.
		int count = 0;
        switch (uriMatcher.match(uri)){
        case INCIDENTS:
                count = db.update(INCIDENTS_TABLE, values, selection, selectionArgs);
                break;
        case INCIDENTS_ID:
                // Same id handling as delete. Example: Incidents/42 with selection read = 0
                // updates where _id = 42 AND (read = 0).
                count = db.update(INCIDENTS_TABLE, values, INCIDENT_ID + " = " + uri.getPathSegments().get(1) +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
        case DISTRIBUTION:
            count = db.update(DISTRIBUTION_MESSAGES_TABLE, values, selection, selectionArgs);
            break;
        case DISTRIBUTION_ID: 
            count = db.update(DISTRIBUTION_MESSAGES_TABLE, values, DIST_ID + " = " + uri.getPathSegments().get(1) +
                            (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        case STATION_TEMP_MESSAGES:
            count = db.update(NEW_MESSAGES_TABLE, values, selection, selectionArgs);
            break;
        case STATION_TEMP_MESSAGES_ID: 
            count = db.update(NEW_MESSAGES_TABLE, values, TEMP_ID + " = " + uri.getPathSegments().get(1) +
                            (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        case SPECIAL_MESSAGES:
            count = db.update(SPECIAL_MESSAGES_TABLE, values, selection, selectionArgs);
            break;
        case SPECIAL_MESSAGES_ID: 
            count = db.update(SPECIAL_MESSAGES_TABLE, values, SPECIAL_ID + " = " + uri.getPathSegments().get(1) +
                            (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break; 
        default: 
               
        }
        // Notifies on the request URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	@Override
	public String getType(Uri uri) {
		// Reports no MIME type for any URI.
		return null;
	}
	
	/**
	 * Opens the Messages database file at DATABASE_VERSION and owns schema creation and migration.
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
	 * lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
            DatabaseHelper(Context context){
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            //Create the Incidents, Distributions, New and SpecialMessages tables
            @Override
            public void onCreate(SQLiteDatabase db) {
                    createTables(db);
            }
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
                    Log.w("Messages", "Upgrading database from version " + oldVersion 
                                    + " to " + newVersion + ", which will destroy all old data");
                    // Cases have no break until case 10, so each old version runs its own step and
                    // every later one. For example, from 7 it adds the New columns, then the
                    // is_deleted columns, then address and response. Case 8 has no step of its own.
                    switch(oldVersion) {
	                    // A version-5 database first gets the SpecialMessages table in its older
	                    // shape; case 9 later adds is_deleted to it.
	                    case 5:
	                    		
	                    		createSpecialMessageTable(db);
	                    case 6 :
	                    		
	                    		// Adds lat and lng with DEFAULT 0, so rows that already exist get
	                    		// a value.
	                    		updateIncidentsTable(db);
	                    case 7 :
	                    		
	                    		// Adds the message and sender columns that createTables gives the
	                    		// New table.
	                    		updateNewTable(db);
	                    case 8 :
	                    		
	                    		
	                    case 9 :
	                    	
	                    	// Adds is_deleted with DEFAULT 0 to the three tables that use it.
	                    	addDeleteColumn(db);
	                    // Adds address and response, the last columns createTables declares. The
	                    // break here ends the chain, so versions 5 through 10 keep their rows.
	                    case 10:
	                    	addAddressColumn(db);
	                    	db.execSQL("ALTER TABLE " + INCIDENTS_TABLE + " ADD COLUMN " + INCIDENT_RESPONSE + " TEXT");
	                    	break;
	                    default:
                    		// Any other old version, such as 4, 11 or 12, loses every row: all
                    		// four tables are dropped and rebuilt through onCreate at the current
                    		// schema.
                    		db.execSQL("DROP TABLE IF EXISTS " + INCIDENTS_TABLE);
                            db.execSQL("DROP TABLE IF EXISTS " + DISTRIBUTION_MESSAGES_TABLE);
                            db.execSQL("DROP TABLE IF EXISTS " + NEW_MESSAGES_TABLE);
                            db.execSQL("DROP TABLE IF EXISTS " + SPECIAL_MESSAGES_TABLE);
                            onCreate(db);
	                    }
            }

    		/***********Begin the table schema definition*********/

            private void createTables(SQLiteDatabase db){
                    // Current schema, with each table's column names matching what the upgrade
                    // chain adds step by step. On upgrade, lat, lng and is_deleted get DEFAULT 0,
                    // while here no column has a default.
                    db.execSQL("CREATE TABLE " + INCIDENTS_TABLE + "(" + 
                                   INCIDENT_ID + " integer primary key autoincrement, " +  
                                   INCIDENT_ECM2ID + " INTEGER, " + 
                                   INCIDENT_STATION_NAME + " TEXT, " + 
                                   INCIDENT_READ + " INTEGER, " + 
                                   INCIDENT_TOC + " INTEGER, " + 
                                   INCIDENT_MESSAGE_ID + " INTEGER, " + 
                                   INCIDENT_MESSAGE + " TEXT, " + 
                                   INCIDENT_LAT + " INTEGER, " + 
                                   INCIDENT_LNG + " INTEGER, " +
                                   INCIDENT_TEMP_DELETE + " INTEGER, " +
                                   INCIDENT_RESPONSE + " TEXT, " +
                                   INCIDENT_ADDRESS + " TEXT" +
                                   ");"); 
                    db.execSQL("CREATE TABLE " + DISTRIBUTION_MESSAGES_TABLE + "(" + 
                                    DIST_ID + " integer primary key autoincrement, " +  
                                    DIST_MESSAGE_ID + " INTEGER, " + 
                                    DIST_ECM2ID + " INTEGER, " +
                                    DIST_SENDER_EMAIL + " TEXT, " +
                                    DIST_SENDER_NAME + " TEXT, " +
                                    DIST_STATION_ID + " INTEGER, " +
                                    DIST_READ + " INTEGER, " + 
                                    DIST_TOC + " INTEGER, " + 
                                    DIST_SUBJECT + " TEXT, " + 
                                    DIST_MESSAGE + " TEXT, " +
                                    DIST_TEMP_DELETE + " INTEGER" + 
                                    ");");    
                    
                    db.execSQL("CREATE TABLE " + NEW_MESSAGES_TABLE + "(" + 
                            TEMP_ID + " integer primary key autoincrement, " +  
                            TEMP_MSG_ID + " INTEGER, " + 
                            TEMP_TYPE + " INTEGER, " +
                            TEMP_SENDER + " TEXT, " +
                            TEMP_MSG + " TEXT" + 
                            ");");    
                    
                    db.execSQL("CREATE TABLE " + SPECIAL_MESSAGES_TABLE + "(" + 
                            SPECIAL_ID + " integer primary key autoincrement, " +  
                            SPECIAL_TITLE + " TEXT, " + 
                            SPECIAL_MESSAGE + " TEXT, " +
                            SPECIAL_MESSAGE_DELETE + " INTEGER" + 
                            ");");  
            }
    		/***********End the table schema definition*********/
            private void createSpecialMessageTable(SQLiteDatabase db){
            	// Older SpecialMessages shape without is_deleted, used only on the upgrade path
            	// from version 5.
            	db.execSQL("CREATE TABLE " + SPECIAL_MESSAGES_TABLE + "(" + 
                        SPECIAL_ID + " integer primary key autoincrement, " +  
                        SPECIAL_TITLE + " TEXT, " + 
                        SPECIAL_MESSAGE + " TEXT" + 
                        ");");  
            }
            
            /**
             * Brings Incidents from before version 7 up to having lat and lng.
             */
            private void updateIncidentsTable(SQLiteDatabase db) {
            	db.execSQL("ALTER TABLE " + INCIDENTS_TABLE + " ADD COLUMN lat INTEGER DEFAULT 0"); 
            	db.execSQL("ALTER TABLE " + INCIDENTS_TABLE + " ADD COLUMN lng INTEGER DEFAULT 0"); 
            }
            
            /**
             * Adds the message and sender columns to New for databases at version 7 or earlier.
             */
            private void updateNewTable(SQLiteDatabase db) {
            	db.execSQL("ALTER TABLE " + NEW_MESSAGES_TABLE + " ADD COLUMN message TEXT"); 
            	db.execSQL("ALTER TABLE " + NEW_MESSAGES_TABLE + " ADD COLUMN sender TEXT"); 
            	
            }
            
            /**
             * Gives existing rows is_deleted 0 in Incidents, Distributions and SpecialMessages;
             * New has no such column.
             */
            private void addDeleteColumn(SQLiteDatabase db) {
            	db.execSQL("ALTER TABLE " + INCIDENTS_TABLE + " ADD COLUMN is_deleted INTEGER DEFAULT 0"); 
            	db.execSQL("ALTER TABLE " + DISTRIBUTION_MESSAGES_TABLE + " ADD COLUMN is_deleted INTEGER DEFAULT 0"); 
            	db.execSQL("ALTER TABLE " + SPECIAL_MESSAGES_TABLE + " ADD COLUMN is_deleted INTEGER DEFAULT 0"); 
            }
            
            /**
             * Adds the address column only; the response column is added right after this call by
             * its caller.
             */
            private void addAddressColumn(SQLiteDatabase db) {
            	db.execSQL("ALTER TABLE " + INCIDENTS_TABLE + " ADD COLUMN address TEXT"); 
            }

    }

}
