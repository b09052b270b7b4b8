package ecm2.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ecm2.android.R;
import ecm2.android.ViewModels.ResponderListItem;

import java.util.List;

/**
 * Lists responders. Header entries and station entries show as a single tag line; people show
 * their first and last name.
 */
public class RespondersAdapter extends ArrayAdapter<ResponderListItem> {
    private final Context context;
    private final List<ResponderListItem> responderListItems;

    public RespondersAdapter(Context context, int layoutId, int textViewResourceId, List<ResponderListItem> responderListItems) {
        super(context, layoutId, textViewResourceId, responderListItems);

        this.context = context;
        this.responderListItems = responderListItems;
    }

    class ViewHolder {
        TextView tag;
        TextView first;
        TextView last;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        ViewHolder v = null;
        // A row is inflated only when there is none to recycle. Its holder is stored in the tag so
        // recycled rows skip the view lookups.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.responders_listitem, null);
            // configure view holder
            v = new ViewHolder();
            v.first = (TextView) rowView.findViewById(R.id.first);
            v.last = (TextView) rowView.findViewById(R.id.last);
            v.tag = (TextView) rowView.findViewById(R.id.tag);
            rowView.setTag(v);
        }

        // fill data
        v = (ViewHolder) rowView.getTag();
        ResponderListItem item = responderListItems.get(position);

        // The first names "Station", "Scene" and "Declined" mark section headers and must match
        // exactly, including case. Every branch sets all three visibilities because rows are
        // recycled.
        if (item.getFirstName().equals("Station")) {
            v.tag.setText(item.getFirstName());
            v.tag.setVisibility(View.VISIBLE);
            v.first.setVisibility(View.GONE);
            v.last.setVisibility(View.GONE);
        } else if (item.getFirstName().equals("Scene")) {
            v.tag.setText(item.getFirstName());
            v.tag.setVisibility(View.VISIBLE);
            v.first.setVisibility(View.GONE);
            v.last.setVisibility(View.GONE);
        } else if (item.getFirstName().equals("Declined")) {
            v.tag.setText(item.getFirstName());
            v.tag.setVisibility(View.VISIBLE);
            v.first.setVisibility(View.GONE);
            v.last.setVisibility(View.GONE);
        } else if (item.getStation() != null && !item.getStation().equals("")) {
            v.tag.setText(item.getFirstName());
            v.tag.setVisibility(View.VISIBLE);
            v.first.setVisibility(View.GONE);
            v.last.setVisibility(View.GONE);
        } else {
            v.tag.setVisibility(View.GONE);
            v.first.setVisibility(View.VISIBLE);
            v.last.setVisibility(View.VISIBLE);
            v.first.setText(item.getFirstName());
            v.last.setText(item.getLastName());
        }


        return rowView;
    }
}
