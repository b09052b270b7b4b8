// Stand-in for com.telerik.widget.calendar.decorations.SegmentDecorator (Telerik UI for Android),
// written for this app: the cell border colour and stroke width set for a calendar.
package com.telerik.widget.calendar.decorations;

import com.telerik.widget.calendar.RadCalendarView;

public class SegmentDecorator {
    private final RadCalendarView owner;
    private int color;
    private float strokeWidth;

    public SegmentDecorator(RadCalendarView owner) {
        this.owner = owner;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
