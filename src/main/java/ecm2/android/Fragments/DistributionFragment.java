/*
 * Shows distribution messages in a RecyclerView fed by a CursorLoader over Messages.DIST_URI,
 * listing only rows whose is_deleted flag is 0, ordered by toc descending. A left or right swipe
 * soft-deletes a row by setting is_deleted to 1 and shows an UNDO snackbar. Undo sets the flag
 * back to 0; a snackbar dismissed without undo hard-deletes a pending row through the content
 * resolver. Pending deletions are queued in the ids list, and the actionClicked flag links the
 * undo and dismiss callbacks. Item clicks and the delete-all menu item are passed to the host
 * activity, which must implement OnDistClick.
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

import ecm2.android.Adapters.CursorRecyclerViewAdapter;
import ecm2.android.Adapters.DistributionAdapter;
import ecm2.android.Objects.Distribution;
import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;
import ecm2.android.Providers.Messages;
import ecm2.android.R;

import java.util.ArrayList;

/**
 * Acts as its own loader callback and as the adapter's click listener: the loader pushes cursors
 * into mListAdapter, and the adapter reports clicks back here.
 */
public class DistributionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CursorRecyclerViewAdapter.OnMessageClickListener {

    /**
     * Host activity, cast in onAttach; receives item clicks and the delete-all request.
     */
    OnDistClick listener;
    DistributionAdapter mListAdapter;
    RecyclerView mRecyclerView;
    /**
     * Overwritten for every swiped row and read only to get that row's message id for ids.
     */
    Distribution dist;
    /**
     * Set by an UNDO tap so that the dismissal which follows skips the hard delete; every
     * dismissal resets it to false.
     */
    boolean actionClicked = false;
    /**
     * Stack of ids whose rows are soft-deleted but not yet removed: each swipe appends one, UNDO
     * pops the last one, and a dismissal without undo removes one entry and hard-deletes its row.
     */
    ArrayList<Long> ids = new ArrayList<>();

    /**
     * Callbacks the host activity must provide; onAttach checks this.
     */
    public interface OnDistClick {
        void onDistClick(Distribution dist);

        void onDeleteAllDists();
    }

