/**
 * Stand-in for the haibin CalendarView library's CalendarView (the library is not available
 * here): a month grid of day numbers, starting on today (selected). Tapping a day selects it;
 * scrollToPre/scrollToNext change the month and select its first day. Scheme days get a dot.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One drawn View with no month paging, swiping or date range, unlike the library's paged
 * CalendarView; taps only select days, and onCalendarOutOfRange is never called here.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /**
     * Weeks here always start on Sunday, while the library can be set to start them on Monday or
     * Saturday.
     */
    private static final String WEEK_DAYS = "日一二三四五六";
    private static final int ROWS = 7; // the weekday header and up to six weeks
    private static final int SELECTED_COLOR = Color.rgb(0x33, 0x99, 0xFF);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = day(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes.clear();
        if (schemeDate != null) {
            schemes.putAll(schemeDate);
        }
        invalidate();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Only later selections are reported; the first (today) happened before any listener was set. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    private void moveMonth(int by) {
        int months = selected.getYear() * 12 + selected.getMonth() - 1 + by;
        selected = day(months / 12, months % 12 + 1, 1);
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(selected.getYear(), selected.getMonth());
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = (int) (ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK_DAYS.substring(col, col + 1), (col + 0.5f) * cellWidth, cellHeight / 2 + textOffset, paint);
        }
        int offset = firstWeekday();
        for (int d = 1; d <= daysInMonth(); d++) {
            int cell = offset + d - 1;
            float cx = (cell % 7 + 0.5f) * cellWidth;
            float cy = (cell / 7 + 1.5f) * cellHeight;
            boolean isSelected = d == selected.getDay();
            if (isSelected) {
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, paint);
            }
            Calendar scheme = schemes.get(day(selected.getYear(), selected.getMonth(), d).toString());
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + cellHeight * 0.3f, 2.5f * density, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
        int d = row * 7 + col - firstWeekday() + 1;
        if (row >= 0 && col >= 0 && col < 7 && d >= 1 && d <= daysInMonth()) {
            selected = day(selected.getYear(), selected.getMonth(), d);
            invalidate();
            performClick();
            if (selectListener != null) {
                selectListener.onCalendarSelect(selected, true);
            }
        }
        return true;
    }

    /** 0 for Sunday … 6 for Saturday: the column of the shown month's first day. */
    private int firstWeekday() {
        return monthStart().get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        return monthStart().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private java.util.Calendar monthStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(selected.getYear(), selected.getMonth() - 1, 1);
        return c;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }
}
