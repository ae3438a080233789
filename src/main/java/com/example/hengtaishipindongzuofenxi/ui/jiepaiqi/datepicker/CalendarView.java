package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.List;

/**
 * Month grid. The header shows "<", the year and month, and ">"; below it the week row starts on
 * Sunday, then six rows of days. A tap on a day selects that day, a tap on the year and month
 * selects the whole month (selectDay 0), and the arrows show the previous or next month and select
 * it as a whole. Each of these taps ends in dateClick(). Days that have an entry in the
 * DayAndPrice list get a dot under their number; the list's months are 1-based, selectMonth is
 * 0-based like Calendar.
 */
public class CalendarView extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int selectYear;         //选中的年
    private int selectMonth;        //选中的月,从0开始
    private int selectDay;          //选中的日,0表示选中整个月

    private int todayYear;
    private int todayMonth;
    private int todayDay;

    private List<DayAndPrice> listDayAndPrice;  //有训练计划的日子
    private DateViewClick dateViewClick;

    private float headerHeight;     //标题行高度
    private float weekHeight;       //星期行高度
    private float cellHeight;       //日期格高度
    private float cellWidth;        //日期格宽度

    private Paint textPaint;        //日期画笔
    private Paint titlePaint;       //标题画笔
    private Paint weekPaint;        //星期画笔
    private Paint selectPaint;      //选中背景画笔
    private Paint markPaint;        //标记画笔

    private float downX;
    private float downY;
    private int touchSlop;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        headerHeight = 44 * density;
        weekHeight = 30 * density;
        cellHeight = 40 * density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(15));

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(sp(17));
        titlePaint.setFakeBoldText(true);

        weekPaint = new Paint();
        weekPaint.setAntiAlias(true);
        weekPaint.setTextAlign(Paint.Align.CENTER);
        weekPaint.setTextSize(sp(13));
        weekPaint.setColor(0xFF7A7979);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(0xFF24C092);

        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.RED);

        showToday();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the days in the list with a mark. The list itself is kept, so days added to it later
     * are marked on the next redraw.
     */
    public void setListDayAndPrice(List<DayAndPrice> listDayAndPrice) {
        this.listDayAndPrice = listDayAndPrice;
        invalidate();
    }

    /**
     * Shows this month with today selected. dateClick() is not called: the caller sets its own
     * state around it.
     */
    public void showToday() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        showDay(todayYear, todayMonth, todayDay);
    }

    /**
     * Shows the month of year and month (0-based) and selects day in it; day 0 selects the month.
     */
    public void showDay(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        invalidate();
    }

    public void setDateViewClick(DateViewClick dateViewClick) {
        this.dateViewClick = dateViewClick;
    }

    public int getSelectYear() {
        return selectYear;
    }

    public int getSelectMonth() {
        return selectMonth;
    }

    public int getSelectDay() {
        return selectDay;
    }

    /**
     * Column (0 = Sunday) of the first day of the shown month.
     */
    private int firstDayColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectYear, selectMonth, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectYear, selectMonth, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = (int) (headerHeight + weekHeight + cellHeight * 6);
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = w / 7f;
        // A fixed height shares what is left under the header and week rows among six rows.
        cellHeight = (h - headerHeight - weekHeight) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        //标题: < 年月 >
        float titleY = headerHeight / 2 - (titlePaint.ascent() + titlePaint.descent()) / 2;
        titlePaint.setColor(0xFF7A7979);
        canvas.drawText("<", cellWidth / 2, titleY, titlePaint);
        canvas.drawText(">", width - cellWidth / 2, titleY, titlePaint);
        String title = selectYear + "年" + (selectMonth + 1) + "月";
        if (selectDay == 0) {
            // The whole month is selected: the title gets the selection colour and a line under it.
            titlePaint.setColor(selectPaint.getColor());
            float half = titlePaint.measureText(title) / 2;
            canvas.drawRect(width / 2f - half, titleY + titlePaint.descent(),
                    width / 2f + half, titleY + titlePaint.descent() + 2 * getResources().getDisplayMetrics().density, selectPaint);
        } else {
            titlePaint.setColor(Color.BLACK);
        }
        canvas.drawText(title, width / 2f, titleY, titlePaint);
        //星期
        float weekY = headerHeight + weekHeight / 2 - (weekPaint.ascent() + weekPaint.descent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2, weekY, weekPaint);
        }
        //有计划的日子
        boolean[] marked = new boolean[32];
        if (listDayAndPrice != null) {
            // Indexed, because other threads may add to the list while it is drawn.
            for (int i = 0; i < listDayAndPrice.size(); i++) {
                DayAndPrice item = listDayAndPrice.get(i);
                if (item != null && item.year == selectYear && item.month == selectMonth + 1
                        && item.day >= 1 && item.day <= 31) {
                    marked[item.day] = true;
                }
            }
        }
        //日期
        int first = firstDayColumn();
        int days = daysInMonth();
        float radius = Math.min(cellWidth, cellHeight) / 2 * 0.8f;
        float dot = radius / 8;
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            float cx = cellWidth * (index % 7) + cellWidth / 2;
            float cy = headerHeight + weekHeight + cellHeight * (index / 7) + cellHeight / 2;
            boolean selected = day == selectDay;
            if (selected) {
                canvas.drawCircle(cx, cy, radius, selectPaint);
                textPaint.setColor(Color.WHITE);
            } else if (selectYear == todayYear && selectMonth == todayMonth && day == todayDay) {
                textPaint.setColor(selectPaint.getColor());
            } else {
                textPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (marked[day]) {
                markPaint.setColor(selected ? Color.WHITE : Color.RED);
                canvas.drawCircle(cx, cy + radius * 0.65f, dot, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap counts; a finger that moved further than the touch slop was a swipe.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        if (y < headerHeight) {
            if (x < cellWidth) {
                //上一个月
                moveMonth(-1);
            } else if (x > getWidth() - cellWidth) {
                //下一个月
                moveMonth(1);
            } else {
                //选中整个月
                selectDay = 0;
            }
        } else if (y >= headerHeight + weekHeight) {
            int row = (int) ((y - headerHeight - weekHeight) / cellHeight);
            int column = (int) (x / cellWidth);
            if (column > 6) column = 6;
            int day = row * 7 + column - firstDayColumn() + 1;
            // Empty cells before the 1st and after the last day are not days.
            if (day < 1 || day > daysInMonth()) return;
            selectDay = day;
        } else {
            return;
        }
        invalidate();
        if (dateViewClick != null) {
            dateViewClick.dateClick();
        }
    }

    private void moveMonth(int step) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectYear, selectMonth, 1);
        calendar.add(Calendar.MONTH, step);
        selectYear = calendar.get(Calendar.YEAR);
        selectMonth = calendar.get(Calendar.MONTH);
        selectDay = 0;
    }

    /**
     * Called after the user picked a day, the month, or another month with the arrows.
     */
    public interface DateViewClick {
        void dateClick();
    }
}
