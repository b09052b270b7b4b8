// Stand-in for com.telerik.widget.calendar.events.EventAdapter (Telerik UI for Android), written
// for this app: holds the events last given to the calendar.
package com.telerik.widget.calendar.events;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter {
    private List<Event> events = new ArrayList<>();

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public List<Event> getEvents() {
        return events;
    }
}
