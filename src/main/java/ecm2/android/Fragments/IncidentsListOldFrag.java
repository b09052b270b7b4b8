/*
 * Lists the incidents whose is_deleted flag is 0, loaded by a CursorLoader from the incidents
 * provider URI and shown newest first in a RecyclerView. A tap turns the row's cursor into an
 * Incident and hands it to the host activity. A swipe in either direction marks the row
 * is_deleted=1 and shows an UNDO snackbar. UNDO sets the flag back to 0, while a dismissal without
 * UNDO deletes the row from the provider. The swipe handlers and snackbar callbacks share the ids
 * stack and the actionClicked flag. The host activity must implement both callback interfaces,
 * because onAttach casts it to each.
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

import ecm2.android.Adapters.IncidentsListOldAdapter;
import ecm2.android.Objects.Incident;
import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;
import ecm2.android.Providers.Messages;
import ecm2.android.R;

import java.util.ArrayList;

/**
 * Acts as the loader callback for loader id 0 and as the adapter's click listener, so taps and
 * load results both come back into this fragment.
 */
public class IncidentsListOldFrag extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IncidentsListOldAdapter.OnItemClickListener {

    /**
     * Host activity cast in onAttach; it receives taps on rows and the delete-all menu command.
     */
    IncidentListFragment.OnIncidentClickListener listener;
    OnShowIncidentCardsClick onShowCardsListener;
    RecyclerView mRecyclerView;
    IncidentsListOldAdapter mListAdapter;
    /**
     * Incident built from the most recently swiped row, overwritten on every swipe and used only
     * to read its id.
     */
    Incident incident;
    /**
     * Set by UNDO and read by the following onDismissed, so a restored row is not hard-deleted;
     * onDismissed resets it to false in every case.
     */
    boolean actionClicked = false;
    /**
     * Stack of ids that are soft-deleted but neither restored nor purged yet; each swipe pushes
     * one, UNDO pops the newest and each dismissal without UNDO removes one.
     */
    ArrayList<Long> ids = new ArrayList<>();

