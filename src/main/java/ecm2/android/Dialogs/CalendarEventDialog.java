/*
 * Shows one calendar event, looked up by the id argument in the events provider, as a dialog. The
 * dialog holds the station name, subject and description, with the start and end times reformatted
 * for display. Its positive button parses the same dates again and opens a calendar edit screen
 * filled with the event. When no row is found, a plain dialog says the event is no longer
 * available. The police_mode preference selects the light or dark dialog style, and the window
 * animation is set in onActivityCreated.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.Providers.CalendarEvents;
import ecm2.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarEventDialog extends DialogFragment{

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.event_dialog_layout, null);

		Bundle b = getArguments();
		// The arguments must hold a long under "id".
		long id = b.getLong("id");
		
		Cursor cursor = getActivity().getContentResolver().query(
				CalendarEvents.EVENTS_URI, 
				new String[]{"company_name", "body", 
						"end_date", "start_date", "subject"}, 
				"_id=?", 
				new String[]{String.valueOf(id)}, 
				null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()){
				// Indexes follow the projection order: 0 company_name, shown as the station name,
				// 1 body, 2 end_date, 3 start_date and 4 subject.
				final String stationName = cursor.getString(0);
				final String description = cursor.getString(1);
				final String endDate     = cursor.getString(2);
				final String startDate   = cursor.getString(3);
				final String subject     = cursor.getString(4);
						
				
				// The input is year-month-day, a literal T, hours:minutes and a numeric zone
				// offset. The output is month/day/year with 12-hour time, seconds and AM/PM, in
				// the default time zone.
				DateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
				DateFormat finalFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss aa",Locale.US); 
				Date start;
				Date end;
				
				TextView stationNameTextView  = v.findViewById(R.id.station_name);
				TextView subjectTextView      = v.findViewById(R.id.title);
				TextView startTimeTextView    = v.findViewById(R.id.start_time);
				TextView endTimeTextView      = v.findViewById(R.id.end_time);
				TextView descriptionTextView  = v.findViewById(R.id.description);
				
				
				stationNameTextView.setText(stationName);
				subjectTextView.setText(subject);
				descriptionTextView.setText(description);
				
				String formattedStart = "";
				String formattedEnd   = "";
				// Formatting runs only after both parses succeed, so if either date fails, both
				// time fields stay empty.
				try {
					start = inFormat.parse(startDate);
					end = inFormat.parse(endDate);
					
					formattedStart = finalFormat.format(start);
					formattedEnd   = finalFormat.format(end);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				startTimeTextView.setText(formattedStart);
				endTimeTextView.setText(formattedEnd);
				
				AlertDialog.Builder builder;
				
						
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)) {
					
					builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
					
				} else {
					builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);	
				}
				
				
				
				builder.setView(v)
				.setPositiveButton("Add to calendar", new DialogInterface.OnClickListener() {
					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Date start = new Date(), end = new Date();
						// A single H also accepts one-digit hours. A date that fails to parse
						// keeps the current time, so the calendar entry would start or end now.
						SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mmZ", Locale.US);
						try {
							start = parseFormat.parse(startDate);
							end = parseFormat.parse(endDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						long startMillis = start.getTime();
						long endMillis   = end.getTime();
						
						// ACTION_EDIT with the event item type and beginTime/endTime in epoch
						// milliseconds opens a calendar app's new-event screen, filled in with
						// these values.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", startMillis);
						intent.putExtra("allDay", false);
						intent.putExtra("endTime",   endMillis);
						intent.putExtra("title",   subject);
						intent.putExtra("description", description);
						
						
						getActivity().startActivity(intent);
					
					
					}
				})
				
				
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				AlertDialog dialog = builder.create();
				
				// Removes the title area so the inflated layout fills the dialog.
				dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
				
				cursor.close();
				return dialog;
			
		
			}
			// Reached when the cursor has no matching row; the cursor is closed before falling
			// through to the fallback dialog.
			cursor.close();
	}
		// When the query gives no cursor or no matching row, the dialog says the event is gone.
		return new AlertDialog.Builder(getActivity()).setMessage("This event is no longer available")
				.setNegativeButton("Close", null).create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);     
		// onCreateDialog has already run by this point, so getDialog returns the dialog whose
		// window receives the animation style.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
	
	
	

}
