/*
 * Lets the user choose between replying by text message or another way. The choice goes to the
 * host activity's onReplyVia together with the email, name and subject from the fragment
 * arguments.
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

public class ReplyToDialog extends DialogFragment{

	/**
	 * Values passed as replyMethod: 1 from the text-message button, 2 from the Other button.
	 */
	public static int TEXT_REPLY = 1;
	public static int OTHER_REPLY = 2;
	
	OnReplyViaSelected listener;
	
	
	public ReplyToDialog(){
		//empty constructor
	}
	
	
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
            // The host must implement OnReplyViaSelected; the rethrown exception names the
            // activity that does not.
            listener = (OnReplyViaSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReplyViaSelected");
        }
    }

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // onCreateDialog has already run at this point, so getDialog returns the built dialog.
	    this.getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		
		final String email = bundle.getString("email");
		final String name = bundle.getString("name");
		final String subject = bundle.getString("subject");
		
		
		AlertDialog.Builder builder;
		
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)){
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
		}
		else{
			builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
		}

		builder.setTitle("How would you like to reply?")
			   .setPositiveButton("Text message", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				
				   listener.onReplyVia(TEXT_REPLY, email, name, subject);
				
			   }})
			   .setNegativeButton("Other", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				
				   listener.onReplyVia(OTHER_REPLY, email, name, subject);
				
			   }});
			   
		// show displays the dialog at once and returns it. The default button handling also
		// dismisses it after each listener runs.
		return builder.show();
	}
	
	public interface OnReplyViaSelected {
        public void onReplyVia(int replyMethod, String email, String name, String subject);
    }
}
