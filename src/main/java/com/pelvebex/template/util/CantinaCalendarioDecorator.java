/*
 * Disables every day found in the given collection on a MaterialCalendarView. The library calls
 * shouldDecorate for each day and then applies decorate to the days that match. The dates are
 * copied into a HashSet, so lookups take constant time and later changes to the caller's
 * collection have no effect.
 */
package com.pelvebex.template.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class CantinaCalendarioDecorator implements DayViewDecorator {

    private HashSet<CalendarDay> dates;

    public CantinaCalendarioDecorator(Collection<CalendarDay> dates) {
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
