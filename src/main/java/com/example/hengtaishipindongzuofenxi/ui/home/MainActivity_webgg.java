/*
 * Shows a web page inside this activity. It reads the "weburl" extra from the launching intent,
 * appends mydata.fl and mydata.web_user_number as query parameters, and loads the result in a
 * WebView with JavaScript enabled. Links tapped in the page open in the same WebView, and the
 * action bar's up arrow closes the activity.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

public class MainActivity_webgg extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow enabled in onCreate reports android.R.id.home, so it closes this
            // screen. Every other item goes to the superclass.
            case android.R.id.home:
                finish();//返回
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webgg);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle("手机照片书 - 永久保存您的珍贵回忆");

        // The "weburl" extra must be present, because isEmpty is called on it directly below.
        String websit = this.getIntent().getStringExtra("weburl");
        String strHttpUrl="";
        // If weburl is empty, strHttpUrl stays "" and that is the value passed to loadUrl.
        if (!websit.isEmpty()) {
            // The parameters start with '?', so weburl must not already carry a query string. The
            // result looks like weburl?fl=<fl>&uidnumber=<web_user_number>.
            strHttpUrl =websit+ "?fl="+ mydata.fl+"&uidnumber="+mydata.web_user_number;
        }

        WebView wv_fankui = findViewById(R.id.WebView_fankui);
        WebSettings webSettings = wv_fankui.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wv_fankui.setWebChromeClient(new WebChromeClient());
        wv_fankui.loadUrl(strHttpUrl);
        /*直接在当前的WebView中跳转链接，而不是打开手机上默认的浏览器。*/
        wv_fankui.setWebViewClient(new WebViewClient(){
            // Loading the URL in the given view and returning true keeps each navigation inside
            // this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
