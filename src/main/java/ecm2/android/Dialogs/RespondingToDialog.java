/*
 * Asks where the user is responding and reports the choice to the host activity through
 * OnResponseClickListener. In police mode it lists the department's stations from the Stations
 * provider, and a tap reports that station's id. Otherwise Station and Scene buttons report the
 * department or the incident, plus an Other button when the multi argument is true. The station
 * cursor behind the list is held in a field.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.Providers.Stations;
import ecm2.android.R;

import java.util.HashMap;
import java.util.Map;

public class RespondingToDialog extends DialogFragment {
	
	String id;
	String departmentID;
	LatLng location;
	LatLng incidentLoc;
	OnResponseClickListener listener;
	static SharedPreferences pref;
	
	AlertDialog dialog;
	Cursor stations;
	
	Map<String, String> stationsMap = new HashMap<>();

	public RespondingToDialog(){
		//constructor
	}
	
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
            // The host must implement OnResponseClickListener; the rethrown exception names the
            // activity that does not.
            listener = (OnResponseClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnResponseClickListener");
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		
		Bundle bundle = getArguments();
		
		// departmentID is set here, before getStationsList runs, because it is that query's only
		// selection argument.
		id = bundle.getString("id");
		location = bundle.getParcelable("location");
		incidentLoc = bundle.getParcelable("incidentLocation");
		departmentID = bundle.getString("deptID");
		boolean multi = bundle.getBoolean("multi", false);
		
		
		AlertDialog.Builder builder;
		
		if(pref.getBoolean("police_mode", false)){
			
			
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);

		}
		else{
			
		
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
		}

		if(pref.getBoolean("police_mode", false)){
			
			View dialogCustomView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.police_incident_respond_dialog, null);
		    
		    builder.setView(dialogCustomView);
		    
		    builder.setTitle("Responding")
		    	.setMessage("Select which unit you would like to respond to.");
		    
		    final ListView unitList = dialogCustomView.findViewById(R.id.responders_units_lv);
		    final Button cancelButton = dialogCustomView.findViewById(R.id.cancel_btn);   

			// This cursor backs the list and is read again on click, so it must stay open while
			// the dialog is shown. onDestroy closes it.
			stations = getStationsList();

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
					android.R.layout.simple_list_item_1, stations,  
					new String[]{"name"},
					new int[]{android.R.id.text1}, 0);

			unitList.setAdapter(adapter);

			unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
										long rowId) {

					if(listener != null){

						// Moving the shared cursor to the tapped position reads the station_id of
						// the row shown there.
						stations.moveToPosition(pos);
						int stationId = stations.getInt(stations.getColumnIndex("station_id"));

						listener.onRespondingUnitClicked(stationId, departmentID);

						getDialog().dismiss();

					}
				}
			});

		    
		    cancelButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					getDialog().dismiss();
				}
		    });
		}
		else{
			builder.setTitle("Responding").setMessage("Are you responding to the scene. station or other?")
			.setPositiveButton("Station", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
					listener.onRespondingToStationClick(departmentID);
				}
			}).setNegativeButton("Scene", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
						// The click parameter named id shadows the field, so the incident id is
						// reached through RespondingToDialog.this.
						listener.onRespondingToSceneClick(RespondingToDialog.this.id, incidentLoc);
					
				}
			});
	
			// multi defaults to false when the argument is missing, leaving only Station and
			// Scene.
			if(multi){
				builder.setNeutralButton("Other", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
							listener.onRespondingToOtherClick(departmentID);
							
					}
				});
			}
		}
		dialog = builder.create();
		
		return builder.show();
			
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    this.getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is only opened in police mode, so it is null here otherwise.
		if (stations != null) {
			stations.close();
		}
	}

	private Cursor getStationsList(){

		// CursorAdapter needs the _id column; name fills the list rows and station_id is read on
		// click.
		String[] projection = new String[]{"_id", "station_id","name", "lat", "lng"};

		// Keeps only stations whose dept equals departmentID, in no set order.
		String selection = "dept=? ";
		String[] selectionArgs = new String[]{departmentID};

		return  getActivity().getContentResolver().query(Stations.STATION_URI, projection, selection, selectionArgs, null);
	}
	
	public interface OnResponseClickListener {
		void onRespondingToSceneClick(String incidentID, LatLng incidentLocation);
		void onRespondingToStationClick(String departmentID);
		void onRespondingToOtherClick(String departmentID);
		void onRespondingUnitClicked(int id, String departmentID);
	}
}
