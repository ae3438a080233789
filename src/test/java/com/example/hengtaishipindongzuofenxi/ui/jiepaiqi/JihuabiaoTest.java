/*
 * Tests the plan list jihuabiao and the add or edit screen jihuabiao_add against the database at
 * mydata.dbURL, reached over JDBC through DriverManager. Each test takes a random user id, seeds
 * u_xunlian rows for it and starts the screens. It then checks the list texts, the red marks drawn
 * on the calendar and the rows left after add, edit and delete. Results arrive asynchronously, so
 * await idles the main looper until a condition holds and then asserts it. Dates are written as
 * year-month-day without zero padding, and the two test days avoid today.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training plans and the calendar marks, against the SQL Server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class JihuabiaoTest {
    /**
     * today is taken once per test, so every date a test builds comes from the same day.
     */
    private final Calendar today = Calendar.getInstance();
    private int dayA, dayB; // two days of this month that are not today (today's mark is drawn white)

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
        new File(mydata.imgpath).mkdirs();
        // A random id from 1000000 to 1000999999 keeps this run's plans apart from rows earlier
        // runs left in the same database.
        mydata.userid = String.valueOf(1000000 + new Random().nextInt(1000000000));
        int t = today.get(Calendar.DAY_OF_MONTH);
        // Today the 1st gives dayA 2 and dayB 3, today the 3rd gives 1 and 4, and any other day
        // gives 1 and 3; every month has these days.
        dayA = t == 1 ? 2 : 1;
        dayB = t == 3 || dayA == 3 ? 4 : 3;
    }

    private static Connection db() throws Exception {
        // Connects with mydata's URL and user name and an empty password.
        return DriverManager.getConnection(mydata.dbURL, mydata.sqluserName, "");
    }

    /**
     * Moves to the 1st before adding months, so an offset from the 31st cannot spill into a later
     * month. The month is 1-based and unpadded: offset -1 from any day in January gives December
     * of the previous year.
     */
    private String date(int monthOffset, int day) {
        Calendar c = (Calendar) today.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + day;
    }

    /**
     * Inserts one plan for the current mydata.userid and returns its generated x_id, which row
     * later reads back.
     */
    private int seed(String content, String type, String date) throws Exception {
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(
                "INSERT INTO [u_xunlian] (x_uid,x_content,x_type,x_trainingtime) VALUES (?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, mydata.userid);
            ps.setString(2, content);
            ps.setString(3, type);
            ps.setString(4, date);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        }
    }

    /** x_content, x_content2, x_type, day of x_trainingtime of the plan, or null when it is gone. */
    private static String[] row(int id) throws Exception {
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(
                "SELECT x_content, x_content2, x_type, x_trainingtime FROM [u_xunlian] WHERE x_id=?")) {
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return null;
            // The first ten characters of x_trainingtime are compared after replacing '-0' with
            // '-', which matches the unpadded form that date builds.
            return new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4).substring(0, 10)};
        }
    }

    /**
     * Waits at most about 10 seconds (200 rounds of 50 ms), then idles once more and asserts the
     * condition, so a timeout fails here rather than in the caller.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The contents the plan list shows, once a (new) query has filled it. */
    private static List<String> listed(jihuabiao screen, Object before) throws InterruptedException {
        ListView list = screen.findViewById(R.id.main_listview);
        // Passing the adapter seen before makes it wait for a new one, so a tap's old list is not
        // read before the new query fills it; null accepts the first adapter.
        await(() -> list.getAdapter() != null && list.getAdapter() != before);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh from the adapter and reads its listview_tmstr text.
            View item = list.getAdapter().getView(i, null, list);
            out.add(((TextView) item.findViewById(R.id.listview_tmstr)).getText().toString());
        }
        return out;
    }

    private static CalendarView calendar(Activity screen) {
        return screen.findViewById(R.id.calendarView);
    }

    /** Centre of a day's cell of the shown month, in the calendar's own geometry (44dp header, 30dp week row). */
    private static float[] cell(CalendarView cv, int day) {
        // Rows start 74dp down (44 + 30), and the rest of the height splits into six rows of seven
        // columns. With the 1st on a Tuesday, DAY_OF_WEEK is 3, so day 10 gets index 3 - 1 + 10 -
        // 1 = 11, which is column 4 of row 1. The result holds the centre x, the centre y, the
        // cell width and the cell height.
        float d = cv.getResources().getDisplayMetrics().density;
        float top = 74 * d, w = cv.getWidth() / 7f, h = (cv.getHeight() - top) / 6f;
        Calendar c = Calendar.getInstance();
        // clear drops the time fields, so only the date set next affects DAY_OF_WEEK.
        c.clear();
        c.set(cv.getSelectYear(), cv.getSelectMonth(), 1);
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        return new float[]{w * (index % 7) + w / 2, top + h * (index / 7) + h / 2, w, h};
    }

    /**
     * A down and an up at the same point 50 ms apart, with no move between them.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user opens the plans from the home screen's menu, after the home screen loaded the plans at its start. */
    private jihuabiao openFromHome(int plans) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until list88 holds the expected count, so the menu is used only after the home
        // screen's load has finished.
        await(() -> mydata.list88.size() == plans);
        shadowOf(home).clickMenuItem(R.id.menu_item_xunlianjihua);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(jihuabiao.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(jihuabiao.class, next).setup().get();
    }

    @Test
    public void homeLoadsThePlansAndTheCalendarMarksTheirDays() throws Exception {
        seed("5km", "跑步", date(0, dayA));
        seed("1km", "游泳", date(0, dayA));
        seed("30km", "骑行", date(0, dayB));
        seed("爬山", "登山", date(-1, dayB));
        CalendarView cv = calendar(openFromHome(4));
        // Draws the calendar into a bitmap and collects every day whose cell holds a pure red
        // pixel. The second plan on dayA and last month's plan must add no other marked day.
        Bitmap bitmap = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888);
        cv.draw(new Canvas(bitmap));
        TreeSet<Integer> marked = new TreeSet<>();
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            float[] c = cell(cv, day);
            for (int x = (int) (c[0] - c[2] / 2); x < c[0] + c[2] / 2; x++) {
                for (int y = (int) (c[1] - c[3] / 2); y < c[1] + c[3] / 2; y++) {
                    if (bitmap.getPixel(x, y) == Color.RED) marked.add(day);
                }
            }
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList(dayA, dayB)), marked);
    }

    @Test
    public void listShowsThePlansOfTheMonthThenOfAPickedDay() throws Exception {
        seed("5km", "跑步", date(0, dayA));
        seed("1km", "游泳", date(0, dayA));
        seed("30km", "骑行", date(0, dayB));
        seed("爬山", "登山", date(-1, dayA));
        // as the home menu starts it: this month
        jihuabiao screen = Robolectric.buildActivity(jihuabiao.class,
                new Intent(RuntimeEnvironment.getApplication(), jihuabiao.class)).setup().get();
        ListView list = screen.findViewById(R.id.main_listview);
        // The month list shows this month's three plans in the order 30km, 1km, 5km, with dayB's
        // plan before dayA's and, on dayA, the later seeded plan first; last month's plan is left
        // out.
        assertEquals(java.util.Arrays.asList("30km", "1km", "5km"), listed(screen, null));
        float[] c = cell(calendar(screen), dayA);
        tap(calendar(screen), c[0], c[1]);
        assertEquals(java.util.Arrays.asList("1km", "5km"), listed(screen, list.getAdapter()));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_nodata).getVisibility());
        // dayB + 1 has no plan, so the list is empty and tv_nodata shows.
        c = cell(calendar(screen), dayB + 1);
        tap(calendar(screen), c[0], c[1]);
        assertEquals(0, listed(screen, list.getAdapter()).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void freeVersionListsAndAddsNoMoreThanNovipaddPlans() throws Exception {
        // novipadd is the free limit; seeding one plan more than it shows both the capped list and
        // the refused add.
        int limit = Integer.parseInt(mydata.novipadd);
        for (int i = 0; i <= limit; i++) seed("plan" + i, "快走", date(0, dayA));
        jihuabiao screen = openFromHome(limit + 1);
        assertEquals(limit, listed(screen, null).size());
        screen.findViewById(R.id.tv_butadd).performClick();
        assertEquals("免费版本只可添加" + limit + "条", ShadowToast.getTextOfLatestToast());
        // No add screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addRefusesEmptyContentThenSavesAndReturnsToThatDay() throws Exception {
        // Built without extras, the list shows this month; tapping dayB selects that day before
        // add is clicked.
        jihuabiao list = Robolectric.buildActivity(jihuabiao.class).setup().get();
        float[] c = cell(calendar(list), dayB);
        tap(calendar(list), c[0], c[1]);
        list.findViewById(R.id.tv_butadd).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        jihuabiao_add add = Robolectric.buildActivity(jihuabiao_add.class, toAdd).setup().get();
        // The add screen's date field holds the selected day in date's unpadded form.
        assertEquals(date(0, dayB), ((EditText) add.findViewById(R.id.et_gettime)).getText().toString());
        add.findViewById(R.id.bu_serveok).performClick();
        assertEquals("训练内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());

        ((Spinner) add.findViewById(R.id.lx_spinner)).setSelection(1);
        ((EditText) add.findViewById(R.id.et_Trainingcontent)).setText("400m x 10");
        // Spinner position 1 becomes the row's x_type, which is checked below.
        add.findViewById(R.id.bu_serveok).performClick();
        await(() -> "训练计划添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());
        // After saving, list88 holds just the new plan with its day and x_id, and the test uses
        // the x_id to read the row.
        assertEquals(1, mydata.list88.size());
        assertEquals(dayB, mydata.list88.get(0).day);
        int id = Integer.parseInt(mydata.list88.get(0).x_id);
        String[] saved = row(id);
        assertEquals("400m x 10", saved[0]);
        assertEquals("游泳", saved[2]);
        // Removing '-0' turns a zero-padded date such as year-03-05 into year-3-5, the form date
        // builds.
        assertEquals(date(0, dayB), saved[3].replaceAll("-0", "-"));

        // The add screen starts a list screen for the saved day, which lists only the new plan and
        // keeps dayB selected.
        Intent back = shadowOf(add).getNextStartedActivity();
        jihuabiao dayList = Robolectric.buildActivity(jihuabiao.class, back).setup().get();
        assertEquals(java.util.Collections.singletonList("400m x 10"), listed(dayList, null));
        assertEquals(dayB, calendar(dayList).getSelectDay());
    }

    @Test
    public void editLoadsThePlanAndSavesItsResult() throws Exception {
        int id = seed("5km", "骑行", date(0, dayA));
        seed("1km", "游泳", date(0, dayB));
        // Both plans fall in this month, with dayB's listed first.
        jihuabiao list = Robolectric.buildActivity(jihuabiao.class).setup().get();
        ListView lv = list.findViewById(R.id.main_listview);
        assertEquals(java.util.Arrays.asList("1km", "5km"), listed(list, null));
        // a list screen opened later (as adding a plan leaves one) shows day B alone; the older list still opens its own row
        jihuabiao later = Robolectric.buildActivity(jihuabiao.class).setup().get();
        listed(later, null);
        Object month = ((ListView) later.findViewById(R.id.main_listview)).getAdapter();
        float[] c = cell(calendar(later), dayB);
        tap(calendar(later), c[0], c[1]);
        assertEquals(java.util.Collections.singletonList("1km"), listed(later, month));
        // Position 1 of the first list is 5km, the dayA plan whose id the test holds, so the tap
        // on the later screen must not change what this list opens.
        shadowOf(lv).performItemClick(1);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        jihuabiao_add edit = Robolectric.buildActivity(jihuabiao_add.class, toEdit).setup().get();
        EditText content = edit.findViewById(R.id.et_Trainingcontent);
        // The plan's content loads asynchronously, so waiting for a non-empty field avoids reading
        // it too early.
        await(() -> content.getText().length() > 0);
        assertEquals("5km", content.getText().toString());
        assertEquals("骑行", ((Spinner) edit.findViewById(R.id.lx_spinner)).getSelectedItem());
        // An existing plan shows ll_result, whose text is saved as x_content2.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_result).getVisibility());

        content.setText("10km");
        ((EditText) edit.findViewById(R.id.et_Trainingresults)).setText("52分");
        edit.findViewById(R.id.bu_serveok).performClick();
        await(() -> "训练计划修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful edit sets result code 1 on the edit screen.
        assertEquals(1, shadowOf(edit).getResultCode());
        String[] saved = row(id);
        assertEquals("10km", saved[0]);
        assertEquals("52分", saved[1]);
        assertEquals("骑行", saved[2]);
        // Editing keeps the plan's date unchanged.
        assertEquals(date(0, dayA), saved[3].replaceAll("-0", "-"));
    }

    @Test
    public void deleteRemovesThePlanOnlyAfterConfirming() throws Exception {
        int id = seed("5km", "跑步", date(0, dayA));
        // list88 gets the plan directly because this test does not pass through the home screen,
        // and the successful delete must empty it.
        mydata.list88.add(new com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.DayAndPrice(
                "跑步", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, dayA, String.valueOf(id)));
        // as the plan list opens a plan
        Intent open = new Intent(RuntimeEnvironment.getApplication(), jihuabiao_add.class)
                .putExtra("xid", String.valueOf(id)).putExtra("mord", "m").putExtra("x_date", date(0, dayA));
        jihuabiao_add edit = Robolectric.buildActivity(jihuabiao_add.class, open).setup().get();
        await(() -> ((EditText) edit.findViewById(R.id.et_Trainingcontent)).getText().length() > 0);

        edit.findViewById(R.id.bu_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels. The sleep and extra idle give any background delete time to
        // run before the test checks that the row is still there and no screen started.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(id) == null);
        assertNull(shadowOf(edit).getNextStartedActivity());

        // the server out of reach: the delete is told failed, the plan stays listed and the screen open
        String server = mydata.dbURL;
        // Nothing listens on port 1 of localhost, so the connection fails; the saved URL is
        // restored afterwards.
        mydata.dbURL = "jdbc:h2:tcp://localhost:1/hengtai";
        edit.findViewById(R.id.bu_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "训练计划删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(1, mydata.list88.size());
        mydata.dbURL = server;

        edit.findViewById(R.id.bu_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent in place, so it can still be taken and checked after the wait.
        await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertNull(row(id));
        assertEquals(0, mydata.list88.size());
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(jihuabiao.class.getName(), back.getComponent().getClassName());
        assertEquals("m", back.getStringExtra("mord"));
    }
}
