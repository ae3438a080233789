/*
 * Holds the app-wide state as public static fields and offers small helpers that any screen calls
 * directly. The web and database addresses are read from Java system properties once, when the
 * class is first loaded, so changing a property later has no effect on them. The configuration
 * fields are filled at run time by UpdateManager.setMydata from the downloaded configuration.
 * Every field is public, static and unsynchronized, so each screen reads the last value any code
 * wrote. The helpers cover the network check, saved settings, time formatting, files, permissions,
 * sharing, and blocking HTTP GET requests through GetHtml, which web_softexit uses.
 */
package com.example.hengtaishipindongzuofenxi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.DayAndPrice;
import com.example.hengtaishipindongzuofenxi.ui.notifications.DeviceIdUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The app's global state: the logged-in user, the values the web service sends, the settings of
 * the skeleton overlay, and small helpers used all over the app.
 * The addresses of the web service and of the SQL Server are settings: each can be replaced by the
 * Java system property "mydata.<field name>".
 */
public class mydata {

    // 本软件在网站上的编号
    public static String fl = "1";

    // 网站地址(每个都已带参数,调用处再接 "&name=value")
    public static String webuserhttp = System.getProperty("mydata.webuserhttp", "http://buy.example/soft_login.aspx?fl=" + fl);//登录
    /**
     * Static initializers run in declaration order, so fl is already set when these addresses are
     * built; assigning fl later does not change them. A system property replaces the whole
     * address, including its fl parameter.
     */
    public static String webuserreghttp = System.getProperty("mydata.webuserreghttp", "http://buy.example/soft_reg.aspx?fl=" + fl);//注册
    public static String webuserhttp_retpass = System.getProperty("mydata.webuserhttp_retpass", "http://buy.example/soft_retpass.aspx?fl=" + fl);//找回或修改密码
    public static String webtuijianmayanzhenghttp = System.getProperty("mydata.webtuijianmayanzhenghttp", "http://buy.example/soft_tuijianma.aspx?fl=" + fl);//验证推荐码
    public static String webuserexithttp = System.getProperty("mydata.webuserexithttp", "http://buy.example/soft_exit.aspx?fl=" + fl);//退出软件
    /**
     * UpdateManager.getConfig downloads this address; unlike the addresses above it carries no fl
     * parameter.
     */
    public static String webupdatexmlhttp = System.getProperty("mydata.webupdatexmlhttp", "http://buy.example/APP/dongzuofenxi/version.xml");//配置与版本
    public static String webhttp = "";//发现页当前的网页

    // SQL Server
    public static String dbURL = System.getProperty("mydata.dbURL", "jdbc:jtds:sqlserver://sql.buy.example:1433/hengtai");
    /**
     * The host and port in dbURL above can be replaced at run time by UpdateManager from the
     * configuration keys sqlip and sqlport; the user name and passwords here come only from system
     * properties.
     */
    public static String sqluserName = System.getProperty("mydata.sqluserName", "");
    public static String sqluserPwd1 = System.getProperty("mydata.sqluserPwd1", "");
    public static String sqluserPwd2 = System.getProperty("mydata.sqluserPwd2", "");
    public static String sqluserPwd3 = System.getProperty("mydata.sqluserPwd3", "");

    // 本机 SQLite 数据库版本
    public static int dataversion = 1;

    // 视频等文件的存放目录(末尾不带 "/")
    public static String imgpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hengtaishipindongzuofenxi";

    // 用户
    public static String username = "";
    public static String userpass = "";
    /**
     * web_softexit sends this value as its uid parameter, so while it keeps its initial value the
     * site receives "0".
     */
    public static String userid = "0";
    public static String usertime = "";
    public static String user_regtime = "";
    public static String user_regendtime = "";
    public static String user_retaction = "";
    public static String regdate = "-1";//剩余天数,>=0 为有效
    public static String regio_quan = "";
    public static String buyio = "";
    public static String shizhang = "";
    public static String tcname = "";
    public static String web_testIO = "";
    public static String web_user_number = "";
    public static String headimgurl = "";
    public static boolean regio = false;
    public static boolean wxlogo = false;//微信登录
    public static boolean wxlogook = false;//微信登录成功

