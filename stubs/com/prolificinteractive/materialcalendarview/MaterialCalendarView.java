package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MaterialCalendarView of material-calendarview 2.x (that version is not served): a
 * month view with a header (an arrow to each side of the month's name) and a grid of seven columns
 * of days. The arrows move between the months inside the minimum and maximum. Days outside the
 * minimum and maximum, or disabled by a decorator, are greyed out and can't be picked; a picked day
 * is marked in the selection colour and reported to the OnDateSelectedListener.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int TEXT_COLOR = 0xFF212121;
    private static final int WEEKDAY_COLOR = 0xFF757575;
    private static final int DISABLED_COLOR = 0xFFBDBDBD;
    private static final int WEEKS = 6;

    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final TextView title;
    private final LinearLayout[] weeks = new LinearLayout[WEEKS];
    private final TextView[] cells = new TextView[WEEKS * 7];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();

    private YearMonth month = YearMonth.now();
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private CalendarDay selectedDate;
    private int selectionColor = 0xFF3F51B5;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // Only LinearLayout receives these attributes. The library reads its own XML attributes,
        // such as mcv_selectionColor, but this stub ignores them, so those settings must be made
        // in code.
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = dp(40);

        // Header: previous arrow, month title, next arrow
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrow = arrow(context, true);
        rightArrow = arrow(context, false);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(TEXT_COLOR);
        header.addView(leftArrow, new LayoutParams(rowHeight, rowHeight));
        header.addView(title, new LayoutParams(0, rowHeight, 1f));
        header.addView(rightArrow, new LayoutParams(rowHeight, rowHeight));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Months change only through these two arrows. The library also moves between months when
        // the user swipes, which this stub does not support.
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month.minusMonths(1));
            }
        });
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month.plusMonths(1));
            }
        });

        // Names of the weekdays
        LinearLayout weekdays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(WEEKDAY_COLOR);
            name.setText(firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            weekdays.addView(name, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Grid of days: each cell's tag is its CalendarDay, or null when it is outside the month
        OnClickListener pick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay day = (CalendarDay) v.getTag();
                if (day != null && isSelectable(day)) {
                    selectedDate = day;
                    refresh();
                    if (listener != null) listener.onDateSelected(MaterialCalendarView.this, day, true);
                }
            }
        };
        for (int w = 0; w < WEEKS; w++) {
            weeks[w] = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(pick);
                cells[w * 7 + d] = cell;
                weeks[w].addView(cell, new LayoutParams(0, rowHeight, 1f));
            }
            addView(weeks[w], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    public State state() {
        return new State();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        refresh();
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    public ImageView getRightArrow() {
        return rightArrow;
    }

    /** Marks the day as picked and shows its month; the listener is not told. */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null) month = YearMonth.from(day.getDate());
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        refresh();
    }

    /** The calendar's settings. */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Changes to the calendar's settings, applied by commit(). */
    public class StateBuilder {

        private CalendarDay minimum = minimumDate;
        private CalendarDay maximum = maximumDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimum = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximum = day;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            maximumDate = maximum;
            showMonth(month);
        }
    }

    private boolean isSelectable(CalendarDay day) {
        if (minimumDate != null && day.isBefore(minimumDate)) return false;
        if (maximumDate != null && maximumDate.isBefore(day)) return false;
        // The facade here can only disable a day. A decorator's other changes that the library's
        // DayViewFacade offers, such as backgrounds or spans, have no counterpart in this stub, so
        // they are never shown.
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        return !facade.daysDisabled;
    }

    /** Shows the given month, kept inside the months of the minimum and maximum. */
    private void showMonth(YearMonth target) {
        if (minimumDate != null && target.isBefore(YearMonth.from(minimumDate.getDate()))) {
            target = YearMonth.from(minimumDate.getDate());
        }
        if (maximumDate != null && target.isAfter(YearMonth.from(maximumDate.getDate()))) {
            target = YearMonth.from(maximumDate.getDate());
        }
        month = target;
        refresh();
    }

    private void refresh() {
        title.setText(month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())));
        setArrowEnabled(leftArrow, minimumDate == null || YearMonth.from(minimumDate.getDate()).isBefore(month));
        setArrowEnabled(rightArrow, maximumDate == null || YearMonth.from(maximumDate.getDate()).isAfter(month));
        // Empty cells before the 1st so that it falls under its weekday
        int offset = (month.atDay(1).getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > month.lengthOfMonth()) {
                cell.setText("");
                cell.setTag(null);
                cell.setEnabled(false);
                cell.setBackground(null);
                continue;
            }
            CalendarDay day = CalendarDay.from(month.atDay(dayOfMonth));
            boolean selectable = isSelectable(day);
            boolean selected = day.equals(selectedDate);
            cell.setText(String.valueOf(dayOfMonth));
            cell.setTag(day);
            cell.setEnabled(selectable);
            cell.setTextColor(selected ? textColorOn(selectionColor) : selectable ? TEXT_COLOR : DISABLED_COLOR);
            cell.setBackground(selected ? circle(selectionColor) : null);
        }
        // A week that starts after the month's last day is hidden
        for (int w = 0; w < WEEKS; w++) {
            weeks[w].setVisibility(w * 7 - offset + 1 > month.lengthOfMonth() ? GONE : VISIBLE);
        }
    }

    private void setArrowEnabled(ImageView arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setAlpha(enabled ? 1f : 0.3f);
    }

    /** An arrow drawn as a solid triangle pointing left or right. */
    private ImageView arrow(Context context, boolean left) {
        Path path = new Path();
        if (left) {
            path.moveTo(16, 5);
            path.lineTo(7, 12);
            path.lineTo(16, 19);
        } else {
            path.moveTo(8, 5);
            path.lineTo(17, 12);
            path.lineTo(8, 19);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24, 24));
        drawable.getPaint().setColor(TEXT_COLOR);
        drawable.setIntrinsicWidth(dp(24));
        drawable.setIntrinsicHeight(dp(24));
        ImageView arrow = new ImageView(context);
        arrow.setImageDrawable(drawable);
        arrow.setScaleType(ImageView.ScaleType.CENTER);
        arrow.setContentDescription(left ? "Previous month" : "Next month");
        return arrow;
    }

    private GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /** Black or white, whichever reads better on the given colour. */
    private static int textColorOn(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
