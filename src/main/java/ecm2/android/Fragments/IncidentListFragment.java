/*
 * Shows the incidents stored in the app's content provider as a swipeable card list and passes
 * user actions on to the host activity. onAttach casts the activity to OnIncidentClickListener.
 * onCreateView builds the RecyclerView and IncidentAdapter and starts loader 0, whose CursorLoader
 * queries rows not marked deleted, newest toc first, and hands the cursor to the adapter.
 * onActivityCreated adds the swipe handler: a swipe in either direction flags the row
 * is_deleted=1, records its id in ids and shows an UNDO snackbar. Undo clears the flag, and
 * dismissal without undo deletes the row; ids and actionClicked are shared between these snackbar
 * callbacks.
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

import com.google.android.gms.maps.MapView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

import ecm2.android.Adapters.IncidentAdapter;
import ecm2.android.Objects.Incident;
import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;
import ecm2.android.Providers.Messages;
import ecm2.android.R;

import java.util.ArrayList;

/**
 * Implements the loader callbacks for the incident cursor and IncidentAdapter's per-card button
 * callbacks, and relays the button callbacks to the activity.
 */
public class IncidentListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IncidentAdapter.IncidentCallbacks{
    /**
     * Host activity, set in onAttach; every menu, card and button action goes through it.
     */
    OnIncidentClickListener listener;

    IncidentAdapter mListAdapter;
    RecyclerView mRecyclerView;
    View rootView;
    /**
     * Incident built from the most recently swiped row; each swipe overwrites it and adds its id
     * to ids.
     */
    Incident incident;
    /**
     * Set by an UNDO tap so that the following onDismissed skips the hard delete. onDismissed sets
     * it back to false afterwards, so it covers just one snackbar.
     */
    boolean actionClicked = false;

    // Ids of incidents marked as deleted whose undo snackbar has not yet been dismissed
    ArrayList<Long> ids = new ArrayList<>();

    /**
     * These four IncidentAdapter callbacks go straight to listener, so they rely on onAttach
     * having run first.
     */
    @Override
    public void onRespondingClicked(Incident incident) {
        listener.onRespondingClicked(incident);
    }

    @Override
    public void onNotRespondingClicked(Incident incident) {
        listener.onNotRespondingClicked(incident);
    }

    @Override
    public void onRespondersClicked(Incident incident) {
        listener.onRespondersClicked(incident);
    }

    @Override
    public void onTakePhotoClicked(Incident incident) {
        listener.onTakePhotoClicked(incident);
    }