    // 网站配置
    public static String huaweiurl = "";
    /**
     * These configuration fields, like huaweiurl above, start at their initial values and are
     * overwritten by UpdateManager.setMydata with the trimmed value whenever the configuration has
     * the matching key, for example gg_str from the key "gg".
     */
    public static String gg_str = "";
    public static String goumaitaocan = "";
    public static String tuijianma_web = "";
    public static String tuijianmashekou_web = "1";//推荐码折扣
    public static String BuyUsersLanterns = "";
    public static String xianshigoumaichuangkou = "";
    public static String NewAppWidget = "";
    public static String autoreustr = "";
    public static String autoreustr2 = "";
    public static String upio = "";
    /**
     * setMydata sets this to the trimmed updatestr value only when the configuration's version is
     * newer than the app, and clears it otherwise; showNoticeDialog shows it as the dialog
     * message.
     */
    public static String upstr = "";
    public static String regendts = "";
    public static String ad_jiepaiqi = "";
    public static String mapkeystr = "";
    public static String mapkeystr1 = "";
    public static String mapkeystr2 = "";
    public static String mapkeystr3 = "";
    /**
     * Kept as text and replaced by the configuration key novipadd, so a reader that needs the
     * count has to parse it.
     */
    public static String novipadd = "7";//免费版可加载/添加的条数
    public static String dataerrotstr = "";

    // 广告文字:内容,颜色,字号(sp),高度,点击网址
    public static String gg1tx = "";
    /**
     * Each of the three ad blocks is five strings filled by setMydata from keys with the same
     * names as the fields.
     */
    public static String gg1txcolor = "";
    public static String gg1txsizp = "";
    public static String gg1txh = "";
    public static String gg1txclick = "";
    public static String gg2tx = "";
    public static String gg2txcolor = "";
    public static String gg2txsizp = "";
    public static String gg2txh = "";
    public static String gg2txclick = "";
    public static String gg3tx = "";
    public static String gg3txcolor = "";
    public static String gg3txsizp = "";
    public static String gg3txh = "";
    public static String gg3txclick = "";

    // 运行状态
    public static boolean firstlogo = true;
    public static boolean onstart = false;
    public static boolean noopenapp = false;
    public static boolean quanxianok = false;
    public static boolean isShowDelete = false;
    public static boolean suofangpingyi = false;
    public static boolean Refreshdata = false;
    public static List<DayAndPrice> list88 = new ArrayList<DayAndPrice>();//训练计划
    public static List<String> delimglist = new ArrayList<String>();//退出时要删除的文件
    public static ProgressDialog mDialog;

    // 骨骼显示设置(gugesytem)
    public static boolean b_guge_auto = false;
    public static boolean b_guge_101 = false;
    public static boolean b_guge_102 = false;
    public static boolean b_guge_103 = false;
    public static boolean b_guge_104 = false;
    public static boolean b_guge_105 = false;
    public static boolean b_guge_106 = false;
    public static boolean b_guge_107 = false;
    public static boolean b_guge_108 = false;
    public static boolean b_guge_109 = false;
    public static boolean b_guge_110 = false;
    public static boolean b_guge_111 = false;
    public static boolean b_guge_112 = false;
    public static boolean b_guge_113 = false;
    public static boolean b_guge_114 = false;
    public static boolean b_guge_youjiaodu = false;
    public static boolean b_guge_zuojiaodu = false;
    public static boolean b_guge_youkuanxijiaodu = false;
    public static boolean b_guge_zuokuanxijiaodu = false;
    public static boolean b_guge_shentijiaodu1 = false;
    public static boolean b_guge_shentijiaodu2 = false;
    public static int b_guge_line_size = 12;//0-30
    public static int b_guge_circular_size = 40;//0-100
    public static int b_guge_txt_size = 25;

