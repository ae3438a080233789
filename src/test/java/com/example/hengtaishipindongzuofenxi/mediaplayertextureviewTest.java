/*
 * Checks that mediaplayertextureview plays a library video given by file name in tv_videourl,
 * resolved against mydata.imgpath. The player is prepared only once the TextureView gets its
 * surface; it then plays in a loop, with the SeekBar's maximum set to the duration. Moving the bar
 * seeks and pauses, and destroying the activity releases the player. ShadowMediaPlayer is given
 * the 4000 ms duration because Robolectric decodes no media, and the private player field is read
 * by reflection to inspect it.
 */
package com.example.hengtaishipindongzuofenxi;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class mediaplayertextureviewTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void playsALibraryVideoInALoopAndSeeksWithTheBar() throws Exception {
        // a library video: the sample clip copied into imgpath under the app's ".ht" name
        File video = new File(mydata.imgpath, "tex" + System.nanoTime() + ".mp4.ht");
        // Files.copy fails when the parent directory is missing or the target exists; creating the
        // directory and using a nanoTime name avoids both.
        video.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.p)) {
            Files.copy(in, video.toPath());
        }
        // the host's decoder: this file opens as a 4 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mediaplayertextureview.class)
                .putExtra("tv_videourl", video.getName());
        ActivityController<mediaplayertextureview> screen = Robolectric.buildActivity(mediaplayertextureview.class, intent).setup().visible();
        mediaplayertextureview activity = screen.get();
        Field f = mediaplayertextureview.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(activity);
        // Equal data sources prove the bare name was turned into the full path under imgpath.
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadowOf(player).getDataSource());

        // the system hands the view its texture: the player prepares on it and starts looping
        TextureView texture = activity.findViewById(R.id.textureView);
        // Robolectric never creates a real surface, so the listener is called by hand; idling then
        // runs whatever the player and activity posted to the main looper.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.findViewById(R.id.seekBar);
        assertEquals(4000, bar.getMax());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // moving the bar asks the player to seek there and holds the frame
        bar.setProgress(2500);
        assertEquals(2500, shadowOf(player).getPendingSeek());
        assertFalse(player.isPlaying());

        screen.pause().stop().destroy(); // closing the screen frees the player
        // END is the shadow's state after release(), so closing released the player rather than
        // only stopping it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
