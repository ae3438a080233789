/*
 * Checks the unified orders sent to WeChat Pay from the buy dialog on the notifications tab and
 * from WxpayActivity. Each test sets a random user name and id in mydata, places an order and
 * expects a 交易失败 toast. orderLine then finds the newest line mentioning that name in orders.log,
 * in the wechat folder under the standins system property. The test checks the body, total_fee and
 * trade_type in that line.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.wxapi.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buy dialog (my tab) and WxpayActivity post a unified order to WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {
    /** The WeChat stand-in's folder (run.sh keeps the stand-ins' data in the folder -Dstandins names). */
    private static final File STANDIN = new File(System.getProperty("standins"), "wechat");

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // wxpayio is static, so it is set false here rather than kept from another test.
        Constants.wxpayio = false;
        mydata.onstart = true;
        // The random eight-character suffix makes the name unique, which lets orderLine find this
        // test's order in a shared log.
        mydata.username = "wxpay" + UUID.randomUUID().toString().substring(0, 8); // as a login leaves it
        mydata.userid = "77";
    }

    private static Dialog buyDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_bug2).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String orderLine() throws Exception {
        List<String> lines = Files.readAllLines(new File(STANDIN, "orders.log").toPath(), StandardCharsets.UTF_8);
        // Scans from the end, so the newest order for this name wins. When no line matches, it
        // returns "", which fails the contains checks with an empty message.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(mydata.username)) return lines.get(i);
        }
        return "";
    }

    @Test
    public void buyDialogOrderAnsweredUnpaidShowsFailure() throws Exception {
        Dialog dialog = buyDialog();
        dialog.findViewById(R.id.tv_payok).performClick(); // the first package, 月度会员 at 30 yuan
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易失败"));
        // The failure toast includes the raw XML answer, with return_code FAIL.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("<return_code><![CDATA[FAIL]]></return_code>"));
        // The dialog stays open after a failed order.
        assertTrue(dialog.isShowing());
        String order = orderLine();
        // The body is the package name, then the user name and the user id in brackets.
        assertTrue(order, order.contains("body=月度会员 " + mydata.username + "(77)"));
        // total_fee is given in fen: 30 yuan is 3000.
        assertTrue(order, order.contains("total_fee=3000"));
        assertTrue(order, order.contains("trade_type=APP"));
    }

    @Test
    public void wxpayActivityListsPackagesAndOrderAnsweredUnpaidShowsFailure() throws Exception {
        WxpayActivity pay = Robolectric.buildActivity(WxpayActivity.class).setup().get();
        Spinner spinner = pay.findViewById(R.id.spinner1);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("月度会员", spinner.getAdapter().getItem(0));
        // Index 1 selects the second package, whose order is 季度会员 at 7800 fen, that is 78 yuan.
        spinner.setSelection(1);
        pay.findViewById(R.id.bt_wxpayok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易失败"));
        String order = orderLine();
        assertTrue(order, order.contains("body=季度会员 " + mydata.username + "(77)"));
        assertTrue(order, order.contains("total_fee=7800"));
    }
}
