/*
 * Shows a distribution-list message with its department, time and text, and offers replies through
 * the host activity's DistributionDialogCallbacks. Reply to sender is always offered and passes on
 * the station id, sender email, name and subject. Reply to list appears only when the permissions
 * argument is exactly RW and passes on the department id. All values come from the fragment
 * arguments, read once in onCreateDialog.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.R;
import ecm2.android.Utilities;

public class DistDialog extends DialogFragment{
	/**
	 * Set in onAttach from the host activity; the button handlers use it without a null check.
	 */
	DistributionDialogCallbacks listener;

	public interface DistributionDialogCallbacks {
		public void onReplyToSender(String stationID, String toEmail, String fullName, String messageSubject);
		public void onReplyToList(String departmentID);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (DistributionDialogCallbacks) activity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement DistributionDialogCallbacks");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dl_dialog_layout, null);

		Bundle b = getArguments();
		String department = b.getString("department");
		String message    = b.getString("message");
		// Passed to getDateStringFromMilliseconds for display; a missing key gives 0.
		long timeOfCall   = b.getLong("toc");
		// Values that the button handlers use are final so the anonymous listeners can capture
		// them.
		final String perms       = b.getString("permissions");

		final String toEmail 	= b.getString("email");
		final String fullName 	= b.getString("name");
		final String messageSubject 	= b.getString("subject");
		final String stationID 	= b.getString("stationId");
		final String departmentID = b.getString("ecm2id");
		
		TextView departmentTextView   = v.findViewById(R.id.station_name);
		TextView startTimeTextView    = v.findViewById(R.id.start_time);
		TextView descriptionTextView  = v.findViewById(R.id.description);

		departmentTextView.setText(department);
		descriptionTextView.setText(message);
		Utilities utilities = new Utilities(getActivity());
		startTimeTextView.setText(utilities.getDateStringFromMilliseconds(timeOfCall));

		AlertDialog.Builder builder;


		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)) {
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
		} else {
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
		}

		builder.setView(v)
				.setPositiveButton("Reply to sender", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onReplyToSender(stationID, toEmail, fullName, messageSubject);
					}
				})
		;
		// The null check stops a missing permissions argument from throwing; R alone, W alone or a
		// lowercase value gets no list reply.
		if(perms != null && perms.equals("RW")) {
			builder.setNegativeButton("Reply to list", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onReplyToList(departmentID);
				}
			});
		}

		AlertDialog dialog = builder.create();

		// Removes the title area so the inflated layout makes up the whole dialog.
		dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);     
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
}
