package ecm2.android.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ecm2.android.Objects.SpecialMessage;
import ecm2.android.R;

/**
 * Lists special messages by title and body, cached per position like the incident adapters.
 */
public class SpecialMessageAdapter extends CursorRecyclerViewAdapter<SpecialMessageAdapter.ViewHolder> {

    /**
     * Keyed by adapter position and cleared in changeCursor.
     */
    SparseArray<SpecialMessage> messages = new SparseArray<>();
    Context context;

    public SpecialMessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor, int i) {

        SpecialMessage m;

        // check the messages sparse array to see if we already made the message at this position
        if (messages.get(i) != null)
            // if so, use the existing message
            m = messages.get(i);
        else {
            // otherwise instantiate a new message object
            m = new SpecialMessage(cursor);
            // and put it in the sparse array for further use
            messages.put(i, m);
        }

        holder.title.setText(m.getTitle());
        holder.message.setText(m.getMessage());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spec_message_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Clear the cache before swapping so the next binds rebuild from the new rows.
        messages.clear();
        super.changeCursor(cursor);
    }

    /**
     * Returns null for a position not bound since the last cursor change.
     */
    public SpecialMessage getMessage(int position) {
        return messages.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView message, title;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // messageClickListener is called without a null check, so it must be set before any row
                    // can be clicked. A position missing from the cache ends in a
                    // NullPointerException.
                    messageClickListener.onMessageClick(messages.get(getAdapterPosition()).getId(), getAdapterPosition());
                }
            });

            title = itemView.findViewById(R.id.txtItemHeader);
            message = itemView.findViewById(R.id.message);
        }

    }
}
