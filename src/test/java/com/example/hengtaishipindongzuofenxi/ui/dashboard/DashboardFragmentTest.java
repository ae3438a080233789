/*
 * Opens the dashboard tab of MainActivity and checks its WebView. The first page's URL carries
 * mydata.userid and a random parameter. The WebViewClient sends the map link to the system as an
 * ACTION_VIEW intent. It loads the content page in the same WebView and stores it in
 * mydata.webhttp. shouldOverrideUrlLoading returns true for both links.
 */
package com.example.hengtaishipindongzuofenxi.ui.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
    }

    @Test
    public void loadsThisUsersSitePageAndSendsMapLinksToTheBrowser() {
        // A different userid on each run shows the URL is built from the current value, not a
        // fixed one.
        mydata.userid = "27" + System.nanoTime() % 100000;
        mydata.mapkeystr = "map.example";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_view).findViewById(R.id.navigation_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.webview1);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith("http://www.videoapp.example/APP/dongzuofenxi/index.aspx?uid=" + mydata.userid + "&random="));

        String map = "http://www.videoapp.example/go.aspx?to=map.example/route";
        // Calling the client directly with a URL string takes the same path as a link tap, without
        // any page having to load.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, map));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(map), browser.getData());

        String page = "http://www.videoapp.example/APP/dongzuofenxi/content.aspx?id=5";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
        // No started activity means the content link stays inside the app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(page, mydata.webhttp);
    }
}
