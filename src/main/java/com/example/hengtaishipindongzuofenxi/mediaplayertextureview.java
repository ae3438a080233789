/*
 * Plays a file, named by the "tv_videourl" extra and stored under mydata.imgpath, on a
 * TextureView. onCreate sets the data source and the surface listener. When the surface is
 * available, the player is given the surface and prepared, and its prepared listener sets the seek
 * bar maximum, starts playback and turns on looping. Moving the seek bar seeks and leaves the
 * player paused. onDestroy pauses and releases the player.
 */
package com.example.hengtaishipindongzuofenxi;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class mediaplayertextureview extends AppCompatActivity {

    private MediaPlayer player;
    private TextureView textureView;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaplayertextureview);

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();

        seekBar=findViewById(R.id.seekBar);
        textureView=findViewById(R.id.textureView);
        player=new MediaPlayer();
        // The intent must carry extras with "tv_videourl", a name relative to mydata.imgpath.
        String path= mydata.imgpath+"/"+bundle.getString("tv_videourl");

        try{
            player.setDataSource(path);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // The surface is attached before prepare, so decoded video has a place to be
                    // drawn.
                    player.setSurface(new Surface(surface));
                    try {
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                        @Override
                        public void onPrepared(MediaPlayer mp){
                            int duration=player.getDuration();
                            seekBar.setMax(duration);
                            player.start();
                            player.setLooping(true);
                        }
                    });

                }


                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }catch (IOException e){
            e.printStackTrace();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks on every progress change, whether or not it comes from the user. The start
                // and pause that follow leave the player paused at the new position.
                player.seekTo(seekBar.getProgress());
                player.start();
                player.pause();

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        player.pause();
        // Frees the decoder and the surface; the player is built again only by onCreate.
        player.release();
    }
}
