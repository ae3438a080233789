/*
 * Completes a WeChat sign-in. onCreate hands the launching intent to Constants.wx_api, which calls
 * back onResp with the auth result. A successful SendAuth response whose state matches
 * Constants.state starts a chain: getaccess_token swaps the code for a token and openid on a
 * background thread, and getPersonMessage fetches the profile, downloads the avatar and calls
 * reguser. reguser sends the profile to the app's own server, copies the returned account details
 * into the shared mydata and Constants statics, saves the profile to the local f_user table
 * through getsuser, and posts message 17 so that handler closes the activity. The fields unionid,
 * pass, regyesio and wxuserlogo carry state between these steps.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.notifications.DeviceIdUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "ContentValues";
    /**
     * The handler is built while the activity's fields are initialised, on the UI thread, so
     * handleMessage runs there. Message 17, which reguser sends after a successful login, is the
     * only one acted on, and it closes the activity.
     */
    final Handler handler = new Handler() { // 匿名内部类，当子线程中的Message传递过来之后，该方法被调用
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    finish();
                    break;
            }
        }
    };
    /**
     * Set while the registration request is in flight, so a second reguser call during that time
     * only shows a toast and returns. Each branch that handles a response body, and the exception
     * path, set it back to false.
     */
    private boolean regyesio=false;
    /**
     * Set true in reguser's login-success branch just before it is tested, so that branch always
     * saves the profile through getsuser.
     */
    private boolean wxuserlogo=false;
    /**
     * Filled from the profile response in getPersonMessage and passed on to reguser; pass holds
     * the value that mydata.getSmallLetter(6) returned.
     */
    String unionid;
    String pass;
    /**
     * The request URL and the URL-encoded nickname that reguser builds; as fields they keep the
     * last values sent.
     */
    String myurl="";
    String username2="";
    // 抽象方法需要处理第三方向微信终端发送请求和微信向第三方应用返回结果两种请求。分别是BaseReq和BaseResp
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the launching intent and calls onReq or onResp on this activity.
        Constants.wx_api.handleIntent(getIntent(),this);
    }
    // 第三方向微信终端发送请求例如向微信发送支付请求或调用登陆接口调用的方法
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp){ // 微信向第三方应用返回结果调用的方法
        // Only ERR_OK with an auth response continues the login; every other result code just
        // shows a toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) { // 登陆回应
                    //拿到了微信返回的code,立马再去请求access_token
                    String code = ((SendAuth.Resp) resp).code;
                    String state = ((SendAuth.Resp) resp).state;//就是我们custom
                    // The code is stored in Constants before the state check, so it is kept even
                    // when the check fails.
                    Constants.WXcode = code;
                    //在这个地方我们可以和项目后台进行交互，完成登录或绑定 or 注册微信账号
                    Toast.makeText(WXEntryActivity.this,  "请稍等...", Toast.LENGTH_SHORT).show();
                    // The state must equal the value sent with the auth request; otherwise no
                    // token is requested and the activity only closes.
                    if (state.equals(Constants.state)) {//一次请求验证
                        mydata.wxlogook=true;
                        getaccess_token(code);
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this, "发送取消", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this,  "用户拒绝授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(WXEntryActivity.this, "onResp default errCode " + resp.errCode, Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs on every branch, right after getaccess_token has started its thread; that thread
        // keeps running and still reports back through runOnUiThread and the rest of the chain.
        finish();
    }
    /**
     用授权返回的code换取access_token和openid（GET请求），
     返回中含有errcode时直接提示返回内容
     */
    public String getaccess_token(String code) {
        // Always returns ""; the result reaches the rest of the chain through Constants, not
        // through the return value. An empty code starts no request.
        String grant_type="authorization_code";
        if (!TextUtils.isEmpty(code)) {//拿到了微信返回的code,立马再去请求access_token
            String urltoken = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code="
                    + code + "&grant_type=" + grant_type;
            // The network call runs on a new thread, and the parsed result is handed to the UI
            // thread with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urltoken);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        // Only the connect time is limited, to 5 seconds. A non-200 status ends
                        // the thread with no message.
                        connection.setConnectTimeout(5 * 1000);
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                        int responseCode = connection.getResponseCode();
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                            String strRead;
                            String tmpResponse = "";
                            // readLine drops line breaks, so a body spread over several lines is
                            // joined into one string, which still parses as JSON.
                            while ((strRead = bufferedReader.readLine()) != null) {
                                tmpResponse += strRead;
                            }
                            final String responseMsg = tmpResponse;
                            // Parsed here on the worker thread, so a body that is not JSON throws
                            // into the outer catch and nothing reaches the UI.
                            final JSONObject jsonObject = new JSONObject(responseMsg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        // An error body such as {"errcode":...,"errmsg":...} holds
                                        // the key after the opening brace, past index 0, so it is
                                        // shown raw as a toast and the chain stops there.
                                        if (responseMsg.indexOf("errcode")>0) {
                                            Toast.makeText(WXEntryActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                // getString throws if a key is missing. An empty
                                                // value leaves the earlier Constants value in place,
                                                // and that stored value is what getPersonMessage
                                                // receives.
                                                String access_token = jsonObject.getString("access_token");
                                                if (!TextUtils.isEmpty(access_token)) {
                                                    Constants.access_token = access_token;
                                                }
                                                String openid = jsonObject.getString("openid");
                                                if (!TextUtils.isEmpty(openid)) {
                                                    Constants.openid = openid;
                                                }
                                                getPersonMessage(Constants.access_token, Constants.openid);
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                    }
                                }
                            });
                            bufferedReader.close();
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        return "";
    }
    //在获取到了access_token和openid之后，再去请求
    private void getPersonMessage(String access_token, String openid) {
        // Called on the UI thread from getaccess_token; HttpUtil.sendHttpRequest hands the
        // response body to onFinish or a failure to onError.
        String address = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        HttpUtil.sendHttpRequest(address, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                String openid="";
                String nickname="";
                String sex="";
                String province="";
                String city="";
                String country="";
                String headimgurl="";
                // Every key read below must be present, because getString throws. One missing key,
                // unionid included, sends control to onError, so reguser is never called.
                try {
                    JSONObject object = new JSONObject(response);
                    openid= object.getString("openid");
                    nickname= object.getString("nickname");
                    sex= object.getString("sex");
                    province= object.getString("province");
                    city= object.getString("city");
                    country= object.getString("country");
                    unionid = object.getString("unionid");
                    // A new value is drawn for each login, and reguser then sends it as the
                    // password to the server and getsuser stores it in f_user.
                    pass = mydata.getSmallLetter(6);//默认密码
                    //获取头像链接并下载
                    headimgurl = object.getString("headimgurl");
                    // The avatar URL stays in mydata for getsuser even if the download fails; the
                    // inner check repeats the outer one.
                    if (!TextUtils.isEmpty(headimgurl)){
                        mydata.headimgurl = headimgurl;
                        if (!TextUtils.isEmpty(mydata.headimgurl)) {
                            download(mydata.headimgurl);
                        }
                    }
                    //提交到服务器登录或注册
                    reguser(unionid, pass,nickname, openid, sex, country, province, city);
                } catch (JSONException e){
                    e.printStackTrace();
                    // onError is called directly, so a parse failure shows the same toast as a
                    // failed request.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                // runOnUiThread lets the toast show whatever thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WXEntryActivity.this, "通过openid获取数据没有成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }
    /**
     * Saves the avatar as WXlog.png under mydata.imgpath. If that file already exists the method
     * returns at once, so a saved picture is never replaced by a newer one.
     */
    private void download(final String url) {
        File file=new File(mydata.imgpath + "/","WXlog.png");
        if (file.exists()){
            Log.e(TAG,"file is existed");
            return;
        } else if (file.exists()){
            file.delete();
            file = new File(mydata.imgpath + "/","WXlog.png");
            Log.e(TAG, "download 111111");
        }
        Log.e(TAG,"download start");

        try {
            byte[] bs = new byte[1024];
            int len;
            URL urlget = new URL(url);
            InputStream urlis = urlget.openStream();
            // Append mode is set, but the file does not exist at this point, so the stream starts
            // a new file.
            OutputStream outstream = new FileOutputStream(file,true);
            // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while((len=urlis.read(bs))!=-1){
                outstream.write(bs, 0, len);
            }
            urlis.close();
            outstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**登录接口提交*/
    private void reguser(String unionid,String userpass,String nickname,String openid,String sex,String country,String province,String city) {
        // Sends the profile to the server at mydata.webuserhttp and applies the reply. The
        // nickname is the only field checked: an empty one shows a toast and nothing is sent.
        String webuserhttp=mydata.webuserhttp;
        String phonestr = "";
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The device id and model name go out as macstr and pcname.
        String macstr = DeviceIdUtil.getDeviceId(getApplication());
        String devcesname = Build.MODEL;

        try {
            //中文转ASCII显示
            username2 = URLEncoder.encode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 获取版本号
        String bb="0";
        try {
            // versionName of the installed package; if the lookup fails, bb stays "0".
            bb = this.getPackageManager().getPackageInfo("com.example.hengtaishipindongzuofenxi", PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Parameters are appended after a leading '&'. The encoded nickname is sent twice, as
        // username and as nickname. Country, province, city and the model go through Uri.encode,
        // while unionid, openid, sex, the password and the device id are appended unchanged.
        myurl =webuserhttp +"&username="+username2+"&userpass="+userpass+"&pcname="+Uri.encode(devcesname)+"&unionid="+unionid+"&nickname="+username2+
                "&openid="+openid+"&sex="+sex+"&country="+Uri.encode(country)+"&province="+Uri.encode(province)+"&city="+Uri.encode(city)+"&phone="+phonestr+"&macstr="+macstr+"&bb="+bb;
        // The guard is checked only after the URL is built, and it reads the regyesio field of
        // this activity instance.
        if (regyesio==true){
            Toast.makeText(this,"正在注册中,不用重复提交！",Toast.LENGTH_LONG).show();
            return;
        }
        try {
            regyesio=true;
            URL url = new URL(myurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
            // Blocks until the server answers, so this method must run off the UI thread; the UI
            // work below goes through runOnUiThread and handler for that reason.
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String strRead;
                String tmpResponse = "";
                while ((strRead = bufferedReader.readLine()) != null) {
                    tmpResponse += strRead;
                }
                String response = tmpResponse;
                // The reply is searched for plain-text markers; the "account already exists" text
                // is only shown back as a toast.
                if (response.indexOf("登录账号已存在") != -1) {
                    regyesio=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WXEntryActivity.this,response,Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(response.indexOf("登录成功") != -1) {
                    String Uid = mydata.getInsideString(response.toString(), "uid", "endu2id");
                    String Uname =mydata.getInsideString(response.toString(), "idname", "endname");
                    mydata.userid=Uid;
                    mydata.username=Uname;
                    mydata.Refreshdata=true;
                    regyesio=false;
                    wxuserlogo=true;
                    mydata.user_regtime = mydata.getInsideString(response.toString(), "regtime", "endregtime");
                    mydata.user_regendtime = mydata.getInsideString(response.toString(), "regendtime", "endtimereg");
                    mydata.user_retaction = mydata.getInsideString(response.toString(), "tcname", "endtcuid");
                    mydata.regdate= mydata.getInsideString(response.toString(), "regdate", "enddata");
                    mydata.buyio = mydata.getInsideString(response, "mianfei", "endmianfei");
                    mydata.regio_quan = mydata.getInsideString(response, "shangwubanben", "swend");
                    // regdate must parse as an integer. For example, "30" marks the account
                    // active, while "0" or "-3" clears regio and appends "(过期)" (expired) to
                    // user_retaction and user_regendtime. A value that is not a number throws into
                    // the catch below.
                    if (Integer.parseInt(mydata.regdate)>0) {
                        mydata.regio = true;
                    } else {
                        mydata.regio = false;
                        mydata.user_retaction = mydata.user_retaction + "(过期)";
                        mydata.user_regendtime=mydata.user_regendtime+"(过期)";
                    }
                    // A buyio of "false" overrides the date check: regio becomes true and
                    // regio_quan becomes "True" even when the date has run out.
                    if (mydata.buyio.equals("false")) {//false是免费版的，，无false限制string
                        mydata.regio = true;
                        mydata.regio_quan="True";
                    }
                    // getsuser receives the server's user name from mydata rather than the WeChat
                    // nickname, along with the avatar URL that getPersonMessage stored in mydata.
                    if (wxuserlogo) {
                        getsuser(unionid,userpass,mydata.username,openid,sex,country,province,city,mydata.headimgurl);
                    }
                    mydata.userpass=userpass;
                    Constants.wxlogook=true;
                    // Finishing goes through handler so that it runs on the UI thread; 17 is the
                    // code handleMessage closes on.
                    Message msg = Message.obtain();
                    msg.what = 17;
                    handler.sendMessage(msg);
                }else{
                    regyesio=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WXEntryActivity.this,response,Toast.LENGTH_LONG).show();
                        }
                    });
                }
                bufferedReader.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including a bad URL, a network error or a regdate that is not a number,
            // releases the guard and shows the exception message.
            regyesio=false;
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WXEntryActivity.this,String.valueOf(e.getMessage()),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**把微信信息存库
     * 在登录的用户信息成功之后，把用户的信息保存到正式的用户表*/
    public void getsuser(String unionid,String userpass,String nickname,String openid,String sex,String country,String province,String city,String headimgurl) {
        // Writes the profile to f_user keyed by unionid: if any row matches, every matching row is
        // updated, otherwise one row is inserted. Repeated logins with the same unionid therefore
        // add no new rows.
        DBHelper dbHelper = new DBHelper(this, "hengtaishipindongzuofenxi.db", null, mydata.dataversion);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //查询用户表
        Cursor cursor = db.query("f_user", null, "unionid=?", new String[]{unionid}, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            //如果有记录的话就去更新这条数据
            ContentValues values = new ContentValues();
            // Both branches write the same values: u_name and nickname both get the name passed
            // in, and u_bz holds the avatar URL.
            values.put("u_name", nickname);
            values.put("u_pass", userpass);
            values.put("unionid", unionid);
            values.put("nickname", nickname);
            values.put("openid", openid);
            values.put("sex", sex);
            values.put("country", country);
            values.put("province", province);
            values.put("city", city);
            values.put("u_bz", headimgurl);
            db.update("f_user", values, "unionid=?", new String[]{unionid});
            cursor.close();
        } else {
            //创建一个ContentValues对象存入插入数据
            ContentValues values = new ContentValues();
            values.put("u_name", nickname);
            values.put("u_pass", userpass);
            values.put("unionid", unionid);
            values.put("nickname", nickname);
            values.put("openid", openid);
            values.put("sex", sex);
            values.put("country", country);
            values.put("province", province);
            values.put("city", city);
            values.put("u_bz", headimgurl);
            db.insert("f_user", null, values);
        }
        db.close();
    }
}
