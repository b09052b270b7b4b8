/*
 * Shows a month calendar of events from the calendar-events provider and reports day taps to the
 * host activity. Two paths start a LoadEvents task that fills the widget. One is the network
 * calendar fetch started in onAttach. The other is a cursor loader on the events URI whose results
 * serve only as a signal. LoadEvents queries the provider again off the main thread, turns each
 * row into a coloured Event, and hands the list to the calendar's event adapter on the main
 * thread. The host must implement CalendarCallbacks, which also receives the menu's list action.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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

import com.telerik.android.common.Util;
import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.CalendarDayCell;
import com.telerik.widget.calendar.CalendarSelectionMode;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.decorations.SegmentDecorator;
import com.telerik.widget.calendar.events.Event;

import ecm2.android.API.ECM2APIService;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFrag extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RadCalendarView.OnCellClickListener{
    CalendarCallbacks listener;
    private RadCalendarView mCalendarView;

    private SharedPreferences pref;

    private final CompositeDisposable disposeBag = new CompositeDisposable();

    public interface CalendarCallbacks{
        void onShowCalendarListClick();
        void onDayClick(long day);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            listener = (CalendarCallbacks) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnShowCalendarListClick");
        }

        // Only completion matters here: the fetched value is dropped, and once the fetch completes
        // the events are reloaded from the provider on the main thread.
        disposeBag.add(ECM2APIService.getShared().fetchCalendar()
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .subscribe(() -> {
                    new CalendarFrag.LoadEvents().execute();
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View v = inflater.inflate(R.layout.calendar_fragment_layout, null);
        mCalendarView = v.findViewById(R.id.calendarView);
        mCalendarView.setSelectionMode(CalendarSelectionMode.Single);
        mCalendarView.setOnCellClickListener(this);

        // Days that have events are marked with a segment in the theme colour, 3 dp thick after
        // conversion to pixels.
        SegmentDecorator sg = new SegmentDecorator(mCalendarView);
        if(pref.getBoolean("police_mode", false)){
            sg.setColor(getResources().getColor(R.color.police_primary));
        }else{
            sg.setColor(getResources().getColor(R.color.primary));
        }
        sg.setStrokeWidth(Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, 3f));
        mCalendarView.setCellDecorator(sg);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Loader id 0 is the only loader this fragment uses; its results drive the reload in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCellClick(CalendarCell cell) {
        // Only day cells holding at least one event report a click, and the cell's date is passed
        // on as the long returned by getDate().
        if (cell instanceof CalendarDayCell) {
           List<Event> eventsList = ((CalendarDayCell) cell).getEvents();
            if(eventsList.size() > 0 ){
                listener.onDayClick(cell.getDate());
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cal_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.list){
            // The super call still runs afterward, and its result is what gets returned.
            listener.onShowCalendarListClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only _id is projected because onLoadFinished never reads the rows; the loader exists so
        // that provider changes trigger a reload.
        return new CursorLoader(getActivity(), CalendarEvents.EVENTS_URI,
                new String[]{"_id"}, null, null,
                "company_name COLLATE LOCALIZED ASC,start_date COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The rows are not used: the cursor is closed, and LoadEvents queries again with the full
        // projection.
        data.close();
        new CalendarFrag.LoadEvents().execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Builds the calendar's event list from the provider: doInBackground runs off the main thread
     * and onPostExecute runs on it.
     */
    class LoadEvents extends AsyncTask<Void, Void, ArrayList<Event>> {

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            super.onPostExecute(events);

            // The task can finish before onCreateView has created the calendar, for example when
            // the fetch from onAttach completes first. In that case the events are dropped, and
            // the loader started later fills the widget.
            if(mCalendarView != null){
                mCalendarView.getEventAdapter().setEvents(events);
                mCalendarView.notifyDataChanged();
            }
        }

        @Override
        protected ArrayList<Event> doInBackground(Void... params) {

            ArrayList<Event> eventList = new ArrayList<>();

            // A detached fragment yields an empty list rather than querying. The activity is kept,
            // so a detach during the loop does not stop it.
            Activity activity = getActivity();
            if(activity == null) return eventList;
            Cursor cursor = activity.getContentResolver().query(CalendarEvents.EVENTS_URI,
                    new String[]{"_id", "read", "subject", "company_name", "start_date", "end_date"},
                    null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do {
                        if(activity.getResources() != null){
                            // Columns are read by their position in the projection above: 2 is
                            // subject, 4 is start_date and 5 is end_date.
                            String startDate = cursor.getString(4);
                            String endDate = cursor.getString(5);
                            // Strings must look like yyyy-MM-dd'T'HH:mm followed by a numeric
                            // offset such as -0500. The offset in the text sets the instant. A
                            // row with a missing date is skipped like one that does not parse.
                            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
                            TimeZone est = TimeZone.getTimeZone("America/New_York");
                            sdfIn.setTimeZone(est);
                            try {
                                Date dateStart = sdfIn.parse(startDate);
                                Date dateEnd = sdfIn.parse(endDate);

                                // The event title is the subject, and start and end are the parsed
                                // instants in epoch milliseconds.
                                Event event = new Event(cursor.getString(2), dateStart.getTime(), dateEnd.getTime());
                                // The colour follows the police_mode preference, matching the day
                                // decoration set in onCreateView.
                                if(pref.getBoolean("police_mode", false)){
                                    event.setEventColor(activity.getResources().getColor(R.color.police_primary));
                                }else{
                                    event.setEventColor(activity.getResources().getColor(R.color.primary));
                                }
                                eventList.add(event);
                            } catch (ParseException | NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // When the provider gives no cursor or no rows, an empty list is returned and is still
            // handed to the calendar in onPostExecute.
            return eventList;
        }
    }
}
