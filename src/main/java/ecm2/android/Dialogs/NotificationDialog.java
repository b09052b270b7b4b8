/*
 * Shows one alert that totals incoming incidents, distribution messages, emergency notes and
 * special messages, whose counts arrive as intent extras. onCreate and onNewIntent each check the
 * Messages.TEMP_URI table and the extras, then call handleDialog. handleDialog adds the new extras
 * to running counters kept in fields, so a later intent redraws the alert with cumulative totals.
 * Either button deletes every TEMP_URI row and finishes the activity, and "Go To Messages" first
 * opens MainActivity. An ACTION_FINISH broadcast, registered in onResume, also finishes it.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ecm2.android.Logging;
import ecm2.android.MainActivity;
import ecm2.android.Providers.Messages;
import ecm2.android.R;

public class NotificationDialog extends Activity{

	/**
	 * The alert on screen; onNewIntent dismisses it before handleDialog replaces it with one
	 * showing the updated totals.
	 */
	AlertDialog dialog; 
	 
	public static final String ACTION_FINISH=
			"ecm2.android.Dialogs.NotificationDialog.ACTION_FINISH";
	
	String newMessageType = "";
	
	/**
	 * Running totals for every intent this instance handles; they start at zero and only
	 * handleDialog changes them, always by adding.
	 */
	int numOfIncidents;
	int numOfEmgNotes;
	int numOfDLMessages;
	int numOfSpecMess;
	
	Logging mylogger;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mylogger = new Logging(NotificationDialog.this);

		pref = PreferenceManager.getDefaultSharedPreferences(NotificationDialog.this);
		edit = pref.edit();
		
		Intent i = getIntent();
		
		int inc = i.getIntExtra("emgNum", 0)+i.getIntExtra("incidents", 0)+i.getIntExtra("dlMessages", 0);
		
		int numOfMessages;
		
		// Counts TEMP_URI rows whose type is not 4. With no cursor or no rows the count is 0, and
		// the alert then appears only if the spMessages extra is positive.
		Cursor numCursor = getContentResolver().query(Messages.TEMP_URI , new String[] {"_id"}, "type!="+4, null, null);
		
		if (numCursor != null && numCursor.moveToFirst()) {
			numOfMessages = numCursor.getCount();
			
			if (numOfMessages == 0) {
				numOfMessages = inc;
			}
		}
		else {
			numOfMessages = 0;
		}	
		
		if (numCursor != null) {
			numCursor.close();
		}
		
		if ( numOfMessages > 0 || i.getIntExtra("spMessages", 0) > 0 ){
			handleDialog();	
							
		}
		else{
			mylogger.append("D", "Notification Dialog", 
					"handle popup notification", " No popup created ");			
			finish();
		}	
		
	}
	
	@Override
	protected void onNewIntent(Intent i) {
		
		// Needed because handleDialog reads the extras through getIntent, not from this parameter.
		setIntent(i);
		//adding the new messages to the current ones 
		if (dialog != null) {
			// The counters are kept, so the replacement alert shows old plus new counts.
			dialog.dismiss();
		}
		
		Intent in = getIntent();
		
		int inc = in.getIntExtra("emgNum", 0)+in.getIntExtra("incidents", 0)+in.getIntExtra("dlMessages", 0);

		int numOfMessages;
		
		Cursor numCursor = getContentResolver().query(Messages.TEMP_URI , new String[] {"_id"}, "type!="+4, null, null);
		
		if (numCursor != null && numCursor.moveToFirst()) {
			numOfMessages = numCursor.getCount();
			
			if (numOfMessages == 0) {
				numOfMessages = inc;
			}
		}
		else {
			numOfMessages = 0;
		}	
				
		if ( numOfMessages > 0 || in.getIntExtra("spMessages", 0) > 0  ){
			handleDialog();					
		}	
		
	}
	
	/**
	 * Example: a first intent with incidents=2 and a second with dlMessages=1 give "2 Incident, 1
	 * Distribution, 0 EMG" under "New Messages Received!".
	 */
	private void handleDialog() {
		
		Intent intent = getIntent();
		
		//add the number of each incoming new messages
		numOfEmgNotes = numOfEmgNotes + intent.getIntExtra("emgNum", 0);
		numOfIncidents = numOfIncidents + intent.getIntExtra("incidents", 0);
		numOfDLMessages = numOfDLMessages + intent.getIntExtra("dlMessages", 0);
		// Only the latest intent's newMessage picks the icon, and "specMes" adds one special
		// message per intent because no special-message count extra is read.
		newMessageType = intent.getStringExtra("newMessage");
		
		int icon = R.drawable.firehall;
		
		if (newMessageType != null) {
			switch (newMessageType) {
			case "emg":
				icon = R.drawable.app_notification_icon;
				break;
			case "dl":
				icon = R.drawable.mail_closed;
				break;
			case "specMes":
				numOfSpecMess++;
				break;
			case "inc":
			default:
				break;
			}
		}
		
		
		String title;
		// Any special message wins the title, then any incident or distribution message; emergency
		// notes alone give the last title.
		if (numOfSpecMess > 0) {
			title = "New Special Message";
		}
		else if(numOfIncidents + numOfDLMessages > 0) {
			title = "New Messages Received!";
		}
		else {
			title = "New Emergency Note(s)";
		}
		
		String messText;
		if (numOfSpecMess > 0) {
			messText = String.valueOf(numOfSpecMess) + " Special message(s). \n" +
					String.valueOf(numOfIncidents) + " Incident message(s).\n" +
	                String.valueOf(numOfDLMessages) + " Distribution message(s).\n" +
	                String.valueOf( numOfEmgNotes)+" EMG Note(s).";
		}
		else {
			messText = String.valueOf(numOfIncidents)+" Incident message(s).\n" +
	                String.valueOf(numOfDLMessages)+" Distribution message(s).\n" +
	                String.valueOf( numOfEmgNotes)+" EMG Note(s).";
		}
		
		
		AlertDialog.Builder notifDialog = new AlertDialog.Builder(this);
		
		notifDialog.setTitle(title)
				.setMessage(messText)
			   	.setPositiveButton("Go To Messages", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing the pending rows stops the next onCreate or onNewIntent from
						// counting these messages again.
						getContentResolver().delete(Messages.TEMP_URI, null, null);
									
						Intent intent = new Intent(NotificationDialog.this, MainActivity.class);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						// A tab extra is set only with no incidents, checked as distribution,
						// emergency, special; e.g. 0 incidents, 0 distribution, 2 notes and 1
						// special sends only "emg".
						if (numOfIncidents <= 0) {
							if (numOfDLMessages > 0) {
								intent.putExtra("dist", true);
							}
							else if (numOfEmgNotes > 0) {
								intent.putExtra("emg", true);
							}
							else if (numOfSpecMess > 0) {
								intent.putExtra("special", true);
							}
						}
						startActivity(intent);
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
						getContentResolver().delete(Messages.TEMP_URI, null, null);
						dialog.dismiss();
						finish();
					}
				})
				.setIcon(icon)
				.setCancelable(false);
		
		// Back or an outside tap cannot cancel it, so the user leaves through a button, and each
		// button clears TEMP_URI and finishes.
		dialog = notifDialog.create();
		dialog.show();
		
	}

	@Override
	public void onDestroy(){ 
		super.onDestroy();		
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, hence the try.
			if(receiver!=null){
				unregisterReceiver(receiver);
			}
		}				
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(){ 
		super.onResume();
		
		try {
			if (receiver != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_FINISH);
				registerReceiver(receiver, filter);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	

}
