/*
 * Asks the user to confirm a delete-all action. On Delete it passes the int flag argument back to
 * the host activity's OnConfirmCallback, and Cancel just dismisses. The dialog never reads the
 * flag, so the host decides what each value means.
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

public class ConfirmDialog extends DialogFragment {
	
	/**
	 * Flag values that callers put in the arguments under "flag".
	 */
	public static final int DELETE_ALL_INCIDENTS      = 1;
	public static final int DELETE_ALL_DISTS          = 2;
	public static final int DELETE_ALL_EMGS           = 3;
	public static final int DELETE_ALL_SPECIAL        = 4;
	
	OnConfirmCallback listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is cast once so the Delete button can call it; a host without
			// OnConfirmCallback raises ClassCastException when the fragment attaches.
			listener = (OnConfirmCallback) getActivity();
		} catch(ClassCastException e){
			throw new ClassCastException(activity + this.toString() + " must implement OnConfirmCallback");
		}
	}
	
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// A missing key reads as 0, which matches none of the constants above.
		final int flag = b.getInt("flag");
		
		AlertDialog.Builder builder;



			
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)) {
				
				builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
				
		} else {
				builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);	
		}
			
		builder.setTitle("Delete All")
			   .setMessage("Are you sure you want to delete all?")
			   .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onConfirmCallback(flag);
					
				}
			})
			   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {	
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
			   
		return builder.show();
	}
	
	public interface OnConfirmCallback {
		public abstract void onConfirmCallback(int flag);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);     
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}


}
