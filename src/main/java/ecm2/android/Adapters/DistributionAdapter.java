/*
 * Lists distribution messages from a cursor. A Distribution object is built for each row the first
 * time it is bound and cached by position. Later binds of the same position reuse the cached
 * object instead of reading the cursor again. changeCursor empties the cache before swapping, so
 * new data is not shown through old objects. Tapping a row reports that row's message id and
 * position to the base class's message click listener.
 */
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

import ecm2.android.Objects.Distribution;
import ecm2.android.R;
import ecm2.android.Utilities;

public class DistributionAdapter extends CursorRecyclerViewAdapter<DistributionAdapter.ViewHolder> {

    /**
     * Cache of Distribution objects keyed by adapter position; filled lazily in onBindViewHolder
     * and cleared in changeCursor.
     */
    SparseArray<Distribution> messages = new SparseArray<>();
    Context context;


    public DistributionAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor, final int position) {

        Distribution distribution;

        if (messages.get(position) != null) {
            distribution = messages.get(position);
        } else {
            distribution = new Distribution(cursor, context);
            messages.put(position, distribution);
        }

        // The title joins the department value and its name with " - ", the name being looked up
        // through the context.
        holder.station.setText(createDLTitleString(distribution));

        holder.subject.setText(distribution.getMessage());

        // A read value of 1 shows the read icon; any other value shows the unread one.
        if (distribution.getRead() == 1) {
            holder.image.setImageResource(R.drawable.dist_read);

        } else {
            holder.image.setImageResource(R.drawable.dist_unread);

        }

        Utilities utilities = new Utilities(context);
        holder.time.setText(utilities.getDateStringFromMilliseconds(distribution.getTOC()));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        messages.clear();
        super.changeCursor(cursor);
    }

    private String createDLTitleString(Distribution distribution) {
        return distribution.getDepartment() + " - " + distribution.getDepartmentName(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dist_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns null for a position that has not been bound since the last cursor change.
     */
    public Distribution getDistAtIndex(int pos) {
        return messages.get(pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView station, time, subject;
        ImageView image;

        public ViewHolder(View view) {
            super(view);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs setOnMessageClickListener to have been called, and relies on the row's
                    // Distribution already being cached by its bind.
                    messageClickListener.onMessageClick(messages.get(getAdapterPosition()).getMessageId(), getAdapterPosition());
                }
            });

            station = view.findViewById(R.id.text1);
            time = view.findViewById(R.id.text2);
            subject = view.findViewById(R.id.text3);
            image = view.findViewById(R.id.image);


        }

    }
}
