/*
 * Runs the login screen, where a user signs in with a username and password checked by a web
 * endpoint, or through WeChat authorization, and can open the service agreement and privacy texts
 * read from assets. A password login starts in the login button's click handler, which checks the
 * input and sets loggingIn. logook then builds a GET URL and fetches the reply on a worker thread.
 * The reply is parsed on the UI thread into static fields of mydata, and suser stores the
 * credentials locally. A Handler receiving message 17 finally resets the loading state and opens
 * MainActivity once loggedIn is set. The WeChat path only sets mydata.wxlogo and sends an auth
 * request; onResume later checks the flags it shares with the rest of the app.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.DialogUtil;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.SweetDialog;
import com.example.hengtaishipindongzuofenxi.wxapi.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class mylogin extends AppCompatActivity  {

    /**
     * Loading dialog created for each accepted login attempt; logook's early return and the
     * Handler both dismiss this instance, so it must be assigned before logook runs.
     */
    private SweetDialog dialog2;
    /**
     * Time of the last back press made while no username is saved; onKeyDown measures a 1000 ms
     * window from it.
     */
    private long mExitTime;
    /**
     * Minimum gap in milliseconds between accepted login clicks; clicks at 5000 ms and 5800 ms
     * give a gap of 800, which is not above 1000, so the second is rejected.
     */
    public static final long TIME_INTERVAL = 1000;
    /**
     * Starting at 0 makes the first click always pass, since the current epoch time is far more
     * than 1000 ms after 0.
     */
    private long mLastClickTime = 0;
    TextView tv_error;
    ImageButton wxlog;
    Button bu_ret;
    /**
     * True from the moment the loading dialog is shown until the attempt ends; it is cleared on a
     * too-short password, on an HTTP 200 reply, and again when the Handler gets message 17.
     */
    boolean loggingIn = false;
    /**
     * Set only on the UI thread when the reply carries a success marker; the Handler reads it to
     * decide whether to open MainActivity and finish.
     */
    boolean loggedIn= false;
    EditText tt_user;
    EditText tt_userpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylogin);
        setTitle("用户登录-" + this.getString(R.string.app_name));
          tv_error = findViewById(R.id.tv_error);
          tt_user = findViewById(R.id.tt_user);
          tt_userpass = findViewById(R.id.tt_pass);
        // Prefills the fields from the static mydata values so a returning user sees the last
        // saved credentials.
        if(!TextUtils.isEmpty(mydata.username)) tt_user.setText(mydata.username);
        if(!TextUtils.isEmpty(mydata.userpass)) tt_userpass.setText(mydata.userpass);

        bu_ret = findViewById(R.id.bu_ret);
        bu_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to MainActivity and finishes, so this screen is not left on the back stack.
                Intent intent = new Intent(mylogin.this, MainActivity.class);
                mylogin.this.startActivity(intent);
                mylogin.this.finish();
            }
        });

        TextView tv_Retrievepassword2 = findViewById(R.id.tv_Retrievepassword2);
        tv_Retrievepassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mylogin.this, Forgotpassword.class);
                startActivity(intent);
            }
        });


        TextView tv_yinsi = findViewById(R.id.tv_yinsi);
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset name comes from mydata.assetFileName("s"); initAssets returns null
                // when the asset cannot be opened, and the content view then shows nothing.
                String html_str = initAssets(mydata.assetFileName("s"));
                String title = "隐私政策";
                //加载自定义的布局文件
                View view = LayoutInflater.from(mylogin.this).inflate(R.layout.dialog_xieyi_yinsi_style, null);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(html_str);
                //alertdialog
                final AlertDialog dialog = new AlertDialog.Builder(mylogin.this).setView(view).show();

                // 设置宽高

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // 获取电话屏幕的长宽和高
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // The dialog is sized from the display: on a 1080x2340 screen it becomes 980 by
                // 2140 pixels.
                params.width = wm.getDefaultDisplay().getWidth() - 100;
                params.height = wm.getDefaultDisplay().getHeight() - 200;
                dialog.getWindow().setAttributes(params);
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                //设置按钮监听
                Button btn_cancle = (Button) view.findViewById(R.id.tv_cancle);

                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

        });
        TextView tv_xieyi= findViewById(R.id.tv_xieyi);
        try {
            // When mydata.isoppo() is true the separate privacy link is shown and the agreement
            // label is renamed; an exception here is shown as a toast instead of stopping
            // onCreate.
            if (mydata.isoppo()) {
                tv_yinsi.setVisibility(View.VISIBLE);
                tv_xieyi.setText("用户服务协议");
            }
        }catch (Exception e7){
            Toast.makeText(this, e7.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String html_str = initAssets(mydata.assetFileName("u"));
                String title = "用户服务协议及隐私政策";
                //加载自定义的布局文件
                View view = LayoutInflater.from(mylogin.this).inflate(R.layout.dialog_xieyi_yinsi_style, null);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(title);
                // Under the same check the title is shortened to match the label set in onCreate.
                if (mydata.isoppo()) {
                    title = "用户服务协议";
                    tv_title.setText(title);
                }
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(html_str);
                //alertdialog
                final AlertDialog dialog = new AlertDialog.Builder(mylogin.this).setView(view).show();

                // 设置宽高

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // 获取电话屏幕的长宽和高
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                params.width = wm.getDefaultDisplay().getWidth() - 100;
                params.height = wm.getDefaultDisplay().getHeight() - 200;
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                //设置按钮监听
                Button btn_cancle = (Button) view.findViewById(R.id.tv_cancle);
                // The same dialog layout as the privacy dialog, but its single button reads as
                // confirm.
                btn_cancle.setText("确定");
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

        });

        try {
            // Creates the WeChat API object in the shared Constants.wx_api and registers the app
            // id; exceptions are swallowed, so the WeChat button relies on this having succeeded.
            Constants.wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            Constants.wx_api.registerApp("YOUR_WX_APP_ID");
        } catch (Exception e) {
        }

        wxlog = (ImageButton) findViewById(R.id.imbu_wxlog);
        wxlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login paths require the agreement checkbox to be ticked before anything
                // else happens.
                CheckBox checkBoxxieyi1 = (CheckBox) findViewById(R.id.checkBoxxieyi);
                if(!checkBoxxieyi1.isChecked()){
                    Toast toaststr;
                    toaststr = Toast.makeText(mylogin.this, "请勾选《用户服务协议及隐私政策》。", Toast.LENGTH_LONG);
                    toaststr.setGravity(Gravity.CENTER, 0, 0);
                    toaststr.show();
                    return;
                }
                if (!Constants.wx_api.isWXAppInstalled()) {
                    Toast toaststr;
                    toaststr = Toast.makeText(mylogin.this, "您还未安装微信客户端。", Toast.LENGTH_LONG);
                    toaststr.setGravity(Gravity.CENTER, 0, 0);
                    toaststr.show();
                } else {
                    // mydata.wxlogo marks a WeChat login in progress; onResume pairs it with
                    // mydata.wxlogook, which this class only reads, once the user comes back from
                    // WeChat.
                    mydata.wxlogo = true;
                    SendAuth.Req req = new SendAuth.Req();
                    // "snsapi_userinfo" asks WeChat for the user's profile scope, and the state
                    // from Constants.state is echoed back in the response so it can be matched to
                    // this request.
                    req.scope = "snsapi_userinfo";
                    req.state = Constants.state;
                    Constants.wx_api.sendReq(req);
                }
            }
        });
        TextView tv_reguser = findViewById(R.id.tv_reguser);
        tv_reguser.setClickable(true);
        tv_reguser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mylogin.this, loginreg.class);
                // Request code 18 is the one onActivityResult checks for.
                startActivityForResult(intent, 18);
                finish();

            }
        });


        Button bu_logo = findViewById(R.id.bu_logo);

        bu_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error text from the previous attempt before a new one starts.
                tv_error.setVisibility(View.GONE);
                try {
                    long currentTime = System.currentTimeMillis();
                    // The timestamp is stored as soon as the gap check passes, so a click that
                    // then fails validation still starts a new one-second window.
                    if (currentTime - mLastClickTime > TIME_INTERVAL) {
                        mLastClickTime = currentTime;


                        EditText editText1 = (EditText) findViewById(R.id.tt_user);
                        String username = editText1.getText().toString().trim();
                        if (TextUtils.isEmpty(username)) {
                            mydialog("用户名称不能为空。");
                            editText1.requestFocus();
                            return;
                        }
                        EditText editText2 = (EditText) findViewById(R.id.tt_pass);
                        String userpass = editText2.getText().toString().trim();
                        if (TextUtils.isEmpty(userpass)) {
                            mydialog("用户密码不能为空。");
                            editText2.requestFocus();
                            return;
                        }
                        try {
                            // Removes any WXlog.png under mydata.imgpath before a password login;
                            // failures to delete are ignored.
                            File file1 = new File(mydata.imgpath, "/WXlog.png");

                            if (file1.exists()) {
                                file1.delete();
                            }

                        } catch (Exception e) {

                        }
                        // Closes the soft keyboard before the loading dialog appears.
                        hideSoftKeyboard(mylogin.this);
                        CheckBox checkBoxxieyi1 = (CheckBox) findViewById(R.id.checkBoxxieyi);
                        if(!checkBoxxieyi1.isChecked()){
                            mydialog("请勾选《用户服务协议及隐私政策》。");
                            return;
                        }
                        // A second tap while a request is still running only shows a wait message
                        // and sends nothing.
                        if(loggingIn){
                            mydialog("账号在登录中,请稍等...");
                        }else {
                            // The dialog is created and loggingIn is set before logook, because
                            // logook's early return and the Handler both rely on them.
                            dialog2 = DialogUtil.createLoadingDefault(mylogin.this,
                                    "正在登录，请稍等...");
                            loggingIn = true;
                            dialog2.show();
                            try {
                                // logook returns right after starting its worker thread; the
                                // outcome arrives later through runOnUiThread and the Handler.
                                logook(username, userpass, v);
                            }catch (Exception e1)
                            {
                                Toast.makeText(mylogin.this, e1.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        mydialog("不要重复点击,请稍等...");
                    }
                }catch (Exception e)
                {
                    Toast toaststr;
                    toaststr = Toast.makeText(mylogin.this, e.getMessage().toString(), Toast.LENGTH_LONG);
                    toaststr.setGravity(Gravity.CENTER, 0, 0);
                    toaststr.show();
                }

            }
        });
    }

    /**
     * Reads a whole asset as text through getString; on an IOException it logs the error and
     * returns null.
     */
    public String initAssets(String fileName) {
        String result = null;
        try {
            InputStream inputStream = getAssets().open(fileName);
            result = getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param is 输入流
     * @return 获取字符串
     */
    public static String getString(InputStream is) {

        InputStreamReader isReader = null;
        try {
            isReader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n", and
        // an empty stream gives "".
        BufferedReader bReader = new BufferedReader(isReader);
        StringBuffer sBuffer = new StringBuffer("");
        String str = "";
        try {
            while ((str = bReader.readLine()) != null) {
                sBuffer.append(str);
                sBuffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sBuffer.toString();
    }

    /**
     * Shows a message as a short, centered toast built from the custom layout_toast view; the
     * validation and wait messages go through here.
     */
    public void mydialog(String my_str) {
        Toast toaststr;
        View toastView;
        TextView textView;

        toastView = LayoutInflater.from(mylogin.this).inflate(R.layout.layout_toast, null);
        textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(my_str);

        toaststr = new Toast(mylogin.this);
        toaststr.setGravity(Gravity.CENTER, 0, 0);
        toaststr.setDuration(Toast.LENGTH_SHORT);
        toaststr.setView(toastView);
        toaststr.show();

    }

    /**
     * Copies a raw resource into a file named filename under mydata.imgpath, reading it all into
     * memory in 10-byte chunks and writing it in one call; any exception is silently ignored, so
     * the caller cannot tell whether the file was written.
     */
    public void saveToSDCard(String filename) throws Throwable {

        try {

            InputStream inputStream = getResources().
                    openRawResource(R.raw.p);
            File file = new File(mydata.imgpath, filename);
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            byte[] buffer = new byte[10];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            fileOutputStream.write(baos.toByteArray());
            baos.close();
            inputStream.close();

            fileOutputStream.flush();

            fileOutputStream.close();
        } catch (Exception e) {
        }

    }

    /**
     * A null drawable is a no-op. The drawable must be a BitmapDrawable, since another type throws
     * ClassCastException, which the IOException handler does not catch. Any existing file is
     * deleted and recreated, then written at quality 100.
     */
    public void drawableToFile(Drawable drawable, String pathurl,
                               Bitmap.CompressFormat format) {
        if (drawable == null) {
            return;
        }
        File file;
        try {

            file = new File(pathurl);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.compress(format, 100, fos);
            fos.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the path exists; any exception, such as new File(null) throwing
     * NullPointerException, gives false.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat with both flags set, the user goes to MainActivity with id 1 and this
        // screen finishes.
        if (mydata.wxlogo && mydata.wxlogook) {

            Intent intent = new Intent(mylogin.this, MainActivity.class);
            intent.putExtra("id", 1);
            startActivity(intent);
            finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful registration (request 18, RESULT_OK) the fields are refilled from
        // mydata, and the screen closes if Constants.wxlogook is set.
        if(requestCode==18&&resultCode==RESULT_OK) {
            if(!TextUtils.isEmpty(mydata.username)) tt_user.setText(mydata.username);
            if(!TextUtils.isEmpty(mydata.userpass)) tt_userpass.setText(mydata.userpass);
            if(Constants.wxlogook) finish();
        }
    }

    /**
     * Uses the focused view's window token; with no focused view nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity ac){
        View view = ac.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void logook(final String usernamestr, final String userpassstr, View v) {
        final String webuserhttp = mydata.webuserhttp;
        final String myurl;
        String pcname;
        String macstr;
        String username, userpass;
        // The button handler has already set loggingIn and shown dialog2, so this early exit must
        // undo both; a five-character password such as "12345" is rejected here.
        if (!TextUtils.isEmpty(usernamestr) && !TextUtils.isEmpty(userpassstr)) {
            if(userpassstr.length()<6) {
                mydialog("密码不能少于6位。");
                loggingIn = false;
                dialog2.dismiss();
                return;
            }
            macstr = DeviceIdUtil.getDeviceId(getApplication());
            pcname = Build.MODEL;

            try {
                // URL-encoding keeps separators in the credentials from breaking the query: "a
                // b&c" becomes "a+b%26c". If encoding fails the value is null, and string
                // concatenation puts "null" in the URL.
                username = URLEncoder.encode(usernamestr, "utf-8").trim();
            } catch (Exception e) {
                e.printStackTrace();
                username = null;
            }
            try {
                userpass = URLEncoder.encode(userpassstr, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                userpass = null;
            }

            String bbb = "";
            try {
                PackageManager manager = this.getPackageManager();
                // The version name of this package is sent as "bb"; it stays "" if the lookup
                // fails.
                PackageInfo info = manager.getPackageInfo("com.example.hengtaishipindongzuofenxi", PackageManager.GET_CONFIGURATIONS);
                bbb = info.versionName;

            } catch (Exception e) {

            }

            // The result looks like webuserhttp +
            // "&username=tom&userpass=abc123&pcname=<model>&macstr=<device id>&bb=<version>", so
            // webuserhttp is expected to already contain a query.
            myurl = webuserhttp + "&username=" + username+ "&userpass=" + userpass+ "&pcname=" + pcname+ "&macstr=" + macstr+ "&bb=" + bbb ;
            // Created on the main thread, since logook runs from a click, so handleMessage runs
            // there. The worker sends message 17 after every outcome (success, non-200 or
            // exception), so this is where loggingIn and the dialog are always reset.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 17) {
                        loggingIn = false;
                        if(loggedIn) {
                            Intent intent = new Intent(mylogin.this, MainActivity.class);
                            intent.putExtra("id", 1);
                            startActivity(intent);
                        }
                        dialog2.dismiss();
                        if(loggedIn) finish();
                    }
                }
            };
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A plain GET with every parameter in the URL and a five-second connect
                        // timeout; any exception skips straight to the catch, which still sends
                        // message 17.
                        HttpURLConnection connection = (HttpURLConnection) new URL(myurl).openConnection();
//创建连接的对象，执行连接操作
                        connection.setRequestMethod("GET");
//请求方式
//没有请求体、请求参数只在url中有，所以不需要输出流
                        connection.setConnectTimeout(5 * 1000);
//设置超时时间
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                        //设置 请求头 中的User-Agent，这里设置的是个Firfox浏览器，
                        final int responseCode = connection.getResponseCode();
//获取响应码
                        if (200 == responseCode) {
                            // loggingIn is cleared as soon as a 200 arrives; the Handler clears it
                            // again.
                            loggingIn = false;
                            InputStream in = connection.getInputStream();

                            BufferedReader read = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            String str2 = "";
                            String str1;
                            // Lines are joined with no separator, so each start marker and its end
                            // marker can be searched across the whole body.
                            while ((str1 = read.readLine()) != null) {
                                str2 += str1;
                            }
                            final String f = str2;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply is text made of marker pairs. The errorstr/enderr
                                    // segment decides the outcome: it counts as success if it
                                    // contains "登录成功" (login successful) or "软件到期" (software
                                    // expired), so an expired account still logs in.
                                    String html_errorstr = mydata.getInsideString(f, "errorstr", "enderr");
                                    if ((html_errorstr.indexOf("登录成功") != -1)||(html_errorstr.indexOf("软件到期") != -1)){ //登录成功
                                        // Each field is the text between a start marker, skipped
                                        // by its length ("uid" is 3 characters, "regtime" 7), and
                                        // its end marker; "...uid42endu2id..." yields "42". The
                                        // reply must contain each of these markers in that order.
                                        mydata.userid=f.substring(f.indexOf("uid") + 3, f.indexOf("endu2id"));
                                        mydata.username=usernamestr;
                                        mydata.user_regtime= f.substring(f.indexOf("regtime") + 7, f.indexOf("endregtime"));
                                        mydata.user_regendtime= f.substring(f.indexOf("regendtime") + 10, f.indexOf("endtimereg"));
                                        mydata.user_retaction= f.substring(f.indexOf("tcname") + 6, f.indexOf("endtcuid"));
                                        mydata.regdate = f.substring(f.indexOf("regdate") + 7, f.indexOf("enddata"));
                                        mydata.regio_quan=mydata.getInsideString(f, "shangwubanben","swend");
                                        mydata.buyio=mydata.getInsideString(f, "mianfei","endmianfei");
                                        mydata.shizhang=mydata.getInsideString(f, "shizhang","endshizhang");
                                        mydata.tcname=mydata.getInsideString(f, "tcname","endtc");
                                        mydata.web_testIO=mydata.getInsideString(f, "testIO","endtest");
                                        mydata.saveUserConfig(mylogin.this,"web_testIO",mydata.web_testIO);
                                        // regdate must be an integer: 0 or more sets regio true,
                                        // while "-3" sets it false and appends "(过期)" (expired) to
                                        // the package name and end time shown to the user;
                                        // non-numeric text throws NumberFormatException.
                                        if (Integer.parseInt(mydata.regdate) >= 0) {
                                            mydata.regio=true;
                                        } else {
                                            mydata.regio=false;
                                            mydata.user_retaction=mydata.user_retaction+"(过期)";
                                            mydata.user_regendtime=mydata.user_regendtime+"(过期)";
                                        }
                                        // A buyio value of "false" overrides the regdate check:
                                        // regio becomes true and regio_quan becomes "True".
                                        if(mydata.buyio.equals("false")) {
                                            mydata.regio=true;
                                            mydata.regio_quan="True";
                                        }
                                        // Saves the credentials that were typed in, not the
                                        // URL-encoded ones, into the local f_user table.
                                        suser(usernamestr, userpassstr);
                                        mydata.Refreshdata=true;
                                        try {
                                            File dir1 = new File(mydata.imgpath + "/WXlog.png");
                                            if (dir1.exists() && dir1.isFile()) {
                                                dir1.delete();
                                            }
                                        } catch (Exception eee) {
                                        }
                                        // Set last, after every mydata field has been filled in;
                                        // the Handler reads it next.
                                        loggedIn=true;
                                    }else{
                                        // On failure, a "密码错误" (wrong password) anywhere in the
                                        // body gives a fixed "wrong username or password" message;
                                        // any other reply is shown raw.
                                        if(f.toString().indexOf("密码错误")!=-1){
                                            tv_error.setText("用户名或密码错误。");
                                            tv_error.setVisibility(View.VISIBLE);
                                        } else
                                        {
                                            tv_error.setVisibility(View.VISIBLE);
                                            tv_error.setText(f.toString());
                                        }
                                    }
                                }
                            });
                            read.close();
//关闭资源
                            connection.disconnect();
//断开连接，释放资源
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-200 code is shown as "出错:" (error) plus the code, for
                                    // example "出错:500".
                                    tv_error.setText("出错:" + responseCode);
                                    tv_error.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // Both this message and the runOnUiThread runnable go to the main thread's
                        // queue, and the runnable is posted first, so loggedIn is already set when
                        // handleMessage reads it.
                        Message message = Message.obtain();
                        message.what = 17;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 出错时也要结束登录状态并关闭等待框
                        Message message = Message.obtain();
                        message.what = 17;
                        handler.sendMessage(message);
                    }
                }
            });
            thread.start();
        } else {
            mydialog("用户名或密码不能为空！");
            return;
        }
    }

    /**
     * Opens the app database through DBHelper with mydata.dataversion and looks up f_user by
     * u_name. If a row exists, the update passes an empty where clause, so it rewrites every row
     * of f_user with this name and password; otherwise a new row is inserted.
     */
    public void suser(String username, final String userpass) {
        // 创建一个数据库的帮助类
        DBHelper dbHelper = new DBHelper(mylogin.this, "hengtaishipindongzuofenxi.db", null, mydata.dataversion);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("f_user", null, "u_name=?", new String[]{username}, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            ContentValues iniData = new ContentValues();
            iniData.put("u_name", username);
            iniData.put("u_pass", userpass);
            db.update("f_user", iniData, "", null);
            cursor.close();
        } else {
            ContentValues iniData = new ContentValues();
            iniData.put("u_name", username);
            iniData.put("u_pass", userpass);
            db.insert("f_user", null, iniData);
            cursor.close();
        }


        db.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 已登录时回到主界面，未登录时连按两次返回键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
            // With a saved username, back goes to MainActivity with id 2. Without one, two presses
            // within 1000 ms end the process: a press at 0 ms shows the toast, one at 700 ms
            // exits, and one at 1500 ms would only show the toast again.
            if(!TextUtils.isEmpty(mydata.username)) {
                Intent intent = new Intent(mylogin.this, MainActivity.class);
                intent.putExtra("id", 2);
                startActivity(intent);
                finish();
            }else if ((System.currentTimeMillis() - mExitTime) > 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // Consumes the back key in every branch, so the default finish never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
