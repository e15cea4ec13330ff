/*
 * Runs an AudioPlayer's handler on its own thread with a message loop.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Looper;
import android.os.Process;

import com.jalvatra.util.Log;

final class PlayerThread extends Thread
{
    PlayerThread(AudioPlayer audioplayer)
    {
        player = audioplayer;
    }

    PlayerThread(AudioPlayer audioplayer, byte ignored)
    {
        this(audioplayer);
    }

    public final void run()
    {
        Log.d((new StringBuilder("PlayerThread id: ")).append(currentThread().getId()).toString());
        // The Looper must exist before the PlayerHandler is built so that the handler binds to
        // this thread.
        Looper.prepare();
        synchronized(this)
        {
            // If the player has already stopped, returning here skips Looper.loop and the thread
            // ends.
            if(!player.running)
                return;
            player.handler = new PlayerHandler(player);
            // -19 is Process.THREAD_PRIORITY_URGENT_AUDIO.
            Process.setThreadPriority(-19);
            player.handler.sendEmptyMessage(1);
        }
        Looper.loop();
    }

    final AudioPlayer player;
}
