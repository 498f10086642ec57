/*
 * Full-screen looping video player for a source given in an intent extra. A touch closes it.
 * initView sets the data source and registers the surface callback. surfaceCreated then attaches
 * the display and starts an async prepare, and onPrepared starts playback. onStop releases the
 * player.
 */
package net.evretro.pandapaint.im.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;

/**
 * 查看视频视图
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    private SurfaceView surfaceView;
    MediaPlayer mediaPlayer;

    @Override
    protected void bindListener() {
    }

    @Override
    protected boolean getFullScreen() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.video);
        surfaceView.getHolder().addCallback(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setLooping(true);
        try {
            // If the data source cannot be set, the activity closes.
            mediaPlayer.setDataSource(getIntent().getStringExtra(StringDecoder.decode("")));
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the player each time the activity stops; the field keeps the released object.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the viewer.
        finish();
        return false;
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_video);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // prepareAsync must follow setDisplay so playback has a surface once onPrepared starts
            // it. An IllegalStateException from a player in the wrong state is logged instead of
            // crashing.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
