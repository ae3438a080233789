/*
 * Exercises the app's reusable widgets and helpers directly under Robolectric: the
 * recording-settings dialog, the loading dialog, the range-clamped seek bar, the scroll view's
 * intercept rule, the video view's measuring, the video grid adapter and the sampled bitmap
 * decoder. Each test builds its component on the plain Activity made in setUp. It then drives the
 * component through public calls, synthetic MotionEvents or performClick, and checks what
 * listeners, views or toasts report. Image files are written as real JPEGs into mydata.imgpath, so
 * the decoding paths read actual bytes of a known size.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.Loaddialog;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared components no screen of the app reaches, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    /**
     * A bare Activity, rebuilt for each test, that serves only as the Context and window owner for
     * the dialogs and views under test.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs first because tests here change shared statics such as mydata.isShowDelete, which
        // the adapter reads when binding.
        AppState.reset();
        // jpeg() and the decoder tests write into this folder, and ImageIO.write fails when the
        // target directory does not exist.
        new File(mydata.imgpath).mkdirs();
        // setup() takes the Activity through create, start and resume, so dialogs shown on it have
        // a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a single-pointer event whose down time equals its event time, with no meta keys; a
     * gesture is a series of these fed in order.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /**
     * Writes an all-black w by h JPEG under the given name, whatever its extension, so later
     * decoding reads a real image of known size.
     */
    private File jpeg(String name, int w, int h) throws Exception {
        File f = new File(mydata.imgpath, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void recordingSettingsDialogReportsTheChoiceAndLoadingDialogShowsItsHint() {
        // An array holds the listener's three arguments because the lambda cannot assign to local
        // variables.
        final Object[] got = new Object[3];
        MyDialog.PriorityListener listener = (mic, resolution, path) -> {
            got[0] = mic;
            got[1] = resolution;
            got[2] = path;
        };
        MyDialog dialog = new MyDialog(activity, 0, listener);
        dialog.show();
        EditText path = dialog.findViewById(R.id.editTextTextMultiLine);
        // The path field starts filled with the Camera folder under mydata.imgpath.
        assertEquals(mydata.imgpath + "/Camera", path.getText().toString());
        dialog.findViewById(R.id.bt_change).performClick(); // nothing changed: no mic, 480P
        assertEquals(false, got[0]);
        assertEquals("480P", got[1]);
        assertEquals(mydata.imgpath + "/Camera", got[2]);
        // Confirming also dismisses the dialog, which is why a new one is built below.
        assertFalse(dialog.isShowing());

        dialog = new MyDialog(activity, 0, listener);
        dialog.show();
        dialog.findViewById(R.id.rb_MicStatus).performClick();
        dialog.findViewById(R.id.radioButton_1080P).performClick();
        ((EditText) dialog.findViewById(R.id.editTextTextMultiLine)).setText("  /sdcard/clips  ");
        // The reported path is the field's text with the surrounding spaces trimmed; the mic
        // toggle and the 1080P button change the other two values.
        dialog.findViewById(R.id.bt_change).performClick();
        assertEquals(true, got[0]);
        assertEquals("1080P", got[1]);
        assertEquals("/sdcard/clips", got[2]);

        // setOutside(false) is the setting read back below as not cancelable on an outside touch.
        Loaddialog loading = new Loaddialog.Builder(activity).setHint("视频加载中").setOutside(false).create();
        loading.show();
        assertEquals("视频加载中", ((TextView) loading.findViewById(R.id.tvHint)).getText().toString());
        // The icon's drawable is a frame animation that is already running once the dialog shows,
        // loops rather than stopping after one pass, and holds its first frame for 300 ms.
        AnimationDrawable spinner = (AnimationDrawable) ((ImageView) loading.findViewById(R.id.ivIcon)).getDrawable();
        assertTrue(spinner.isRunning());
        assertFalse(spinner.isOneShot());
        assertEquals(300, spinner.getDuration(0));
        assertFalse(shadowOf(loading).isCancelableOnTouchOutside());
        // With no hint set, the builder falls back to its default text; the dialog is only
        // created, not shown, yet its views can already be looked up.
        Loaddialog plain = new Loaddialog.Builder(activity).setOutside(true).create();
        assertEquals("加载中...", ((TextView) plain.findViewById(R.id.tvHint)).getText().toString());
    }

    @Test
    public void wedgeSeekBarClampsItsRangeAndReportsADrag() {
        MySeekBarView bar = new MySeekBarView(activity);
        bar.layout(0, 0, 400, 40); // thumb runs from x 20 to 380
        bar.setMax(300);           // can only lower the max
        bar.setMin(-10);           // can only raise the min
        // Since setMax only lowers and setMin only raises, both 300 and −10 are refused, which
        // exposes the starting range of 0 to 200.
        assertEquals(200, bar.getMax());
        assertEquals(0, bar.getMin());
        final List<String> seen = new ArrayList<>();
        bar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
            public void onProgressChanged(MySeekBarView s, int value, boolean fromUser) { seen.add(value + (fromUser ? "u" : "")); }
            public void onStartTrackingTouch(MySeekBarView s) { seen.add("start"); }
            public void onStopTrackingTouch(MySeekBarView s) { seen.add("stop"); }
        });
        // 250 lies above the max and is clamped to 200; the listener hears it without the user
        // flag, which gives the first entry in seen.
        bar.setProgress(250);
        assertEquals(200, bar.getProgress());
        // A down at x 0 only starts tracking and reports no value.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20));
        // x 200 is (200 − 20) / 360 = 0.5 of the thumb's track, and half of 0..200 is 100,
        // reported with the user flag.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 20));
        // Lifting the finger reports the final value again without the user flag, then stops
        // tracking.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 20));
        assertEquals("[200, start, 100u, 100, stop]", seen.toString());
        assertEquals(100, bar.getProgress());
        bar.setMax(100);
        bar.setMin(20);
        // 5 lies below the new min of 20, so progress is clamped up to 20.
        bar.setProgress(5);
        assertEquals(20, bar.getProgress());
        seen.clear();
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20));
        // A move that leaves the value at 20 is still reported.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 20));
        // With the range 20 to 100, halfway along the track gives 20 + 0.5 × 80 = 60.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 20));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 20));
        assertEquals("[start, 20u, 60u, 60, stop]", seen.toString()); // the left end is the min
        assertEquals(60, bar.getProgress());
    }

    @Test
    public void outerScrollTakesOnlyMainlyVerticalDragsAndVideoFillsItsBox() throws Exception {
        // Intercepting a drag takes it away from the children, so a true result means the outer
        // scroll takes over the gesture.
        MyScrollView vertical = scrollWithTallChild();
        assertFalse(vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        // From (10, 10) to (10, 100) the finger moves 90 px down and 0 across, so the drag is
        // mainly vertical and is taken.
        assertTrue(vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100)));
        MyScrollView sideways = scrollWithTallChild();
        assertFalse(sideways.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        // Each move here covers more ground across than down: 190 against 50 from the down point,
        // and then 290 against 110 (or 100 against 60 from the previous move), so neither is
        // taken.
        assertFalse(sideways.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 60)));
        assertFalse(sideways.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 120)));

        MyVideoView video = new MyVideoView(activity);
        for (String[] size : new String[][]{{"mVideoWidth", "100"}, {"mVideoHeight", "50"}}) { // a 2:1 video
            // No media is loaded, so the size VideoView would learn from a video is set straight
            // into its private fields.
            Field f = VideoView.class.getDeclaredField(size[0]);
            f.setAccessible(true);
            f.setInt(video, Integer.parseInt(size[1]));
        }
        video.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // The view takes the whole 300 by 400 box rather than the 300 by 150 that keeping the 2:1
        // ratio would give.
        assertEquals(300, video.getMeasuredWidth());
        assertEquals(400, video.getMeasuredHeight());
        // UNSPECIFIED used as a whole spec carries size 0, and the measured width follows that 0.
        video.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, video.getMeasuredWidth());
    }

    /**
     * ScrollView declines to intercept when it has nothing to scroll, so a 2000 px child goes into
     * a 400 px box, which is measured and laid out before any touch.
     */
    private MyScrollView scrollWithTallChild() {
        MyScrollView scroll = new MyScrollView(activity, null);
        View tall = new View(activity);
        tall.setMinimumHeight(2000);
        scroll.addView(tall);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 320, 400);
        return scroll;
    }

    @Test
    public void videoGridAdapterBindsRowsReportsTapsAndToastsABadRow() throws Exception {
        // One row holds every key the adapter reads: display texts, the id as a string, the two
        // stored file names reported to listeners, and the absolute path of the thumbnail to
        // decode.
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> row = new HashMap<>();
        row.put("tv_videourl", "a.mp4.ht");
        row.put("video_name", "起跑");
        row.put("tv_time", "00:12");
        row.put("tv_size", "1.20 MB");
        row.put("tv_videoid", "7");
        row.put("tv_videoimgurl", "a.jpg.ht");
        row.put("image", jpeg("a.jpg.ht", 8, 6).getAbsolutePath());
        rows.add(row);
        // A copy of the good row whose only difference is an id that is not a number.
        Map<String, Object> bad = new HashMap<>(row);
        bad.put("tv_videoid", "x7");
        rows.add(bad);
        MyAdapter adapter = new MyAdapter(activity, rows);
        final List<String> taps = new ArrayList<>();
        // Listeners receive the position, the parsed id, the name, tv_videoimgurl and tv_videourl,
        // in that order, as the expected strings below show.
        adapter.setOnItemClickListener((i, id, name, img, url) -> taps.add("click " + i + " " + id + " " + name + " " + img + " " + url));
        adapter.setOnItemLongClickListener((i, id, name, img, url) -> taps.add("long " + i + " " + id));
        adapter.setOnItemDeleteClickListener((i, id, name, img, url) -> taps.add("delete " + i + " " + id + " " + url));
        assertEquals(2, adapter.getCount());

        View cell = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("起跑", ((TextView) cell.findViewById(R.id.vidername)).getText().toString());
        assertEquals("00:12", ((TextView) cell.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("1.20 MB", ((TextView) cell.findViewById(R.id.tv_size)).getText().toString());
        // An 8 px wide bitmap shows the thumbnail is decoded at full size, not sampled down.
        assertEquals(8, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        // The delete button stays hidden while mydata.isShowDelete is still false.
        assertEquals(View.GONE, cell.findViewById(R.id.tv_more).getVisibility());
        cell.findViewById(R.id.image).performClick();
        cell.findViewById(R.id.vidername).performLongClick();
        mydata.isShowDelete = true;
        assertSame(cell, adapter.getView(0, cell, null)); // a recycled cell is bound again
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_more).getVisibility());
        cell.findViewById(R.id.tv_more).performClick();
        assertEquals("[click 0 7 起跑 a.jpg.ht a.mp4.ht, long 0 7, delete 0 7 a.mp4.ht]", taps.toString());

        taps.clear();
        // Attaching the cell to a window lets the long-press check that a touch posts run on the
        // main looper.
        activity.setContentView(cell);
        View image = cell.findViewById(R.id.image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // Holding the press for one second outlasts the long-press timeout, so the long click
        // fires before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[long 0 7]", taps.toString()); // a long press is no click too

        // Counts the test process's open file descriptors through /proc, as a baseline for the
        // rebinding loop.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) adapter.getView(0, cell, null);
        assertTrue(new File("/proc/self/fd").list().length < open + 10); // each bind closes its image file

        // Row 1's id "x7" fails to parse; the adapter shows the exception message as a toast
        // instead of letting it escape.
        adapter.getView(1, null, null);
        assertEquals("For input string: \"x7\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampledDecodeShrinksALargeImageAndLeavesASmallOrBrokenOne() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the host's decoder refuses a broken file as a phone's does
        File big = jpeg("big.jpg", 400, 300);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth 400 and outHeight 300 without reading pixels, which
        // is what calculateInSampleSize works from.
        BitmapFactory.decodeFile(big.getAbsolutePath(), bounds);
        assertEquals(3, BitmapUtil.calculateInSampleSize(bounds, 100, 100)); // ratios 4 and 3: the smaller
        Bitmap small = BitmapUtil.decodeSampledBitmapFromFile(big.getAbsolutePath(), 100, 100);
        assertTrue(small.getWidth() >= 100 && small.getWidth() <= 200); // a phone takes 3 as 2: 200
        // A 1000 by 1000 request is larger than the image, so the sample size stays 1 and the full
        // 400 px width comes back.
        assertEquals(400, BitmapUtil.decodeSampledBitmapFromFile(big.getAbsolutePath(), 1000, 1000).getWidth());

        File broken = new File(mydata.imgpath, "broken.jpg");
        // An empty file, which no decoder can read.
        new FileOutputStream(broken).close();
        // An undecodable file gives null rather than an exception.
        assertNull(BitmapUtil.decodeSampledBitmapFromFile(broken.getAbsolutePath(), 100, 100));
        BitmapFactory.Options none = new BitmapFactory.Options();
        none.inJustDecodeBounds = true;
        // The bounds decode of the empty file leaves no usable size, and calculateInSampleSize
        // then falls back to 1.
        BitmapFactory.decodeFile(broken.getAbsolutePath(), none);
        assertEquals(1, BitmapUtil.calculateInSampleSize(none, 100, 100));
    }
}
