/*
 * Robolectric test of the qipaofaling screen: each command text, when clicked, must play its own
 * raw sound on the activity's mPlayer and light its lamp. A new command releases the previous
 * player. The third command, 发令, starts a stopwatch whose split and stop buttons are then checked
 * under a non-member user. The setup makes every media source open as a 1 s clip so the players
 * can prepare, and the teardown ends the activity.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.view.View;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class qipaofalingTest {
    /**
     * Kept so the teardown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<qipaofaling> controller;
    private qipaofaling activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // the host's media decoder: every sound of the app opens as a 1 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start and resume, and visible() attaches the window, so clicks and
        // visibility checks behave as on screen.
        controller = Robolectric.buildActivity(qipaofaling.class).setup().visible();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // cancels the stopwatch
    }

    /**
     * Reads activity.mPlayer only after the click, so the source, playing and lamp checks apply to
     * the player that this click created.
     */
    private void command(int text, int sound, int lamp) {
        activity.findViewById(text).performClick();
        assertEquals(sound, shadowOf(activity.mPlayer).getSourceResId());
        assertTrue(activity.mPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(lamp).getVisibility());
    }

    @Test
    public void commandsSoundStopwatchSplitsAndStopWithOneSplitForAFreeUser() throws Exception {
        View split = activity.findViewById(R.id.imgv_timtadd);
        View stop = activity.findViewById(R.id.imgv_stop);
        TextView list = activity.findViewById(R.id.tv_fltimelist);

        command(R.id.tv_gejiuwei, R.raw.gejiuwei, R.id.iV_gejiuwei);
        // Holds on to the first player because the next command replaces activity.mPlayer.
        android.media.MediaPlayer first = activity.mPlayer;
        command(R.id.tv_yubei, R.raw.yubei2, R.id.iV_yubei);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // the previous command is cut off and its player released
        assertEquals(View.GONE, activity.findViewById(R.id.iV_gejiuwei).getVisibility());
        // The split button stays hidden until 发令 has started the stopwatch.
        assertEquals(View.GONE, split.getVisibility());

        // a free user: the third command starts the stopwatch, which shows the real time since 发令; one split, then told why
        mydata.username = "free_user";
        mydata.regio = false;
        mydata.regendts = "您的会员已到期";
        command(R.id.tv_faling, R.raw.falingsheng, R.id.iV_faling);
        // The first stopwatch task is kept so the test can show later that the second 发令 cancelled
        // it.
        java.util.TimerTask firstRun = activity.task;
        command(R.id.tv_faling, R.raw.falingsheng, R.id.iV_faling); // 发令 again: the stopwatch starts over, one task counting
        // TimerTask.cancel() returns false for a task that was already cancelled, so false shows
        // that the restart stopped the first run.
        assertFalse(firstRun.cancel());
        assertEquals(View.VISIBLE, split.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Real time has to pass because the stopwatch counts on its own thread, and idling the
        // main looper delivers the text updates it posted.
        Thread.sleep(400);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView shown = activity.findViewById(R.id.tv_timestr);
        // A plain string compare works because the text is zero-padded and fixed-width; for
        // example, "00:00:412" sorts after "00:00:400".
        assertTrue(shown.getText().toString(), shown.getText().toString().compareTo("00:00:400") >= 0);
        split.performClick();
        assertTrue(list.getText().toString(), list.getText().toString().compareTo("1、00:00:400") >= 0);
        String one = list.getText().toString();
        split.performClick();
        // A second split adds nothing to the list, which still holds only the "1、" entry.
        assertEquals(one, list.getText().toString());
        assertEquals("您的会员已到期", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next check proves that stop showed the message again.
        ShadowToast.reset();
        stop.performClick();
        assertEquals(one, list.getText().toString());
        assertEquals("您的会员已到期", ShadowToast.getTextOfLatestToast());
        assertNull(activity.timer);
        String stopped = activity.timerstr;
        // A timerstr that is unchanged 50 ms after stop shows that counting has ended.
        Thread.sleep(50);
        assertEquals(stopped, activity.timerstr);
    }
}
