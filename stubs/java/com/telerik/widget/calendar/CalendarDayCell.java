// Stand-in for com.telerik.widget.calendar.CalendarDayCell (Telerik UI for Android), written for
// this app: a day cell with the events overlapping that day.
package com.telerik.widget.calendar;

import com.telerik.widget.calendar.events.Event;

import java.util.List;

public class CalendarDayCell extends CalendarCell {
    private final List<Event> events;

    CalendarDayCell(long date, List<Event> events) {
        super(date);
        this.events = events;
    }

    public List<Event> getEvents() {
        return events;
    }
}
