/*
 * Lists EMG notes from a CursorLoader over EMGNotes.EMGNOTES_URI, leaving out rows whose
 * is_deleted flag is set and ordering by the updated column descending. Swiping a row either way
 * soft-deletes it by setting is_deleted to 1 and shows an UNDO snackbar. Undo clears the flag; a
 * dismissal without undo deletes the note row and then every EMG_POINTS_URI row whose note_id
 * matches. Pending deletions live in the ids list, with noteIds giving each one's note_id, and
 * actionClicked links the undo and dismiss callbacks. Clicks and delete-all go to the host
 * activity, which must implement OnEMGClickListener.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

import ecm2.android.Adapters.EMGAdapter;
import ecm2.android.Objects.EMGNote;
import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;
import ecm2.android.Providers.EMGNotes;
import ecm2.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves both as the loader callback that feeds mListAdapter and as the adapter's note-click
 * listener.
 */
public class EMGFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EMGAdapter.OnEmgNoteClickListener {

    /**
     * Host activity, cast in onAttach; receives note clicks and the delete-all request.
     */
    OnEMGClickListener listener;
    EMGAdapter mListAdapter;
    RecyclerView mRecyclerView;
    /**
     * Overwritten for every swiped row and read only for its row id and note id.
     */
    EMGNote deletedNote;
    boolean isEmgUpdated;
    /**
     * Set by an UNDO tap so that the dismissal which follows skips both hard deletes; every
     * dismissal resets it to false.
     */
    boolean actionClicked = false;
    /**
     * Stack of row ids that are soft-deleted but not yet removed: each swipe appends one, UNDO
     * pops the last one, and a dismissal without undo removes one entry after deleting its row and
     * points.
     */
    ArrayList<Long> ids = new ArrayList<>();
    /** The server note_id of each pending row id: the note's points are keyed by it. */
    HashMap<Long, Long> noteIds = new HashMap<>();
    /**
     * Root view inflated in onCreateView and kept as a field.
     */
    View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the delete-all item never
        // appears.
        setHasOptionsMenu(true);
    }

    /**
     * Callbacks the host activity must provide; onAttach checks this.
     */
    public interface OnEMGClickListener {
        void onEMGClicked(EMGNote emgNote);

        void onDeleteAllEmgs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the same menu resource as the distribution list, with its delete_all item.
        inflater.inflate(R.menu.emg_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete-all is passed to the host through onDeleteAllEmgs; no rows are touched here.
        if (item.getItemId() == R.id.delete_all) {
            listener.onDeleteAllEmgs();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds the host as listener. A host without OnEMGClickListener fails here with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnEMGClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEMGClickListener");
        }
    }

    /**
     * Sets mRecyclerView and the adapter before onActivityCreated attaches the swipe listener to
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.incidents_list, container, false);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        populateList();
        return v;
    }

    /**
     * Attaches swipe-to-dismiss after the view exists. Both directions share the ids stack, the
     * noteIds map and the actionClicked flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipe(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Each dismissed position is handled on its own, pushing one id
                                // and showing one snackbar.
                                for (int position : reverseSortedPositions) {
                                    // Builds the note from the cursor at the swiped position,
                                    // passing that position too.
                                    deletedNote = new EMGNote(mListAdapter.getCursorAtPosition(position), getActivity(), position);
                                    ids.add(deletedNote.getId());
                                    // The note_id is recorded at swipe time, so the hard delete
                                    // can still find the note's points after the soft delete hides
                                    // the row from the loader.
                                    noteIds.put(deletedNote.getId(), deletedNote.getNoteId());
                                    Cursor cursor = mListAdapter.getCursorAtPosition(position);
                                    if (cursor != null) {
                                        // Soft delete by the cursor's _id: the row keeps its data
                                        // with is_deleted=1, so undo can restore it while the
                                        // loader's is_deleted=0 selection hides it.
                                        Uri deleteUri = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                                        ContentValues cv = new ContentValues();
                                        cv.put("is_deleted", 1);
                                        getActivity().getContentResolver().update(deleteUri, cv, null, null);

                                        SnackbarManager.show(Snackbar.with(getActivity())
                                                .text("Deleted")
                                                .actionLabel("UNDO")
                                                .actionColor(getResources().getColor(R.color.primary))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                                .attachToRecyclerView(mRecyclerView)
                                                .actionListener(new ActionClickListener() {
                                                    @Override
                                                    public void onActionClicked(Snackbar snackbar) {
                                                        // Called when the action is clicked
                                                        actionClicked = true;
                                                        // Undo restores the latest pending row and pops its
                                                        // id, so it is never hard-deleted; actionClicked
                                                        // makes the next dismissal skip deletion.
                                                        Uri undoDeleteUri = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                        ContentValues cv = new ContentValues();
                                                        ids.remove(ids.size() - 1);
                                                        cv.put("is_deleted", 0);
                                                        snackbar.getContext().getContentResolver().update(undoDeleteUri, cv, null, null);
                                                    }
                                                }).eventListener(new EventListener() {
                                                    @Override
                                                    public void onShow(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onShown(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismiss(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismissByReplace(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismissed(Snackbar snackbar) {
                                                        // A detached fragment, where getActivity() is null,
                                                        // or a prior UNDO tap means nothing is deleted here.
                                                        if (getActivity() != null && !actionClicked) {
                                                            // Example: swiping notes with row ids 7 and then 9
                                                            // gives ids [7, 9]. The first snackbar's dismissal
                                                            // sees size 2, deletes note 7 and the points whose
                                                            // note_id equals noteIds.get(7), and leaves [9]. The
                                                            // second snackbar's dismissal then takes the else
                                                            // branch for 9.
                                                            if (ids.size() > 1) {
                                                                Uri toDelete = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                                // Points are matched by the note_id of the same
                                                                // pending id. The id is popped only after both
                                                                // deletes have read it from the same index.
                                                                getActivity().getContentResolver().delete(EMGNotes.EMG_POINTS_URI, "note_id=?", new String[]{String.valueOf(noteIds.get(ids.get(ids.size() - 2)))});
                                                                ids.remove(ids.size() - 2);
                                                            } else {
                                                                // A single pending id belongs to the snackbar being
                                                                // dismissed.
                                                                Uri toDelete = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                                // Points are matched by the note_id recorded at
                                                                // swipe time, not by the row id, and the lookup runs
                                                                // before the id is popped below.
                                                                getActivity().getContentResolver().delete(EMGNotes.EMG_POINTS_URI, "note_id=?", new String[]{String.valueOf(noteIds.get(ids.get(ids.size() - 1)))});
                                                                ids.remove(ids.size() - 1);
                                                            }
                                                        }
                                                        // Reset on every dismissal, so the next snackbar
                                                        // starts with no undo recorded.
                                                        actionClicked = false;
                                                    }

                                                    @Override
                                                    public void onShowByReplace(Snackbar snackbar) {

                                                    }
                                                }));
                                    }
                                }
                            }

                            // Same soft-delete, undo and dismissal steps as a left swipe, writing
                            // to the same ids and noteIds.
                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    deletedNote = new EMGNote(mListAdapter.getCursorAtPosition(position), getActivity(), position);
                                    ids.add(deletedNote.getId());
                                    // Keyed by row id, so a note swiped again after an undo
                                    // overwrites its earlier entry with the same pair.
                                    noteIds.put(deletedNote.getId(), deletedNote.getNoteId());
                                    Cursor cursor = mListAdapter.getCursorAtPosition(position);
                                    if (cursor != null) {
                                        Uri deleteUri = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                                        ContentValues cv = new ContentValues();
                                        cv.put("is_deleted", 1);
                                        getActivity().getContentResolver().update(deleteUri, cv, null, null);

                                        SnackbarManager.show(Snackbar.with(getActivity())
                                                .text("Deleted")
                                                .actionLabel("UNDO")
                                                .actionColor(getResources().getColor(R.color.primary))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                                .attachToRecyclerView(mRecyclerView)
                                                .actionListener(new ActionClickListener() {
                                                    @Override
                                                    public void onActionClicked(Snackbar snackbar) {
                                                        // Called when the action is clicked
                                                        actionClicked = true;
                                                        // Restores the row of the latest swipe, as in the
                                                        // left-swipe undo.
                                                        Uri undoDeleteUri = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                        ContentValues cv = new ContentValues();
                                                        ids.remove(ids.size() - 1);
                                                        cv.put("is_deleted", 0);
                                                        snackbar.getContext().getContentResolver().update(undoDeleteUri, cv, null, null);
                                                    }
                                                }).eventListener(new EventListener() {
                                                    @Override
                                                    public void onShow(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onShown(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismiss(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismissByReplace(Snackbar snackbar) {

                                                    }

                                                    @Override
                                                    public void onDismissed(Snackbar snackbar) {
                                                        // No deletion after an UNDO tap or once the fragment
                                                        // is detached.
                                                        if (getActivity() != null && !actionClicked) {
                                                            if (ids.size() > 1) {

                                                                Uri toDelete = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                                // The index used here matches the note delete above;
                                                                // the id at size-2 is popped only on the next line.
                                                                getActivity().getContentResolver().delete(EMGNotes.EMG_POINTS_URI, "note_id=?", new String[]{String.valueOf(noteIds.get(ids.get(ids.size() - 2)))});
                                                                ids.remove(ids.size() - 2);
                                                            } else {
                                                                Uri toDelete = EMGNotes.EMGNOTES_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                                // The point delete uses the last pending id's
                                                                // note_id before that id is popped.
                                                                getActivity().getContentResolver().delete(EMGNotes.EMG_POINTS_URI, "note_id=?", new String[]{String.valueOf(noteIds.get(ids.get(ids.size() - 1)))});
                                                                ids.remove(ids.size() - 1);
                                                            }
                                                        }
                                                        actionClicked = false;
                                                    }

                                                    @Override
                                                    public void onShowByReplace(Snackbar snackbar) {

                                                    }
                                                }));
                                    }
                                }

                            }
                        });
        // Registered only after onCreateView has set mRecyclerView.
        mRecyclerView.addOnItemTouchListener(swipeTouchListener);


    }


    /**
     * The adapter is created before loader 0 starts, because onLoadFinished calls changeCursor on
     * mListAdapter. An existing loader with id 0 is reused.
     */
    private void populateList() {
        mListAdapter = new EMGAdapter(getActivity());
        mListAdapter.setOnEmgNoteClickListener(this);
        mRecyclerView.setAdapter(mListAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Only loader id 0 is used, so the arguments are ignored. It hides soft-deleted rows by
     * binding "0" to is_deleted and sorts by updated descending with the LOCALIZED collation;
     * updated is used only for ordering and is not in the projection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] requiredColumns = new String[]{"_id", "company_name", "start_date", "name", "read",
                "latitude", "longitude", "description", "note_id", "cdid", "ttl"};
        String selection = "is_deleted=?";
        String[] selectionArgs = new String[]{"0"};
        return new CursorLoader(getActivity(),
                EMGNotes.EMGNOTES_URI,
                requiredColumns,
                selection,
                selectionArgs,
                "updated COLLATE LOCALIZED DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Passes each loaded result to the adapter, including any reloads that follow a soft
        // delete or undo.
        mListAdapter.changeCursor(cursor);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the adapter's cursor when the loader resets, so the adapter stops using data
        // the loader no longer owns.
        mListAdapter.changeCursor(null);
    }

    /**
     * The adapter builds the EMGNote itself; it is forwarded to the host unchanged.
     */
    @Override
    public void onEmgNoteClicked(EMGNote note) {
        listener.onEMGClicked(note);
    }
}
