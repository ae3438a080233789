/*
 * Lets the user pick a plan from a server list and starts an in-app payment for it through the
 * WeChat SDK. onCreate fetches a "name=price|name=price" string, fills the taocan map, and feeds
 * the same names to the spinner. A button click creates a random trade number, turns the chosen
 * plan's price into a whole-number amount ×100, and calls wxPay. wxPay posts a signed XML order to
 * the unified-order API, parses the XML reply, and on success builds a second signed PayReq for
 * wxApi. Failures show a toast or are only printed.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.wxapi.MD5;
import com.example.hengtaishipindongzuofenxi.wxapi.WeChatField;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.SortedMap;
import java.util.TreeMap;

public class WxpayActivity extends AppCompatActivity {

    private static final String TAG="WxpayActivity";


    /** IWXAPI 是第三方app和微信通信的openApi接口 */
    private IWXAPI wxApi;

    /**
     * Maps plan name to its price string, with the names shown in the spinner as keys. A repeated
     * name keeps the later price, while the spinner lists it twice.
     */
    SortedMap<String, String> taocan = new TreeMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        //1.通过WXAPIFactory获取IWXAPI的实例,context是上下文
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //2.注册appid
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        Spinner spinner=(Spinner) findViewById(R.id.spinner1);
        String strgetpayway = mydata.GetHtml("http://buy.shop.example/settaocan.aspx?tc_lb_id=" + mydata.fl);
        if (!TextUtils.isEmpty(strgetpayway) ) {
            List<String> sex1 = new ArrayList<String>();
            // The pipe is escaped because split takes a regex; "A=9.9|B=19.9" gives "A=9.9" and
            // "B=19.9".
            String[] temp=strgetpayway.split("\\|");
            if(temp.length>0) {
                for (int a = 0; a < temp.length; a++) {
                    // Only the parts before and after the first "=" are used, as name and price.
                    String[] temp2 = temp[a].split("=");

                    taocan.put(temp2[0], temp2[1]);
                    sex1.add(temp2[0]);
                }
            }
            // Application of the Array to the Spinner
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sex1);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        }

        // The selection is not tracked here; the click handler reads getSelectedItem when the
        // button is pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,int position, long id) {

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        Button bt_wxpayok = (Button)findViewById(R.id.bt_wxpayok);
        bt_wxpayok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        String outTradeNo = genOutTradNo();
                        String tc = spinner.getSelectedItem().toString();
                        // A price of "19.9" gives 19.9*100 = 1990.0000000000002, and Math.round
                        // makes it 1990, so total_fee gets the string "1990". The plan name plus a
                        // trailing space becomes the body prefix.
                        wxPay(outTradeNo, tc + " ", Math.round(Double.parseDouble(taocan.get(tc)) * 100) + "");
                } catch (Exception e) {
                    // Any failure in this block, such as an unparsable price, ends here and is
                    // shown as a toast.
                    Toast.makeText(WxpayActivity.this, e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });




    }


    /**
     * Returns whatever MD5.getMessageDigest builds from 16 bytes of SecureRandom. It is used for
     * both the trade number and the request nonce.
     */
    private String genOutTradNo() {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return MD5.getMessageDigest(seed);
    }
    private void wxPay(String out_trade_no,String iphone,String b_name) {
        String Noncestr = genOutTradNo();
        // With plan "A", username "u" and userid "7", the body becomes "A u(7)".
        String body = iphone + mydata.username +"(" + mydata.userid + ")" ;
        String notifyurl = "http://www.company.example/";
        String spbillcreateip = WeChatField.getIPAddress(WxpayActivity.this);
        // TreeMap iterates keys in ascending order, so getSign and parseString2Xml see the
        // parameters in a fixed order.
        SortedMap<String, String> packageParams = new TreeMap<String, String>();
        packageParams.put("appid", "YOUR_WECHAT_APP_ID");
        packageParams.put("mch_id", "YOUR_MCH_ID");
        packageParams.put("nonce_str", Noncestr);
        packageParams.put("attach", "会员");
        packageParams.put("body", body);
        packageParams.put("out_trade_no", out_trade_no);

        packageParams.put("total_fee", b_name);
        packageParams.put("trade_type", "APP");
        packageParams.put("notify_url", notifyurl);

        packageParams.put("spbill_create_ip", spbillcreateip);
        // The signature covers every parameter above, so it must be computed after the last put
        // and before the XML is built.
        String sign = WeChatField.getSign(packageParams);
        String requestXML = WeChatField.parseString2Xml(packageParams,sign);
        String resXml = "";
        HttpURLConnection connection;
        try {
            byte[] xmlbyte = requestXML.getBytes("UTF-8");
            String offerCard = "https://api.mch.weixin.qq.com/pay/unifiedorder";//统一下单API
            URL urlp = new URL(offerCard); //创建一个URL对象。并且传入一个url
            connection = (HttpURLConnection) urlp.openConnection();
            // The connection attempt gives up after 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The length is the UTF-8 byte count, not the character count; "会员" is 2 characters
            // but 6 bytes.
            connection.setRequestProperty("Content-Length",String.valueOf(xmlbyte.length));
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            connection.setRequestProperty("X-ClientType", "2");
            connection.getOutputStream().write(xmlbyte);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            // getResponseCode sends the request and reads the status. Any status other than 200
            // returns without a toast.
            int responsecode = connection.getResponseCode();
            if (responsecode != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The body is gathered in 1024-byte chunks and decoded once at the end. This way a
            // multi-byte character split across two chunks still decodes correctly.
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, len);
            }
            resXml = byteArrayOutputStream.toString("UTF-8");
            System.out.println(resXml);
            byteArrayOutputStream.close();
            inputStream.close();


            Map<String, String> map = WeChatField.decodeXml(resXml);
            for (Map.Entry<String, String> entry : map.entrySet()) {
            }
            String reto = map.get("return_code");

            // The code requires both return_code "SUCCESS" and return_msg "OK" before it builds
            // the payment request.
            if(reto.equalsIgnoreCase("SUCCESS")){
                String rmsg = map.get("return_msg");
                if (rmsg.equalsIgnoreCase("OK")){
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = "YOUR_MCH_ID";
                    // The prepay id and nonce come from the server reply, not from the Noncestr
                    // generated locally.
                    req.prepayId =  map.get("prepay_id");
                    req.nonceStr = map.get("nonce_str");
                    // Milliseconds are divided down to whole seconds, so 1234567890123 becomes
                    // "1234567890".
                    String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
                    req.timeStamp = timeStamp;
                    req.packageValue = "Sign=WXPay";
                    //签名
                    SortedMap<String, String> packages = new TreeMap<String, String>();
                    packages.put("appid", "YOUR_WECHAT_APP_ID");
                    packages.put("partnerid", "YOUR_MCH_ID");
                    packages.put("prepayid", map.get("prepay_id"));
                    packages.put("noncestr", map.get("nonce_str"));
                    packages.put("timestamp",timeStamp);
                    packages.put("package", req.packageValue);
                    req.sign = WeChatField.getSign(packages);
                    wxApi.sendReq(req); // 执行支付请求

                    // Returning here right after sendReq skips the failure toasts below.
                    return;
                }else {
                    Toast.makeText(WxpayActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
                }
            }else {
                // The raw reply XML is appended so the toast shows the server's answer.
                Toast.makeText(WxpayActivity.this, "交易失败" + resXml, Toast.LENGTH_SHORT).show();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
