/*
 * Handles the fields of a WeChat Pay order request. getIPAddress supplies the client IP, getSign
 * signs a parameter map, parseString2Xml turns that same map plus the sign into the request body,
 * and decodeXml flattens the reply into a map. Key order comes from the SortedMap the caller
 * passes. Both getSign and parseString2Xml skip empty values, so the signed text matches the
 * fields actually sent as long as the same map goes to both.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/*微信支付统一下单用到的字段处理:终端IP,签名,XML*/
public class WeChatField {
    /*商户平台设置的API密钥*/
    private static final String API_KEY = "YOUR_WX_API_KEY";

    /*本机的IPv4地址,没有网络时返回空串*/
    public static String getIPAddress(Context context) {
        // A missing connectivity service or an unconnected network gives "".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // A value of 0 means Wi-Fi has no address yet, so the code falls through to the
            // interface scan.
            if (ip != 0) {
                // WifiManager stores the first octet in the lowest byte; for example, 0x0101A8C0
                // gives 192.168.1.1.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, such as a mobile
            // data address; on any exception it logs and returns "".
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress inetAddress = addrs.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*签名:参数按名字排序,空值不参与,拼成k=v&...&key=API密钥后MD5,转大写*/
    public static String getSign(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String v = entry.getValue();
            // Null or empty values are skipped; for example, {appid=a, body=, mch_id=m} signs
            // "appid=a&mch_id=m&key=" followed by API_KEY.
            if (!TextUtils.isEmpty(v)) {
                sb.append(entry.getKey()).append("=").append(v).append("&");
            }
        }
        // The key always goes last, outside the sorted order.
        sb.append("key=").append(API_KEY);
        // The text is hashed as UTF-8 bytes, so Chinese values hash as their UTF-8 encoding, and
        // the hex result is uppercased.
        return MD5.getMessageDigest(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    /*参数和签名拼成统一下单的XML*/
    public static String parseString2Xml(SortedMap<String, String> params, String sign) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String v = entry.getValue();
            if (!TextUtils.isEmpty(v)) {
                // Only values are escaped; keys and the hex sign are written as they are.
                sb.append("<").append(entry.getKey()).append(">").append(escape(v))
                        .append("</").append(entry.getKey()).append(">");
            }
        }
        sb.append("<sign>").append(sign).append("</sign>");
        sb.append("</xml>");
        return sb.toString();
    }

    private static String escape(String v) {
        // & is replaced first so that the entities added later are not escaped twice; for example,
        // "a<b&c" becomes "a&lt;b&amp;c".
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /*解析微信返回的XML,根元素下每个子元素的名字和文字*/
    public static Map<String, String> decodeXml(String content) {
        Map<String, String> xml = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Depth 2 means direct children of the root, and deeper elements are ignored.
                // nextText also returns CDATA text, so
                // <xml><return_code><![CDATA[SUCCESS]]></return_code></xml> gives
                // {return_code=SUCCESS}. For a repeated name, the last one wins.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    xml.put(name, parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // On malformed or null input, the entries read so far are still returned, so the map
            // may be partial or empty.
            e.printStackTrace();
        }
        return xml;
    }
}
