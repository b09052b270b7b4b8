/*
 * Holds the title, message and _id read from a cursor row.
 */
package ecm2.android.Objects;

import android.database.Cursor;

public class SpecialMessage {
	
	private String title;
	private String message;
	private long id;
	
	/**
	 * The cursor must already sit on a row with these columns. It is neither moved nor closed
	 * here.
	 */
	public SpecialMessage(Cursor cursor) {
		title=cursor.getString(cursor.getColumnIndex("title"));
		message=cursor.getString(cursor.getColumnIndex("message"));
		id=cursor.getLong(cursor.getColumnIndex("_id"));
	}
	
	public String getTitle() {
		return title;
	}
	public String getMessage() {
		return message;
	}
	public long getId() {
		return id;
	}
}
