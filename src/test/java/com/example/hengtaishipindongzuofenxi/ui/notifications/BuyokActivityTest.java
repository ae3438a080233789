/*
 * Robolectric test of BuyokActivity, the page shown after a purchase. It first puts MainActivity
 * on the notifications tab so that the return button's effect can be seen. It then checks the URL
 * the WebView loads, that return starts MainActivity and the main activity's navigation moves to
 * home, and that the server button saves a picture of the page as a jpg under mydata.imgpath,
 * showing a toast and a dialog. Last, it checks that a long press opens a menu only on an image,
 * and that the menu's first item queues a download of that image. The nested shadow replaces the
 * WebView's capturePicture so the page can be saved at all.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.webkit.WebView;

import androidx.navigation.Navigation;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuyokActivityTest.PagePictureWebView.class)
public class BuyokActivityTest {
    /** Robolectric's WebView gives no picture of its page: this one records what the view draws. */
    @Implements(WebView.class)
    public static class PagePictureWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands behind, used to draw its content.
         */
        @RealObject WebView view;

        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // Math.max(1, …) keeps the recording at least 1×1 even when the view has not been
            // given a size.
            view.draw(picture.beginRecording(Math.max(1, view.getWidth()), Math.max(1, view.getHeight())));
            // The recording must be ended before the picture is returned and drawn from.
            picture.endRecording();
            return picture;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
        // The directory the page jpg is written into must exist; mkdirs leaves an existing one as
        // it is.
        new File(mydata.imgpath).mkdirs();
    }

    @Test
    public void afterPurchasePageGoesHomeAndSavesThePageAndALongPressedImage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        BuyokActivity buyok = Robolectric.buildActivity(BuyokActivity.class).setup().get();
        WebView web = buyok.findViewById(R.id.webview2);
        // Only the prefix is checked; whatever follows ok= is not tested.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.shop-host.example/APP/dongzuofenxi/buyma.html?ok="));

        buyok.findViewById(R.id.bu_returnindex).performClick();
        // Robolectric only records the started intent, so the test reads it back from the shadow.
        Intent home = shadowOf(buyok).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The intent is handed to the existing main activity, which is what moves its navigation
        // from the notifications tab to home.
        main.newIntent(home);
        assertEquals(R.id.navigation_home, Navigation.findNavController(main.get(), R.id.nav_host_fragment).getCurrentDestination().getId());

        buyok.findViewById(R.id.bu_server).performClick();
        // A file with a length above zero shows that the captured page was written.
        assertTrue(new File(mydata.imgpath, "webview_wxqVIP.jpg").length() > 0);
        assertEquals("截屏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("保存本地相册图片成功,是否打开打开微信扫一扫?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The current dialog is kept so that assertSame can prove that a long press on a link
        // opened no new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.example/"));
        // For a link the listener returns false, so it has not handled the press.
        assertFalse(shadowOf(web).getOnLongClickListener().onLongClick(web)); // a link, not an image: no menu
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://www.shop-host.example/APP/ma.png"));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web)); // Robolectric's WebView passes no long press on
        // Choosing item 0 of the image menu starts the save.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with DownloadManager must point at the long-pressed image's
        // URL.
        assertEquals("http://www.shop-host.example/APP/ma.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("保存成功,请打开微信扫一扫,本地相册图片", ShadowToast.getTextOfLatestToast());
    }
}
