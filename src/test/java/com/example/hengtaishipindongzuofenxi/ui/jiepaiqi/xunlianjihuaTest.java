/*
 * Robolectric test of the xunlianjihua screen. When it opens, the header above its CalendarView
 * must show the current year and month as "年MM月". The test then finds the platform's month grid
 * inside the calendar, taps the cell of a chosen day with real down and up touch events, and
 * expects the header and a toast to show that date as "年月日" without zero padding.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class xunlianjihuaTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** The platform calendar's grid of the given month (its SimpleMonthView), as laid out on screen. */
    private static View monthGrid(View v, int year, int month) throws Exception {
        // SimpleMonthView is a hidden platform class, so it is matched by name, and only one that
        // has been laid out counts.
        if (v.getClass().getName().equals("android.widget.SimpleMonthView") && v.getWidth() > 0) {
            // Its private mYear and mMonth fields are read by reflection to pick the grid of the
            // asked month among any others in the tree.
            Field y = v.getClass().getDeclaredField("mYear"), m = v.getClass().getDeclaredField("mMonth");
            y.setAccessible(true);
            m.setAccessible(true);
            if (y.getInt(v) == year && m.getInt(v) == month) return v;
        }
        // Depth-first search over the children; the first match is returned, and null means no
        // laid-out grid of that month exists.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = monthGrid(((ViewGroup) v).getChildAt(i), year, month);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheMonthThenThePickedDate() throws Exception {
        xunlianjihua activity = Robolectric.buildActivity(xunlianjihua.class).setup().visible().get();
        // Runs the layout and callbacks posted during setup, so the grid has a size before the
        // test searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance(); // the calendar opens on today
        now.setTimeInMillis(((CalendarView) activity.findViewById(R.id.calenderView)).getDate());
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
        TextView header = activity.findViewById(R.id.cv_date_txt);
        // Calendar months count from 0, so month index 2 shows as "03月" through %02d.
        assertEquals(String.format("%d年%02d月", year, month + 1), header.getText().toString());

        // the user taps a day of the shown month
        int day = now.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        View grid = monthGrid(activity.findViewById(R.id.calenderView), year, month);
        assertNotNull(grid);
        Rect cell = new Rect();
        // getBoundsForDay is a hidden method, so it is called by reflection to fill the cell's
        // on-screen rectangle.
        grid.getClass().getMethod("getBoundsForDay", int.class, Rect.class).invoke(grid, day, cell);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the cell centre, 50 ms apart, make one tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike the header, this text has no padding; for example, month index 2 and day 15 give
        // "…年3月15日".
        String picked = year + "年" + (month + 1) + "月" + day + "日";
        assertEquals(picked, header.getText().toString());
        assertEquals(picked, ShadowToast.getTextOfLatestToast());
    }
}
