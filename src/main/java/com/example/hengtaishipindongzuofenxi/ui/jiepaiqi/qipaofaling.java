/*
 * Runs a race-start command screen. Tapping each of the three command labels pauses and releases
 * the previous clip, clears the display through resetSignals, shows that command's indicator and
 * plays its sound. The third command also starts a java.util.Timer whose task calls
 * showElapsedTime every millisecond; that method writes the running time into the shared timerstr
 * and onto tv_timestr. The record icon copies the latest timerstr into a numbered list, and the
 * stop icon cancels the timer and takes one last record. timestart, timerstr and splitNumber are
 * shared by these handlers, so a record is only meaningful after the third command has set
 * timestart.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class qipaofaling extends AppCompatActivity {
    TextView tv_gejiuwei;//各就位
    TextView tv_yubei;//预备
    TextView tv_faling;//发令
    MediaPlayer mPlayer; //声明对象
    ImageView iV_gejiuwei;
    ImageView iV_yubei;
    ImageView iV_faling;
    TextView tv_timestr;
    TextView tv_fltimelist;
    Timer timer;
    ImageView imgv_stop;//停止动画图标
    ImageView imgv_timtadd;//记录时间图标
    TimerTask task;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled on the action bar in onCreate closes the screen through finish;
        // every other item goes to the default handling.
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
        setContentView(R.layout.activity_qipaofaling);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mPlayer = new MediaPlayer();//声音播放类
        setTitle("起跑发令-晨光视频动作分析");
        tv_timestr=findViewById(R.id.tv_timestr);
        tv_fltimelist=findViewById(R.id.tv_fltimelist);
        tv_fltimelist.setVisibility(View.GONE);
        imgv_timtadd=findViewById(R.id.imgv_timtadd);
        imgv_timtadd.setVisibility(View.GONE);
        imgv_timtadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first record replaces the list text. Later records are appended on a new
                // line only while mydata.regio is true; otherwise regiots only shows a toast. splitNumber
                // still advances either way.
                if (splitNumber==1){
                tv_fltimelist.setText(splitNumber+"、"+timerstr);}
                else {
                    if (!mydata.regio ){
                        regiots();
                    }else {
                    tv_fltimelist.append("\n"+splitNumber+"、"+timerstr);}
                }
                splitNumber++;
            }
        });
        imgv_stop=findViewById(R.id.imgv_stop);
        imgv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                    // Clearing the field makes the next start command build a fresh Timer, since a
                    // cancelled Timer cannot schedule new tasks.
                    timer = null;}
                imgv_stop.setVisibility(View.GONE);
                iV_faling.setVisibility(View.GONE);
                imgv_timtadd.setVisibility(View.GONE);
                // performClick runs the record listener even though the icon was just hidden, so
                // the time at stop becomes the last list entry.
                imgv_timtadd.performClick();
                // That record always raises splitNumber to at least 2, so the running time is
                // hidden here and only the list stays on screen.
                if (splitNumber>1){tv_timestr.setVisibility(View.GONE);}
            }
        });
        iV_gejiuwei = findViewById(R.id.iV_gejiuwei);
        iV_yubei = findViewById(R.id.iV_yubei);
        iV_faling = findViewById(R.id.iV_faling);
        tv_gejiuwei = findViewById(R.id.tv_gejiuwei);
        tv_gejiuwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                // resetSignals clears indicators, the counter and the list, so every command starts from
                // 00:00:000.
                resetSignals();
                iV_gejiuwei.setVisibility(View.VISIBLE);
                tv_timestr.setVisibility(View.VISIBLE);
                // The old player is released before a new one is created from the raw clip, so
                // only one player is held at a time.
                mPlayer.release();//上一条口令的播放器用完即释放
                mPlayer = MediaPlayer.create(qipaofaling.this, R.raw.gejiuwei);
                mPlayer.start();//开始播放
                mPlayer.setVolume(1,1);
            }
        });
        tv_yubei = findViewById(R.id.tv_yubei);
        tv_yubei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                resetSignals();
                iV_yubei.setVisibility(View.VISIBLE);
                tv_timestr.setVisibility(View.VISIBLE);
                mPlayer.release();
                mPlayer = MediaPlayer.create(qipaofaling.this, R.raw.yubei2);
                mPlayer.start();//开始播放
                mPlayer.setVolume(1,1);
            }
        });
        tv_faling= findViewById(R.id.tv_faling);
        tv_faling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                resetSignals();
                iV_faling.setVisibility(View.VISIBLE);
                mPlayer.release();
                mPlayer = MediaPlayer.create(qipaofaling.this, R.raw.falingsheng);
                mPlayer.start();//开始播放
                mPlayer.setVolume(1,1);
                imgv_stop.setVisibility(View.VISIBLE);
                imgv_timtadd.setVisibility(View.VISIBLE);
                tv_timestr.setVisibility(View.VISIBLE);
                tv_fltimelist.setVisibility(View.VISIBLE);
                // Stop sets the field to null, and so does a first run; in that case a new Timer
                // is made here, otherwise the running one is reused.
                if (timer == null) {
                    timer = new Timer();
                }
                // Pressed again without stop: the previous run's task ends before the new one starts.
                if (task != null) {
                    task.cancel();
                }
                task = new TimerTask() {
                    int i = 0;

                    @Override
                    public void run() {
                        showElapsedTime();
                    }
                };
                // The start time is taken just before scheduling, so the first run shows about
                // 00:00:000.
                timestart=System.currentTimeMillis();
                try {
                    // Period of 1 ms, first run at once. Each run shows the time since this start.
                    timer.schedule(task, 0,1);
                } catch (Exception e) {
                    // If scheduling throws, the message is shown as a toast and no time is
                    // counted.
                    Toast.makeText(qipaofaling.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView tv_VersionCode2=findViewById(R.id.tv_VersionCode2);
        tv_VersionCode2.setText("V"+mydata.getVersionCode(this));
    }
    /**
     * Holds the last elapsed milliseconds computed by showElapsedTime; resetSignals puts it back
     * to 1.
     */
    int elapsedMs=1;
    /**
     * Wall-clock milliseconds at the moment the third command was pressed; every elapsed value is
     * measured from it.
     */
    long timestart;
    /**
     * Written on the timer thread and read by the record icon on the UI thread, so a record takes
     * the most recently formatted time.
     */
    String timerstr="";
    /**
     * Number given to the next record; at 1 the record replaces the list text instead of appending
     * to it.
     */
    int splitNumber=1;
    /**
     * Runs on the timer thread and shows the text on the UI thread. Formats the milliseconds since
     * the start as minutes:seconds:millis, e.g. 65432 gives
     * "01:05:432". Hours are not shown, so 3600000 shows as "00:00:000".
     */
    public void showElapsedTime() {
        try {
            elapsedMs=(int)(System.currentTimeMillis()-timestart);
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS", Locale.CHINA);
            // The elapsed count is formatted as a Date counted from the epoch, so a zero offset is
            // needed; in a +05:30 zone the minutes would read 30 too many.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            timerstr=formatter.format(new Date(elapsedMs));
            // A final copy is posted because the timer keeps overwriting timerstr before the
            // Runnable runs.
            final String shown=timerstr;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_timestr.setText(shown);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With an empty mydata.username it asks the user to log in; otherwise, while mydata.regio is
     * false, it shows the text in mydata.regendts.
     */
    private void regiots(){
        if (TextUtils.isEmpty(mydata.username)){
            Toast.makeText(this,"您还没登录账号,请先到个人中心登录或注册您的账号",Toast.LENGTH_SHORT).show();
        }
        else if( !mydata.regio) {
            Toast.makeText(this,mydata.regendts,Toast.LENGTH_SHORT).show();
        }
    }
    public void resetSignals(){
        iV_gejiuwei.setVisibility(View.GONE);
        iV_yubei.setVisibility(View.GONE);
        iV_faling.setVisibility(View.GONE);
        imgv_timtadd.setVisibility(View.GONE);
        elapsedMs=1;
        splitNumber=1;
        tv_timestr.setText("00:00:000");
        tv_fltimelist.setText("");
    }
    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so a failure with the player does not leave the timer
        // running.
        try{mPlayer.pause();mPlayer.release();}catch (Exception ex){}
        try{if (timer!=null){timer.cancel();}}catch (Exception ex){}
        super.onDestroy();
    }
}
