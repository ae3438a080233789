/*
 * Tests the NotificationsFragment shown under MainActivity's notifications tab. openMyTab saves an
 * optional SavedUser and starts MainActivity. It waits for that user's id to appear in
 * mydata.userid, switches the bottom navigation and keeps the fragment's view in tab. tap clicks a
 * view there, idles the main looper and returns the next started intent; confirm presses the
 * positive button of the latest alert dialog. The cases cover account display, logout, deletion,
 * policy dialogs, links, sharing, clipboard copies, cache size and clearing, and the buy dialog's
 * referral-code check.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.SavedUser;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.wxapi.Constants;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static com.example.hengtaishipindongzuofenxi.ui.notifications.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Set by openMyTab; tap reads started intents from it.
     */
    private MainActivity activity;
    /**
     * The fragment's root view. text and tap look ids up in it, so they only work after openMyTab,
     * and each later openMyTab call replaces it.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // unionid is a static field, so it is reset here rather than keeping a value set by
        // another test.
        Constants.unionid = "";
        // Makes sure mydata.imgpath exists before the screen measures or clears files under it.
        new File(mydata.imgpath).mkdirs();
    }

    /** starts the app (with the saved user, if any, logged in) and taps the "my" tab */
    private void openMyTab(SavedUser user) throws Exception {
        // The user is saved before MainActivity is built, so the app finds the user when it
        // starts.
        if (user != null) user.save(user.pass);
        else mydata.onstart = true; // came back to the app without logging in
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The startup login completes asynchronously, so the tab is only opened once mydata.userid
        // holds the saved user's id.
        if (user != null) waitFor(() -> user.id.equals(mydata.userid));
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        // Idling lets the navigation commit its fragment transaction before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The nav host keeps the visible destination as the primary navigation fragment of its
        // child manager; the instanceof check fails if another tab is showing.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof NotificationsFragment);
        tab = shown.requireView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        // Idling lets handlers posted to the main thread run before the intent is read. A null
        // result means nothing was started, as when the click only shows a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void confirm() {
        // Acts on the most recent AlertDialog only, so it must follow the tap that showed the
        // dialog to be confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every f_user row, not one user's, so zero means the table is empty.
     */
    private static int savedUsers() {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion)
                .getReadableDatabase().rawQuery("select * from f_user", null)) {
            return c.getCount();
        }
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void showsTheExpiredUserAndTheNameLogsOut() throws Exception {
        SavedUser user = new SavedUser();
        openMyTab(user);
        assertEquals(user.name, text(R.id.user_name));
        // The end date is four digits, a dash, two digits, a dash and two digits, followed by
        // (过期). tv_reg must equal its first 10 characters, the date alone.
        assertTrue(text(R.id.tv_regend).matches("\\d{4}-\\d\\d-\\d\\d\\(过期\\)"));
        assertEquals(text(R.id.tv_regend).substring(0, 10), text(R.id.tv_reg));
        assertEquals("试用版", text(R.id.tv_tcname));
        assertEquals("试用版(过期)", text(R.id.user_val));
        // The VIP icon is hidden for the expired trial, while the user panel stays visible.
        assertEquals(View.GONE, tab.findViewById(R.id.imgV_vip1).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_user).getVisibility());

        mydata.webhttp = "http://www.videoapp.example/APP/dongzuofenxi/index.aspx?uid=" + user.id; // the page the discover tab shows
        assertEquals(null, tap(R.id.user_name)); // asks first
        // The confirmation message puts the user's name in square brackets.
        assertEquals("[" + user.name + "]确定退出登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming removes the saved row, clears the mydata login fields and webhttp, starts
        // mylogin and finishes MainActivity.
        assertEquals(0, savedUsers());
        assertEquals("", mydata.username);
        // userid goes back to "0", not to an empty string like the other fields.
        assertEquals("0", mydata.userid);
        assertEquals("", mydata.user_regendtime);
        assertEquals("", mydata.webhttp); // the next user's discover tab starts at their own page
        assertEquals(mylogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nobodyLoggedInIsAskedToRegisterOrLogIn() throws Exception {
        openMyTab(null);
        // With mydata.onstart set and no saved user, the name line shows the register-or-login
        // prompt and the user panel is hidden.
        assertEquals("点击这里注册或登录", text(R.id.user_name));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_user).getVisibility());
        assertEquals(mylogin.class.getName(), tap(R.id.user_name).getComponent().getClassName());
        // Unlike logout, opening the login screen from here leaves MainActivity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesItAtTheServiceAndHere() throws Exception {
        SavedUser user = new SavedUser();
        openMyTab(user);
        String pass = "p&w+" + user.pass; // the password is changed to one with & and +
        // ask is given the address followed by alternating names and values. The password is
        // changed at the server, and mydata.userpass is set to match, so the delete request must
        // carry a password whose & and + need escaping.
        AccountScreens.ask(mydata.webuserhttp_retpass, "username", user.name, "newpass", pass, "action", "Changepassword");
        mydata.userpass = pass;
        mydata.webhttp = "http://www.videoapp.example/APP/dongzuofenxi/index.aspx?uid=" + user.id;
        tap(R.id.tv_deluser2);
        confirm();
        assertEquals(0, savedUsers());
        assertEquals("", mydata.username);
        assertEquals("", mydata.webhttp);
        assertEquals(mylogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A one-element array lets the lambda keep the last answer for the failure message, since
        // a lambda can only capture effectively final locals.
        String[] answer = {""};
        // Deletion reaches the server asynchronously, so the test keeps logging in with the new
        // password until the server reports a wrong name or password.
        waitFor(() -> {
            try {
                answer[0] = AccountScreens.ask(mydata.webuserhttp, "username", user.name, "userpass", pass);
            } catch (Exception e) {
                // Wrapped because the lambda's interface cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
            return answer[0].contains("用户名或密码错误");
        });
        assertTrue(answer[0], answer[0].contains("用户名或密码错误"));
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Reads the asset with the fragment's own static getString, so the expected text and
            // the dialog text pass through the same reader.
            return NotificationsFragment.getString(in);
        }
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void policyDialogsPagesSharingCopyingAndLinks() throws Exception {
        openMyTab(new SavedUser());
        // These items open dialogs rather than activities; each dialog is read through its
        // tv_title and tv_content views.
        tap(R.id.tv_yinsizhengce);
        assertEquals("用户使用协议及隐私政策", dialogText(R.id.tv_title));
        assertEquals(asset("user_agreement.txt"), dialogText(R.id.tv_content));
        // The first dialog is closed with its own cancel view before the second one opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(R.id.tv_yinsi3);
        assertEquals("隐私政策", dialogText(R.id.tv_title));
        assertEquals(asset("privacy_policy.txt"), dialogText(R.id.tv_content));

        // The contact and buy-log items are told apart by their data extra, while feedback sends
        // none.
        assertEquals("wxkf", tap(R.id.tv_WX).getStringExtra("data"));
        Intent feedback = tap(R.id.tv_fankui);
        assertEquals(MainActivityFankui.class.getName(), feedback.getComponent().getClassName());
        assertEquals(null, feedback.getStringExtra("data"));
        assertEquals("buylog", tap(R.id.tv_buglog).getStringExtra("data"));

        // Sharing goes through a chooser whose wrapped intent carries the text, ending with the
        // download address.
        Intent share = tap(R.id.tv_shareright);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("官网APP下载地址:http://www.company.example/APP/dongzuofenxi/download.html"));
        assertEquals(paoyouqun.class.getName(), tap(R.id.textView5).getComponent().getClassName());
        // The moments item passes data_return "pengyouquan"; paoyouqun built with that intent
        // opens a share chooser straight away.
        Intent moments = tap(R.id.tv_shareright2);
        assertEquals("pengyouquan", moments.getStringExtra("data_return"));
        paoyouqun group = Robolectric.buildActivity(paoyouqun.class, moments).setup().get();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(group).getNextStartedActivity().getAction());

        tap(R.id.tv_QQ);
        // The QQ item copies the number checked here to the clipboard and confirms with a toast.
        assertEquals("123456789", clipboard().getText().toString());
        assertEquals("复制成功,请打开QQ加好友和我们联系.", ShadowToast.getTextOfLatestToast());
        String code = text(R.id.tt_tuijianma);
        // The referral code is the user id followed by three digits, the first not zero; for
        // example, id 5 could give 5123.
        assertTrue(code, code.matches(mydata.userid + "[1-9]\\d\\d"));
        tap(R.id.tt_tuijianmacopy);
        // This copy is prefixed with 推荐码: and read through getPrimaryClip, while the QQ copy was
        // read through getText.
        assertEquals("推荐码:" + code, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("推荐码复制成功!", ShadowToast.getTextOfLatestToast());

        assertEquals("http://www.vendor.example/", tap(R.id.tv_technicalsupport).getDataString());
        Intent settings = tap(R.id.tv_chaquanxian);
        // The permissions item opens this app's details screen in system settings, addressed by a
        // package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.hengtaishipindongzuofenxi", settings.getDataString());
    }

    /**
     * Writes that many zero bytes, creating the parent folders first, so only the file size
     * matters.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void cacheSizeOfTheFrameFoldersAndClearingIt() throws Exception {
        // 3 MB under frametojpg/a plus 512 KB in frametojpgB make 3.5 MB, shown as 3.50 MB. The 1
        // MB .keep file at the top of imgpath is therefore not counted.
        write(new File(mydata.imgpath, "frametojpg/a/1.jpg"), 3 * 1024 * 1024);
        write(new File(mydata.imgpath, "frametojpgB/2.jpg"), 512 * 1024);
        write(new File(mydata.imgpath, "nn.jpg.ht.keep"), 1024 * 1024);
        openMyTab(null);
        assertEquals("3.50 MB", text(R.id.tv_huancun));
        tap(R.id.tv_delhuancun);
        confirm();
        // Clearing finishes asynchronously. Afterwards the size reads 0.00 KB, both frame folders
        // are gone and the other file survives.
        waitFor(() -> text(R.id.tv_huancun).equals("0.00 KB"));
        assertEquals("0.00 KB", text(R.id.tv_huancun));
        assertFalse(new File(mydata.imgpath, "frametojpg").exists());
        assertFalse(new File(mydata.imgpath, "frametojpgB").exists());
        assertTrue(new File(mydata.imgpath, "nn.jpg.ht.keep").exists());
        // 700 / 1024 = 0.6836, shown as 0.68 KB. The tab is opened again so the size is measured
        // afresh.
        write(new File(mydata.imgpath, "frametojpg/3.jpg"), 700);
        openMyTab(null);
        assertEquals("0.68 KB", text(R.id.tv_huancun));
    }

    @Test
    public void buyDialogListsThePackagesAndChecksAPastedReferralCode() throws Exception {
        // referrer only supplies a second user's id for a referral code; openMyTab logs in a
        // different user.
        SavedUser referrer = new SavedUser();
        openMyTab(new SavedUser());
        tap(R.id.tv_bug2);
        Dialog buy = ShadowDialog.getLatestDialog();
        ListView packages = buy.findViewById(R.id.lv_singleChoice);
        // Three packages are listed; the first row's title joins the name and price with " / ".
        assertEquals(3, packages.getAdapter().getCount());
        View first = packages.getAdapter().getView(0, null, packages);
        assertEquals("月度会员 / 30元", ((TextView) first.findViewById(R.id.mybuytitle)).getText().toString());
        assertEquals("一个月内不限条数", ((TextView) first.findViewById(R.id.mybuytcsminf1)).getText().toString());

        View paste = buy.findViewById(R.id.bu_zhantietuijianma);
        View checked = buy.findViewById(R.id.imgv_tuijianmayanzheng);
        // The paste button reads the clipboard. The cases that follow check, in order, an empty
        // clipboard, the user's own id, a code with a non-digit, and an id the server does not
        // know.
        paste.performClick();
        assertEquals("剪贴板为空", ShadowToast.getTextOfLatestToast());
        // Codes are built as an id followed by three digits, as in tt_tuijianma, so this one names
        // the user's own id.
        clipboard().setPrimaryClip(ClipData.newPlainText("content", "推荐码:" + mydata.userid + "123"));
        paste.performClick();
        assertEquals("亲,不能自己推荐自己!", ShadowToast.getTextOfLatestToast());
        clipboard().setPrimaryClip(ClipData.newPlainText("content", "推荐码:12a456"));
        paste.performClick();
        assertEquals("推荐码错误!", ShadowToast.getTextOfLatestToast());
        clipboard().setPrimaryClip(ClipData.newPlainText("content", "推荐码:99999999123"));
        paste.performClick();
        // Only the server can tell this id is unknown, so its toast is awaited rather than read
        // straight away, and the check mark stays hidden.
        waitFor(() -> "亲,推荐码不存在!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("亲,推荐码不存在!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, checked.getVisibility());

        clipboard().setPrimaryClip(ClipData.newPlainText("content", "推荐码:" + referrer.id + "456"));
        paste.performClick();
        // A valid referrer's code shows the check mark, and ett_tuijianma receives the digits
        // without the 推荐码: prefix.
        waitFor(() -> checked.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, checked.getVisibility());
        assertEquals(referrer.id + "456", ((TextView) buy.findViewById(R.id.ett_tuijianma)).getText().toString());
    }
}
