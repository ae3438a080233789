/*
 * Feeds three WeChat PayResp codes to WXPayEntryActivity in one test, in the order -1, -2, 0, each
 * through the SDK channel that WeChatHost.callback uses. The failure and cancel cases each show a
 * toast, finish the screen and leave wxpayio false. Code 0 starts BuyokActivity and sets both pay
 * flags.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import android.content.Intent;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.ui.notifications.BuyokActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat hands the pay result to WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Resets the static pay flags, so only this test's success case can set them.
        Constants.wxpayio = false;
        Constants.wxpayio22 = "";
    }

    private static WXPayEntryActivity payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // setup takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(WXPayEntryActivity.class, WeChatHost.callback(WXPayEntryActivity.class, resp))
                .setup().get();
    }

    @Test
    public void paidOpensBuyokFailureAndCancelSaySo() {
        WXPayEntryActivity failed = payResult(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertFalse(Constants.wxpayio);
        // getNextStartedActivity also removes what it returns, so an intent wrongly started here
        // would otherwise be read later as the paid case's intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        WXPayEntryActivity cancelled = payResult(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertFalse(Constants.wxpayio);

        WXPayEntryActivity paid = payResult(0);
        // The cancel case is not checked for a start; if it started something, this would return
        // that intent first and fail.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuyokActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Constants.wxpayio);
        assertEquals("支付成功", Constants.wxpayio22);
        assertTrue(paid.isFinishing());
    }
}
