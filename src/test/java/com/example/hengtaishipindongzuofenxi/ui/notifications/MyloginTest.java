/*
 * Exercises the mylogin screen, which is built fresh before each test; fill sets the fields and
 * the login button is then clicked. Local refusals are read from the screen's own toast view and a
 * server refusal from the tv_error view. A success is checked through the started MainActivity
 * intent, the mydata fields and the f_user row stored in the app database. Accounts are first
 * created with the AccountScreens register helper, so a login has a real name to check against.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyloginTest {
    /**
     * Rebuilt in setUp, so each test sees a freshly created screen.
     */
    private mylogin activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        activity = Robolectric.buildActivity(mylogin.class).setup().get();
    }

    /**
     * Only sets the fields; callers click separately, so they can choose whether to pause or to
     * wait for an answer.
     */
    private void fill(String user, String pass, boolean agree) {
        ((EditText) activity.findViewById(R.id.tt_user)).setText(user);
        ((EditText) activity.findViewById(R.id.tt_pass)).setText(pass);
        ((CheckBox) activity.findViewById(R.id.checkBoxxieyi)).setChecked(agree);
    }

    /** clicks 登录 and gives the text of the screen's own toast */
    private String loginToast() throws InterruptedException {
        // Several logins are clicked in a row on one activity, so consecutive clicks are spaced
        // out first.
        pauseBetweenClicks();
        activity.findViewById(R.id.bu_logo).performClick();
        // The screen's toast carries its own view, and its R.id.text field holds the message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void refusesEmptyFieldsShortPasswordUntickedAgreementAndWrongPassword() throws Exception {
        String name = newName();
        // The account is registered first, so in the last case only the wrong password, not an
        // unknown name, causes the refusal.
        register(name, "right-pass", "answer");
        fill("", "right-pass", true);
        assertEquals("用户名称不能为空。", loginToast());
        fill(name, "", true);
        assertEquals("用户密码不能为空。", loginToast());
        fill(name, "right-pass", false);
        assertEquals("请勾选《用户服务协议及隐私政策》。", loginToast());
        // 5 characters is one under the 6 minimum. Like the cases above, this refusal is read
        // immediately after the click.
        fill(name, "12345", true);
        assertEquals("密码不能少于6位。", loginToast());

        fill(name, "wrong-pass", true);
        pauseBetweenClicks();
        activity.findViewById(R.id.bu_logo).performClick();
        TextView error = activity.findViewById(R.id.tv_error);
        // A wrong password is only known from the server's answer, so the test waits for the error
        // view to become visible.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误。", error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failed login leaves no user name set.
        assertTrue(mydata.username == null || mydata.username.isEmpty());
    }

    @Test
    public void successSavesTheUserAndOpensMainActivityWithId1() throws Exception {
        String name = newName();
        register(name, "right-pass", "answer");
        fill(name, "right-pass", true);
        activity.findViewById(R.id.bu_logo).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks for an id extra of 1; getIntExtra falls back to 0 when the extra is missing, so a
        // missing extra fails the check.
        assertEquals(1, main.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
        assertEquals(name, mydata.username);
        // the stand-in, like a licence server that always refuses, answers an expired subscription
        assertFalse(mydata.regio);
        // The subscription text carries the (过期) suffix, in line with regio being false.
        assertTrue(mydata.user_retaction.endsWith("(过期)"));

        // Opens the same file at mydata.dataversion, the version the app uses. A different version
        // would make SQLiteOpenHelper run an upgrade or downgrade instead of simply reading what
        // the login wrote.
        SQLiteDatabase db = new DBHelper(activity, "hengtaishipindongzuofenxi.db", null, mydata.dataversion).getReadableDatabase();
        // The cursor is closed by try-with-resources; moveToFirst fails the test if no row exists
        // for the name.
        try (Cursor c = db.query("f_user", new String[]{"u_pass"}, "u_name=?", new String[]{name}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("right-pass", c.getString(0));
        }
        db.close();
    }

    @Test
    public void anAnswerWithoutTheMarkersIsShownAsTheError() throws Exception {
        // The login address is pointed at a page, so the reply lacks the answer format the screen
        // expects.
        mydata.webuserhttp = "http://buy.example/BuyUsersLanterns.aspx?fl=1"; // answers a web page
        fill(newName(), "right-pass", true);
        activity.findViewById(R.id.bu_logo).performClick();
        TextView error = activity.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The page text itself ends up in the error view; the test only checks for one phrase from
        // that page.
        assertTrue(error.getText().toString(), error.getText().toString().contains("购买动态"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
