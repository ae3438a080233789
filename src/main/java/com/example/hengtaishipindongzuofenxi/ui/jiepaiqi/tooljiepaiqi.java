/*
 * Runs a metronome screen. Starting reads the tempo in beats per minute and schedules MyTimerTask
 * on mytimer; each run posts message 1 to handler, which plays the high or low click on the UI
 * thread and swaps the two indicator colours. The dial rewrites the tempo field and, while
 * running, replaces mytimer with one at the new rate. With the auto-stop box ticked, a second
 * Timer calls countDown every second, and its end message presses bt_start to take the stop
 * branch. startstop and stopio mark a running metronome, and a web view shows a page taken from
 * mydata.ad_jiepaiqi.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.util.Timer;
import java.util.TimerTask;

public class tooljiepaiqi extends AppCompatActivity {
    /**
     * Beats per bar; every start sets it to 2.
     */
    public int section;
    /**
     * Position in the bar, from 1 to section; handler plays the high click at 1 and then advances
     * it.
     */
    public int beat;
    /**
     * Beats per minute, taken from the text field on start or from the dial while running.
     */
    public float tempo;
    Timer mytimer;   //创建时间定时器
    EditText edit_sudu;//输入速度
    EditText edit_paishu;
    TextView result1;//拍点指示器1
    TextView result2;//拍点指示器2
    MediaPlayer mPlayer; //声明字乐音频对象
    CheckBox cb_jisr;//自动停止
    LinearLayout ll_minute;//自动停止时间父布局
    EditText et_minute;//自动停止时间
    Timer timer;//创建时间停止定时器
    TimerTask task;//创建时间定时器任务
    Button button_stop;
    Button bt_start;
    SeekBar seekbar;
    LinearLayout ll_mytime;
    WebView webview1;
    Handler handler;
    /**
     * True while the metronome runs; bt_start's listener picks its start or stop branch from it,
     * and the dial listeners only restart mytimer when it is true.
     */
    boolean startstop=false;
    /**
     * Set on start and cleared on stop together with startstop; the start branch only runs while
     * it is false.
     */
    boolean stopio=false;
    /**
     * Countdown count, decremented by countDown on the timer thread and shown by handler on the UI
     * thread.
     */
    int secondsLeft;
    //***************************声音相关**********************************
    private SoundPool sndHigh;
    private SoundPool sndLow;
    /**
     * Sound IDs returned by load; each one is played and paused through its own pool.
     */
    private int hitOfHigh;
    private int hitOfLow;
    private AudioManager audioManager;
    private int volume = 0;
    private int flag = 1;
    //*********************************************************************
    String url="http://www.sportsapp.example/APP/dongzuofenxi/jiepaiqi_ad.aspx?uid="+mydata.userid +"&r=";
    TempControlView  tempControl;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooljiepaiqi);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        beat=1;
        edit_sudu=findViewById(R.id.edit_sudu);
        result1=findViewById(R.id.result1);
        result2=findViewById(R.id.result2);
        mPlayer = new MediaPlayer();//声音播放类
        // Holds the completion sound, played when a countdown runs out.
        mPlayer= MediaPlayer.create(this, R.raw.renwuwancheng);
        cb_jisr=findViewById(R.id.cb_jisr);
        ll_minute=findViewById(R.id.ll_minute);
        et_minute=findViewById(R.id.et_minute);
        cb_jisr.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box shows the row where the countdown length is entered; unticking
                // hides it.
                if ( isChecked) {
                    ll_minute.setVisibility(View.VISIBLE);
                }
                else { ll_minute.setVisibility(View.GONE);}
            }
        });
        // Created on the UI thread, so the timer threads post here and views are only touched on
        // the UI thread. what 1 is a beat; what 2 means the countdown has ended; what 3 shows the
        // remaining count.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        if (beat==1){
                            // Arguments are sound ID, left and right volume, priority, loop 0 for
                            // a single play and rate 1 for normal speed.
                            sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
                            result1.setBackgroundColor(getResources().getColor(R.color.kll));
                            result2.setBackgroundColor(getResources().getColor(R.color.kll2));}
                        else{
                            sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
                            result2.setBackgroundColor(getResources().getColor(R.color.kll));
                            result1.setBackgroundColor(getResources().getColor(R.color.kll2));}
                        // beat cycles 1..section. With section = 2 the sounds alternate high, low,
                        // high, low.
                        if (beat!=section){beat+=1;}else {beat = 1;}
                        break;
                    }
                    case 2: {
                        // Going through the click listener makes a finished countdown run the same
                        // stop steps as a manual press, including the completion sound.
                        bt_start.performClick();
                        break;
                    }
                    case 3: {
                        // While counting down, the remaining count is written before the stop
                        // label.
                        bt_start.setText(""+secondsLeft + "  停止");
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        bt_start = findViewById(R.id.bt_start);
        bt_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View pV){
                try {
                    // Hides the soft keyboard left open by the tempo or length fields; any failure
                    // is ignored so the click still goes on.
                    InputMethodManager inputMulter = (InputMethodManager) pV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
                    if (inputMulter.isActive()) {
                        inputMulter.hideSoftInputFromWindow(pV.getApplicationWindowToken(), 0);
                    }
                }
                catch (Exception ex){}
                //点击按钮事件
                if (startstop == true) {
                    stopio=false;
                    startstop = false;
                    // Cancelling mytimer ends the beat messages; handler plays nothing more after
                    // messages already queued.
                    mytimer.cancel();
                    sndHigh.pause(hitOfHigh);
                    sndLow.pause(hitOfLow);
                    bt_start.setText("开始");
                    // Also when the box was unticked while a countdown runs, so the countdown ends too.
                    if (cb_jisr.isChecked() || timer != null){
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        // secondsLeft only reaches 1 when the countdown has run out, so the
                        // completion sound plays then and not on a manual stop part-way through.
                        if ( secondsLeft<=1)mPlayer.start();
                        secondsLeft=1;
                    }
                } else {
                    if (!stopio){
                    // An empty tempo field defaults to 180, the dial's starting value.
                    if (edit_sudu.getText().length()==0){edit_sudu.setText("180");}
                    stopio=true;
                    startstop = true;
                    // tempo is parsed from the field, so the value typed or set by the dial
                    // decides the rate.
                    tempo =Float.parseFloat(edit_sudu.getText().toString());
                    section=2;
                    mytimer = new Timer();
                    // Beat interval in ms is 60000 / tempo: 180 gives 333.3, cut to 333 by the
                    // long cast; the dial's 50 gives 1200 ms and 220 gives about 272 ms.
                    float inter=60/tempo*1000;
                    mytimer.schedule(new MyTimerTask(), 0, ((long) inter));
                    bt_start.setText("停止");
                    if (cb_jisr.isChecked()){
                        // An empty length field defaults to 30, which is counted down once per
                        // second.
                        if (et_minute.getText()==null || et_minute.getText().length()==0){et_minute.setText("30");}
                        secondsLeft=Integer.parseInt(et_minute.getText().toString());
                        bt_start.setText("停止  "+secondsLeft+"");
                        if (timer == null) {
                            timer = new Timer();
                        }
                        task = new TimerTask() {
                            int i = 0;
                            @Override
                            public void run() {
                                countDown();
                            }
                        };
                        try {
                            // The first countDown runs at once and already decrements, so an
                            // entered 3 shows 2 at once, 1 after a second, and stops after two
                            // seconds.
                            timer.schedule(task, 0, 1000);
                        } catch (Exception e) {
                            Toast.makeText(tooljiepaiqi.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }}
            }
        });
        SeekBar bar=findViewById(R.id.seekbar);
        bar.setMax(7);
        bar.setProgress(5);//设置进度初始位置
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //获取AudioManager对象
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //STREAM_RING为铃声音量
        volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        //第一个参数：能加载的最大音频流数量;
        //第二个参数：音频流的类型;
        //第三个参数：声音的采样品质
        sndHigh = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // 通过指定播放的音频文件的编号获取声音文件
        //hitOfHigh :相当于音频文件的编号
        //第一个参数：上下文（上下文对象 一般使用this）;
        //第二个参数:要加载的音频文件;
        //第三个参数:音频文件的优先级
        hitOfHigh = sndHigh.load(this, R.raw.high, 0);
        sndLow = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        hitOfLow = sndLow.load(this, R.raw.low, 0);
        tempControl=findViewById(R.id.temp_control);
        tempControl.setAngleRate(1);//表盘速率调整
        // The dial spans 50 to 220 and starts at 180, the same value an empty tempo field falls
        // back to.
        tempControl.setTemp(50, 220,180);//表盘最小值最大值初始值
        tempControl.setCanRotate(true);//表盘是否可以转动
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int temp) {
                edit_sudu.setText(temp + "");
                // When the tempo changes while running, the old timer is cancelled and a new one
                // is scheduled with delay 0. The next beat sounds immediately, and beat keeps its
                // place in the bar.
                if (startstop == true) {
                    mytimer.cancel();
                    sndHigh.pause(hitOfHigh);
                    sndLow.pause(hitOfLow);
                    tempo = temp;
                    mytimer = new Timer();
                    float inter = 60 / tempo * 1000;
                    mytimer.schedule(new MyTimerTask(), 0, ((long) inter));
                }
            }
        });
        tempControl.setOnClickListener(new TempControlView.OnClickListener() {
            @Override
            public void onClick(int temp) {
                    // A tap on the dial applies its value in the same way as turning it.
                    edit_sudu.setText(temp + "");
                    if (startstop == true) {
                        mytimer.cancel();
                        sndHigh.pause(hitOfHigh);
                        sndLow.pause(hitOfLow);
                        tempo = temp;
                        mytimer = new Timer();
                        float inter = 60 / tempo * 1000;
                        mytimer.schedule(new MyTimerTask(), 0, ((long) inter));
                    }
            }
        });
        webview1 = findViewById(R.id.web);
        WebSettings websettings = webview1.getSettings();
        websettings.setJavaScriptEnabled(true);//web可执行脚本
        websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //让WebView能够自适应手机屏幕分辨率
        websettings.setBlockNetworkImage(false); // 允许加载网络图片
        websettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        websettings.setLoadWithOverviewMode(true);
        websettings.setSupportZoom(true);//支持缩放
        websettings.setBuiltInZoomControls(true);//设置内置的缩放控件
        websettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setAllowFileAccess(true);// 设置可以访问文件
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        websettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        websettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        websettings.setMediaPlaybackRequiresUserGesture(false);
        // A number from 0 to 99 is appended to the address, so repeated visits ask for varying
        // addresses.
        int randomNum = (int)(Math.random() * 100);
        // The web view is only loaded when mydata.ad_jiepaiqi is not an empty string; otherwise it
        // is hidden.
        if (!"".equals(mydata.ad_jiepaiqi)) {
            webview1.loadUrl(mydata.ad_jiepaiqi + randomNum);
        } else {
            webview1.setVisibility(View.GONE);//广告
        }
        webview1.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String webhttp) {//控制超链接实现在本web里
                // A link containing any of the four mydata key strings after its first character
                // is handed to another app through ACTION_VIEW; any other link loads in this view
                // and is kept in mydata.webhttp. Returning true in both cases stops the view from
                // following the link on its own.
                if(webhttp.indexOf(mydata.mapkeystr)>0 || webhttp.indexOf(mydata.mapkeystr1)>0 || webhttp.indexOf(mydata.mapkeystr2)>0 || webhttp.indexOf(mydata.mapkeystr3)>0 ){
                    Uri uri = Uri.parse(webhttp);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else {
                    mydata.webhttp=webhttp;
                    view.loadUrl(mydata.webhttp);
                }return true;
            }
        });
        TextView tv_VersionCode2=findViewById(R.id.tv_VersionCode2);
        tv_VersionCode2.setText("V"+mydata.getVersionCode(this));
    }
    /**
     * Runs on mytimer's thread and touches no views; it only posts message 1 and leaves sound and
     * colours to handler on the UI thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {//每次需要执行的代码放到这里面。
            Message message = new Message();
            message.what=1;
            handler.sendMessage(message);
        }
    }
    /**
     * Countdown step, once per second. At 1 it asks the handler to stop; above 1 it decrements and
     * asks the handler to show the remaining count on the button.
     */
    public void countDown() {
        try {
            if (secondsLeft==1) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }else {secondsLeft-=1;
                handler.sendEmptyMessage(3);}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Frees both sound pools and the completion player and cancels both timers. Each group has its
     * own try, so one failure does not skip the rest.
     */
    public void onDestroy() {
        try{sndHigh.pause(hitOfHigh);
            sndLow.pause(hitOfLow);
            sndLow.release();
            sndHigh.release();
        }catch (Exception ex){}
        try{mPlayer.pause();mPlayer.release();}catch (Exception ex){}
        try{if (mytimer!=null){mytimer.cancel();}}catch (Exception ex){}
        try{if (timer!=null){timer.cancel();}}catch (Exception ex){}
        super.onDestroy();
    }

}
