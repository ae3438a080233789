/*
 * Shows a server page for the current user in a WebView and keeps the address being shown in the
 * shared mydata.webhttp, so a recreated fragment reopens that page instead of the start page.
 * Links that contain any of four key strings from mydata open in an external app through
 * ACTION_VIEW, and all other links load inside the WebView. The back key either returns to the
 * start page or switches to the home destination. The fragment's pause and resume are passed on to
 * the WebView.
 */
package com.example.hengtaishipindongzuofenxi.ui.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

public class DashboardFragment extends Fragment {

    WebView webview1;

    View root;

    /**
     * Built when the fragment instance is constructed, so it captures mydata.userid at that
     * moment, and later changes to the id don't reach this instance.
     */
    String url="http://www.videoapp.example/APP/dongzuofenxi/index.aspx?uid="+mydata.userid;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If inflation throws, the error text is toasted and null is returned, so the fragment has
        // no view and webview1 stays null.
        try{
            root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }catch (Exception e){
            Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            return null;
        }

        webview1 =(WebView)root.findViewById(R.id.webview1);
        ProgressBar myProgressBar = (ProgressBar)root.findViewById(R.id.myProgressBar);
        WebSettings webSettings = webview1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets pages loaded over https still load http resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);// 允许缩放
        webSettings.setBuiltInZoomControls(true);// 原网页基础上缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setMediaPlaybackRequiresUserGesture(false); //支持自动播放音频及其他媒体
        // Math.random() is in [0,1), so rand is 0 to 99; for example, 0.427 gives 42 and the query
        // gets "&random=42".
        int rand = (int)(Math.random()*(100));
        // The start address is only used when webhttp is null or empty; otherwise the last page
        // recorded by shouldOverrideUrlLoading is loaded again.
        if(TextUtils.isEmpty(mydata.webhttp)){
            mydata.webhttp=url+"&random="+rand;
        }
        webview1.loadUrl(mydata.webhttp);  //开始加载网页
        webview1.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                // The test is indexOf > 0, so a key must appear after the first character of the
                // link to count as a match.
                if(url.indexOf(mydata.mapkeystr)>0 ||  url.indexOf(mydata.mapkeystr1)>0
                        || url.indexOf(mydata.mapkeystr2)>0 || url.indexOf(mydata.mapkeystr3)>0){
                    Uri uri = Uri.parse(url);
                    // 启动浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{
                    // The address is stored before loading it, so it is what onCreateView restores
                    // next time.
                    mydata.webhttp=url;
                    view.loadUrl(mydata.webhttp);
                }
                // Returning true tells the WebView that the app handled the link, which is why the
                // else branch calls loadUrl itself.
                return true;

            }


        });
        webview1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once the page reports 100 percent and otherwise shows the
                // current percentage.
                if (newProgress == 100) {

                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webview1.setOnKeyListener(new View.OnKeyListener() {
            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // A repeat count of 0 ignores the auto-repeat events that a held back key
                // produces.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    // With history, only the key-down event acts: a page whose address contains
                    // content.aspx goes back to the start page with a new random value, and any
                    // other page switches to the home destination. Key-up falls through to return
                    // false.
                    if (webview1 != null && webview1.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            if(webview1.getUrl().indexOf("content.aspx")>0){
                                int rand = (int)(Math.random()*(100));
                                mydata.webhttp=url+"&random="+rand;
                                webview1.loadUrl(mydata.webhttp);
                                return true;
                            }else{
                                Navigation.findNavController(root)
                                        .navigate(R.id.navigation_home);
                                return true;
                            }

                        }
                    }else{
                        // Without history, both key-down and key-up reload the start page and are
                        // consumed.
                        int rand = (int)(Math.random()*(100));
                        mydata.webhttp=url+"&random="+rand;
                        webview1.loadUrl(mydata.webhttp);
                        return true;
                    }

                }
                // Other keys are returned as unhandled so the view and its parents can still
                // process them.
                return false;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webview1 is null when onCreateView returned early after a failed inflation.
        if (webview1 != null){
            webview1.onResume();
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
            webview1.resumeTimers();
            // Each resume fetches the current page again, and with LOAD_NO_CACHE nothing is taken
            // from the cache.
            webview1.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview1 != null){
            webview1.onPause();
            webview1.pauseTimers();
        }
    }
}
