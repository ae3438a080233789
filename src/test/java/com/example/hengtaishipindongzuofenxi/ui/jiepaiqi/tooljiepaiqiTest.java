package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class tooljiepaiqiTest {
    private ActivityController<tooljiepaiqi> controller;
    private tooljiepaiqi activity;
    private ShadowSoundPool high;
    private ShadowSoundPool low;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // the host's media decoder: every sound of the app opens as a 1 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(tooljiepaiqi.class).setup().visible();
        activity = controller.get();
        high = shadowOf(pool("sndHigh"));
        low = shadowOf(pool("sndLow"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // cancels the beat timer
    }

    private SoundPool pool(String name) throws Exception {
        Field f = tooljiepaiqi.class.getDeclaredField(name);
        f.setAccessible(true);
        return (SoundPool) f.get(activity);
    }

    private int beats() {
        return high.getResourcePlaybacks(R.raw.high).size() + low.getResourcePlaybacks(R.raw.low).size();
    }

    /** Waits (bounded) for the next beat; returns 'H' or 'L', or 0 when none came within the time. */
    private char nextBeat(long timeoutMs) throws InterruptedException {
        int h = high.getResourcePlaybacks(R.raw.high).size();
        int before = beats();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (beats() > before) return high.getResourcePlaybacks(R.raw.high).size() > h ? 'H' : 'L';
            Thread.sleep(5);
        }
        return 0;
    }

    private int lampColor(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** A finger turns the dial round its centre by the given degrees (clockwise positive), then lifts. */
    private void turnDial(View dial, double degrees) {
        shadowOf(Looper.getMainLooper()).idle(); // beats already sent are handled first
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, r = dial.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        double a = -90;
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                cx + r * (float) Math.cos(Math.toRadians(a)), cy + r * (float) Math.sin(Math.toRadians(a)), 0));
        int steps = (int) Math.ceil(Math.abs(degrees) / 5);
        for (int i = 1; i <= steps; i++) {
            a = -90 + degrees * i / steps;
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    cx + r * (float) Math.cos(Math.toRadians(a)), cy + r * (float) Math.sin(Math.toRadians(a)), 0));
        }
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP,
                cx + r * (float) Math.cos(Math.toRadians(a)), cy + r * (float) Math.sin(Math.toRadians(a)), 0));
    }

    @Test
    public void dialSetsTempoBeatsAlternateAndAutoStopPlaysTheDoneSound() throws Exception {
        View dial = activity.findViewById(R.id.temp_control);
        EditText speed = activity.findViewById(R.id.edit_sudu);
        Button start = activity.findViewById(R.id.bt_start);
        int lit = activity.getResources().getColor(R.color.kll);
        int dark = activity.getResources().getColor(R.color.kll2);

        turnDial(dial, 20);                   // 180 -> 200 beats a minute
        assertEquals("200", speed.getText().toString());
        turnDial(dial, -400);                 // held at the dial's minimum
        assertEquals("50", speed.getText().toString());
        turnDial(dial, 150);                  // 50 -> 200
        assertEquals("200", speed.getText().toString());

        // start: beat 1 high with lamp 1 lit, then low with lamp 2; beat n comes (n-1) x 300 ms after the start
        long t0 = System.nanoTime();
        start.performClick();
        assertEquals("停止", start.getText().toString());
        assertEquals('H', nextBeat(2000));
        assertEquals(lit, lampColor(R.id.result1));
        assertEquals(dark, lampColor(R.id.result2));
        assertEquals('L', nextBeat(2000));
        assertEquals(lit, lampColor(R.id.result2));
        assertEquals(dark, lampColor(R.id.result1));
        assertEquals('H', nextBeat(2000));
        assertEquals('L', nextBeat(2000));
        long fourBeats = (System.nanoTime() - t0) / 1000000;
        assertTrue("4 beats at 200 took " + fourBeats + " ms", fourBeats >= 900 && fourBeats < 3000);

        // a tempo change while running restarts the beat at once, at the new tempo (100: 600 ms)
        long t1 = System.nanoTime();
        turnDial(dial, -100);
        assertEquals("100", speed.getText().toString());
        assertEquals('H', nextBeat(1000));
        assertTrue((System.nanoTime() - t1) / 1000000 < 500);
        assertEquals('L', nextBeat(3000));
        assertTrue((System.nanoTime() - t1) / 1000000 >= 600);

        // stop: no more beats, no done sound without the auto-stop
        start.performClick();
        assertEquals("开始", start.getText().toString());
        assertEquals(0, nextBeat(800));
        assertFalse(activity.mPlayer.isPlaying());

        // a cleared tempo field starts at the dial's first tempo
        speed.setText("");
        start.performClick();
        assertEquals("180", speed.getText().toString());
        assertEquals("停止", start.getText().toString());
        start.performClick();

        // auto-stop: an empty field counts 30; stopping by hand part-way plays no done sound
        CheckBox auto = activity.findViewById(R.id.cb_jisr);
        auto.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_minute).getVisibility());
        EditText seconds = activity.findViewById(R.id.et_minute);
        boolean[] offUiThread = {false};
        start.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper(); }
            public void afterTextChanged(android.text.Editable s) { }
        });
        start.performClick();
        assertEquals("30", seconds.getText().toString());
        for (int i = 0; i < 300 && !"28  停止".contentEquals(start.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("28  停止", start.getText().toString()); // counted down once at start, once a second later
        assertEquals(28, activity.secondsLeft);
        assertFalse(offUiThread[0]);
        start.performClick();
        assertFalse(activity.mPlayer.isPlaying());

        // a countdown that runs out stops the beat and plays the done sound
        seconds.setText("2");
        start.performClick();
        for (int i = 0; i < 500 && !"开始".contentEquals(start.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("开始", start.getText().toString());
        assertTrue(activity.mPlayer.isPlaying());
        assertEquals(R.raw.renwuwancheng, shadowOf(activity.mPlayer).getSourceResId());
        assertEquals(0, nextBeat(800));

        // auto-stop unticked while counting, then stopped by hand: the countdown ends too, so nothing starts again
        seconds.setText("3");
        start.performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        auto.performClick();
        start.performClick();
        assertEquals(0, nextBeat(3000));
        assertEquals("开始", start.getText().toString());

        // leaving the screen while it counts ends the countdown
        ActivityController<tooljiepaiqi> other = Robolectric.buildActivity(tooljiepaiqi.class).setup().visible();
        other.get().findViewById(R.id.cb_jisr).performClick();
        other.get().findViewById(R.id.bt_start).performClick();
        Thread.sleep(100);
        other.pause().stop().destroy();
        int left = other.get().secondsLeft;
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, other.get().secondsLeft);
    }
}
