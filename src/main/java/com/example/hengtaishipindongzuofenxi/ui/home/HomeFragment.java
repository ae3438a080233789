/*
 * Shows the locally imported videos as a searchable grid backed by the SQLite table
 * "hengtaishipindongzuofenxi", and lets the user import a file through the document picker, start
 * recording, open a video in the player screen or delete it. On first creation it also restores
 * saved credentials from f_user, may log in on a background thread, runs the update check, loads
 * training-plan rows from a remote database into mydata.list88 and shows banner text from stored
 * config. State is shared mostly through static fields on mydata, such as onstart, isShowDelete,
 * quanxianok, regio and the user fields, so other screens see the same values. dbHelper must exist
 * before getdgvdata runs. getdgvdata creates the dataList and adapter that addvideo and the delete
 * dialog later change in place.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AsyncPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.DayAndPrice;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.jihuabiao;
import com.example.hengtaishipindongzuofenxi.ui.notifications.DeviceIdUtil;
import com.example.hengtaishipindongzuofenxi.ui.notifications.mylogin;
import com.example.hengtaishipindongzuofenxi.ui.video.myvideo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;
    private DBHelper dbHelper;
    LinearLayout LL_gg_tv1;
    LinearLayout LL_gg_tv2;
    private AlertDialog mDialog;
    FFmpegMediaMetadataRetriever retriever;
    File dest;
    private String path;
    /**
     * Bundle key for the video id; the player intent built in the adapter uses the same literal
     * "vidrid".
     */
    public static final String vidrid="vidrid";
    private VideoAdapter adapter;
    FloatingActionButton actionA;
    private List<Map<String, Object>> dataList;
    private GridView gridView;
    EditText ett_key;
    TextView tv_data_quantity;
    LinearLayout lay;
    Button operate_back;
    /**
     * Set when the user accepts the storage-permission dialog from the add button.
     * onRequestPermissionsResult reads it and clears it, then reopens the file chooser instead of
     * restarting the activity.
     */
    boolean xuanzewenjian = false;
    /**
     * Request code for the document picker; onActivityResult handles only this code itself.
     */
    private static final int FILE_SELECT_CODE = 0;
    private AsyncPlayer asyncPlayer = new AsyncPlayer(null);
    LinearLayout ll_notdata;
    LinearLayout ll_so;
    File myfile;
    TextView tv_ad1;
    TextView tv_ad2;
    public boolean logno1=true;
    public boolean logok=false;
    private long mExitTime;
    /**
     * Set by getData when an unregistered user's list has reached the free limit. While it is
     * true, the add button only shows a toast.
     */
    public boolean noaddvido=false;
    private final int REQUEST_CODE_CAMERA = 1003;
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1004;
    /**
     * Request code passed to every requestPermissions call in this fragment;
     * onRequestPermissionsResult handles it in its only case, 1.
     */
    public static final int requestCode=1;
    /**
     * Creates the media directory in dest. Only if mkdirs fails does it ask for write permission,
     * so the answer arrives in onRequestPermissionsResult under requestCode. dest must already be
     * set by onCreateView, or the NullPointerException is caught and shown as a toast.
     */
    public void imgpathiook(){
        try {
            if (!dest.exists()) {
                if (!dest.mkdirs()) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the home screen in a fixed order. It seeds the sample files, opens the database and
     * restores credentials, runs first-launch network work, loads the grid, wires the buttons and
     * search box, starts the plan download and applies the banners. Each stage has its own
     * try/catch, so one failure shows a toast and the later stages still run.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // dest is the app's media folder; every stored thumbnail and video path is built as
        // mydata.imgpath plus "/" plus a name.
        dest = new File(mydata.imgpath);
        ll_notdata=view.findViewById(R.id.ll_notdata);
        ll_so=view.findViewById(R.id.ll_so);
        try {
            // The sample thumbnail is written only when the folder already exists and the file is
            // missing, so a fresh install without storage access skips this step.
            if (dest.exists()) {
                if (!fileIsExists(mydata.imgpath + "/nn.jpg.ht")) {
                    drawableToFile(getActivity().getResources().getDrawable(R.drawable.nnimg), mydata.imgpath + "/nn.jpg.ht", Bitmap.CompressFormat.JPEG);
                }
            }
        }catch(Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

            // Copying the sample video reads a whole raw resource, so it runs on a new thread. It
            // is written only when the folder exists and the file is missing.
            if(dest.exists()) {
                if (!fileIsExists(mydata.imgpath + "/nn.mp4.ht")) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveToSDCard("nn.mp4.ht");
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    };

                    Thread tt = new Thread(runnable);
                    tt.start();
                }
            }
        try {
            // dbHelper must be created before selectuser and the later getdgvdata call, both of
            // which read it. selectuser fills mydata.username, userpass, usertime and
            // Constants.unionid from f_user.
            dbHelper = new DBHelper(getContext(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion);
            selectuser();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The update check and the config writes in update() run only when a network is available
        // and only before mydata.onstart has been set on first launch.
        if (mydata.isConnectIsNormal(getContext())) {
            try {
                if (!mydata.onstart) {
                    update();
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // First-launch login decision. With no saved name or password, the login activity opens
        // once, guarded by noopenapp, and this screen is backed out. With saved credentials and
        // userid still "0", logook contacts the server. Setting onstart here stops this from
        // repeating when the fragment is recreated.
        if (mydata.isConnectIsNormal(getContext())) {
            try {
                if (!mydata.onstart) {
                    mydata.onstart = true;
                    if(!mydata.wxlogook) {
                        if (TextUtils.isEmpty(mydata.username) || TextUtils.isEmpty(mydata.userpass)) {
                            if (!mydata.noopenapp) {
                                mydata.noopenapp = true;
                                startActivity(new Intent(getActivity(), mylogin.class));
                                getActivity().onBackPressed();
                            }
                        } else {
                            if ("0".equals(mydata.userid)) {
                                logook(mydata.username, mydata.userpass);
                            }
                        }
                    }
                }
                // One-shot re-login. The flag is cleared before logook is called, so a set
                // Constants.wxpayio triggers exactly one request even if this view is rebuilt.
                if (com.example.hengtaishipindongzuofenxi.wxapi.Constants.wxpayio) {
                    if (!TextUtils.isEmpty(mydata.username)) {
                        if (!TextUtils.isEmpty(mydata.userpass)) {
                            com.example.hengtaishipindongzuofenxi.wxapi.Constants.wxpayio = false;
                            logook(mydata.username, mydata.userpass);
                        }
                    }
                }
            }catch(Exception ex){
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        gridView = view.findViewById(R.id.gridView);
        lay = view.findViewById(R.id.lay);
        operate_back = view.findViewById(R.id.operate_back);
        tv_data_quantity = view.findViewById(R.id.tv_data_quantity);
        try {
            // An empty key loads every row. If the media folder is missing, the empty-state view
            // is forced afterwards, even when getData inserted the sample row.
            getdgvdata("");
            if(!dest.exists()){
                ll_notdata.setVisibility(View.VISIBLE);
                ll_so.setVisibility(View.GONE);

            }
        }catch(Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
        // Leaves delete mode. Clearing the shared flag and calling notifyDataSetChanged makes
        // every rebound cell hide its delete control, because getView reads mydata.isShowDelete.
        operate_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydata.isShowDelete = false;
                lay.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        // Forwards to the add button, so the empty-state link goes through the same limit and
        // permission checks. actionA is assigned just below, which is in time because clicks
        // happen only after onCreateView returns.
        view.findViewById(R.id.tv_clickadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionA.performClick();
            }
        });
        actionA=view.findViewById(R.id.add_alarm);
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Free-tier limit reached; the toast includes mydata.novipadd.
                if (noaddvido){
                    Toast.makeText(getContext(), "\u514d\u8d39\u7248\u672c\u53ea\u80fd\u6dfb\u52a0"+mydata.novipadd+"\u6761\u6570\u636e", Toast.LENGTH_SHORT).show();
                    return;
                }
                // quanxianok is recomputed on every click from both runtime storage permissions,
                // not carried over from earlier checks.
                if( ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mydata.quanxianok=true;
                }else{
                    mydata.quanxianok=false;
                }
                // For the two brands that isMIUI matches, a dialog offers the permission request
                // and, on API 30 and above, the all-files settings screen. The dialog does not
                // block, so the folder check below runs at once and can set quanxianok to true
                // when the folder exists or mkdirs succeeds.
                if(isMIUI()){
                        new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d \u5141\u8bb8").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if(!Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }).create().show();


                    if (!dest.exists()) {
                        if (!dest.mkdirs()) {

                            new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d\u70b9\u51fb \u5141\u8bb8").setPositiveButton("\u5f00\u901a\u6743\u9650", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                }
                            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                        }else {
                            mydata.quanxianok=true;
                        }
                    }
                    else {
                        mydata.quanxianok=true;
                    }
                }
                // Storage not usable. If preference "quanxian" is "1", a request was already made
                // earlier, so the user is sent to the app's details settings instead. Otherwise
                // the positive button marks xuanzewenjian, tries the folder through imgpathiook
                // and records "1". Either way the click ends here without opening the chooser.
                if(!mydata.quanxianok) {
                    String strquanxian = getContext().getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE).getString("quanxian","");
                    if (strquanxian.equals("1")) {
                        new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u64cd\u4f5c\u6d41\u7a0b\uff1a\u6743\u9650\u2192(\u5b58\u50a8)\u6216(\u6587\u4ef6\u5a92\u4f53)\u2192\u5141\u8bb8").setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mIntent = new Intent();
                                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                mIntent.setData(Uri.fromParts("package", "com.example.hengtaishipindongzuofenxi", null));
                                startActivity(mIntent);
                            }
                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                        return;
                    }
                    new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d\u70b9\u51fb \u5141\u8bb8").setPositiveButton("\u5f00\u901a\u6743\u9650", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            xuanzewenjian = true;
                            imgpathiook();
                            getContext().getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE).edit().putString("quanxian","1").commit();
                        }
                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                    return;
                }
                else {
                    // On API 30 and above, all-files access is also required. Without it, the user
                    // is offered the system settings screen and the chooser is not opened.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if(!Environment.isExternalStorageManager()) {
                            new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d\u70b9\u51fb \u5141\u8bb8").setPositiveButton("\u5f00\u901a\u6743\u9650", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                            return;
                        }
                    }
                }
                // Reached only when the limit, permission and all-files checks have all passed;
                // the picked file comes back through onActivityResult.
                showFileChooser();
            }
        });
        // The record button needs camera and both storage permissions. If any is missing, it
        // offers the app settings screen and stops.
        view.findViewById(R.id.add_alarm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mydata.quanxianok = true;
                } else {
                    mydata.quanxianok = false;
                }

                if(!mydata.quanxianok) {
                    new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u672c\u673a\u4e0a\u7684\u89c6\u9891\u6587\u4ef6,\u8bf7\u7ed9\u5e94\u7528\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\u70b9\u51fb \u6743\u9650 \u5f00\u542f\u5217\u8868\u4e2d\u7684\u6743\u9650").setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            mIntent.setData(Uri.fromParts("package", "com.example.hengtaishipindongzuofenxi", null));
                            startActivity(mIntent);
                        }
                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                    return;
                }

                // A one-element array, so the anonymous listener can change the choice. mgd
                // becomes 1 only if the chosen label contains the marker substring, and only the
                // second item has it. With nothing picked, the default label stays and myvideo
                // receives videogd 0.
                final String[] chosenQuality = {"\u4f4e"};
                final String[] items = {"\u4f4e (\u89c6\u9891\u8f83\u5c0f,\u5feb)", "\u9ad8 (\u89c6\u9891\u8f83\u5927,\u53ef\u80fd\u4f1a\u5361)"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setIcon(R.drawable.ico);
                dialog.setTitle("\u89c6\u9891\u5f55\u5236\u7684\u753b\u8d28,\u624b\u673a\u6162\u5efa\u8bae\u662f\u666e\u901a")
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                chosenQuality[0] = items[which];
                            }
                        }).setPositiveButton("\u5f00\u59cb", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int mgd = chosenQuality[0].indexOf("\u8f83\u5927") != -1 ? 1 : 0;
                        Intent intent = new Intent(getActivity(), myvideo.class);
                        intent.putExtra("videogd", mgd);
                        startActivity(intent);
                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        // Marks that the view setup above has finished.
        logok=true;
        try {
            // Deletes the whole frame cache folder on a background thread. This runs only while
            // mydata.onstart is still false, and the network branch above sets it, so here it
            // happens only when that branch did not run.
            if (!mydata.onstart) {
                String frametojpgurl = mydata.imgpath + "/frametojpg";
                File files = new File(frametojpgurl);
                if (files.exists()) {
                    Thread threadII = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mydata.deleteFile(frametojpgurl);
                        }
                    });
                    threadII.start();
                }
            }
        }catch(Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }


        // Each text change rebuilds the list and a new adapter through getdgvdata, filtered by
        // name.
        ett_key=view.findViewById(R.id.ett_key);
        ett_key.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s,int start,int before,int count){

            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after){

            }
            public void afterTextChanged(Editable s){
                // 根据输入框的值查询数据库并刷新列表
                getdgvdata(ett_key.getText().toString());
            }
        });
        // Set here whatever happened above, so the first-launch-only steps are skipped from now
        // on.
        mydata.onstart = true;
        setHasOptionsMenu(true);

        // The avatar is fetched only when WXlog.png is missing and a head image URL is known.
        // download runs on the calling thread, and the empty catch swallows any exception from it.
        File wxlogos =new File(mydata.imgpath+"/WXlog.png");
        if(!wxlogos.exists()) {
            try {
                if (!TextUtils.isEmpty(mydata.headimgurl)) {
                    download(mydata.headimgurl);
                }
            } catch (Exception ex) {}
        }
        // The JDBC query blocks, so it runs on its own thread. Its result goes into mydata.list88
        // and the return value is ignored.
        if(isConnectIsNormal()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getsqldb_content2();
                }
            });
            thread.start();
        }
        // Stored banner settings replace the in-memory ones only when the text key exists. A null
        // from getUserConfig keeps whatever mydata already holds. The same pattern repeats for
        // banners 2 and 3 and for web_testIO.
        try {
            String gg1txS= mydata.getUserConfig(getActivity(),"gg1tx");
            if (null !=gg1txS){
                mydata.gg1tx=gg1txS;
                mydata.gg1txcolor= mydata.getUserConfig(getActivity(),"gg1txcolor");
                mydata.gg1txsizp= mydata.getUserConfig(getActivity(),"gg1txsizp");
                mydata.gg1txh= mydata.getUserConfig(getActivity(),"gg1txh");
                mydata.gg1txclick= mydata.getUserConfig(getActivity(),"gg1txclick");
            }
        }catch (Exception ex){}
        try {
            String gg2txS= mydata.getUserConfig(getActivity(),"gg2tx");
            if (null !=gg2txS){
                mydata.gg2tx=gg2txS;
                mydata.gg2txcolor= mydata.getUserConfig(getActivity(),"gg2txcolor");
                mydata.gg2txsizp= mydata.getUserConfig(getActivity(),"gg2txsizp");
                mydata.gg2txh= mydata.getUserConfig(getActivity(),"gg2txh");
                mydata.gg2txclick= mydata.getUserConfig(getActivity(),"gg2txclick");
            }
        }catch (Exception ex){}
        try {
            String gg3txS= mydata.getUserConfig(getActivity(),"gg3tx");
            if (null !=gg3txS){
                mydata.gg3tx=gg3txS;
                mydata.gg3txcolor= mydata.getUserConfig(getActivity(),"gg3txcolor");
                mydata.gg3txsizp= mydata.getUserConfig(getActivity(),"gg3txsizp");
                mydata.gg3txh= mydata.getUserConfig(getActivity(),"gg3txh");
                mydata.gg3txclick= mydata.getUserConfig(getActivity(),"gg3txclick");
            }
        }catch (Exception ex){}
        try {
            String web_test= mydata.getUserConfig(getActivity(),"web_testIO");
            if (null !=web_test){
                mydata.web_testIO=web_test;
            }
        }catch (Exception ex){}

        try {
            tv_ad1 = view.findViewById(R.id.tv_ad1);
            LL_gg_tv1 = view.findViewById(R.id.LL_gg_tv1);
            tv_ad2 = view.findViewById(R.id.tv_ad2);
            LL_gg_tv2 = view.findViewById(R.id.LL_gg_tv2);
            // Banner 1 appears only when its text is not empty, is not "no", and web_testIO is
            // "yes". Text with a "/" after the first character is split into variants. One is
            // picked by mydata.getNum with the variant count, so "A/B/C" gives three candidates. A
            // leading "/" alone does not split.
            if (!mydata.gg1tx.isEmpty() && !mydata.gg1tx.equals("no")) {
                if (mydata.web_testIO.equals("yes")) {
                    LL_gg_tv1.setVisibility(View.VISIBLE);

                    String txtgg="";
                    txtgg= mydata.gg1tx;
                    if (mydata.gg1tx.indexOf("/")>0) {
                        String rx = "/";
                        String[] str_gg = mydata.gg1tx.split(rx);
                        txtgg=str_gg[mydata.getNum(str_gg.length)];
                    }
                    tv_ad1.setText(txtgg);

                    // The size string must parse as a float. A NumberFormatException, like a bad
                    // color in Color.parseColor, jumps to the outer catch and skips the rest of
                    // this block, including banner 2 and both click listeners.
                    tv_ad1.setTextSize(Float.parseFloat(mydata.gg1txsizp));
                    txtgg="";
                    if (!mydata.gg1txcolor.isEmpty()) {
                        if (mydata.gg1txcolor.indexOf("/")>0) {
                            String rx = "/";
                            String[] str_gg = mydata.gg1txcolor.split(rx);
                            txtgg=str_gg[mydata.getNum(str_gg.length)];
                        }else{
                            txtgg=mydata.gg1txcolor;
                        }
                    }
                    if (!txtgg.isEmpty()) {
                        tv_ad1.setTextColor(Color.parseColor(txtgg));
                    }
                }
            }
            // The click listener is attached even when the banner stays hidden. It opens
            // MainActivity_webgg with the configured URL under "weburl".
            tv_ad1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainfu=new Intent();
                    mainfu.putExtra("weburl",mydata.gg1txclick);
                    mainfu.setClass(getActivity(), MainActivity_webgg.class);
                    startActivity(mainfu);
                }
            });


            // Banner 2 follows the same rules as banner 1, with its own text, size, color and
            // click settings.
            if (!mydata.gg2tx.isEmpty() && !mydata.gg2tx.equals("no")) {
                if (mydata.web_testIO.equals("yes")) {
                    LL_gg_tv2.setVisibility(View.VISIBLE);
                    String txtggII="";
                    txtggII=mydata.gg2tx;

                    if (mydata.gg2tx.indexOf("/")>0) {
                        String rx = "/";
                        String[] str_gg = mydata.gg2tx.split(rx);
                        txtggII=str_gg[mydata.getNum(str_gg.length)];
                    }
                    tv_ad2.setText( txtggII);

                    tv_ad2.setTextSize(Float.parseFloat(mydata.gg2txsizp));
                    txtggII="";
                    if (!mydata.gg2txcolor.isEmpty()) {
                        if (mydata.gg2txcolor.indexOf("/")>0) {
                            String rx = "/";
                            String[] str_gg = mydata.gg2txcolor.split(rx);
                            txtggII=str_gg[mydata.getNum(str_gg.length)];
                        }else{
                            txtggII = mydata.gg2txcolor;
                        }
                    }
                    if (!txtggII.isEmpty()) {
                        tv_ad2.setTextColor(Color.parseColor(txtggII));
                    }
                }
            }
            tv_ad2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainfu=new Intent();
                    mainfu.putExtra("weburl",mydata.gg2txclick);
                    mainfu.setClass(getActivity(), MainActivity_webgg.class);
                    startActivity(mainfu);
                }
            });

        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Loads the current user's training plan rows from the remote database into the shared
     * mydata.list88, newest x_id first. Each x_trainingtime must be yyyy-MM-dd. Its month comes
     * from Calendar as a zero-based index, so the +1 turns index 2 into month 3 before the
     * DayAndPrice is built. It returns 2 on success and 0 on any exception. The list is cleared
     * only after the query runs, so a failed connection leaves the old entries in place.
     */
    public static int getsqldb_content2(){
        try {
            String sqluserPwd=mydata.sqluserPwd1+mydata.sqluserPwd2+mydata.sqluserPwd3;
            Connection conn= DriverManager.getConnection(mydata.dbURL,mydata.sqluserName,sqluserPwd);
            String sql = "Select * from  [u_xunlian]  where x_uid=? order by x_id desc" ;
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, mydata.userid);
            ResultSet rs = stmt.executeQuery();
            mydata.list88.clear();
            while(rs.next()){
                String type=rs.getString("x_type");
                String trainingTime = rs.getString("x_trainingtime");
                String planId = rs.getString("x_id");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(trainingTime);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(java.util.Calendar.YEAR);
                int month = calendar.get(java.util.Calendar.MONTH) + 1;
                int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                DayAndPrice plan = new DayAndPrice(type,year,month,day,planId);
                mydata.list88.add(plan);
            }
            rs.close();
            stmt.close();
            conn.close();
            return 2;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
    }
    /**
     * True when the system reports an active network that is available. This does not check that
     * any server is reachable.
     */
    private boolean isConnectIsNormal() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i("通了没！", "当前网络名称：" + name);
            return true;
        } else {
            Log.i("通了没！", "没有可用网络");
            return false;
        }
    }
    /**
     * Saves the image at imgurl as WXlog.png in the media folder. The early return when the file
     * exists means the append-mode stream always starts on a new file. Data is copied in 1 KB
     * chunks, and IO errors are only logged.
     */
    private void download(String imgurl){
        File file = new File( mydata.imgpath+"/","WXlog.png");
        if(file.exists()){
            Log.e("ContentValues","file is existed");
            return;
        }
        if(file.exists()) {
            if (file.delete()) {
                file = new File(mydata.imgpath + "/", "WXlog.png");
                Log.e("ContentValues","download 111111");
            }
        }
        Log.e("ContentValues","download start");
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            URL url = new URL(imgurl);
            InputStream is = url.openStream();
            FileOutputStream outputStream = new FileOutputStream(file,true);
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            is.close();
            outputStream.close();
            return;

        } catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_area,menu);

    }

    /**
     * The add item reuses the add button's click logic, with all its checks. The plan item opens
     * jihuabiao. Every item, even an unknown one, reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_product_add:
                actionA.performClick();
                break;
            case R.id.menu_item_xunlianjihua:

                startActivity(new Intent(getActivity(), jihuabiao.class));
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Copies the raw resource into a file of the given name in the media folder, replacing any
     * existing file. The whole resource is buffered in memory through a 10-byte read loop and then
     * written in one call. Callers run it on a worker thread.
     */
    public void saveToSDCard(String fileName) throws Throwable {
        try {
        InputStream inputStream = this.getResources().openRawResource(R.raw.p);
        File file = new File(mydata.imgpath, fileName);
        FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[10];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            fos.write(bos.toByteArray());
            bos.close();
        inputStream.close();
        fos.flush();
        fos.close();
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Writes the drawable as an image at quality 100, first deleting any existing file. The cast
     * means only a BitmapDrawable works. Any other type throws ClassCastException, which the
     * IOException catch does not handle, so it reaches the caller's catch.
     */
    public void drawableToFile(Drawable drawable, String path, Bitmap.CompressFormat complessFomat) {
        if (drawable == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            ((BitmapDrawable) drawable).getBitmap().compress(complessFomat, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取指定路径的文件
     *
     * @param path //文件路径及文件名
     * @return 返回文件是否存在
     */
    public boolean fileIsExists(String path) {
        // Any exception while checking, such as a null path in the File constructor, also yields
        // false.
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 在SD卡上创建文件,可以是文件夹或文件
     *
     * @param dirPath
     * @param fileName 可以是文件夹路径，也可以是文件夹路径+文件名
     * @return
     */
    public File makeFilePath(String dirPath, String fileName) {
        // The path is formed by plain concatenation, so dirPath must end with a separator: "/a/b/"
        // plus "c.txt". The returned File is not null even when createNewFile fails; it is null
        // only if construction itself threw.
        File file = null;
        makeRootDirectory(dirPath);
        try {
            file = new File(dirPath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * @param filePath 文件夹路径
     */
    public static void makeRootDirectory(String filePath) {
        // mkdir creates only the last folder level, so the parent must already exist. Failures are
        // only logged.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
    /**
     * Logs in against the web user endpoint and, on success, fills the shared mydata user fields.
     * It refuses an empty name or password, and a password shorter than 6 characters, before doing
     * any network work. The request and response parsing run on a new thread, and UI feedback goes
     * through runOnUiThread.
     */
    private void logook(String username, String userpass) {
        String webuserhttpS=mydata.webuserhttp;

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass))
        {
            if (userpass.length() < 6)
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle("\u63d0\u793a")
                        .setIcon(R.drawable.ic_baseline_person_24)
                        .setMessage("\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d\u3002")
                        .create()
                        .show();
                return;
            }
            // The device id, device model and app version name are sent together with the
            // credentials.
            String deviceId = DeviceIdUtil.getDeviceId(getActivity());
            String model = Build.MODEL; // 手机型号
            String str_url=null;
            String str2 = userpass;
            // UTF-8 is always supported, so the catch is not expected to run. If it did, str_url
            // would stay null and "null" would be sent.
            try {
                str_url = URLEncoder.encode(username, "utf-8");
                str2 = URLEncoder.encode(userpass, "utf-8");
                model = URLEncoder.encode(model, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String bb = "";
            try {
                // bb stays "" if the package lookup fails. versionCode is read but only
                // versionName is sent.
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo("com.example.hengtaishipindongzuofenxi", PackageManager.GET_CONFIGURATIONS);
                int versionCode = pi.versionCode;
                bb = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The parameters are appended with "&" directly to mydata.webuserhttp, so that base
            // string is used exactly as given.
            final String myurl1 =webuserhttpS+"&username="+str_url+"&userpass="+str2+"&pcname="+model+"&unionid="+com.example.hengtaishipindongzuofenxi.wxapi.Constants.unionid+"&macstr="+deviceId+"&bb="+bb;


            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        final URL url = new URL(myurl1);
                        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET"); //请求方式，必须为大写
                        connection.setConnectTimeout(5000);//连接超时
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                        // Only HTTP 200 is handled. Any other status ends the thread silently,
                        // with nothing shown and no fields changed.
                        if (200 == connection.getResponseCode())//请求就绪
                        {
                            InputStream is = connection.getInputStream();
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(is, "UTF-8"));
                            String line = null;
                            StringBuilder builder = new StringBuilder();
                            while ((line = br.readLine()) != null) {
                                builder.append(line);
                            }
                            String userlifes = builder.toString();
                            // The server reply is plain text with marker-delimited fields.
                            // getInsideString takes the text between a start marker and an end
                            // marker, here "errorstr" and "enderr".
                            String regdate= mydata.getInsideString(userlifes,"errorstr","enderr");
                            // Login counts as successful when the extracted status contains either
                            // of the two marker phrases. The second phrase still loads the fields,
                            // with regio computed from regdate below.
                            if(regdate.indexOf("登录成功")!=-1||regdate.indexOf("软件到期")!=-1){
                                mydata.userid = mydata.getInsideString(userlifes, "uid", "endu2id");
                                mydata.username = username;
                                mydata.user_regtime = mydata.getInsideString(userlifes, "regtime", "endregtime");
                                mydata.user_regendtime = mydata.getInsideString(userlifes, "regendtime", "endtimereg");
                                mydata.user_retaction = mydata.getInsideString(userlifes, "tcname", "endtcuid");
                                mydata.regdate = mydata.getInsideString(userlifes, "regdate", "enddata");
                                mydata.regio_quan = mydata.getInsideString(userlifes, "shangwubanben", "swend");
                                mydata.buyio = mydata.getInsideString(userlifes, "mianfei", "endmianfei");
                                mydata.shizhang = mydata.getInsideString(userlifes, "shizhang", "endshizhang");
                                mydata.tcname = mydata.getInsideString(userlifes, "tcname", "endtc");
                                mydata.web_testIO = mydata.getInsideString(userlifes, "testIO", "endtest");
                                mydata.web_user_number = mydata.getInsideString(userlifes, "myu_numberstart", "myendu_number");
                                // regdate must be an integer. A value of zero or more means the
                                // registration is active. "-3", for example, sets regio false and
                                // appends the expired suffix to the two display strings. A
                                // non-numeric value throws and is shown by the catch as a toast.
                                int regdateint = Integer.parseInt(mydata.regdate);
                                mydata.regio = regdateint >= 0 ? true : false;
                                if (!mydata.regio) {
                                    mydata.user_retaction = mydata.user_retaction + "(\u8fc7\u671f)";
                                    mydata.user_regendtime = mydata.user_regendtime + "(\u8fc7\u671f)";
                                }
                                // When buyio is "false", full access is granted whatever regdate
                                // said: regio becomes true and regio_quan "True".
                                if (mydata.buyio.equals("false")) {
                                    mydata.regio = true;
                                    mydata.regio_quan = "True";
                                }
                                // web_testIO is saved so the next onCreateView can restore it
                                // before deciding on the banners. Refreshdata tells other code
                                // that the user fields changed.
                                mydata.saveUserConfig(getActivity(), "web_testIO", mydata.web_testIO);
                                mydata.Refreshdata = true;
                            } else if (userlifes.toString().indexOf("\u5bc6\u7801\u9519\u8bef") != -1) {
                                suser("","");
                                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\u3002", Toast.LENGTH_LONG).show());
                            } else if (userlifes.toString().indexOf("errorstr") != -1) {
                                final String errstr= mydata.getInsideString(userlifes,"errorstr","enderrr");
                                getActivity().runOnUiThread(() -> {
                                if(errstr.indexOf("同时在线人数") != -1) {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                    builder2.setTitle("提示");
                                    builder2.setMessage(errstr);
                                    builder2.setIcon(android.R.drawable.ic_dialog_info);
                                    builder2.setCancelable(false);
                                    builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    });
                                    builder2.show();
                                } else {
                                    Toast.makeText(getActivity(), errstr, Toast.LENGTH_LONG).show();
                                }
                                });
                            } else {
                                // A reply with no known marker is shown raw.
                                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), userlifes.toString(), Toast.LENGTH_LONG).show());
                            }
                            br.close();
                            connection.disconnect();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show());
                    }
                }
            };
            thread.start();
        } else {
            Toast.makeText(getActivity(), "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Saves a name and password in f_user. When a row with that name exists, the update uses an
     * empty where clause, which applies to every row of the table. Otherwise a new row is
     * inserted. selectuser keeps whichever row its cursor returns last, so these rows decide what
     * the next start logs in with.
     */
    public void suser( String uname, String upass){
        DBHelper dbhelp= new DBHelper(getActivity(),"hengtaishipindongzuofenxi.db",null,mydata.dataversion);
        SQLiteDatabase db = dbhelp.getWritableDatabase();

        Cursor cursor = db.query("f_user", null,
                "u_name=?",
                new String[] {uname   }, null, null, null);
        if(null!=cursor&&cursor.getCount()>=1) {
            ContentValues values = new ContentValues();
            values.put("u_name", uname );
            values.put("u_pass", upass );
            db.update("f_user", values,"",null);
            cursor.close();
        }else{
            ContentValues values = new ContentValues();
            values.put("u_name", uname );
            values.put("u_pass", upass );
            db.insert("f_user", null, values);
        }
        db.close();
    }
    /**
     * Reads f_user and copies each row into the shared mydata fields and Constants.unionid, so
     * only the last row the cursor returns remains. An empty table leaves the previous values
     * unchanged.
     */
    public void selectuser(){
        try {
            //创建一个写数据库对象 可对数据进行查询操作
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            //通过sql语句进行查询
            String sql = "select u_name,u_pass,u_time,unionid from f_user";
            //执行查询语句
            Cursor cursor = db.rawQuery(sql, null);

            if(null==cursor) return;
            while(cursor.moveToNext()){
                mydata.username = cursor.getString(0);
                mydata.userpass = cursor.getString(1);
                mydata.usertime = cursor.getString(2);
                com.example.hengtaishipindongzuofenxi.wxapi.Constants.unionid = cursor.getString(3);
            }
            cursor.close();
            db.close();
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Resets dataList before getData runs, because getData appends to that field and returns it.
     * The new adapter therefore holds the same list object that addvideo and the delete dialog
     * later change. The empty-state view and the search bar switch according to the final size.
     */
    public void getdgvdata(String key){
        try {
            dataList = new ArrayList<>();
            adapter = new VideoAdapter(getActivity(), getData(key));
            gridView.setAdapter(adapter);
            if (dataList.size()>0){
                ll_notdata.setVisibility(View.GONE);
                ll_so.setVisibility(View.VISIBLE);
            }
            else{
                ll_notdata.setVisibility(View.VISIBLE);
                ll_so.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Queries the video table newest first by video_id. A non-empty key becomes a LIKE pattern
     * wrapped in "%", so "run" matches "morning run 2". A "%" or "_" typed by the user acts as a
     * wildcard.
     */
    private List<Map<String, Object>> getData(String key) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String selection = null;
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(key)){
                selection = "video_name LIKE ?";
                selectionArgs = new String[]{"%" + key + "%"};
            }
            Cursor cursor =  db.query(
                    "hengtaishipindongzuofenxi",//表名
                    null,//列
                    selection,//条件
                    selectionArgs,//条件参数
                    null,//分组语句
                    null,//分组条件
                    "video_id desc"//排序
            );
            // No rows: with a search key, the empty list is returned. Without one, the sample row
            // is inserted and returned as the only entry, so an empty library always shows the
            // sample. It is inserted whether or not its files exist yet.
            if(null==cursor||!(cursor.getCount()>=1)) {
                if (!TextUtils.isEmpty(key))
                    return dataList;
                // 没有数据时插入一条示例视频
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date date = new Date(System.currentTimeMillis());

                db = dbHelper.getWritableDatabase();
                ContentValues values =new ContentValues();
                values.put("video_name","呼吸在相伴，心跳在追随");
                values.put("video_size","7430");
                values.put("video_time",format.format(date));
                values.put("video_imgsrc","nn.jpg.ht");
                values.put("video_src","nn.mp4.ht");
                db.insert("hengtaishipindongzuofenxi", null, values);
                // last_insert_rowid() belongs to this connection. The FROM clause repeats it once
                // per table row, so the first row holds the new id. -1 remains if the cursor is
                // empty.
                Cursor idCursor = db.rawQuery("select last_insert_rowid() from hengtaishipindongzuofenxi", null);
                int id = - 1;
                if (idCursor.moveToFirst()) {
                    id = idCursor.getInt(0);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("image",mydata.imgpath+ "/" +"nn.jpg.ht");
                map.put("video_name", "呼吸在相伴，心跳在追随");
                map.put("tv_time",format.format(date));
                map.put("tv_size", mydata.mmtotime2(7430L));
                map.put("tv_videoid", id);
                map.put("tv_videourl", "nn.mp4.ht");
                map.put("tv_videoimgurl", "nn.jpg.ht");
                dataList.add(0,map);
                // getdgvdata assigns the new adapter only after getData returns, so this notifies
                // the previous adapter. On the first load adapter is still null, and the exception
                // is swallowed.
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {}

            }else{
                // For unregistered users, i counts loaded rows and the loop stops once i reaches
                // novipadd. With novipadd "3", three rows load and i ends at 3. When rows run out
                // first, i ends at the row count plus one, so 2 rows give i 3.
                int i=1;
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("image",mydata.imgpath+ "/" +cursor.getString(cursor.getColumnIndex("video_imgsrc")));
                    map.put("video_name", cursor.getString(cursor.getColumnIndex("video_name")));
                    map.put("tv_time",cursor.getString(cursor.getColumnIndex("video_time")));
                    // video_size must be a numeric string; parseInt failures fall to the catch
                    // below, which shows a toast and returns the rows loaded so far.
                    map.put("tv_size", mydata.mmtotime2( Integer.parseInt( cursor.getString(cursor.getColumnIndex("video_size")) )));
                    map.put("tv_videoid", cursor.getString(cursor.getColumnIndex("video_id")));
                    map.put("tv_videourl",cursor.getString(cursor.getColumnIndex("video_src")));
                    map.put("tv_videoimgurl",cursor.getString(cursor.getColumnIndex("video_imgsrc")));
                    dataList.add(map);
                    if (!mydata.regio ) {
                        if (i >= Integer.parseInt(mydata.novipadd)) {
                            break;
                        }
                        i++;
                    }
                }
                // The total count shows every matching row in the cursor, including those the free
                // limit did not load.
                if(mydata.regio) {
                    tv_data_quantity.setText("\u5171:" + cursor.getCount() + "\u6761\u6570\u636e");
                }else{
                    // The add button is blocked once i exceeds novipadd minus one. With novipadd
                    // "3", both traces above give i 3, which is greater than 2, so the flag is
                    // set.
                    if(i>Integer.parseInt(mydata.novipadd)-1)
                        noaddvido=true;
                    tv_data_quantity.setText("\u514d\u8d39\u7248\u672c\u53ea\u52a0\u8f7d:"+mydata.novipadd+"\u6761 / \u5171:" + cursor.getCount() + "\u6761\u6570\u636e");
                }
                cursor.close();
                db.close();
            }
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }


        return dataList;
    }

    /**
     * True when the lowercased Build.BRAND equals either of two fixed names, and false on any
     * exception. Callers use it to pick the permission dialog and the picker intent.
     */
    public static boolean isMIUI(){
        try {
                boolean is2 = Build.BRAND.toLowerCase().equals("xiaomi");
                return  ( Build.BRAND.toLowerCase().equals("redmi") ||   is2);
        }catch(Exception ex){
                return false;
        }
    }
    /**
     * Binds the row maps from getData and addvideo to grid cells. It is an inner class, so its
     * listeners reach the fragment's lay, adapter and dbHelper. Its dataList is the list object
     * passed in, the same one the fragment holds when getdgvdata builds it.
     */
    public class VideoAdapter extends BaseAdapter {
        private List<Map<String, Object>> dataList = new ArrayList<>();
        private Context mContext;

        @Override
        public long getItemId(int position) {
            return position;
        }

        public VideoAdapter(Context mContext, List<Map<String, Object>> dataList) {
            this.mContext = mContext;
            this.dataList = dataList;
        }
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        /**
         * getView shows or hides the delete control from mydata.isShowDelete, not from this field.
         */
        private boolean isShowDelete;//显示/隐藏删除按钮
        /**
         * Binds one cell with the usual ViewHolder reuse. Each map must hold image, video_name,
         * tv_time, tv_size, tv_videoid, tv_videourl and tv_videoimgurl. A missing key throws
         * inside the try, shows a toast and returns the cell partly bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.gridviewitem, null);

                    holder.mimage = convertView.findViewById(R.id.image);
                    holder.mdel = convertView.findViewById(R.id.tv_more);
                    holder.mTextView = convertView.findViewById(R.id.vidername);
                    holder.tv_time = convertView.findViewById(R.id.tv_time);
                    holder.tv_size = convertView.findViewById(R.id.tv_size);
                    holder.video_src =convertView.findViewById(R.id.tv_videourl);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final Map<String, Object> mape = dataList.get(position);
                String vidrpath = mape.get("tv_videourl").toString();
                final String vidrname = mape.get("video_name").toString();

                holder.mTextView.setText(vidrname);
                holder.tv_time.setText(mape.get("tv_time").toString());
                holder.tv_size.setText(mape.get("tv_size").toString());
                final String videid = mape.get("tv_videoid").toString();
                final String vidrpathimg = mape.get("tv_videoimgurl").toString();

                // The thumbnail is decoded from disk on every bind. A missing file is only logged,
                // so the bind continues.
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(mape.get("image").toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                if (fis != null) fis.close();
                holder.mimage.setImageBitmap(bitmap);
                // Opening a video passes several gates in order: a pending update notice, a
                // fast-click guard, the storage permissions, all-files access on API 30 and above,
                // and the permission dialogs. Then comes delete mode, where a tap does nothing,
                // and finally the sample-file restore.
                holder.mimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While mydata.upio contains "yes" and an update string is set, a dialog
                        // is shown and no video opens.
                        if (mydata.upio.contains("yes")) {
                            if (!TextUtils.isEmpty(mydata.upstr)) {
                                new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(R.drawable.ico).setMessage("有新版本,请重新打开程序更新...").create().show();
                                return;
                            }
                        }
                        try {
                            // When Utils.isFastClick returns false, the click is ignored.
                            if (!Utils.isFastClick()) {
                                return;
                            }
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                mydata.quanxianok = true;
                            } else {
                                mydata.quanxianok = false;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Triggers only when the ordinary permissions are granted but
                                // all-files access is not. It marks quanxianok false and offers
                                // the settings screen.
                                if(!Environment.isExternalStorageManager() && mydata.quanxianok) {
                                    mydata.quanxianok=false;
                                    new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u80fd\u8bfb\u53d6\u6240\u6709\u6587\u4ef6\u6743\u9650,\u5426\u5219\u5c06\u4e0d\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d \u5141\u8bb8").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }).create().show();
                                    return;
                                }

                            }
                            if (!mydata.quanxianok) {
                                // When mydata.isXiaomi() is true, this extra dialog appears. Flow
                                // then continues into the next block, which shows another dialog,
                                // so two can stack.
                                if (mydata.isXiaomi()) {
                                    new AlertDialog.Builder(getActivity()).setMessage("\u5e94\u7528\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d \u5141\u8bb8").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                if(!Environment.isExternalStorageManager()) {
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    }).create().show();
                                }

                            }
                            // The same rule as the add button: after an earlier request, recorded
                            // as "1", the user is sent to the app settings; otherwise the
                            // permission is requested. Both paths return without opening the
                            // video.
                            if(!mydata.quanxianok) {
                                String strquanxian = getContext().getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE).getString("quanxian","");
                                if (strquanxian.equals("1")) {
                                    new AlertDialog.Builder(getActivity()).setMessage("\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u64cd\u4f5c\u6d41\u7a0b\uff1a\u6743\u9650\u2192(\u5b58\u50a8)\u6216(\u6240\u6709\u6587\u4ef6\u6743\u9650)\u2192\u5141\u8bb8").setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent mIntent = new Intent();
                                            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            mIntent.setData(Uri.fromParts("package", "com.example.hengtaishipindongzuofenxi", null));
                                            startActivity(mIntent);
                                        }
                                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                                    return;
                                }
                                new AlertDialog.Builder(getActivity()).setMessage("\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd,\n\n\u8bf7\u5728\u5f39\u51fa\u7684\u6743\u9650\u7a97\u53e3\u4e2d\u70b9\u51fb \u5141\u8bb8").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            if(!Environment.isExternalStorageManager()) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }).create().show();
                                return ;
                            }
                            if (mydata.isShowDelete) {
                            } else {
                                Bundle data = new Bundle();
                                data.putString("vidrid", videid);
                                data.putString("vidrname", vidrname);
                                data.putString("tv_videoimgurl", vidrpathimg);
                                data.putString("tv_videourl", vidrpath);
                                // The sample entry's files are recreated if missing. The video
                                // copy runs on a new thread, so the existence check just after it
                                // can still find no file and stop with a toast; a later tap finds
                                // the file.
                                if(vidrpath.equals("nn.mp4.ht")){
                                    File dest = new File(mydata.imgpath);
                                    if (!dest.exists()) {
                                        dest.mkdir();
                                    }
                                    if(dest.exists()) {
                                        if (!fileIsExists(mydata.imgpath + "/nn.jpg.ht")) {
                                            drawableToFile(getActivity().getResources().getDrawable(R.drawable.nnimg), mydata.imgpath + "/nn.jpg.ht", Bitmap.CompressFormat.JPEG);
                                        }
                                        if (!fileIsExists(mydata.imgpath + "/nn.mp4.ht")) {
                                            try {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            saveToSDCard("nn.mp4.ht");
                                                        } catch (Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                    }
                                                };

                                                Thread tt = new Thread(runnable);
                                                tt.start();
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }
                                    File src = new File(mydata.imgpath+"/"+vidrpath);
                                    if (!src.exists()) {
                                        Toast.makeText(getActivity(),  "视频文件不存在", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                // The player receives the id, display name and the stored image
                                // and video file names under the bundle keys set above.
                                Intent intent = new Intent(getActivity(), Activity_SurfaceView.class);
                                intent.putExtras(data);
                                try {
                                    // The progress dialog is kept in mydata.mDialog, created once
                                    // and reused. It is shown before the player starts, and errors
                                    // while showing it are ignored.
                                    if(mydata.mDialog==null) {
                                        mydata.mDialog = new ProgressDialog(getActivity());
                                        mydata.mDialog.setMessage("\u89c6\u9891\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u7b49......");
                                    }
                                    mydata.mDialog.show();
                                }catch (Exception ex){}
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage() + "\u6253\u5f00\u89c6\u9891327", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Every cell follows the shared flag, so toggling it and calling
                // notifyDataSetChanged shows or hides the delete control on all cells at once.
                holder.mdel.setVisibility(mydata.isShowDelete ? View.VISIBLE : View.GONE);
                //长按图片时显示/隐藏删除按钮
                holder.mimage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mydata.isShowDelete) {
                            mydata.isShowDelete = false;
                            lay.setVisibility(View.GONE);
                        } else {
                            mydata.isShowDelete = true;
                            lay.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        return false;
                    }

                });
                // A long press on the title does the same as on the image.
                holder.mTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mydata.isShowDelete) {
                            mydata.isShowDelete = false;
                            lay.setVisibility(View.GONE);
                        } else {
                            mydata.isShowDelete = true;
                            lay.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        return false;
                    }

                });

                // A tap on the title runs the image's click logic, with all its gates.
                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mimage.performClick();
                    }
                });

                // Deleting removes the database row by video_id, the thumbnail and video files,
                // and the two frame-cache folders named by the id. It then drops matching rows
                // from the list. Deleting the sample row also deletes its files; getData
                // re-inserts the row only when the table is empty and no search key is set.
                holder.mdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("确定删除?")
                                .setMessage(vidrname)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dbHelper.getWritableDatabase()
                                            .delete("hengtaishipindongzuofenxi","video_id =?",new String[]{videid});

                                        File imageFile = new File(mydata.imgpath +"/"+vidrpathimg);
                                        if(imageFile.exists()){
                                                imageFile.delete();
                                        }
                                        File videoFile = new File(mydata.imgpath +"/"+vidrpath);
                                        if(videoFile.exists()){
                                                videoFile.delete();
                                        }
                                        //删除frametojpg文件夹
                                        try {
                                            String frametojpgurl = mydata.imgpath+"/frametojpg/"+videid;
                                            File files = new File(frametojpgurl);
                                            if (files.exists()){
                                                mydata.deleteFile(frametojpgurl);
                                            }
                                        }catch (Exception exs){}
                                        //删除frametojpgB文件夹
                                        try {
                                            String frametojpgBurl = mydata.imgpath+"/frametojpgB/"+videid;
                                            File files = new File(frametojpgBurl);
                                            if (files.exists()){
                                                mydata.deleteFile(frametojpgBurl);
                                            }
                                        }catch (Exception exs){}
                                        // dataList here is the adapter's own field, the list
                                        // shared with the fragment. The iterator's remove is used
                                        // so the list is not changed underneath the loop.
                                        for (Iterator<Map<String, Object>> it = dataList.iterator(); it.hasNext(); ) {
                                            Map<String, Object> row =it.next();
                                            if (row.get("tv_videoid").toString().equals(videid))
                                                it.remove();
                                        }

                                        adapter.notifyDataSetChanged();
                                    }})
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消不做任何操作
                                    }
                                }).show();
                    }});
            }catch (Exception ex){
                // Exceptions during binding are shown as a toast with the adapter's context, and
                // the possibly partly bound view is still returned.
                Toast.makeText(mContext,ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }
        class ViewHolder {
            ImageView mimage;
            TextView mdel, mTextView, tv_time, tv_size,video_src;
        }

    }
    /**
     * Requests only the storage permissions not yet granted, in one call. It uses
     * REQUEST_CODE_WRITE_EXTERNAL_STORAGE, so the results fall outside the single case that
     * onRequestPermissionsResult handles.
     */
    private void GetPromission() {
        try {
            List<String> permissionList = GetPromissionList();

            if (!permissionList.isEmpty()) {
                String[] permissTemp = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissTemp[i] = permissionList.get(i);

                }
                ActivityCompat.requestPermissions(getActivity(), permissTemp, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Lists whichever of the read and write storage permissions are not granted; it is empty when
     * both are.
     */
    private List<String> GetPromissionList() {

        List<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        return permissionList;
    }
    /**
     * Opens a picker for video files after mydata.isExistSD and mydata.isGrantExternalRW both
     * pass. Each failure has its own toast. The result comes back in onActivityResult under
     * FILE_SELECT_CODE.
     */
    protected void showFileChooser() {
        if (mydata.isExistSD(getActivity(),getContext())) {
            if (mydata.isGrantExternalRW(getActivity())) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("video/*");
                // A VmPolicy built with no options enables no VM checks, and it replaces any
                // policy set before for the whole process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                try {
                    // For the brands isMIUI matches, the open-document intent is started directly.
                    // Elsewhere it is wrapped in a system chooser. No app to handle it gives a
                    // toast.
                    if (isMIUI()) {
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent3.setType("video/*");
                        startActivityForResult( intent3, FILE_SELECT_CODE);
                    } else {
                        startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u89c6\u9891\u6587\u4ef6"), FILE_SELECT_CODE);
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "\u4eb2\uff0c\u6728\u6709\u6587\u4ef6\u7ba1\u7406\u5668\u554a-_-!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542f\u8bfb\u5199\u6743\u9650", Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(getContext(), "\u8bf7\u7ed9\u7cfb\u7edf \u5185\u90e8\u5b58\u50a8 \u8bfb\u53d6\u6743\u9650", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Turns the picked URI into a file path, asks for a display name, then adds the video through
     * addvideo. Cancel still imports the file with an empty name, as does OK with a blank field,
     * so addvideo falls back to the file's own name. The path is kept in the field path, which
     * both dialog buttons read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        path=ContentUriUtil.getPath(getContext(), uri);
                        if (!TextUtils.isEmpty(path)) {
                            File dest = new File(mydata.imgpath);
                            try {
                                if (!dest.exists()) {
                                    dest.mkdirs();
                                }
                            }catch (Exception ex){}
                            // If the resolved path has an empty base name, or reading it throws,
                            // the path is resolved again through the media store's data column. A
                            // null result is then rejected with a toast.
                            try {
                            String videoName = getFileNameWithoutSuffix(new File(path));
                            if (TextUtils.isEmpty(videoName)){
                                path=getRealPathFromURI(getContext(),uri);
                            }
                            }catch (Exception ex) {
                                path = getRealPathFromURI(getContext(), uri);
                            }
                            if (TextUtils.isEmpty(path)) {
                                Toast.makeText(getContext(), "\u6587\u4ef6\u8def\u5f84\u89e3\u6790\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            File videoFile = new File(path);
                            final EditText inputServer = new EditText(getActivity());
                            String videoName = getFileNameWithoutSuffix(videoFile);
                            inputServer.setText(videoName);
                            inputServer.findFocus();
                            inputServer.selectAll();
                            inputServer.setSelectAllOnFocus(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("\u65b0\u540d\u79f0..").setView(inputServer).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            addvideo(path, "");
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String inputName = inputServer.getText().toString();
                                    addvideo(path, inputName);
                                }

                            });
                            builder.show();
                        } else {
                            Toast.makeText(getContext(), "\u6587\u4ef6\u8def\u5f84\u89e3\u6790\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "文件路径解析失败！", Toast.LENGTH_SHORT).show();
                    }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reads the file path from the media store's data column for the URI. Any failure, including a
     * null cursor or one with no rows, returns null. The cursor is closed in every case.
     */
    public String getRealPathFromURI(Context context,Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取不带扩展名的文件名
     */
    public static String getFileNameWithoutSuffix(File videoFile ) {
        // Cuts at the last dot, so "clip.final.mp4" gives "clip.final", "README" is returned
        // unchanged, and ".hidden" gives "".
        String fileName = videoFile.getName();
        int dot = fileName.lastIndexOf(".");
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }
    /**
     * Each character has code 65 plus a random value from 0 to 26. addvideo uses the result to
     * make thumbnail names differ.
     */
    public static String getLargeLetter(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = new Random(); // 初始化随机数
        for (int i = 0; i < length; i++) {
            sb.append((char) ( 65 + random.nextInt( 27 ) ) );
        }
        return sb.toString();
    }
    /**
     * Imports a video file. It reads the duration, copies the file into the media folder under a
     * generated name, saves a first-frame thumbnail, inserts the database row and puts the new row
     * at the front of the shared list. The duration is read before anything is copied, so a
     * missing or non-numeric duration aborts through the catch with nothing written.
     */
    public void addvideo(String file_path,String inputname){
        try{
            File videoFile = new File(file_path);
            // The extension is everything after the last dot, lowercased. A name without a dot
            // yields the whole name.
            String preffex = videoFile.getName().substring(videoFile.getName().lastIndexOf(".") + 1, videoFile.getName().length()).toLowerCase();
            String videoName = videoFile.getName();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

            Date date = new Date(System.currentTimeMillis());

            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(file_path);
            int videoSize = Integer.parseInt( retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION) );

            // The storage base is 8 characters from mydata.getSmallLetter plus the duration
            // digits, or the typed name when one is given. The typed name also becomes the display
            // name. The thumbnail becomes base plus 7 random characters plus ".jpg.ht". The video
            // becomes base plus a timestamp plus "." plus the extension plus ".ht", for example
            // base, timestamp and ".mp4.ht".
            String video_name = mydata.getSmallLetter(8) + videoSize;
            if (!TextUtils.isEmpty(inputname)) {
                videoName = inputname;
                video_name = videoName;
            }
            String imgname = video_name + getLargeLetter(7)+".jpg.ht";
            String videoname = video_name + getNumSmallLetter()+"."+preffex+".ht";
            String path2 = mydata.imgpath;
            //复制文件
            mydata.CopysdcardFile(file_path, path2+"/"+videoname);
            // Takes the frame nearest to time 1000 in the retriever's microsecond units. A
            // rotation other than "0" is applied to it, and a missing rotation value makes
            // parseInt throw into the catch, after the copy and before the insert.
            Bitmap bm = retriever.getFrameAtTime(1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            String videoOritation = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!"0".equals(videoOritation)) {
                bm = this.rotateBitmap(bm, Integer.parseInt(videoOritation));
            }
            File dest = new File(path2);
            // No thumbnail is saved when no frame was decoded. If the folder is missing and mkdir
            // fails, the import stops before the database insert.
            if(null!=bm) {
                if (!dest.exists()) {
                    if (dest.mkdir()) {
                        mydata.saveBitmap(bm, path2 + "/" + imgname);
                    }else {
                        Toast.makeText(getContext(), "文件路径创建失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else
                    mydata.saveBitmap(bm, path2 + "/" + imgname);
            }
            retriever.release();

            // video_size stores the duration, which getData later formats with mydata.mmtotime2,
            // and video_fangxiang is always 1. The new id is read the same way as in getData, with
            // "-1" as the fallback.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValuesVan = new ContentValues();
            contentValuesVan.put("video_name", videoName);
            contentValuesVan.put("video_size", videoSize);
            contentValuesVan.put("video_time",format.format(date));
            contentValuesVan.put("video_imgsrc", imgname);
            contentValuesVan.put("video_src", videoname);
            contentValuesVan.put("video_fangxiang", 1);
            db.insert("hengtaishipindongzuofenxi", null, contentValuesVan);

            Cursor idCursor = db.rawQuery("select last_insert_rowid() from hengtaishipindongzuofenxi", null);
            String vid = idCursor.moveToFirst() ? idCursor.getString(0) : "-1";
            Map<String, Object> map = new HashMap<>();
            map.put("image", mydata.imgpath + "/" + imgname);
            map.put("video_name", videoName);
            map.put("tv_time",format.format(date));
            map.put("tv_size",mydata.mmtotime2( videoSize ));
            map.put("tv_videoid", vid);
            map.put("tv_videourl",videoname);
            map.put("tv_videoimgurl",imgname);
            // Inserting at index 0 matches getData's newest-first order. Because the adapter holds
            // this same list, notifyDataSetChanged is enough to show the new row.
            dataList.add(0,map);
            adapter.notifyDataSetChanged();
            ll_notdata.setVisibility(View.GONE);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The pattern gives 18 digits. "SSSS" pads milliseconds to four digits, so 45 ms appears as
     * "0045". Names created within the same millisecond get the same value.
     */
    public static String getNumSmallLetter(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }
    /**
     * Read by handler when message 17 arrives; compressVideo sets it back to "", so such a message
     * then adds nothing.
     */
    String compressVideourl="";
    /**
     * issidok checks these two entries by index, read first and write second.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set once the exit button is pressed. After that, both exit-dialog buttons only show a
     * "please wait" toast.
     */
    public boolean exitio = false;
    /**
     * Created with the default constructor, so it uses the looper of the thread that creates the
     * fragment. Message 17 imports compressVideourl when it is not empty.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                if (!TextUtils.isEmpty(compressVideourl)) {
                    addvideo(compressVideourl,"");
                }
            }
        }
    };
    /**
     * Reads the input's rotation metadata, releases the retriever and clears compressVideourl. A
     * failure, such as an unreadable input, is only logged.
     */
    public void compressVideo(String inputurl) {
        try {
            final String compress_path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "hengtaishipindongzuofenxi";
            FFmpegMediaMetadataRetriever retrieverJJ = new FFmpegMediaMetadataRetriever();
            retrieverJJ.setDataSource(inputurl);
            String videoOritationJJ = retrieverJJ.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retrieverJJ.release();
            compressVideourl="";
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Returns the bitmap rotated by the given degrees. A 90-degree turn makes a 1920x1080 frame
     * 1080x1920. createBitmap can return the source itself, and the equals check keeps that object
     * from being recycled; otherwise the source is recycled. A null input returns null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap,float orientationDegree){
        if (bitmap==null){
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        if (resultBitmap.equals(bitmap)){
            return resultBitmap;
        }
        bitmap.recycle();
        return resultBitmap;
    }
    /**
     * Handles only requestCode 1. "quanxian" is stored as "1" before the result is read, so later
     * denials lead to the settings-screen dialog instead of a new request. Only the first
     * permission's result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case 1:
                        SharedPreferences.Editor editor =getContext().getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE).edit();
                        editor.putString("quanxian","1");
                        editor.commit();
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After a grant, the folder is created and the sample files seeded. If the
                        // grant came from the add button, the file chooser opens and the method
                        // returns. Otherwise MainActivity is started with id 1 and the current
                        // activity finishes.
                        imgpathiook();
                        boolean SDCardExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                        if (SDCardExist) {
                            File imgdir = new File(mydata.imgpath);
                            if (imgdir.exists() || imgdir.mkdirs()) {
                                try {
                                    if (dest.exists()) {
                                        if (!fileIsExists(mydata.imgpath + "/nn.jpg.ht")) {
                                            drawableToFile(getActivity().getResources().getDrawable(R.drawable.nnimg), mydata.imgpath + "/nn.jpg.ht", Bitmap.CompressFormat.JPEG);
                                        }
                                    }
                                }catch (Exception ex){
                                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    if (dest.exists()){
                                        if (!fileIsExists(mydata.imgpath+"/nn.mp4.ht")) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        saveToSDCard("nn.mp4.ht");
                                                    } catch (Throwable throwable) {
                                                        throwable.printStackTrace();
                                                    }
                                                }
                                            };

                                            Thread tt = new Thread(runnable);
                                            tt.start();
                                        }
                                    }
                                }catch (Exception ex){
                                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                if (xuanzewenjian) {
                                    xuanzewenjian = false;
                                    showFileChooser();
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("id", 1);//传递的int型数据
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        Toast.makeText(getActivity(), "\u53d7\u6743\u5931\u8d25,\u5e94\u7528\u4e0d\u80fd\u6b63\u5e38\u8fd0\u884c\u3002", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
    }

    /**
     * Gets the frame nearest to index from the retriever field. An IllegalArgumentException is
     * logged and null returned; other exceptions reach the caller.
     */
    private Bitmap GetFramePictures(long index) {
        Bitmap bitmap = null;
        try {
            bitmap = retriever.getFrameAtTime(index, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException ex) {
            Log.e("setFrameAtTimeWithView ERROR:", ex.toString(), ex);
        }
        return bitmap;
    }
    /**
     * Runs the permission refresh and UpdateManager.checkUpdate, then saves the 15 banner fields
     * to user config so the next onCreateView can restore them. It also stores three strings in
     * preferences and pushes NewAppWidget's text to the home-screen widget. Every exception is
     * swallowed.
     */
    private void update() {
       try {
           issidok();
           UpdateManager updateManager = new UpdateManager(getActivity());
           updateManager.checkUpdate();
               try {
                   mydata.saveUserConfig(getActivity(),"gg1tx",mydata.gg1tx);
                   mydata.saveUserConfig(getActivity(),"gg1txcolor",mydata.gg1txcolor);
                   mydata.saveUserConfig(getActivity(),"gg1txsizp",mydata.gg1txsizp);
                   mydata.saveUserConfig(getActivity(),"gg1txh",mydata.gg1txh);
                   mydata.saveUserConfig(getActivity(),"gg1txclick",mydata.gg1txclick);
                   mydata.saveUserConfig(getActivity(),"gg2tx",mydata.gg2tx);
                   mydata.saveUserConfig(getActivity(),"gg2txcolor",mydata.gg2txcolor);
                   mydata.saveUserConfig(getActivity(),"gg2txsizp",mydata.gg2txsizp);
                   mydata.saveUserConfig(getActivity(),"gg2txh",mydata.gg2txh);
                   mydata.saveUserConfig(getActivity(),"gg2txclick",mydata.gg2txclick);
                   mydata.saveUserConfig(getActivity(),"gg3tx",mydata.gg3tx);
                   mydata.saveUserConfig(getActivity(),"gg3txcolor",mydata.gg3txcolor);
                   mydata.saveUserConfig(getActivity(),"gg3txsizp",mydata.gg3txsizp);
                   mydata.saveUserConfig(getActivity(),"gg3txh",mydata.gg3txh);
                   mydata.saveUserConfig(getActivity(),"gg3txclick",mydata.gg3txclick);
               }catch (Exception ex){}
               SharedPreferences preferences = getActivity().getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
               // Each line opens its own editor and applies it on its own, so the three values are
               // written separately.
               preferences.edit().putString("autoreustr", mydata.autoreustr).apply();
               preferences.edit().putString("autoreustr2",  mydata.autoreustr2).apply();
               preferences.edit().putString("NewAppWidget",  mydata.NewAppWidget).apply();
               if (!TextUtils.isEmpty(mydata.NewAppWidget)) {
                   RemoteViews appWidget = new RemoteViews(getContext().getPackageName(), R.layout.new_app_widget);
                   // Each "/" in the widget text becomes a line break, so "a/b" shows on two
                   // lines.
                   appWidget.setTextViewText(R.id.appwidget_text, mydata.NewAppWidget.replace("/","\n"));
                   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext().getApplicationContext());
                   appWidgetManager.updateAppWidget(new ComponentName(getContext().getApplicationContext(), NewAppWidget.class), appWidget);
               }
       }catch (Exception ex){}
    }
    /**
     * Sets mydata.quanxianok to whether both entries of permissions are granted. A failure shows a
     * toast.
     */
    private void issidok() {
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                mydata.quanxianok=true;
            } else {
                mydata.quanxianok=false;
            }
        }catch (  Exception ex){
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether this app may request package installs; a null context gives false.
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        toInstallPermissionSettingIntent();
    }

    /**
     * Opens the settings screen for installing from unknown sources with request code 1.
     * onActivityResult handles only FILE_SELECT_CODE itself, so this result just goes on to super.
     */
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 1);
    }

    /**
     * Writes the map to the file "1guge" in the media folder with Java serialization, replacing
     * the file. The values must be Serializable; otherwise the exception is logged and the file
     * may be partly written. Both streams are closed in finally.
     */
    public void saveStorage2SDCard(HashMap<String, List<Object>> dm){
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            File files = new File(mydata.imgpath+"/1guge");
            fos = new FileOutputStream(files.toString());
            oos = new ObjectOutputStream(fos);
            oos.writeObject(dm);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            try {
                if (null != oos) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取存储的实体
     * @return
     */
    public HashMap<String,List<Object>> getStorageEntities(){
        // Returns the map read back from "1guge". When the file is missing or cannot be read or
        // cast, the map is empty.
        HashMap<String,List<Object>> map=new HashMap<String,List<Object>>();
        try {
            File file = new File(mydata.imgpath+"/1guge");
            if(file.exists()) {
                FileInputStream fis = new FileInputStream(file.toString());
                ObjectInputStream ois = new ObjectInputStream(fis);
                map = (HashMap<String, List<Object>>) ois.readObject();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return map;

    }

    /**
     * Writes the maps as text to a path under external storage. Each map becomes a JSONObject
     * string, and list.toString joins them as "[a, b]", which reads back as a JSON array. It
     * returns true whenever storage is mounted, even if the write threw. Bytes use the platform
     * default charset.
     */
    public boolean saveDataToSDcard(String path, List<HashMap<String, Object>> listData) {
        boolean isOK = false;
        File file = new File(Environment.getExternalStorageDirectory(), path);
        List<String> list = new ArrayList<String>();
        //转JSON
        for (int i = 0; i < listData.size(); i++) {
            JSONObject jsonObject = new JSONObject(listData.get(i));
            list.add(jsonObject.toString());
        }
        String s = list.toString();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                //存储list
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(s.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isOK = true;
        }
        return isOK;
    }
    /**
     * Reads a file written by saveDataToSDcard and rebuilds maps with only the "who" and "chat"
     * keys. The whole file is read in one call sized by available(). A read error is logged and
     * parsing is still attempted. An element missing either key throws JSONException, which ends
     * the loop and keeps the rows built so far.
     */
    public List<Map<String, Object>> getDataFromSDcard(String path) {
        //路径
        File file = new File(Environment.getExternalStorageDirectory(), path);
        //读文件内容
        String str = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            str = new String(buffer);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("读文件出错");
        }

        //转list
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        try {
            //转JSONArray
            JSONArray jsonArray = new JSONArray(str);
            //遍历
            if (jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //转JSONObject
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("who",jsonObject.get("who"));
                    map.put("chat",jsonObject.get("chat"));
                    listData.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("转化list出错");
        }
        return listData;
    }

    /**
     * The focus and key listener are set again on every resume, so the back key keeps reaching
     * this view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 获取焦点
        getFocus();
    }
    /**
     * Handles the back key on key release. In delete mode it only leaves that mode. Otherwise it
     * shows an exit dialog whose OK runs mydata.web_softexit and deletes the files in
     * mydata.delimglist on a worker thread. Then it posts message 17 to a handler made on the UI
     * thread, which finishes the activity and ends the process. Both paths consume the key.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {//返回键
                    if (mydata.isShowDelete) {
                        mydata.isShowDelete = false;
                        lay.setVisibility(View.GONE);
                        return true;
                    }
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View view = View.inflate(getActivity(), R.layout.update_dialog, null);
                        TextView tvTitle = view.findViewById(R.id.title_tv);
                        tvTitle.setText("");
                        ImageView myico = view.findViewById(R.id.imageView11);
                        TextView ev_text = view.findViewById(R.id.message_tv);
                        ev_text.setText("是否退出程序?");
                        Button notbtn = view.findViewById(R.id.not_btn);
                        notbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (exitio)
                                    Toast.makeText(getActivity(), "退出中,请稍等!", Toast.LENGTH_SHORT).show();
                                else
                                    mDialog.dismiss();
                            }
                        });
                        Button buexit;
                        buexit = view.findViewById(R.id.ok_btn);
                        buexit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (exitio)
                                    Toast.makeText(getActivity(), "退出中,请稍等!", Toast.LENGTH_SHORT).show();
                                else {
                                    // Created inside this click listener on the UI thread, so its
                                    // message runs there. finish, killProcess and System.exit then
                                    // run in that order.
                                    @SuppressLint("HandlerLeak") final Handler handlerexit = new Handler() {
                                        @Override
                                        public void handleMessage(@NonNull Message msg) {
                                            super.handleMessage(msg);
                                            if (msg.what == 17) {
                                                getActivity().finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                System.exit(0);
                                            }
                                        }
                                    };
                                    ev_text.setText("退出中,请稍等!");
                                    myico.setVisibility(View.GONE);
                                    notbtn.setVisibility(View.GONE);
                                    buexit.setVisibility(View.GONE);

                                    // Set before the worker starts, so pressing either button
                                    // again while the worker runs only shows the wait toast.
                                    exitio = true;
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            mydata.web_softexit(getContext());
                                            if (mydata.delimglist.size() > 0) {
                                                for (int i = 0; i < mydata.delimglist.size(); i++) {
                                                    String myfullfile = mydata.delimglist.get(i);
                                                    File file = new File(myfullfile);
                                                    if (file.exists())
                                                        file.delete();
                                                }
                                            }
                                            Message message = Message.obtain();
                                            message.what = 17;
                                            handlerexit.sendMessage(message);
                                        }
                                    };
                                    Thread tt = new Thread(runnable);
                                    tt.start();
                                }
                            }
                        });
                        // Kept in mDialog so the cancel button can dismiss this dialog.
                        mDialog = builder.setView(view).create();
                        mDialog.show();
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                    // 让这个事件结束
                    return true;
                }
                return false;
            }
        });
    }
}
