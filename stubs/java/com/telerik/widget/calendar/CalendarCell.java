// Stand-in for com.telerik.widget.calendar.CalendarCell (Telerik UI for Android), written for
// this app: a calendar cell for one date.
package com.telerik.widget.calendar;

public class CalendarCell {
    private final long date;

    CalendarCell(long date) {
        this.date = date;
    }

    /** The cell's day, as local midnight in ms. */
    public long getDate() {
        return date;
    }
}
