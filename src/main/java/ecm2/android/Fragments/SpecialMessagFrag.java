/*
 * Shows the rows of Messages.SPECIAL_MESSAGE_URI whose is_deleted column is 0 in a RecyclerView,
 * loaded through a CursorLoader and handed to a SpecialMessageAdapter. Swiping an item either way
 * marks that row is_deleted=1 at once, pushes its id onto the ids list and shows a snackbar with
 * an UNDO action. UNDO takes the last id off the list and sets is_deleted back to 0. A snackbar
 * dismissed without UNDO takes an id off the list and deletes that row for good. Item clicks and
 * the delete-all menu item go to the host activity, which must implement
 * OnSpecialMessageClickListener.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import ecm2.android.Adapters.SpecialMessageAdapter;
import ecm2.android.Objects.SpecialMessage;
import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;
import ecm2.android.Providers.Messages;
import ecm2.android.R;

import java.util.ArrayList;

/**
 * Acts as its own loader callback and adapter click listener, so the loader and the adapter both
 * call back into this instance.
 */
public class SpecialMessagFrag extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CursorRecyclerViewAdapter.OnMessageClickListener {
    /**
     * Set in onCreateView and reused in onActivityCreated for the swipe listener and snackbars.
     */
    RecyclerView mRecyclerView;
    SpecialMessageAdapter mListAdapter;
    /**
     * Host activity, set in onAttach and used for item clicks and the delete-all action.
     */
    OnSpecialMessageClickListener listener;
    /**
     * Holds the last swiped message; only its id is read, to push onto ids.
     */
    SpecialMessage sm;
    /**
     * Shared by every snackbar in both swipe directions: UNDO sets it so the next onDismissed
     * skips the permanent delete, and each onDismissed clears it.
     */
    boolean actionClicked = false;
    /**
     * Ids of swiped rows that wait for either UNDO or a permanent delete, newest last. All
     * snackbar callbacks read from its end and remove entries there.
     */
    ArrayList<Long> ids = new ArrayList<Long>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for a host that does not implement the interface, and the rethrown
        // exception names the activity.
        try {
            listener = (OnSpecialMessageClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSpecialMessageClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.incidents_list, container, false);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must come after the findViewById above, because populateList sets the adapter on
        // mRecyclerView.
        populateList();

        return v;
    }

