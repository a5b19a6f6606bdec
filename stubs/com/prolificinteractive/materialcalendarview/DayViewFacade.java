package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for DayViewFacade of material-calendarview 2.x: what decorators may change on a day.
 * A disabled day is shown greyed out and can't be picked.
 */
public class DayViewFacade {

    boolean daysDisabled;

    DayViewFacade() {
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
