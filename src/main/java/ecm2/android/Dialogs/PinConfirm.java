/*
 * Asks the user to confirm a PIN change and, on OK, sends the PIN and UEID from the fragment
 * arguments through ECM2APIService, showing a toast for success or failure. Once the request ends,
 * either way, the host activity is finished.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.API.ECM2APIService;
import ecm2.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class PinConfirm  extends DialogFragment{



	private final CompositeDisposable disposeBag = new CompositeDisposable();
	
	public PinConfirm(){
		//empty constructor 
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    this.getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Activity activity = getActivity();
		
		Bundle args = getArguments();

		// The fragment must be created with an arguments bundle holding "UEID" and "Pin".
		final int ueid = args.getInt("UEID");
		final String pin = args.getString("Pin");

		AlertDialog.Builder builder;
		
		// police_mode true selects the light alert theme, otherwise the dark one.
		boolean isPoliceMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false);

		if(isPoliceMode){	
			builder = new AlertDialog.Builder(activity, R.style.ECM2_Alert_Light);
		}
		else{
			builder = new AlertDialog.Builder(activity, R.style.ECM2_Alert_Dark);
		}
		
		// Results are observed on the main thread because the toasts and finish touch the UI;
		// doFinally runs after success or error, so the activity closes in both cases.
		builder.setTitle("PIN Confirmation")
				.setMessage("Are you sure you want to change the PIN?")
				.setPositiveButton("OK", (dialog, which) -> disposeBag.add(
				ECM2APIService.getShared().sendAvailabilityGroup(pin, ueid)
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(activity::finish)
				.subscribe(() -> Toast.makeText(activity, "Pin Changed!", Toast.LENGTH_SHORT).show(), 
				e -> Toast.makeText(activity, "Unable to change pin", Toast.LENGTH_SHORT).show()
			)))
				.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

		return builder.show();
	}
	
}
