/*
 * Lists calendar events that have not yet ended, ordered by start date, and forwards taps to the
 * host activity. The host must implement both DayFrag.OnEventClickListener and OnShowMonthClick.
 * onAttach starts a calendar fetch whose outcome, success or error, is ignored here. The list is
 * filled only by the cursor loader started in onActivityCreated, which swaps each result into the
 * CalendarAdapter.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Adapters.CalendarAdapter;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class CalendarListFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter mListAdapter;
    OnShowMonthClick monthListener;
    DayFrag.OnEventClickListener eventListener;
    private final CompositeDisposable disposeBag = new CompositeDisposable();

    public interface OnShowMonthClick{
        void onShowCalendarMonth();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            eventListener = (DayFrag.OnEventClickListener) activity;
            // Either cast failing raises the same message, even when only OnShowMonthClick is
            // missing.
            monthListener = (OnShowMonthClick) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnEventClickListener");
        }

        // Errors are turned into completion, so a failed fetch does nothing and the list shows
        // whatever the provider already holds.
        disposeBag.add(ECM2APIService.getShared().fetchCalendar()
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .onErrorComplete()
                .subscribe());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Because the adapter is backed by a cursor, id is the row's _id, which the host receives
        // as the event id.
        eventListener.onEventClick(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        String[] from = new String[] {"_id"};
        int [] to = new int[] { R.id.staCalCompName, R.id.staCalStartDate, R.id.staCalSubj };

        // The adapter starts with no cursor, and rows arrive in onLoadFinished; how the columns
        // reach the three views is up to CalendarAdapter.
        mListAdapter = new CalendarAdapter(getActivity(), R.layout.stationcalendar_list, null, from, to, 0);
        setListAdapter(mListAdapter);
        registerForContextMenu(getListView());
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cal_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.month){
            monthListener.onShowCalendarMonth();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cut-off is taken once, when the loader is created. Reloads of that same loader keep
        // comparing end_mill against that moment rather than the current time.
        long timeInMillis = System.currentTimeMillis();
        return new CursorLoader(getActivity(), CalendarEvents.EVENTS_URI,
                new String[]{"_id", "read", "subject", "company_name", "start_date", "end_date"},
                "end_mill>?",new String[]{String.valueOf(timeInMillis)}, "start_date COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from using it after the loader releases it.
        mListAdapter.swapCursor(null);
    }
}
