/*
 * Shows one hydrant's details in a dialog and reports edits or a deletion back to the host
 * activity. onAttach stores the activity as the OnHydrantUpdated listener. onCreateDialog copies
 * every argument into fields, fills the layout, and then either locks all inputs or adds save and
 * delete buttons. Both buttons send a Bundle with the same keys the arguments use, so the activity
 * can read results the same way as input, and delete adds a deleted flag. The fields are shared
 * between onCreateDialog and the button callbacks, which read their values only when a button is
 * pressed.
 */
package ecm2.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.R;
import ecm2.android.Utilities;

import java.util.Locale;

public class HydrantInfoDialog extends DialogFragment{
    
    /**
     * Set in onAttach and called by both button handlers, so it must be set before any button can
     * be pressed.
     */
    OnHydrantUpdated listener;
    
    /**
     * Filled from the arguments in onCreateDialog. Save overwrites name, press, flow, diameter,
     * desc and color, while delete sends whatever the fields hold at press time.
     */
    String color, id, update, name, press, flow, diameter, desc, markerId;
    LatLng loc;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // A host activity that does not implement OnHydrantUpdated fails here, at attach time,
            // instead of later when a button is pressed.
            listener = (OnHydrantUpdated) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnHydrantUpdated");
        }
    }
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.editing_dialog, null);
        
        // Arguments are required: a missing Bundle, a null color or a null location makes the
        // calls below throw NullPointerException.
        Bundle bundle = getArguments();
        color = bundle.getString("color");
        id = bundle.getString("id");
        loc = bundle.getParcelable("location");
        update = bundle.getString("update");
        name = bundle.getString("name");
        press = bundle.getString("press");
        flow = bundle.getString("flow");
        diameter = bundle.getString("diameter");
        desc = bundle.getString("desc");
        markerId = bundle.getString("markerId");
        // Defaults to false, so a caller that leaves out the flag gets a read-only dialog with no
        // buttons.
        boolean editable = bundle.getBoolean("editable", false);
    
        final Spinner colorSpinner = view.findViewById(R.id.colorSpinner);
        // Positions 0 to 3 used below are indexes into R.array.color_array, so that array's order
        // must match them.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.color_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(adapter);
    
        // The match ignores case, so "Blue" or "BLUE" selects position 0. Any unlisted value, such
        // as "black", falls to position 1, the same as green.
        if(color.toLowerCase(Locale.ENGLISH).equals("blue")){
            colorSpinner.setSelection(0);
        } else if(color.toLowerCase(Locale.ENGLISH).equals("green")) {
            colorSpinner.setSelection(1);
        } else if(color.toLowerCase(Locale.ENGLISH).equals("orange")){
            colorSpinner.setSelection(2);
        } else if(color.toLowerCase(Locale.ENGLISH).equals("red")) {
            colorSpinner.setSelection(3);
        } else colorSpinner.setSelection(1);
        
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The view parameter here is the spinner's selected item, not the dialog layout,
                // and its label is tinted by position.
                TextView selectedText =  view.findViewById(android.R.id.text1);
                
                if(selectedText != null) {
                    if (pos == 0) {
                        selectedText.setTextColor(getResources().getColor(R.color.blue_hydrant));
                    } else if (pos == 1) {
                        selectedText.setTextColor(getResources().getColor(R.color.green_hydrant));
        
                    } else if (pos == 2) {
                        selectedText.setTextColor(getResources().getColor(R.color.yellow_hydrant));
        
                    } else if (pos == 3) {
                        selectedText.setTextColor(getResources().getColor(R.color.primary));
                    }
                }
            }
    
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
    
            }
        });
        
        TextView idText = view.findViewById(R.id.tvHydrantId);
        TextView latText = view.findViewById(R.id.tvHydrantLat);
        TextView longText = view.findViewById(R.id.tvHydrantLong);
        
        final TextInputLayout editHydName = view.findViewById(R.id.editHydrantName);
        final TextInputLayout editHydPress = view.findViewById(R.id.editHydrantPressure);
        final TextInputLayout editHydFlow = view.findViewById(R.id.editHydrantFlow);
        final TextInputLayout editHydDia = view.findViewById(R.id.editHydrantDia);
        final TextInputLayout editHydDesc = view.findViewById(R.id.editHydrantDesc);
        
        TextView updateText = view.findViewById(R.id.tvHydrantUpdated);
        
        idText.setText("ID: " + id);
        latText.setText("Latitude: " + loc.latitude);
        longText.setText("Longitude: " + loc.longitude);
    
        Utilities utils = new Utilities(getActivity());
        
        // Parses the stored update string to a Date and formats its milliseconds back through
        // Utilities. Both the label and the value the buttons send back use this formatted form.
        update = utils.getDateStringFromMilliseconds(utils.getDateFromDateString(update).getTime());
        updateText.setText(update);

        editHydName.getEditText().setText(name);
        editHydPress.getEditText().setText(press);
        editHydFlow.getEditText().setText(flow);
        editHydDia.getEditText().setText(diameter);
        editHydDesc.getEditText().setText(desc);
    
        AlertDialog.Builder dialogBuilder;
    
        // police_mode set to true picks the light alert style; false or unset picks the dark one.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("police_mode", false)) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Light);
        } else dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ECM2_Alert_Dark);
        
        dialogBuilder.setView(view);
        // Read-only mode disables each EditText, its wrapping layout and the spinner. The else
        // below covers the whole chained button call, so no save or delete button is added.
        if(!editable) {
            editHydDesc.getEditText().setEnabled(false);
            editHydDesc.setEnabled(false);
            editHydName.getEditText().setEnabled(false);
            editHydName.setEnabled(false);
            editHydPress.getEditText().setEnabled(false);
            editHydPress.setEnabled(false);
            editHydFlow.getEditText().setEnabled(false);
            editHydFlow.setEnabled(false);
            editHydDia.getEditText().setEnabled(false);
            editHydDia.setEnabled(false);
            colorSpinner.setEnabled(false);
        } else
        dialogBuilder.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                
                name = editHydName.getEditText().getText().toString();
                
                // An empty flow, pressure or diameter is sent as "0"; any other text, including
                // spaces only, passes through as typed.
                if(editHydFlow.getEditText().getText().toString().equals("")) flow = "0";
                else flow = editHydFlow.getEditText().getText().toString();
                
                if(editHydPress.getEditText().getText().toString().equals("")) press = "0";
                else press = editHydPress.getEditText().getText().toString();
                
                if(editHydDia.getEditText().getText().toString().equals("")) diameter = "0";
                else diameter = editHydDia.getEditText().getText().toString();
                
                desc = editHydDesc.getEditText().getText().toString();
                
                if(color.equals("black") || color.equals("blue")) color = "blue";
                if(color.equals("red")) color = "red";
                
                // The sent color is the spinner's current item text in lower case, so it is always
                // one of the color_array entries.
                color = colorSpinner.getSelectedItem().toString().toLowerCase(Locale.ENGLISH);
                
                Bundle args = new Bundle();
                args.putString("color", color);
                args.putString("id", id);
                args.putParcelable("location", loc);
                args.putString("update", update);
                args.putString("name", name);
                args.putString("press", press);
                args.putString("flow", flow);
                args.putString("diameter", diameter);
                args.putString("desc", desc);
                args.putString("markerId", markerId);
                
                // The listener receives the edited values; nothing in this dialog persists them.
                listener.onHydrantUpdated(args);
            }
        }).setNegativeButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Delete does not read the input fields, and sends the values held in the fields
                // plus deleted set to true.
                Bundle args = new Bundle();
                args.putString("color", color);
                args.putString("id", id);
                args.putParcelable("location", loc);
                args.putString("update", update);
                args.putString("name", name);
                args.putString("press", press);
                args.putString("flow", flow);
                args.putString("diameter", diameter);
                args.putString("desc", desc);
                args.putString("markerId", markerId);
                args.putBoolean("deleted", true);
                listener.onHydrantUpdated(args);
            }
        });
        
        // builder.show() both creates and displays the AlertDialog, and the same instance is
        // returned as the fragment's dialog.
        return dialogBuilder.show();
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the animation style to the window of the dialog built in onCreateDialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
    }
    
    /**
     * Implemented by the host activity; it receives the result Bundle from save or delete.
     */
    public interface OnHydrantUpdated{
        void onHydrantUpdated(Bundle args);
    }
}
