/*
 * Binds rows of a status cursor to list items, and each row's type decides how the item is drawn.
 * Type 1 rows get several things. They show a duty icon and the department's main or default
 * station name. They show the duty pin, and they show a permission icon when the permission
 * letters contain C. The station name, station count and pin each come from a separate content
 * provider query. Type 2 rows hide the pin and description and show a read/write icon. They show a
 * department section header when their header flag is 2. The police_mode preference picks text
 * colours and one icon throughout.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;

public class StatusAdapter extends SimpleCursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * Reassigned on every bindView call, and showDeptHeader reads it, so showDeptHeader may only
	 * run after bindView has set it.
	 */
	SharedPreferences pref;
	
	public StatusAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		// Columns are read by position: 1 is the type, 2 the permission letters, 3 the name, 4 the
		// duty status and 5 the department id, so the cursor's projection must keep this order.
		int type = cursor.getInt(1);
		String perms = cursor.getString(2);
		String name = cursor.getString(3);
		int dutyStatus = cursor.getInt(4);
		String deptID = String.valueOf(cursor.getInt(5));
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		TextView title = view.findViewById(R.id.txtItemHeader);
		TextView description = view.findViewById(R.id.txtDetail);
		TextView pin = view.findViewById(R.id.txtPin);
		ImageView typeIv = view.findViewById(R.id.typeIV);
		ImageView permissionsIv = view.findViewById(R.id.permissionsIV);
		
		//Set the station name
		title.setText(name);
		
		// Reset to visible because a reused view may still be GONE from an earlier type 1 row that
		// lacked the C permission.
		permissionsIv.setVisibility(View.VISIBLE);
		
		if (pref.getBoolean("police_mode", false)) {
			title.setTextColor(context.getResources().getColor(R.color.police_dark));
			description.setTextColor(context.getResources().getColor(R.color.police_dark));
			pin.setTextColor(context.getResources().getColor(R.color.police_dark));
		} else {
			title.setTextColor(context.getResources().getColor(R.color.primary));
		}
		
		if(type == 1) {
			// Station rows never show the department header, and hiding it also removes the top
			// padding that a reused header row added.
			hideDeptHeader(view);

			/******** Set Item Image    ******/
			if(dutyStatus == 3){
				typeIv.setImageResource(R.drawable.ic_station_off_duty);
			} else if(dutyStatus == 2){
				typeIv.setImageResource(R.drawable.ic_station_off_rec_calls);
			} else {
				// Any duty status other than 2 or 3 shows the on-duty icon.
				typeIv.setImageResource(R.drawable.ic_station_on_duty);
			}

			pin.setVisibility(View.VISIBLE);
			String station = "";
			// The key is "Department" followed by the department id, for example "Department12".
			// The default of -1 means no main station was chosen, so the lookup uses the station
			// flagged as the department's default.
			int mainStationID = pref.getInt("Department" + deptID, -1);
			//Station name: the default station, or the chosen main station
			if(mainStationID < 0) {
				Cursor stationCursor = context.getContentResolver().query(
						Stations.STATION_URI,
						new String[] {"name"},
						"dept=? AND dftstation=?",
						new String[] {deptID,  "True"},
						null);
				// When no station matches, station stays empty and the description is cleared
				// below.
				if(stationCursor.moveToFirst()){
					station = stationCursor.getString(stationCursor.getColumnIndex("name"));
				}
				stationCursor.close();
			}else {
				Cursor stationCursor = context.getContentResolver().query(
						Stations.STATION_URI,
						new String[]{"name"},
						"dept=? AND station_id=?",
						new String[]{deptID, String.valueOf(mainStationID)},
						null);
				if(stationCursor.moveToFirst()){
					station = stationCursor.getString(stationCursor.getColumnIndex("name"));
				}
				stationCursor.close();
			}
			
			/************ Get Station Count *************/
			
			Cursor stationCountCursor = context.getContentResolver().query(
							Stations.STATION_URI,
							new String[]{"station_id"},
							"dept=?",
							new String[]{deptID},
							null);
			// A null query result leaves count at 0, which also clears the description.
			int count = 0;
			if(stationCountCursor != null){
				count = stationCountCursor.getCount();
				stationCountCursor.close();
			} 
			
			/************** Get Duty Pin ***************/
			Cursor pinCursor = context.getContentResolver().query(
							StatusList.STATUS_URI,
							new String[]{"pinCode"},
							"ecm2id=?",
							new String[]{deptID},
							null);
			// Shown when no status row exists for this department.
			String pinCode = "0000";
			if(pinCursor != null  && pinCursor.moveToFirst()){
				pinCode = pinCursor.getString(0);
			}
			if(pinCursor != null){
				pinCursor.close();
			}
			
			/*************** Set Text Views ******************/  
			if(count > 0) {
				// The station name is shown only when the department has at least one station and
				// a name was found; otherwise the description text is emptied.
				if (station != ""){
					description.setText(station);
					description.setVisibility(View.VISIBLE);
				} else {
					description.setText("");
				}
			} else {
				description.setText("");
			}
			pin.setText(pinCode);
			
			/*************** Set Permissions ***************/
			
			if(perms.contains("C")){
				// Police mode swaps the badge for a grey police badge.
				if(pref.getBoolean("police_mode", false)) {
					permissionsIv.setImageResource(R.drawable.ic_police_badge_gray);
				} else {
					permissionsIv.setImageResource(R.drawable.hat);
				}
				// The margins are in pixels (top 30, right 60) and are set back on the view so the
				// layout applies them.
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) permissionsIv.getLayoutParams();
				parms.setMargins(0, 30, 60, 0);
				permissionsIv.setLayoutParams(parms);
			} else {
				permissionsIv.setVisibility(View.GONE);
			}
			
			
		} else if (type == 2) {
			// Type 2 rows carry two extra columns: 6 holds the department id and 7 a header flag,
			// which is turned into a string and compared with "2".
			String department = String.valueOf(cursor.getInt(6));
			String showSectionHeader = String.valueOf(cursor.getInt(7));

			String departmentName = getDepartmentName(context, department);

			if (showSectionHeader.equals("2")) {
				showDeptHeader(view, departmentName, context);
			} else {
				hideDeptHeader(view);
			}

			/*************** Set Item Image  ******************/
			typeIv.setImageResource(R.drawable.distribution_icon);
			pin.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			
			/***************Set Perms Image *************************/
			
			if    (perms.equals("RW")) permissionsIv.setImageResource(R.drawable.read_write);
			else if(perms.equals("R")) permissionsIv.setImageResource(R.drawable.read);
			else if(perms.equals("W")) permissionsIv.setImageResource(R.drawable.write);	
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only builds the empty item; bindView fills in every field each time a row is shown.
		return ViewGroup.inflate(context, R.layout.status_list, null);
	}

	/**
	 * Looks up the department's name in the status list by ecm2id and returns the second projected
	 * column, or an empty string when no row matches.
	 */
	private String getDepartmentName(Context context, String department) {
		String returnValue;
		Cursor departmentCursor = context.getContentResolver().query(
				 StatusList.STATUS_URI,
				 new String[]{"ecm2id", "name"},
				 "ecm2id= ?",
				 new String[]{department},
				 null);
		if(departmentCursor.moveToFirst())returnValue = departmentCursor.getString(1);
		else returnValue = "";
		departmentCursor.close();
		return returnValue;
	}

	/**
	 * Colours the header by police_mode and pads the inner container 200 pixels at the top to make
	 * room for it; hideDeptHeader undoes both for reused views.
	 */
	private void showDeptHeader(View view, String departmentName, Context context) {
		TextView departmentNameHeader = view.findViewById(R.id.department_list_header);
		departmentNameHeader.setText(departmentName);
		if (pref.getBoolean("police_mode", false)) {
			departmentNameHeader.setTextColor(context.getResources().getColor(R.color.police_dark));
		} else {
			departmentNameHeader.setTextColor(context.getResources().getColor(R.color.primary));
		}
		departmentNameHeader.setVisibility(View.VISIBLE);
		((RelativeLayout) view.findViewById(R.id.list_inner_container)).setPadding(0, 200, 0, 0);
	}

	private void hideDeptHeader(View view) {
		TextView departmentNameHeader = view.findViewById(R.id.department_list_header);
		departmentNameHeader.setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.list_inner_container)).setPadding(0, 0, 0, 0);
	}

}
