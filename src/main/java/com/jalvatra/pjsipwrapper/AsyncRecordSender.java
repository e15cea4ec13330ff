/*
 * Reads each microphone frame on the calling thread and queues it to one background thread for
 * sending, so the read loop does not wait on the send. Frame arrays circulate through a pool:
 * sendRecord takes one via acquireBuffer, and SendFrameTask sends it and hands it back through
 * releaseBuffer, both under this object's lock. After release stops the executor, a failed submit
 * is only logged.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

import com.jalvatra.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AsyncRecordSender extends RecordSender
{

    AsyncRecordSender()
    {
        super((byte)0);
        pool = new LinkedList();
        executor = Executors.newSingleThreadExecutor();
        frameSize = PJSIPAudio.getFrameSize();
    }

    AsyncRecordSender(byte ignored)
    {
        this();
    }

    // Takes a pooled frame buffer or allocates a new one when the pool is empty.
    private synchronized short[] acquireBuffer()
    {
        // Counts every request; every 200th one logs how many arrays were ever allocated and how
        // many sit idle, which shows whether the sender keeps up.
        requestCount++;
        short buffer[] = (short[])pool.poll();
        int i = pool.size();
        if(requestCount % 200 == 0)
            Log.w(String.format("RecordSender buffers - created: %d in pool: %d", new Object[] {
                Integer.valueOf(buffersCreated), Integer.valueOf(i)
            }));
        if(buffer == null)
        {
            buffer = new short[frameSize];
            buffersCreated++;
        }
        return buffer;
    }

    final synchronized void releaseBuffer(short buffer[])
    {
        pool.offer(buffer);
    }

    public final void release()
    {
        try
        {
            // shutdownNow interrupts the running task and discards queued frames without sending
            // them.
            executor.shutdownNow();
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("PJSIPAudio threader record sender shutdown error: ")).append(exception).toString());
        }
        Log.d("PJSIPAudio threader record sender destroyed");
    }

    public final void sendRecord(AudioRecord audiorecord)
    {
        short buffer[] = acquireBuffer();
        int i = audiorecord.read(buffer, 0, frameSize);
        // A short read is still submitted as a full frame, with the unread part set to silence.
        if(i != frameSize)
        {
            Log.w("RecordSender: read size != FRAME_SIZE");
            // A negative read result, which is an error code, clamps to 0 so the whole frame
            // becomes silence; with frameSize 320 and 200 shorts read, indices 200 to 319 are
            // zeroed.
            Arrays.fill(buffer, Math.max(0, Math.min(i, frameSize)), frameSize, (short)0);
        }
        try
        {
            executor.submit(new SendFrameTask(this, buffer));
            return;
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("PJSIPAudio error while submitting frame to send: ")).append(exception).toString());
        }
    }

    int buffersCreated;
    private ExecutorService executor;
    int frameSize;
    LinkedList pool;
    int requestCount;

}
