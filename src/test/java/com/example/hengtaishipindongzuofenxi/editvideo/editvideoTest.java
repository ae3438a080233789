/*
 * Covers the editvideo screen end to end. A copy of raw resource p is registered as a row in the
 * app's SQLite table, and the screen is opened for that row, clipped from the start to 1000 ms and
 * saved. The row is then read back: it should point at a new file of about one second with a fresh
 * thumbnail, with the original file deleted and the old thumbnail path queued in
 * mydata.delimglist. The playback-progress callback must be gone after destroy. A second open of
 * the same intent, which now names a deleted file, must toast once and finish.
 */
package com.example.hengtaishipindongzuofenxi.editvideo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clip a library video between two times and save it in place of the original. */
@RunWith(RobolectricTestRunner.class)
public class editvideoTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // imgpath holds library videos and thumbnails, and it may not exist yet in a fresh
        // Robolectric filesystem.
        new File(mydata.imgpath).mkdirs();
    }

    private static long durationMs(File video) throws Exception {
        try (IsoFile iso = new IsoFile(video.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // The header's duration is in timescale units, and multiplying before dividing keeps
            // milliseconds: duration 45000 at timescale 30000 gives 45000000 / 30000 = 1500 ms,
            // while dividing first would give 1 * 1000 = 1000.
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (5, 5); each such event alone is expected to toggle between
        // play and pause.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void clipThenSaveMovesTheRowToTheShorterFileWithANewThumbnailAndDeletesTheOriginal() throws Exception {
        File original = new File(mydata.imgpath, "abcdefgh2000x.mp4.ht");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.p);
             OutputStream out = new FileOutputStream(original)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, so looping while n > 0 copies the whole resource
            // in 8 KB pieces.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion);
        ContentValues values = new ContentValues();
        values.put("video_name", "立定跳远");
        values.put("video_size", 2000);
        values.put("video_imgsrc", "abcdefgh2000XYZ.jpg.ht");
        values.put("video_src", original.getName());
        SQLiteDatabase db = helper.getWritableDatabase();
        // db.insert returns the new row id, which is passed as vidrid so the screen updates this
        // row and the later query finds it.
        String id = String.valueOf(db.insert("hengtaishipindongzuofenxi", null, values));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editvideo.class)
                .putExtra("vidrid", id).putExtra("vidrname", "立定跳远")
                .putExtra("vidpath", original.getPath())
                .putExtra("vidimgpath", mydata.imgpath + "/abcdefgh2000XYZ.jpg.ht");
        ActivityController<editvideo> opened = Robolectric.buildActivity(editvideo.class, intent).setup();
        editvideo screen = opened.get();
        // play, pause, play: one progress loop stays queued
        View video = screen.findViewById(R.id.videoView);
        // Robolectric's paused looper exposes the main queue; an equal size after the second and
        // third tap shows that toggling does not queue a second progress runnable.
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        tap(video);
        int queued = queue.internalGetSize();
        tap(video);
        tap(video);
        assertEquals(queued, queue.internalGetSize());
        ((EditText) screen.findViewById(R.id.startTime)).setText(""); // an empty start clips from the beginning
        ((EditText) screen.findViewById(R.id.endTime)).setText("1000");
        Button save = screen.findViewById(R.id.button_jianjiok);
        // Save stays disabled until a clip has finished, which is what the wait loop below watches
        // for.
        assertFalse(save.isEnabled());
        screen.findViewById(R.id.button_jianji).performClick();
        // Clipping runs off the main thread, so each pass sleeps real time and then drains posted
        // main-thread work, up to 100 passes or about 2 s.
        for (int i = 0; i < 100 && !save.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("完成编辑", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.button_jianji).isEnabled()); // another clip can follow

        save.performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(88, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select video_src, video_imgsrc from hengtaishipindongzuofenxi where video_id=?", new String[]{id})) {
            assertTrue(cursor.moveToFirst());
            File clipped = new File(mydata.imgpath, cursor.getString(0));
            // The clipped file's name is the original's with _ok before .ht, and the row's
            // video_src now points at it.
            assertEquals("abcdefgh2000x.mp4_ok.ht", clipped.getName());
            long ms = durationMs(clipped);
            // The bounds allow 100 ms either side of the requested 1000 ms rather than an exact
            // length.
            assertTrue("clipped to " + ms + " ms", ms >= 900 && ms <= 1100);
            assertTrue(new File(mydata.imgpath, cursor.getString(1)).length() > 0);
        }
        assertFalse(original.exists());
        // The old thumbnail is not deleted at once; its full path is added to mydata.delimglist
        // instead.
        assertTrue(mydata.delimglist.contains(mydata.imgpath + "/abcdefgh2000XYZ.jpg.ht"));
        opened.pause().stop().destroy(); // and none once the screen is gone
        // handler and runnable are private, so reflection reads them to confirm that destroy
        // removed the progress callback.
        Field handler = editvideo.class.getDeclaredField("handler"), loop = editvideo.class.getDeclaredField("runnable");
        handler.setAccessible(true);
        loop.setAccessible(true);
        assertFalse(((Handler) handler.get(screen)).hasCallbacks((Runnable) loop.get(screen)));

        // the original is gone now: opening it again says so once and closes
        ShadowToast.reset();
        ActivityController<editvideo> gone = Robolectric.buildActivity(editvideo.class, intent).setup();
        // Toasts were reset just before, so a count of 1 means the missing file is reported once,
        // not once per lifecycle step.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("找不到视频", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.get().isFinishing());
        gone.pause().stop().destroy();
    }
}
