/*
 * Starts MainActivity fresh and checks the home grid. On a first start, the bundled raw video is
 * copied out to nn.mp4.ht with a thumbnail beside it and is listed as the grid's only row. Typing
 * in the search field filters the rows, and the empty-state view shows when nothing matches.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
        new File(mydata.imgpath).mkdirs(); // storage granted earlier
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridView);
    }

    @Test
    public void firstRunWritesAndListsTheSampleVideo() throws Exception {
        File video = new File(mydata.imgpath, "nn.mp4.ht");
        // The raw resource's available() gives its full length, which is the size the copied file
        // must reach.
        InputStream raw = activity.getResources().openRawResource(R.raw.p);
        int size = raw.available();
        raw.close();
        // The copy finishes off the test thread, so the file is polled for up to 100 × 50 ms = 5 s
        // until it reaches that size.
        for (int i = 0; i < 100 && video.length() < size; i++) Thread.sleep(50);
        assertEquals(size, video.length());
        assertTrue(new File(mydata.imgpath, "nn.jpg.ht").length() > 0);
        assertEquals(1, grid().getAdapter().getCount());
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals("呼吸在相伴，心跳在追随", ((TextView) cell.findViewById(R.id.vidername)).getText().toString());
    }

    @Test
    public void searchNarrowsTheGridAndShowsTheEmptyViewOnNoMatch() {
        EditText key = activity.findViewById(R.id.ett_key);
        key.setText("心跳");
        // Runs the main-looper work the text change posted; after it, the one row whose title
        // contains the key remains.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, grid().getAdapter().getCount());
        key.setText("没有这个视频");
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notdata).getVisibility());
    }
}
