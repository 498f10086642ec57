/*
 * Plays audio from an open file stream through one MediaPlayer owned by a process-wide singleton.
 * Each play call resets and re-prepares that same player. It first tells the registered stop
 * listener that any earlier clip is ending. So a listener set through setOnStopListener hears
 * onStop both when a clip finishes on its own and when a new clip cuts it off.
 */
package net.evretro.pandapaint.im.support;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import net.evretro.pandapaint.StringDecoder;

public class AudioPlayer {
    private static final String TAG = StringDecoder.decode("");

    private static AudioPlayer instance = new AudioPlayer();
    private MediaPlayer mPlayer;
    private OnStopListener stopListener;

    private AudioPlayer() {
        mPlayer = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * The listener fires before reset even when nothing was playing. reset returns the player to
     * idle so setDataSource is accepted; without it, reusing the instance would fail from the
     * second clip on.
     */
    public void play(FileInputStream stream) {
        try {
            if (stopListener != null) {
                stopListener.onStop();
            }
            mPlayer.reset();
            mPlayer.setDataSource(stream.getFD());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, StringDecoder.decode("") + e);
        }
    }

    /**
     * There is one slot: a later call replaces both the completion callback and the stored
     * listener.
     */
    public void setOnStopListener(final OnStopListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onStop();
                }
            });
        }
        this.stopListener = listener;
    }

    public void stop() {
        // Stop applies only while playing. The player stays allocated for the next play.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    public interface OnStopListener {
        public void onStop();
    }
}
