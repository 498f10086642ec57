/*
 * Records microphone audio as AAC in an MPEG-4 container, one file per start call. Each file goes
 * in the voice directory and is named from the login user id and the start time in milliseconds.
 * Calls pair up: start records startTime and filePath, and stop derives duration from them, which
 * getDurationSeconds and getFilePath then report.
 */
package net.evretro.pandapaint.im.support;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.utils.FileHelper;

public class VoiceRecorder {
    private static final String TAG = StringDecoder.decode("");
    private MediaRecorder recorder = null;
    private String filePath;
    private boolean recording;
    private long startTime;
    private long duration;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Integer division truncates, so a 1999 ms recording reports 1.
     */
    public long getDurationSeconds() {
        return duration / 1000;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * An active recorder is released without stop before the new one is made. The setter order
     * (source, format, file, encoder, then prepare) is what MediaRecorder requires; a different
     * order throws IllegalStateException. If prepare or start fails, recording stays false, but
     * filePath and startTime are already updated.
     */
    public void start() {
        if (recording) {
            recorder.release();
            recorder = null;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        filePath = FileHelper.getVoiceDir()+ File.separator +
                AppState.loginUser.getId() +
                StringDecoder.decode("") +
                System.currentTimeMillis();
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        startTime = System.currentTimeMillis();
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decode(""));
        }
    }

    /**
     * Recordings of 1000 ms or less skip MediaRecorder.stop and are only released. For example, a
     * 700 ms tap leaves duration 700, so getDurationSeconds returns 0. If start was never called,
     * recorder is null and the resulting exception is only logged.
     */
    public void stop() {
        duration = System.currentTimeMillis() - startTime;
        try {
            if (duration > 1000) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
            recording = false;
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decode(""));
        }

    }
}