    private void populateList() {
        mListAdapter = new SpecialMessageAdapter(getActivity());
        mRecyclerView.setAdapter(mListAdapter);
        // Item clicks come back to onMessageClick below.
        mListAdapter.setOnMessageClickListener(this);

        // Loader id 0 with no arguments: onCreateLoader builds the query and onLoadFinished feeds
        // the cursor to the adapter. If a loader with id 0 already exists, it is reused instead of
        // being created again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mRecyclerView is already set here because onCreateView runs before onActivityCreated.
        SwipeableRecyclerViewTouchListener swipeTouchListener = new SwipeableRecyclerViewTouchListener(mRecyclerView,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Every row can be swiped.
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Each dismissed position is soft-deleted and gets its own snackbar.
                        for (int position : reverseSortedPositions) {
                            sm = new SpecialMessage(mListAdapter.getCursorAtPosition(position));
                            // Pushed before the update so the snackbar callbacks find this id at
                            // the end of ids.
                            ids.add(sm.getId());
                            // The cursor is fetched again at the same position, and the row URI is
                            // built from its _id column.
                            final Cursor cursor = mListAdapter.getCursorAtPosition(position);
                            if (cursor != null) {
                                // The row URI is the base URI with the row's _id appended as a
                                // path segment.
                                Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                        appendPath(cursor.getString(cursor.getColumnIndex(BaseColumns._ID))).build();
                                ContentValues valuesupdate = new ContentValues();
                                // Soft delete: the loader's is_deleted=0 filter leaves this row
                                // out, but the row stays in the table so UNDO can restore it.
                                valuesupdate.put("is_deleted", 1);
                                getActivity().getContentResolver().update(deleterow, valuesupdate, null, null);

                                // Attached to the list and shown for the long duration; its UNDO
                                // action and dismissal callbacks decide whether the row is
                                // restored or removed.
                                SnackbarManager.show(Snackbar.with(getActivity())
                                        .text("Deleted")
                                        .actionLabel("UNDO")
                                        .actionColor(getResources().getColor(R.color.primary))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                        .attachToRecyclerView(mRecyclerView)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                // Tells the onDismissed that follows not to delete
                                                // permanently.
                                                actionClicked = true;

                                                // Takes the id at the end of ids, which is the most
                                                // recent swipe, and removes it from the list so no
                                                // later dismissal deletes it.
                                                Uri updaterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                        appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                ContentValues valuesundo = new ContentValues();
                                                ids.remove(ids.size() - 1);
                                                valuesundo.put("is_deleted", 0);
                                                // Writes is_deleted=0 back, so the row matches the
                                                // loader's filter again.
                                                snackbar.getContext().getContentResolver().update(updaterow, valuesundo, null, null);
                                            }
                                        })
                                        .eventListener(new EventListener() {
                                            @Override
                                            public void onShow(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onShowByReplace(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onDismiss(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onDismissed(Snackbar snackbar) {
                                                // Skipped when the fragment has no activity, since
                                                // the resolver is reached through getActivity(); the
                                                // flag is still reset below.
                                                if (getActivity() != null) {
                                                    if (!actionClicked) {


                                                        // With two or more pending ids, the second-to-last
                                                        // one is deleted and the newest stays for its own
                                                        // snackbar. For example, ids [5, 9] deletes row 5
                                                        // and leaves [9]. With one id, such as [5], row 5 is
                                                        // deleted and ids becomes empty.
                                                        if (ids.size() > 1) {
                                                            Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                                    appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                            ids.remove(ids.size() - 2);
                                                            // delete removes the row from the provider for good,
                                                            // unlike the is_deleted update made at swipe time.
                                                            getActivity().getContentResolver().delete(deleterow, null, null);


                                                        } else {
                                                            Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                                    appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                            ids.remove(ids.size() - 1);
                                                            getActivity().getContentResolver().delete(deleterow, null, null);
                                                        }


                                                    }
                                                }

                                                // Reset after every dismissal, so one UNDO affects
                                                // only the dismissal that follows it.
                                                actionClicked = false;


                                            }

                                            @Override
                                            public void onDismissByReplace(Snackbar snackbar) {

                                            }
                                        }));

                            }
                        }
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Same steps as a left swipe: soft delete, push the id, show an UNDO
                        // snackbar. Both directions share ids and actionClicked.
                        for (int position : reverseSortedPositions) {
                            sm = new SpecialMessage(mListAdapter.getCursorAtPosition(position));
                            ids.add(sm.getId());
                            final Cursor cursor = mListAdapter.getCursorAtPosition(position);
                            if (cursor != null) {
                                Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                        appendPath(cursor.getString(cursor.getColumnIndex(BaseColumns._ID))).build();
                                ContentValues valuesupdate = new ContentValues();
                                valuesupdate.put("is_deleted", 1);
                                // Marks the row is_deleted=1, which hides it from the loader's
                                // query.
                                getActivity().getContentResolver().update(deleterow, valuesupdate, null, null);

                                SnackbarManager.show(Snackbar.with(getActivity())
                                        .text("Deleted")
                                        .actionLabel("UNDO")
                                        .actionColor(getResources().getColor(R.color.primary))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                        .attachToRecyclerView(mRecyclerView)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                // Same undo path as the left swipe: restores the id
                                                // at the end of ids and removes it.
                                                actionClicked = true;

                                                Uri updaterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                        appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                ContentValues valuesundo = new ContentValues();
                                                ids.remove(ids.size() - 1);
                                                valuesundo.put("is_deleted", 0);
                                                snackbar.getContext().getContentResolver().update(updaterow, valuesundo, null, null);
                                            }
                                        })
                                        .eventListener(new EventListener() {
                                            @Override
                                            public void onShow(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onShowByReplace(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onDismiss(Snackbar snackbar) {

                                            }

                                            @Override
                                            public void onDismissed(Snackbar snackbar) {
                                                if (getActivity() != null) {
                                                    if (!actionClicked) {


                                                        // Same choice as the left swipe: the second-to-last
                                                        // id when two or more are pending, otherwise the
                                                        // only one.
                                                        if (ids.size() > 1) {
                                                            Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                                    appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                            ids.remove(ids.size() - 2);
                                                            getActivity().getContentResolver().delete(deleterow, null, null);


                                                        } else {
                                                            Uri deleterow = Messages.SPECIAL_MESSAGE_URI_BASE.buildUpon().
                                                                    appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                            ids.remove(ids.size() - 1);
                                                            getActivity().getContentResolver().delete(deleterow, null, null);
                                                        }


                                                    }
                                                }

                                                // Cleared whether or not a delete ran.
                                                actionClicked = false;


                                            }

                                            @Override
                                            public void onDismissByReplace(Snackbar snackbar) {

                                            }
                                        }));

                            }
                        }
                    }


                }
        );

        // Registers the swipe handling on the list's touch events.
        mRecyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of emg_list_menu, including delete_all, to the options menu.
        inflater.inflate(R.menu.emg_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delete-all is handed to the host activity; the method still returns super's result
            // rather than true.
            case R.id.delete_all:
                listener.onDeleteAllSpecial();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries _id, title and message for rows with is_deleted=0, highest _id first. The "0"
        // argument is bound to the ? placeholder in the selection.
        return new CursorLoader(getActivity(), Messages.SPECIAL_MESSAGE_URI,
                new String[] { "_id", "title", "message" }, "is_deleted=?",
                new String[]{"0"}, "_id COLLATE LOCALIZED DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Swaps the adapter onto the new cursor each time the query result is delivered.
        mListAdapter.changeCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor so no view keeps using the one the loader is releasing.
        mListAdapter.changeCursor(null);
    }

    @Override
    public void onMessageClick(long id, int position) {
        // listener is set in onAttach, and the check guards clicks that arrive while it is unset.
        // The message is looked up by position; the id argument is not read.
        if (listener != null) {
            listener.onSpecialMessageClicked(mListAdapter.getMessage(position));
        }
    }

    /**
     * Contract the host activity must fulfil; onAttach enforces it through the cast.
     */
    public interface OnSpecialMessageClickListener {

        /**
         * Called when the delete_all menu item is selected.
         */
        public void onDeleteAllSpecial();

        /**
         * Receives the adapter's message for the clicked position.
         */
        public void onSpecialMessageClicked(SpecialMessage sm);
    }
}
