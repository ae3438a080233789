/*
 * Runs a user registration screen that checks the form locally, shows the user agreement and
 * privacy policy from text assets in large dialogs, and sends the account to a server as one GET
 * request on a worker thread. The click handler validates the input, shows the shared progress
 * dialog and calls reguser. reguser builds myurl and starts a thread that parses the plain-text
 * reply. On success the thread posts a message to the handler, which opens mylogin and closes this
 * screen. The fields dialog, regyesio, myurl and mLastClickTime carry state across the UI thread
 * and that worker thread, and every exit path of a registration attempt is expected to dismiss
 * dialog. The Back key also returns to mylogin.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class loginreg extends AppCompatActivity{
    private static final String TAG = "MainActivity";
    /**
     * Holds the URL-encoded user name that reguser writes while building the request URL.
     */
    private String username2=null;
    /**
     * Stays an empty string if the package lookup in reguser fails, so the bb parameter is then
     * sent empty.
     */
    private String versionName="";
    /**
     * True while a registration request thread is running. Every branch of that thread sets it
     * back to false, so a second reguser call during a request returns early.
     */
    private boolean regyesio=false;
    /**
     * Full registration URL, built by reguser on the UI thread and read by the worker thread it
     * starts.
     */
    private String myurl;
    // 间隔时间, 在这个时间内的重复点击视为无效
    public static final long TIME_INTERVAL = 1000;
    /**
     * Progress dialog shared by the click handler, reguser and the worker thread. Each exit path
     * of a registration attempt dismisses it.
     */
    private ProgressDialog dialog = null;
    /**
     * Time in milliseconds of the last accepted register click, compared against TIME_INTERVAL to
     * drop rapid repeats.
     */
    private long mLastClickTime = 0;
    private final int VIDEO_WITH_CAMERA = 1001; // 录制视频
    private final int REQUEST_CODE_CAMERA = 1003;// 相机权限请求码
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1004;// 外部存储读写权限请求码
    CheckBox checkBoxxieyi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginreg);

        //*********更改标题************************
        setTitle("用户注册"+"-"+getString(R.string.app_name));

        //检测网络情况
        if(!isConnectIsNormal()){
            Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show( );
            finish();
        }
        //检测应用权限
        havePermission();

        checkBoxxieyi=findViewById(R.id.checkBoxxieyi);
        checkBoxxieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The fields are read again on every check, so the keyboard is hidden only if all
                // three are non-empty at the moment the box is ticked.
                if (isChecked) {
                    String name = ((EditText) findViewById(R.id.tt_user)).getText().toString();
                    String pwd = ((EditText) findViewById(R.id.tt_pass)).getText().toString();
                    String huimima = ((EditText) findViewById(R.id.tv_Retrievepassword)).getText().toString();

                    // 注册信息填写完整时，勾选后收起输入法
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(huimima)) {
                        hideSoftKeyboard(loginreg.this);
                    }
                }
            }
        });
        //*********绑定按钮的事件监听***************
        Button btn=(Button)findViewById(R.id.bu_logo);
        btn.setOnClickListener(new View.OnClickListener() {//事件监听的方法

            @Override
            public void onClick(View v) {
                //*******验证用户输入合法性******************
                String name="";
                EditText user= (EditText) findViewById(R.id.tt_user);
                name=user.getText().toString();
                if(TextUtils.isEmpty(name))
                {
                    Toast.makeText(loginreg.this,"用户名称不能为空。",Toast.LENGTH_SHORT).show( );
                    user.requestFocus();
                    return;
                }
                // Checks character count only. "ab" is rejected, while "abc" passes to the
                // password checks.
                if(name.length()<3){
                    AlertDialog.Builder builder=new AlertDialog.Builder(loginreg.this)
                            .setTitle("提示")
                            .setIcon(R.drawable.ic_baseline_person_24)
                            .setMessage("用户名称不能少于3位。");
                    builder.create( ).show( );
                    return;
                }
                String pwd="";
                EditText password= (EditText) findViewById(R.id.tt_pass);
                pwd=password.getText().toString();
                if(TextUtils.isEmpty(pwd))
                {
                    Toast.makeText(loginreg.this,"用户密码不能为空。",Toast.LENGTH_SHORT).show( );
                    password.requestFocus();
                    return;
                }
                // Together with the next check, this accepts passwords of 6 to 20 characters
                // inclusive. A 5-character password stops here, 20 passes, and 21 stops at the
                // next check.
                if(pwd.length()<6){
                    AlertDialog.Builder builder=new AlertDialog.Builder(loginreg.this)
                            .setTitle("提示")
                            .setIcon(R.drawable.ic_baseline_person_24)
                            .setMessage("密码不能少于6位。");
                    builder.create( ).show( );
                    return;
                }
                if(pwd.length()>20){
                    AlertDialog.Builder builder=new AlertDialog.Builder(loginreg.this)
                            .setTitle("提示")
                            .setIcon(R.drawable.ic_baseline_person_24)
                            .setMessage("密码不能大于20位。");
                    builder.create( ).show( );
                    return;
                }

                //**********验证密码找回的答案的合法性***********
                String huimima="";
                EditText retrievepassword= (EditText) findViewById(R.id.tv_Retrievepassword);
                huimima=retrievepassword.getText().toString();
                if(TextUtils.isEmpty(huimima))
                {
                    Toast.makeText(loginreg.this,"找回密码答案不能为空。",Toast.LENGTH_SHORT).show( );
                    retrievepassword.requestFocus();
                    return;
                }
                //*******判断是否已经勾选“我已阅读并同意“隐私政策。***************

                if(checkBoxxieyi.isChecked()==false){
                    Toast.makeText(loginreg.this,"请勾选《用户使用协议》及《隐私政策》。",Toast.LENGTH_SHORT).show( );
                    return;
                }
                //*******注册用户******************
                dialog = ProgressDialog.show(loginreg.this, "注册提示", "正在注册，请稍等...", false);
                long nowTime = System.currentTimeMillis();
                // Example: a click at 5000 ms is accepted. One at 5600 ms gives 600, which is not
                // greater than 1000, so it is rejected. One at 6100 ms gives 1100 and is accepted.
                // Rejected clicks do not move mLastClickTime.
                if (nowTime - mLastClickTime > TIME_INTERVAL) {
                    mLastClickTime = nowTime;
                    //正完成用户注册操作

                    reguser(name,pwd,huimima,v);

                 } else {
                    Toast.makeText(loginreg.this, "不要重复点击", Toast.LENGTH_SHORT).show( );
                    dialog.dismiss();
                }

            }
        });
        //隐私政策点击以后显示隐私政策的图层
        TextView tv_yinsi=(TextView)findViewById(R.id.tv_yinsi);
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initAssets returns null if the asset cannot be opened, and that null is passed
                // straight to setText.
                final String yinsi = initAssets(mydata.assetFileName("s"));
                View view = LayoutInflater.from(loginreg.this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
                // 标题
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText("隐私政策");
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(yinsi);

                // 显示隐私政策对话框
                final Dialog dialog = new AlertDialog.Builder(loginreg.this).setView(view).show( );
                WindowManager.LayoutParams layoutParams = dialog.getWindow( ).getAttributes( );
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // The dialog is sized from the screen in pixels. A 1080×2340 display gives a
                // 980×2140 window.
                layoutParams.width = windowManager.getDefaultDisplay( ).getWidth( )-100;
                layoutParams.height = windowManager.getDefaultDisplay( ).getHeight( )-200;
                dialog.getWindow( ).setAttributes(layoutParams);
                // A transparent window background lets the inflated layout's own background and
                // shape show instead of the default dialog frame.
                dialog.getWindow( ).setBackgroundDrawableResource(android.R.color.transparent);
                // 取消按钮
                Button btn_cancle = (Button) view.findViewById(R.id.tv_cancle);
                btn_cancle.setOnClickListener(new View.OnClickListener( ) {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss( );
                    }
                });

            }
        });
        //用户使用协议点击显示对应的图层
        TextView tv_xieyi=(TextView)findViewById(R.id.tv_xieyi);
        // When mydata.isoppo() returns true, the privacy link is forced visible and the agreement
        // link gets a different label. Otherwise both keep their layout settings.
        if(mydata.isoppo()){ //*****对oppo的特殊设置
            tv_yinsi.setVisibility(View.VISIBLE);
            tv_xieyi.setText("用户服务协议");
        }

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog-building steps as the privacy link, using the asset chosen by
                // mydata.assetFileName("u").
                final String xieyi = initAssets(mydata.assetFileName("u"));
                View view = LayoutInflater.from(loginreg.this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
                // 标题
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText("用户使用协议");
                if(mydata.isoppo()){
                    tv_title.setText("用户使用协议");
                }

                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(xieyi);

                // 显示用户使用协议对话框
                final Dialog dialog = new AlertDialog.Builder(loginreg.this).setView(view).show( );
                WindowManager.LayoutParams layoutParams = dialog.getWindow( ).getAttributes( );
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                layoutParams.width = windowManager.getDefaultDisplay( ).getWidth( )-100;
                layoutParams.height = windowManager.getDefaultDisplay( ).getHeight( )-200;
                dialog.getWindow( ).setAttributes(layoutParams);
                dialog.getWindow( ).setBackgroundDrawableResource(android.R.color.transparent);
                // 取消按钮
                Button btn_cancle = (Button) view.findViewById(R.id.tv_cancle);
                btn_cancle.setOnClickListener(new View.OnClickListener( ) {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss( );
                    }
                });



            }
        });



    }
    // 隐藏屏幕中的输入法
    public static void hideSoftKeyboard(Activity activity) {
        // 获取当前屏幕内的视图中当前拥有焦点的视图（很可能是EditText）
        View view = activity.getCurrentFocus( );
        // 不为null才关闭，默认情况下是null，如果当前屏幕内的视图无法唤起输入法的话也为null
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken( ), InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }
    /**
     * Reads a whole asset file as text through getString. If opening the asset throws IOException,
     * the trace is printed and null is returned.
     */
    public String initAssets(String fname){//初始化assets文件
        String mywenjian=null;
        try {
            mywenjian = getString(getAssets().open(fname));

        } catch (IOException e) {
            e.printStackTrace( );
        }
        return mywenjian;
    }
    /**
     * Decodes the stream as UTF-8 and reads it line by line, then rebuilds the text with "\n"
     * after every line.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace( );
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // readLine strips terminators, and "\n" is appended after each line, including the
            // last. For example, "a\r\nb" becomes "a\nb\n".
            while ((line = reader.readLine( )) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace( );
        }
        return sb.toString( );
    }

    //**********************点击注册按钮时的监听
    private void reguser(String name,String pass,String huimima,View v) {
        // The query parameters below are appended to this prefix with "&", so the prefix is used
        // as the start of the request URL.
        String prefix=mydata.webuserreghttp;
        //传递用户数据给服务器以判断用户的合法性

        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) ){
            Toast toast=Toast.makeText(this, "用户名或密码不能为空！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show( );
            dialog.dismiss( );
            return;
        }
        //获取设备的唯一ID
        String macstr = DeviceIdUtil.getDeviceId(getApplication( ));


        String pcname = Build.MODEL;//这个方法可以得到设备型号
        try {
            // The package name is fixed in code. If lookup fails, the exception is swallowed and
            // versionName keeps its previous value.
            PackageInfo pi = getPackageManager().getPackageInfo("com.example.hengtaishipindongzuofenxi", PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String encodedPass="";
        String encodedHuimima="";
        try {
            // URLEncoder uses form encoding, so for example a name "ab c" is sent as "ab+c" and
            // non-ASCII text becomes %XX UTF-8 bytes.
            username2=URLEncoder.encode(name,"utf-8");
            encodedPass=URLEncoder.encode(pass,"utf-8");
            encodedHuimima=URLEncoder.encode(huimima,"utf-8");
            pcname=URLEncoder.encode(pcname,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //如果有密码找回问题的话，要把这个问题的答案传递到服务器上去
        myurl=prefix+"&username="+username2+
                "&password="+encodedPass +"&pcname="+pcname +"&phone=&macstr="+macstr+ "&bb="+versionName+"&u_passreturn="+encodedHuimima;


        // The in-flight flag is only set once the worker thread starts running, so this guard
        // catches calls made while an earlier request is still in progress.
        if(regyesio) {
            dialog.dismiss();
            Toast toast=Toast.makeText(this, "正在注册中,不用重复提交！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show( );
            return;
        }
        //正在注册用户

        new Thread(new Runnable( ) {
            @Override
            public void run() {
                try {
                    // The flag is set at the start of the worker, before any network call, and
                    // reset in every branch below and in the catch.
                    regyesio=true;
                    URL url = new URL(myurl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    //设置头信息，模拟浏览器，以免返回状态码是403（表示请求资源被禁止）
                    //在http中，请求服务器资源，必须要请求方式和请求url，如果不设置，默认为get请求方式，如果不指定url，则请求失败
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                    // Any status other than 200 skips all parsing and toasts. The thread then only
                    // clears the flag and dismisses the dialog.
                    int responseCode = conn.getResponseCode();//请求之后返回http状态码
                    if (HttpURLConnection.HTTP_OK == responseCode) {//判断请求是否成功，如果成功，得到返回的数据流信息
                        InputStream is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String temp;
                        String str = "";
                        // Response lines are joined with no separator, so the string checks below
                        // work on one continuous string.
                        while (null != (temp = reader.readLine( ))) {
                            str += temp;

                        }
                        String rescode;
                        final String answer = str;
                        //*********判断返回情况********************
                        if(str.indexOf("登录账号已存在")!=-1)
                        {
                            regyesio=false;
                            runOnUiThread(new Runnable( ) {
                                @Override
                                public void run() {
                                    final Toast toast=  Toast.makeText(loginreg.this, answer, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show( );
                                }
                            });

                            dialog.dismiss();
                        }
                        else{
                            // Example: the reply "注册成功uid42end" gives the prefix "注册成功", which
                            // matches the success text, and uid becomes "42". Any other prefix
                            // before "uid" is shown to the user as an error.
                            if(str.indexOf("uid")!=-1){
                                rescode=str.substring(0,str.indexOf("uid"));
                                if(rescode.equals("注册成功")){
                                    // If "end" is missing, indexOf returns -1, substring throws,
                                    // and the catch below shows the exception message.
                                    String uid=str.substring(str.indexOf("uid")+3,str.indexOf("end"));
                                    mydata.username=name;
                                    mydata.Refreshdata=true;
                                    regyesio=false;
                                    // Success is handed to the UI-thread handler with code 0x11
                                    // rather than starting the next activity from this worker
                                    // thread.
                                    Message msg = Message.obtain();
                                    msg.what = 0x11;
                                    handler.sendMessage(msg);

                                }else{
                                    runOnUiThread(new Runnable( ) {
                                        @Override
                                        public void run() {
                                            Toast.makeText(loginreg.this, answer, Toast.LENGTH_LONG).show( );
                                        }
                                    });
                                    regyesio=false;
                                    dialog.dismiss();
                                }
                            }
                            else{
                                runOnUiThread(new Runnable( ) {
                                    @Override
                                    public void run() {
                                        Toast.makeText(loginreg.this, answer, Toast.LENGTH_LONG).show( );
                                    }
                                });
                                regyesio=false;
                                dialog.dismiss();
                            }
                        }

                        // The reader and connection are released only on the 200 path, after the
                        // reply has been fully read.
                        reader.close( );
                        // 断开连接，释放资源
                        conn.disconnect( );
                    }
                    regyesio=false;
                } catch (final Exception e) {
                    regyesio=false;
                    e.printStackTrace( );
                    runOnUiThread(new Runnable( ) {
                        @Override
                        public void run() {
                            Toast.makeText(loginreg.this, String.valueOf(e.getMessage()) , Toast.LENGTH_SHORT).show( );
                        }
                    });
                    dialog.dismiss();
                }
                // Runs after both the normal path and the catch, so the dialog is dismissed even
                // when the branches above did not do it.
                dialog.dismiss( );
            }

        }).start();


    }
//**********保存用户信息****************************************
    public void suser(String username,String userpass){
        // Opens the local database through DBHelper with the file name and mydata.dataversion. The
        // table is expected to hold the single saved user.
        SQLiteDatabase db;
        //********查询当前用户列表********************
        DBHelper mhelper = new DBHelper(this, "hengtaishipindongzuofenxi.db", null, mydata.dataversion);
        //通过getWritableDatabase()返回一个用于操作数据库的SQLiteDatabase的实例
        db = mhelper.getWritableDatabase();
        // All rows and columns are queried only to count them and decide between update and
        // insert.
        Cursor cursor = db.query("f_user", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) //已经有用户了
        {
            //修改用户
                ContentValues values = new ContentValues();
                values.put("u_name", username);
                values.put("u_pass", userpass);
                // An empty where clause makes SQLiteDatabase.update apply to every row, so all
                // rows in f_user receive this name and password.
                db.update("f_user", values,"", null);
                cursor.close();

        } else {
            //**********插入当前用户*********************************
                ContentValues values = new ContentValues();
                values.put("u_name", username);
                values.put("u_pass", userpass);
                // Runs when the table is empty, adding exactly one row.
                db.insert("f_user", null, values);
                cursor.close();
        }
        db.close();
    }


    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * UI thread's looper. That is why the worker thread can post to it to start mylogin.
     */
    final Handler handler = new Handler() {// 处理子线程给我们发送的消息。
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //注册成功后的消息
            if(msg.what==0x11)
            {
                //进入登录窗口
                Intent intent=new Intent(loginreg.this, mylogin.class);
                // Only message code 0x11, the success code sent by the worker thread, leads to the
                // login screen. Other codes are ignored.
                startActivity(intent);
                finish();
            }

        }

    };
    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as no
     * connection here. Only availability is checked, not whether the network actually reaches the
     * server.
     */
    public boolean isConnectIsNormal() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext( ).getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo( );
        if (networkInfo != null && networkInfo.isAvailable( )) {
            String name = networkInfo.getTypeName( );
            Log.i("通了没！", "当前网络名称：" + name);
            return true;
        } else {
            Log.i("通了没！", "没有可用网络");
            return false;
        }
    }

    /**
     * Both permissions are requested together under request code 100 if either one is not yet
     * granted.
     */
    private void havePermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, 100);
        }
    }
    /**
     * Any request code is handled the same way, and only the first result decides the outcome. If
     * it is denied, the screen closes after a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: requestcode"+requestCode+"\n"+permissions.toString( )+"\n"+grantResults[0]);
        if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this, "要开启权限才能用软件哦，不然无法让您更好的体验", Toast.LENGTH_SHORT).show( );
            finish();
        }
    }
    /**
     * Only a Back key-down is intercepted. It opens mylogin with a flag, closes this screen and
     * consumes the event. All other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction( ) == KeyEvent.ACTION_DOWN) {
            Intent myintent=new Intent(loginreg.this, mylogin.class);
            // Marks that mylogin was reached from this screen's Back key, with value 1.
            myintent.putExtra("userloginflag",1);
            startActivity(myintent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode,event);

    }
}
