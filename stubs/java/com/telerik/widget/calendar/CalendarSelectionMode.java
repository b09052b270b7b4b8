// Stand-in for com.telerik.widget.calendar.CalendarSelectionMode (Telerik UI for Android),
// written for this app: the selection mode the app sets.
package com.telerik.widget.calendar;

public enum CalendarSelectionMode {
    Single
}
