package ecm2.android.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ecm2.android.Objects.Incident;
import ecm2.android.R;
import ecm2.android.Utilities;

/**
 * A plain incident list showing station, time, the full message and a read icon, with no map or
 * buttons.
 */
public class IncidentsListOldAdapter extends CursorRecyclerViewAdapter<IncidentsListOldAdapter.ViewHolder> {

    /**
     * Cached by adapter position and valid only for the current cursor.
     */
    SparseArray<Incident> incidents = new SparseArray<>();
    Context context;
    OnItemClickListener itemClick;

    public IncidentsListOldAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor, int position) {

        Incident incident;

        // check the incidents sparse array to see if we already made the incident at this position
        if (incidents.get(position) != null)
            // if so, use the existing incident
            incident = incidents.get(position);
        else {
            // otherwise instantiate a new incident object
            incident = new Incident(cursor, context);
            // and put it in the sparse array for further use
            incidents.put(position, incident);
        }

        holder.headerTV.setText(incident.getStation());

        Utilities util = new Utilities(context);
        holder.tocTV.setText(util.getDateStringFromMilliseconds(incident.getTOC()));
        holder.bodyTV.setText(incident.getMessage());

        // This uses the same icon mapping as IncidentAdapter: 1 responding, 2 not responding,
        // anything else unknown.
        if (incident.getRead() == 1)
            holder.icon.setImageResource(R.drawable.ic_incident_resp);
        else if (incident.getRead() == 2)
            holder.icon.setImageResource(R.drawable.ic_incident_nr);
        else
            holder.icon.setImageResource(R.drawable.ic_incident_unknown);
    }

    /**
     * Clear the cache before swapping so the next binds rebuild from the new rows.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        incidents.clear();
        super.changeCursor(cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.incident_list_item, parent, false);
        return new ViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(long id, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView headerTV, tocTV, bodyTV;

        public ViewHolder(View v) {
            super(v);
            // The id passed is the row id of the current cursor at the current position. A click
            // while the position is unknown (NO_POSITION) is ignored.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // pass the incident's id and position to the listener so it can show the incident
                        itemClick.onItemClick(IncidentsListOldAdapter.this.getItemId(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            icon = v.findViewById(R.id.image);
            headerTV = v.findViewById(R.id.text1);
            tocTV = v.findViewById(R.id.text2);
            bodyTV = v.findViewById(R.id.text3);
        }

    }
}
