/*
 * Shows a scrollable day view of calendar events, opened at the date given in the "date" argument,
 * and forwards event taps to the host. WeekView asks onMonthChange for each month it displays, and
 * each request queries the events provider for that month. The host must be a MainActivity that
 * also implements OnEventClickListener. The first draw switches its toolbar icon to an arrow, and
 * onDestroy switches it back and calls unlock.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

import ecm2.android.MainActivity;
import ecm2.android.Providers.CalendarEvents;
import ecm2.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayFrag extends Fragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener {

    OnEventClickListener listener;
    WeekView mWeekView;
    SharedPreferences pref;

    public interface OnEventClickListener {
        void onEventClick(long eventId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            listener = (DayFrag.OnEventClickListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnEventClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_layout, container, false);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        Bundle args = getArguments();
        Calendar cal = Calendar.getInstance();

        //date assigned to the goToDate call.
        cal.setTimeInMillis(args.getLong("date"));

        mWeekView = view.findViewById(R.id.weekView);

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(this);

        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);

        // Switch the toolbar icon to an arrow once the view is first drawn.
        mWeekView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes this run only once, and returning
                        // false cancels just this one drawing pass.
                        mWeekView.getViewTreeObserver().removeOnPreDrawListener(
                                this);

                        if(getActivity() != null){
                            ((MainActivity)getActivity()).toggleIconToArrow();
                        }

                        return false;
                    }
                });

        mWeekView.setXScrollingSpeed(0.05f);

        // The jump to the date is deferred by 500 ms on the main thread and skipped if the view
        // reference is null by then.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if(mWeekView != null){
                    mWeekView.goToDate(cal);
                }
            }
        }, 500);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(getActivity() != null) {
            // The host is cast to MainActivity directly, so the fragment depends on being hosted
            // there.
            MainActivity ac = (MainActivity) getActivity();
            ac.toggleArrowBack();
            ac.unlock();
        }
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // The WeekViewEvent id was set from the provider row's _id in onMonthChange, so the host
        // receives a row id.
        listener.onEventClick(event.getId());
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Load the events of the requested month from the provider.
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

        Calendar calendar = Calendar.getInstance();
        // newMonth is treated as 1-based while Calendar.MONTH counts from 0, so for example
        // newMonth 3 becomes 2, which is March.
        calendar.set(Calendar.MONTH, newMonth - 1);
        calendar.set(Calendar.YEAR, newYear);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // When isMonthCurrent is false, the start moves to 01:01:01 on day 1; otherwise it keeps
        // the current time of day. Milliseconds are never cleared.
        if(!isMonthCurrent(newMonth)){
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 1);
        }

        long startDate = calendar.getTimeInMillis();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.MONTH, newMonth -1);
        endCalendar.set(Calendar.YEAR, newYear);
        // Setting day 1 before asking for the actual maximum keeps a current day of 31 from
        // rolling April over into May, which would take the last day from the wrong month.
        endCalendar.set(Calendar.DAY_OF_MONTH, 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        long endDate = endCalendar.getTimeInMillis();

        Cursor c = getActivity().getContentResolver().query(CalendarEvents.EVENTS_URI,
                new String[]{"_id", "body", "company_name", "start_mill", "end_mill", "subject"},
                "start_mill>=? AND end_mill<=?",
                new String[]{String.valueOf(startDate), String.valueOf(endDate)}, null);
        if(c != null){
            if(c.moveToFirst()){

                do {
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    startTime.setTimeInMillis(c.getLong(c.getColumnIndex("start_mill")));
                    endTime.setTimeInMillis(c.getLong(c.getColumnIndex("end_mill")));

                    // The title joins company name and subject with a colon, and the row _id
                    // becomes the event id.
                    WeekViewEvent event = new WeekViewEvent(c.getLong(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex("company_name"))+": "+
                            c.getString(c.getColumnIndex("subject")),
                            startTime, endTime);
                    // The event colour follows the police_mode preference read in onCreateView.
                    if(pref.getBoolean("police_mode", false)){
                        event.setColor(getResources().getColor(R.color.police_primary));
                    }else{
                        event.setColor(getResources().getColor(R.color.primary));
                    }
                    events.add(event);
                }while (c.moveToNext());
            }
            c.close();
        }

        // When the provider gives no cursor or no rows for the month, an empty list is returned.
        return events;
    }

    /**
     * Returns true when the argument equals today's Calendar.MONTH value, which counts January as
     * 0.
     */
    private boolean isMonthCurrent(int month){
        return Calendar.getInstance().get(Calendar.MONTH) == month;
    }
}
