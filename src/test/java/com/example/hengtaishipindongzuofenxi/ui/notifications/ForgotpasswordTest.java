/*
 * Tests of the Forgotpassword screen that talk to the live web service. Each test registers a
 * fresh random user through AccountScreens so that runs don't collide. With the intent extra
 * "action" = "Changepassword", the screen works as change-password for the logged-in user; without
 * it, it asks for a name and the security answer. Input checks answer at once with a toast or
 * dialog, while the server's answer arrives later in a "温馨提示" dialog from a worker. The tests then
 * prove the outcome by logging in on the login screen or by asking webuserhttp directly.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotpasswordTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private static void fill(Forgotpassword activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** clicks the button and waits for the dialog that shows the web service's answer */
    private static AlertDialog submitAndWaitForAnswer(Forgotpassword activity) throws InterruptedException {
        // The dialog shown before the click is kept so waitFor can tell when the worker has posted
        // a new one; if none comes within about ten seconds, the title check fails.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.bu_logo_retpass1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(answer).getTitle().toString());
        return answer;
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void changePasswordRefusesAShortOneThenTheNewOneLogsIn() throws Exception {
        // A random "t…" name, registered with password old-pass and the answer that the test
        // checks later.
        String name = newName();
        register(name, "old-pass", "answer");
        // The name is set before the screen is built, and the screen is expected to copy it into
        // its user field.
        mydata.username = name; // logged in: the "my" tab starts the change
        Intent fromMyTab = new Intent(RuntimeEnvironment.getApplication(), Forgotpassword.class).putExtra("action", "Changepassword");
        Forgotpassword change = Robolectric.buildActivity(Forgotpassword.class, fromMyTab).setup().get();
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tv_title2)).getText().toString());
        // In change mode the ll_dan section is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.ll_dan).getVisibility());
        assertEquals(name, ((EditText) change.findViewById(R.id.tt_user_retpass1)).getText().toString());

        fill(change, R.id.et_newpass, "12345");
        change.findViewById(R.id.bu_logo_retpass1).performClick();
        // Five characters fail the local 6-character minimum, so the dialog appears at once and no
        // request is sent.
        assertEquals("密码不能少于6位。", message(ShadowAlertDialog.getLatestAlertDialog()));

        // The screen ignores a click within a second of the last one, so without this pause the
        // next submit would be lost.
        pauseBetweenClicks();
        fill(change, R.id.et_newpass, "new-pass");
        AlertDialog answer = submitAndWaitForAnswer(change);
        assertEquals("密码修改成功,新密码已生效", message(answer));
        // The positive button ends the screen; idling lets the finish take effect before
        // isFinishing is checked.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(change.isFinishing());

        mylogin login = Robolectric.buildActivity(mylogin.class).setup().get();
        // The login screen shows the name of the user whose password was just changed.
        assertEquals(name, ((EditText) login.findViewById(R.id.tt_user)).getText().toString());
        ((EditText) login.findViewById(R.id.tt_pass)).setText("new-pass");
        ((CheckBox) login.findViewById(R.id.checkBoxxieyi)).setChecked(true);
        login.findViewById(R.id.bu_logo).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still read it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retrieveChecksItsFieldsAndShowsTheWrongAnswerMessage() throws Exception {
        String name = newName();
        register(name, "old-pass", "蓝色");
        // Built without the extra, so the screen is in retrieve mode with its fields empty.
        Forgotpassword retrieve = Robolectric.buildActivity(Forgotpassword.class).setup().get();
        fill(retrieve, R.id.et_newpass, "new-pass");
        retrieve.findViewById(R.id.bu_logo_retpass1).performClick();
        // The empty name is reported first, even though a new password is already filled in.
        assertEquals("用户名称不能为空。", ShadowToast.getTextOfLatestToast());

        pauseBetweenClicks();
        fill(retrieve, R.id.tt_user_retpass1, name);
        retrieve.findViewById(R.id.bu_logo_retpass1).performClick();
        // Once the name is filled, the missing answer is the next thing checked.
        assertEquals("问题答案不能为空。", ShadowToast.getTextOfLatestToast());

        pauseBetweenClicks();
        fill(retrieve, R.id.tv_Retrievepassword_retpass1, "红色");
        // "红色" differs from the registered "蓝色", so the server refuses the change.
        assertEquals("问题答案错误,密码没有修改", message(submitAndWaitForAnswer(retrieve)));
        // The old password still logs in, which proves that nothing was changed.
        assertTrue(ask(mydata.webuserhttp, "username", name, "userpass", "old-pass").contains("登录成功"));
    }

    @Test
    public void retrieveWithTheRightAnswerSetsTheNewPassword() throws Exception {
        String name = newName();
        register(name, "old-pass", "蓝色");
        Forgotpassword retrieve = Robolectric.buildActivity(Forgotpassword.class).setup().get();
        fill(retrieve, R.id.tt_user_retpass1, name);
        fill(retrieve, R.id.tv_Retrievepassword_retpass1, "蓝色");
        fill(retrieve, R.id.et_newpass, "new-pass");
        assertEquals("密码修改成功,新密码已生效", message(submitAndWaitForAnswer(retrieve)));
        // After the right answer, the new password logs in at the service.
        assertTrue(ask(mydata.webuserhttp, "username", name, "userpass", "new-pass").contains("登录成功"));
    }
}
