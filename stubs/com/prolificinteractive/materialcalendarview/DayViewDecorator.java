package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for DayViewDecorator of material-calendarview 2.x: decides which days it applies to
 * and changes them through a DayViewFacade.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
