/*
 * Checks the gugesytem settings screen. Each checkbox flips a public static boolean in mydata and
 * saves it as a string in the sp_ht_fenxi_config preferences. Each of three sizes moves by its -/+
 * buttons or by a drag of its SeekBar, and the field, the bar, the label and the preference must
 * then agree. Fields and ids are reached by reflection from their names, so the key strings must
 * match mydata's and R.id's field names exactly. setUp turns b_guge_105 on before building the
 * screen, to show that a value already on is displayed but not saved.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class gugesytemTest {
    private gugesytem activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.b_guge_105 = true; // a setting already on
        activity = Robolectric.buildActivity(gugesytem.class).setup().visible().get();
        prefs = activity.getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
    }

    /**
     * Checks one size in four places: the mydata field read by reflection, the bar's progress, the
     * label as the value followed by the maximum (11 with "/30" gives "11/30") and the saved
     * preference string.
     */
    private void assertSize(String key, int value, int bar, int label, String max) throws Exception {
        assertEquals(value, mydata.class.getField(key).getInt(null));
        assertEquals(value, ((SeekBar) activity.findViewById(bar)).getProgress());
        assertEquals(value + max, ((TextView) activity.findViewById(label)).getText().toString());
        assertEquals(String.valueOf(value), prefs.getString(key, null));
    }

    /** The user drags the bar's thumb two thirds of its width to the right and lifts the finger. */
    private void drag(int bar) {
        SeekBar sb = activity.findViewById(bar);
        // Starts one pixel inside the left padding at half the bar's height and moves two thirds
        // of its width; the sizes come from the layout done by visible(). Only a change of value
        // is checked, not the exact value reached.
        float y = sb.getHeight() / 2f, x0 = sb.getPaddingLeft() + 1, x1 = x0 + sb.getWidth() * 2 / 3f;
        // All three events share the down time t and are 10 ms apart, so the bar reads them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    public void eachSettingChangesMydataAndIsSaved() throws Exception {
        // Pairs of R.id field name and mydata field name; the loop adds the boxes for joints 101
        // to 114, giving 21 pairs in all.
        String[][] boxes = {{"cbox_guge_auto", "b_guge_auto"}, {"cbox_youjiaodu", "b_guge_youjiaodu"},
                {"cbox_zuojiaodu", "b_guge_zuojiaodu"}, {"cbox_youkuanxijiaodu", "b_guge_youkuanxijiaodu"},
                {"cbox_zuokuanxijiaodu", "b_guge_zuokuanxijiaodu"}, {"cbox_shentijiaodu1", "b_guge_shentijiaodu1"},
                {"cbox_shentijiaodu2", "b_guge_shentijiaodu2"}};
        java.util.List<String[]> all = new java.util.ArrayList<>(java.util.Arrays.asList(boxes));
        for (int joint = 101; joint <= 114; joint++) all.add(new String[]{"cbox_guge_" + joint, "b_guge_" + joint});
        assertTrue(((CheckBox) activity.findViewById(R.id.cbox_guge_105)).isChecked());
        assertNull(prefs.getString("b_guge_105", null)); // showing a setting saves nothing
        for (String[] box : all) {
            // Each box is clicked twice, so it ends as it began; both the flipped and the restored
            // values must reach the preferences.
            CheckBox cb = activity.findViewById(R.id.class.getField(box[0]).getInt(null));
            boolean was = mydata.class.getField(box[1]).getBoolean(null);
            cb.performClick();
            assertEquals(box[1], !was, mydata.class.getField(box[1]).getBoolean(null));
            assertEquals(box[1], String.valueOf(!was), prefs.getString(box[1], null));
            cb.performClick();
            assertEquals(box[1], String.valueOf(was), prefs.getString(box[1], null));
        }

        // the three sizes: shown, -/+ buttons, and a drag saved when the finger lifts
        assertEquals("12/30", ((TextView) activity.findViewById(R.id.tv_gugeline_sizevalue)).getText().toString());
        // The line size starts at 12, minus gives 11 and two pluses give 13; the circular size
        // goes from 40 to 41 and back, and the text size from 25 to 24 and back.
        activity.findViewById(R.id.imv__gugeline_size_j).performClick();
        assertSize("b_guge_line_size", 11, R.id.sb_gugeline_size, R.id.tv_gugeline_sizevalue, "/30");
        activity.findViewById(R.id.imv__gugeline_size_add).performClick();
        activity.findViewById(R.id.imv__gugeline_size_add).performClick();
        assertSize("b_guge_line_size", 13, R.id.sb_gugeline_size, R.id.tv_gugeline_sizevalue, "/30");
        activity.findViewById(R.id.imv__gugecircular_size_add).performClick();
        assertSize("b_guge_circular_size", 41, R.id.sb_gugecircular_size, R.id.tv_gugecircular_size, "/100");
        activity.findViewById(R.id.imv__gugecircular_size_j).performClick();
        assertSize("b_guge_circular_size", 40, R.id.sb_gugecircular_size, R.id.tv_gugecircular_size, "/100");
        activity.findViewById(R.id.imv__gugetxt_size_j).performClick();
        assertSize("b_guge_txt_size", 24, R.id.sb_gugetxt_size, R.id.tv_gugetxt_sizevalue, "/100");
        activity.findViewById(R.id.imv__gugetxt_size_add).performClick();
        assertSize("b_guge_txt_size", 25, R.id.sb_gugetxt_size, R.id.tv_gugetxt_sizevalue, "/100");

        drag(R.id.sb_gugeline_size);
        // A value other than 13 shows that the drag took effect, and assertSize then checks it was
        // also saved.
        assertNotEquals(13, mydata.b_guge_line_size);
        assertSize("b_guge_line_size", mydata.b_guge_line_size, R.id.sb_gugeline_size, R.id.tv_gugeline_sizevalue, "/30");
        drag(R.id.sb_gugecircular_size);
        assertNotEquals(40, mydata.b_guge_circular_size);
        assertSize("b_guge_circular_size", mydata.b_guge_circular_size, R.id.sb_gugecircular_size, R.id.tv_gugecircular_size, "/100");
        drag(R.id.sb_gugetxt_size);
        assertNotEquals(25, mydata.b_guge_txt_size);
        assertSize("b_guge_txt_size", mydata.b_guge_txt_size, R.id.sb_gugetxt_size, R.id.tv_gugetxt_sizevalue, "/100");
        // the buttons hold a size within its bar's range
        for (int i = 0; i < 40; i++) activity.findViewById(R.id.imv__gugeline_size_j).performClick();
        // Forty minus clicks from any value up to 30 stop at 0, not below, and forty plus clicks
        // stop at 30, the bar's maximum.
        assertSize("b_guge_line_size", 0, R.id.sb_gugeline_size, R.id.tv_gugeline_sizevalue, "/30");
        for (int i = 0; i < 40; i++) activity.findViewById(R.id.imv__gugeline_size_add).performClick();
        assertSize("b_guge_line_size", 30, R.id.sb_gugeline_size, R.id.tv_gugeline_sizevalue, "/30");

        // The return image finishes the screen.
        activity.findViewById(R.id.imagv_Returnpage).performClick();
        assertTrue(activity.isFinishing());
    }
}
