/*
 * Plays a local video on a SurfaceView in a loop while the user draws shapes and text over it
 * through the HandWrite view. onCreate resolves the video path from the intent and finishes the
 * activity if the file is absent. A new player is built and prepared each time the surface is
 * created, and it is released when the surface is destroyed. Once prepared, the player sizes the
 * SeekBar and DragBar to the duration in milliseconds and starts a once-a-second Handler loop that
 * advances both bars; pausing, dragging and resuming stop and restart that loop. A popup of tool
 * buttons sets a drawing mode flag on HandWrite, and other buttons clear or undo the drawing.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.io.File;
import java.io.IOException;

public class Activity_SurfaceView extends AppCompatActivity {
    private PopupWindow popupWindow;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private String vidpath = null;
    private ImageButton ibt_Play;
    private ImageButton ibt_Hidedisplay;
    private DragBar dragBar;
    private HandWrite handWrite = null;
    /**
     * True while the tool popup is showing; every path that opens or closes the popup updates this
     * and the arrow icon together.
     */
    private boolean openwindows = false;
    private boolean buttonPlay = false;
    /**
     * Set by the pause button and by touching the DragBar; the play button reads it to choose
     * between resuming and pausing.
     */
    private boolean isPause;
    /**
     * Becomes true in onPrepared and is not cleared in this class, so it keeps the DragBar from
     * pausing a player that has not started yet.
     */
    private boolean isPlaying;
    /**
     * Playback position in whole seconds as counted by the tick loop; it is read back from the
     * player only when it passes the end of the bar.
     */
    private int time;
    private boolean userSeeking = false;

    /**
     * Each message updates the bars and posts the next one 1000 ms later, so the loop runs until
     * its messages are removed. The handler is created without a Looper while the activity is
     * constructed, so it uses the main thread's looper and the view updates run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Progress is in milliseconds because the max is the player's duration. time counts
            // seconds, so a time of 5 gives 5000. Past the end the looping player has started
            // again, so time follows it.
            if (time * 1000 > seekBar.getMax()) time = mediaPlayer.getCurrentPosition() / 1000;
            seekBar.setProgress(time * 1000);
            // The DragBar is centered on the value the SeekBar actually holds, so both bars show
            // the same millisecond position.
            dragBar.setCenterNum(seekBar.getProgress());
            Message message = Message.obtain();//获取Message对象
            // Incremented after drawing, so the next tick, one second later, shows the following
            // second.
            time++;
            handler.sendMessageDelayed(message, 1000);
        }
    };
    /**
     * Creates a fresh player for the path and registers the prepared callback; surfaceCreated then
     * attaches the display and starts preparation.
     */
    private void initMediaPlayer(String path) {
        mediaPlayer = new MediaPlayer();

        Uri uri = Uri.parse(path);//视频文件路径
        //指定视频的本地资源URI

        try {
            mediaPlayer.setDataSource(this, uri);//指定视频文件的路径
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.setLooping(true);//指定视频循环播放
                int duration = mediaPlayer.getDuration(); //得到该视频文件的时间
                // Both bars use the duration in milliseconds as their maximum, so a progress value
                // can be passed straight to seekTo.
                seekBar.setMax(duration);//用于MediaPlayer与seekbar关联
                dragBar.setMaxNumber(duration);
                mediaPlayer.start();//开始播放视频
                // A new player starts from the beginning, so the tick count does too.
                time = 0;
                Message message = Message.obtain();//获取Message对象
                message.arg1 = time;//将time传入，为message的arg1参数
                // Sent without delay, so the first tick shows position zero at once and then
                // re-posts itself every second.
                handler.sendMessage(message);
                isPlaying = true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__surface_view);
        if (mydata.mDialog != null) mydata.mDialog.dismiss();//首页打开视频时显示的"视频加载中"
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();//获取上个活动传来的数据
        seekBar = findViewById(R.id.seekBar);
        // For a directory dir and an extra clip.mp4 the path is dir/clip.mp4; when url33 is "ok"
        // the extra is taken as the whole path instead.
        vidpath= mydata.imgpath+"/"+bundle.getString("tv_videourl");
        if ("ok".equals(bundle.getString("url33"))) vidpath = bundle.getString("tv_videourl");
        // Returning here skips all view and surface setup, so no player is built for a missing
        // file.
        if(!new File(vidpath).exists()){
            Toast.makeText(Activity_SurfaceView.this,"找不到视频",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        surfaceView = findViewById(R.id.surfaceview);
        handWrite = findViewById(R.id.handWrite);
        surfaceHolder = surfaceView.getHolder();
        // The player's life follows the surface: each create prepares a new player, and each
        // destroy releases the current one.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The tick loop stops and the player is released with the surface; surfaceCreated
                // builds a new one and restarts the loop when the surface comes back.
                handler.removeCallbacksAndMessages(null);
                // Stop comes before release; the field keeps the released player until the next
                // surfaceCreated replaces it.
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            //SurfaceView创建的时候调用
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initMediaPlayer(vidpath);
                // The display is set before prepareAsync, so the start in onPrepared already
                // renders to this surface.
                mediaPlayer.setDisplay(holder);//指定SurfaceHolder来显示MediaPlayer
                mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

        });

        LinearLayout Layout = (LinearLayout) getLayoutInflater().inflate(R.layout.window_popup, null);
        popupWindow = new PopupWindow(Layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置View弹出窗口的宽和高,计算显示的宽度和高度
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content was measured without constraints just above, so this fixes the popup height
        // to what its buttons need.
        popupWindow.setHeight(popupWindow.getContentView()
                .getMeasuredHeight());

        ibt_Hidedisplay = findViewById(R.id.ibt_Hidedisplay);
        ibt_Hidedisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openwindows) {//弹窗打开了就隐藏它
                    ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                    popupWindow.dismiss();
                    openwindows = false;
                } else {
                    popupWindow.showAsDropDown(ibt_Hidedisplay);
                    popupWindow.showAtLocation(ibt_Hidedisplay, Gravity.TOP | Gravity.RIGHT, 0, 0);
                    // Listeners are bound each time the popup opens; setOnClickListener replaces
                    // the earlier ones, so repeated opens do not stack handlers.
                    setButtonListeners(Layout);
                    ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_more_24));
                    openwindows = true;
                }
            }
        });
        //播放与暂停
        ibt_Play = findViewById(R.id.ibt_Play);
        ibt_Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPause starts false, so the first press pauses. Resuming goes through
                // setSeekBar, so playback restarts from wherever the SeekBar was left, including a
                // position set by dragging the DragBar.
                if (isPause) {
                    mediaPlayer.start();
                    isPause = false;
                    setSeekBar();
                    ibt_Play.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_motion_photos_on_24));
                } else {
                    mediaPlayer.pause();
                    isPause = true;
                    handler.removeCallbacksAndMessages(null);//暂停，并把之前计时消息全部删除
                    ibt_Play.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_motion_photos_paused_24));
                }
            }
        });

        //dragbar的数字滚动
        dragBar = findViewById(R.id.dragBar);
        // Stays centered at zero until onPrepared sets its maximum and the tick loop starts moving
        // it.
        dragBar.setCenterNum(0);
        dragBar.setNumberListener(new ScaleView.NumberListener() {
            @Override
            public void onChanged(int number) {

                seekBar.setProgress(number);
                // The seek uses the SeekBar's value after setProgress clamps it to the bar's
                // range, so a number outside the duration is not passed through.
                mediaPlayer.seekTo(seekBar.getProgress());
                mediaPlayer.start();
            }
        });
        dragBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false in every case, so the DragBar still receives the event for its own
                // scrolling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only pauses if playback has started, since isPlaying is set in
                        // onPrepared.
                        if (isPlaying) {
                            buttonPlay = false;
                            ibt_Play.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_motion_photos_paused_24));
                            mediaPlayer.pause();
                            // As with the pause button, the tick loop stops so the bar holds.
                            handler.removeCallbacksAndMessages(null);
                        }
                        userSeeking = true;
                        // With isPause set, the next press of the play button resumes through
                        // setSeekBar from the dragged position.
                        isPause = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        userSeeking=false;
                        // Any start from the number listener during the drag is undone here,
                        // leaving the player paused at the chosen point until play is pressed.
                        mediaPlayer.pause();
                        break;
                }
                return false;
            }
        });

        //seekBar拖动播放进度
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//进度条拖动开始的时候
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//拖动结束后
                userSeeking = false;
            }
        });

        //清空绘制的图案
        ImageButton clear = findViewById(R.id.ibt_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_SurfaceView.this);
                dialog.setTitle("提示");
                dialog.setMessage("确定清空绘制的图案吗？");
                // The drawing is cleared only on confirm; the cancel button just closes the
                // dialog.
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        handWrite.clear();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                dialog.show();
            }
        });

        //撤销上一步
        ImageButton Laststep = findViewById(R.id.iBt_Laststep);
        Laststep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initialization runs before undo, the same call each tool button makes before it
                // chooses a mode.
                handWrite.initialization();
                handWrite.undo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the tick loop, which would otherwise keep re-posting itself after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the tick loop from the SeekBar. The player seeks to the bar's progress, pending
     * ticks are dropped so only one loop runs, and time restarts at the whole second. For progress
     * 12500, time becomes 12 and the first tick redraws the bar at 12000.
     */
    private void setSeekBar() {
        mediaPlayer.seekTo(seekBar.getProgress());
        handler.removeCallbacksAndMessages(null);//暂停，并把之前计时消息全部删除
        Message message1 = Message.obtain();
        time = seekBar.getProgress() / 1000;
        handler.sendMessage(message1);
    }

    /**
     * Wires the tool buttons in the popup layout. Each tool calls initialization, sets
     * Startrecording and one mode flag on HandWrite, then closes the popup and resets the arrow
     * icon and openwindows, so the toggle button stays in step.
     */
    private void setButtonListeners(LinearLayout Layout) {
        // 圆
        ImageButton bt_circular = Layout.findViewById(R.id.ibt_circular);
        //箭头
        ImageButton bt_arrow = Layout.findViewById(R.id.ibt_arrow);
        //夹角
        ImageButton bt_angle = Layout.findViewById(R.id.ibt_angle);
        //矩形
        ImageButton rectangle = Layout.findViewById(R.id.ibt_rectangle);
        //直线
        ImageButton bt_line = Layout.findViewById(R.id.ibtline);
        //线段
        ImageButton bt_ibt_linesegment = Layout.findViewById(R.id.ibt_linesegment);
        //文字按钮
        ImageButton bt_ibt_zi = Layout.findViewById(R.id.ibt_zi);


        // The text tool asks for the text first and sets its flags and text only on confirm. The
        // popup closes as soon as the dialog appears, whichever button is pressed later.
        bt_ibt_zi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText textInput = new EditText(Activity_SurfaceView.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_SurfaceView.this);
                builder.setTitle("输入文字").setIcon(android.R.drawable.ic_dialog_info)
                        .setView(textInput)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = textInput.getText().toString();
                        handWrite.initialization();
                        handWrite.Startrecording =true;
                        handWrite.mytext=true;
                        handWrite.mytextt=inputText;

                    }
                });
                builder.show();
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });

        bt_ibt_linesegment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWrite.initialization();
                handWrite.Startrecording =true;
                handWrite.bt_linesegment=true;
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });
        bt_circular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWrite.initialization();
                handWrite.Startrecording =true;
                handWrite.myCircle=true;
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });
        bt_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWrite.initialization();
                handWrite.Startrecording =true;
                handWrite.bt_xianjiantou=true;
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });
        bt_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWrite.initialization();
                handWrite.Startrecording =true;
                handWrite.bt_jiajiaoxian=true;
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });
        rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWrite.initialization();
                handWrite.Startrecording =true;
                handWrite.rectangle=true;
                popupWindow.dismiss();
                ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                openwindows = false;
            }
        });
        bt_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tools, the line tool acts only while the popup is showing; a
                // click at any other time does nothing.
                if (popupWindow != null && popupWindow.isShowing()) {
                    handWrite.initialization();
                    handWrite.Startrecording =true;
                    handWrite.line=true;
                    popupWindow.dismiss();
                    ibt_Hidedisplay.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_expand_less_24));
                    openwindows = false;
                }
            }
        });
    }
}
