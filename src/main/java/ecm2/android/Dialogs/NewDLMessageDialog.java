/*
 * Dialog fragment that lets the user type a message and send it to one distribution list through
 * the shared ECM2 API service. onCreateDialog reads the department id, the list id and the title
 * name from the arguments and wires up the send button. Each request's subscription is added to
 * disposeBag, which the constructor creates. onActivityCreated asks for the soft keyboard when the
 * dialog opens.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ecm2.android.API.ECM2APIService;
import ecm2.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class NewDLMessageDialog extends DialogFragment {
    
    /**
     * Holds the subscriptions of send requests made from this dialog.
     */
    private CompositeDisposable disposeBag;
    
    public NewDLMessageDialog() {
        disposeBag = new CompositeDisposable();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
     
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_dl_msg_dialog, null);
        EditText messageField = view.findViewById(R.id.editText1);
    
        Bundle args = getArguments();
        // getLong returns 0 for a missing key, so absent ids are sent as 0.
        long dept = args.getLong("deptID");
        long list = args.getLong("listId");
        String name = args.getString("name");
        
        AlertDialog.Builder dialogBuilder;
    
        // police_mode set to true picks the light alert style; otherwise the dark one is used.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
        } else dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
        
        dialogBuilder.setTitle(name)
                .setView(view)
                .setPositiveButton("Send Message", (dialogInterface, i) -> {
                    // Read when the button is pressed, so the text is whatever the field holds at
                    // that moment.
                    String message = messageField.getText().toString();
    
                    // the result is ignored; an error is shown as a toast
                    disposeBag.add(ECM2APIService.getShared().sendDistributionMessage(message, list, (int) dept)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                return;
                            }, error -> {
                                Toast.makeText(view.getContext(), "Error sending message", Toast.LENGTH_SHORT).show();
                            }));
        });
        
        return dialogBuilder.show();
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests a visible soft keyboard when the dialog window opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
