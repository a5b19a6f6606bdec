package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for OnDateSelectedListener of material-calendarview 2.x: told when the user picks a day.
 */
public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
