/*
 * Shows a purchase-result web page in a WebView and offers two ways to put an image from it into
 * the device gallery, then optionally opens an external app by package name. onCreate sets up
 * three things: a return button that brings MainActivity to the top, a button that renders the
 * whole loaded page to a JPEG under mydata.imgpath and asks the media scanner to index it, and a
 * long-press handler that passes a pressed image's link to MyDownloadManager. The webview2 field
 * is assigned later in onCreate than the listeners that read it. This works because those
 * listeners only run after onCreate has returned.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.MainActivity;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;

public class BuyokActivity extends AppCompatActivity{

    WebView webview2;
    /**
     * The address ends with an open query value. onCreate appends a random number to it before
     * loading, and the cache is disabled as well.
     */
    String url="http://www.shop-host.example/APP/dongzuofenxi/buyma.html?ok=";
    private IWXAPI api;
    private static Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buyok);

        final Button button = findViewById(R.id.bu_returnindex);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent jumpto = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task
                // and finishes the activities above it, including this one. The intent is
                // delivered to that existing instance instead of creating a new one.
                jumpto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                jumpto.putExtra("flag", 0);
                startActivity(jumpto);
            }
        });

        final Button bu_server = findViewById(R.id.bu_server);

        bu_server.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bitmap bitmap = null;
                // capturePicture records the whole page content, not just the visible area, so the
                // bitmap takes the page's content size. ARGB_8888 uses four bytes per pixel, so a
                // 1080 by 5000 page needs about 21.6 MB.
                Picture picture = webview2.capturePicture();
                bitmap = Bitmap.createBitmap(picture.getWidth(),
                        picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                picture.draw(canvas);
                try {
                    // The file name is fixed, so each capture overwrites the previous one in the
                    // same folder.
                    String fname = mydata.imgpath+"/webview_wxqVIP.jpg";    //先存入 私有目录
                    FileOutputStream fos = new FileOutputStream(fname);
                    // JPEG quality 70 of 100 trades file size for detail. The stream is closed
                    // only after compress has written everything.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    bitmap.recycle();
                    fos.close();
                    Toast.makeText(BuyokActivity.this, "截屏成功",Toast.LENGTH_LONG).show();
                    File f=new File(mydata.imgpath, "webview_wxqVIP.jpg");             //读取私有目录的文件
                    Uri uri;
                    try {
                        uri = Uri.fromFile(f);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
                finally{
                    bitmap.recycle();
                }

                // The dialog appears whether or not the save above succeeded, because an exception
                // there only skips the toast and the scan. Confirming starts the external app only
                // if a launch intent exists for that package.
                AlertDialog.Builder  builder=new AlertDialog.Builder(BuyokActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("保存本地相册图片成功,是否打开打开微信扫一扫?");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
                // The negative listener does nothing; the builder's own click handling dismisses
                // the dialog.
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();


            }
        });


        webview2=(WebView) findViewById(R.id.webview2);
        final ProgressBar bar=(ProgressBar) findViewById(R.id.myProgressBar);


        WebSettings settings = webview2.getSettings();
        // JavaScript and script-opened windows are enabled so the page's scripts run. Mixed
        // content is always allowed, so http resources also load inside an https page.
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setBlockNetworkImage(false);
        // Wide viewport plus overview mode fits the page to the screen width. Pinch zoom is
        // supported, while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//让网页自适应屏幕宽度
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        settings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
        // LOAD_NO_CACHE sends every load to the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式

        // Math.random() is in [0,1), so math ranges from 0 to 99. For example, 0.537 gives 53, and
        // the URL then ends in "ok=53".
        int math=(int)(Math.random()*100);
        webview2.loadUrl(url + math); // 加载需要显示的网页


        webview2.setOnLongClickListener(view -> {

            // getHitTestResult describes what lay under the last touch. Only a plain image, or an
            // image inside a link, opens the menu. Returning true consumes the long press so the
            // WebView's default handling does not run.
            final WebView.HitTestResult hitTestResult = webview2.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                new AlertDialog.Builder(BuyokActivity.this).setItems(new String[]{"保存图片"},
                        (dialog, which) -> {
                            /**
                             * 通过hitTestResult.getExtra()获取图片链接
                             */
                            String url = hitTestResult.getExtra();
                            MyDownloadManager manager = new MyDownloadManager();
                            // The menu has a single item, so which is 0 whenever the user picks
                            // it. The toast and the app launch happen as soon as addDownloadTask
                            // returns.
                            if (which == 0) {
                                manager.addDownloadTask(BuyokActivity.this,url);
                                Toast toast= Toast.makeText(getApplicationContext(), "保存成功,请打开微信扫一扫,本地相册图片", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            }
                        }).show();
                return true;
            }

            // Any other hit type returns false, leaving the long press to the WebView's normal
            // handling.
            return false;
        });

        webview2.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is set to GONE. Below 100 it is made VISIBLE only if it was
                // INVISIBLE, so once an earlier load has finished, the bar stays hidden during
                // later navigations.
                if(progress==100){
                    bar.setVisibility(View.GONE);
                }else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });




    }

}
