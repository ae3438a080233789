/*
 * Lets the user play a stored video, clip it between two millisecond times typed into the start
 * and end fields, and save the clipped file back into its database row. onCreate reads the row id,
 * name and paths from the intent extras, wires the VideoView, seek bar, buttons and thumbnail
 * strip, then calls loadVideo. loadVideo points the shared static FFmpegMediaMetadataRetriever at
 * the current file, reads its duration and sets one frame as the view's background. The clip
 * button posts message 17 to handler2, which clips srcPath into outPath and makes that output the
 * new srcPath. The save button stays disabled until a clip succeeds; it then updates the row,
 * writes a thumbnail, deletes the original file and finishes with result code 88.
 */
package com.example.hengtaishipindongzuofenxi.editvideo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class editvideo extends AppCompatActivity {

    //编辑视频，自带剪辑
    public static FFmpegMediaMetadataRetriever mediaMetadataRetriever;

    /**
     * Every holder shows whatever mybitmap1 holds when it is bound, so all cells in the strip show
     * the same frame.
     */
    private  static class ViewHolder extends RecyclerView.ViewHolder{
        private ViewHolder(View itemView) {
            super(itemView);
        }
        private void setImage(){
            ((ImageView)itemView).setImageBitmap(mybitmap1);
        }
    }

    private TextureView playerView;
    RecyclerView recyclerView;

    public static String duration;

    /**
     * Set by GetFramePictures2 to a 110 by 150 copy of the last frame it read.
     */
    static  Bitmap mybitmap1;
    static  List<Bitmap> Bitmaplist = new ArrayList<>();

    private VideoView videoView;
    private SeekBar seekBar;
    private TextView tv_paytime;
    private EditText e_startTime;
    private EditText e_endTime;
    ImageView imageView_play;

    Button button_jianji;
    Button button_jianjiok;

    static boolean mybitmapok=false;

    int playPosition;
    public int leftkdko=0;
    /**
     * Duration in milliseconds from the retriever's metadata; loadVideo sets it as the seek bar
     * maximum and the runnable shows it after the slash in the time label.
     */
    public int durationMs=0;

    public int kdko=0;

    DBHelper helper;
    SQLiteDatabase db;

    /**
     * Filled from the intent extras in onCreate; vidrid selects the database row that the save
     * button updates.
     */
    String vidrid="0";
    String vidrname="";
    String vidpath="";
    String vidimgpath="";

    public static int bit = 1;

    boolean playio=false;

    /**
     * Formats a millisecond count as minutes:seconds:milliseconds in GMT, so there is no zone
     * offset; 83456 gives "01:23:456". Minutes wrap at 60, so 3600000 gives "00:00:000".
     */
    public static String  mmtotime3(long value) {
        SimpleDateFormat simp = new SimpleDateFormat("mm:ss:SSS",
                Locale.CHINA);
        simp.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String result = simp.format(new Date(value));
        return result;
    }

    /**
     * Same as mmtotime3 without milliseconds; 83456 gives "01:23".
     */
    public static String  mmtotime(long value) {
        SimpleDateFormat simp = new SimpleDateFormat("mm:ss",
                Locale.CHINA);
        simp.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String result = simp.format(new Date(value));
        return result;
    }

    /**
     * Duration from the VideoView when it is prepared; stored as video_size on save.
     */
    int video_size2 =0;
    /**
     * srcPath is the file now shown and the input of the next clip; outPath is the latest clip
     * output, which the save button stores.
     */
    String srcPath = "";
    String originalPath = "";
    String outPath = "";
    private Handler handler = new Handler();

    /**
     * While queued, this re-posts itself every 100 ms. It updates the seek bar, playPosition and
     * the time label only while playing, so a paused video keeps the loop running without changing
     * anything.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

                if (videoView.isPlaying()) {
                    int currentPosition=videoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    playPosition=currentPosition;
                    tv_paytime.setText(mmtotime3(currentPosition)+"/"+mmtotime3(durationMs));
                }
                handler.postDelayed(runnable, 100);

        }
    };
    /**
     * Built with the no-argument Handler, so it uses the looper of the thread that creates the
     * activity, and message 17 is handled on the UI thread where the views may be touched.
     */
    final Handler handler2 = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 17) {
                button_jianji.setText("请稍等..");
                button_jianji.setEnabled(false);

                // Playback is paused before the file it reads from is clipped.
                videoView.pause();
                // The start falls back to 0, the field's first value, when the field does not
                // parse.
                long leftseek=0;
                try {
                    leftseek=Long.parseLong(e_startTime.getText().toString());
                }catch (Exception ex){

                }
                // The end falls back to 20 when its field does not parse; onPrepared normally
                // fills the field with the full duration.
                long rightseek=20;
                try {
                    rightseek=Long.parseLong(e_endTime.getText().toString());
                }catch (Exception ex){

                }

                try {
                    // Each ".ht" in the path becomes "_ok.ht": a.ht gives a_ok.ht, and clipping
                    // again gives a_ok_ok.ht. A path without ".ht" is unchanged, so outPath then
                    // equals srcPath.
                    outPath = srcPath.replace(".ht", "_ok.ht");
                    VideoClipUtils.clip(srcPath, outPath,leftseek, rightseek);

                    // Later clips start from this output rather than from the original.
                    srcPath=outPath;

                    Toast.makeText(editvideo.this, "完成编辑", Toast.LENGTH_SHORT).show();
                    videoView.setVideoURI(Uri.parse(srcPath));
                    // Re-points the retriever so durationMs, the seek bar and the background frame
                    // come from the clipped file.
                    loadVideo(srcPath);

                    imageView_play.setVisibility(View.VISIBLE);
                    imageView_play.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                    // Saving is allowed only once a clip has succeeded, so outPath is set whenever
                    // the save handler runs.
                    button_jianjiok.setEnabled(true);
                } catch (Exception e) {
                    if (e.getMessage().toString().contains("clip failed")) {
                        Toast.makeText(editvideo.this, "剪辑失败！！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(editvideo.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after both success and failure, so the button is always usable again.
                button_jianji.setText("开始剪辑");
                button_jianji.setEnabled(true);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        //隐藏标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above must come before the content view is set.
        setContentView(R.layout.activity_editvideo);

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();

        // The intent must carry extras; these four keys supply the row id, display name, video
        // path and old thumbnail path.
        vidrid=bundle.getString("vidrid");
        vidrname=bundle.getString("vidrname");
        vidpath=bundle.getString("vidpath");
        vidimgpath=bundle.getString("vidimgpath");

        // An empty or missing path finishes the activity before any view, database or retriever is
        // set up.
        if(TextUtils.isEmpty(vidpath)){
            Toast.makeText(this, "找不到视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        File file=new File(vidpath);
        if(!file.exists()){
            Toast.makeText(this, "找不到视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        srcPath=vidpath;
        // originalPath keeps the original file so it can be deleted after saving. srcPath follows
        // the latest clip.
        originalPath=vidpath;

        TextView tv_title=findViewById(R.id.tv_title);
        // The title drops ".mp4" from the stored name.
        tv_title.setText(vidrname.replace(".mp4",""));

        seekBar = findViewById(R.id.seekBar);
        tv_paytime = findViewById(R.id.tv_paytime);
        e_startTime = findViewById(R.id.startTime);
        e_endTime = findViewById(R.id.endTime);
        imageView_play = findViewById(R.id.imageView_play);

        videoView = findViewById(R.id.videoView);//根据布局文件取出控件

        videoView.setVideoPath(srcPath);


        helper = new DBHelper(editvideo.this, "hengtaishipindongzuofenxi.db", null, mydata.dataversion);//创建,输入想要创建的数据库名字
        // Opened here, opened again on save and closed in onDestroy.
        db = helper.getWritableDatabase();

        // Pausing shows the overlay icon. Starting clears the frame that loadVideo set as the
        // background, so the video is not covered, and restarts the update loop. Returning false
        // leaves the touch event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        imageView_play.setVisibility(View.VISIBLE);
                        imageView_play.setImageResource(R.drawable.ic_baseline_pause_24);
                    } else {
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        videoView.start();
                        // One update loop at a time: a loop left from an earlier play is dropped.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);
                        imageView_play.setVisibility(View.GONE);
                    }

                }catch (Exception e){
                    Toast.makeText(editvideo.this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        // Setting the end field to the full duration makes the default clip span the whole video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                try {
                    //获取电影时长
                    int vidDuration = videoView.getDuration();
                    tv_paytime.setText(mydata.mmtotime3(vidDuration));
                    video_size2 = vidDuration;

                    seekBar.setMax(video_size2);
                    e_endTime.setText(vidDuration+"");
                }catch (Exception e){
                    Toast.makeText(editvideo.this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(editvideo.this,"播放出错", Toast.LENGTH_SHORT).show();
                // Returning false marks the error as unhandled, so the VideoView goes on with its
                // default error handling.
                return false;
            }
        });


        button_jianji=findViewById(R.id.button_jianji) ;
        button_jianji.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // The thread only sends message 17; the clip itself runs in handler2.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 17;
                        handler2.sendMessage(message);
                    }
                }).start();
            }
        });

        button_jianjiok=findViewById(R.id.button_jianjiok) ;
        button_jianjiok.setEnabled(false);
        button_jianjiok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                db = helper.getWritableDatabase();

                // Only the file name is stored: /x/a_ok.ht gives a_ok.ht, and its thumbnail is
                // named a_ok.ht.jpg.ht.
                File file=new File(outPath);
                String src=file.getName();

                String imgsrc=src+".jpg.ht";

                ContentValues values = new ContentValues();
                values.put("video_src", src);
                values.put("video_imgsrc", imgsrc);
                values.put("video_size", String.valueOf(video_size2));
                try {
                    // Updates the row whose video_id equals vidrid.
                    db.update("hengtaishipindongzuofenxi", values, "video_id=?",
                            new String[]{vidrid});

                    Toast.makeText(editvideo.this,"保存成功!", Toast.LENGTH_SHORT).show();

                    // The retriever still points at the clip after loadVideo, so the thumbnail is
                    // read from the clipped file at time 1000.
                    Bitmap bitmap = GetFramePictures2(1000 * 1);
                    if (bitmap != null) {
                        mydata.saveBitmap(bitmap, mydata.imgpath + "/"+imgsrc);
                    }

                    // The original is deleted only after the row has been updated to point at the
                    // clip.
                    File file2 = new File(originalPath);
                    if (file2.exists()) {
                        file2.delete();
                    }
                    //删除缩略图
                    mydata.delimglist.add(vidimgpath);

                    setResult(88, intent);//返回结果码88
                    finish();
                }catch (Exception e){
                    Toast.makeText(editvideo.this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        int padding=this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int rangeThumbLen = getResources().getDimensionPixelOffset(R.dimen.range_thumb_width);
        int item_size = 7;//分成7份显示缩略图
        // Splits the width left after padding and a range thumb on each side into seven cells.
        // With a 1080 px screen, 48 px padding and a 30 px thumb, this gives (1080 - 156) / 7 =
        // 132 px.
        final int itemWidth = (getResources().getDisplayMetrics().widthPixels - (padding + rangeThumbLen) * 2) / item_size;

       recyclerView = findViewById(R.id.range_rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());


                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                return new ViewHolder(imageView);
            }

            @Override
            public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
                    ((ViewHolder)holder).setImage();

            }

            @Override
            public int getItemCount() {
                // Fixed at seven, matching item_size above.
                return 7;
            }
        });

        // Must exist before loadVideo, which calls setDataSource on it.
        mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();

        loadVideo(srcPath);


    }

    /**
     * Loads the file at srcpath into the retriever, trying up to four setDataSource calls, then
     * reads the duration and a background frame.
     */
    private void loadVideo(String srcpath){
        File file=new File(srcpath);

        // notSet stays 1 until a data source is set. Only the first attempt clears it, so the later
        // fallbacks run whenever that first call threw.
        int notSet = 1;
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            notSet = 0;
        } catch (Exception e) {
        }
        try {
            if (notSet == 1) {
                mediaMetadataRetriever.setDataSource(file.getPath(), new HashMap<String, String>());
            }
        } catch (Exception e) {
        }
        try {
            if (notSet == 1) {
                mediaMetadataRetriever.setDataSource(srcpath, new HashMap<String, String>());
            }
        } catch (Exception e) {
        }
        try {
            if (notSet == 1) {
                mediaMetadataRetriever.setDataSource(srcpath);
            }
        } catch (Exception e) {
        }


        try {
            // The duration is a millisecond string. If it is null or not numeric, the parse
            // throws, a toast is shown and the seek bar keeps its earlier maximum.
            duration  = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs=Integer.parseInt(duration);

            seekBar.setMax(durationMs);
            seekBar.setProgress(0);

        }catch (Exception e){
            Toast.makeText(editvideo.this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }

        try {
            // The frame stays as the VideoView background until playback starts.
            Bitmap bitmap = GetFramePictures2(1000 * 1);
            if (bitmap != null) {
                BitmapDrawable bmpDraw = new BitmapDrawable(null, bitmap);
                videoView.setBackground(bmpDraw);
            }
        }catch (Exception e){
            Toast.makeText(editvideo.this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales to 110 by 150 before rotating, so a 90 degree rotation returns a 150 by 110 bitmap.
     * Only IllegalArgumentException is caught; then null is returned.
     */
    private Bitmap GetFramePictures(long timeseek) {
        Bitmap bitmap = null;
        try {
            bitmap = mediaMetadataRetriever.getFrameAtTime(timeseek, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

            String  rotation = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            bitmap = getMyImg(bitmap,110,150);
            if(rotation!=null && !rotation.equals("0"))
            {
                bitmap=  rotateBitmap(bitmap,Integer.parseInt(rotation));
            }

        } catch (IllegalArgumentException ex) {
            Log.e("setFrameAtTimeWithView ERROR:", ex.toString(), ex);
            return null;
        }


        return bitmap;
    }

    /**
     * Returns the full-size, rotated frame at timeseek and stores a 110 by 150 copy in mybitmap1
     * for the thumbnail strip. On IllegalArgumentException it returns tempbitmap: null if the
     * failure came before the rotation finished, otherwise the rotated frame.
     */
    private Bitmap GetFramePictures2(long timeseek) {
        Bitmap tempbitmap=null;

        Bitmap bitmap = null;
        try {
            bitmap = mediaMetadataRetriever.getFrameAtTime(timeseek, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

            String  rotation = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            if(rotation!=null && !rotation.equals("0"))
            {
                bitmap=  rotateBitmap(bitmap,Integer.parseInt(rotation));
            }
            tempbitmap=bitmap;

            mybitmap1=getMyImg(tempbitmap,110,150);
            mybitmapok=true;

        } catch (IllegalArgumentException ex) {
            Log.e("setFrameAtTimeWithView ERROR:", ex.toString(), ex);
            return tempbitmap;
        }

        return bitmap;
    }

    //柔化缩放图片
    private Bitmap getMyImg(Bitmap bitmap,int width,int height){
        // 获得图片的宽高
        int width2 = bitmap.getWidth();
        int height2 = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) width ) / width2;
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 1920 by 1080 frame
        // gives about 0.057 and 0.139.
        float scaleHeight = ((float) height) / height2;

        // 取得想要缩放的矩阵参数
        Matrix matrix = new Matrix();

        //以像素比例缩放
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width2, height2 ,matrix, true);
        // The last argument, true, filters the bitmap while scaling, which smooths the result.
        return newbm;
    }

    /**
     * Rotates by alpha degrees with no filtering; a null origin gives null.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap may return origin itself, for example at 0 degrees, so origin is recycled
        // only when a new bitmap was made.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // After this, callers must use only the returned bitmap.
        origin.recycle();
        return newBM;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the update loop, which re-posts itself for as long as it is queued.
        handler.removeCallbacks(runnable);
        // A missing video finishes onCreate before the views and database are set up.
        if(videoView!=null && videoView.isPlaying()){
            videoView.pause();
        }
        // The retriever is static, so releasing it here also affects any other instance that still
        // holds it.
        if (mediaMetadataRetriever != null) {
            mediaMetadataRetriever.release();
        }
        if (db != null) {
            db.close();
        }
    }
}
