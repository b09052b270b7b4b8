/*
 * Supplies navigation drawer rows whose text comes from the string array given to ArrayAdapter and
 * whose icon is chosen by row position. Each row is inflated from drawer_row_layout when no
 * recycled view exists and its icon is set. The view is then handed to ArrayAdapter.getView, which
 * fills the text view named in the constructor.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ecm2.android.R;

public class NavDrawerAdapter extends ArrayAdapter<String> {

    String[] menuItems;
    SharedPreferences pref;

    public NavDrawerAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);

        pref = PreferenceManager.getDefaultSharedPreferences(context);

        menuItems = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_row_layout, parent, false);
        }

        ImageView icon = v.findViewById(R.id.icon);

        // Icons are tied to positions 0 to 7, so the menu array's order must match this list.
        // Other positions set no icon and keep whatever a reused view already shows.
        switch (position) {
            case 0:
                icon.setImageResource(R.drawable.ic_whatshot_white_24dp);
                break;
            case 1:
                icon.setImageResource(R.drawable.ic_home_white_24dp);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_chat_white_24dp);
                break;
            case 3:
                icon.setImageResource(R.drawable.ic_report_white_24dp);
                break;
            case 4:
                icon.setImageResource(R.drawable.ic_event_white_24dp);
                break;
            case 5:
                icon.setImageResource(R.drawable.ic_email_white_24dp);
                break;
            case 6:
                icon.setImageResource(R.drawable.ic_settings_white_24dp);
                break;
            case 7:
                icon.setImageResource(R.drawable.ic_help_white_24dp);
                break;
        }

        // The inflated view is passed as convertView, so ArrayAdapter reuses it and only sets its
        // text.
        return super.getView(position, v, parent);
    }
}
