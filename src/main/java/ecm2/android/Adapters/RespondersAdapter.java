/*
 * Shows a list of responders in which each item is either a name row or a single label row. A row
 * is inflated from responders_listitem once, and its text views are cached in a ViewHolder stored
 * as the view's tag. getView then chooses which views to show from the item's first name and
 * station.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ecm2.android.R;
import ecm2.android.ViewModels.ResponderListItem;

import java.util.List;

public class RespondersAdapter extends ArrayAdapter<ResponderListItem> {
    private final Context context;
    private final List<ResponderListItem> responderListItems;

    public RespondersAdapter(Context context, int layoutId, int textViewResourceId, List<ResponderListItem> responderListItems) {
        super(context, layoutId, textViewResourceId, responderListItems);

        this.context = context;
        this.responderListItems = responderListItems;
    }

    /**
     * Cached view lookups for one row, kept in the row view's tag.
     */
    class ViewHolder {
        TextView tag;
        TextView first;
        TextView last;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        ViewHolder holder = null;
        // Only a newly inflated row gets a new holder; a recycled row already carries one in its
        // tag, which the cast below reads back.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.responders_listitem, null);
            // configure view holder
            holder = new ViewHolder();
            holder.first = rowView.findViewById(R.id.first);
            holder.last = rowView.findViewById(R.id.last);
            holder.tag = rowView.findViewById(R.id.tag);
            rowView.setTag(holder);
        }

        // fill data
        holder = (ViewHolder) rowView.getTag();
        ResponderListItem item = responderListItems.get(position);

        // The first names Station, Scene and Declined, and any item with a non-empty station, are
        // shown as a single label holding the first name. All other items show first and last
        // name. Example: an item with first name Scene shows only the label Scene.
        if (item.getFirstName().equals("Station")) {
            holder.tag.setText(item.getFirstName());
            holder.tag.setVisibility(View.VISIBLE);
            holder.first.setVisibility(View.GONE);
            holder.last.setVisibility(View.GONE);
        } else if (item.getFirstName().equals("Scene")) {
            holder.tag.setText(item.getFirstName());
            holder.tag.setVisibility(View.VISIBLE);
            holder.first.setVisibility(View.GONE);
            holder.last.setVisibility(View.GONE);
        } else if (item.getFirstName().equals("Declined")) {
            holder.tag.setText(item.getFirstName());
            holder.tag.setVisibility(View.VISIBLE);
            holder.first.setVisibility(View.GONE);
            holder.last.setVisibility(View.GONE);
        } else if (item.getStation() != null && !item.getStation().equals("")) {
            holder.tag.setText(item.getFirstName());
            holder.tag.setVisibility(View.VISIBLE);
            holder.first.setVisibility(View.GONE);
            holder.last.setVisibility(View.GONE);
        } else {
            // Each branch sets the visibility of all three views, because a reused row may still
            // have the other layout's visibility.
            holder.tag.setVisibility(View.GONE);
            holder.first.setVisibility(View.VISIBLE);
            holder.last.setVisibility(View.VISIBLE);
            holder.first.setText(item.getFirstName());
            holder.last.setText(item.getLastName());
        }


        return rowView;
    }
}