    /**
     * Binds the host as listener. A host that does not implement OnDistClick fails here with a
     * ClassCastException naming the activity, not later on the first click or menu tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnDistClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDistClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment, and the
        // delete-all item never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Wires the adapter and loader before returning, so mRecyclerView and mListAdapter are both
     * set by the time onActivityCreated attaches the swipe listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.incidents_list, container, false);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        populateList();
        return v;
    }

    /**
     * The adapter is created and attached before loader 0 starts, because onLoadFinished calls
     * changeCursor on mListAdapter. If a loader with id 0 already exists, initLoader reuses it
     * instead of creating a new one.
     */
    private void populateList() {
        mListAdapter = new DistributionAdapter(getActivity());
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnMessageClickListener(this);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Attaches swipe-to-dismiss once the view exists. Both swipe directions run the same
     * soft-delete, undo and hard-delete steps.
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
                                // Each dismissed position gets its own row update, pending id and
                                // snackbar, so a multi-row dismissal pushes several ids at once.
                                for (int position : reverseSortedPositions) {
                                    dist = new Distribution(mListAdapter.getCursorAtPosition(position), getActivity());
                                    // The pending id comes from the Distribution's message id,
                                    // while the soft delete below addresses the row through the
                                    // cursor's _id column.
                                    ids.add(dist.getMessageId());
                                    Cursor cursor = mListAdapter.getCursorAtPosition(position);
                                    if (cursor != null) {
                                        // Soft delete: the row stays in the table with
                                        // is_deleted=1. The loader's is_deleted=0 selection leaves
                                        // it out of the list, while undo can still restore it.
                                        Uri deleteUri = Messages.DIST_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                                        ContentValues cv = new ContentValues();
                                        cv.put("is_deleted", 1);
                                        getActivity().getContentResolver().update(deleteUri, cv, null, null);

                                        // The snackbar's callbacks decide whether the soft delete
                                        // is reversed (UNDO) or made permanent (dismissal without
                                        // UNDO).
                                        SnackbarManager.show(Snackbar.with(getActivity())
                                                .text("Deleted")
                                                .actionLabel("UNDO")
                                                .actionColor(getResources().getColor(R.color.primary))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                                .attachToRecyclerView(mRecyclerView)
                                                .actionListener(new ActionClickListener() {
                                                    @Override
                                                    public void onActionClicked(Snackbar snackbar) {
                                                        actionClicked = true;
                                                        // Undo targets the most recent pending id, the one
                                                        // from the latest swipe, and pops it so it is never
                                                        // hard-deleted. actionClicked then makes the
                                                        // dismissal that follows skip its delete.
                                                        Uri undoDeleteUri = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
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
                                                        // When the fragment is detached, getActivity()
                                                        // returns null; then nothing is deleted and the
                                                        // pending id stays in ids.
                                                        if (getActivity() != null && !actionClicked) {
                                                            // With more than one pending id, the second-to-last
                                                            // is taken. That is the swipe before the newest one,
                                                            // whose own snackbar is still pending. Example:
                                                            // swiping A gives ids [A]; swiping B before A's
                                                            // snackbar ends gives [A, B]; A's dismissal sees
                                                            // size 2, deletes A and leaves [B]; B's later
                                                            // dismissal sees size 1 and deletes B.
                                                            if (ids.size() > 1) {
                                                                Uri toDelete = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                                ids.remove(ids.size() - 2);
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                            } else {
                                                                Uri toDelete = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                                ids.remove(ids.size() - 1);
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                            }
                                                        }
                                                        // Cleared on every dismissal, so the next snackbar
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

                            // Same soft-delete, undo and dismissal steps as a left swipe, using
                            // the same ids stack and actionClicked flag.
                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    dist = new Distribution(mListAdapter.getCursorAtPosition(position), getActivity());
                                    ids.add(dist.getMessageId());
                                    Cursor cursor = mListAdapter.getCursorAtPosition(position);
                                    if (cursor != null) {
                                        Uri deleteUri = Messages.DIST_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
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
                                                        Uri undoDeleteUri = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("is_deleted", 0);
                                                        ids.remove(ids.size() - 1);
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
                                                        // As in the left-swipe handler, a detached fragment
                                                        // or a prior UNDO tap means no hard delete.
                                                        if (getActivity() != null && !actionClicked) {
                                                            // Takes the second-to-last id when a newer swipe has
                                                            // already pushed its own id; see the worked example
                                                            // in the left-swipe handler.
                                                            if (ids.size() > 1) {
                                                                Uri toDelete = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                                ids.remove(ids.size() - 2);
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
                                                            } else {
                                                                Uri toDelete = Messages.DIST_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                                ids.remove(ids.size() - 1);
                                                                getActivity().getContentResolver().delete(toDelete, null, null);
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
        // Registered after mRecyclerView has been set in onCreateView; earlier it would be null.
        mRecyclerView.addOnItemTouchListener(swipeTouchListener);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu that holds the delete_all item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.emg_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete-all is passed to the host through onDeleteAllDists; the fragment itself deletes
        // nothing here.
        if (item.getItemId() == R.id.delete_all) {
            listener.onDeleteAllDists();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only one loader id (0) is used, so the arguments are ignored. It returns the columns the
     * list needs, binds "0" to is_deleted to hide soft-deleted rows, and orders by toc descending
     * with the LOCALIZED collation.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] requiredColumns = new String[]{"_id", "ecm2id", "toc", "message", "read",
                "sender_email", "sender_name", "subject", "station_id"};
        String selection = "is_deleted=?";
        String[] selectionArgs = new String[]{"0"};
        return new CursorLoader(getActivity(),
                Messages.DIST_URI,
                requiredColumns,
                selection,
                selectionArgs,
                "toc COLLATE LOCALIZED DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Passes each loaded result to the adapter, including reloads that follow a soft delete or
        // undo, if they trigger one.
        mListAdapter.changeCursor(cursor);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the adapter's reference when the loader resets, so the adapter stops using a
        // cursor the loader no longer owns.
        mListAdapter.changeCursor(null);
    }

    /**
     * The messageId argument is ignored; the clicked Distribution is looked up in the adapter by
     * position and passed to the host.
     */
    @Override
    public void onMessageClick(long messageId, int pos) {
        listener.onDistClick(mListAdapter.getDistAtIndex(pos));
    }
}
