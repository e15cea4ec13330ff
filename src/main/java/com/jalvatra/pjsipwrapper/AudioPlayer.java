/*
 * Controls playback from any thread by posting numbered messages to a Handler, with codes matching
 * PlayerHandler.handleMessage: 3 stops, 4 sets volume, 5 raises and 6 lowers it. Every public
 * method is synchronized on the player. start marks the player running and launches a
 * PlayerThread. Until handler is assigned, stop only logs and the volume methods return false.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

final class AudioPlayer {
    /**
     * Read by PlayerHandler.playBuffer; stop clears it so no more samples are written, even before
     * the stop message is handled.
     */
    boolean running;
    int bufferSize;
    Handler handler;
    Thread playerThread;
    AudioSink sink;

    public AudioPlayer(int bufferSize, AudioSink sink) {
        this.bufferSize = bufferSize;
        this.sink = sink;
    }

    public synchronized void start() {
        Log.d("Player starting");
        if (running) {
            Log.w("Player already started");
        } else {
            running = true;
            playerThread = new PlayerThread(this);
            playerThread.start();
        }
    }

    public synchronized void stop() {
        Log.d("Player stopping");
        running = false;

        if (handler != null) {
            handler.sendEmptyMessage(3);
        } else {
            Log.w("Player stop failed - no handler");
        }
    }

    /**
     * Quits the handler's looper, ending its message loop, and nulls the handler so later stop and
     * volume calls do nothing or return false.
     */
    public synchronized void destroy() {
        Log.d("Player destroying");

        if (null != handler) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    public synchronized boolean setVolume(int percentage) {
        Log.d("Player setting volume " + percentage);
        boolean result = false;

        if (handler != null) {
            // arg1 carries the percentage that PlayerHandler case 4 turns into track gain.
            Message message = handler.obtainMessage(4, percentage, 0);
            handler.sendMessage(message);
            result = true;
        }
        return result;
    }

    public synchronized boolean increaseVolume() {
        Log.d("Player increasing volume");
        boolean result = false;

        if (handler != null) {
            handler.sendEmptyMessage(5);
            result = true;
        }
        return result;
    }

    public synchronized boolean decreaseVolume() {
        Log.d("Player decreasing volume");
        boolean result = false;

        if (handler != null) {
            handler.sendEmptyMessage(6);
            result = true;
        }
        return result;
    }
}
