// Stand-in for com.telerik.widget.calendar.RadCalendarView (Telerik UI for Android), written for
// this app: a month calendar (android.widget.CalendarView) keeping a list of events; tapping a
// date reports a day cell with the events overlapping that day.
package com.telerik.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import com.telerik.widget.calendar.decorations.SegmentDecorator;
import com.telerik.widget.calendar.events.Event;
import com.telerik.widget.calendar.events.EventAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Built on the platform CalendarView, whose date-change listener drives performDateClick; unlike
 * Telerik's view, the selection mode and cell decorator are only stored and draw nothing, and
 * notifyDataChanged just redraws the plain month.
 */
public class RadCalendarView extends CalendarView {
    public interface OnCellClickListener {
        void onCellClick(CalendarCell cell);
    }

    private final EventAdapter eventAdapter = new EventAdapter();
    private CalendarSelectionMode selectionMode;
    private SegmentDecorator cellDecorator;
    private OnCellClickListener onCellClickListener;

    public RadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month, dayOfMonth);
            performDateClick(day.getTimeInMillis());
        });
    }

    public void setSelectionMode(CalendarSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
    }

    public void setCellDecorator(SegmentDecorator decorator) {
        cellDecorator = decorator;
    }

    public EventAdapter getEventAdapter() {
        return eventAdapter;
    }

    public void notifyDataChanged() {
        invalidate();
    }

    /** Taps the day holding millis: reports its local midnight and the events overlapping it. */
    public void performDateClick(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long dayStart = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long dayEnd = day.getTimeInMillis();
        List<Event> events = new ArrayList<>();
        for (Event event : eventAdapter.getEvents()) {
            long start = event.getStartDate();
            if (start < dayEnd && (event.getEndDate() > dayStart || start >= dayStart)) {
                events.add(event);
            }
        }
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(new CalendarDayCell(dayStart, events));
        }
    }
}
