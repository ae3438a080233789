/*
 * One screen handles both recovering and changing a password, chosen by the "action" intent extra.
 * When that extra contains "Changepassword", the security-answer row is hidden and no answer is
 * required. The button handler debounces taps, validates the inputs, deletes a cached image, hides
 * the keyboard and calls retpass. retpass builds a GET URL from mydata.webuserhttp_retpass, the
 * encoded fields and device details, and sends it on a background thread. A 200 response's body is
 * shown as is in a dialog whose OK button closes the screen; any other status code is shown in
 * textView40. mydata.username pre-fills the name field and is updated after a 200.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Forgotpassword extends AppCompatActivity {

    LinearLayout ll_dan,ll_username;
    EditText tt_user_retpass1;
    EditText et_newpass;
    LinearLayout newpass;
    TextView textView40;
    /**
     * This is the minimum gap between accepted taps. A tap within one second of the last accepted
     * one only shows a warning.
     */
    public static final long TIME_INTERVAL = 1000L;
    /**
     * Starts at 0, so the first tap is always accepted because the current time is far past 1000
     * ms.
     */
    private long mLastClickTime = 0;

    /**
     * Holds the screen mode from the intent and is also sent to the server as the action
     * parameter.
     */
    String actiondata="";
    TextView tv_title2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        tt_user_retpass1=(EditText) findViewById(R.id.tt_user_retpass1);
        if (!TextUtils.isEmpty(mydata.username)) {
            tt_user_retpass1.setText(mydata.username);
        }
        ll_username=(LinearLayout) findViewById(R.id.ll_username);
        ll_dan=(LinearLayout) findViewById(R.id.ll_dan);

        tv_title2=(TextView) findViewById(R.id.tv_title2);
        actiondata=getIntent().getStringExtra("action");
        // Without an extra, the mode becomes "123". That value lacks "Changepassword", so it
        // selects recovery mode.
        if (TextUtils.isEmpty(actiondata)){
            actiondata="123";
        }
        // After the default above, actiondata is never empty, so only the contains check decides
        // the mode. Change mode retitles the screen and hides ll_dan.
        if (!TextUtils.isEmpty(actiondata) && actiondata.contains("Changepassword")){
            tv_title2.setText("修改密码");
            ll_dan.setVisibility(View.GONE);

        }


        newpass=(LinearLayout) findViewById(R.id.newpass);
        textView40=(TextView) findViewById(R.id.textView40);
        et_newpass=(EditText) findViewById(R.id.et_newpass);


        Button bu_logo_retpass1=(Button) findViewById(R.id.bu_logo_retpass1);

        bu_logo_retpass1.setOnClickListener (new View.OnClickListener() {// 找回密码

            public void onClick(View v) {// 单击事件
                try {
                    long currentTime = System.currentTimeMillis();
                    // Example: the last accepted tap was at 10000 ms and a new tap comes at 10800.
                    // The gap of 800 is not over 1000, so the warning shows and mLastClickTime
                    // stays at 10000.
                    if ((currentTime - mLastClickTime) > TIME_INTERVAL) {
                        mLastClickTime = currentTime;

                        String u_name = tt_user_retpass1.getText().toString().trim();
                        if (TextUtils.isEmpty(u_name)) {
                            Toast.makeText(Forgotpassword.this, "用户名称不能为空。", Toast.LENGTH_SHORT).show();
                            tt_user_retpass1.requestFocus();
                            return;
                        }

                        String u_wentidaan="";
                        // The answer field is looked up and required only in recovery mode. In
                        // change mode, u_wentidaan stays empty.
                        if (!actiondata.contains("Changepassword")) {
                        EditText tv_Retrievepassword_retpass1 = (EditText) findViewById(R.id.tv_Retrievepassword_retpass1);
                        u_wentidaan = tv_Retrievepassword_retpass1.getText().toString().trim();
                        if (TextUtils.isEmpty(u_wentidaan)) {
                            Toast.makeText(Forgotpassword.this, "问题答案不能为空。", Toast.LENGTH_SHORT).show();
                            tv_Retrievepassword_retpass1.requestFocus();
                            return;
                        }
                        }

                        String u_newpass = et_newpass.getText().toString().trim();
                        if (TextUtils.isEmpty(u_newpass)) {
                            Toast.makeText(Forgotpassword.this, "新密码不能为空。", Toast.LENGTH_SHORT).show();
                            et_newpass.requestFocus();
                            return;
                        }
                        // Length is checked after trim, so leading and trailing spaces don't count
                        // toward the six-character minimum.
                        if (u_newpass.length()<6){
                            AlertDialog  mdialog=new AlertDialog.Builder(Forgotpassword.this)
                                    .setTitle("提示")
                                    .setIcon(R.drawable.ic_baseline_person_24)
                                    .setMessage("密码不能少于6位。")
                                    .create();
                            mdialog.show();
                            return;
                        }



                        try {
                            // Removes a cached image under mydata.imgpath before the request. A
                            // failed delete is ignored.
                            File file = new File(mydata.imgpath, "/WXlog.png");
                            if (file.exists()) file.delete();
                        } catch (Exception e) {
                        }
                        hideSoftKeyboard(Forgotpassword.this);
                        retpass(u_name,u_newpass,u_wentidaan,v);


                    }
                    else{
                        Toast.makeText(Forgotpassword.this, "不要重复点击", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(Forgotpassword.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

        });

    }
    /**
     * Works only when some view in the activity has focus, because hiding the keyboard needs that
     * view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void retpass(final String thename, final String thepass,final String wentidaan,final View v) {

        // Repeats the handler's emptiness checks, so retpass refuses empty input on its own.
        if (!actiondata.contains("Changepassword")) {
            if (TextUtils.isEmpty(wentidaan)) {
                Toast.makeText(Forgotpassword.this, "问题答案不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String prefix=mydata.webuserhttp_retpass;

        if (TextUtils.isEmpty(thename) || TextUtils.isEmpty(thepass)) {
            Toast.makeText(Forgotpassword.this, "用户名,密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The device id and model identify the device to the server. Build.MODEL is appended as
        // is, while the name, password and answer are URL-encoded as UTF-8.
        final String macstr =DeviceIdUtil.getDeviceId(getApplication());
        String pcname = android.os.Build.MODEL;// 型号。
        String encodedName=null;
        String encodedPass=thepass;
        String encodedAnswer=wentidaan;
        // If encoding throws, the password and answer keep the raw values assigned above and the
        // name stays null.
        try {
            encodedName= URLEncoder.encode(thename , "utf-8").trim();
            encodedPass= URLEncoder.encode(thepass , "utf-8");
            encodedAnswer= URLEncoder.encode(wentidaan , "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends this app's versionName as bb. It stays empty if the package lookup fails.
        String appVersion = "";
        try {
            PackageInfo packageInfo = Forgotpassword.this.getPackageManager().
                    getPackageInfo("com.example.hengtaishipindongzuofenxi", PackageManager.GET_CONFIGURATIONS);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
        }

        // Every field starts with "&", so the prefix must already contain the start of the query
        // string. The result looks like
        // prefix&username=..&newpass=..&u_passreturn=..&pcname=..&macstr=..&bb=..&action=..
        final String myurl=prefix+"&username="+encodedName+"&newpass="+
                encodedPass+"&u_passreturn="+encodedAnswer+"&pcname="+pcname+"&macstr="+macstr+"&bb="+appVersion+"&action="+actiondata;
        // Android does not allow network calls on the main thread. The request therefore runs on a
        // new thread, and all UI updates go back through runOnUiThread.
        new Thread(new Runnable() {// new Thread() 开启线程
            @Override
            public void run() {

                try {
                    URL url = new URL(myurl);
                    // 得到connection对象。
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // 设置请求方式
                    connection.setRequestMethod("GET");
                    // 设置连接超时
                    connection.setConnectTimeout(5000);

                    // Only a 5000 ms connect timeout is set; no read timeout is set here.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                    // 得到响应码
                    final int responseCode = connection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        // 得到响应流
                        InputStream inputStream = connection.getInputStream();
                        // 将响应流转换成字符串
                        String result = "";
                        String line = "";
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string before it is displayed.
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }



                        // The name is stored on any 200 reply, whatever the message says, so
                        // onCreate will pre-fill it next time.
                        mydata.username=thename;
                        final String message = result;
                        // 对话框须在主线程中显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder  builder=new AlertDialog.Builder(Forgotpassword.this);
                                builder.setTitle("温馨提示");
                                builder.setMessage(message);
                                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK finishes the activity and returns to the previous
                                        // screen.
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        });



                        reader.close();
                        // 断开连接
                        connection.disconnect();
                    } else {
                        // Non-200 codes skip the dialog and leave the screen open. textView40 is
                        // made visible with the code, for example "出错:500".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView40.setText("出错:"+responseCode);
                                textView40.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Connection and read failures are only printed to the log; no message is
                    // shown on screen.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
