/*
 * Reads and sends each frame on the calling thread and reuses one array, so nothing is queued and
 * release has no work to do.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

import com.jalvatra.util.Log;

import java.util.Arrays;

final class SyncRecordSender extends RecordSender
{
    public SyncRecordSender()
    {
        super((byte)0);
        frameSize = PJSIPAudio.getFrameSize();
        buffer = new short[frameSize];
    }

    public final void release()
    {
    }

    public final void sendRecord(AudioRecord audiorecord)
    {
        short frame[] = buffer;
        try
        {
            // While muted, the AudioRecord is not read at all and the shared silent buffer is
            // sent.
            if(PJSIPAudio.sMute)
            {
                PJSIPWrapper.sendAudio(PJSIPAudio.sRecordNullBuffer, frameSize);
            } else
            {
                int i = audiorecord.read(frame, 0, frameSize);
                // A short read is still sent as a full frame, with the unread part set to silence.
                if(i != frameSize)
                {
                    Log.w("RecordSender: read size != FRAME_SIZE");
                    Arrays.fill(frame, Math.max(0, Math.min(i, frameSize)), frameSize, (short)0);
                }
                PJSIPWrapper.sendAudio(frame, frameSize);
            }
            // Runs after each frame, muted or not, but is skipped when sending throws.
            PJSIPAudio.yieldCurrentThread();
        }
        catch(Exception exception)
        {
            // An error drops only this frame; the next call tries again.
            Log.w((new StringBuilder("RecordSender send error: ")).append(exception).toString());
        }
    }

    private short buffer[];
    private int frameSize;
}
