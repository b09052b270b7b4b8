// Stand-in for com.telerik.widget.calendar.events.Event (Telerik UI for Android), written for this
// app: a titled time span shown on the calendar.
package com.telerik.widget.calendar.events;

public class Event {
    private final String title;
    private final long startDate;
    private final long endDate;
    private int eventColor;

    public Event(String title, long startDate, long endDate) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }
}
