/*
 * Downloads a configuration file over HTTP, copies its values into the static fields of mydata
 * and, when the file names a newer version, asks the user to update. checkUpdate drives the whole
 * path: getConfig runs on a separate thread and its parsed key/value map is stored in mHashMap.
 * checkUpdate waits for that thread, then setMydata copies the values, and isUpdate decides
 * whether showNoticeDialog is posted to the main thread. The private helpers all read mHashMap, so
 * they are only reached after checkUpdate has found it non-null and non-empty. A missing key
 * leaves the matching mydata field as it was.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.BuildConfig;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 读取网站上的配置(mydata.webupdatexmlhttp),把其中的值放进 mydata,
 * 有比本软件新的版本时提示更新。
 */
public class UpdateManager {
    /**
     * Used to reach the UI thread, inflate the dialog and start the browser; an Activity gets
     * runOnUiThread, and any other context gets the main Looper.
     */
    private Context mContext;
    // 配置文件解析后的内容
    private HashMap<String, String> mHashMap;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 读配置并更新 mydata。下载在子线程里做,本方法等它结束后才返回,
     * 所以返回后调用处就能读到新的 mydata。
     */
    public void checkUpdate() {
        // Android throws NetworkOnMainThreadException for network use on the main thread, so the
        // download runs on its own thread. join then blocks the caller until the download ends,
        // which the 5-second connect and read timeouts bound.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHashMap = getConfig();
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A failed download gives null and an empty parse gives an empty map; in either case
        // mydata stays unchanged and no dialog appears.
        if (mHashMap == null || mHashMap.isEmpty()) {
            return;
        }
        setMydata();
        if (isUpdate()) {
            // showNoticeDialog builds views, so it is posted to the main thread; checkUpdate can
            // return before the dialog is shown.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showNoticeDialog();
                }
            });
        }
    }

    /**
     * 下载并解析配置文件,失败时返回 null
     */
    private HashMap<String, String> getConfig() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mydata.webupdatexmlhttp).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // A non-200 status counts as failure, as does any exception below, including one
            // thrown while parsing.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream inStream = conn.getInputStream();
            ParseXmlService service = new ParseXmlService();
            HashMap<String, String> hashMap = service.parseXml(inStream);
            inStream.close();
            conn.disconnect();
            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 配置里有的值放进 mydata
     */
    private void setMydata() {
        // Each line keeps the old value when the key is missing and takes the trimmed value
        // otherwise. Several keys differ from the field names: gg fills gg_str, tuijianma fills
        // tuijianma_web, mapkeystrA to mapkeystrC fill mapkeystr1 to mapkeystr3, mregendts fills
        // regendts, and jiepaiqi fills ad_jiepaiqi.
        mydata.gg1tx = value("gg1tx", mydata.gg1tx);
        mydata.gg1txcolor = value("gg1txcolor", mydata.gg1txcolor);
        mydata.gg1txsizp = value("gg1txsizp", mydata.gg1txsizp);
        mydata.gg1txh = value("gg1txh", mydata.gg1txh);
        mydata.gg1txclick = value("gg1txclick", mydata.gg1txclick);
        mydata.gg2tx = value("gg2tx", mydata.gg2tx);
        mydata.gg2txcolor = value("gg2txcolor", mydata.gg2txcolor);
        mydata.gg2txsizp = value("gg2txsizp", mydata.gg2txsizp);
        mydata.gg2txh = value("gg2txh", mydata.gg2txh);
        mydata.gg2txclick = value("gg2txclick", mydata.gg2txclick);
        mydata.gg3tx = value("gg3tx", mydata.gg3tx);
        mydata.gg3txcolor = value("gg3txcolor", mydata.gg3txcolor);
        mydata.gg3txsizp = value("gg3txsizp", mydata.gg3txsizp);
        mydata.gg3txh = value("gg3txh", mydata.gg3txh);
        mydata.gg3txclick = value("gg3txclick", mydata.gg3txclick);
        mydata.gg_str = value("gg", mydata.gg_str);
        mydata.novipadd = value("novipadd", mydata.novipadd);
        mydata.upio = value("upio", mydata.upio);
        mydata.NewAppWidget = value("NewAppWidget", mydata.NewAppWidget);
        mydata.autoreustr = value("autoreustr", mydata.autoreustr);
        mydata.autoreustr2 = value("autoreustr2", mydata.autoreustr2);
        mydata.goumaitaocan = value("goumaitaocan", mydata.goumaitaocan);
        mydata.tuijianma_web = value("tuijianma", mydata.tuijianma_web);
        mydata.tuijianmashekou_web = value("tuijianmashekou", mydata.tuijianmashekou_web);
        mydata.mapkeystr = value("mapkeystr", mydata.mapkeystr);
        mydata.mapkeystr1 = value("mapkeystrA", mydata.mapkeystr1);
        mydata.mapkeystr2 = value("mapkeystrB", mydata.mapkeystr2);
        mydata.mapkeystr3 = value("mapkeystrC", mydata.mapkeystr3);
        mydata.huaweiurl = value("huaweiurl", mydata.huaweiurl);
        mydata.BuyUsersLanterns = value("BuyUsersLanterns", mydata.BuyUsersLanterns);
        mydata.buyio = value("buyio", mydata.buyio);
        mydata.regendts = value("mregendts", mydata.regendts);
        mydata.ad_jiepaiqi = value("jiepaiqi", mydata.ad_jiepaiqi);
        // 更新说明只在有新版本时保留,首页据此提示更新
        mydata.upstr = isUpdate() ? value("updatestr", "") : "";
        // 数据库服务器地址和端口
        String sqlip = value("sqlip", "");
        String sqlport = value("sqlport", "");
        // The URL is rewritten only when at least one of the two values is given; the one not
        // given keeps its old value.
        if (!TextUtils.isEmpty(sqlip) || !TextUtils.isEmpty(sqlport)) {
            mydata.dbURL = replaceHostPort(mydata.dbURL, sqlip, sqlport);
        }
    }

    private String value(String key, String old) {
        // checkUpdate sets mHashMap before setMydata runs, so the map can be read here.
        String v = mHashMap.get(key);
        return v == null ? old : v.trim();
    }

    /**
     * jdbc:jtds:sqlserver://host:port/db 里换掉 host 和/或 port
     */
    private static String replaceHostPort(String url, String ip, String port) {
        int start = url.indexOf("//");
        if (start == -1) {
            return url;
        }
        start += 2;
        int end = start;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != ';') {
            end++;
        }
        String host = url.substring(start, end);
        String oldPort = "";
        int colon = host.indexOf(':');
        if (colon != -1) {
            oldPort = host.substring(colon + 1);
            host = host.substring(0, colon);
        }
        if (!TextUtils.isEmpty(ip)) {
            host = ip;
        }
        if (!TextUtils.isEmpty(port)) {
            oldPort = port;
        }
        return url.substring(0, start) + host + (TextUtils.isEmpty(oldPort) ? "" : ":" + oldPort) + url.substring(end);
    }

    /**
     * 配置里的 version 是否大于本软件的版本号
     */
    private boolean isUpdate() {
        String version = mHashMap.get("version");
        if (version == null) {
            return false;
        }
        try {
            // Only a strictly larger whole number counts: version "12" against VERSION_CODE 11
            // gives true, "11" gives false, and a missing or non-numeric value gives false.
            return Integer.parseInt(version.trim()) > BuildConfig.VERSION_CODE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void runOnUi(Runnable runnable) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise;
        // a Handler on the main Looper always posts.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 提示有新版本,"更新"用浏览器打开配置里的下载地址
     */
    private void showNoticeDialog() {
        View view = View.inflate(mContext, R.layout.update_dialog, null);
        TextView tvTitle = view.findViewById(R.id.title_tv);
        String versionname = mHashMap.get("versionname");
        // " V" and the trimmed versionname are added to the title only when the configuration has
        // that key; the message below is the upstr that setMydata set before this dialog was
        // posted.
        tvTitle.setText("发现新版本" + (versionname == null ? "" : " V" + versionname.trim()));
        TextView tvMessage = view.findViewById(R.id.message_tv);
        tvMessage.setText(mydata.upstr);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        Button okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setText("更新");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The url is read when the button is pressed; a missing or empty url only closes
                // the dialog.
                String url = mHashMap.get("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                    mContext.startActivity(intent);
                }
            }
        });
        Button notBtn = view.findViewById(R.id.not_btn);
        notBtn.setText("以后再说");
        notBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