    /**
     * 是否有可用网络
     */
    public static boolean isConnectIsNormal(Context context) {
        // Only the active network is checked: getActiveNetworkInfo returns null when there is
        // none, which gives false. The lookup goes through the application context.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 读取保存的配置,没有时返回 null
     */
    public static String getUserConfig(Context context, String key) {
        // Both this method and saveUserConfig use the same private preferences file, so a key
        // saved there is returned here; a key never saved gives null.
        SharedPreferences preferences = context.getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static void saveUserConfig(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getUserConfig right after this already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 0 到 n-1 的随机数
     */
    public static int getNum(int n) {
        // A new Random is made on each call; n must be positive, since nextInt throws
        // IllegalArgumentException for zero or less. For n = 3 the result is 0, 1 or 2.
        return new Random().nextInt(n);
    }

    /**
     * 毫秒转为 分:秒,如 7430 -> "00:07"
     */
    public static String mmtotime2(long value) {
        SimpleDateFormat simp = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // Formatting in GMT makes the value read as a duration instead of a clock time in the
        // device's zone. Minutes only run to 59, so 3,661,000 ms gives "01:01".
        simp.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return simp.format(new Date(value));
    }

    /**
     * 毫秒转为 分:秒:毫秒,如 65432 -> "01:05:432"
     */
    public static String mmtotime3(long value) {
        SimpleDateFormat simp = new SimpleDateFormat("mm:ss:SSS", Locale.CHINA);
        // SSS pads the milliseconds to three digits, so 5 ms gives "00:00:005"; as above, minutes
        // wrap after 59.
        simp.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return simp.format(new Date(value));
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // Children are removed first because File.delete fails on a directory that is not empty.
        // listFiles gives null when the directory cannot be listed, and then only the directory
        // itself is tried. No failure is reported to the caller.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 取出 start 第一次出现之后到其后第一个 end 之间的文字,找不到时返回 ""
     */
    public static String getInsideString(String str, String start, String end) {
        // Example: str "<a>x</a>", start "<a>", end "</a>" gives "x". The search for end begins
        // after start, so an end that appears only before start counts as not found.
        int i = str.indexOf(start);
        if (i == -1) {
            return "";
        }
        i += start.length();
        int j = str.indexOf(end, i);
        if (j == -1) {
            return "";
        }
        return str.substring(i, j);
    }

    /**
     * n 个随机小写字母
     */
    public static String getSmallLetter(int n) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            // 'a' plus a value from 0 to 25 covers exactly the letters a to z.
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }

    /**
     * 复制文件
     */
    public static void CopysdcardFile(String fromFile, String toFile) {
        try {
            // Copies in 8 KB chunks until read returns -1; any failure is printed and swallowed,
            // so the caller gets no sign of it.
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把图片存为 JPEG
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG setting. compress writes into the stream, which is
            // then flushed and closed; errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isExistSD(Activity activity, Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 是否有存储读写权限,没有时申请并返回 false
     */
    public static boolean isGrantExternalRW(Activity activity) {
        // Before Android 6.0 (M) permissions are granted at install time, so true is returned.
        // Only the write permission is checked, but both read and write are requested with request
        // code 1. The answer arrives later in the activity's onRequestPermissionsResult, so false
        // here means the permission was asked for and is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    /**
     * 小米/红米手机
     */
    public static boolean isXiaomi() {
        // Compares the lowercased Build.BRAND with fixed names.
        String brand = Build.BRAND.toLowerCase();
        return brand.equals("xiaomi") || brand.equals("redmi");
    }

    /**
     * OPPO 手机
     */
    public static boolean isoppo() {
        String brand = Build.BRAND.toLowerCase();
        return brand.equals("oppo");
    }

    /**
     * assets 里的文件名: "u" 用户协议, "s" 隐私政策
     */
    public static String assetFileName(String kind) {
        // Any other kind, null included, gives an empty name.
        if ("u".equals(kind)) {
            return "user_agreement.txt";
        }
        if ("s".equals(kind)) {
            return "privacy_policy.txt";
        }
        return "";
    }

    /**
     * 系统分享文字
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * GET 网页内容(UTF-8),失败时返回 ""。
     * 请求在子线程里做并等它结束,所以在主线程调用也可以。
     */
    public static String GetHtml(final String url) {
        // A one-element array lets the worker thread hand back its result, and join makes that
        // write visible here. The caller blocks until the request ends, which the 5-second connect
        // and read timeouts bound.
        final String[] html = {""};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                    // Only an HTTP 200 body is kept; any other status or an exception leaves the
                    // result as it started.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine drops line breaks, so a body of several lines comes back
                            // joined on one line.
                            sb.append(line);
                        }
                        br.close();
                        html[0] = sb.toString();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return html[0];
    }

    /**
     * 通知网站本用户已退出软件
     */
    public static void web_softexit(Context context) {
        String deviceId = DeviceIdUtil.getDeviceId(context);
        // The reply is ignored; the call blocks like any GetHtml call.
        GetHtml(webuserexithttp + "&uid=" + userid + "&macstr=" + deviceId);
    }

    /**
     * 本软件的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Reads the versionCode of the installed package; if the package lookup fails, the
            // version compiled into BuildConfig is returned instead.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * 选中 Spinner 里等于 value 的项
     */
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared by their String.valueOf text, so a null item reads as "null"; the
            // first match wins, and no match leaves the selection as it was.
            if (String.valueOf(adapter.getItem(i)).equals(value)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }
}
