/*
 * Checks FormatUtil: videoRename moves a recorded 3gp file from external storage into mahc/video/0
 * under a name of 14 digits starting with 20, keeping its bytes. A missing source moves nothing.
 * format pads one-digit numbers to two digits.
 */
package com.example.hengtaishipindongzuofenxi.ui.dashboard;

import android.os.Environment;

import com.example.hengtaishipindongzuofenxi.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void recordedVideoIsRenamedByDateAndNumbersArePadded() throws Exception {
        File recorded = new File(Environment.getExternalStorageDirectory(), "rec" + System.nanoTime() + ".3gp");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[]{1, 2, 3});
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "mahc/video/0");
        FormatUtil.videoRename(recorded);
        assertFalse(recorded.exists());
        // Exactly one entry after the move lets the second call be checked by the count staying at
        // one.
        File[] moved = folder.listFiles();
        assertEquals(1, moved.length);
        assertTrue(moved[0].getName(), moved[0].getName().matches("20\\d{12}\\.3gp"));
        assertEquals(3, moved[0].length());

        FormatUtil.videoRename(new File(Environment.getExternalStorageDirectory(), "missing.3gp")); // nothing to move
        assertEquals(1, folder.listFiles().length);

        assertEquals("05", FormatUtil.format(5));
        assertEquals("12", FormatUtil.format(12));
    }
}
