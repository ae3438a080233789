/*
 * Drives the loginreg registration screen under Robolectric. Each case builds a fresh activity,
 * fills the name, password, retrieval answer and agreement box, and clicks the register button. It
 * then reads the refusal from the latest alert dialog or toast, or checks that mylogin was
 * started. The second test depends on the name from its first registration still being known when
 * the same name is registered again.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginregTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppState.reset(), so the assertions on mydata.username below do
        // not rely on anything an earlier test left behind.
        AppState.reset();
        // normal permissions, granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Every call builds and sets up a new loginreg, so its fields start empty and a refusal comes
     * only from the values passed here. The returned activity lets a caller inspect the intents it
     * started or click it again.
     */
    private static loginreg fillAndRegister(String user, String pass, String answer, boolean agree) {
        loginreg activity = Robolectric.buildActivity(loginreg.class).setup().get();
        ((EditText) activity.findViewById(R.id.tt_user)).setText(user);
        ((EditText) activity.findViewById(R.id.tt_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.tv_Retrievepassword)).setText(answer);
        ((CheckBox) activity.findViewById(R.id.checkBoxxieyi)).setChecked(agree);
        // The local checks answer during the click itself, which is why the first test reads the
        // dialog or toast straight after the click without waiting.
        activity.findViewById(R.id.bu_logo).performClick();
        return activity;
    }

    private static String dialogMessage() {
        // Returns the most recent AlertDialog in the process, so calling this after a refusal
        // shown as a toast would still return an older dialog's text.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void refusesShortNameBadPasswordLengthEmptyAnswerAndUntickedAgreement() {
        // One fresh name serves every later case; only the first case swaps in a two-character
        // name to reach the minimum-length check.
        String name = newName();
        fillAndRegister("ab", "secret1", "answer", true);
        assertEquals("用户名称不能少于3位。", dialogMessage());
        fillAndRegister(name, "12345", "answer", true);
        assertEquals("密码不能少于6位。", dialogMessage());
        // 21 characters is one over the 20-character limit; the 5-character password above is one
        // under the 6 minimum.
        fillAndRegister(name, "123456789012345678901", "answer", true);
        assertEquals("密码不能大于20位。", dialogMessage());
        fillAndRegister(name, "secret1", "", true);
        // The empty-answer and agreement refusals are toasts, not dialogs, so they are read
        // through ShadowToast.
        assertEquals("找回密码答案不能为空。", ShadowToast.getTextOfLatestToast());
        loginreg last = fillAndRegister(name, "secret1", "answer", false);
        assertEquals("请勾选《用户使用协议》及《隐私政策》。", ShadowToast.getTextOfLatestToast());
        // No started activity shows that the unticked agreement stopped the flow before anything
        // was opened.
        assertNull(shadowOf(last).getNextStartedActivity());
    }

    @Test
    public void successOpensLoginAndTheSameNameAgainIsReportedTaken() throws Exception {
        String name = newName();
        loginreg first = fillAndRegister(name, "secret1", "answer", true);
        // Registration finishes asynchronously, so the test polls until a start is recorded. peek
        // leaves the intent in place for the getNextStartedActivity call that follows.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(mylogin.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(name, mydata.username);

        loginreg again = fillAndRegister(name, "secret2", "answer", true);
        // The duplicate-name answer arrives later, so the test waits until any toast has been
        // shown; passing the text as the assertion message prints what actually appeared.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("登录账号已存在"));
        // a tap right after that quick refusal is refused too, and takes its progress dialog down again
        again.findViewById(R.id.bu_logo).performClick();
        // The assertion after the wait re-checks the condition, so a progress dialog still showing
        // fails the test here.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the refused request's worker thread has ended
        waitFor(() -> !workerRunning(loginreg.class));
        assertFalse(workerRunning(loginreg.class));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