    /**
     * Contract the host activity must implement: card taps (with the card's MapView), the two menu
     * actions, and the per-incident button actions.
     */
    public interface OnIncidentClickListener{
        void onIncidentClick(Incident incident, MapView view);
        void onShowIncidentsList();
        void onDeleteAllIncidents();
        void onRespondingClicked(Incident incident);
        void onNotRespondingClicked(Incident incident);
        void onRespondersClicked(Incident incident);
        void onTakePhotoClicked(Incident incident);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails if the activity does not implement the interface.
            listener = (OnIncidentClickListener) activity;
        }catch (ClassCastException e){
            // Rethrows with a message that names the offending activity, so the cause is clear in
            // the crash log.
            throw new ClassCastException(activity.toString() + " must implement OnIncidentClickListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the list and delete-all items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.incidents_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the list and delete_all items are handled here; any other item just falls through
        // to the superclass.
        if (item.getItemId() == R.id.list) {
            listener.onShowIncidentsList();
        } else if (item.getItemId() == R.id.delete_all){
            listener.onDeleteAllIncidents();
        }
        // Returns the superclass result even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.incidents_list, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow the two lines above, because populateList sets the adapter on mRecyclerView
        // and starts the loader.
        populateList();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The swipe handler is attached here, after onCreateView has created mRecyclerView.
        SwipeableRecyclerViewTouchListener swipeableRecyclerViewTouchListener = new SwipeableRecyclerViewTouchListener(mRecyclerView,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Every row can be swiped, whatever its position.
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] itemPositions) {
                        // Each dismissed position gets its own soft delete and its own snackbar.
                        for (int itemPosition : itemPositions) {
                            incident = new Incident(mListAdapter.getCursorAtPosition(itemPosition), getActivity());
                            // The id is pushed onto ids before the snackbar exists. The snackbar
                            // callbacks read from the end of this list rather than keeping this id
                            // themselves.
                            ids.add(incident.getId());
                            Cursor cursor = mListAdapter.getCursorAtPosition(itemPosition);
                            if (cursor != null) {
                                // Mark as deleted first; the row is removed for good once the snackbar is dismissed without undo
                                Uri updateIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                                // Only is_deleted changes; the row is picked by the _id appended
                                // to the URI, so no selection is passed.
                                ContentValues values = new ContentValues();
                                values.put("is_deleted", 1);
                                // With is_deleted=1 the row no longer matches the loader's
                                // selection, so it leaves the list once the loader reloads.
                                getActivity().getContentResolver().update(updateIncident, values, null, null);

                                SnackbarManager.show(Snackbar.with(getActivity())
                                        .text("Deleted")
                                        .actionLabel("UNDO")
                                        .actionColor(getResources().getColor(R.color.primary))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                        .attachToRecyclerView(mRecyclerView)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                // Tells this snackbar's onDismissed not to delete
                                                // the row for good.
                                                actionClicked = true;
                                                // Restores the newest id in ids. For example, with
                                                // ids [5, 9] it clears is_deleted on row 9 and
                                                // leaves [5].
                                                Uri updateIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-1))).build();
                                                ContentValues values = new ContentValues();
                                                ids.remove(ids.size()-1);
                                                values.put("is_deleted", 0);
                                                // The resolver is taken from the snackbar's context
                                                // here, not from getActivity().
                                                snackbar.getContext().getContentResolver().update(updateIncident, values, null, null);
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
                                                // No delete happens when the fragment is detached
                                                // (getActivity() null) or when UNDO was tapped. When
                                                // detached, the row keeps is_deleted=1 and stays
                                                // hidden from the list.
                                                if (getActivity() != null && !actionClicked) {
                                                    // With two or more pending ids the second-to-last is
                                                    // deleted: ids [5, 9] deletes row 5 and leaves [9].
                                                    // With one id, for example [5], row 5 is deleted and
                                                    // ids becomes empty.
                                                    if (ids.size() > 1){
                                                        Uri deleteIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-2))).build();
                                                        ids.remove(ids.size()-2);
                                                        getActivity().getContentResolver().delete(
                                                                deleteIncident,
                                                                null,
                                                                null
                                                        );
                                                    } else {
                                                        Uri deleteIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-1))).build();
                                                        ids.remove(ids.size()-1);
                                                        getActivity().getContentResolver().delete(
                                                                deleteIncident,
                                                                null,
                                                                null
                                                        );
                                                    }
                                                }
                                                // Reset here so the next snackbar starts with undo
                                                // not tapped.
                                                actionClicked = false;
                                            }

                                            @Override
                                            public void onDismissByReplace(Snackbar snackbar) {

                                            }
                                        })
                                );
                            }
                        }
                    }

                    // Behaves exactly like the left-swipe handler: same soft delete, snackbar,
                    // undo and hard delete, on the same ids list and actionClicked flag.
                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] itemPositions) {
                        for (int itemPosition : itemPositions) {
                            incident = new Incident(mListAdapter.getCursorAtPosition(itemPosition), getActivity());
                            // As on a left swipe, the id is recorded before the row is flagged, so
                            // the snackbar callbacks find it at the end of ids.
                            ids.add(incident.getId());
                            Cursor cursor = mListAdapter.getCursorAtPosition(itemPosition);
                            if (cursor != null) {
                                // Mark as deleted first; the row is removed for good once the snackbar is dismissed without undo
                                Uri updateIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                                ContentValues values = new ContentValues();
                                values.put("is_deleted", 1);
                                // Hides the row from the loader's selection until it is restored
                                // or deleted.
                                getActivity().getContentResolver().update(updateIncident, values, null, null);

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
                                                // Same undo step as the left swipe: the newest id in
                                                // ids has is_deleted set back to 0 and is removed
                                                // from the list.
                                                Uri updateIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-1))).build();
                                                ContentValues values = new ContentValues();
                                                ids.remove(ids.size()-1);
                                                values.put("is_deleted", 0);
                                                snackbar.getContext().getContentResolver().update(updateIncident, values, null, null);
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
                                                if (getActivity() != null && !actionClicked) {
                                                    // Same choice as the left swipe: second-to-last id
                                                    // when two or more are pending, otherwise the only
                                                    // one.
                                                    if (ids.size() > 1){
                                                        Uri deleteIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-2))).build();
                                                        ids.remove(ids.size()-2);
                                                        getActivity().getContentResolver().delete(
                                                                deleteIncident,
                                                                null,
                                                                null
                                                        );
                                                    } else {
                                                        Uri deleteIncident = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-1))).build();
                                                        ids.remove(ids.size()-1);
                                                        getActivity().getContentResolver().delete(
                                                                deleteIncident,
                                                                null,
                                                                null
                                                        );
                                                    }
                                                }
                                                // Cleared after every dismissal, whether or not undo
                                                // was tapped.
                                                actionClicked = false;
                                            }

                                            @Override
                                            public void onDismissByReplace(Snackbar snackbar) {

                                            }
                                        })
                                );
                            }
                        }
                    }
                });
        // Without this the RecyclerView never passes its touches to the swipe handler, and rows
        // cannot be swiped.
        mRecyclerView.addOnItemTouchListener(swipeableRecyclerViewTouchListener);
    }

    @Override
    public void onResume(){
        super.onResume();
        // restartLoader discards any earlier load of loader 0 and queries again. This gives the
        // adapter a fresh cursor after onPause cleared it.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // The adapter gives up its cursor while paused, leaving it open: the loader owns and
        // closes it. onResume restarts loader 0 to supply a fresh one.
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The adapter exists only if onCreateView ran, so the check guards against onDestroy
        // without a view.
        if (mListAdapter != null){
            mListAdapter.swapCursor(null);
        }
    }

    private void populateList(){
        // Builds the adapter and wires both its listeners before any cursor arrives.
        mListAdapter = new IncidentAdapter(getActivity());
        mListAdapter.setOnCardClickListener((incident, view) -> {
            // Card taps are ignored while no host activity is attached.
            if (listener != null) {
                listener.onIncidentClick(incident, view);
            }
        });
        // Button taps on a card come back to this fragment, which forwards them to listener.
        mListAdapter.setIncidentCallbacks(this);

        // The adapter is set before the loader starts, so onLoadFinished always has an adapter to
        // fill.
        mRecyclerView.setAdapter(mListAdapter);
        // initLoader reuses loader 0 if one already exists, so this does not start a second query
        // for the same id.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args){
        // Queries the ten columns the adapter and Incident read. The is_deleted=? selection with
        // "0" leaves out soft-deleted rows, and the rows are ordered by toc descending using a
        // locale-aware string collation.
        return new CursorLoader(
                getActivity(),
                Messages.INCIDENTS_URI,
                new String[]{
                        "_id",
                        "station",
                        "toc",
                        "message",
                        "read",
                        "ecm2id",
                        "lat",
                        "lng",
                        "message_id",
                        "address"
                },
                "is_deleted=?",
                new String[]{
                        "0"
                },
                "toc COLLATE LOCALIZED DESC"
        );
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data){
        // The adapter shows whatever cursor the loader delivers. Each reload, including after a
        // swipe, comes through here.
        mListAdapter.changeCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader){
        // The loader is about to release its cursor, so the adapter must stop reading from it.
        mListAdapter.changeCursor(null);
    }
}
