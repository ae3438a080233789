/*
 * Drives video recording end to end under Robolectric. MainActivity's record button opens a
 * quality dialog, and confirming item 1 starts myvideo with the videogd extra. The first click on
 * myvideo's record button starts its MediaRecorder, and the second click saves the clip. Between
 * the two clicks, the test writes the raw sample resource to the recorder's output path itself. It
 * also registers a duration and one frame for that path with the metadata retriever shadow. A
 * fresh MainActivity then reads the library back, so the test relies on setUp resetting AppState
 * and creating mydata.imgpath first.
 */
package com.example.hengtaishipindongzuofenxi.ui.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second button records a video with the chosen quality into the library. */
@RunWith(RobolectricTestRunner.class)
public class myvideoTest {
    @Before
    public void setUp() throws Exception {
        // Clears shared static state first; the later check that the grid holds exactly two items
        // depends on starting from it.
        AppState.reset();
        mydata.onstart = true;
        // mkdirs creates the library folder and any missing parents; without it, writing the
        // sample bytes to the output path inside it would throw FileNotFoundException.
        new File(mydata.imgpath).mkdirs();
        // Grants the four permissions that recording and saving use, before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's back camera: low quality records 3GP at 176x144, high quality MP4 at 1280x720.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H263,
                192000, 15, 176, 144, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
        // Camera 0 gets both profiles; the test picks dialog item 1 and then expects width 1280
        // and MPEG_4, which only this high profile gives, so item 1 must map to QUALITY_HIGH.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                12000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
    }

    /**
     * Reads raw resource p whole, sizing the buffer by available(); the assert fails the test if
     * one read returns fewer bytes than that.
     */
    private static byte[] sample() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.p)) {
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    @Test
    public void recordsWithTheChosenQualityIntoTheLibrary() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_alarm2).performClick();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking a list item only selects it; the positive button then confirms the choice.
        shadowOf(quality).clickOnItem(1);
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the started intent exists when it
        // is read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedActivity();
        // The default of -1 makes a missing extra fail the check instead of reading as 0.
        assertEquals(1, start.getIntExtra("videogd", -1));

        myvideo screen = Robolectric.buildActivity(myvideo.class, start).setup().get();
        screen.findViewById(R.id.bt_myvideo_record).performClick();
        // mediaRecorder is private, so reflection reaches it to read the shadow's state, width,
        // format and output path.
        Field field = myvideo.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(screen));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        String path = recorder.getOutputPath();
        // The clip must sit directly in the library folder and carry the .mp4 extension that
        // matches MPEG_4 output.
        assertTrue(path.startsWith(mydata.imgpath + "/") && path.endsWith(".mp4"));

        // What the camera writes while recording: the sample video, 2 s long.
        byte[] recorded = sample();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(recorded);
        }
        // The shadow keys metadata and frames by path, so they must be registered under this exact
        // path to be found when the clip is read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // The same button toggles, so this second click ends the recording and saves the clip.
        screen.findViewById(R.id.bt_myvideo_record).performClick();
        assertEquals("已保存到视频列表", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The original path is gone, yet the bytes are found later under the row's tv_videourl
        // name in the same folder, so saving leaves them under another name.
        assertFalse(new File(path).exists());

        // A new MainActivity rebuilds the grid from saved data, showing the clip outlived the
        // finished screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) grid.getAdapter().getItem(0);
        assertEquals(new File(path).getName(), row.get("video_name"));
        // The registered 2000 ms is formatted by mydata.mmtotime2, so the test needn't know the
        // display format.
        assertEquals(mydata.mmtotime2(2000), row.get("tv_size"));
        assertArrayEquals(recorded, Files.readAllBytes(new File(mydata.imgpath, (String) row.get("tv_videourl")).toPath()));
        // Only a non-empty thumbnail file is required; its pixels are not checked.
        assertTrue(new File(mydata.imgpath, (String) row.get("tv_videoimgurl")).length() > 0);
    }
}
