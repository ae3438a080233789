/*
 * Drives MainActivity's video grid through the add button, the system chooser and the rename
 * dialog. It then checks the grid adapter, the files copied under mydata.imgpath and the
 * hengtaishipindongzuofenxi table read through DBHelper. setUp grants the storage permissions,
 * mounts external storage, builds the activity and waits for the sample file nn.mp4.ht, so each
 * test starts with that one library row. pick clicks add and returns the chooser it started, and
 * receiveResult hands a picked file back to the activity as the picker's result. Further tests
 * cover the free-user limit, files with odd names and storage granted after the app asks.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a video to the library through the picker, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    /**
     * grid is looked up once in setUp; a test that builds a new activity leaves grid pointing at
     * the first activity's view.
     */
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Set before any activity is built, so MainActivity already sees it during its own
        // creation.
        mydata.onstart = true;
        new File(mydata.imgpath).mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated"); // the phone's shared storage volume, mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridView);
        // Waits at most 5 seconds (100 rounds of 50 ms) for nn.mp4.ht to reach at least 2558
        // bytes; if it never does, the loop just ends and the test goes on.
        File sample = new File(mydata.imgpath, "nn.mp4.ht");
        for (int i = 0; i < 100 && sample.length() < 2558; i++) Thread.sleep(50);
    }

    /**
     * Each grid item is a map from keys such as video_name, tv_videourl and tv_videoimgurl to
     * values; the cast is unchecked because getItem returns Object.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> row(int position) {
        return (Map<String, Object>) grid.getAdapter().getItem(position);
    }

    private Intent pick() {
        activity.findViewById(R.id.add_alarm).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        return chooser;
    }

    @Test
    public void aPickedVideoIsCopiedUnderItsNewNameWithThumbnailAndDurationAndAnUnreadablePickIsRefused() throws Exception {
        // The picked file is written to the shared Movies directory, outside mydata.imgpath, so
        // adding it must copy it.
        File picked = Activity_SurfaceViewTest.sample(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "jump.mp4"));
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The returned file opens a rename dialog whose view is an EditText prefilled with the
        // file name minus its extension: jump.mp4 gives jump.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();
        assertEquals("jump", name.getText().toString());
        name.setText("立定跳远");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the add finish before the grid and files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows, the new video and the sample, with the new one at position 0.
        assertEquals(2, grid.getAdapter().getCount());
        Map<String, Object> added = row(0);
        assertEquals("立定跳远", added.get("video_name"));
        // The duration column shows mydata.mmtotime2 of 2000 ms, and the table stores 2000 in
        // video_size.
        assertEquals(mydata.mmtotime2(2000), added.get("tv_size"));
        File copy = new File(mydata.imgpath, (String) added.get("tv_videourl"));
        // Equal lengths show that the whole file was copied under mydata.imgpath under the name
        // the grid item holds.
        assertEquals(picked.length(), copy.length());
        Bitmap thumbnail = BitmapFactory.decodeFile(mydata.imgpath + "/" + added.get("tv_videoimgurl"));
        // The thumbnail stored under tv_videoimgurl decodes to a bitmap 160 pixels wide.
        assertEquals(160, thumbnail.getWidth());
        // Looks up the row by the copy's file name in video_src, the same name the grid item
        // holds.
        try (Cursor cursor = new DBHelper(activity, "hengtaishipindongzuofenxi.db", null, mydata.dataversion)
                .getReadableDatabase().rawQuery("select video_name, video_size, video_src from hengtaishipindongzuofenxi"
                        + " where video_src=?", new String[]{copy.getName()})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("立定跳远", cursor.getString(0));
            assertEquals(2000, cursor.getInt(1));
        }

        // A content URI the activity cannot turn into a file path is refused with a toast and adds
        // no row, so the count stays at 2.
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.files/document/42")));
        assertEquals("文件路径解析失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aFreeUserAtTheLimitIsToldSoAndNoPickerOpens() throws Exception {
        mydata.novipadd = "1"; // as the config gives it; the library holds the sample video
        // A new activity is built after changing novipadd and replaces the one from setUp.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.add_alarm).performClick();
        assertEquals("免费版本只能添加1条数据", ShadowToast.getTextOfLatestToast());
        // No chooser was started, so the limit is enforced before the picker opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideoJustAddedIsDeletedAfterConfirmingWithItsRowFilesAndFrameFolders() throws Exception {
        File picked = Activity_SurfaceViewTest.sample(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "jump.mp4"));
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The negative button keeps the suggested name; the video is still added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        Map<String, Object> added = row(0);
        String id = String.valueOf(added.get("tv_videoid"));
        // Frame folders frametojpg and frametojpgB under mydata.imgpath are keyed by the video id;
        // each gets one file, so the delete has to remove non-empty folders.
        File frames = new File(mydata.imgpath + "/frametojpg/" + id);
        File framesB = new File(mydata.imgpath + "/frametojpgB/" + id);
        for (File folder : new File[]{frames, framesB}) {
            folder.mkdirs();
            assertTrue(new File(folder, "0.jpg").createNewFile());
        }
        File video = new File(mydata.imgpath, (String) added.get("tv_videourl"));
        File image = new File(mydata.imgpath, (String) added.get("tv_videoimgurl"));
        assertTrue(video.exists() && image.exists());

        View cell = grid.getAdapter().getView(0, null, grid);
        // Before a long press the tv_more control is hidden. The long press shows the lay panel,
        // and tv_more appears only in a cell built afterwards, so the cell is fetched again.
        assertEquals(View.GONE, cell.findViewById(R.id.tv_more).getVisibility());
        cell.findViewById(R.id.image).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay).getVisibility());
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_more).getVisibility());

        cell.findViewById(R.id.tv_more).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message is the video's name.
        assertEquals(added.get("video_name"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, grid.getAdapter().getCount());
        // Confirming removes the grid item, the copied video, its thumbnail and both frame
        // folders.
        assertFalse(video.exists() || image.exists() || frames.exists() || framesB.exists());
        // Only the sample's row, nn.mp4.ht, is left in the table.
        try (Cursor cursor = new DBHelper(activity, "hengtaishipindongzuofenxi.db", null, mydata.dataversion)
                .getReadableDatabase().rawQuery("select video_src from hengtaishipindongzuofenxi", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("nn.mp4.ht", cursor.getString(0));
        }
    }

    @Test
    public void aPickedFileWithoutExtensionIsAddedUnderItsNameAndOneWithNoNameIsRefused() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // A file named jump with no extension is offered as jump and added under that name.
        File picked = Activity_SurfaceViewTest.sample(new File(movies, "jump"));
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("jump", ((EditText) shadowOf(rename).getView()).getText().toString());
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("jump", row(0).get("video_name"));

        // A file named .mp4 has nothing before its extension and is refused with the same toast as
        // an unreadable URI, adding no row.
        File unnamed = Activity_SurfaceViewTest.sample(new File(movies, ".mp4"));
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(unnamed)));
        assertEquals("文件路径解析失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void storageGrantedAfterChoosingToAddOpensThePickerOnThisScreen() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the add click first shows a dialog; its positive button leads to
        // the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        activity.findViewById(R.id.add_alarm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 开通权限
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // HomeFragment is the primary navigation fragment inside nav_host_fragment. The grant is
        // delivered to it directly with request code 1, in the same way the system reports a
        // user's grant.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The grant opens the chooser from this same activity, which keeps running.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(activity.isFinishing());
    }
}