    @Override
    public void onItemClick(long itemId, int position){
        // The adapter's cursor at the tapped position becomes an Incident; the second argument to
        // the host is always null here.
        listener.onIncidentClick(new Incident(mListAdapter.getCursorAtPosition(position), getActivity()), null);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Both casts must succeed, so after onAttach both listener fields are non-null; a failure
        // is rethrown with a message naming both interfaces.
        try {
            listener = (IncidentListFragment.OnIncidentClickListener) activity;
            onShowCardsListener = (OnShowIncidentCardsClick) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnIncidentClickListener and OnShowIncidentListClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned root to the container itself.
        View root = inflater.inflate(R.layout.incidents_list, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run after mRecyclerView is assigned, since populateList sets the adapter on it.
        populateList();
        return root;
    }

    @Override
    public  void onResume(){
        super.onResume();
        // Reuses id 0 from initLoader, so the query runs again on every resume and the list shows
        // changes made while the fragment was paused.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Drops the cursor while the fragment is not visible, leaving it open: the loader owns and
        // closes it. onResume loads a fresh one.
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The adapter exists only once onCreateView has run, so this guard covers a fragment
        // destroyed before it had a view.
        if (mListAdapter != null)
            mListAdapter.swapCursor(null);
    }

    private void populateList(){
        // The adapter starts with no cursor and fills only when onLoadFinished delivers one.
        mListAdapter = new IncidentsListOldAdapter(getActivity());
        mListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mListAdapter);
        // initLoader reuses an existing loader with id 0 if there is one, so a recreated view gets
        // the previous result without a new query.
        getLoaderManager().initLoader(0,null,this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Runs after onCreateView, so mRecyclerView already exists when the swipe listener is
        // attached to it.
        super.onActivityCreated(savedInstanceState);
        SwipeableRecyclerViewTouchListener swipeableTouch = new SwipeableRecyclerViewTouchListener(mRecyclerView, new SwipeableRecyclerViewTouchListener.SwipeListener() {
            @Override
            public boolean canSwipe(int position) {
                // Every row may be swiped; no position is excluded.
                return true;
            }

            @Override
            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    incident = new Incident(mListAdapter.getCursorAtPosition(position), getActivity());
                    // The id is pushed before the soft delete, so the snackbar callbacks find it
                    // at the top of ids.
                    ids.add(incident.getId());
                    final Cursor cursor = mListAdapter.getCursorAtPosition(position);
                    if (cursor != null){
                        // Soft-delete first; the row is removed for good once the snackbar goes away without UNDO
                        Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                        ContentValues cv = new ContentValues();
                        cv.put("is_deleted", 1);
                        // The loader selects only is_deleted=0, so a marked row drops out of the
                        // list on the next load while still existing in the provider.
                        getActivity().getContentResolver().update(uri, cv, null, null);
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .text("Deleted")
                                        .actionLabel("UNDO")
                                        .actionColor(getResources().getColor(R.color.primary))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                        .attachToRecyclerView(mRecyclerView)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                actionClicked = true;
                                                // UNDO restores the top of the stack, meaning the
                                                // most recently swiped id, and pops it before the
                                                // update is sent.
                                                Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                ContentValues cv = new ContentValues();
                                                cv.put("is_deleted", 0);
                                                ids.remove(ids.size() - 1);
                                                // The snackbar's own context is used for the
                                                // resolver here instead of getActivity().
                                                snackbar.getContext().getContentResolver().update(uri, cv, null, null);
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
                                                // If the fragment is no longer attached, nothing is
                                                // deleted and the id stays in ids.
                                                if (getActivity() != null) {
                                                    if (!actionClicked) {
                                                        // With more than one pending id, the second-to-last
                                                        // is purged and the newest stays for its own
                                                        // snackbar. For example, ids [7, 9] deletes row 7
                                                        // and leaves [9]; with [9] alone, row 9 is deleted
                                                        // and ids becomes empty.
                                                        if (ids.size() > 1) {
                                                            Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                            ids.remove(ids.size() - 2);
                                                            getActivity().getContentResolver().delete(uri, null, null);
                                                        } else {
                                                            Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                            ids.remove(ids.size() - 1);
                                                            getActivity().getContentResolver().delete(uri, null, null);
                                                        }
                                                    }
                                                }
                                                // Cleared whether or not UNDO was pressed, so the
                                                // next snackbar starts from false.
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

            @Override
            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    incident = new Incident(mListAdapter.getCursorAtPosition(position), getActivity());
                    ids.add(incident.getId());
                    final Cursor cursor = mListAdapter.getCursorAtPosition(position);
                    if (cursor != null){
                        Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(cursor.getString(cursor.getColumnIndex("_id"))).build();
                        ContentValues cv = new ContentValues();
                        cv.put("is_deleted", 1);
                        getActivity().getContentResolver().update(uri, cv, null, null);
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .text("Deleted")
                                        .actionLabel("UNDO")
                                        .actionColor(getResources().getColor(R.color.primary))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                        .attachToRecyclerView(mRecyclerView)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                actionClicked = true;
                                                Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size()-1))).build();
                                                ContentValues cv = new ContentValues();
                                                // Here the id is popped before is_deleted is put
                                                // into the values, which has the same effect as the
                                                // left-swipe order.
                                                ids.remove(ids.size() - 1);
                                                cv.put("is_deleted", 0);
                                                snackbar.getContext().getContentResolver().update(uri, cv, null, null);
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
                                                    if(!actionClicked) {
                                                        // The same rule as on a left swipe: with several
                                                        // pending ids the second-to-last is purged,
                                                        // otherwise the only one.
                                                        if (ids.size() > 1){
                                                            Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 2))).build();
                                                            ids.remove(ids.size() - 2);
                                                            getActivity().getContentResolver().delete(uri, null, null);
                                                        } else {
                                                            Uri uri = Messages.INCIDENTS_URI_BASE.buildUpon().appendPath(String.valueOf(ids.get(ids.size() - 1))).build();
                                                            ids.remove(ids.size() - 1);
                                                            getActivity().getContentResolver().delete(uri, null, null);
                                                        }
                                                    }
                                                }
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
        // Swipes have no effect until this listener is registered on the RecyclerView.
        mRecyclerView.addOnItemTouchListener(swipeableTouch);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment, and the cards
        // and delete-all items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ){
        inflater.inflate(R.menu.incident_old_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The cards item asks the host to switch to the card view, and delete-all is left entirely
        // to the host; every item then falls through to the superclass result.
        if (item.getItemId() == R.id.cards)
            onShowCardsListener.onShowIncidentsCards();
        else if (item.getItemId() == R.id.delete_all)
            listener.onDeleteAllIncidents();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loads ten columns for rows with is_deleted = 0 only, sorted by toc in descending order
        // with localized collation; the selection argument "0" binds to the single placeholder.
        return new CursorLoader(getActivity(),
                Messages.INCIDENTS_URI,
                new String[]{"_id", "station", "toc", "message", "read",
                        "ecm2id", "lat", "lng", "message_id", "address"},
                "is_deleted=?",
                new String[]{"0"},
                "toc COLLATE LOCALIZED DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
        // Each freshly loaded cursor, including those from the restart in onResume, is handed to
        // the adapter as its new data.
        mListAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        // The loader is about to close its cursor, so the adapter must stop referring to it.
        mListAdapter.swapCursor(null);
    }

    /**
     * Implemented by the host activity, which onAttach requires; the cards menu item calls it to
     * switch away from this list.
     */
    public interface OnShowIncidentCardsClick{
        void onShowIncidentsCards();
    }

}
