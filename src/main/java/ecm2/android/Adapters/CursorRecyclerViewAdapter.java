/*
 * Base RecyclerView adapter that reads its rows from a Cursor. The item count comes from the
 * cursor, and before each bind the cursor is moved to the row and handed to the subclass's
 * three-argument onBindViewHolder. Cursors are replaced either through swapCursor, which resolves
 * the "_id" column and refreshes the list, or through changeCursor, which also closes the old
 * cursor. The two listener fields are package-visible so subclass view holders can fire them.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;

import ecm2.android.Objects.Incident;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {


    private Cursor mCursor;
    private Context mContext;
    private boolean mDataValid;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is none; getItemId reads
     * row ids from it.
     */
    private int mRowIdColumn;
    private DataSetObserver mDataSetObserver;
    OnMessageClickListener messageClickListener;
    OnCardClickListener listener;

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.messageClickListener = listener;
    }

    public void setOnCardClickListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    public CursorRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Returns the shared cursor moved to the row, or null when no cursor is set, it is closed or
     * the position is out of range. Moving it changes the position seen by any other reader of the
     * same cursor.
     */
    public Cursor getCursorAtPosition(int position){
        if (mCursor != null && !mCursor.isClosed()) {
            if (mCursor.moveToPosition(position)) {
               return mCursor;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the "_id" column only while a cursor is set; otherwise 0 is returned.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are always turned on, whatever value the caller passes.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
            // A closed cursor binds nothing, leaving the holder's views as they were.
            if (!mCursor.isClosed()) {
                if (!mCursor.moveToPosition(position)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                onBindViewHolder(holder, mCursor, position);
            }
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    public void changeCursor(Cursor cursor) {
        // The old cursor is closed only when swapCursor returns one; swapping in the current
        // cursor returns null, so the active cursor is never closed here.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor means no refresh and nothing for the caller to close.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mDataSetObserver != null) {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }
            // Throws if the new cursor has no "_id" column, so every query fed to this adapter
            // must select it.
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            notifyDataSetChanged();
            //There is no notifyDataSetInvalidated() method in RecyclerView.Adapter
        }
        // Unlike changeCursor, this hands the old cursor back still open, and the caller owns
        // closing it.
        return oldCursor;
    }

    public interface OnMessageClickListener {
        void onMessageClick(long messageId, int position);
    }

    public interface OnCardClickListener {
        void onCardClick(Incident incident, MapView mapView);
    }
}
