/*
 * Launches MainActivity from the package's launcher intent while a user is stored locally, and
 * checks what the startup login does with that user. One test logs in a SavedUser and checks the
 * values mydata receives: id, name, user_regendtime's suffix, novipadd and two user config
 * entries. It then starts the app again and follows the ad line to the URL that MainActivity_webgg
 * loads. A second test stores a wrong password and expects an error toast, then a login screen on
 * the next start. A third registers a password containing URL-special characters and expects the
 * login to succeed. Results arrive asynchronously, so waitFor polls the main looper until a
 * condition holds.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.SavedUser;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.notifications.mylogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Creates the mydata.imgpath directory with its parents; mkdirs only returns false when
        // the directory already exists, so repeated runs are fine.
        new File(mydata.imgpath).mkdirs();
    }

    /**
     * Builds MainActivity from the intent the package manager resolves as the launcher, so it sees
     * the same intent a launch from the home screen gives, and drives it through create, start and
     * resume.
     */
    private static MainActivity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 50 ms each round, which bounds
     * the wait at about 10 seconds; on timeout it returns silently and the caller's assertion
     * reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void savedUserLogsInConfigIsAppliedAndTheAdLineOpensItsPage() throws Exception {
        SavedUser user = new SavedUser();
        // Saves the user with its own pass field as the password.
        user.save(user.pass);
        start();
        waitFor(() -> user.id.equals(mydata.userid));
        assertEquals(user.id, mydata.userid);
        assertEquals(user.name, mydata.username);
        assertTrue(mydata.user_regendtime.endsWith("(过期)"));
        assertEquals("3", mydata.novipadd);
        assertEquals("yes", mydata.getUserConfig(RuntimeEnvironment.getApplication(), "web_testIO"));
        assertEquals("视频动作分析/每天进步一点点", mydata.getUserConfig(RuntimeEnvironment.getApplication(), "NewAppWidget"));

        AppState.reset(); // the next start of the app
        MainActivity again = start();
        waitFor(() -> user.id.equals(mydata.userid));
        TextView ad = again.findViewById(R.id.tv_ad1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.LL_gg_tv1).getVisibility());
        assertTrue(ad.getText().toString(), "动作分析课程推荐/点这里看训练技巧".contains(ad.getText()));
        ad.performClick();
        Intent page = shadowOf(again).getNextStartedActivity();
        // Skips activities that startup launched earlier and stops at the first intent aimed at
        // MainActivity_webgg; if none is found, page becomes null and the next line fails.
        while (page != null && !MainActivity_webgg.class.getName().equals(page.getComponent().getClassName()))
            page = shadowOf(again).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(MainActivity_webgg.class, page).setup().get().findViewById(R.id.WebView_fankui);
        assertEquals("http://buy.example/gg1.aspx?fl=1&uidnumber=" + user.id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aSavedPasswordTheServiceRefusesIsReportedAndForgotten() throws Exception {
        SavedUser user = new SavedUser();
        // One extra character makes the saved password differ from the user's real one.
        user.save(user.pass + "x");
        start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误。", ShadowToast.getTextOfLatestToast());
        AppState.reset(); // the next start asks for a login
        MainActivity again = start();
        assertEquals(mylogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedPasswordWithAmpersandHashPlusAndSpaceLogsIn() throws Exception {
        // The nanoTime remainder gives a name with at most eight digits after the u, so repeated
        // runs register different users.
        String name = "u" + System.nanoTime() % 100000000, pass = "a&b#c+d e";
        // Registers the user through mydata.GetHtml and URL-encodes only the password, so '&',
        // '#', '+' and space reach the service intact: 'a&b#c+d e' is sent as a%26b%23c%2Bd+e.
        String answer = mydata.GetHtml(mydata.webuserreghttp + "&username=" + name + "&password="
                + URLEncoder.encode(pass, "UTF-8") + "&u_passreturn=a");
        // The new user's id is the text between the answer's uid and end markers.
        String id = mydata.getInsideString(answer, "uid", "end");
        ContentValues row = new ContentValues();
        row.put("u_name", name);
        row.put("u_pass", pass);
        // Stores the raw, unencoded password in f_user, so the startup login has to encode it on
        // its own before it reaches the service.
        new DBHelper(RuntimeEnvironment.getApplication(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion)
                .getWritableDatabase().insert("f_user", null, row);
        start();
        // Stops on either a login or a toast, so a refused login reaches the assertion early
        // instead of waiting out the full ten seconds.
        waitFor(() -> id.equals(mydata.userid) || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(id, mydata.userid);
    }
}
