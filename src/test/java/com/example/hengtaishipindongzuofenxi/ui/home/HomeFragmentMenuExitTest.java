package com.example.hengtaishipindongzuofenxi.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.jihuabiao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentMenuExitTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mydata.onstart = true;
        new File(mydata.imgpath).mkdirs();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during start-up before any test looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first ActionMenuView it finds, or null
     * when there is none; the toolbar's menu items are reached through it.
     */
    private static ActionMenuView menuBar(View view) {
        if (view instanceof ActionMenuView) return (ActionMenuView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = menuBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuAddOpensTheVideoPickerAndTrainingPlanOpensJihuabiao() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated"); // mounted shared storage, all files access granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActionMenuView bar = menuBar(activity.getWindow().getDecorView());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_item_product_add, 0));
        // The picker is started wrapped in a chooser, so the document request sits in the
        // chooser's EXTRA_INTENT.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Intent open = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("video/*", open.getType());

        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_item_xunlianjihua, 0));
        assertEquals(jihuabiao.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Presses and releases back, lets the main looper build the dialog, and returns the exit
     * confirmation after checking that it shows with its question text.
     */
    private AlertDialog back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("是否退出程序?", ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        return dialog;
    }

    @Test
    public void backKeyAsksThenSendsExitDeletesPendingFilesAndExits() throws Exception {
        // A user id unique to this run, so the log check below cannot match an entry left by an
        // earlier run.
        mydata.userid = "11" + System.nanoTime() % 1000000;
        File pending = new File(mydata.imgpath, "pending" + mydata.userid + ".jpg");
        // One byte is written so the file really exists before the exit path is expected to delete
        // it.
        try (FileOutputStream out = new FileOutputStream(pending)) {
            out.write(1);
        }
        mydata.delimglist.add(pending.getPath());

        AlertDialog stay = back();
        // The cancel button dismisses the dialog and leaves both the file and the activity
        // untouched.
        stay.findViewById(R.id.not_btn).performClick();
        assertFalse(stay.isShowing());
        assertTrue(pending.exists());
        assertFalse(activity.isFinishing());

        AlertDialog exit = back();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // System.exit would end the test run: stop it here
            // Every other permission check passes, so only exit is blocked, and the old manager
            // can be put back in the finally block.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exited = null;
        try {
            exit.findViewById(R.id.ok_btn).performClick();
            // Polls for up to 200 × 50 ms = 10 s. The exit call runs in a task on the main looper,
            // so its SecurityException surfaces from idle(), and the loop stops once that message
            // is caught.
            for (int i = 0; i < 200 && exited == null; i++) {
                Thread.sleep(50);
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (SecurityException e) {
                    exited = e.getMessage();
                }
            }
        } finally {
            // Restored even on failure, since a manager that blocks exit would otherwise stay in
            // force for later tests.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exited);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(pending.exists());
        // Reads softexit.log from the web folder under the directory given by a system property.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("standins"), "web", "softexit.log")), StandardCharsets.UTF_8);
        // The entry must hold uid= followed by this run's id and then a comma or a closing brace,
        // so a longer id that shares the prefix does not match.
        assertTrue(log, log.matches("(?s).*\\buid=" + mydata.userid + "[,}].*"));
    }
}
