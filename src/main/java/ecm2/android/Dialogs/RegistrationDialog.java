/*
 * Collects an email and password and hands them to the host activity through RegDialogCallback.
 * Once shown, the Log In button is rewired so it validates and normalises the fields and keeps the
 * dialog open on bad input. If an account is stored and the typed email differs, a second dialog
 * offers an account reset. The reset puts the new credentials into static Preferences fields,
 * which setupInputFields reads to pre-fill the form next time.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.Preferences;
import ecm2.android.R;
import ecm2.android.data.repositories.PreferenceRepository;

public class RegistrationDialog extends DialogFragment {
	
	RegDialogCallback listener;

    public interface RegDialogCallback {
        void attemptLogIn(AlertDialog dialog, String email, String pass);
    }

	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

		// The host activity must implement RegDialogCallback, or this cast throws
		// ClassCastException on attach.
		listener = (RegDialogCallback) activity;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
    	

    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	View view = inflater.inflate(R.layout.registration_dialog_layout, null);
    	
    	final TextInputLayout emailInput = view.findViewById(R.id.email);
    	final TextInputLayout passwordInput = view.findViewById(R.id.password);

    	setupInputFields(emailInput, passwordInput);


    	// The flag is cleared as soon as it is read, so a later dialog gets a Cancel button only
    	// if the flag is set again.
    	if(Preferences.IS_TEMP_REG_ACTIVE) {
			Preferences.IS_TEMP_REG_ACTIVE = false;

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {	
    		}		
    		});

		}
    	
    	builder.setView(view);
    	
    	builder.setTitle("Registration");
    	builder.setMessage("Please enter your email and password to log in.\n\n");
    	
    	// The empty listener only makes the button appear. Its real handler is attached in onShow,
    	// because a builder handler would close the dialog on every click, even after a failed
    	// check.
    	builder.setPositiveButton("Log In", (dialogInterface, i) -> {});
    	
    	final AlertDialog dialog = builder.create();
    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
              @Override
              public void onShow(final DialogInterface dialogI) {

                  Button logInButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                  Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                  logInButton.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View view) {


                          String email = emailInput.getEditText().getText().toString();
                          String password = passwordInput.getEditText().getText().toString();

                          // Checks run in order: both fields filled, an @ in the email, then a
                          // password of 3 to 15 characters inclusive; the first failure shows a
                          // toast and leaves the dialog open.
                          if (email.isEmpty() || password.isEmpty()) {
                              Toast.makeText(getActivity(), "The email and password fields must be complete.", Toast.LENGTH_SHORT).show();
                              return;
                          }

                          if (email.equals("") || password.equals("")) {
                              Toast.makeText(getActivity(), "The email and password fields must be complete.", Toast.LENGTH_SHORT).show();
                              return;
                          }

                          if (!email.contains("@")) {
                              Toast.makeText(getActivity(), "Invalid email address.", Toast.LENGTH_SHORT).show();
                              return;
                          }

                          if (password.length() < 3 || password.length() > 15) {
                              Toast.makeText(getActivity(), "Password must be between 3 and 15 characters.", Toast.LENGTH_SHORT).show();
                              return;
                          }

                          String tempEmail = email.replaceAll("\\s+", "");
                          tempEmail = tempEmail.toLowerCase();
                          String tempPass = password.replaceAll("\\s+", "");


                          PreferenceRepository preferenceRepository =  new PreferenceRepository(requireActivity());
                          String userAccount = preferenceRepository.getUserAccount();

                          // With a stored account, a different email asks for a reset first; a
                          // matching email, or no stored account, calls attemptLogIn at once with
                          // this dialog.
                          if(userAccount != null && !userAccount.equals("")){

                              boolean userIsSame = checkIsEmailSame(userAccount, tempEmail);

                              if (!userIsSame) {
                                  showAccountResetConfirmation(dialog, tempEmail, tempPass);
                                  return;
                              }

                              listener.attemptLogIn(dialog, tempEmail, tempPass);

                          }
                          else{
                              listener.attemptLogIn(dialog, tempEmail, tempPass);
                          }
                      }
                  });

                  cancelButton.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View view) {
                          dialog.dismiss();
                      }
                  });
              }
          });
    	
    	return dialog;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}


    /**
     * Exact, case-sensitive comparison: the typed email is already lowercased, but the stored one
     * is compared unchanged.
     */
    private boolean checkIsEmailSame(String email, String tempEmail){
    	return tempEmail.equals(email);
    }

	private void showAccountResetConfirmation(final AlertDialog alertDialog, final String emailTemp, final String tempPass){

    	
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        View view = inflater.inflate(R.layout.reset_account_dialog, null);

        // Uses the framework AlertDialog, not the AppCompat one used above, so none of the ECM2
        // alert styles is applied.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        // The positive button is labelled Cancel and only closes this confirmation, leaving the
        // registration dialog open.
        builder.setView(view)
               .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            		dialog.dismiss();
               }})
               .setNegativeButton("YES", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {

            	    // YES stores the new credentials in Preferences before resetAccount runs, then
            	    // closes both this confirmation and the registration dialog.
            	    Preferences.IS_REG_DIALOG_SHOWN = false;
            	    
            	    Preferences.TEMP_EMAIL = emailTemp;
            	    Preferences.TEMP_PASS = tempPass;
            	        	    
            	    
					Preferences.resetAccount(getActivity());

					dialog.dismiss();

					alertDialog.dismiss();
               }});

        builder.create().show();
	}

	private void setupInputFields(final TextInputLayout emailInput, final TextInputLayout passwordInput){


		// A stored account takes precedence. The saved temporary email is used only when no
		// account is stored, and only that case also fills the password.
		PreferenceRepository preferenceRepository =  new PreferenceRepository(requireActivity());

		String userAccount = preferenceRepository.getUserAccount();
		String tempEmailSet = Preferences.TEMP_EMAIL;

		if(userAccount != null && !userAccount.equals("")){
			emailInput.getEditText().setText(userAccount);
		}
		else if(tempEmailSet != null && !tempEmailSet.equals("")){
			emailInput.getEditText().setText(tempEmailSet);

			//placeholder password to go with the pre-filled email
			passwordInput.getEditText().setText("NoPasswordSet");
		}


	}
}
