/*
 * Checks the order of mylogin's WeChat-button checks. With the agreement unticked, the button
 * stops at the agreement toast. Once the box is ticked, it reports that the WeChat client is not
 * installed and starts no activity.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.widget.CheckBox;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** mylogin's WeChat button, where WeChat is not installed. */
@RunWith(RobolectricTestRunner.class)
public class MyloginWeChatTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void weChatButtonAsksForAgreementThenSaysWeChatMissing() {
        mylogin login = Robolectric.buildActivity(mylogin.class).setup().get();
        CheckBox agreement = login.findViewById(R.id.checkBoxxieyi);
        // The box is unticked explicitly, so the first click does not depend on the checkbox's
        // default state.
        agreement.setChecked(false);
        login.findViewById(R.id.imbu_wxlog).performClick();
        assertEquals("请勾选《用户服务协议及隐私政策》。", ShadowToast.getTextOfLatestToast());

        agreement.setChecked(true);
        // The second click reaches the installed-client check only because the agreement is now
        // ticked.
        login.findViewById(R.id.imbu_wxlog).performClick();
        assertEquals("您还未安装微信客户端。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
