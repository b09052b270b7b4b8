/*
 * Asks where an incident photo should come from and hands the choice to the host activity through
 * OnCapturePhotoClickListener, along with the id and deptID arguments. The host is checked in
 * onAttach, so the Camera and Gallery buttons can call it directly.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.R;

public class CaptureImageDialog extends DialogFragment{
	
	String id;
	String departmentID;
	OnCapturePhotoClickListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that does not implement the listener fails here with a ClassCastException
			// that names the activity.
			listener = (OnCapturePhotoClickListener) activity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + "must implement OnCapturePhotoClickListener");
		}
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Bundle b = getArguments();
		// Either value is null when its key is missing, and it is passed on to the listener
		// unchanged.
		id 		     = b.getString("id");
		departmentID = b.getString("deptID");
		
		AlertDialog.Builder builder;

		if (PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("police_mode", false)) {
			builder = new AlertDialog.Builder(this.getActivity(), R.style.ECM2_Alert_Light);
		} else {
			builder = new AlertDialog.Builder(this.getActivity(), R.style.ECM2_Alert_Dark);
		}

		builder.setTitle("Incident Photo Source:");
		// Camera and Gallery differ only in which listener method they call; neither handler
		// dismisses the dialog itself, since AlertDialog closes after a button click.
		builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCameraClick(id, departmentID);		
			}
		});
		
		builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onGalleryClick(id, departmentID);		
			}
		});
		
		return builder.show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);     
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
	
	public interface OnCapturePhotoClickListener {
		void onCameraClick(String id, String departmentID);
		void onGalleryClick(String id, String departmentID);
	}
	
}
