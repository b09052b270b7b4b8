/*
 * Loads one incident by its message id from the incidents content provider, then fills in
 * department permissions and location from the status list and a station chosen through shared
 * preferences. Every query runs once in the constructor, and the getters return stored values. If
 * the context is null or no row matches, fields keep their defaults: stationId "0", empty
 * permissions, address and response, eta 0, and null locations and strings. The context is kept so
 * that getNumberOfSubStations can query again on each call.
 */
package ecm2.android.Objects;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.Providers.Messages;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;

public class NotificationIncident {

	

	/**
	 * Only setShouldExpand changes this flag; no query reads or writes it.
	 */
	private boolean expand=false;
	private LatLng position;
	private String station;
	private long toc;
	private String message;
	private int read;
	private int messageId=0;
	private long id;
	private String departmentId;
	private String stationId="0";
	private LatLng stationLocation;
	private LatLng departmentLocation;
	private String permissions="";
	private String address="";
	private Context context;
	private String response="";
	private long eta=0;
	private int defaultstationID;
	private String defaultStationName;
	
	/**
	 * mid is matched against the message_id column, and only the first matching row is read.
	 */
	public NotificationIncident(Context context,String mid) {
		this.context=context;
			Cursor cursor;
			if (context!=null) {
				cursor=context.getContentResolver().query(Messages.INCIDENTS_URI, new String [] {"lat","lng","toc","station",
					"message","read","_id","ecm2id","address","message_id"}, "message_id=?", new String [] {mid}, null);
			}
			else {
				cursor=null;
			}
			
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				
				position=new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")),cursor.getDouble(cursor.getColumnIndex("lng")));
				station=(cursor.getString(cursor.getColumnIndex("station")));
				toc=cursor.getLong(cursor.getColumnIndex("toc"));
				message=(cursor.getString(cursor.getColumnIndex("message")));
				read=cursor.getInt(cursor.getColumnIndex("read"));
				messageId=cursor.getInt(cursor.getColumnIndex("message_id"));
				id=cursor.getLong(cursor.getColumnIndex("_id"));
				departmentId=cursor.getString(cursor.getColumnIndex("ecm2id"));
				address=cursor.getString(cursor.getColumnIndex("address"));
			
				if (context!=null) {
					// Status rows of type "1" with the incident's ecm2id describe the department,
					// and only the first such row is used.
					Cursor statusCursor=context.getContentResolver().query(StatusList.STATUS_URI, new String [] {"name",
							"permissions","ecm2id","lat","lng","ueid"},"type=? AND ecm2id=?",
							 new String []{"1",departmentId}, null);
					//Department Information
					if (statusCursor!=null) {
						if (statusCursor.moveToFirst()) {
							permissions=statusCursor.getString(statusCursor.getColumnIndex("permissions"));
							stationLocation=new LatLng(statusCursor.getDouble(statusCursor.getColumnIndex("lat")),
									statusCursor.getDouble(statusCursor.getColumnIndex("lng")));
							// Both fields point to the department's coordinates, so
							// stationLocation falls back to them if no station row is found below.
							// setStationLocation later replaces only stationLocation.
							departmentLocation=stationLocation;
						}
						statusCursor.close();
					}
					// The preference is keyed "Department" plus the department id, e.g. "Department12".
					// The default -1 means none was chosen, so the department's flagged default
					// station is used.
					int savedStation = PreferenceManager.getDefaultSharedPreferences(context).getInt("Department"+departmentId, -1);
					//Default Station Information
					if (savedStation<0) {
						Cursor stationCursor =context.getContentResolver().query(Stations.STATION_URI, new String [] {"name","lat","lng","station_id"}, "dept=? AND dftstation=?", 
								new String [] {departmentId,"True"}, null);
						// If several stations of the department are flagged as the default, the
						// first row returned wins.
						if (stationCursor.moveToFirst()) {
							stationLocation=new LatLng(stationCursor.getDouble(stationCursor.getColumnIndex("lat")),stationCursor.getDouble(stationCursor.getColumnIndex("lng")));
							defaultStationName=stationCursor.getString(stationCursor.getColumnIndex("name"));
							stationId=stationCursor.getString(stationCursor.getColumnIndex("station_id"));
						}
						stationCursor.close();
					}else {
						// The saved preference id is turned into a string so it can be compared
						// with the station_id column.
						Cursor stationCursor =context.getContentResolver().query(Stations.STATION_URI, new String [] {"name","lat","lng","station_id"}, "dept=? AND station_id=?", 
								new String []{departmentId,String.valueOf(savedStation)}, null);
						if (stationCursor.moveToFirst()) {
							stationLocation=new LatLng(stationCursor.getDouble(stationCursor.getColumnIndex("lat")),stationCursor.getDouble(stationCursor.getColumnIndex("lng")));
							defaultStationName=stationCursor.getString(stationCursor.getColumnIndex("name"));
							stationId=stationCursor.getString(stationCursor.getColumnIndex("station_id"));
						}
						stationCursor.close();
					}
				}
				
			}
			// The incident cursor is closed whether or not a row matched.
			cursor.close();
		}
		
	}
	
	public String getStation() {
		return station;
	}
	/**
	 * The id is stored as a string, like the station_id read from the provider, so getStationId
	 * has one form for both sources.
	 */
	public void setStationId(long id) {
		stationId=String.valueOf(id);
	}
	
	public String getMessage() {
		return message;
	}
	public long getTOC() {
		return toc;
	}
	public int getRead() {
		return read;
	}
	public LatLng getPosition() {
		return position;
	}
	
	public boolean shouldExpand() {
		return expand;
	}
	
	public void setShouldExpand(boolean expand) {
		this.expand=expand;
	}
	
	public int getMessageId() {
		return messageId;
	}
	public long getId() {
		return id;
	}
	
	public String getStationId() {
		return stationId;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public String getPermissions() {
		return permissions;
	}
	
	public String getAddress() {
		return address;
	}
	
	public LatLng getDepartmentLocation() {
		return departmentLocation;
	}
	
	public LatLng getStationLocation() {
		return stationLocation;
	}
	/**
	 * The text is stored for getResponse and starts out empty.
	 */
	public void setResponding(String response) {
		this.response=response;
	}
	public String getResponse() {
		return response;
	}
	
	public void setEta(long eta) {
		this.eta=eta;
	}
	public long getEta() {
		return eta;
	}
	
	public void setStationLocation(LatLng location) {
		stationLocation=location;
	}
	
	/**
	 * Counts the station rows of the given department, which need not be this incident's
	 * department. It returns 0 when the resolver gives no cursor. It needs the non-null context
	 * passed to the constructor.
	 */
	public int getNumberOfSubStations(String departmentId) {
		Cursor cursor = context.getContentResolver().query(Stations.STATION_URI, new String []{"station_id"}, "dept=?", new String [] {departmentId}, null);
		if (cursor!=null) {
			int count=cursor.getCount();
			cursor.close();
			return count;
		}
		else {
			return 0;
		}
	}
	
	

}
