/*
 * Shows a registration dialog that collects an email and password, checks them locally, and then
 * either starts MessageService with a "ManualReg" request or, when a different account is already
 * registered, asks before resetting it. onCreateDialog builds the dialog and prefills its fields
 * through setupInputFields. The real Validate handler is attached in onShow, so rejected input
 * only raises a toast and the dialog stays open. Accepted input goes through handleRegistration,
 * or through showAccountResetConfirmation when the saved registration differs. The class reads and
 * writes static flags and temporary credentials held in Preferences, which the rest of the app
 * shares.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.Preferences;
import ecm2.android.R;
import ecm2.android.Services.MessageService;

import static ecm2.android.Preferences.IS_REG_DIALOG_SHOWN;
import static ecm2.android.Preferences.IS_TEMP_REG_ACTIVE;
import static ecm2.android.Preferences.TEMP_EMAIL;
import static ecm2.android.Preferences.TEMP_PASS;
import static ecm2.android.Preferences.TEMP_PASSWORD;
import static ecm2.android.Preferences.getUserRegistered;
import static ecm2.android.Preferences.resetAccount;

public class ManualRegDialog extends DialogFragment
{
    RegDialogcallback listener;

    /**
     * Contract the host activity has to implement before this dialog can be attached to it.
     */
    public interface RegDialogcallback
    {
        void onRegDialogShown();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The unchecked cast throws ClassCastException if the host activity does not implement
        // RegDialogcallback.
        listener = (RegDialogcallback) activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the builder's setView places it inside the dialog's
        // own layout.
        View view = inflater.inflate(R.layout.man_reg_dialog, null);

        final TextInputLayout emailInput = view.findViewById(R.id.email);
        final TextInputLayout passwordInput = view.findViewById(R.id.password);

        setupInputFields(emailInput, passwordInput);

        // Only offer a cancel button while a temporary registration is active
        if (IS_TEMP_REG_ACTIVE)
        {
            // The flag is cleared as soon as it is read, so the Cancel button appears only on the
            // first dialog built after a temporary registration is flagged. Later dialogs offer
            // only Validate.
            IS_TEMP_REG_ACTIVE = false;
            // Empty listener here, because onShow replaces the button's behaviour with a plain
            // dismiss.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        builder.setView(view);
        builder.setTitle("Registration");
        builder.setMessage("Please enter your mobile ID and password to register with ECM2." + "\n\n");
        // Placeholder so the builder creates the positive button, which onShow then fetches and
        // gives the validating handler.
        builder.setPositiveButton("Validate", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog d = builder.create();

        // Replace the button listeners so that a failed validation keeps the dialog open
        d.setOnShowListener( new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button validateButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                validateButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // The fields are read on each click, so edits made after a failed attempt
                        // are picked up.
                        String emailStr = emailInput.getEditText().getText().toString();
                        String passwordStr = passwordInput.getEditText().getText().toString();

                        if (!emailStr.isEmpty() && !passwordStr.isEmpty())
                        {
                            if (!emailStr.equals("") && !passwordStr.equals(""))
                            {
                                if (emailStr.contains("@"))
                                {
                                    // Length is checked before whitespace is stripped. For
                                    // example, " a " has 3 characters and passes, but it is then
                                    // sent as "a".
                                    if (passwordStr.length() >= 3 && passwordStr.length() <= 15)
                                    {
                                        emailStr = emailStr.replaceAll("\\s+", "").toLowerCase();
                                        passwordStr = passwordStr.replaceAll("\\s+", "");
                                        String curReg = Preferences.getUserRegistered(getActivity());

                                        // A saved registration that differs from the entered email
                                        // leads to the reset confirmation. A matching one, or none
                                        // at all, registers directly.
                                        if (curReg != null && !curReg.equals(""))
                                        {
                                            if (!checkIsEmailSame(curReg, emailStr))
                                                showAccountResetConfirmation(d, emailStr, passwordStr);
                                            else
                                                handleRegistration(d, emailStr, passwordStr);
                                        }
                                        else
                                        {
                                            handleRegistration(d, emailStr, passwordStr);
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), "Password must be between 3 and 15 characters.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), "Invalid email address.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "The email and password fields must be complete.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "The email and password fields must be complete.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Cancel only dismisses the dialog. Stored flags and temporary credentials are
                // left as they are.
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        d.dismiss();
                    }
                });
            }
        });

        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Exact, case-sensitive comparison of the saved registration with the normalised entry.
     */
    private boolean checkIsEmailSame(String savedEmail, String emailStr)
    {
        if(emailStr.equals(savedEmail))
            return true;
        else
            return false;
    }

    /**
     * Closes the dialog, clears the static shown flag and passes the credentials to MessageService
     * as a "ManualReg" request. It then asks for fine location permission with request code 0, and
     * the result is delivered to the host activity.
     */
    private void handleRegistration(AlertDialog dialog, String emailStr, String passwordStr)
    {
        dialog.dismiss();
        IS_REG_DIALOG_SHOWN = false;
        Intent msg = new Intent(getActivity(), MessageService.class);
        msg.putExtra("msgType", "ManualReg");
        msg.putExtra("email", emailStr);
        msg.putExtra("password", passwordStr);
        getActivity().startService(msg);
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    /**
     * Asks before replacing the current account. It uses the platform AlertDialog rather than the
     * AppCompat one. The positive slot is labelled Cancel, and the negative slot is the one that
     * performs the reset.
     */
    private void showAccountResetConfirmation(final AlertDialog alertDialog, final String emailTemp, final String tempPass)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //Inflate and set the layout for the dialog
        //Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.reset_account_dialog, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        builder.setView(view)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Confirming stores the new credentials in the static TEMP_EMAIL and
                        // TEMP_PASS fields before calling resetAccount, then closes both this
                        // prompt and the registration dialog. Nothing is sent to MessageService
                        // from here.
                        IS_REG_DIALOG_SHOWN = false;
                        TEMP_EMAIL = emailTemp;
                        TEMP_PASS = tempPass;

                        resetAccount(getActivity());
                        dialog.dismiss();
                        alertDialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Sends the same request as handleRegistration, but without dismissing a dialog or asking for
     * location permission.
     */
    private void autoSubmitRegistration(String email, String password)
    {
        IS_REG_DIALOG_SHOWN = false;
        Intent msg = new Intent(getActivity(), MessageService.class);
        msg.putExtra("msgType", "ManualReg");
        msg.putExtra("email", email);
        msg.putExtra("password", password);
        getActivity().startService(msg);
    }

    /**
     * Prefills the form. A saved registration puts its email in the email field. Otherwise
     * TEMP_EMAIL, if set, is used and the password field is cleared.
     */
    private void setupInputFields(TextInputLayout emailInput, TextInputLayout passwordInput)
    {
        String curReg = getUserRegistered(getActivity());
        String emailTemp = TEMP_EMAIL;

        if (curReg != null && !curReg.equals(""))
        {
            emailInput.getEditText().setText(curReg);
        }
        else if (emailTemp != null && !emailTemp.equals(""))
        {
            emailInput.getEditText().setText(emailTemp);
            passwordInput.getEditText().setText("");
        }

        // With no saved registration, the password field always ends up holding TEMP_PASSWORD,
        // which overrides the clearing done above.
        if (curReg == null || curReg.equals(""))
        {
            passwordInput.getEditText().setText(TEMP_PASSWORD);
        }
    }
}
