/*
 * Opens MainActivityFankui with no extra, with "wxkf" and with "buylog", and checks which page its
 * WebView loads and which title it sets. mydata.userid is fixed at 42 so the user id inside each
 * address is known.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.content.Intent;
import android.webkit.WebView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFankuiTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.userid = "42";
    }

    private static MainActivityFankui open(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityFankui.class);
        // A null data means no extra at all, which is the feedback-page case.
        if (data != null) intent.putExtra("data", data);
        return Robolectric.buildActivity(MainActivityFankui.class, intent).setup().get();
    }

    private static void assertPage(MainActivityFankui page, String title, String urlStart) {
        String url = shadowOf((WebView) page.findViewById(R.id.WebView_fankui)).getLastLoadedUrl();
        // Pattern.quote makes the ? and & in the expected prefix literal. The loaded address must
        // be that prefix followed by one or two digits, so the trailing value may vary between
        // runs but keeps that length.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(urlStart) + "\\d{1,2}"));
        // The feedback case passes a null title because its title is not checked.
        if (title != null) assertEquals(title, page.getTitle().toString());
    }

    @Test
    public void feedbackContactAndPurchaseLogPagesLoadTheirAddresses() {
        assertPage(open(null), null, "http://buy.shop.example/fankui_add.aspx?uid=42&fl=1&ra=");
        assertPage(open("wxkf"), "联系我们-示例应用", "http://www.company.example/LianXiWoMenAPP.php?id=1&ra=");
        assertPage(open("buylog"), "购买记录-示例应用", "http://buy.shop.example/boylogAPP.aspx?uid=42&i=1&ra=");
    }
}
