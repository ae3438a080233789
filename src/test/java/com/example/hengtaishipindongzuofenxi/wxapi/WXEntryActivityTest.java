/*
 * Checks the WeChat sign-in callback. WXEntryActivity receives a SendAuth.Resp with ERR_OK, a code
 * from the local /authorize endpoint via WeChatHost.consent, and Constants.state, delivered
 * through the SDK's own channel. One test waits for Constants.wxlogook and then checks the
 * signed-in user, the licence flags and the f_user row. The other registers the nickname
 * beforehand, so the sign-in meets an account that already exists. Each test uses a fresh random
 * nickname.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.notifications.mylogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.UUID;

import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.waitFor;
import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.workerRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat hands the sign-in code to WXEntryActivity, which logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Clears the static sign-in flag and tokens, so a value left by an earlier test cannot
        // satisfy the wait loop or the openid check.
        Constants.wxlogook = false;
        Constants.access_token = "";
        Constants.openid = "";
    }

    @Test
    public void signInCodeLogsInThroughWebServiceAndSavesUnionid() throws Exception {
        Robolectric.buildActivity(mylogin.class).setup(); // the screen the user signs in from
        // Eight characters of a random UUID keep the nickname unique per run; the second test
        // shows that an already registered nickname is refused.
        String nickname = "微信用户" + UUID.randomUUID().toString().substring(0, 8);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = WeChatHost.consent(nickname);
        resp.state = Constants.state;

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChatHost.callback(WXEntryActivity.class, resp)).setup().get();
        // Polls up to 300 times with 50 ms sleeps, about 15 s, and idles the main looper each pass
        // so work posted by the background sign-in is handled; it stops once wxlogook turns true.
        for (int i = 0; i < 300 && !Constants.wxlogook; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs anything posted after the flag flipped, before the asserts read state.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Constants.wxlogook);
        assertTrue(entry.isFinishing());
        assertEquals(resp.code, Constants.WXcode);
        assertEquals(nickname, mydata.username);
        assertFalse(mydata.userid.isEmpty());
        // the web service's licence answer is expired
        assertFalse(mydata.regio);
        assertTrue(mydata.user_regendtime.endsWith("(过期)"));

        // Opens the app's database file with the same DBHelper and version, so it sees the rows
        // the sign-in wrote.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "hengtaishipindongzuofenxi.db", null,
                mydata.dataversion).getReadableDatabase();
        try (Cursor c = db.query("f_user", new String[]{"unionid", "openid", "u_pass"}, "nickname=?",
                new String[]{nickname}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The unionid is 'o' followed by 27 word or dash characters, 28 in all.
            assertTrue(c.getString(0).matches("o[\\w-]{27}"));
            assertEquals(Constants.openid, c.getString(1));
            assertEquals(mydata.userpass, c.getString(2));
        }
        db.close();
    }

    @Test
    public void aNicknameTakenByAnotherAccountIsToldAndTheWorkerEnds() throws Exception {
        Robolectric.buildActivity(mylogin.class).setup();
        String nickname = "微信用户" + UUID.randomUUID().toString().substring(0, 8);
        // Registers the nickname as an ordinary account with a password first, so the WeChat
        // sign-in for it finds the name taken.
        mydata.GetHtml(mydata.webuserreghttp + "&username=" + URLEncoder.encode(nickname, "UTF-8") + "&password=secret1");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = WeChatHost.consent(nickname);
        resp.state = Constants.state;

        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.callback(WXEntryActivity.class, resp)).setup();
        // waitFor polls until the toast appears; the assert after it repeats the check with the
        // toast text as its message, for a readable failure.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("登录账号已存在"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("登录账号已存在"));
        // The background worker must end on this error, and wxlogook stays false.
        waitFor(() -> !workerRunning(WXEntryActivity.class));
        assertFalse(workerRunning(WXEntryActivity.class));
        assertFalse(Constants.wxlogook);
    }
}
