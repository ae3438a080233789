package com.example.hengtaishipindongzuofenxi.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analysis screen, reached from the grid or from another app, and drawing over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_SurfaceViewTest {
    /**
     * Set by the create listener to the newest player's shadow, so after the surface is recreated
     * it refers to the new player.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
        new File(mydata.imgpath).mkdirs();
        // Utils.lastClickTime is static and persists across tests; zeroing it keeps an earlier
        // test's click from affecting this one.
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        });
    }

    /** The sample video as a file at path; the player shadow is told it lasts 2 s. */
    static File sample(File file) throws Exception {
        // The parent may be a directory that does not exist yet, such as the public Downloads
        // folder.
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.p);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static void playable(String path) {
        // Registers a 2000 ms duration for the data source the player gets from this path as a
        // Uri; without it the shadow has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Starts the screen and creates its surface, as the window does on a device. */
    private static Activity_SurfaceView open(Intent intent) {
        Activity_SurfaceView activity = Robolectric.buildActivity(Activity_SurfaceView.class, intent).setup().get();
        surface(activity, true);
        return activity;
    }

    /** The window creates or destroys the screen's surface. */
    private static void surface(Activity_SurfaceView activity, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceview))
                .getFakeSurfaceHolder();
        // The callback list is copied because a callback may add or remove holder callbacks while
        // it runs, which would disturb iteration over the live list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) callback.surfaceCreated(holder); else callback.surfaceDestroyed(holder);
        }
        // Idling runs what the callbacks posted, such as starting playback or stopping the tick
        // loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // idleFor moves the paused looper's clock forward and runs each message that falls due
        // within that span, so progress depends only on this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aVideoOpenedFromAnotherAppPlaysOnTheAnalysisScreen() throws Exception {
        File video = sample(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "jump.mp4"));
        playable(video.getPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        // MainActivity is expected to forward the VIEW intent to Activity_SurfaceView and finish
        // itself rather than show its tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_SurfaceView.class.getName(), next.getComponent().getClassName());

        Activity_SurfaceView screen = open(next);
        assertFalse(screen.isFinishing());
        // Comparing paths checks that the forwarded intent still names the same downloaded file.
        assertEquals(Uri.fromFile(video).getPath(), player.getSourceUri().getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void libraryVideoPlaysPausesWithBarAndRulerAndAMissingFileCloses() throws Exception {
        // Granting storage access lets MainActivity set up its library, which includes writing
        // nn.mp4.ht.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated"); // the phone's shared storage volume
        File video = new File(mydata.imgpath, "nn.mp4.ht");
        playable(video.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // That write happens off the main thread, so this waits up to 5 s, in 50 ms steps, for the
        // file to gain bytes.
        for (int i = 0; i < 100 && video.length() == 0; i++) Thread.sleep(50);
        GridView grid = main.findViewById(R.id.gridView);
        // A fresh item view is made for the first cell and its image clicked; that starts the
        // analysis screen and raises mydata.mDialog.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        assertTrue(mydata.mDialog.isShowing()); // 视频加载中 until the screen opens
        Activity_SurfaceView screen = open(shadowOf(main).getNextStartedActivity());
        // Opening the screen dismisses the loading dialog the grid click raised.
        assertFalse(mydata.mDialog.isShowing());
        SeekBar bar = screen.findViewById(R.id.seekBar);
        DragBar ruler = screen.findViewById(R.id.dragBar);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(2000, bar.getMax());
        assertEquals(2000, ruler.mMaxNumber);

        idleFor(1000);
        // Bar and ruler follow the player position one to one in milliseconds: 1000 ms of looper
        // time shows as 1000.
        assertEquals(1000, bar.getProgress());
        assertEquals(1000, ruler.mCenterNum);

        View play = screen.findViewById(R.id.ibt_Play);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // While paused, 3000 ms of idling leaves the bar at 1000, so ticks do not advance a paused
        // position.
        idleFor(3000);
        assertEquals(1000, bar.getProgress());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1000, bar.getProgress());
        assertEquals(1000, ruler.mCenterNum);
        // getCurrentPositionRaw reads the shadow's stored position without adding elapsed time, so
        // 1000 shows play resumed where it paused.
        assertEquals(1000, player.getCurrentPositionRaw());
        idleFor(1000);
        assertEquals(2000, bar.getProgress());
        assertEquals(2000, ruler.mCenterNum);
        idleFor(1000); // the player loops; bar and ruler follow it into its next pass
        // 1000 ms of playing plus 1000 more reaches 2000 ms of a 2000 ms clip; the next 1000 ms
        // wraps, since 3000 mod 2000 = 1000.
        assertEquals(1000, bar.getProgress());
        assertEquals(1000, ruler.mCenterNum);

        // dragging the ruler 50 px to the right seeks 500 ms back; play then resumes from there
        long t = SystemClock.uptimeMillis();
        // The drag starts at the ruler's centre; 50 px right mapping to 500 ms back is 10 ms per
        // pixel, so 1000 - 500 = 500.
        float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 50, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 50, y, 0));
        idleFor(2000); // paused: the bar holds and the button shows it
        assertEquals(500, bar.getProgress());
        // Drawables are compared by constant state, because each getDrawable call returns a
        // separate object that shares the state loaded from the same resource.
        assertEquals(screen.getResources().getDrawable(R.drawable.ic_baseline_motion_photos_paused_24).getConstantState(),
                ((ImageButton) play).getDrawable().getConstantState());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // 500 shows the drag's seek survived the pause and play resumes from there.
        assertEquals(500, player.getCurrentPositionRaw());

        Intent missing = new Intent(RuntimeEnvironment.getApplication(), Activity_SurfaceView.class)
                .putExtra("tv_videourl", "gone.mp4.ht");
        // A name with no file under imgpath should toast and finish at once, before any surface
        // exists.
        Activity_SurfaceView closed = Robolectric.buildActivity(Activity_SurfaceView.class, missing).setup().get();
        assertEquals("找不到视频", ShadowToast.getTextOfLatestToast());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void leavingWhilePlayingReleasesThePlayerAndOneTickLoopFollowsTheNextUntilTheScreenCloses() throws Exception {
        File video = sample(new File(mydata.imgpath, "go.mp4.ht"));
        playable(video.getPath());
        ActivityController<Activity_SurfaceView> controller = Robolectric.buildActivity(Activity_SurfaceView.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_SurfaceView.class).putExtra("tv_videourl", "go.mp4.ht")).setup();
        Activity_SurfaceView screen = controller.get();
        surface(screen, true);
        SeekBar bar = screen.findViewById(R.id.seekBar);
        idleFor(1000);
        // Keep the first player's shadow, because recreating the surface replaces player.
        ShadowMediaPlayer first = player;
        surface(screen, false);
        // END means destroying the surface released the player.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        idleFor(2000);
        // With no player, 2000 more ms leave the bar at its last value, 1000.
        assertEquals(1000, bar.getProgress());

        surface(screen, true); // back on the screen: a new player from the start, with the bar
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The new player begins at 0, not at the released player's 1000 ms.
        assertEquals(0, bar.getProgress());
        idleFor(1000);
        assertEquals(1000, bar.getProgress());

        controller.pause().stop().destroy();
        // handler is the screen's own field; no pending message with what 0 after destroy means
        // the tick loop has stopped.
        assertFalse(screen.handler.hasMessages(0));
    }

    private static void arm(Activity_SurfaceView screen, int tool) {
        // ibt_Hidedisplay opens the tool popup; choosing a tool closes it and sets HandWrite to
        // draw that shape.
        screen.findViewById(R.id.ibt_Hidedisplay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(tool).performClick();
        assertFalse(popup.isShowing());
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Sends a down, four evenly spaced moves and an up, 10 ms apart: from (20, 20) to (120,
        // 20) the moves land at x = 45, 70, 95, 120.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @SuppressWarnings("unchecked")
    private static List<HandWrite.DrawPath> drawn(HandWrite handWrite) throws Exception {
        // savePath is private, so reflection returns HandWrite's own list of drawn entries.
        Field saved = HandWrite.class.getDeclaredField("savePath");
        saved.setAccessible(true);
        return (List<HandWrite.DrawPath>) saved.get(handWrite);
    }

    private static HandWrite.DrawPath last(HandWrite handWrite) throws Exception {
        List<HandWrite.DrawPath> list = drawn(handWrite);
        return list.get(list.size() - 1);
    }

    private static RectF bounds(HandWrite.DrawPath entry) {
        RectF bounds = new RectF();
        // computeBounds with exact set to true measures the path itself, so a line from (20, 20)
        // to (120, 20) has zero height.
        entry.path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void eachToolDrawsTheAngleShowsItsDegreesUndoAndConfirmedClear() throws Exception {
        File video = sample(new File(mydata.imgpath, "run.mp4.ht"));
        playable(video.getPath());
        Activity_SurfaceView screen = open(new Intent(RuntimeEnvironment.getApplication(), Activity_SurfaceView.class)
                .putExtra("tv_videourl", "run.mp4.ht"));
        HandWrite handWrite = screen.findViewById(R.id.handWrite);

        arm(screen, R.id.ibtline);
        stroke(handWrite, 20, 20, 120, 20);
        assertEquals(new RectF(20, 20, 120, 20), bounds(last(handWrite)));
        // new_1Bit is read as a bitmap; RED at the midpoint (70, 20) shows the line was rendered,
        // not only stored.
        assertEquals(Color.RED, handWrite.new_1Bit.getPixel(70, 20));

        arm(screen, R.id.ibt_rectangle);
        stroke(handWrite, 120, 160, 20, 60);
        // The bounds come out ordered: a drag from (120, 160) to (20, 60) still gives left 20, top
        // 60, right 120, bottom 160.
        assertEquals(new RectF(20, 60, 120, 160), bounds(last(handWrite)));

        arm(screen, R.id.ibt_circular);
        stroke(handWrite, 60, 250, 90, 250);
        // The circle takes the stroke's start as centre and its length as radius: centre (60,
        // 250), end (90, 250), radius 30, so x runs 30 to 90 and y 220 to 280.
        assertEquals(new RectF(30, 220, 90, 280), bounds(last(handWrite)));

        arm(screen, R.id.ibt_arrow);
        stroke(handWrite, 20, 320, 120, 320);
        assertTrue(last(handWrite).bt_xianjiantou);
        assertEquals(120, last(handWrite).jx);

        arm(screen, R.id.ibt_linesegment);
        // This stroke is about 206 px long, sqrt(180² + 100²), far above the 30 px limit checked
        // next.
        stroke(handWrite, 20, 350, 200, 450);
        assertTrue(last(handWrite).bt_linesegment);
        assertTrue(bounds(last(handWrite)).width() > 100);
        stroke(handWrite, 300, 300, 310, 305); // under 30 px: a dot where it began
        // From (300, 300) to (310, 305) is about 11 px, sqrt(10² + 5²), so only the starting point
        // is kept.
        assertEquals(new RectF(300, 300, 300, 300), bounds(last(handWrite)));

        screen.findViewById(R.id.ibt_Hidedisplay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ibt_zi).performClick();
        // The text tool opens a dialog whose view is an EditText; confirming it keeps the text for
        // the next touch on HandWrite.
        AlertDialog textDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(textDialog).getView()).setText("起跳");
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A touch that does not move is enough to place the text at (50, 50).
        stroke(handWrite, 50, 50, 50, 50);
        assertTrue(last(handWrite).mytext); // the text is the one entry this touch adds
        assertEquals("起跳", last(handWrite).mytextt);

        // Two rays from the vertex (200, 200): up-left and to the right make 135 degrees.
        arm(screen, R.id.ibt_angle);
        // The rays from the vertex are (-50, -50) and (80, 0); their dot product -4000 over
        // lengths 70.71 * 80 gives -0.7071, the cosine of 135 degrees.
        stroke(handWrite, 150, 150, 200, 200);
        stroke(handWrite, 200, 200, 280, 200);
        // remarks holds the computed angle as whole degrees in text.
        assertEquals("135", last(handWrite).remarks);
        int count = drawn(handWrite).size();

        // Laststep removes one entry; the new last entry is the angle's first arm, which has empty
        // remarks because no angle was complete yet.
        screen.findViewById(R.id.iBt_Laststep).performClick();
        assertEquals(count - 1, drawn(handWrite).size());
        assertEquals("", last(handWrite).remarks);

        screen.findViewById(R.id.ibt_clear).performClick();
        // Declining the confirmation keeps every entry; only the positive button clears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, drawn(handWrite).size());
        screen.findViewById(R.id.ibt_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawn(handWrite).size());
        // Pixel value 0 is fully transparent, so clearing wipes the bitmap as well as the list.
        assertEquals(0, handWrite.new_1Bit.getPixel(70, 20));
    }
}
