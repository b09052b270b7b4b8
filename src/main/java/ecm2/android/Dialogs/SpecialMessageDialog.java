/*
 * Shows a title and message from the fragment arguments in a custom layout with no buttons and no
 * dialog title bar. It is themed light or dark by the police_mode preference.
 */
package ecm2.android.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.R;

public class SpecialMessageDialog extends DialogFragment{

	public SpecialMessageDialog(){
		//constructor
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogCustomView = inflater.inflate(R.layout.special_message_layout, null);	
		
		Bundle args = getArguments();
		
		// The fragment must be created with an arguments bundle; a missing key gives null, which
		// leaves that text view empty.
		String title = args.getString("title");
		String message = args.getString("message");
		
		TextView stationNameTV = dialogCustomView.findViewById(R.id.station_name);
		TextView descriptionTV = dialogCustomView.findViewById(R.id.description);
		
		stationNameTV.setText(title);
		descriptionTV.setText(message);
		
		AlertDialog.Builder builder;
		
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)){
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
		}
		else{
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
		}
		
	    builder.setView(dialogCustomView);
	    
	    AlertDialog dialog = builder.create();
	    // Dropping the title bar leaves only the custom view, and the request is made before the
	    // fragment shows the dialog.
	    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    return dialog;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // This runs after onCreateDialog, so getDialog returns the dialog built above and the
	    // animation style applies when it appears.
	    this.getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
}
