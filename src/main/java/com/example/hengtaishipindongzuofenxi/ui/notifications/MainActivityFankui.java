/*
 * Shows a web page inside a WebView, and the "data" extra of the launching intent picks which
 * page. Without a matching extra it loads a feedback page; "wxkf" or "buylog" in the extra switch
 * to another page and set the title. The user id and category are read from mydata's static fields
 * when the activity is created. A chrome client shows the progress bar and the llppp layout while
 * a page loads. A view client keeps followed links inside the same view.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

public class MainActivityFankui extends AppCompatActivity {
    WebView WebView_fankui;
    String myurl;
    LinearLayout llppp;
    int randomnum2=684;
    String  userid="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fankui);
        WebView_fankui = (WebView) this.findViewById(R.id.WebView_fankui);

        llppp=(LinearLayout)this.findViewById(R.id.llppp);
        // Math.random()*100 cast to int gives 0 to 99; for example 0.537 becomes 53. The value is
        // appended after "ra=" so each load's URL differs.
        randomnum2 = (int) (Math.random()*100);
        userid= mydata.userid;
        myurl="http://buy.shop.example/fankui_add.aspx?uid="+userid+"&fl="+mydata.fl+"&ra=";

        Intent intent = getIntent();
        String page = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(page) ) {
            if(page.contains("wxkf")){
                myurl="http://www.company.example/LianXiWoMenAPP.php?id=1&ra=";
                setTitle("联系我们-示例应用");
            }
            // This is checked after "wxkf", so an extra containing both words ends with this URL
            // and title.
            if(page.contains("buylog")){
                myurl="http://buy.shop.example/boylogAPP.aspx?uid="+userid+"&i=1&ra=";

                setTitle("购买记录-示例应用");
            }
        }

        //加载网页
        WebView_fankui.getSettings().setJavaScriptEnabled(true);
        //开启DomStorage
        WebView_fankui.getSettings().setDomStorageEnabled(true);
        WebView_fankui.loadUrl(myurl+randomnum2);

        final ProgressBar pb = (ProgressBar) findViewById(R.id.myProgressBar);
        WebView_fankui.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar and the layout are hidden only at exactly 100; any lower value shows
                // both and updates the bar.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                    llppp.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    llppp.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);

                }
            }
        });




        WebView_fankui.setWebViewClient(new WebViewClient() {
            //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                // Returning true tells the WebView the navigation is handled, since the URL was
                // already loaded into this same view.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 应用运行后台时候就调用这个函数，当调用这个函数时javascript就会停止执行
        WebView_fankui.pauseTimers();
        // When the activity is really closing, not just going to the background, the page is
        // requested once more with a fresh random suffix. The WebView is then dropped by replacing
        // the whole content view with an empty FrameLayout.
        if (isFinishing()) {
            randomnum2 = (int) (Math.random()*100);
            WebView_fankui.loadUrl(myurl+randomnum2);
            //销毁webView这个控件
            setContentView(new FrameLayout(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 唤醒暂停
        WebView_fankui.resumeTimers();
    }
}
