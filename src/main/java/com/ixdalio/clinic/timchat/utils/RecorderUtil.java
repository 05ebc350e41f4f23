/*
 * Records microphone audio as AMR-NB into a new cache file per take. startRecording opens a
 * MediaRecorder and notes the start time; stopRecording stops and releases it and stores the
 * length; the getters then give the path and the seconds.
 */
package com.ixdalio.clinic.timchat.utils;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

/**
 * 录音工具: records the microphone to an AMR file in the cache.
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long timeInterval;

    public void startRecording() {
        filePath = FileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording failed", e);
        }
        // The clock is read after start() and also when setup threw, so stopRecording always has a
        // start time to measure from.
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopRecording() {
        if (recorder == null) return;
        // Whole seconds, truncated: 2900 ms elapsed gives 2.
        timeInterval = (SystemClock.elapsedRealtime() - startTime) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // too short to hold any audio
            Log.e(TAG, "stopRecording failed", e);
        }
        // Release and null out even when stop threw, so the recorder's resources are freed and a
        // second stopRecording returns at once.
        recorder.release();
        recorder = null;
    }

    /**
     * Length of the last recording in seconds.
     */
    public long getTimeInterval() {
        return timeInterval;
    }

    public String getFilePath() {
        return filePath;
    }
}
