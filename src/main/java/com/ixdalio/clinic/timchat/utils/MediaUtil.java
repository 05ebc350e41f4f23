/*
 * Plays audio through one MediaPlayer at a time. Each play call first releases the current player,
 * then builds and starts a new one. Local files are prepared synchronously, while URLs are
 * prepared asynchronously and start once ready. stop releases the player and tells the listener;
 * it also runs on completion and after any failure, so the listener hears of every playback that
 * ends.
 */
package com.ixdalio.clinic.timchat.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频播放: one player at a time; the listener hears when playback stops.
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    private static MediaUtil instance = new MediaUtil();

    /**
     * Null when nothing is playing; stop is the only place that releases it.
     */
    private MediaPlayer player;
    private EventListener eventListener;

    private MediaUtil() {
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Plays a local file, stopping what was playing.
     */
    public void play(FileInputStream inputStream) {
        stop();
        player = newPlayer();
        try {
            // The player reads through the file descriptor, so the stream is closed in finally
            // once preparation is done.
            player.setDataSource(inputStream.getFD());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play failed", e);
            // A failed start is released at once, and the listener still gets onStop.
            stop();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Plays a URL once it is prepared, stopping what was playing.
     */
    public void playUrl(String url) {
        stop();
        player = newPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns immediately; playback begins in onPrepared, and stop before then releases
            // the player unplayed.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "playUrl failed", e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            // Nulling the field makes a second stop do nothing, so the listener is told once per
            // player.
            player = null;
            if (eventListener != null) {
                eventListener.onStop();
            }
        }
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion ends through stop, so the finished player is released and the
                // listener told.
                stop();
            }
        });
        return mediaPlayer;
    }

    /**
     * 播放器事件监听
     */
    public interface EventListener {
        void onStop();
    }
}
