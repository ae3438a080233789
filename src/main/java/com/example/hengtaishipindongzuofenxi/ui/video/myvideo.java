/*
 * Camera and preview follow the lifecycle. onResume opens the camera, and the preview starts from
 * onResume or from surfaceCreated, whichever comes second, because both check camera and
 * surfaceReady. The button toggles between startRecording, which hands the unlocked camera to a
 * MediaRecorder, and stopRecording, which releases the recorder and relocks the camera.
 * stopRecording then checks the file, saves it through saveToLibrary and finishes. onPause stops
 * any recording before it releases the camera.
 */
package com.example.hengtaishipindongzuofenxi.ui.video;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.ui.home.HomeFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a video with the back camera into the library. The extra videogd picks the recorder
 * profile: 0 is CamcorderProfile.QUALITY_LOW, 1 QUALITY_HIGH. Sound is recorded when the app holds
 * RECORD_AUDIO. On stop the file is moved into mydata.imgpath under the library's names and added
 * to the table hengtaishipindongzuofenxi with a thumbnail and its duration, as the home page does
 * for added videos; then the screen closes with RESULT_OK.
 */
public class myvideo extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Lets onRequestPermissionsResult recognise the answer to the microphone request.
     */
    private static final int REQUEST_CODE_AUDIO = 1004;
    private int cameraId = 0;           //后置摄像头
    /**
     * Held only between onResume and onPause; null means the camera is not held.
     */
    private Camera camera;
    /**
     * Non-null only between startRecording and releaseRecorder.
     */
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks, so onResume knows whether it can start the preview itself.
     */
    private boolean surfaceReady = false;
    private boolean isRecording = false;
    private int videogd = 0;            //0低画质 1高画质
    /**
     * Kept so that stopRecording can check, delete or save the file this recording writes.
     */
    private String recordPath;          //正在录制的文件
    private Button bt_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        // A missing extra gives 0, the low-quality profile.
        videogd = getIntent().getIntExtra("videogd", 0);
        SurfaceView surfaceView = findViewById(R.id.sv_myvideo);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        bt_record = findViewById(R.id.bt_myvideo_record);
        bt_record.setText("开始录制");
        bt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRecording is set only once start() has succeeded, so a failed start leaves
                // this button ready to try again.
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        // The home page only opens this screen with the camera allowed; the microphone is asked
        // for here and, if refused, videos are recorded without sound.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously. startRecording checks the permission again each
            // time, so a grant given later still adds sound to the next recording.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the camera and sets this to null, so each resume opens it again.
        if (camera == null) {
            try {
                // Camera.open throws a RuntimeException when the camera cannot be had, for example
                // when another app holds it, and the screen then closes.
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The back camera sensor lies sideways, so a portrait screen turns the picture by 90.
            camera.setDisplayOrientation(getOrientation());
            // When the surface already exists the preview starts here; otherwise surfaceCreated
            // starts it.
            if (surfaceReady) {
                startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen while recording keeps what was recorded.
        if (isRecording) {
            // On success stopRecording also saves the video and finishes the screen, so pausing
            // mid-recording closes it.
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Returns 90 for portrait and 0 for landscape. The same value turns the preview and goes to
     * the recorder's orientation hint, so the file plays the way it was seen.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
    }

    private void startPreview() {
        // An IOException from setPreviewDisplay is only logged, and the preview then stays blank.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        // While recording, the recorder owns the camera, so the preview is left running.
        if (camera != null && !isRecording) {
            camera.stopPreview();
        }
    }

    private void startRecording() {
        if (camera == null) return;
        // Creates the library folder if it is missing, so that setOutputFile has a directory to
        // write into.
        File dest = new File(mydata.imgpath);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        boolean withAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // Only videogd 1 picks QUALITY_HIGH; 0 and any other value, such as 2, pick QUALITY_LOW.
        CamcorderProfile profile = CamcorderProfile.get(cameraId, videogd == 1 ? CamcorderProfile.QUALITY_HIGH : CamcorderProfile.QUALITY_LOW);
        // For example, a THREE_GPP profile gives a path like imgpath/VID_yyyyMMdd_HHmmss.3gp, and
        // any other format gives .mp4.
        String suffix = profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        recordPath = mydata.imgpath + "/VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + suffix;

        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs its sources set before the output format or profile, so the audio
        // and video sources come first.
        if (withAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (withAudio) {
            mediaRecorder.setProfile(profile);
        } else {
            // setProfile would also set the audio encoder, which needs an audio source.
            mediaRecorder.setOutputFormat(profile.fileFormat);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mediaRecorder.setVideoEncoder(profile.videoCodec);
        }
        // The output file and preview surface come after the format and must be set before
        // prepare().
        mediaRecorder.setOutputFile(recordPath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setOrientationHint(getOrientation());
        try {
            // If prepare or start fails, releaseRecorder frees the recorder and relocks the
            // camera, and isRecording stays false.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "录制失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            releaseRecorder();
            return;
        }
        isRecording = true;
        bt_record.setText("停止录制");
    }

    private void releaseRecorder() {
        // reset() then release() frees the recorder. camera.lock() gives the camera back to this
        // activity for the preview.
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
    }

    private void stopRecording() {
        // The flag and the button are reset first, so the screen is idle again even when stop
        // fails.
        isRecording = false;
        bt_record.setText("开始录制");
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no frame was recorded yet; the file is then not a video.
            stopped = false;
        }
        releaseRecorder();
        File videoFile = new File(recordPath);
        // For example, tapping stop right after start makes stop() throw, and the file is then
        // deleted instead of saved.
        if (!stopped || !videoFile.exists() || videoFile.length() == 0) {
            videoFile.delete();
            Toast.makeText(this, "录制时间太短,没有保存", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            saveToLibrary(videoFile);
        } catch (Exception ex) {
            Toast.makeText(this, "保存失败:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "已保存到视频列表", Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller that a new row was added.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Names, thumbnail and row as HomeFragment.addvideo makes them: the file is
     * video_name + time + "." + suffix + ".ht" and the thumbnail video_name + 7 letters + ".jpg.ht",
     * where video_name is 8 small letters and the duration in milliseconds.
     */
    private void saveToLibrary(File videoFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());
        // Duration comes in milliseconds; if extractMetadata gives null, parseInt throws and
        // stopRecording reports a save failure.
        int videoSize = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // getFrameAtTime takes microseconds, so 1000L asks for the frame closest to 1 ms.
        Bitmap bm = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        retriever.release();

        String fileName = videoFile.getName();
        // Everything after the last dot, lowercased; for example VID_x.mp4 gives mp4.
        String preffex = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        String video_name = mydata.getSmallLetter(8) + videoSize;
        String imgname = video_name + HomeFragment.getLargeLetter(7) + ".jpg.ht";
        String videoname = video_name + HomeFragment.getNumSmallLetter() + "." + preffex + ".ht";
        // Renamed inside imgpath; on failure the recorded file stays under its VID_ name, and the
        // exception reaches stopRecording.
        if (!videoFile.renameTo(new File(mydata.imgpath, videoname))) {
            throw new IllegalStateException("文件重命名失败");
        }
        // With no frame, no thumbnail file is written, yet the row still names imgname.
        if (bm != null) {
            mydata.saveBitmap(bm, mydata.imgpath + "/" + imgname);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        DBHelper dbHelper = new DBHelper(this, "hengtaishipindongzuofenxi.db", null, mydata.dataversion);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValuesVan = new ContentValues();
        // video_name keeps the recorded VID_ file name, while video_src holds the renamed file and
        // video_imgsrc the thumbnail.
        contentValuesVan.put("video_name", fileName);
        contentValuesVan.put("video_size", videoSize);
        contentValuesVan.put("video_time", format.format(new Date(System.currentTimeMillis())));
        contentValuesVan.put("video_imgsrc", imgname);
        contentValuesVan.put("video_src", videoname);
        // Every row inserted from this screen gets 1.
        contentValuesVan.put("video_fangxiang", 1);
        db.insert("hengtaishipindongzuofenxi", null, contentValuesVan);
        db.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled; either way recording goes on
        // without sound.
        if (requestCode == REQUEST_CODE_AUDIO && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "没有录音权限,视频将没有声音", Toast.LENGTH_SHORT).show();
        }
    }
}
